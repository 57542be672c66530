/*
 * Shows a rating prompt in the dialog_rate_save layout, with stars that pop in one by one, a
 * bubble that wobbles at each landing and a zanImage that shakes without end. Two extra views,
 * view_close and view_home, pass their taps to a SaveRateListener and do not dismiss. The views
 * are looked up and the animations started in the constructor. The star rounds repeat through the
 * handler until onDetachedFromWindow clears it and cancels the shake. btn_close counts a not-now
 * press and dismisses; btn_go dismisses and opens the store page.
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
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.ResourceUtil;
import com.LorreLio.potobase.utils.AnalyticsTracker;
import com.LorreLio.potobase.utils.PrefsUtil;
import com.LorreLio.potobase.utils.click.ClickListener;

import java.util.List;

public class SaveRateDialog extends Dialog {
    private static int defaultWidth = 280;
    private static int defaultHeight = 440;
    
    /**
     * Chooses the title in updateTitle; INVALID, the default, has no case there, so text1 keeps
     * its layout text.
     */
    public enum RateType {
        INVALID(-1), FROM_EDIT(0), FROM_COLLAGE(1), FROM_POSTER(2), HAS_STICKER(3), HAS_FILTER(4);
        /**
         * Code attached to each constant, -1 for INVALID through 4 for HAS_FILTER.
         */
        final int nativeInt;
        private RateType(int anInt){
            nativeInt = anInt;
        }
    }
    
    /**
     * Kept as INVALID when null arrives, since switching on a null enum in updateTitle would
     * throw.
     */
    private RateType rateType = RateType.INVALID;
    
    /**
     * Null until setActionListener runs; until then, taps on view_close and view_home do nothing.
     */
    private SaveRateListener actionListener;
    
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
    private View closeView;
    private View homeView;
    
    /**
     * Gets taps on view_close and view_home. Neither tap dismisses the dialog, so the listener
     * decides what follows.
     */
    public interface SaveRateListener {
        public void onCloseClicked();
        public void onHomeClicked();
    }

    /**
     * No window size or gravity is set here, so the style and layout decide them. rateType is
     * stored before initViews because updateTitle reads it, and initViews precedes bindClicks,
     * which needs the looked-up views.
     */
    public SaveRateDialog(RateType rateType , Context context, int layout, int width, int height, int style) {
        super(context, style);
        setContentView(layout);

        if (rateType != null) {
            this.rateType = rateType;
        }
        
        initViews();
        bindClicks();
    }
    
    public SaveRateDialog(RateType rateType , Context context, int layout, int style) {
        this(rateType, context, layout, defaultWidth, defaultHeight, style);
    }
    
    /**
     * Runs after setContentView, so findViewById finds every view that bindClicks attaches
     * handlers to.
     */
    private void initViews() {
        closeView = findViewById(R.id.view_close);
        homeView = findViewById(R.id.view_home);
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
        // Every star starts fully transparent and appears only through its own pop-in.
        hideViews(starImages);
        popInStars(starImages);
        
        // Base of 3 degrees gives a swing of ±9 degrees; the set is kept in shakeAnimator for
        // cancelling.
        startShakeAnimation(zanImage, 3f);
    }
    
    private void bindClicks() {
        // Only forwards the tap, and does nothing while no listener is set.
        closeView.setOnClickListener(new ClickListener() {

            @Override
            public void onViewClick(View v) {
                if (actionListener != null) {
                    actionListener.onCloseClicked();
                }
                
            }
            
        });
        
        homeView.setOnClickListener(new ClickListener() {

            @Override
            public void onViewClick(View v) {
                if (actionListener != null) {
                    actionListener.onHomeClicked();
                }
                
            }
            
        });
        
        closeButton.setOnClickListener(new ClickListener() {

            @Override
            public void onViewClick(View v) {
                // Adds one to the not-now count in the setting preferences, starting from 0 if the
                // key is absent, then dismisses.
                ResourceUtil.getSharedPreferences2("setting")
                .edit().putInt("key_feedback_count_notnow", 
                        ResourceUtil.getSharedPreferences2("setting").getInt("key_feedback_count_notnow", 0) + 1)
                        .apply();
                dismiss();
            }
            
        });
        
        goButton.setOnClickListener(new ClickListener() {
            
            @Override
            public void onViewClick(View v) {
                // The context is still usable after dismiss, so the store page opens from it.
                dismiss();
                openGooglePlay();
            }
            
        });
    }
    
    /**
     * Skipped when the layout has no text1; only the five typed cases replace its text.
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
     * Touches alpha alone, leaving position and scale as they are.
     */
    private void hideViews(View... views) {
        if (views != null && views.length != 0) {
            for(View v : views) {
                v.setAlpha(0f);
            }
        }
    }
    
    /**
     * Each call sets up the star at currentStarIndex and then recurses for the next one, so a
     * whole round is queued in one pass. With five stars, start delays are 0 to 1200 ms in 300 ms
     * steps, and each 500 ms pop ends at 500, 800, 1100, 1400 or 1700 ms. currentStarIndex ends at
     * views.length - 1.
     */
    private void popInStars(final View... views) {
        if (views != null && views.length != 0) {
            // Fades from 0 to 1 while shrinking from three times size to normal.
            final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(views[currentStarIndex], "alpha", 0f, 1f);
            final ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(views[currentStarIndex], "scaleX", 3f, 1f);
            final ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(views[currentStarIndex], "scaleY", 3f, 1f);
            final AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(alphaAnimator).
            with(scaleXAnimator).
            with(scaleYAnimator);
            animatorSet.setDuration(500);
            animatorSet.setInterpolator(new AccelerateInterpolator());
            // Uses the index before it is incremented below, which gives each star its own
            // stagger.
            animatorSet.setStartDelay(currentStarIndex * 300);
            animatorSet.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Every landing wobbles the bubble once.
                    wobbleBubble();
                    // The round counts as done only when the landings equal the number of stars.
                    animDoneCount++;
                    // A closed dialog's window is detached, and no next round is scheduled then.
                    if (animDoneCount == views.length && getWindow().getDecorView().isAttachedToWindow()) {
                        // Cleared first, so the next round's landings start counting from zero.
                        animDoneCount = 0;
                        // Hide at 1800 ms after the last landing, restart at 2000 ms; five stars
                        // give a 3700 ms cycle.
                        handler.postDelayed(new Runnable() {
                            
                            @Override
                            public void run() {
                                hideViews(views);
                            }
                        }, 1800);
                        handler.postDelayed(new Runnable() {
                            
                            @Override
                            public void run() {
                                // Without this reset, the next call would start at the last index,
                                // animate one star, and the count would never reach the length
                                // again.
                                currentStarIndex = 0;
                                popInStars(views);
                            }
                        }, 2000);
                        
                    }
                    
                }
                
            });
            animatorSet.start();
            
            // The recursion ends at the last star; a single-view array gets one animation only.
            if (currentStarIndex < views.length - 1) {
                currentStarIndex ++;
                popInStars(views);
            }
        }
        
    }

    /**
     * Rotates between −3 and +3 times degrees and back to 0 every 3000 ms, alongside a 1.0–1.1
     * scale pulse. With REVERSE and INFINITE, both loop until the dialog's window goes.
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
     * Turns the bubble to -1 degree, then +1, then back to 0 over 100 ms; it is skipped when
     * img_paopao is absent.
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
     * Landing count for the current round, shared by all star listeners.
     */
    int animDoneCount;
    /**
     * Which star the next popInStars call animates; advanced by recursion, set back to 0 by the
     * restart runnable.
     */
    int currentStarIndex = 0;
    /**
     * Tied to the looper of the constructing thread; it carries the delayed hide and restart
     * runnables.
     */
    private final Handler handler = new Handler();
    /**
     * Assigned during construction by startShakeAnimation and cancelled on detach.
     */
    private AnimatorSet shakeAnimator;
    
    private void openGooglePlay(){
        Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        List<ResolveInfo> list = getContext().getPackageManager().queryIntentActivities(intent, 0);
        if (list != null) {
            boolean findGooglePlay = false;
            int count = list.size();
            for (int i = 0; i < count; i++) {
                String packageName = list.get(i).activityInfo.packageName;
                // Case-insensitive comparison; the loop takes the first match, and setPackage
                // keeps other handlers out.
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
            // Set only after a start that did not throw, and written only when not already true.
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
        // Passing null drops both pending runnables, so no further round begins.
        handler.removeCallbacksAndMessages(null);
        // Never null here, since every constructor runs initViews, which starts the shake.
        shakeAnimator.cancel();
    }
    
    /**
     * Records the show time, logs "comment", builds the dialog so back presses and outside taps
     * cannot cancel it, and logs "comment_close" on each dismiss before passing it on to the
     * optional listener.
     */
    public static SaveRateDialog showDialog(RateType rateType , final Context context, final OnDismissListener listener) {
        PrefsUtil.setLastShowTime(System.currentTimeMillis());
        AnalyticsTracker.getInstance(context).logEvent("comment");
        
        SaveRateDialog dialog = new SaveRateDialog(rateType, context, R.layout.dialog_rate_save, R.style.SaveRateDialogStyle);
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
        // The window animation is switched to rateDialogWindowAnim_save after show; getWindow is
        // checked for null first.
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.rateDialogWindowAnim_save);
        }
        return dialog;
    }

    /**
     * May be called after showDialog returns, since the click handlers read the field at tap time.
     */
    public void setActionListener(SaveRateListener actionListener) {
        this.actionListener = actionListener;
    }
}
