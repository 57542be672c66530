package com.LorreLio.potobase.widget;

import android.app.Dialog;
import android.content.Context;

import com.LorreLio.potobase.R;

/**
 * A spinner of the app's loading frames in a bare dialog, shown while a screen waits. A tap
 * outside doesn't close it; the screen dismisses it when the wait is over.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.LoadingDialogStyle);
        setContentView(R.layout.dialog_loading);
        setCanceledOnTouchOutside(false);
    }
}
