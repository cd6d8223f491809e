/*
 * Base for fragments that mirrors BaseActivity: onViewCreated may register on EventBus, then calls
 * initView(view) and setOnClick, and onDestroyView unregisters, so the registration lasts as long
 * as the view. The static mContext is updated in onAttach and onResume. The loading and tip
 * helpers forward to the host activity, which must be a BaseActivity.
 */
package com.dradavio.kdy.common.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;

/**
 * Inflates getLayoutResID(), registers on EventBus while its view exists when initBuild() returns
 * 1, then runs initView(view) and setOnClick(). Written in Java so that subclasses may override
 * initView with View or View?.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * The activity that last attached or resumed a fragment.
     */
    public static BaseActivity mContext;

    public abstract int getLayoutResID();

    public int initBuild() {
        return 0;
    }

    public void initView(View view) {
    }

    public void setOnClick() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the host activity does not extend BaseActivity.
        mContext = (BaseActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(getLayoutResID(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // As in BaseActivity, returning 1 needs an @Subscribe method in the subclass, or register
        // throws.
        if (initBuild() == 1) {
            EventBus.getDefault().register(this);
        }
        initView(view);
        setOnClick();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set again on every resume, so mContext follows the activity whose fragment came to the
        // front last.
        mContext = (BaseActivity) requireActivity();
    }

    @Override
    public void onDestroyView() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    public void showLoading() {
        ((BaseActivity) requireActivity()).showLoading();
    }

    public void dismisssLoading() {
        ((BaseActivity) requireActivity()).dismisssLoading();
    }

    public void showTipDialog(String msg) {
        ((BaseActivity) requireActivity()).showTipDialog(msg);
    }
}
