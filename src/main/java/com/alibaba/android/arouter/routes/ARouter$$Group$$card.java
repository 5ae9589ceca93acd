/*
 * Registers the card group's two screens with ARouter: loadInto adds, under each mixed-case route
 * key, a RouteMeta naming the activity or fragment class, a lower-cased copy of the path and the
 * group "card".
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.Map;

/**
 * Route table for group "card", written by hand in the form of ARouter$$Group$$ui.
 */
public class ARouter$$Group$$card implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // A build with "/card/CardActivity" finds this entry only by that exact key;
    // "/card/cardactivity" is the stored path, not a key.
    atlas.put("/card/CardActivity", RouteMeta.build(RouteType.ACTIVITY, com.baijiahulian.maodou.card.CardActivity.class, "/card/cardactivity", "card", null, -1, Integer.MIN_VALUE));
    atlas.put("/card/CardDialogFragment", RouteMeta.build(RouteType.FRAGMENT, com.baijiahulian.maodou.card.CardDialogFragment.class, "/card/carddialogfragment", "card", null, -1, Integer.MIN_VALUE));
  }
}
