/*
 * Root table for rnlib; loadInto maps the group name "rn" to ARouter$$Group$$rn and leaves other
 * keys untouched.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$rnlib implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("rn", ARouter$$Group$$rn.class);
  }
}
