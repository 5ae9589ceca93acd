/*
 * Checks under Robolectric that DotNineImageView.setImageUrl turns the uri of a React Native
 * source map into the view's background, and clears the background again when the uri is null.
 */
package com.baijiahulian.maodou.rnlib.view

import android.graphics.drawable.GradientDrawable
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DotNineImageViewTest {

    /**
     * Builds the source map the way a React Native prop arrives, with the uri under the key "uri";
     * a null uri is stored as a null entry, not left out.
     */
    private fun source(uri: String?): ReadableMap = Arguments.createMap().apply { putString("uri", uri) }

    @Test
    fun imageUrlNamesTheDrawableInLowerCaseWithUnderscores() {
        val view = DotNineImageView(RuntimeEnvironment.getApplication())

        view.setImageUrl(view, source("Read-Course-Level-Select-Bg"))
        assertEquals(0xFFF02924.toInt(), (view.background as GradientDrawable).color!!.defaultColor)

        view.setImageUrl(view, source(null))
        assertNull(view.background)
    }
}
