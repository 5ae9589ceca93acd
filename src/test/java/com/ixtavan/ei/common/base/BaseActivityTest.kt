/*
 * Declares a minimal view model and activity on MvvmActivity. It checks that the base creates the
 * view model of the type argument and that its stateLayout switches between loading, empty, error
 * and content.
 */
package com.ixtavan.ei.common.base

import android.os.Bundle
import android.view.View
import com.ixtavan.ei.common.EiSdk
import com.ixtavan.ei.common.R
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.common.mvvm.MvvmActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

class PoemListViewModel : BaseViewModel()

class PoemListActivity : MvvmActivity<PoemListViewModel>() {
    /**
     * Throws if stateLayout is null, so the test relies on the base having built it by the end of
     * setup.
     */
    val state get() = stateLayout!!

    /**
     * Borrows the layout whose tv_prompt view serves as the content that the state layout shows
     * and hides.
     */
    override fun getLayoutId() = R.layout.toast_custom

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so it applies to the views the base inflates.
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
        super.onCreate(savedInstanceState)
    }
}

@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {

    @Test
    fun stateLayoutSwitchesBetweenLoadingErrorEmptyAndContent() {
        EiSdk.init(RuntimeEnvironment.getApplication(), "test-app")
        val activity = Robolectric.buildActivity(PoemListActivity::class.java).setup().get()
        val state = activity.state
        // A view that cannot be found counts as not shown.
        fun shown(id: Int) = activity.findViewById<View>(id)?.isShown == true
        val content = activity.findViewById<View>(R.id.tv_prompt)!!

        assertTrue(activity.viewModel is PoemListViewModel)
        assertTrue(content.isShown && !state.isLoading())

        state.showLoading()
        assertTrue(state.isLoading())
        state.showEmpty()
        // showEmpty ends loading and shows only the empty tips. showError then swaps them for the
        // error tips.
        assertEquals(listOf(false, true, false), listOf(state.isLoading(), shown(R.id.emptyDataTips), shown(R.id.errorTips)))
        state.showError()
        assertEquals(listOf(false, true), listOf(shown(R.id.emptyDataTips), shown(R.id.errorTips)))
        state.showContent()
        // showContent hides loading and both tips, and the original content is visible again.
        assertEquals(listOf(false, false, false), listOf(state.isLoading(), shown(R.id.emptyDataTips), shown(R.id.errorTips)))
        assertTrue(content.isShown)
    }
}
