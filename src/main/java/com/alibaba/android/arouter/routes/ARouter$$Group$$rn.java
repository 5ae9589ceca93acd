package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.Map;

/**
 * Route table for group "rn", written by hand in the form of ARouter$$Group$$ui.
 */
public class ARouter$$Group$$rn implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/rn/base/RNBaseActivity", RouteMeta.build(RouteType.ACTIVITY, com.baijiahulian.maodou.rnlib.RNBaseActivity.class, "/rn/base/rnbaseactivity", "rn", null, -1, Integer.MIN_VALUE));
  }
}
