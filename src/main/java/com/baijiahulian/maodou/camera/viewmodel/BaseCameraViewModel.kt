package com.baijiahulian.maodou.camera.viewmodel

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.ixtavan.ei.common.mvvm.BaseViewModel

/**
 * Shared by the camera fragment and the views of its activity: actions go to the fragment, the
 * camera's status comes back.
 */
open class BaseCameraViewModel : BaseViewModel() {

    private val actions = MutableLiveData<CameraAction>()

    private val cameraState = MutableLiveData<CameraStatus>()

    val optLiveData: LiveData<CameraAction>
        get() = actions

    fun getCameraState(): LiveData<CameraStatus> = cameraState

    fun sendAction(action: CameraAction) {
        actions.update(action)
    }

    /** The fragment reports from its camera and IO threads too. */
    fun updateCameraStatus(status: CameraStatus) {
        cameraState.update(status)
    }

    /** On the main thread the value is set at once, so two quick actions are both delivered. */
    private fun <T> MutableLiveData<T>.update(value: T) {
        if (Looper.myLooper() == Looper.getMainLooper()) this.value = value else postValue(value)
    }
}
