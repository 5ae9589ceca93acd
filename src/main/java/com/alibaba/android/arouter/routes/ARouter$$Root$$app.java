/*
 * Root table for the app: loadInto maps each route group name to the class whose loadInto
 * registers that group's paths, such as "ui" to ARouter$$Group$$ui.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$app implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("card", ARouter$$Group$$card.class);
    routes.put("course", ARouter$$Group$$course.class);
    routes.put("debug", ARouter$$Group$$debug.class);
    routes.put("dialog", ARouter$$Group$$dialog.class);
    routes.put("home", ARouter$$Group$$home.class);
    routes.put("introduction", ARouter$$Group$$introduction.class);
    routes.put("lianyun", ARouter$$Group$$lianyun.class);
    routes.put("login", ARouter$$Group$$login.class);
    routes.put("memory", ARouter$$Group$$memory.class);
    routes.put("radio", ARouter$$Group$$radio.class);
    routes.put("store", ARouter$$Group$$store.class);
    routes.put("terms", ARouter$$Group$$terms.class);
    // This key must match the group string that each entry in ARouter$$Group$$ui carries; put
    // overwrites any class already stored under "ui".
    routes.put("ui", ARouter$$Group$$ui.class);
    routes.put("works", ARouter$$Group$$works.class);
  }
}
