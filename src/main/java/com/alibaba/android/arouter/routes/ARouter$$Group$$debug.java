package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.Map;

/**
 * Route table for group "debug", written by hand in the form of ARouter$$Group$$ui.
 */
public class ARouter$$Group$$debug implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/debug/AppDebugActivity", RouteMeta.build(RouteType.ACTIVITY, com.valdenix.maodou.poetry.debug.AppDebugActivity.class, "/debug/appdebugactivity", "debug", null, -1, Integer.MIN_VALUE));
  }
}
