package com.baijiahulian.maodou.manager

/**
 * Where the user came to the home screen from; sent as `fromType` with the home pop-up request
 * so the server picks the pop-up for that entry. Launching the app (or coming back from the
 * background) sets the launch type, leaving a pay or report page sets the once type, which the
 * next pop-up request reports.
 */
object FromTypeManager {
    private const val DEFAULT_FROM_TYPE = 0
    private const val LAUNCH_FROM = 1
    private const val ONCE_FROM_TYPE = 2

    @get:JvmName("currentFromType")
    @set:JvmName("assignFromType")
    var fromType: Int = LAUNCH_FROM

    fun getFromType(): Int = fromType

    fun setFromType(type: Int) {
        fromType = type
    }

    fun getType(): Int = fromType

    fun setType(type: Int) {
        fromType = type
    }

    fun setCurrentFromType(type: Int) {
        fromType = type
    }

    fun getLaunchFrom(): Int = LAUNCH_FROM

    fun getOnceFromType(): Int = ONCE_FROM_TYPE

    fun getDefaultFromType(): Int = DEFAULT_FROM_TYPE
}
