/*
 * Runs the home screen: a list whose header is a rolling pager, plus a full-screen ad page that
 * can open over it. The ad's cover, title, call-to-action and choices views are single instances.
 * They move between the slots of whichever header page overlaps the header on screen and the
 * matching nested slots inside the ad page. expandAd and collapseAd pick between an instant move
 * with a fade and a 300 ms position and size tween, depending on whether that header page is on
 * screen. The header stops rolling while the page is up. Every show or hide restarts a 6 s timer
 * that collapses the page.
 */
package com.LorreLio.potobase.home.view.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Point;
import android.support.annotation.DrawableRes;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.activity.LogoActivity;
import com.LorreLio.potobase.activity.PlusDetailActivity;
import com.LorreLio.potobase.activity.PlusFirstHolder;
import com.LorreLio.potobase.activity.scer.ImageScerActivity;
import com.LorreLio.potobase.base.ResourceUtil;
import com.LorreLio.potobase.config.HomeConfigCache;
import com.LorreLio.potobase.event.SplashAdClosedEvent;
import com.LorreLio.potobase.home.view.adapter.HomeListAdapter;
import com.LorreLio.potobase.home.viewmodel.HomeLoadingFinishEvent;
import com.LorreLio.potobase.home.viewmodel.HomeRefreshEvent;
import com.LorreLio.potobase.postcard2.view.tabui.OperationResult;
import com.LorreLio.potobase.postcard2.viewmodel.PostcardListViewModel;
import com.LorreLio.potobase.shop.view.PosterMainListItemView;
import com.LorreLio.potobase.shop.view.StoreMainListItemView;
import com.LorreLio.potobase.utils.ScreenUtil;
import com.LorreLio.potobase.utils.MathUtils;
import com.LorreLio.potobase.utils.ad.AdSource;
import com.LorreLio.potobase.utils.ad.AdUtil;
import com.LorreLio.potobase.utils.billing.BillingManager;
import com.LorreLio.potobase.utils.billing.VipStateEvent;
import com.LorreLio.potobase.utils.click.ClickListener;
import com.LorreLio.potobase.utils.display.DensityUtils;
import com.LorreLio.potobase.widget.OnScrollListView;
import com.LorreLio.potobase.widget.rollheader.RollHeaderView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseHomeActivity {

    /**
     * Read and cleared in onResume, which then refreshes the ad without expanding the page.
     */
    public static boolean reloadPending = false;
    public static long lastAdShownTime = 0;
    /**
     * Root frame the ad views are parked in while the transition tween moves them with setX and
     * setY.
     */
    private FrameLayout outerLayout;
    private OnScrollListView listView;
    private RollHeaderView rollHeader;
    private View adCloseView;
    private ViewGroup adPage;
    private ViewGroup nestedCover;
    private ViewGroup nestedTitle;
    private ViewGroup nestedButton;
    private ViewGroup nestedContainer;
    /**
     * These four views are moved between groups, never copied. The fields are replaced whenever
     * onViewAdded or expandAd harvests a fresh set.
     */
    private View coverView;
    private TextView titleView;
    private View cardView;
    private View choicesView;
    private View bannerView;
    private PosterMainListItemView posterView;
    private PostcardListViewModel postcardViewModel;
    /**
     * Pixel size the title uses outside the header slot. onViewAdded overwrites it with the
     * harvested title's own size, rounded to whole pixels.
     */
    private int titleTextSize =
            DensityUtils.dpToPx(24.0F);
    /**
     * Pixel size the title uses while it sits in the header's titleGroup slot.
     */
    private final int titleTextSizeAlt =
            DensityUtils.dpToPx(16.0F);
    /**
     * Replaced by the harvested title's default colour in onViewAdded. The alternate colour is
     * used in the header slot.
     */
    private int titleTextColor = 0xffffffff;
    private int titleTextColorAlt = 0xffffffff;
    /**
     * True between onResume and onPause. Rolling is only restarted, and showHomeAd only refreshes
     * here, while this is set.
     */
    private boolean resumed = false;
    private ChildWatcherLayout adLayout;

    /**
     * Always reports ready and always sits at index 0 once applyAdSource has rebuilt the list. Its
     * presence in headerItems is the test that skips rebuilding the adapter on later calls.
     */
    private final HeaderItem primaryItem = new HeaderItem() {
        @Override
        public boolean isAdReady() {
            return true;
        }

    };
    /**
     * Backing list shared with headerAdapter. bindClickListeners resets it to one not-ready item,
     * and applyAdSource turns it into primaryItem plus one not-ready item.
     */
    private final List<HeaderItem> headerItems = new ArrayList<>();
    /**
     * Slots inside the header page currently on screen. onHeaderLayoutChanged, expandAd and
     * collapseAd refresh them, and they stay null until a header page has been found.
     */
    private ViewGroup coverGroup;
    private ViewGroup titleGroup;
    private ViewGroup buttonGroup;
    private ViewGroup containerGroup;

    /**
     * Appends the three views to outerLayout without trimming or fading. Because outerLayout is
     * not titleGroup, the title also takes the full size and colour.
     */
    private void parkAdViews() {
        updateAdViews(false, outerLayout, outerLayout, outerLayout, false);
    }

    /**
     * Fade-in path: each view that changes parent starts transparent and fades to opaque over 1 s.
     * Its group is then trimmed to that view alone.
     */
    private void showAdViews(ViewGroup vgImg, ViewGroup vgTitle, ViewGroup vgCta) {
        updateAdViews(true, vgImg, vgTitle, vgCta, true);
    }

    /**
     * Returns img and removes view from its parent unless both are the same object. Callers use it
     * as field = detachFromParent(newView, field) to swap references, or pass null as img just to
     * detach view. Exceptions are caught and printed, and img is still returned.
     */
    private View detachFromParent(View img, View view) {
        try {
            if (img != view) {
                ViewGroup groupView = (ViewGroup) view.getParent();
                groupView.removeView(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return img;
    }

    /**
     * Does nothing when view or group is null, or when view already belongs to group. Otherwise
     * view is appended to group. When immediate is set and the group then holds more than one
     * child, the group is trimmed to view alone. With actualAd false the trim happens at once;
     * with it true it happens after the fade ends. Example: group [old] becomes [old, view], has
     * two children, and ends as [view].
     */
    private void attachAdViewAnimated(boolean actualAd, final ViewGroup group, final View view,
                                      boolean immediate, boolean deferBack) {
        if (view != null) {
            if (group != null && (!group.equals(view.getParent()))) {
                detachFromParent(null, view);
                group.addView(view);
                // A lone child needs no trimming.
                if (immediate && group.getChildCount() != 1) {
                    final View first = group.getChildAt(0);
                    if (!actualAd) {
                        synchronized (group) {
                            // The view was just appended, so the loop finds it; clearing the group
                            // and re-adding the view leaves it as the sole child.
                            for (int i = 0; i < group.getChildCount(); i++) {
                                View child = group.getChildAt(i);
                                if (view == child) {
                                    group.removeAllViews();
                                    detachFromParent(null, view);
                                    group.addView(view);
                                    break;
                                }
                            }
                        }
                    } else {
                        // With deferBack the old first child is hidden at once, so only the fading
                        // newcomer is visible until the trim removes the old one.
                        if (deferBack) first.setAlpha(0);
                        view.setAlpha(0);
                        try {
                            // Stops any fade still running on this view before a new fade and
                            // listener are set on its animator.
                            view.animate().cancel();
                        } catch (Exception ignored) {
                            ignored.printStackTrace();
                        }
                        view.animate().setDuration(1000)
                                .alpha(1)
                                .setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // keep only the faded-in view in the group
                                        synchronized (group) {
                                            for (int i = 0; i < group.getChildCount(); i++) {
                                                View child = group.getChildAt(i);
                                                if (view == child) {
                                                    group.removeAllViews();
                                                    detachFromParent(null, view);
                                                    group.addView(view);
                                                    break;
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                }).start();
                    }
                }
            }
        }
    }

    /**
     * Same as the animated attach, but the previous occupant stays visible during the fade.
     */
    private void attachAdView(boolean actualAd, ViewGroup group, View view, boolean immediate) {
        attachAdViewAnimated(actualAd, group, view, immediate, false);
    }

    /**
     * Places the cover, title and call-to-action views; choicesView is not handled here, so
     * callers attach it separately. Only the title uses deferBack. The title then takes the
     * alternate size and colour when placed in the header's titleGroup, and the full ones in any
     * other group.
     */
    private synchronized void updateAdViews(boolean actualAd, ViewGroup vgImg, ViewGroup vgTitle
            , ViewGroup vgCta, boolean runAnim) {
        attachAdView(actualAd, vgImg, coverView, runAnim);
        attachAdViewAnimated(actualAd, vgTitle, titleView, runAnim, true);
        attachAdView(actualAd, vgCta, cardView, runAnim);
        if (titleView != null) {
            if (vgTitle == titleGroup) {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSizeAlt);
                titleView.setTextColor(titleTextColorAlt);
            } else {
                titleView.setTextColor(titleTextColor);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
            }
        }
    }

    /**
     * The base time accumulation is skipped while the poster button is visible.
     */
    @Override
    protected void accumulateTime() {
        if (!posterButton.isShown()) super.accumulateTime();
    }

    /**
     * Records the screen position and size of each source and target group, then runs one shared
     * 300 ms animator that tweens the views between them. The animator is built once and reads
     * these fields on every frame, so each call only overwrites the fields and restarts it. A
     * target of coverGroup means the tween is collapsing back into the header.
     */
    private void animateAdTransition(ViewGroup adImgFrom, ViewGroup adImgTo, ViewGroup adTitleFrom
            , ViewGroup adTitleTo, ViewGroup ctaButtonFrom, ViewGroup ctaButtonTo) {

        targetGroup = adImgTo;
        adImgStartPos = ImageScerActivity.getViewLocation(adImgFrom);
        adImgStartSize.set(adImgFrom.getWidth(), adImgFrom.getHeight());
        adImgEndPos = ImageScerActivity.getViewLocation(adImgTo);
        adImgEndSize.set(adImgTo.getWidth(), adImgTo.getHeight());

        targetTitleGroup = adTitleTo;
        adTitleStartPos = ImageScerActivity.getViewLocation(adTitleFrom);
        adTitleStartSize.set(adTitleFrom.getWidth(), adTitleFrom.getHeight());
        adTitleEndPos = ImageScerActivity.getViewLocation(adTitleTo);
        adTitleEndSize.set(adTitleTo.getWidth(), adTitleTo.getHeight());

        targetButtonGroup = ctaButtonTo;
        ctaButtonStartPos = ImageScerActivity.getViewLocation(ctaButtonFrom);
        ctaButtonStartSize.set(ctaButtonFrom.getWidth(), ctaButtonFrom.getHeight());
        ctaButtonEndPos = ImageScerActivity.getViewLocation(ctaButtonTo);
        ctaButtonEndSize.set(ctaButtonTo.getWidth(), ctaButtonTo.getHeight());
        // Built lazily because its listeners read the fields, not the arguments, so the same
        // instance serves both directions.
        if (transitionAnimator == null) {
            transitionAnimator = ValueAnimator.ofFloat(0, 1);
            transitionAnimator.setDuration(300);
            transitionAnimator.setInterpolator(new DecelerateInterpolator(3));
            transitionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Fraction after DecelerateInterpolator(3), from 0 to 1. At 0.5 each view sits
                    // halfway between its start and end point and size.
                    float val = animation.getAnimatedFraction();
                    coverView.setX(MathUtils.lerp(adImgStartPos.x, adImgEndPos.x, val));
                    coverView.setY(MathUtils.lerp(adImgStartPos.y, adImgEndPos.y, val));
                    ViewGroup.LayoutParams lp = coverView.getLayoutParams();

                    lp.width = (int) MathUtils.lerp(adImgStartSize.x, adImgEndSize.x, val);
                    lp.height = (int) MathUtils.lerp(adImgStartSize.y, adImgEndSize.y, val);
                    coverView.setLayoutParams(lp);

                    titleView.setX(MathUtils.lerp(adTitleStartPos.x, adTitleEndPos.x, val));
                    titleView.setY(MathUtils.lerp(adTitleStartPos.y, adTitleEndPos.y, val));

                    lp = titleView.getLayoutParams();
                    lp.width = (int) MathUtils.lerp(adTitleStartSize.x, adTitleEndSize.x, val);
                    lp.height =
                            (int) MathUtils.lerp(adTitleStartSize.y, adTitleEndSize.y, val);
                    titleView.setLayoutParams(lp);

                    // When collapsing, t runs with val and ends at the alternate size. When
                    // expanding, t is 1 minus val and ends at titleTextSize. Example with sizes 72
                    // and 48 px while expanding: val 0 gives 48, val 1 gives 72. Colour follows
                    // the same weight.
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MathUtils.lerp(titleTextSize, titleTextSizeAlt
                            , targetGroup == coverGroup ? val : (1 - val)));
                    titleView.setTextColor(MathUtils.lerpColor(titleTextColor, titleTextColorAlt
                            , targetGroup == coverGroup ? val : (1 - val)));

                    cardView.setX(MathUtils.lerp(ctaButtonStartPos.x, ctaButtonEndPos.x, val));
                    cardView.setY(MathUtils.lerp(ctaButtonStartPos.y, ctaButtonEndPos.y, val));
                    lp = cardView.getLayoutParams();
                    lp.width = (int) MathUtils.lerp(ctaButtonStartSize.x, ctaButtonEndSize.x, val);
                    lp.height =
                            (int) MathUtils.lerp(ctaButtonStartSize.y, ctaButtonEndSize.y, val);
                    cardView.setLayoutParams(lp);
                    cardView.invalidate();

                    // The page fades out when collapsing and fades in when expanding.
                    adPage.setAlpha(targetGroup == coverGroup ? (1 - val) : val);
                }
            });
            transitionAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Sets the page's starting alpha and shows it, which also restarts the
                    // auto-close timer. Rolling is stopped so the pager stays still, and the views
                    // move to outerLayout so they can travel across both areas.
                    if (targetGroup == coverGroup)
                        adPage.setAlpha(1);
                    else adPage.setAlpha(0);
                    setAdVisible(true);
                    rollHeader.setCanRoll(false);
                    parkAdViews();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Only the collapse direction hides the page again and lets the header roll.
                    if (targetGroup == coverGroup) {
                        setAdVisible(false);
                        rollHeader.setCanRoll(true);
                        if (resumed) rollHeader.startRoll();
                    }

                    // The views enter their target slots with a fade. The translation is then
                    // reset because setX and setY left offsets that would shift them inside the
                    // new parent. Their layout sizes stay at the target sizes set on the last
                    // frame.
                    showAdViews(targetGroup, targetTitleGroup, targetButtonGroup);
                    coverView.setX(0);
                    coverView.setY(0);

                    titleView.setX(0);
                    titleView.setY(0);

                    cardView.setX(0);
                    cardView.setY(0);

                    targetGroup = null;
                    targetTitleGroup = null;
                    targetButtonGroup = null;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        transitionAnimator.start();
    }

    /**
     * Positions are replaced on each call by whatever getViewLocation returns; sizes are reused
     * Point instances updated in place.
     */
    private Point adImgStartPos;
    private Point adImgStartSize = new Point();
    private Point adImgEndPos;
    private Point adImgEndSize = new Point();

    private Point adTitleStartPos;
    private Point adTitleStartSize = new Point();
    private Point adTitleEndPos;
    private Point adTitleEndSize = new Point();

    private Point ctaButtonStartPos;
    private Point ctaButtonStartSize = new Point();
    private Point ctaButtonEndPos;
    private Point ctaButtonEndSize = new Point();
    private ViewGroup targetGroup;
    private ViewGroup targetTitleGroup;
    private ViewGroup targetButtonGroup;
    private RollHeaderAdapter headerAdapter;
    private ValueAnimator transitionAnimator;

    /**
     * Does nothing until onViewAdded has found the nested slots. It stamps
     * HomeConfigCache.timestamp, which showIntervalAd reads. There are four outcomes: no header
     * page on screen, no or empty cover slot, cover slot not over the header, or cover slot over
     * the header. The first three move the views into the page at once and fade it in over 300 ms;
     * only the last runs the tween.
     */
    private void expandAd() {
        if (nestedCover != null) {
            HomeConfigCache.timestamp = System.currentTimeMillis();
            // Always false here, so choicesView replaces the container's contents at once without
            // a fade.
            boolean actualAd = false;
            RelativeLayout adLayoutTop = findAdLayout();
            // Briefly holds the page itself; it is replaced by its cover slot below, or left null
            // when no page is on screen.
            coverGroup = adLayoutTop;
            if (adLayoutTop == null) {
                {
                    attachAdViewAnimated(false, nestedContainer, choicesView, true, false);
                    showAdViews(nestedCover, nestedTitle, nestedButton);
                    adPage.setAlpha(0);
                }

                setAdVisible(true);

                rollHeader.setCanRoll(false);
                adPage.animate().setDuration(300).alpha(1).start();
            } else {
                coverGroup = (ViewGroup) adLayoutTop.findViewById(R.id.ad_anim_cover);
                if (coverGroup == null || coverGroup.getChildCount() == 0) {
                    titleGroup = null;
                    buttonGroup = null;
                    containerGroup = null;

                    attachAdViewAnimated(actualAd, nestedContainer,
                            choicesView, true, false);
                    showAdViews(nestedCover, nestedTitle, nestedButton);
                    adPage.setAlpha(0);

                    setAdVisible(true);

                    rollHeader.setCanRoll(false);
                    adPage.animate().setDuration(300).alpha(1).start();
                    return;
                }
                titleGroup =
                        (ViewGroup) adLayoutTop.findViewById(R.id.ad_anim_title);
                buttonGroup = (ViewGroup) adLayoutTop.findViewById(R.id.ad_anim_btn);
                containerGroup = (ViewGroup) adLayoutTop.findViewById(R.id.ad_anim_container);
                Point adPos = ImageScerActivity.getViewLocation(coverGroup);
                Point homePos = ImageScerActivity.getViewLocation(rollHeader);
                // Same overlap test as findAdLayout, applied to the cover slot with the header's
                // own width and height. It passes when both rectangles overlap by more than 5 px
                // on each axis. Example: header at (0,100) sized 1080 by 600 and slot at (40,300)
                // pass, but a slot at x 1200 fails since 1205 is not below 1080.
                if (!(adPos.x + rollHeader.getWidth() > homePos.x + 5 && adPos.x + 5 < rollHeader.getWidth() + homePos.x
                        && adPos.y + 5 < rollHeader.getHeight() + homePos.y && adPos.y + rollHeader.getHeight() > homePos.y + 5)) {
                    attachAdViewAnimated(actualAd, nestedContainer,
                            choicesView, true, false);

                    showAdViews(nestedCover, nestedTitle, nestedButton);
                    adPage.setAlpha(0);

                    setAdVisible(true);

                    // Swaps each field for the matching view under adLayout's first child. Each
                    // old view is removed from the nested slot it was just placed in.
                    coverView = detachFromParent(adLayout.getChildAt(0).findViewById(R.id.native_ad_cover), coverView);

                    titleView = (TextView) detachFromParent(adLayout.getChildAt(0).findViewById(R.id.native_ad_title),
                            titleView);

                    cardView = detachFromParent(adLayout.getChildAt(0).findViewById(R.id.card_ppp),
                            cardView);

                    choicesView = detachFromParent(adLayout.getChildAt(0).findViewById(
                            R.id.ad_choices_container), choicesView);

                    adPage.animate().setDuration(300).alpha(1).start();
                } else {
                    attachAdViewAnimated(actualAd, nestedContainer,
                            choicesView, true, false);
                    animateAdTransition(
                            coverGroup, nestedCover
                            , titleGroup, nestedTitle
                            , buttonGroup, nestedButton);
                }
            }
        }
    }

    /**
     * Acts only while the page is shown. Without a cover view, or with no header page on screen,
     * it just hides the page and restarts rolling, and the second case also clears the slot
     * references. Otherwise the views go back to the header slots, either at once or through the
     * reverse tween. containerGroup is not looked up here; it keeps the value from the last header
     * layout or expandAd.
     */
    private void collapseAd() {
        RelativeLayout adLayoutTop;
        if (adPage.isShown()) {
            adLayoutTop = findAdLayout();
            if (coverView == null) {
                setAdVisible(false);

                rollHeader.setCanRoll(true);
                if (resumed) rollHeader.startRoll();
            } else if (adLayoutTop == null) {
                coverGroup = null;
                titleGroup = null;
                buttonGroup = null;
                containerGroup = null;

                setAdVisible(false);

                rollHeader.setCanRoll(true);
                if (resumed) rollHeader.startRoll();
            } else {
                boolean actualAd = false;
                coverGroup = (ViewGroup) adLayoutTop.findViewById(R.id.ad_anim_cover);
                titleGroup = (ViewGroup) adLayoutTop.findViewById(R.id.ad_anim_title);
                buttonGroup = (ViewGroup) adLayoutTop.findViewById(R.id.ad_anim_btn);

                // This is the same page and the same overlap test findAdLayout used to pick it.
                Point adPos = ImageScerActivity.getViewLocation(adLayoutTop);
                Point homePos = ImageScerActivity.getViewLocation(rollHeader);
                if (!(adPos.x + rollHeader.getWidth() > homePos.x + 5 && adPos.x + 5 < rollHeader.getWidth() + homePos.x
                        && adPos.y + 5 < rollHeader.getHeight() + homePos.y && adPos.y + rollHeader.getHeight() > homePos.y + 5)) {
                    attachAdViewAnimated(actualAd, containerGroup, choicesView, true, false);
                    showAdViews(coverGroup, titleGroup, buttonGroup);

                } else {
                    attachAdViewAnimated(actualAd, containerGroup, choicesView, true, false);
                    animateAdTransition(
                            nestedCover, coverGroup
                            , nestedTitle, titleGroup
                            , nestedButton, buttonGroup);
                }
            }
        }
    }

    /**
     * The flag is ignored; the result is always AdUtil's current ad source.
     */
    public AdSource getAdSource(boolean immediate) {
        return AdUtil.getCurrentAd();
    }

    /**
     * Assumes headerAdapter already exists, as bindClickListeners creates it, because the last
     * lines use it in every branch.
     */
    private void applyAdSource(final AdSource adSource, final
    boolean expand) {
        boolean wasLoaded;
        // wasLoaded records whether the source was loaded on entry. It decides which
        // listener is attached below when a new load is started.
        if (!(wasLoaded = adSource.isLoaded())) {
            setAdVisible(false);
            rollHeader.setCanRoll(true);
            if (resumed) rollHeader.startRoll();
        } else {
            // Rebuilt only when primaryItem is missing, as after bindClickListeners. Later loaded
            // calls keep the same adapter and list.
            if (!headerItems.contains(primaryItem)) {
                headerItems.clear();
                headerItems.add(new HeaderItem() {
                    @Override
                    public boolean isAdReady() {
                        return false;
                    }

                });
                headerItems.add(0, primaryItem);
                rollHeader.setData(headerAdapter = new RollHeaderAdapter(headerItems));
            }
            // If this puts a child with id euvr into adLayout, the listener set in findViews
            // harvests its views.
            adSource.show(HomeActivity.this, adLayout);
            if (expand && !adPage.isShown()) {
                expandAd();
            }
        }
        // Checked again after show, so a source that is no longer loaded after being shown starts
        // a new load here.
        if (!adSource.isLoaded()) {
            adSource.load(HomeActivity.this);
            if (wasLoaded) {
                // An empty listener replaces any earlier one, so the reload from this path does
                // nothing when it finishes.
                adSource.setListener(activity, new AdUtil.AdListener() {
                    @Override
                    public void onAdFailed() {

                    }

                    @Override
                    public void onAdLoaded() {

                    }

                    @Override
                    public void onAdClicked() {

                    }
                });
            } else adSource.setListener(activity, new AdUtil.AdListener() {
                @Override
                public void onAdFailed() {
                }

                @Override
                public void onAdLoaded() {
                    // The listener clears itself before re-applying. The re-apply also passes
                    // expand false, so a later load cannot open the page, and the recursion
                    // stops after one step.
                    adSource.setListener(activity, null);
                    // Re-applies only when the original call did not ask to expand and either the
                    // page is up or this source is still AdUtil's current one.
                    if (!expand
                            && (adPage.isShown() || adSource == AdUtil.getCurrentAd())) {
                        applyAdSource(adSource, false);
                    }
                }

                @Override
                public void onAdClicked() {
                }
            });
        }
        // Runs in every branch, so the pager redraws with whatever items the list now holds.
        headerAdapter.setItems(headerItems);
        headerAdapter.notifyDataSetChanged();
    }

    /**
     * The immediate flag also decides whether a loaded ad opens the page.
     */
    private void refreshAds(boolean immediate) {
        applyAdSource(getAdSource(immediate), immediate);
    }

    /**
     * While resumed, the ad is refreshed in this activity and the page opens; otherwise the base
     * class handles it.
     */
    @Override
    protected void showHomeAd() {
        if (resumed) refreshAds(true);
        else super.showHomeAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (reloadPending) {
            reloadPending = false;
            refreshAds(false);
        }
        // Posted so the check runs after resume finishes. Rolling restarts only when the page is
        // hidden.
        postRunnable(new Runnable() {
            @Override
            public void run() {
                if (!adPage.isShown()) {
                    rollHeader.setCanRoll(true);
                    rollHeader.startRoll();
                } else {
                    rollHeader.setCanRoll(false);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        // Cleared first so a collapse or tween that finishes while paused does not restart
        // rolling.
        resumed = false;
        rollHeader.setCanRoll(false);
        rollHeader.stopRoll();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // While the page is shown, back collapses it instead of leaving.
        if (adPage.isShown()) {
            collapseAd();
        } else super.onBackPressed();
    }

    @Subscribe
    public void updatePoster(OperationResult event) {
        // The rebind is posted through postRunnable instead of running inside the event callback.
        postRunnable(new Runnable() {
            @Override
            public void run() {
                posterView.bindPosters(HomeActivity.this, postcardViewModel);
            }
        });
    }

    @Subscribe
    @Override
    public void updateLayout(HomeRefreshEvent evt) {
        super.updateLayout(evt);
    }

    @Subscribe
    public void checkTheVip(VipStateEvent event) {
        // Ignored before findViews or while finishing. For a VIP the header is given a new adapter
        // holding a single not-ready item.
        if (rollHeader != null && !isFinishing()) {
            if (BillingManager.getInstance().isVip()) {
                List<HeaderItem> items = new ArrayList<>();
                items.add(new HeaderItem() {
                    @Override
                    public boolean isAdReady() {
                        return false;
                    }

                });
                rollHeader.setData(new RollHeaderAdapter(items));
            }
        }
    }

    @Override
    @Subscribe
    public void onLoadingFinish(HomeLoadingFinishEvent event) {
        super.onLoadingFinish(event);
    }

    /**
     * A null tab is skipped. Otherwise the icon and label go into its my_tab and my_text children.
     */
    private void bindTab(View tab, String text, @DrawableRes int iconRes) {
        if (tab != null) {
            ImageView iv = (ImageView) tab.findViewById(R.id.my_tab);
            TextView tv = (TextView) tab.findViewById(R.id.my_text);
            iv.setImageResource(iconRes);
            tv.setText(text);
        }
    }

    @Override
    protected void bindViews() {
        setContentView(R.layout.activity_myhome);
    }

    @Override
    protected void findViews() {
        super.findViews();
        listView = findViewCompat(R.id.listview_content);
        outerLayout = findViewCompat(R.id.outer);
        adLayout = findViewCompat(R.id.adlayout);
        // Fires for every child added to adLayout but only reacts to one with id euvr, whose four
        // slots become the page's nested slots.
        adLayout.setViewAddedListener(new ChildWatcherLayout.ViewAddedListener() {
            @Override
            public void onViewAdded(View child) {
                if (child.getId() == R.id.euvr) {
                    nestedCover = (ViewGroup) child.findViewById(R.id.ad_anim_cover);
                    nestedTitle = (ViewGroup) child.findViewById(R.id.ad_anim_title);
                    nestedButton = (ViewGroup) child.findViewById(R.id.ad_anim_btn);
                    nestedContainer = (ViewGroup) child.findViewById(R.id.ad_anim_container);

                    // With the page hidden, the first child of each slot becomes the current view
                    // and moves straight into the header slots. With the page shown, the new views
                    // replace the old fields, the old ones are detached, and the new ones stay in
                    // the page's slots.
                    if (!adPage.isShown()) {
                        if (nestedCover.getChildAt(0) != null)
                            coverView = detachFromParent(nestedCover.getChildAt(0), null);
                        if (nestedTitle.getChildAt(0) != null) {
                            titleView = (TextView) detachFromParent(nestedTitle.getChildAt(0), null);
                            // Captured only on this path, so the harvested title's own size and
                            // colour become the ones used outside the header slot.
                            titleTextSize = Math.round(titleView.getTextSize());
                            titleTextColor = titleView.getTextColors().getDefaultColor();
                        }
                        if (nestedButton.getChildAt(0) != null)
                            cardView = detachFromParent(nestedButton.getChildAt(0), null);
                        if (nestedContainer.getChildAt(0) != null) {
                            choicesView =
                                    detachFromParent(nestedContainer
                                            .getChildAt(0).findViewById(R.id.ad_choices_container), null);
                        }
                        // Header slots are still null before the first header layout, and the
                        // attach skips null groups, so the views then stay where they are.
                        attachAdViewAnimated(false, containerGroup, choicesView, true, false);
                        showAdViews(coverGroup, titleGroup, buttonGroup);
                    } else {
                        if (nestedCover.getChildAt(0) != null)
                            coverView = detachFromParent(nestedCover.getChildAt(0), coverView);
                        if (nestedTitle.getChildAt(0) != null) {
                            titleView = (TextView) detachFromParent(nestedTitle.getChildAt(0), titleView);
                        }
                        if (nestedButton.getChildAt(0) != null)
                            cardView = detachFromParent(nestedButton.getChildAt(0), cardView);
                        if (nestedContainer.getChildAt(0) != null) {
                            choicesView =
                                    detachFromParent(nestedContainer
                                            .getChildAt(0).findViewById(R.id.ad_choices_container), choicesView);
                        }
                    }
                }
            }

            @Override
            public void onViewRemoved(View child) {
            }
        });
        rollHeader = findViewCompat(R.id.adviewpager);
        adCloseView = findViewCompat(R.id.adclose);
        adPage = findViewCompat(R.id.adpage);
        // Starting hidden also arms the first auto-close timer.
        setAdVisible(false);
    }

    /**
     * Both showing and hiding update the progress bar and restart the 6 s auto-close. collapseAd
     * only acts while the page is shown, so the page closes 6 s after the last call.
     */
    private void setAdVisible(boolean show) {
        if (show) adPage.setVisibility(FrameLayout.VISIBLE);
        else adPage.setVisibility(FrameLayout.GONE);
        updateAdProgress(null);
        cancelRunnable(autoCloseTask);
        postRunnableDelayed(autoCloseTask, 6000);
    }

    @Override
    public void onScrollOffsetChanged(int yOffset) {
        super.onScrollOffsetChanged(yOffset);
        // The header follows the list's scroll offset.
        rollHeader.setY(yOffset);
    }

    @Override
    protected void onAfterBind() {
        listView.setOnScrollerListener(this);
        // Guarded so the banner is added only once if binding runs again; findBannerViews must
        // have inflated it first.
        if (listView.getHeaderViewsCount() == 0) listView.addHeaderView(bannerView);
        listView.setAdapter(new HomeListAdapter(this));
        rollHeader.setCanRoll(false);

        postcardViewModel = new PostcardListViewModel();
        adCloseView.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                collapseAd();
            }
        });
    }

    @Override
    protected void reloadHomeData() {
        super.reloadHomeData();
        // The postcard sources are reloaded after the base data.
        postcardViewModel.initPostCardSources();
    }

    @Override
    protected void findBannerViews() {
        // Inflated with no parent because the list adds it as a header view. The buttons found
        // here are fields of the base class.
        bannerView = LayoutInflater.from(this).inflate(R.layout.activity_myhome_banner, null);
        selfieButton = findViewIn(bannerView, R.id.myh_selfie);
        collageButton = findViewIn(bannerView, R.id.myh_grid);
        editorButton = findViewIn(bannerView, R.id.myh_editor);
        posterButton = findViewIn(bannerView, R.id.myh_design);
        plusButton = findViewIn(bannerView, R.id.myh_setting);
        storeButton = findViewIn(bannerView, R.id.myh_store);
        storeItemView = findViewIn(bannerView, R.id.bottom_view);
        posterView = findViewIn(bannerView, R.id.poster_view);
        bindTab(selfieButton, ResourceUtil.getString2(R.string.mhome_selfie_cam), R.drawable.mhome_selfiecam);
        bindTab(collageButton, ResourceUtil.getString2(R.string.mhome_grid), R.drawable.mhome_grid);
        bindTab(editorButton, ResourceUtil.getString2(R.string.mhome_edi), R.drawable.mhome_editor);
        bindTab(posterButton, ResourceUtil.getString2(R.string.mhome_desn), R.drawable.mhome_design);
        bindTab(plusButton, ResourceUtil.getString2(R.string.settings), R.drawable.mhome_settings);
        bindTab(storeButton, ResourceUtil.getString2(R.string.store), R.drawable.mhome_store);
    }

    @Override
    protected void bindClickListeners() {
        super.bindClickListeners();
        // Resets the list to one not-ready item and replaces headerAdapter. Removing primaryItem
        // makes the next loaded applyAdSource rebuild the list.
        headerItems.clear();
        headerItems.add(new HeaderItem() {
            @Override
            public boolean isAdReady() {
                return false;
            }

        });
        rollHeader.setData(headerAdapter = new RollHeaderAdapter(headerItems));
        rollHeader.stopRoll();
    }

    /**
     * Header page data. getAspectRatio returns the screen width value and getHeaderHeight the
     * home_header dimension. isAdReady drives both ready and blocked in the adapter.
     */
    abstract class HeaderItem implements RollHeaderView.HeaderData {

        @Override
        public float getAspectRatio() {
            return ScreenUtil.getScreenWidth();
        }

        @Override
        public float getHeaderHeight() {
            return ResourceUtil.getDimension2(R.dimen.home_header);
        }

        public abstract boolean isAdReady();

    }

    /**
     * An item counts as ready exactly when isAdReady is true, and as blocked exactly when it is
     * false.
     */
    private class RollHeaderAdapter extends RollHeaderView.HeaderAdapter {

        public boolean checkAdReady(HeaderItem data) {
            return data.isAdReady();
        }

        public void bindAdImage(ImageView im, HeaderItem item) {
        }

        public boolean isAdBlocked(HeaderItem item) {
            return !checkAdReady(item);
        }

        /**
         * Uses the page on screen if there is one, else the page passed in, to refresh the header
         * slots. When the page is hidden and the cover slot is empty, or its top child is not
         * coverView, the views move in at once. The slot's click listener is then set to expand
         * the page.
         */
        @Override
        public void onHeaderLayoutChanged(final RelativeLayout layout) {
            RelativeLayout adLayoutTop = findAdLayout();
            if (adLayoutTop == null) adLayoutTop = layout;
            updateAdProgress(layout);
            if (adLayoutTop != null) {
                coverGroup = (ViewGroup) adLayoutTop.findViewById(R.id.ad_anim_cover);
                titleGroup = (ViewGroup) adLayoutTop.findViewById(R.id.ad_anim_title);
                buttonGroup = (ViewGroup) adLayoutTop.findViewById(R.id.ad_anim_btn);
                containerGroup = (ViewGroup) adLayoutTop.findViewById(R.id.ad_anim_container);
            }
            if (coverGroup != null) {
                if (coverGroup.getChildCount() != 0) {
                    // If coverView is already the top child, the views are in place and nothing is
                    // moved.
                    if (coverGroup.getChildAt(coverGroup.getChildCount() - 1) != coverView && !adPage.isShown()) {
                        attachAdViewAnimated(false, containerGroup, choicesView, true, false);
                        updateAdViews(false, coverGroup, titleGroup, buttonGroup, true);
                        coverGroup.setOnClickListener(new ClickListener() {
                            @Override
                            public void onViewClick(View v) {
                                expandAd();
                            }
                        });
                    }
                } else {
                    if (!adPage.isShown()) {
                        attachAdViewAnimated(false, containerGroup, choicesView, true, false);
                        updateAdViews(false, coverGroup, titleGroup, buttonGroup, true);
                        coverGroup.setOnClickListener(new ClickListener() {
                            @Override
                            public void onViewClick(View v) {
                                expandAd();
                            }
                        });
                    }
                }
            }
        }

        @Override
        public boolean isItemReady(RollHeaderView.HeaderData data) {
            return checkAdReady((HeaderItem) data);
        }

        @Override
        public boolean isItemBlocked(RollHeaderView.HeaderData data) {
            return isAdBlocked((HeaderItem) data);
        }

        public RollHeaderAdapter(List<HeaderItem> list) {
            super(list);
        }

        @Override
        public void bindHeaderView(View view) {
            // The click opens PlusDetailActivity with the arguments Store and Header.
            new PlusFirstHolder(view).bindState();
            view.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    PlusDetailActivity.start(activity, "Store", "Header");
                }
            });
        }

        @Override
        public void bindImage(ImageView im, RollHeaderView.HeaderData data) {
            // Delegates to bindAdImage, which leaves the image view untouched.
            bindAdImage(im, (HeaderItem) data);
        }

    }

    // the RelativeLayout page of the roll header that currently overlaps the header on screen
    private RelativeLayout findAdLayout() {
        // Returns the first RelativeLayout child that passes the overlap test, or null when none
        // does.
        for (int i = 0; i < rollHeader.getViewPager().getChildCount(); i++) {
            View child = rollHeader.getViewPager().getChildAt(i);
            if (child instanceof RelativeLayout) {
                RelativeLayout adLayoutTop = (RelativeLayout) child;
                Point adPos = ImageScerActivity.getViewLocation(adLayoutTop);
                Point homePos = ImageScerActivity.getViewLocation(rollHeader);
                // Each child's rectangle is taken as the header's own size at the child's
                // position. Both axes must overlap by more than 5 px, so a neighbouring page just
                // off screen does not count.
                if (adPos.x + rollHeader.getWidth() > homePos.x + 5 && adPos.x + 5 < rollHeader.getWidth() + homePos.x
                        && adPos.y + 5 < rollHeader.getHeight() + homePos.y && adPos.y + rollHeader.getHeight() > homePos.y + 5) {
                    return adLayoutTop;
                }
            }
        }
        return null;
    }

    private void updateAdProgress(RelativeLayout adLayoutTop) {
        // Prefers the page on screen over the argument. That page's ad_anim_progress bar is hidden
        // while the ad page is shown and visible otherwise.
        RelativeLayout onScreen = findAdLayout();
        if (onScreen != null) adLayoutTop = onScreen;
        if (adLayoutTop != null) {
            ProgressBar bar = (ProgressBar) adLayoutTop.findViewById(R.id.ad_anim_progress);
            if (adPage.isShown()) {
                bar.setVisibility(View.GONE);
            } else bar.setVisibility(View.VISIBLE);
        }
    }


    /**
     * The gift box view is ignored on this screen.
     */
    @Override
    protected void onGiftBoxReady(View giftBox) {
    }


    /**
     * Posted by setAdVisible after 6 s; collapseAd does nothing unless the page is shown.
     */
    private Runnable autoCloseTask = new Runnable() {
        @Override
        public void run() {
            collapseAd();
        }
    };


    @Subscribe
    public void showIntervalAd(SplashAdClosedEvent evt) {
        // Acts only when LogoActivity is paused and expandAd has never stamped the timestamp. It
        // then flags the ad to show on resume and asks the base class to show it.
        if (LogoActivity.paused
                && HomeConfigCache.timestamp == 0) {
            showAdOnResume = true;
            showAdIfNeeded();
        }
    }
}
