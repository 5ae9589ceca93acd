/*
 * An ImageView with two React setters, both for the prop "imageUrl": one takes a map and one takes
 * a string. The map form resolves the map's "uri" string to a drawable in the app package through
 * getResourceId and sets it as the background of the view passed in. The string form only logs.
 */
package com.baijiahulian.maodou.rnlib.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.ixtavan.ei.common.utils.LoganUtils
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.annotations.ReactProp

class DotNineImageView @JvmOverloads constructor(mContext: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ImageView(mContext, attrs, defStyleAttr) {
    companion object

    @ReactProp(name = "imageUrl")
    fun setImageUrl(view: DotNineImageView, source: ReadableMap) {
        LoganUtils.logDebug("DotNineImageView", "setImageUrl is called1 ：$source")
        val id = getResourceId(source.getString("uri"))
        LoganUtils.logDebug("DotNineImageView", "id：$id")
        // An id of 0, from an empty uri or an unmatched name, is passed straight to
        // setBackgroundResource and clears the background.
        view.setBackgroundResource(id)
    }

    @ReactProp(name = "imageUrl")
    fun setImageUrl(view: DotNineImageView, source: String) {
        LoganUtils.logDebug("DotNineImageView", "setImageUrl is called2 ：$source")
    }

    // Maps a name like "a-b" to the drawable "a_b"; 0 when the name is null or empty
    private fun getResourceId(resourceName: String?): Int {
        return when {
            resourceName.isNullOrEmpty() -> 0
            else -> {
                // The name is lowercased before the lookup, so "Bg-Card" becomes "bg_card".
                // getIdentifier returns 0 when no drawable has that name, and it uses this view's
                // resources, not those of the view argument.
                resources.getIdentifier(resourceName.toLowerCase().replace("-", "_"), "drawable", context.packageName);
            }
        }
    }
}
