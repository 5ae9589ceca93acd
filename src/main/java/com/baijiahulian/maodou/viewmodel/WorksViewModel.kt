/*
 * Exposes a user's works for an achievement: getWorks hands back the WorksRepository Observable
 * for uid and achieveId without changes.
 */
package com.baijiahulian.maodou.viewmodel

import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.baijiahulian.maodou.data.repo.WorksRepository
import com.baijiahulian.maodou.data.vo.Works
import io.reactivex.Observable

class WorksViewModel(private val worksRepo: WorksRepository) : BaseViewModel() {

    fun getWorks(uid: String, achieveId: Int) : Observable<Works> {
        return worksRepo.getWorks(uid, achieveId)
    }

}
