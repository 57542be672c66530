/*
 * Previews one poster template, downloads it and then hands off to the editor. start2 stores the
 * list's view model in PostcardSession and sets intent flags that onImageReady uses to pick the
 * cover source: the tapped view's bitmap, a reload of the view model's cover URI, or a preview URL
 * from the pending push message. Shortly after initData the shadow border fades in and the OK
 * button is clicked automatically, which starts the download. Progress is shown through
 * AdDownLoadActivity, whose result callback chooses among the rate dialog, the editor and closing,
 * using the downloaded, installed and withoutAnim fields shared between these callbacks.
 */
package com.LorreLio.potobase.postcard2.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.util.AndroidException;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.activity.AdDownLoadActivity;
import com.LorreLio.potobase.activity.PlusDetailActivity;
import com.LorreLio.potobase.activity.PointPair;
import com.LorreLio.potobase.activity.scer.ImageScerActivity;
import com.LorreLio.potobase.activity.scer.ScrollableLayout;
import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.base.ResourceUtil;
import com.LorreLio.potobase.config.AdFromKeys;
import com.LorreLio.potobase.postcard2.viewmodel.PostcardListViewModel;
import com.LorreLio.potobase.postcard2.viewmodel.PostcardSession;
import com.LorreLio.potobase.shop.view.ShopButton;
import com.LorreLio.potobase.utils.AnalyticsTracker;
import com.LorreLio.potobase.utils.FeedbackPrompt;
import com.LorreLio.potobase.utils.PrefsUtil;
import com.LorreLio.potobase.utils.ad.AdUtil;
import com.LorreLio.potobase.utils.billing.BillingManager;
import com.LorreLio.potobase.utils.download.DownloadEventBus;
import com.LorreLio.potobase.widget.RateDialog2;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Target;

import java.util.HashMap;

public class PostcardPreviewActivity extends ImageScerActivity {
    private final String tag = "PostcardPreviewActivity";
    private ImageView backButton;
    private View contentView;
    private ImageView coverView;
    private ShopButton okButton;
    private PostcardListViewModel viewModel;
    private CardView shadowBorder;
    private boolean awaitingFocus = true;
    private boolean dialogShown = false;
    /**
     * Set only after a successful download; the OK button and the download screen's callback both
     * check it to go to the editor instead of downloading again.
     */
    private boolean downloaded;
    /**
     * Read from the intent in onImageReady; launchEditor uses it to choose the editor start
     * without the shared-image animation.
     */
    private boolean withoutAnim = false;
    /**
     * Last result reported by the download screen; the rate dialog's dismiss handler uses it to
     * choose between opening the editor and just finishing.
     */
    private boolean installed = false;
    /**
     * Cover URL handed to the download screen; it comes from the view model and is replaced by the
     * push preview URL when that branch of onImageReady runs.
     */
    private String coverUri;

    /**
     * needGetCover makes onImageReady reload the cover from the view model's URI when the source
     * view's drawable is not a BitmapDrawable. A null view sets needLoadPic, so the push message's
     * preview URL is used. The view model travels through the PostcardSession singleton rather
     * than the intent, and initData reads it back.
     */
    public static void start2(Context context, PostcardListViewModel model, ImageView imageView) {
        Intent intent = new Intent(context, PostcardPreviewActivity.class);
        if (imageView != null) {

            if (!(imageView.getDrawable() instanceof BitmapDrawable)) {
                intent.putExtra("needGetCover", true);
            } else {
                putImageInfo(intent, imageView);
            }
        } else {
            intent.putExtra("needLoadPic", true);
        }
        // With no source view there is nothing to animate from.
        intent.putExtra("key_withoutanim", imageView == null);
        PostcardSession.getInstance().setViewModel(model);


        context.startActivity(intent);
    }

    /**
     * Otto subscriber that forwards the start and end points of the shared-image animation to the
     * base class.
     */
    @Subscribe
    public void onAnimationPoints(PointPair posterEvent) {
        setAnimationPoints(posterEvent.startPoint, posterEvent.endPoint);
    }

    /**
     * Records when the dialog was shown and logs the event. Dismissing the dialog always ends this
     * screen: it opens the editor first when the download screen reported installed, otherwise it
     * just finishes.
     */
    private void showRateDialog() {
        PrefsUtil.setLastShowTime(System.currentTimeMillis());
        AnalyticsTracker.getInstance(activity).logEvent("comment");
        RateDialog2 dialog = RateDialog2.createDialog(activity);
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AnalyticsTracker.getInstance(activity).logEvent("comment_close");
                if (installed) enterEditorAndFinish();
                else {
                    finish();
                }
            }
        });
    }

    /**
     * withoutAnim is read here rather than at creation, so launchEditor depends on this having run
     * first. The cover source follows start2's flags: needLoadPic loads the push preview URL,
     * needGetCover reloads the view model's cover URI, and otherwise the bitmap handed in is
     * shown.
     */
    @Override
    public void onImageReady(Bitmap bitmap) {
        super.onImageReady(bitmap);

        if (getIntent() != null)
            withoutAnim = getIntent().getBooleanExtra("key_withoutanim", false);
        if (viewModel != null) {
            coverUri = viewModel.currentCoverUri();
            Log.e("msc", "uri = " + coverUri);
        }


        // This cover URL comes from the pushMessages entry keyed by pendingCount. It is used
        // only when pendingCount is positive and that entry exists.
        if (getIntent().getBooleanExtra("needLoadPic", false)) {
            if (PotoApplication.pendingCount > 0
                    && PotoApplication.pushMessages.containsKey(PotoApplication.pendingCount)) {

                try {

                    coverUri = PotoApplication.pushMessages.get(PotoApplication.pendingCount).get("posterPreviewUrl");
                    // The downloaded bitmap replaces the cover; because the failure and prepare
                    // callbacks are empty, a failed load leaves the current cover unchanged.
                    Picasso.with(PostcardPreviewActivity.this).load(coverUri).into(new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            coverView.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {

                        }

                        @Override
                        public void onPrepareLoad(Drawable drawable) {

                        }
                    });
                } catch (Exception e) {


                }
            }
        } else if (getIntent().getBooleanExtra("needGetCover", false) && viewModel != null) {
            // Picasso loads straight into coverView; the callbacks only log the outcome.
            Picasso.with(this).load(viewModel.currentCoverUri()).into(coverView, new Callback() {
                @Override
                public void onSuccess() {
                    Log.e("msc", "uri = " + viewModel.currentCoverUri() + "  download over");
                }

                @Override
                public void onError() {
                    Log.e("msc", "uri = " + viewModel.currentCoverUri() + "  onError");
                }
            });
        } else {

            coverView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onTransitionStart() {
    }

    @Override
    public void onTransitionEnd() {
    }

    @Override
    protected void initViews() {

    }

    @Override
    public View getCoverView() {
        return coverView;
    }

    @Override
    public void onCreateContent(ScrollableLayout layout) {
        // Inflates the preview layout into the scrolling container supplied by the base class and
        // looks up the views that onClick and onImageReady use.
        View view = inflateLayout(R.layout.activity_postcard_preview, layout);
        layout.addView(view);
        backButton = findViewIn(layout, R.id.img_back);
        coverView = findViewIn(layout, R.id.img_cover);
        contentView = findViewIn(layout, R.id.layout_content);
        okButton = findViewIn(layout, R.id.btn_ok);

    }

    @Override
    protected void initData() {
        super.initData();
        setClickListeners(backButton, okButton);
        okButton.setTitle(R.string.click_download);

        viewModel = PostcardSession.getInstance().getViewModel();
        // A fresh view model is used when the session holds none, so later code here does not meet
        // a null viewModel.
        if (viewModel == null)
            viewModel = new PostcardListViewModel();
        shadowBorder = findViewCompat(R.id.img_shadow_border);
        shadowBorder.setAlpha(0);
        // After a 300 ms delay the border fades from transparent to opaque over 100 ms. The end of
        // the fade clicks OK, so the download starts about 400 ms after initData without a user
        // tap.
        shadowBorder.postDelayed(new Runnable() {
            @Override
            public void run() {

                ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {

                        float value = (float) animation.getAnimatedValue();
                        shadowBorder.setAlpha(value);
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        okButton.performClick();

                    }
                });
                animator.setDuration(100).start();
            }
        }, 300);

    }

    @Override
    protected void onResume() {
        super.onResume();

        getTracker().logEvent("Dis_Pos_Det");
        AdUtil.getInstance().onActivityResumed(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the screen cancels any download still running for the current template.
        if (viewModel != null)
            viewModel.cancelDownload();
    }

    /**
     * Adds one to the stored download count, so 4 becomes 5; it runs only when a download
     * completes without an exception.
     */
    private void incrementDownloadCount() {
        int downCount = PrefsUtil.getDownCount();

        PrefsUtil.setDownCount(++downCount);
    }

    /**
     * The rating prompt is offered only when FeedbackPrompt is outside its cooldown and also wants
     * a rating.
     */
    private boolean shouldShowRate() {
        return !FeedbackPrompt.isInFeedbackCooldown() && FeedbackPrompt.shouldAskRating();
    }

    /**
     * A template that already exists opens the editor at once without finishing this screen.
     * Otherwise the download starts, two analytics events are logged, and the download screen
     * opens with the cover URL; its callback runs when that screen reports a result.
     */
    public void downloadPoster() {
        if (viewModel == null) return;
        if (viewModel.currentTemplateIsExists()) {
            launchEditor();
        } else {
            viewModel.downloadCurrentTemp(new DownloadEventBus.DownloadListener() {
                @Override
                public void onProgress(String templateId, long current, long total) {
                    // Progress is a percentage: 512 of 2048 gives 25. With total 0 the float
                    // division yields NaN (current 0) or infinity, which the int cast turns into 0
                    // or Integer.MAX_VALUE.
                    float progress = (float) (current) / total;
                    progress *= 100;

                    AdDownLoadActivity.updateProgress((int) progress);
                }

                @Override
                public void onComplete(String templateId, AndroidException exception, String response) {
                    // On failure the download screen receives -1 and the cause's message is shown
                    // as a toast. On success the count is stored, downloaded is set, 100 is
                    // reported, and the button switches to the remix title.
                    if (exception != null) {
                        AdDownLoadActivity.updateProgress(-1);
                        AdDownLoadActivity.updateProgress(-1);
                        showToast(exception.getCause().getMessage());
                    } else {

                        incrementDownloadCount();
                        downloaded = true;
                        AdDownLoadActivity.updateProgress(100);
                        okButton.setTitle(R.string.remix_now);
                    }

                }
            });
            getTracker().logEvent("Dis_Pos_Dow");
            AnalyticsTracker.getInstance(activity).logEvent(AdFromKeys.downloadAdFrom, getClass().getSimpleName());

            AdDownLoadActivity.start(13, this,
                    ResourceUtil.getString2(R.string.downloading),
                    getString(R.string.installed),
                    coverUri,
                    new AdDownLoadActivity.DownloadCallback() {
                        @Override
                        public void onResult(boolean installed) {
                            // Only a completed download leads out of this screen; if the download
                            // screen returns before completion, the pending download is cancelled
                            // and the preview stays open.
                            PostcardPreviewActivity.this.installed = installed;
                            if (PostcardPreviewActivity.this.downloaded) {
                                if (shouldShowRate()) {
                                    showRateDialog();
                                } else if (installed) {
                                    enterEditorAndFinish();
                                } else {
                                    finish();
                                }

                            } else if (PostcardPreviewActivity.this.viewModel != null) {
                                PostcardPreviewActivity.this.viewModel.cancelDownload();
                            }
                        }
                    });

        }
    }

    /**
     * Opens the editor, clears the animation points and finishes, then turns off the window
     * transition; the override follows finish so that it applies to this exit.
     */
    private void enterEditorAndFinish() {
        launchEditor();
        setAnimationPoints(null, null);
        finish();

        overridePendingTransition(0, 0);
    }

    private void launchEditor() {

        if (withoutAnim)
            PosterEditActivity.startWithoutAnimWithImage(this, viewModel, (ImageView) getCoverView(), this);
        else
            PosterEditActivity.startWithImage(this, viewModel, (ImageView) getCoverView(), this);
        // Clearing pushMessages after launching consumes the push data, so neither onImageReady
        // nor the VIP check in onClick finds an entry for pendingCount afterwards.
        PotoApplication.pushMessages.clear();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus && awaitingFocus) {
            awaitingFocus = false;
        }
    }

    @Override
    public void onClick(View view) {

        super.onClick(view);
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.btn_ok:

                // The pending push message can mark this poster as VIP-only with isVip equal to
                // "1"; any other value, or no entry for pendingCount, leaves showVipTip false.
                boolean showVipTip = false;

                if (PotoApplication.pendingCount > 0
                        && PotoApplication.pushMessages.containsKey(PotoApplication.pendingCount)) {

                    HashMap<String, String> map = PotoApplication.pushMessages.get(PotoApplication.pendingCount);

                    for (String key : map.keySet()) {
                        String value = map.get(key);
                        if (key.equals("isVip"))
                            showVipTip = value.equals("1");

                    }
                }

                // VIP-only posters download only for VIP users; other users are sent to
                // PlusDetailActivity instead.
                if (showVipTip) {
                    if (BillingManager.getInstance().isVip()) {
                        downloadPoster();
                    } else {
                        PlusDetailActivity.start(this, "push", "push");
                    }
                } else {
                    // Pressing OK again after a successful download goes to the editor instead of
                    // downloading a second time.
                    if (downloaded)
                        enterEditorAndFinish();
                    else {


                        downloadPoster();

                    }

                }
                break;
            default:
        }
    }
}
