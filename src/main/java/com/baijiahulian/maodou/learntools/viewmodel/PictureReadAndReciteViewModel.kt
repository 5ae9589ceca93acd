/*
 * Exposes one query that fetches a picture recite result by id for the currently logged-in user,
 * with the uid read from AuthManager at call time.
 */
package com.baijiahulian.maodou.learntools.viewmodel

import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.learntools.model.PictureReciteResult
import com.baijiahulian.maodou.learntools.repo.PictureReciteRepository
import io.reactivex.Observable

class PictureReadAndReciteViewModel(private val pictureReadRepo: PictureReciteRepository) : BaseViewModel() {


    fun fetchReciteResult(reciteId: Int): Observable<PictureReciteResult> =
        pictureReadRepo.pictureRecite(AuthManager.instance.uid, reciteId)
}
