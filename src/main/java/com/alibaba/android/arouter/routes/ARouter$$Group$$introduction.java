/*
 * Registers the introduction group's two activities with ARouter: loadInto adds the course-info
 * and course-level screens under their mixed-case keys, with lower-cased paths and the group
 * "introduction".
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.Map;

/**
 * Route table for group "introduction", written by hand in the form of ARouter$$Group$$ui.
 */
public class ARouter$$Group$$introduction implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Example: key "/introduction/CourseInfoActivity" is stored with path
    // "/introduction/courseinfoactivity".
    atlas.put("/introduction/CourseInfoActivity", RouteMeta.build(RouteType.ACTIVITY, com.baijiahulian.maodou.introduction.CourseInfoActivity.class, "/introduction/courseinfoactivity", "introduction", null, -1, Integer.MIN_VALUE));
    atlas.put("/introduction/CourseLevelActivity", RouteMeta.build(RouteType.ACTIVITY, com.baijiahulian.maodou.introduction.CourseLevelActivity.class, "/introduction/courselevelactivity", "introduction", null, -1, Integer.MIN_VALUE));
  }
}
