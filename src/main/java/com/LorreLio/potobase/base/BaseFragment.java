/*
 * Base fragment that registers itself on the primary event bus in onCreate and unregisters in
 * onDestroy, unless a subclass opts out through isEventBusDisabled. It also serves as the click
 * listener for every view passed to setClickListeners; onClick is empty for subclasses to
 * override.
 */
package com.LorreLio.potobase.base;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.LorreLio.potobase.event.EventBus;

/**
 * 描述：所有Fragment的父类，用于处理一些通用的操作
 */

public class BaseFragment extends Fragment implements View.OnClickListener {


    /**
     * Read in both onCreate and onDestroy, so an override must return the same value each time, or
     * register and unregister stop pairing up.
     */
    protected boolean isEventBusDisabled() {
        return false;
    }


    protected <T extends View> T findView(@NonNull View root, @IdRes int resId) {
        return root.findViewById(resId);
    }


    protected void showToast(String msg) {
        Toast.makeText(ResourceUtil.getAppContext(), msg, Toast.LENGTH_LONG).show();
    }


    protected void setClickListeners(@NonNull View... views) {
        if (views != null) {
            for (View view : views) {
                view.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    @CallSuper
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isEventBusDisabled()) {
            EventBus.getPrimaryBus().register(this);
        }
    }

    @CallSuper
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!isEventBusDisabled()) {
            EventBus.getPrimaryBus().unregister(this);
        }
    }

}
