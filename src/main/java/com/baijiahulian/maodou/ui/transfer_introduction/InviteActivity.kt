/*
 * Screen that binds a ProfileViewModel from the profile factory to the transfer-introduction
 * layout. onCreate adds nothing beyond the base class, and any click routed here is only passed to
 * the VdsAgent click hook.
 */
package com.baijiahulian.maodou.ui.transfer_introduction

import android.os.Bundle
import android.view.View
import com.ixtavan.ei.common.mvvm.MvvmActivity
import com.baijiahulian.maodou.utils.ViewModelFactory
import com.baijiahulian.maodou.viewmodel.ProfileViewModel
import com.valdenix.maodou.poetry.R
import com.growingio.android.sdk.autoburry.VdsAgent

class InviteActivity : MvvmActivity<ProfileViewModel>(), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun getViewModelFactory() = ViewModelFactory.createProfileViewModelFactory()

    override fun onClick(v: View?) {
        VdsAgent.onClick(this, v)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_transfer_introduction
    }
}
