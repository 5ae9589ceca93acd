/*
 * Registers the home group's two activities with ARouter, each under its path key with the group
 * "home".
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.Map;

/**
 * Route table for group "home", written by hand in the form of ARouter$$Group$$ui.
 */
public class ARouter$$Group$$home implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The key "/home/main" does not follow the class name HomeActivity; since it is already
    // lower-case, the key and the stored path are the same string.
    atlas.put("/home/main", RouteMeta.build(RouteType.ACTIVITY, com.baijiahulian.maodou.home.HomeActivity.class, "/home/main", "home", null, -1, Integer.MIN_VALUE));
    atlas.put("/home/HomePoemActivity", RouteMeta.build(RouteType.ACTIVITY, com.baijiahulian.maodou.home.HomePoemActivity.class, "/home/homepoemactivity", "home", null, -1, Integer.MIN_VALUE));
  }
}
