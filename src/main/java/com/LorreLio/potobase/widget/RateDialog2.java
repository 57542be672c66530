/*
 * Shows a prompt asking the user to rate the app on Google Play. The title is picked by RateType,
 * and five stars pop in one after another while the bubble wobbles as each one lands and zanImage
 * shakes without end. The constructor looks up the views and starts all animations, so they run
 * from creation. The star rounds loop through the handler until onDetachedFromWindow clears it and
 * cancels the shake. Both buttons dismiss: btn_close counts a not-now press in the "setting"
 * preferences, and btn_go opens the store page and marks feedback as given.
 */
package com.LorreLio.potobase.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.ResourceUtil;
import com.LorreLio.potobase.utils.AnalyticsTracker;
import com.LorreLio.potobase.utils.PrefsUtil;
import com.LorreLio.potobase.utils.ScreenUtil;
import com.LorreLio.potobase.utils.display.DensityUtils;

import java.util.List;

public class RateDialog2 extends Dialog {
    private static int defaultWidth = 280;
    private static int defaultHeight = 440;
    
    /**
     * Selects the title in updateTitle; INVALID, the default, matches no case there and keeps
     * text1's layout text.
     */
    public enum RateType {
        INVALID(-1), FROM_EDIT(0), FROM_COLLAGE(1), FROM_POSTER(2), HAS_STICKER(3), HAS_FILTER(4);
        
        /**
         * Code given to each constant, from -1 for INVALID up to 4 for HAS_FILTER.
         */
        final int nativeInt;

        private RateType(int anInt){
            nativeInt = anInt;
        }
    }
    
    /**
     * Stays INVALID when null is passed in, so updateTitle never switches on a null enum, which
     * would throw.
     */
    private RateType rateType = RateType.INVALID;
    
    private TextView goButton;
    private TextView closeButton;
    
    private TextView titleText;
    private View bubbleView;
    private ImageView zanImage;
    private ImageView starImage1;
    private ImageView starImage2;
    private ImageView starImage3;
    private ImageView starImage4;
    private ImageView starImage5;
    private ImageView[] starImages;

    /**
     * rateType must be stored before initViews, because updateTitle inside it reads the field.
     * initViews must run before bindClicks, which uses the buttons it looks up.
     */
    public RateDialog2(RateType rateType , Context context, int layout, int width, int height, int style) {
        super(context, style);
        setContentView(layout);
        
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        getDensity(context);
        // Full screen width less a 32 dp margin; if dpToPx(32) gives 96 px, a 1080 px wide screen
        // yields a 984 px wide dialog.
        lp.width = ScreenUtil.getScreenWidth() - DensityUtils.dpToPx(32.0F);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        // showDialog replaces this style with rateDialogWindowAnim once the dialog is shown.
        window.setWindowAnimations(R.style.dialogWindowAnim);

        if (rateType != null) {
            this.rateType = rateType;
        }
        
        initViews();
        bindClicks();
    }
    
    /**
     * Untyped form used by createDialog; the blur-behind flag is added after the main constructor
     * has already set the window attributes.
     */
    public RateDialog2(Context context, int layout, int style) {
        this(RateType.INVALID, context, layout, defaultWidth, defaultHeight, style);        
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
    }

    public RateDialog2(RateType rateType , Context context, int layout, int style) {
        this(rateType, context, layout, defaultWidth, defaultHeight, style);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
    }
    
    /**
     * Runs after setContentView, so findViewById resolves the layout's views.
     */
    private void initViews() {
        goButton = (TextView)findViewById(R.id.btn_go);
        closeButton = (TextView)findViewById(R.id.btn_close);
        titleText  = (TextView) findViewById(R.id.text1);
        updateTitle();
        
        bubbleView = findViewById(R.id.img_paopao);
        
        zanImage = (ImageView) findViewById(R.id.img_zan);
        starImage1 = (ImageView) findViewById(R.id.image1);
        starImage2 = (ImageView) findViewById(R.id.image2);
        starImage3 = (ImageView) findViewById(R.id.image3);
        starImage4 = (ImageView) findViewById(R.id.image4);
        starImage5 = (ImageView) findViewById(R.id.image5);
        starImages = new ImageView[] {starImage1, starImage2, starImage3, starImage4, starImage5};
        // Stars start at alpha 0, so each one shows only when its own pop-in raises the alpha.
        hideViews(starImages);
        // Schedules the whole first round at once; see popInStars for the timing.
        popInStars(starImages);
        
        // Starts the endless shake with a 3 degree base, which gives a swing of ±9 degrees; the
        // set is stored for onDetachedFromWindow to cancel.
        startShakeAnimation(zanImage, 3f);
    }
    
    private void bindClicks() {
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the current not-now count, 0 when absent, and writes it back plus one;
                // apply saves in the background.
                ResourceUtil.getSharedPreferences2("setting")
                .edit().putInt("key_feedback_count_notnow", 
                        ResourceUtil.getSharedPreferences2("setting").getInt("key_feedback_count_notnow", 0) + 1)
                        .apply();
                dismiss();
            }
            
        });
        
        goButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Dismisses first; openGooglePlay only needs the dialog's context, which stays
                // available after dismissal.
                dismiss();
                openGooglePlay();
            }
            
        });
    }
    
    /**
     * The null check covers a layout without text1; only the five typed cases change the text.
     */
    private void updateTitle() {
        if (titleText != null) {
            switch (rateType)
            {
                case FROM_EDIT:
                    titleText.setText(R.string.rate2_from_edit);
                    break;
                case FROM_COLLAGE:
                    titleText.setText(R.string.rate2_from_collage);
                    break;
                case FROM_POSTER:
                    titleText.setText(R.string.rate2_from_poster);
                    break;
                case HAS_STICKER:
                    titleText.setText(R.string.rate2_has_sticker);
                    break;
                case HAS_FILTER:
                    titleText.setText(R.string.rate2_has_filter);
                    break;
            }
        }
    }
    
    /**
     * Changes alpha only, so the stars keep their place and any scale left from a finished pop-in.
     */
    private void hideViews(View... views) {
        if (views != null && views.length != 0) {
            for(View v : views) {
                v.setAlpha(0f);
            }
        }
    }
    
    /**
     * Animates views[currentStarIndex], then recurses with the next index before returning, so a
     * round is scheduled in one pass with staggered delays. For five stars the delays are 0, 300,
     * 600, 900 and 1200 ms. Each lasts 500 ms, so the stars land at 500, 800, 1100, 1400 and 1700
     * ms. The call leaves currentStarIndex at views.length - 1.
     */
    private void popInStars(final View... views) {
        if (views != null && views.length != 0) {
            // Alpha goes from 0 to 1 while the scale shrinks from 3x to 1x, so each star seems to
            // drop into place.
            final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(views[currentStarIndex], "alpha", 0f, 1f);
            final ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(views[currentStarIndex], "scaleX", 3f, 1f);
            final ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(views[currentStarIndex], "scaleY", 3f, 1f);
            final AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(alphaAnimator).
            with(scaleXAnimator).
            with(scaleYAnimator);
            animatorSet.setDuration(500);
            animatorSet.setInterpolator(new AccelerateInterpolator());
            // Read before the increment below, so each star's delay uses its own index.
            animatorSet.setStartDelay(currentStarIndex * 300);
            animatorSet.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    // One wobble per landed star, so five per round.
                    wobbleBubble();
                    // Counts landings in this round; the next round is set up only when every star
                    // has landed.
                    animDoneCount++;
                    // A closed dialog's window is detached, and no next round is scheduled then.
                    if (animDoneCount == views.length && getWindow().getDecorView().isAttachedToWindow()) {
                        // Reset before posting, so the next round counts from zero.
                        animDoneCount = 0;
                        // The stars vanish 1800 ms after the last landing, and the round restarts
                        // 200 ms later; with five stars one cycle takes 1700 + 2000 = 3700 ms.
                        handler.postDelayed(new Runnable() {
                            
                            @Override
                            public void run() {
                                hideViews(views);
                            }
                        }, 1800);
                        handler.postDelayed(new Runnable() {
                            
                            @Override
                            public void run() {
                                // Scheduling left the index at the last star. Without this reset,
                                // only that star would animate, the count would reach 1 instead of
                                // the length, and the loop would stop.
                                currentStarIndex = 0;
                                popInStars(views);
                            }
                        }, 2000);
                        
                    }
                    
                }
                
            });
            animatorSet.start();
            
            // Stops at the last index, so a one-view array schedules a single animation.
            if (currentStarIndex < views.length - 1) {
                currentStarIndex ++;
                popInStars(views);
            }
        }
        
    }

    /**
     * Over each 3000 ms cycle the rotation keyframes swing between −3 and +3 times degrees and
     * return to 0. With REVERSE and INFINITE, the rotation and a 1.0–1.1 scale pulse repeat
     * until the dialog's window goes.
     */
    public void startShakeAnimation(View v, float degrees) {

        ObjectAnimator rotationAnimator = ObjectAnimator.ofPropertyValuesHolder(v,
                PropertyValuesHolder.ofKeyframe(View.ROTATION,
                        Keyframe.ofFloat(0f, 0f),
                        Keyframe.ofFloat(.1f, -3f * degrees),
                        Keyframe.ofFloat(.2f, -3f * degrees),
                        Keyframe.ofFloat(.3f, 3f * degrees),
                        Keyframe.ofFloat(.4f, -3f * degrees),
                        Keyframe.ofFloat(.5f, 3f * degrees),
                        Keyframe.ofFloat(.6f, -3f * degrees),
                        Keyframe.ofFloat(.7f, 3f * degrees),
                        Keyframe.ofFloat(.8f, -3f * degrees),
                        Keyframe.ofFloat(.9f, 3f * degrees),
                        Keyframe.ofFloat(1f, 0f)));
        rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rotationAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(v, View.SCALE_X, 1f, 1.1f);
        scaleXAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        scaleXAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(v, View.SCALE_Y, 1f, 1.1f);
        scaleYAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        scaleYAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(rotationAnimator, scaleXAnimator, scaleYAnimator);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.setDuration(3000);
        animatorSet.start();
        shakeAnimator = animatorSet;
    }
    
    /**
     * A 100 ms tilt of the bubble to -1 degree, then +1, then back to 0. It is skipped when the
     * layout has no img_paopao.
     */
    private void wobbleBubble() {
        if (bubbleView != null) {
            PropertyValuesHolder rotationAnimation = PropertyValuesHolder.ofKeyframe(View.ROTATION,
                    Keyframe.ofFloat(0f, 0f),
                    Keyframe.ofFloat(.2f, -1f),
                    Keyframe.ofFloat(.6f, 1f),
                    Keyframe.ofFloat(1f, 0f));
            ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(bubbleView, rotationAnimation);
            objectAnimator.setInterpolator(new LinearInterpolator());
            objectAnimator.setDuration(100);
            objectAnimator.start();
        }
    }
    
    
    /**
     * Shared by all star listeners of one round; compared against the array length to spot the
     * last landing.
     */
    int animDoneCount;
    /**
     * Index of the star that the next popInStars call animates. The recursion advances it, and the
     * restart runnable resets it to 0.
     */
    int currentStarIndex = 0;
    /**
     * Bound to the looper of the thread that constructs the dialog; it holds the pending hide and
     * restart runnables.
     */
    private final Handler handler = new Handler();
    /**
     * Set from initViews during construction, then cancelled in onDetachedFromWindow.
     */
    private AnimatorSet shakeAnimator;
    private float getDensity(Context context){
        return context.getResources().getDisplayMetrics().density;
    }
    
    private void openGooglePlay(){
        Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        List<ResolveInfo> list = getContext().getPackageManager().queryIntentActivities(intent, 0);
        if (list != null) {
            boolean findGooglePlay = false;
            int count = list.size();
            for (int i = 0; i < count; i++) {
                String packageName = list.get(i).activityInfo.packageName;
                // Case-insensitive match; the first hit wins, and setPackage keeps any other
                // handler from taking the intent.
                if (packageName.equalsIgnoreCase("com.android.vending")) {
                    intent.setPackage(packageName);
                    findGooglePlay = true;
                    break;
                }
            }
            
            if (!findGooglePlay) {
                Toast.makeText(getContext(), getContext().getString(R.string.err_no_googleplay), Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            Toast.makeText(getContext(), getContext().getString(R.string.err_no_googleplay), Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            getContext().startActivity(intent);
            // Reached only when startActivity did not throw; the flag is written once, and later
            // successes find it already true.
            if (!ResourceUtil.getSharedPreferences2("setting").
                    getBoolean("key_has_feedback_once", false))
            {
                ResourceUtil.getSharedPreferences2("setting").edit().putBoolean("key_has_feedback_once", true).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getContext(), getContext().getString(R.string.err_no_googleplay), Toast.LENGTH_SHORT).show();
        }
    }
    
    @Override
    public void show() {
        super.show();
    }

    /**
     * The star rounds and the shake repeat without end, so they stop when the dialog's window
     * goes, dismissed or closed with its activity.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A null token removes every pending runnable, both the hide and the restart, so no new
        // round starts.
        handler.removeCallbacksAndMessages(null);
        // initViews runs in every constructor, so shakeAnimator is set by the time the window
        // detaches.
        shakeAnimator.cancel();
    }
    
    /**
     * Builds an untyped, blurred dialog that back presses and outside taps cannot cancel, and does
     * not show it. Unlike showDialog, it records no show time, logs no events and sets no dismiss
     * listener.
     */
    public static RateDialog2 createDialog(Context context) {
        RateDialog2 dialog = new RateDialog2(context, R.layout.dialog_rate2, R.style.MyDialogStyle);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }
    
    /**
     * Stores the current time as the last show time and logs "comment". Every dismiss then logs
     * "comment_close" before calling the caller's listener, which may be null.
     */
    public static RateDialog2 showDialog(RateType rateType , final Context context, final OnDismissListener listener) {
        PrefsUtil.setLastShowTime(System.currentTimeMillis());
        AnalyticsTracker.getInstance(context).logEvent("comment");
        
        RateDialog2 dialog = new RateDialog2(rateType, context, R.layout.dialog_rate2, R.style.MyDialogStyle);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setOnDismissListener(new OnDismissListener() {
            
            @Override
            public void onDismiss(DialogInterface dialog) {
                AnalyticsTracker.getInstance(context).logEvent("comment_close");
                if (listener != null) {
                    listener.onDismiss(dialog);
                }
                
            }
        });
        // The window animation is changed after show; getWindow is checked for null before use.
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.rateDialogWindowAnim);
        }
        return dialog;
    }
}
