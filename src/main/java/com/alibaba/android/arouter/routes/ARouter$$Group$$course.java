/*
 * Registers the course group's two activities with ARouter, each keyed by its mixed-case path and
 * stored with the lower-cased path and the group "course".
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.Map;

/**
 * Route table for group "course", written by hand in the form of ARouter$$Group$$ui.
 */
public class ARouter$$Group$$course implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // MaodouLovePoemCourseActivity builds "/course/SessionActivity" with the same case, so it
    // resolves to the entry below.
    atlas.put("/course/PersonalCenterActivity", RouteMeta.build(RouteType.ACTIVITY, com.baijiahulian.maodou.course.PersonalCenterActivity.class, "/course/personalcenteractivity", "course", null, -1, Integer.MIN_VALUE));
    atlas.put("/course/SessionActivity", RouteMeta.build(RouteType.ACTIVITY, com.baijiahulian.maodou.course.SessionActivity.class, "/course/sessionactivity", "course", null, -1, Integer.MIN_VALUE));
  }
}
