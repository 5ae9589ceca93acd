/*
 * Exposes the injected repository's radio list as an Observable and keeps a persisted counter in
 * the same preferences file and under the same key that RadioPoemViewModel uses.
 */
package com.baijiahulian.maodou.radio.viewmodel

import android.content.Context
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.radio.model.RadioInfo
import com.baijiahulian.maodou.radio.model.RadioListRepository
import io.reactivex.Observable

class RadioViewModel(
    private val repository: RadioListRepository
) : BaseViewModel() {
    private val preferences =
        MainApplication.instance.getSharedPreferences("maodou_app_config", Context.MODE_PRIVATE)


    companion object {
        private const val KEY_REQUEST_COUNT = "request_push_count"
    }

    fun fetchRadio(): Observable<RadioInfo> {
        return repository.getRadioList()
    }

    /**
     * Reads the count, stores count + 1 with a blocking commit, and returns the value from before
     * the increment: a stored 4 returns 4 and leaves 5.
     */
    fun incrementPushCount(): Int {
        val count = preferences.getInt(KEY_REQUEST_COUNT, 0)
        preferences.edit().putInt(KEY_REQUEST_COUNT, count + 1).commit()
        return count
    }
}
