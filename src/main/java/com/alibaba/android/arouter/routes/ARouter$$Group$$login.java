package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.Map;

/**
 * Route table for group "login", written by hand in the form of ARouter$$Group$$ui. The poem flow's
 * phone screen is reached logged out, so it is the SMS login screen.
 */
public class ARouter$$Group$$login implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/login/PoemBindPhoneActivity", RouteMeta.build(RouteType.ACTIVITY, com.baijiahulian.maodou.ui.LoginAuthorizedActivity.class, "/login/poembindphoneactivity", "login", null, -1, Integer.MIN_VALUE));
  }
}
