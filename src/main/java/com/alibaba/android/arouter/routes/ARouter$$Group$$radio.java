/*
 * Registers the radio group's two activities with ARouter, keyed by paths with a "/radio/ui/"
 * prefix and stored in the group "radio".
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.Map;

/**
 * Route table for group "radio", written by hand in the form of ARouter$$Group$$ui.
 */
public class ARouter$$Group$$radio implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/radio/ui/RadioActivity", RouteMeta.build(RouteType.ACTIVITY, com.baijiahulian.maodou.radio.ui.RadioActivity.class, "/radio/ui/radioactivity", "radio", null, -1, Integer.MIN_VALUE));
    // RadioPoemActivity lives in the radio.poem package, yet its route sits under "/radio/ui/";
    // callers must use this key, not one derived from the package.
    atlas.put("/radio/ui/RadioPoemActivity", RouteMeta.build(RouteType.ACTIVITY, com.baijiahulian.maodou.radio.poem.RadioPoemActivity.class, "/radio/ui/radiopoemactivity", "radio", null, -1, Integer.MIN_VALUE));
  }
}
