package com.baijiahulian.maodou.home

/**
 * Marker posted on EventBus once the user's course has been customised; it carries no data.
 */
class CourseCustomizedEvent
