package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.Map;

/**
 * Route table for group "store", written by hand in the form of ARouter$$Group$$ui.
 */
public class ARouter$$Group$$store implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/store/MagicStoreActivity", RouteMeta.build(RouteType.ACTIVITY, com.baijiahulian.maodou.store.MagicStoreActivity.class, "/store/magicstoreactivity", "store", null, -1, Integer.MIN_VALUE));
  }
}
