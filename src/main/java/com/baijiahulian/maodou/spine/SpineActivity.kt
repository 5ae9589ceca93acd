package com.baijiahulian.maodou.spine

import android.view.View
import android.view.WindowManager
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.common.mvvm.MvvmActivity
import io.reactivex.disposables.CompositeDisposable

/**
 * Base of the course screens that host spine animations: full-screen control and one disposable
 * bag that ends with the screen.
 */
abstract class SpineActivity<VM : BaseViewModel> : MvvmActivity<VM>() {

    val compositeDisposable = CompositeDisposable()

    /** true: the status bar is hidden; false: it is shown. */
    fun setFullscreen(fullscreen: Boolean) {
        if (fullscreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.dispose()
    }
}
