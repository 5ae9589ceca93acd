/*
 * Builds FontTextView and ExitDialog inside a blank Robolectric activity after AppConfig is
 * initialised for each test. fontTextView() passes an attribute set that holds the typeface
 * attribute only when a value is given, so passing null exercises the default. The first test maps
 * the values 5 and 6 and the absent case to FontTypefaces getters and checks the default is the
 * very object ZHUNYUAN refers to. The second builds an ExitDialog through its builder, reads the
 * title and content texts by view id and clicks confirm to check the listener receives the dialog
 * itself.
 */
package com.baijiahulian.maodou.ui.widgets

import android.app.Activity
import android.app.Dialog
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import com.valdenix.maodou.poetry.PoetryResources.ViewIds

@RunWith(RobolectricTestRunner::class)
class FontTextViewTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Before
    fun setUp() = AppConfig.init(RuntimeEnvironment.getApplication(), "test-app")

    /**
     * The typeface value is added as a string attribute, and left out entirely when null.
     */
    private fun fontTextView(typeface: String?) = FontTextView(activity,
        Robolectric.buildAttributeSet().apply { typeface?.let { addAttribute(R.attr.typeface, it) } }.build())

    @Test
    fun typefaceAttributeChoosesTheFontAndDefaultsToZhunyuan() {
        assertSame(FontTypefaces.getZhengYuanTypeface(), fontTextView("5").typeface)
        assertSame(FontTypefaces.getYuantiTypeface(), fontTextView("6").typeface)
        assertSame(FontTypefaces.getZhunyuanTypeface1(), fontTextView(null).typeface)
        // assertSame checks identity, so the getter must hand back the same Typeface as ZHUNYUAN,
        // not an equal copy.
        assertSame(ZHUNYUAN, FontTypefaces.getZhunyuanTypeface1())
    }

    @Test
    fun exitDialogShowsItsTextsAndHandsItselfToTheConfirmListener() {
        var confirmed: Dialog? = null
        val dialog = ExitDialog.ExitDialogBuilder(activity)
            .withTitle("退出").withContent("确定要退出吗").withConfirmText("好")
            .withConfirmListener(object : ExitDialog.ConfirmListener {
                override fun onConfirm(dialog: Dialog?) { confirmed = dialog }
            }).create()
        assertEquals("退出", dialog.findViewById<FontTextView>(ViewIds.title).text.toString())
        assertEquals("确定要退出吗", dialog.findViewById<FontTextView>(ViewIds.subTitle).text.toString())
        dialog.findViewById<FontTextView>(ViewIds.confirm).performClick()
        assertSame(dialog, confirmed)
    }
}
