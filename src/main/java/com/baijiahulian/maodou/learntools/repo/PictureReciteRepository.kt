/*
 * Contract for fetching a user's recite record for a level.
 */
package com.baijiahulian.maodou.learntools.repo

import com.baijiahulian.maodou.learntools.model.PictureReciteResult

import io.reactivex.Observable

interface PictureReciteRepository {
    fun pictureRecite(uid: String, levelId: Int): Observable<PictureReciteResult>
}
