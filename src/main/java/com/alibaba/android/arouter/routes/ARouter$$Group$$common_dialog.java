/*
 * Registers one fragment route with ARouter: loadInto adds CommonStyleDialogFragment under
 * "/common_dialog/CommonStyleDialogFragment" in group "common_dialog", with a null parameter map,
 * priority -1 and extra Integer.MIN_VALUE.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.Map;

/**
 * Route table for group "common_dialog", written by hand in the form of ARouter$$Group$$ui.
 */
public class ARouter$$Group$$common_dialog implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/common_dialog/CommonStyleDialogFragment", RouteMeta.build(RouteType.FRAGMENT, com.baijiahulian.maodou.common.CommonStyleDialogFragment.class, "/common_dialog/commonstyledialogfragment", "common_dialog", null, -1, Integer.MIN_VALUE));
  }
}
