/*
 * Hosts the poster editing flow. A static launcher stores the list view model and the tapped
 * ImageView in the PostcardSession singleton, and loadData reads them back. loadData opens
 * PosterFragment directly when the current template exists, or TemplateFragment to load it first.
 * On the first window focus, a copy of the source image animates from the tapped view's screen
 * rect to the fragment's content rect, and only then does editing start or the template load.
 * finish and closeActivity go through confirmExit and exitWithAnimation, which plays the
 * transition in reverse before the superclass finish. The animating flag keeps transitions from
 * overlapping, and onDestroy clears the session references.
 */
package com.LorreLio.potobase.postcard2.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.LorreLio.potobase.AdConfig;
import com.LorreLio.potobase.R;
import com.LorreLio.potobase.activity.scer.ImageScerActivity;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.config.AdFromKeys;
import com.LorreLio.potobase.postcard2.view.tabui.PostTagFragment;
import com.LorreLio.potobase.postcard2.viewmodel.PostcardListViewModel;
import com.LorreLio.potobase.postcard2.viewmodel.PostcardSession;
import com.LorreLio.potobase.utils.AnalyticsTracker;
import com.LorreLio.potobase.utils.ScreenUtil;
import com.LorreLio.potobase.utils.click.ClickListener;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class PosterEditActivity extends BaseActivity implements PostTagFragment.PosterHost {

    /**
     * Time of the last logTime call. It is static, so the interval started by a launcher carries
     * into the new instance's loadData messages.
     */
    private static long lastLogTime;
    private FragmentManager fragmentManager;
    private PosterFragment editorFragment;
    private TemplateFragment previewFragment;
    private FrameLayout contentLayout;
    private ImageView transAnimationView;
    private Rect sourceRect;
    /**
     * Read from the "key_withoutanim" extra; when true, exitWithAnimation finishes at once with no
     * transition.
     */
    private boolean withoutAnim = false;
    /**
     * Cleared on the first focus gain, so the enter transition runs once per instance.
     */
    private boolean waitingEnterAnim = true;
    /**
     * True while a transition animator runs; runTransition and exitWithAnimation return early
     * while it is set, so two transitions never overlap.
     */
    private boolean animating = false;
    private PostcardListViewModel viewModel;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar2;

    @Override
    public PostcardListViewModel getViewModel() {
        return viewModel;
    }

    @Override
    public BaseActivity getHostActivity() {
        return this;
    }

    /**
     * FLAG_ACTIVITY_SINGLE_TOP reuses an instance already at the top of the stack instead of
     * creating another. The view model and source view are not put in the intent; loadData reads
     * both back from PostcardSession.
     */
    public static void start(Context context, PostcardListViewModel viewModel, ImageView sourceView) {
        lastLogTime = System.currentTimeMillis();
        Intent intent = new Intent(context, PosterEditActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PostcardSession.getInstance().setViewModel(viewModel);
        PostcardSession.getInstance().setSourceView(sourceView);
        context.startActivity(intent);
        logTime("startPosterEditorActivity");
    }
    /**
     * The extras "key_image_size" and "key_image_position" hold Points that exitWithAnimation reads
     * back to rebuild the exit rect.
     */
    public static void startWithImage(Context context, PostcardListViewModel viewModel, ImageView sourceView, ImageScerActivity activity) {
        lastLogTime = System.currentTimeMillis();
        Intent intent = new Intent(context, PosterEditActivity.class);
        intent.putExtra("key_image_size", activity.getImageSize());
        intent.putExtra("key_image_position", activity.getImagePosition());
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PostcardSession.getInstance().setViewModel(viewModel);
        PostcardSession.getInstance().setSourceView(sourceView);
        context.startActivity(intent);
        logTime("startPosterEditorActivity");
    }

    /**
     * Only exitWithAnimation checks the "key_withoutanim" extra, so the enter transition in
     * onWindowFocusChanged still runs for these launches.
     */
    public static void startWithoutAnim(Context context, PostcardListViewModel viewModel, ImageView sourceView) {
        lastLogTime = System.currentTimeMillis();
        Intent intent = new Intent(context, PosterEditActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("key_withoutanim", true);
        PostcardSession.getInstance().setViewModel(viewModel);
        PostcardSession.getInstance().setSourceView(sourceView);
        context.startActivity(intent);
        logTime("startPosterEditorActivity");
    }

    public static void startWithoutAnimWithImage(Context context, PostcardListViewModel viewModel, ImageView sourceView, ImageScerActivity activity) {
        lastLogTime = System.currentTimeMillis();
        Intent intent = new Intent(context, PosterEditActivity.class);
        intent.putExtra("key_image_size", activity.getImageSize());
        intent.putExtra("key_image_position", activity.getImagePosition());
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("key_withoutanim", true);
        PostcardSession.getInstance().setViewModel(viewModel);
        PostcardSession.getInstance().setSourceView(sourceView);
        context.startActivity(intent);
        logTime("startPosterEditorActivity");
    }

    /**
     * Logs the milliseconds since the previous call and restarts the clock, so each message times
     * one step; a call 120 ms after the last one logs "...,120".
     */
    private static void logTime(String msg) {
        Log.i("PosterEditActivity", "---time>" + msg + "," + (System.currentTimeMillis() - lastLogTime));
        lastLogTime = System.currentTimeMillis();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void bindViews() {
        setContentView(R.layout.activity_poster_editor);
    }

    @Override
    protected void setupViews() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the references the launchers stored, so the singleton no longer holds this
        // screen's view model and source view.
        PostcardSession.getInstance().setViewModel(null);
        PostcardSession.getInstance().setSourceView(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdConfig.showSaveExperimentAd(this);
    }

    @Override
    protected void loadData() {
        if (getIntent() != null) {
            withoutAnim = getIntent().getBooleanExtra("key_withoutanim", false);
        }
        logTime("afterViewFound");
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        toolbar2 =(Toolbar) appBarLayout.findViewById(R.id.title_toolbar);

        viewModel = PostcardSession.getInstance().getViewModel();
        // Creates and stores a fresh view model when the session has none, so the rest of the
        // activity can use viewModel without null checks.
        if (viewModel == null) {
            viewModel = new PostcardListViewModel();
            PostcardSession.getInstance().setViewModel(viewModel);
        }
        ImageView sourceView = PostcardSession.getInstance().getSourceView();
        fragmentManager = this.getSupportFragmentManager();
        contentLayout = findViewCompat(R.id.content_fragment);
        logTime("afterViewFound2");
        if (viewModel != null) {
            // An existing template goes straight to the editor with skipProgress true, because
            // startEditing then runs at the end of the enter transition. Otherwise
            // TemplateFragment is shown and loads the template after that transition.
            if (viewModel.currentTemplateIsExists()) {
                showEditor(true);
            } else {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                previewFragment = new TemplateFragment();
                previewFragment.setViewModel(viewModel);
                ft.replace(R.id.content_fragment, previewFragment);
                ft.commit();
            }
        }
        logTime("afterViewFound3");
        transAnimationView = findViewCompat(R.id.trans_animation_view);
        transAnimationView.setVisibility(View.INVISIBLE);

        // The source view's on-screen rect and drawable seed the overlay. Pivots at 0,0 make
        // scaling grow from the top-left corner, the point runTransition places with setX and
        // setY. Without a source view, sourceRect stays null and runTransition skips the
        // animation.
        if (sourceView != null) {
            sourceRect = new Rect();
            sourceView.getGlobalVisibleRect(sourceRect);
            transAnimationView.setImageDrawable(sourceView.getDrawable());
            transAnimationView.setPivotX(0);
            transAnimationView.setPivotY(0);
        }
        contentLayout.startLayoutAnimation();
        logTime("afterViewFound4");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate menu resource file.
        getMenuInflater().inflate(R.menu.poster_actionbar, menu);
        // Return true to display menu
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The code assumes save is item 0 and next is item 1 in poster_actionbar. Both are hidden
        // first, then save is shown on the editor's last step and next on earlier steps; neither
        // shows while only the preview fragment exists.
        final MenuItem saveAction = menu.getItem(0);
        final MenuItem nextAction = menu.getItem(1);
        saveAction.setVisible(false);
        saveAction.setEnabled(false);
        nextAction.setVisible(false);
        nextAction.setEnabled(false);
        if (editorFragment != null) {
            if (editorFragment.isLastStep()) {
                saveAction.setVisible(true);
                saveAction.setEnabled(true);
            } else {
                nextAction.setVisible(true);
                nextAction.setEnabled(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_next:
                // Next and done do nothing until the editor fragment has been created.
                if (editorFragment != null) {
                    editorFragment.nextStep(true);
                }
                break;
            case R.id.action_done:
                if (editorFragment != null) {
                    editorFragment.save();
                    // Logs the save event with this class's simple name as the value.
                    AnalyticsTracker.getInstance(activity)
                            .logEvent(AdFromKeys.saveAdFrom, this.getClass().getSimpleName());
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        logTime("onWindowFocusChanged");
        // Waiting for the first focus means layout has run, so the content rect and the overlay's
        // width and height are measured values.
        if (hasFocus && waitingEnterAnim) {
            waitingEnterAnim = false;
            // The editor stays in transition mode during the animation and starts editing when it
            // ends.
            if (editorFragment != null) {
                editorFragment.setTransitionMode(true);
                runTransition(sourceRect, this.editorFragment.getContentRect(), null, false, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        editorFragment.onEnterTransitionEnd();
                        editorFragment.setTransitionMode(false);
                        transAnimationView.setVisibility(View.INVISIBLE);
                        editorFragment.startEditing();
                    }
                });
                logTime("onWindowFocusChanged2");
            } else if (previewFragment != null) {
                logTime("onWindowFocusChanged3");
                previewFragment.setTransitionMode(true);
                runTransition(sourceRect, this.previewFragment.getContentRect(), null, false, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        previewFragment.setTransitionMode(false);
                        transAnimationView.setVisibility(View.INVISIBLE);
                        // The template loads only after the animation. On failure, the cause's
                        // message (or the throwable's own message) is shown and the screen exits.
                        // On success the editor replaces the preview with skipProgress false, so
                        // showEditor schedules startEditing itself.
                        previewFragment.loadTemplate(new TemplateFragment.TemplateCallback() {
                            @Override
                            public void onComplete(Throwable throwable, String bundleId) {
                                if (throwable != null) {
                                    showToast((throwable.getCause() != null ? throwable.getCause() : throwable).getMessage());
                                    exitWithAnimation();
                                } else {
                                    showEditor(false);
                                }
                            }
                        });
                    }
                });
                logTime("onWindowFocusChanged4");
            }
        }
    }

    /**
     * There are three ways out: a plain finish when withoutAnim is set, a reverse transition when
     * the overlay and source rect exist, and otherwise a slide-out finish. Each calls
     * super.finish(), because this class's finish() would send control back to confirmExit.
     */
    private void exitWithAnimation() {
        if (withoutAnim) {
            super.finish();
            overridePendingTransition(0, 0);
            return;
        }
        if (animating) {
            return;
        }
        Rect targetRect;
        if (transAnimationView != null && this.sourceRect != null) {
            Bitmap overlayBitmap = null;
            contentLayout.setLayoutAnimation(null);
            if (this.editorFragment != null) {
                this.editorFragment.setTransitionMode(true);
                targetRect = this.editorFragment.getContentRect();
                // The editor's preview bitmap replaces the drawable copied in loadData, so the
                // reverse transition shrinks the current poster.
                overlayBitmap = this.editorFragment.getPreviewBitmap();
            } else if (previewFragment != null) {
                previewFragment.setTransitionMode(true);
                targetRect = previewFragment.getContentRect();
            } else {
                targetRect = null;
            }
            try {
                // Only the image launchers put these extras. Without them the lookup yields null,
                // the failure is caught and the rect from loadData is kept. Example: a position of
                // (40, 300) and a size of (200, 150) give left 40, top 300, right 240 and bottom
                // 450.
                Point size = getIntent().getParcelableExtra("key_image_size");
                Point position = getIntent().getParcelableExtra("key_image_position");
                sourceRect.left = position.x;
                sourceRect.top = position.y;
                sourceRect.right = sourceRect.left + size.x;
                sourceRect.bottom = sourceRect.top + size.y;
            } catch (Exception e) {
                e.printStackTrace();
            }
            runTransition(sourceRect, targetRect, overlayBitmap, true, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    transAnimationView.setVisibility(View.INVISIBLE);
                    PosterEditActivity.super.finish();
                    overridePendingTransition(0, 0);
                }
            }, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The reverse animator runs from 1 to 0, so contentLayout slides from x 0 to
                    // the full screen width; at a progress of 0.25 on a 1080-pixel screen it sits
                    // at 810.
                    float progress = (float) animation.getAnimatedValue();
                    if (progress >= 1.0f) {
                        progress = 1.0f;
                    }
                    int width = ScreenUtil.getScreenWidth();
                    contentLayout.setX((1f - progress) * width);
                }
            });
        } else {
            // Without an overlay view or source rect, the exit falls back to a slide transition.
            super.finish();
            overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
        }
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void closeActivity() {
        confirmExit();
    }

    /**
     * Overridden so every finish() call is routed through confirmExit; the code that really closes
     * the screen calls super.finish() directly.
     */
    @Override
    public void finish() {
        confirmExit();
    }

    protected void confirmExit() {
        // The dialog appears only when an editor exists and is unsaved. Confirm dismisses it and
        // exits; cancel or a tap outside only closes the dialog.
        if (editorFragment != null && !editorFragment.isSaved()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View content = LayoutInflater.from(this).inflate(R.layout.dialog_save,null);
            View cancelButton = findViewIn(content,R.id.dialog_cancel);
            View confirmButton = findViewIn(content,R.id.dialog_confrim);
            final AlertDialog dialog = builder.setView(content).create();
            cancelButton.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    dialog.dismiss();
                }
            });
            confirmButton.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    dialog.dismiss();
                    exitWithAnimation();
                }
            });
            dialog.show();
            dialog.setCanceledOnTouchOutside(true);

        } else {
            exitWithAnimation();
        }
    }

    /**
     * Same as the full overload, with no extra update listener.
     */
    private void runTransition(Rect sourceRect, Rect target, Bitmap overlayBitmap, boolean reverse, AnimatorListenerAdapter listenerAdapter) {
        runTransition(sourceRect, target, overlayBitmap, reverse, listenerAdapter, null);
    }

    private void runTransition(Rect sourceRect, Rect target, Bitmap overlayBitmap, boolean reverse, AnimatorListenerAdapter listenerAdapter, ValueAnimator.AnimatorUpdateListener updateListener) {
        if (animating) {
            return;
        }
        // With no source rect, the end callback runs at once with a null Animator, so callbacks
        // must not use that argument; animating is never set on this path.
        if (sourceRect == null) {
            listenerAdapter.onAnimationEnd(null);
            return;
        }
        animating = true;

        int originHeight;
        int originWidth;

        if (overlayBitmap != null) {
            transAnimationView.setImageBitmap(overlayBitmap);
            originHeight = overlayBitmap.getHeight();
            originWidth = overlayBitmap.getWidth();
        } else {
            // Without a bitmap, the overlay's own laid-out size serves as its original size.
            originHeight = transAnimationView.getHeight();
            originWidth = transAnimationView.getWidth();
        }
        // The start scale makes the overlay's original size cover the source rect, and the delta
        // scales bring it to target size at progress 1. Example: an original width of 1080, a
        // source of 270 and a target of 1080 give scaleX0 0.25 and deltaScaleX 3, so the scale at
        // 1 is 0.25 × 4 = 1.
        float scaleX0 = sourceRect.width() / (float) originWidth;
        float scaleY0 = sourceRect.height() / (float) originHeight;
        transAnimationView.setScaleX(scaleX0);
        transAnimationView.setScaleY(scaleY0);
        transAnimationView.setTranslationX(sourceRect.left);
        transAnimationView.setTranslationY(sourceRect.top);
        transAnimationView.setVisibility(View.VISIBLE);
        final float deltaX = target.left - sourceRect.left;
        final float deltaY = target.top - sourceRect.top;
        final float deltaScaleX = target.width() / (float) sourceRect.width() - 1;
        final float deltaScaleY = target.height() / (float) sourceRect.height() - 1;
        ValueAnimator transitionAnimator;
        // Reverse runs from the target (1) back to the source (0). Forward runs from 0 to 2 with
        // values above 1 clamped, so the overlay reaches the target partway through the 500 ms and
        // holds there.
        if (reverse) {
            transitionAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        } else {
            transitionAnimator = ValueAnimator.ofFloat(0, 2.0f);
        }

        transitionAnimator.setDuration(500);
        transitionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                if (progress > 1.0f) {
                    progress = 1.0f;
                }
                transAnimationView.setScaleX(scaleX0 * (1 + deltaScaleX * progress));
                transAnimationView.setScaleY(scaleY0 * (1 + deltaScaleY * progress));
                transAnimationView.setX(sourceRect.left + deltaX * progress);
                transAnimationView.setY(sourceRect.top + deltaY * progress);
                if (updateListener != null) {
                    updateListener.onAnimationUpdate(animation);
                }
            }
        });

        transitionAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // animating is cleared before the caller's callback runs, so a transition started
                // from that callback is not blocked.
                animating = false;
                if (listenerAdapter != null) {
                    listenerAdapter.onAnimationEnd(animation);
                }
            }
        });
        transitionAnimator.start();
    }

    /**
     * When no bundle is selected, the method shows a toast and exits. Otherwise it replaces any
     * editor with a new PosterFragment bound to the toolbar. With skipProgress false, startEditing
     * is called 2000 ms later on the main thread; with true, the caller's enter transition calls
     * it.
     */
    private void showEditor(boolean skipProgress) {
        if (viewModel.currentSelectedBundle() == null) {
            showToast(getString(R.string.download_failed));
            exitWithAnimation();
            return;
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (editorFragment != null) {
            ft.remove(editorFragment);
        }
        editorFragment = new PosterFragment();
        editorFragment.setToolbar(toolbar2);
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        ft.replace(R.id.content_fragment, editorFragment);
        ft.commit();
        if (!skipProgress) {
            Observable.just("").delay(2000L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
                @Override
                public void call(String s) {
                    editorFragment.startEditing();
                }
            });
        }
    }
}
