/*
 * Shows a dialog with a scan image taken from the "bitmap" argument, a close button and a timeout
 * tip, and keeps them current through the default EventBus. A BitmapRefreshEvent replaces the
 * image and a RefreshTextVisibilityEvent shows or hides the tip, both applied on the UI thread.
 * Tapping the tip posts TermsActivity.RefreshEvent back onto the bus. Bus registration follows the
 * view's life: it starts in onViewCreated and ends in onDestroyView. Each new view is registered
 * once and unregistered before it goes.
 */
package com.baijiahulian.maodou.dialog

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.ui.TermsActivity
import com.baijiahulian.maodou.utils.ViewModelFactory
import com.baijiahulian.maodou.viewmodel.LoginViewModel
import com.valdenix.maodou.poetry.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class WeiXinScanDialogFragment : BaseDialogFragment<LoginViewModel>() {

    companion object {}

    override fun getViewModelFactory(): ViewModelProvider.Factory {
        return ViewModelFactory.createLoginViewModelFactory()
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_wei_xin_scan_dialog, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered here and unregistered in onDestroyView; the handlers below touch the view,
        // so events are meant to arrive while it exists.
        EventBus.getDefault().register(this)
        // A transparent window background means only the layout's own drawing shows. The dialog is
        // null-checked because it may not exist yet.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The order matters. createViewModel caches timeoutTip and initListener then reads it; if
        // the two calls were swapped, the tip would get no click handler.
        createViewModel()
        initListener()

    }

    /**
     * Set in createViewModel and read by the event handler and initListener. It stays null if the
     * layout has no R.id.timeoutTip, which is why every use is a safe call.
     */
    private var timeoutTip: TextView? = null
    /**
     * Binds views rather than building a view model. With no arguments, or no "bitmap" key,
     * setImageBitmap receives null and the image is left empty.
     */
    private fun createViewModel() {
        timeoutTip = view?.findViewById(R.id.timeoutTip)
        LoganUtils.logDebug("WeiXinScanDialogFragment","timeoutTipRel:"+timeoutTip)
        val bitmap = arguments?.getParcelable<Bitmap>("bitmap")
        requireView().findViewById<ImageView>(R.id.wxScanImg).setImageBitmap(bitmap)

    }

    @Subscribe
    fun refreshBitmap(event: BitmapRefreshEvent) {
        // The bus may call this on the poster's thread, so the image change is moved onto the UI
        // thread.
        requireActivity().runOnUiThread {
            // The view is checked again inside the block, because it may be gone by the time the
            // block runs.
            view?.findViewById<ImageView>(R.id.wxScanImg)?.setImageBitmap(event.getBitmap())
        }
    }

    @Subscribe
    fun showRefreshTextView(event: RefreshTextVisibilityEvent) {
        requireActivity().runOnUiThread {
            // View.GONE removes the tip from layout as well as hiding it, so the space it used is
            // freed.
            if (event.isShow()) {
                timeoutTip?.visibility = View.VISIBLE
            } else {
                timeoutTip?.visibility = View.GONE
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        // This unregisters before the view is torn down so that no handler touches a destroyed
        // view. The next onViewCreated can then register again, since EventBus throws if the same
        // subscriber registers twice.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    private fun initListener() {
        requireView().findViewById<ImageView>(R.id.closeBtn).setOnClickListenerWithEffect {
            dismiss()
        }
        // A click asks for a refresh by posting TermsActivity.RefreshEvent. The dialog stays open,
        // and a later BitmapRefreshEvent can then swap the image.
        timeoutTip?.setOnClickListenerWithEffect {
            LoganUtils.logDebug("WeiXinScanDialogFragment","timeoutTipRel")
            EventBus.getDefault().post(TermsActivity.RefreshEvent())
        }
    }
}
