/*
 * Shows a prompt dialog that plays an audio clip when its view is created and offers two actions.
 * One action closes the dialog and opens the page from the "url" argument in a vertical-screen web
 * view. The other sends the view model's addTeacher request with the current user's uid and the
 * from-type argument, then notifies the listener and closes on success. onCreate reads both
 * arguments into fields, which later guard those click paths, and onPause releases the audio
 * player.
 */
package com.baijiahulian.maodou.dialog

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.ui.widgets.FontTextView
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.utils.ViewModelFactory
import com.baijiahulian.maodou.viewmodel.HomeCourseViewModel
import com.valdenix.maodou.poetry.PoetryResources
import com.valdenix.maodou.poetry.R
import com.ixtavan.ei.common.animation.addTo

class AddClassTeacherDialogFragment: BaseDialogFragment<HomeCourseViewModel>() {

    /**
     * Called after addTeacher succeeds; the null-safe call means a missing listener only skips the
     * callback, and the dialog still closes.
     */
    private var listener: AddSuccessListener? = null

    /**
     * -1 is the value meaning no from-type was given; addTeacher refuses to send a request while
     * the field still holds it.
     */
    private var fromType = -1

    /**
     * Empty means there is no page to open, so configureWindow only dismisses.
     */
    private var url = ""

    override fun getViewModelFactory(): ViewModelProvider.Factory {
        return ViewModelFactory.createHomeCourseViewModelFactory()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When arguments exist but lack the from-type key, Bundle.getInt yields 0 rather than -1,
        // so the -1 guard only catches a missing arguments bundle.
        arguments?.let { it ->
            fromType = it.getInt(ARG_PARAM_FROM_TYPE)
            val urlString = it.getString(ARG_PARAM_FROM_TYPE_URL)

            // isEmpty is true for both null and "", so the !! below is reached only with a
            // non-empty string.
            if (!TextUtils.isEmpty(urlString)) {
                url = urlString!!
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_add_class_teacher, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A transparent window background lets only the inflated layout's own shape show.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        initListener()
        MediaUtil.playMp3("add_teacher_5.mp3", 1)
    }

    override fun onPause() {
        super.onPause()
        // Releasing on pause stops the prompt audio once the dialog leaves the foreground.
        MediaUtil.releasePlayer()
    }

    private fun initListener() {
        val titleTextView =
            requireView().findViewById<FontTextView>(PoetryResources.ViewIds.addClassTeacherTitle)
        // Fake bold is set on the paint to draw the title in bold.
        titleTextView.paint.isFakeBoldText = true

        requireView().findViewById<FontTextView>(PoetryResources.ViewIds.addClassTeacherBtn)
            .setOnClickListenerWithEffect {
                // Closes this dialog first, then opens the page built from url.
                dismiss()
                configureWindow()
            }

        requireView().findViewById<FontTextView>(PoetryResources.ViewIds.hasAddTeacherBtn)
            .setOnClickListenerWithEffect {
                addTeacher()
            }

        requireView().findViewById<ImageView>(PoetryResources.ViewIds.closeBtn)
            .setOnClickListenerWithEffect {
                dismiss()
            }
    }

    private fun configureWindow() {
        // With no url there is nothing to open, so the method ends after dismissing.
        if (TextUtils.isEmpty(url)) {
            dismiss()
            return
        }

        LoganUtils.logDebug("AddClassTeacherDialogFragment", "url:$url")

        // The page is opened through the ARouter path, with url passed as the "url" string extra.
        ARouter.getInstance().build("/ui/verticalscreenwebview")
            .withString("url", url)
            .navigation(requireActivity())
    }

    @SuppressLint("CheckResult")
    private fun addTeacher () {
        if (fromType == -1) {
            LoganUtils.logError("AddClassTeacherDialogFragment", "paramFromType 类型错误")
            dismiss()
            return
        }

        // The request runs through ioToMain and is added to the base class's disposables. On error
        // it only logs the message, so the dialog stays open and the button can be pressed again.
        mViewModel.addTeacher(AuthManager.instance.uid, fromType)
            .ioToMain()
            .subscribe({
                listener?.onSuccess()
                dismiss()
            }, { it ->
                LoganUtils.logDebug("AddClassTeacherDialogFragment", "${it.message}")
            })
            .addTo(disposables)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        private const val ARG_PARAM_FROM_TYPE = "arg_param_from_type"

        /**
         * The url argument key is the literal "url", the same name used for the ARouter extra.
         */
        private const val ARG_PARAM_FROM_TYPE_URL = "url"
    }

    /**
     * Implemented by hosts that need to react after a teacher is added successfully.
     */
    interface AddSuccessListener {

        fun onSuccess()
    }
}
