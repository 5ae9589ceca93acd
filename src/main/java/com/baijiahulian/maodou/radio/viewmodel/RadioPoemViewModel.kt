/*
 * Supplies radio list data and a persisted request counter. loadPoems returns the Observable from
 * the shared RadioRepositoryImpl instance without subscribing to it, so the caller decides when
 * the request runs and on which thread.
 */
package com.baijiahulian.maodou.radio.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.radio.model.RadioInfo
import com.baijiahulian.maodou.radio.model.RadioItemInfo
import com.baijiahulian.maodou.radio.model.RadioRepositoryImpl
import io.reactivex.Observable

class RadioPoemViewModel : BaseViewModel() {

    private val preferences =
        MainApplication.instance.getSharedPreferences("maodou_app_config", Context.MODE_PRIVATE)
    companion object {
        private const val KEY_REQUEST_COUNT = "request_push_count"
    }
    val radioItems: MutableLiveData<List<RadioItemInfo>> = MutableLiveData<List<RadioItemInfo>>()

    fun loadPoems(): Observable<RadioInfo> {
        //从仓库中获取数据
        return  RadioRepositoryImpl.getInstance().getRadioList()
    }

    /**
     * Returns the stored count from before the increment, so the first call returns 0 and stores
     * 1. It uses the same preferences file and key as RadioViewModel, so both advance one shared
     * counter, and commit writes synchronously.
     */
    fun incrementPushCount(): Int {
        val count = preferences.getInt(KEY_REQUEST_COUNT, 0)
        preferences.edit().putInt(KEY_REQUEST_COUNT, count + 1).commit()
        return count
    }
}
