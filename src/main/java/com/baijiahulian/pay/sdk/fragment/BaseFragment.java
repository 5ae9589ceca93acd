/*
 * Abstract base fragment whose hidden-change, pause, resume and visibility-hint overrides each
 * call the superclass first and then report the same event, with this fragment and its flag, to
 * VdsAgent, so subclasses inherit that reporting.
 */
package com.baijiahulian.pay.sdk.fragment;

import androidx.fragment.app.Fragment;

import com.growingio.android.sdk.autoburry.VdsAgent;

public abstract class BaseFragment extends Fragment
{
    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }
}
