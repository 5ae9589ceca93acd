/*
 * Stores one string per name in the "picture_web_resource" shared preferences under the key name +
 * "_url"; getUrl returns an empty string when nothing was stored.
 */
package com.baijiahulian.maodou.course.manager

import android.content.Context
import com.baijiahulian.maodou.ApplicationHolder

object PictureWebResourceCache {

    private val preferences = ApplicationHolder.getApplication().getSharedPreferences("picture_web_resource", Context.MODE_PRIVATE)

    fun getUrl(name: String): String? {
        return preferences.getString(name + "_url", "")
    }

    fun setUrl(name: String, path: String) {
        preferences.edit().putString(name + "_url", path).apply()
    }

}
