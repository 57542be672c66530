/*
 * Builds a centred confirmation dialog whose body text is assembled from three string resources,
 * each with part of it coloured by a span before being appended. The layout is inflated, the
 * window width scaled from dp to pixels, and two buttons wired: the left dismisses, the right
 * calls the listener. create makes a non-cancelable instance so only those buttons respond.
 */
package com.LorreLio.potobase.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.LorreLio.potobase.R;

public class RepayDialog extends Dialog{

    /**
     * Dp values; 328 dp at density 3.0 becomes a 984 px window width, while height follows
     * content.
     */
    private static int width=328;
    private static int height=440;


    private final TextView leftButton;
    private final TextView rightButton;
    private final TextView bodyText;
    private RepayListener listener;

    public interface RepayListener {

        void onConfirm();

    }

    public RepayDialog(Context context,int layoutResId,int styleId) {
        this(context, layoutResId, width, height, styleId);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
    }

    public RepayDialog(Context context, int resLayout, int width, int height, int defStyle) {
        super(context, defStyle);
        final float density = getDensity(context);
        setContentView(resLayout);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (width * density);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        window.setWindowAnimations(R.style.dialogWindowAnim);

        leftButton = findViewById(R.id.repay_left_button);
        rightButton = findViewById(R.id.repay_right_button);
        bodyText= findViewById(R.id.repay_body);
        setupBodyText();
        bindListeners();
    }

    private void setupBodyText(){
        String fs = getContext().getResources().getString(R.string.dialog_repay_body_f);
        String ss = getContext().getResources().getString(R.string.dialog_repay_body_s);
        String ts = getContext().getResources().getString(R.string.dialog_repay_body_t);

        // Clears existing text so the three appended parts are the only content.
        bodyText.setText("");

        SpannableString sl = new SpannableString(fs);
        // Colours characters 4 to 6 of the first string (end index 7 is exclusive); that string
        // must have at least 7 characters or setSpan throws IndexOutOfBoundsException.
        sl.setSpan(new ForegroundColorSpan(Color.parseColor("#198cff")), 4, 7, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        bodyText.append(sl);

        SpannableString s2 = new SpannableString(ss);
        // Colours the first 8 characters, so the second string needs at least 8.
        s2.setSpan(new ForegroundColorSpan(Color.parseColor("#198cff")), 0, 8, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        bodyText.append(s2);

        SpannableString s3 = new SpannableString(ts);
        // Colours the last 11 characters: a 30-character string gets indices 19 to 29. Strings
        // shorter than 11 give a negative start and throw.
        s3.setSpan(new ForegroundColorSpan(Color.parseColor("#198cff")), s3.length() - 11, s3.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        bodyText.append(s3);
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
                // This handler does not dismiss; the listener decides whether the dialog closes,
                // and with no listener the click does nothing.
                if(listener!=null){
                    listener.onConfirm();
                }
            }
        });
    }


    private float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    private static RepayDialog instance;
    public static RepayDialog create(Context context){
        // Each call builds a new dialog and overwrites the static reference.
        instance = new RepayDialog(context,R.layout.dialog_purchase_cancel_pay, R.style.MyDialogStyle);
        instance.setCanceledOnTouchOutside(false);
        instance.setCancelable(false);
        return instance;
    }


    @Override
    public void show() {
        super.show();

    }

    public void setListener(RepayListener listener) {
        this.listener = listener;
    }

}
