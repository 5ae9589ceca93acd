package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.Map;

/**
 * Route table for group "memory", written by hand in the form of ARouter$$Group$$ui.
 */
public class ARouter$$Group$$memory implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/memory/MemoryActivity", RouteMeta.build(RouteType.ACTIVITY, com.baijiahulian.maodou.memory.MemoryActivity.class, "/memory/memoryactivity", "memory", null, -1, Integer.MIN_VALUE));
  }
}
