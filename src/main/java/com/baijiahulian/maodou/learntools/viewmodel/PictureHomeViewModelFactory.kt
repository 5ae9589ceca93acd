/*
 * Hands out a PictureHomeViewModel on the shared PictureBookRepository for every create call,
 * ignoring modelClass and casting unchecked to T.
 */
package com.baijiahulian.maodou.learntools.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.baijiahulian.maodou.learntools.repo.PictureBookRepository

class PictureHomeViewModelFactory(private val pictureHomeRepo: PictureBookRepository) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        PictureHomeViewModel(pictureHomeRepo) as T
}
