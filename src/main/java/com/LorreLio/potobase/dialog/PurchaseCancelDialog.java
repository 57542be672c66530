/*
 * A fixed-width, centred confirmation dialog: the content layout is inflated, its width scaled
 * from dp to pixels, and two buttons wired so the left one dismisses and the right one calls the
 * listener. create builds a non-cancelable instance, so only those buttons respond, and setMessage
 * can replace the default purchase-cancel text.
 */
package com.LorreLio.potobase.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.LorreLio.potobase.R;

public class PurchaseCancelDialog extends Dialog{

    /**
     * Dp values; the constructor multiplies the width by screen density, while the window height
     * follows its content.
     */
    private static int defaultWidth=280;
    private static int defaultHeight=440;


    private final TextView leftButton;
    private final TextView rightButton;
    private final TextView messageText;
    private PurchaseCancelListener listener;

    public interface PurchaseCancelListener {

        void onConfirm();

    }

    public PurchaseCancelDialog(Context context,int layoutResId,int styleId) {
        this(context, layoutResId, defaultWidth, defaultHeight, styleId);

        // Runs after the delegated constructor has set up the window, adding blur behind the
        // dialog.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
    }

    public PurchaseCancelDialog(Context context, int resLayout, int width, int height, int defStyle) {
        super(context, defStyle);
        final float density = getDensity(context);
        setContentView(resLayout);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Dp to pixels: 280 dp at density 2.0 gives 560 px; the cast drops any fraction.
        params.width = (int) (width * density);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        window.setWindowAnimations(R.style.dialogWindowAnim);

        // These ids must exist in the given layout; a missing one leaves the field null and the
        // next line or bindListeners fails.
        leftButton = findViewById(R.id.rate_left_button);
        rightButton = findViewById(R.id.rate_right_button);
        messageText= findViewById(R.id.dialog_purchase_text);
        messageText.setText(context.getResources().getString(R.string.purchase_cancel));
        bindListeners();
    }

    private void bindListeners() {

        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The right button does not dismiss; the listener must close the dialog if it
                // should go away, and without a listener the click does nothing.
                if(listener!=null){
                    listener.onConfirm();
                }
            }
        });
    }


    private float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    private static PurchaseCancelDialog instance;
    public static PurchaseCancelDialog create(Context context){
        // Each call builds a new dialog and replaces the static reference.
        instance = new PurchaseCancelDialog(context,R.layout.dialog_purchase_cancel, R.style.MyDialogStyle);
        instance.setCanceledOnTouchOutside(false);
        instance.setCancelable(false);
        return instance;
    }


    @Override
    public void show() {
        super.show();

    }

    public void setListener(PurchaseCancelListener listener) {
        this.listener = listener;
    }

    public void setMessage(String msg){
        // Null keeps the current text.
        if(msg!=null){
            messageText.setText(msg);
        }
    }

}
