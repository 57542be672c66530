/*
 * Runs a single-photo editor screen. A scaled copy of the incoming image is decoded in the
 * background and shown in a zoomable frame. A horizontal navigation row picks a tool, whose
 * fragment is laid out in a bottom panel that slides in once measured. Confirming a tool records
 * an Editor step and saves a bitmap snapshot. History is a stack of snapshot URIs with a shown
 * index and a map of aspect ratios by index; undo and redo move that index and reload the
 * snapshot, and a new step first drops any redo steps. Tool overlays (crop, focus, mosaic, mirror)
 * are added to the zoom layout on opening and removed when the panel hides. Fragments and views
 * call back through listener interfaces and Otto @Subscribe methods, and the save button routes
 * the editors, stickers and frame ratio onward through a deep link.
 */
package com.LorreLio.potobase.editor.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.LorreLio.potobase.AdConfig;
import com.LorreLio.potobase.R;
import com.LorreLio.potobase.activity.BaseAdSaverActivity;
import com.LorreLio.potobase.activity.scer.ImageScerActivity;
import com.LorreLio.potobase.activity.scer.ImageScerManualActivity;
import com.LorreLio.potobase.activity.scer.ScrollableLayout;
import com.LorreLio.potobase.base.ResourceUtil;
import com.LorreLio.potobase.config.AdFromKeys;
import com.LorreLio.potobase.editor.adapter.NavigationAdapter;
import com.LorreLio.potobase.editor.color.ColorListener;
import com.LorreLio.potobase.editor.entity.AdjustEditor;
import com.LorreLio.potobase.editor.entity.BrushEditor;
import com.LorreLio.potobase.editor.entity.CropEditor;
import com.LorreLio.potobase.editor.entity.Editor;
import com.LorreLio.potobase.editor.entity.FilterEditor;
import com.LorreLio.potobase.editor.entity.FocusEditor;
import com.LorreLio.potobase.editor.entity.MirrorEditor;
import com.LorreLio.potobase.editor.event.FocusTypeEvent;
import com.LorreLio.potobase.editor.event.ImageProcessEvent;
import com.LorreLio.potobase.editor.event.ImageResetEvent;
import com.LorreLio.potobase.editor.event.ImageRotateEvent;
import com.LorreLio.potobase.editor.event.ImageStatusEvent;
import com.LorreLio.potobase.editor.fragment.AdjustFragment;
import com.LorreLio.potobase.editor.fragment.BrushFragment;
import com.LorreLio.potobase.editor.fragment.CropFragment;
import com.LorreLio.potobase.editor.fragment.FilterFragment;
import com.LorreLio.potobase.editor.fragment.FocusFragment;
import com.LorreLio.potobase.editor.fragment.MirrorFragment;
import com.LorreLio.potobase.editor.fragment.StickerFragment;
import com.LorreLio.potobase.editor.fragment.TextStickerFragment;
import com.LorreLio.potobase.editor.source.EditorSource;
import com.LorreLio.potobase.editor.utils.BitmapNativeManager;
import com.LorreLio.potobase.editor.utils.FilterApplier;
import com.LorreLio.potobase.editor.utils.FilterTask;
import com.LorreLio.potobase.entity.Filter2Proxy;
import com.LorreLio.potobase.entity.ImageEntity;
import com.LorreLio.potobase.entity.StickerEntity;
import com.LorreLio.potobase.entity.StickerImageInfoBundle;
import com.LorreLio.potobase.entity.StickerParentEntity;
import com.LorreLio.potobase.event.FocusClearedEvent;
import com.LorreLio.potobase.event.FilterEvent;
import com.LorreLio.potobase.event.MirrorEvent;
import com.LorreLio.potobase.event.ScaleEvent;
import com.LorreLio.potobase.guide.GuidePopup;
import com.LorreLio.potobase.newcollage.view.ColorChooserFragment;
import com.LorreLio.potobase.service.SaverActions;
import com.LorreLio.potobase.utils.AnalyticsTracker;
import com.LorreLio.potobase.utils.AsyncLoader;
import com.LorreLio.potobase.utils.BitmapProcessor;
import com.LorreLio.potobase.utils.DeepLinkRouter;
import com.LorreLio.potobase.utils.PrefsUtil;
import com.LorreLio.potobase.utils.Position;
import com.LorreLio.potobase.utils.ScreenUtil;
import com.LorreLio.potobase.utils.bitmap.BitmapDecoder;
import com.LorreLio.potobase.utils.bitmap.BitmapSaver;
import com.LorreLio.potobase.utils.click.ClickListener;
import com.LorreLio.potobase.utils.display.DensityUtils;
import com.LorreLio.potobase.utils.image.ImageLoaderFactory;
import com.LorreLio.potobase.widget.ZoomRelativeLayout;
import com.LorreLio.potobase.widget.cropview.CropImageView;
import com.LorreLio.potobase.widget.cropview.CropView;
import com.LorreLio.potobase.widget.cropview.FocusView;
import com.LorreLio.potobase.widget.hsvpicker.HsvColorListener;
import com.LorreLio.potobase.widget.hsvpicker.HsvPickerFragment;
import com.LorreLio.potobase.widget.mirrorview.MirrorImageView;
import com.LorreLio.potobase.widget.mosaic.MosaicView;
import com.LorreLio.potobase.widget.pieceview.FocusManager;
import com.LorreLio.potobase.widget.pieceview.FocusablePiece;
import com.LorreLio.potobase.widget.pieceview.StickerView;
import com.LorreLio.potobase.widget.recyclerview.WrapContentLinearLayoutManager;
import com.LorreLio.potobase.widget.stickertext.StickerEditText;
import com.LorreLio.potobase.widget.stickertext.StickerParentLayout;
import com.LorreLio.potobase.widget.stickertext.TextSticker;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

/**
 * Implements the callback interfaces of the tool fragments, the colour pickers and the text
 * stickers, so every panel reports back to this one activity, which owns the image view and the
 * history.
 */
public final class EditDetailActivity extends ImageScerManualActivity
        implements EditorHost, EditorSource, ColorListener,
        FilterFragment.FilterFragmentListener, ColorChooserFragment.CollageListener,
        HsvColorListener, TextSticker.MenuOpenListener {

    /**
     * Puts the image and its on-screen position in the intent and passes on the caller's RESTYPE
     * and RESID extras. The thumbnail's drawable is read as a BitmapDrawable, and its bitmap
     * becomes the preview for the enter transition.
     */
    public static void launch(Activity context, Position position, ImageView thumbView, ImageEntity entity) {
        Intent intent = new Intent(context, EditDetailActivity.class);
        intent.putExtra("extraImage", entity);
        intent.putExtra("extraPosition", position);
        intent.putExtra("RESTYPE", context.getIntent().getIntExtra("RESTYPE", -1));
        intent.putExtra("RESID", context.getIntent().getIntExtra("RESID", -1));
        // The intent already holds the position as given, which may be null; the zero rectangle
        // only feeds the transition's start point and size.
        if (position == null) {
            position = new Position(0, 0, 0, 0);
        }
        Bitmap previewBitmap = null;
        if (thumbView != null && thumbView.getDrawable() != null) {
            previewBitmap = ((BitmapDrawable) thumbView.getDrawable()).getBitmap();
        }
        putTransitionExtras(intent, new Point(position.left, position.top), new Point(position.width,
                position.height), previewBitmap);
        context.startActivity(intent);
        // Resets the caller's extras to -1 after starting, so a later launch from the same caller
        // does not open the same tool or sticker again.
        context.getIntent().putExtra("RESTYPE", -1);
        context.getIntent().putExtra("RESID", -1);
        // Zero animations replace the window animation; the transition started from the outside
        // layout's first layout pass does the visual move instead.
        context.overridePendingTransition(0, 0);
    }

    /**
     * Tool whose fragment was shown last; invalid until the first pick. Each click handler
     * compares against it to reopen the same panel at its saved height instead of showing and
     * remeasuring a fragment.
     */
    public enum ToolBarType {
        invalid,
        filter,
        adjust,
        crop,
        text,
        sticker,
        focus,
        mirror,
        brush
    }

    public final String logTag = getClass().getName();
    /**
     * TranslationY, in pixels, that parks the expand panel off screen while no tool is open. It is
     * set in initViews and again at the end of animatePanelOut.
     */
    private final int panelHiddenOffset = 1500;

    private RelativeLayout headLayout;
    private ImageView backView;
    private LinearLayout optionLayout;
    private View optionView;
    private ImageView closePanelView;
    private TextView titleView;
    private TextView saveView;
    private LinearLayout expandPanel;
    private View expandCancelView;
    private View expandConfirmView;

    private FrameLayout backwardFrame;
    private ImageView backwardImage;
    private FrameLayout forwardFrame;
    private ImageView forwardImage;

    private View fragmentContainer;
    private RecyclerView navigationView;
    private NavigationAdapter navigationAdapter;

    private MirrorImageView mirrorView;
    private CropView cropView;
    private MosaicView mosaicView;
    private FocusView focusView;

    private Filter2Proxy filterProxy;
    private RelativeLayout outsideLayout;
    private ZoomRelativeLayout zoomLayout;
    private StickerParentLayout stickerLayout;
    private StickerEditText editingText;
    private boolean canAnimate = true;
    private Fragment currentFragment;
    private Fragment previousFragment;
    private FragmentManager fragmentManager;
    private List<Fragment> fragments = new ArrayList<>();

    /**
     * Saved bitmap snapshots. Index 0 is the decoded source; each later entry is the image after
     * one confirmed step.
     */
    private Stack<Uri> uriHistory = new Stack<>();
    /**
     * Index of the snapshot on screen. Undo and redo clamp it to 0 and size - 1, and commitEdit
     * advances it after pushing.
     */
    private int historyIndex;

    private CropImageView cropImageView;

    /**
     * Width over height of the image frame. The outside layout listener fits zoomLayout with it,
     * padCropFrame scales its side padding by it, and it is sent as c_ratio on save.
     */
    private float aspectRatio;
    /**
     * View rotation of cropImageView in degrees, kept between -270 and 270 by the remainder after
     * each quarter turn.
     */
    private float rotation;
    private int screenWidth;
    private int screenHeight;

    /**
     * Set when the user touches the matching tool; in saveEditor they only decide whether to log.
     * filterUsed also adds has_filter to the save bundle.
     */
    private boolean mirrorUsed;
    private boolean filterUsed;
    private boolean adjustUsed;
    private boolean brushUsed;

    private Position initialPosition;
    /**
     * Height of the panel read while a tool is pending; savedPanelHeight is the copy that
     * showPanel and hidePanel animate with.
     */
    private int panelHeight;
    private int savedPanelHeight;
    ImageEntity imageEntity;
    /**
     * Bottom margin of the outside layout when the panel starts opening; animatePanelIn
     * interpolates from it to the open margin.
     */
    int bottomMarginCache;
    private Context activityContext;
    /**
     * Colour of the text being edited, opaque white by default. It seeds HsvPickerFragment and is
     * updated by every colour callback.
     */
    private int textColor = 0xFFFFFFFF;

    /**
     * Height the frame was last fitted to. The layout listener refits only when the height changes
     * or restoringRatio is set.
     */
    private int previousHeight;
    private boolean firstLayout = true;

    /**
     * Set when a tool is picked and cleared on save; exitEditor asks for confirmation only while
     * it is set.
     */
    private boolean hasEdits = false;
    private ToolBarType currentTool = ToolBarType.invalid;
    /**
     * Aspect ratio of each snapshot, keyed by its history index, so undo, redo and cancel can
     * restore the frame shape.
     */
    private HashMap<Integer, Float> ratioHistory = new HashMap<>();
    /**
     * Set by undo, redo and a turn in the crop tool so the next layout pass of outsideLayout
     * refits the frame even when its height has not changed.
     */
    private boolean restoringRatio = false;

    private Interpolator interpolator = new DecelerateInterpolator(2.0f);
    /**
     * The navigation row's height is taken once, on its first layout, and is the distance it
     * slides down while a panel is open.
     */
    private boolean navigationMeasured;
    private int recyclerHeight;
    /**
     * One Editor per confirmed step. Editor i turned snapshot i into snapshot i + 1, so its size
     * stays one less than the snapshot count once the source is loaded.
     */
    private ArrayList<Editor> editors = new ArrayList<>();
    /**
     * Sticker id from the RESID extra, -1 when absent, returned by getSelectedStickerId.
     */
    private int resId = -1;
    /**
     * Set when a fragment has just been shown and the panel should open after the fragment is laid
     * out; the expand panel's layout listener clears it.
     */
    private boolean panelPending;
    /**
     * Progress of the panel animation, 0 for closed and 1 for open.
     */
    private float animationProgress = 0f;
    /**
     * Panel height seen at the last layout during text editing; the difference from it becomes a
     * bottom-margin change.
     */
    private int lastPanelHeight;
    /**
     * True from showPanel until hidePanel. selectTool ignores picks while it is set, and the
     * sticker layer's touch listener clears focus only while it is clear.
     */
    private boolean editPanelOpen = false;
    /**
     * Cycles 0 to 8 so new stickers are spread over a 3 by 3 grid.
     */
    private int stickerIndex = 0;
    /**
     * Set when a sticker is added while the sticker panel is open; hidePanel logs once and clears
     * it.
     */
    private boolean stickerPending;
    /**
     * First height of the text panel; after the text panel closes, savedPanelHeight goes back to
     * it.
     */
    private int initialPanelHeight;
    private boolean inTextEdit;
    /**
     * Guards finishEditor so its release and finish run once.
     */
    private boolean finishing;
    private View contentView;

    /**
     * Last strength from a ScaleEvent, 1.0 until one arrives. It filters the preview and is stored
     * with the FilterEditor.
     */
    private float filterStrength = 1.0f;

    AsyncLoader asyncLoader = new AsyncLoader();

    /**
     * Bound to the looper of the thread that builds the activity. Each message carries a Bitmap in
     * obj, which it shows in the main image view.
     */
    Handler imageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            cropImageView.setImageBitmap((Bitmap) msg.obj);
        }
    };

    /**
     * Returns the RESID extra read in loadImage, or -1.
     */
    @Override
    public int getSelectedStickerId() {
        return resId;
    }


    @Override
    protected void onContentReady() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;
        initData();
        initViews();
        initListeners();
        loadImage();
    }

    @Override
    public Bitmap getPreviewBitmap() {
        return null;
    }

    /**
     * Returns the bottom snapshot, the decoded source copy, not the snapshot at historyIndex. It
     * is null until the background decode has delivered.
     */
    @Override
    public Uri getCurrentUri() {
        if (uriHistory == null || uriHistory.size() == 0) {
            return null;
        } else {
            return uriHistory.get(0);
        }
    }

    /**
     * Keeps the frame view for getContentView and logs entry to the editor.
     */
    @Override
    public void onEditorEntered() {
        contentView = findViewCompat(R.id.rela_content);
        getTracker().logEvent("enterEditor", "Editor");
    }

    @Override
    public void onEditorHidden() {

    }

    @Override
    public View getContentView() {
        return contentView;
    }

    /**
     * Inflates the editor layout into the scrolling container. The tools guide is shown 800 ms
     * later through the inherited handler.
     */
    @Override
    public void attachContentView(ScrollableLayout container) {
        container.addView(ResourceUtil.inflateLayout(
                R.layout.activity_edit_detail, container, false
        ));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showTextGuide();
            }
        }, 800);
    }

    /**
     * Always returns null here; the edited entity is the imageEntity field.
     */
    @Override
    public ImageEntity getEntity() {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        getTracker().logEvent("Dis_Edi_Edi");
        AdConfig.showSaveExperimentAd(this);
    }

    /**
     * Left empty: filter previews are driven by the FilterEvent and ScaleEvent subscribers below,
     * which work on the shown snapshot.
     */
    @Override
    public void onFilterApplied(ImageEntity entity, Filter2Proxy filter, float strength) {
        return;
    }

    @Override
    public void onFilterPreviewed(ImageEntity entity, Filter2Proxy filter, float strength) {
        return;
    }

    /**
     * Recolours the edited text live and stays on the current panel.
     */
    @Override
    public void onColorChanged(int color, boolean fromIcon) {
        textColor = color;
        if (editingText != null) {
            editingText.setTextColor(color);
        }
    }

    /**
     * Applies the colour and returns to the text panel. panelPending makes the panel reopen once
     * the text fragment is laid out again.
     */
    @Override
    public void onColorSelected(boolean fromIcon, int color) {
        textColor = color;
        if (editingText != null) {
            editingText.setTextColor(color);
        }
        panelPending = true;
        showFragment(TextStickerFragment.class);
    }

    /**
     * Applies the colour, then opens the HSV picker, which showFragment seeds with that colour.
     */
    @Override
    public void onColorChosen(int color) {
        textColor = color;
        if (editingText != null) {
            editingText.setTextColor(color);
        }
        showColorPicker();
    }

    /**
     * Opacity 0..100 of the text being edited.
     */
    @Override
    public void onOpacityChanged(int opacity) {
        if (editingText != null) {
            editingText.setAlpha(opacity / 100f);
        }
    }

    /**
     * Binds the views of the inflated layout. The expand panel starts parked off screen, so
     * nothing shows until a tool opens it.
     */
    private void initViews() {
        zoomLayout = (ZoomRelativeLayout) findViewCompat(R.id.rela_content);
        stickerLayout = (StickerParentLayout) findViewCompat(R.id.rela_sticker);
        outsideLayout = (RelativeLayout) findViewCompat(R.id.rela_outside);
        cropImageView = (CropImageView) findViewCompat(R.id.cropImageView);
        backView = (ImageView) findViewCompat(R.id.img_back);
        closePanelView = (ImageView) findViewCompat(R.id.img_expandpanel_close);
        optionView = findViewCompat(R.id.view_option);
        saveView = (TextView) findViewCompat(R.id.tv_ok);
        backwardFrame = (FrameLayout) findViewCompat(R.id.frame_backward);
        forwardFrame = (FrameLayout) findViewCompat(R.id.frame_forward);
        backwardImage = (ImageView) findViewCompat(R.id.img_backward);
        forwardImage = (ImageView) findViewCompat(R.id.img_forward);

        headLayout = (RelativeLayout) findViewCompat(R.id.rela_head);

        optionLayout = (LinearLayout) findViewCompat(R.id.layout_option);
        titleView = (TextView) findViewCompat(R.id.tv_title);
        expandPanel = (LinearLayout) findViewCompat(R.id.collage_expandpanel);
        fragmentContainer = findViewCompat(R.id.fragment_container);
        expandPanel.setTranslationY(panelHiddenOffset);
        expandCancelView = findViewCompat(R.id.expandPanel_cancel);
        expandConfirmView = findViewCompat(R.id.expandPanel_confirm);
        navigationView = (RecyclerView) findViewCompat(R.id.recyclerView_navigation);

        initNavigation();
        initHistoryIcons();
    }

    /**
     * Each tapped item passes an index to selectTool, whose switch maps 0 to 7 onto the tools.
     */
    private void initNavigation() {
        navigationView.setLayoutManager(new WrapContentLinearLayoutManager(
                this, LinearLayoutManager.HORIZONTAL, false));
        navigationAdapter = new NavigationAdapter();
        navigationAdapter.setItemListener(new NavigationAdapter.NavigationItemListener() {
            @Override
            public void onItemSelected(int tool) {
                selectTool(tool);
            }
        });
        navigationView.setAdapter(navigationAdapter);
    }

    /**
     * Both history buttons start dark because there is no step to undo or redo yet.
     */
    private void initHistoryIcons() {
        backwardImage.setImageResource(R.drawable.editor_undo_dark);
        forwardImage.setImageResource(R.drawable.editor_redo_dark);
    }

    /**
     * Sends the panel buttons, save, back, close, option and both history buttons to onClick, then
     * adds the three layout listeners the panel and frame logic depends on.
     */
    private void initListeners() {
        setClickListeners(expandCancelView, expandConfirmView, saveView, backView,
                closePanelView, optionView, backwardFrame, forwardFrame);
        stickerLayout.setOnTouchListener(new View.OnTouchListener() {
            // A touch on the sticker layer while no panel is open clears the focused piece.
            // Returning false lets the layer's own touch handling run as well.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!editPanelOpen && stickerLayout.getChildCount() > 0) {
                    clearPieceFocus();
                }
                return false;
            }
        });
        // During text editing, any panel height change becomes a bottom-margin delta so the image
        // stays above the panel. Otherwise, while a tool is pending, the panel opens once the
        // newly shown fragment is laid out in it, whether or not its height changed. A change
        // equal to the option row height keeps it waiting.
        expandPanel.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (inTextEdit) {
                    int height = expandPanel.getHeight();
                    int delta = height - lastPanelHeight;
                    addBottomMargin(delta);
                    lastPanelHeight = height;
                } else if (panelPending && Math.abs(panelHeight - expandPanel.getHeight()) != getResources().getDimensionPixelSize(R.dimen.edit_expandpanel_option_height) && currentFragment.isVisible()) {
                    panelHeight = expandPanel.getHeight();
                    // Open the panel once it has been measured with a real height
                    if (panelHeight != 0) {
                        panelPending = false;
                        savedPanelHeight = panelHeight;
                        showPanel();
                    }
                }
            }
        });

        outsideLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            // Example: a 1080 x 1500 area has ratio 0.72. An image of ratio 0.75 is wider, so the
            // frame is 1080 x 1440; an image of ratio 0.5 gets 750 x 1500.
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int width = right - left;
                int height = bottom - top;
                float containerRatio = (float) width / height;

                // Fit the image frame into the available area, keeping the aspect ratio
                if (previousHeight != height || restoringRatio) {
                    RelativeLayout.LayoutParams params =
                            (RelativeLayout.LayoutParams) zoomLayout.getLayoutParams();

                    if (aspectRatio <= containerRatio) {
                        params.width = (int) (height * aspectRatio);
                        params.height = height;
                    } else {
                        params.width = width;
                        params.height = (int) (width / aspectRatio);
                    }

                    zoomLayout.setLayoutParams(params);
                    zoomLayout.setOffset(left, top);
                    previousHeight = height;
                    restoringRatio = false;

                    // On the first fit only, the frame's centred spot in the outside layout is
                    // where the enter transition ends. With the area 1080 wide and the frame 750,
                    // x = (1080 - 750) / 2 + left = 165 + left.
                    if (firstLayout) {
                        firstLayout = false;
                        Position layoutPosition = Position.fromView(outsideLayout);
                        int x = layoutPosition.width - params.width;
                        x /= 2;
                        x += layoutPosition.left;

                        int y = layoutPosition.height - params.height;
                        y /= 2;
                        y += layoutPosition.top;
                        startTransition(new Point(x, y), new Point(params.width, params.height));
                    }
                }
            }

        });

        // Only the first layout's height is kept; the row later only moves by translation.
        navigationView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (!navigationMeasured) {
                    navigationMeasured = true;
                    recyclerHeight = navigationView.getHeight();
                }
            }
        });
    }

    /**
     * Shows the transition bitmap at once. It then decodes the source in the background, with half
     * the screen width and height as the requested size, and saves it; on the UI thread it becomes
     * history snapshot 0, under any step committed before it. The decoded bitmap's ratio replaces
     * the one from the entity, and it is shown, unless such a step is on screen. If decoding
     * fails, nothing is pushed and every history-based action only logs.
     */
    private void loadImage() {
        cropImageView.setImageBitmap(transitionBitmap);

        // Created on the UI thread inside onCreate, so the history and the view are written on
        // the UI thread, as commitEdit writes them.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bitmap bitmap = (Bitmap) msg.obj;
                if (bitmap != null) {
                    uriHistory.add(0, msg.getData().<Uri>getParcelable("uri"));
                    ratioHistory.put(0, ((float) bitmap.getWidth()) / bitmap.getHeight());
                    if (historyIndex == 0) {
                        aspectRatio = ratioHistory.get(0);
                        cropImageView.setImageBitmap(bitmap);
                    }
                }
            }
        };

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Screen size is read on the worker thread, and the source is decoded at half of
                // it before being saved as its own snapshot file named by the current time.
                screenWidth = ScreenUtil.getScreenWidth();
                screenHeight = ScreenUtil.getScreenHeight();
                Bitmap bitmap = BitmapDecoder.getInstance().
                        decode(BitmapSaver.getInstance().resolve(imageEntity.getUri()),
                                screenWidth / 2, screenHeight / 2);
                if (bitmap != null) {
                    Uri uri = BitmapSaver.getInstance().saveBitmap(
                            String.valueOf(System.currentTimeMillis()), bitmap);
                    Message msg = Message.obtain();
                    msg.getData().putParcelable("uri", uri);
                    msg.obj = bitmap;
                    handler.sendMessage(msg);
                }
            }
        }).start();

        // After 500 ms, RESTYPE 0 opens the sticker tool and 1 opens the filter tool; any other
        // value opens nothing.
        resId = getIntent().getIntExtra("RESID", -1);
        postRunnableDelayed(new Runnable() {
            @Override
            public void run() {
                switch (getIntent().getIntExtra("RESTYPE", -1)) {
                    case 0:
                        selectTool(4);
                        break;
                    case 1:
                        selectTool(0);
                        break;
                }
            }
        }, 500);

    }

    /**
     * The entity and position come from the launch extras. The frame ratio starts from the
     * entity's stored size, so the first layout can fit before the decode finishes.
     */
    private void initData() {
        fragmentManager = getSupportFragmentManager();
        imageEntity = (ImageEntity) getIntent().getSerializableExtra("extraImage");
        initialPosition = getIntent().getParcelableExtra("extraPosition");
        aspectRatio = (float) imageEntity.getWidth() / imageEntity.getHeight();
    }

    /**
     * Keeps one fragment per class, created on first use and reused after. A reused HSV picker
     * gets the current text colour. The previous fragment is remembered so that animatePanelIn can
     * tell a return from the picker. A class not listed leaves currentFragment null.
     */
    private <T extends Fragment> void showFragment(Class<T> fragmentClass) {
        Fragment fragment = findFragment(fragmentClass);
        if (fragment == null) {
            if (fragmentClass == MirrorFragment.class) {
                fragment = MirrorFragment.newInstance(0);
            } else if (fragmentClass == FilterFragment.class) {
                fragment = FilterFragment.newInstance("Editor");
            } else if (fragmentClass == AdjustFragment.class) {
                fragment = AdjustFragment.newInstance(0);
            } else if (fragmentClass == CropFragment.class) {
                fragment = CropFragment.newInstance(0);
            } else if (fragmentClass == FocusFragment.class) {
                fragment = FocusFragment.newInstance(0);
                ((FocusFragment) fragment).setStrengthListener(new FocusStrengthBinder());
            } else if (fragmentClass == BrushFragment.class) {
                fragment = BrushFragment.newInstance(0);
                ((BrushFragment) fragment).setValueListener(new BrushValueBinder());
            } else if (fragmentClass == StickerFragment.class) {
                fragment = StickerFragment.newInstance(DensityUtils.dpToPx(250.0f), "Editor");
            } else if (fragmentClass == TextStickerFragment.class) {
                fragment = TextStickerFragment.newInstance("Editor");
            } else if (fragmentClass == HsvPickerFragment.class) {
                fragment = HsvPickerFragment.newInstance(textColor);
            }
            if (fragment != null) {
                fragments.add(fragment);
            }
        } else {
            if (fragment instanceof HsvPickerFragment) {
                ((HsvPickerFragment) fragment).setColor(textColor);
            }
        }
        previousFragment = currentFragment;
        currentFragment = fragment;

        if (fragment != null) {
            attachFragment(fragment);
        }
    }

    /**
     * Matches on the exact class, so a subclass is not found.
     */
    private <T extends Fragment> Fragment findFragment(Class<T> fragmentClass) {
        Fragment fragment;
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i).getClass() == fragmentClass) {
                fragment = fragments.get(i);
                return fragment;
            }
        }
        return null;
    }

    /**
     * A new fragment is added to the container and moved to the end of the list; a known one is
     * shown. Every other listed fragment is hidden, so only one panel is visible.
     * commitAllowingStateLoss lets the commit go through even after the activity has saved its
     * state.
     */
    private void attachFragment(Fragment fragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (!fragment.isAdded()) {
            transaction.add(R.id.fragment_container, fragment);
            if (fragments.contains(fragment)) {
                fragments.remove(fragment);
            }
            fragments.add(fragment);
        } else {
            transaction.show(fragment);
        }

        for (Fragment f : fragments) {
            if (!f.equals(fragment)) {
                transaction.hide(f);
            }
        }
        transaction.commitAllowingStateLoss();

    }

    /**
     * canAnimate blocks a second open or close while one runs. Each opening resets the tool's
     * controls, and a new adjust binder points at cropImageView. The sticker layer is hidden for
     * tools other than the picker, but setStickerLayerVisible keeps it shown for the sticker and
     * text panels.
     */
    private void showPanel() {
        if (canAnimate) {
            canAnimate = false;
            if (!editPanelOpen) {
                editPanelOpen = true;
            }
            if (currentFragment != null && !(currentFragment instanceof HsvPickerFragment)) {
                setStickerLayerVisible(false);
            }
            if (currentFragment != null && currentFragment instanceof MirrorFragment) {
                ((MirrorFragment) currentFragment).reset();
            } else if (currentFragment != null && currentFragment instanceof FilterFragment) {
                // A filter confirmed before is already in the snapshot, and a cancelled one is
                // not: only a filter picked in this opening is recorded.
                filterProxy = null;
            } else if (currentFragment != null && currentFragment instanceof AdjustFragment) {
                ((AdjustFragment) currentFragment).reset();
                ((AdjustFragment) currentFragment).setValueListener(
                        new AdjustValueBinder(cropImageView));
            } else if (currentFragment != null && currentFragment instanceof CropFragment) {
                ((CropFragment) currentFragment).reset();
            } else if (currentFragment != null && currentFragment instanceof BrushFragment) {
                ((BrushFragment) currentFragment).reset();
            }
            animatePanelIn(savedPanelHeight);
        }
    }

    /**
     * Undoes what the tool added: zoom is allowed again, the sticker layer returns, and the tool's
     * overlay is removed. The text panel's current height is kept for the next opening.
     * currentFragment and the overlay fields are left set, which confirmEdit relies on.
     */
    private void hidePanel() {
        if (canAnimate) {
            canAnimate = false;
            if (editPanelOpen) {
                editPanelOpen = false;
            }
            zoomLayout.setCanZoom(true);
            setToolTitle(false, null);
            setStickerLayerVisible(true);
            if (currentFragment != null && currentFragment instanceof CropFragment) {
                removeCropView();
            } else if (currentFragment != null && currentFragment instanceof FocusFragment) {
                removeFocusView();
            } else if (currentFragment != null && currentFragment instanceof BrushFragment) {
                removeMosaicView();
            } else if (currentFragment != null && currentFragment instanceof MirrorFragment) {
                removeMirrorView();
            } else if (currentFragment != null && currentFragment instanceof TextStickerFragment) {
                savedPanelHeight = expandPanel.getHeight();
            } else if (currentFragment != null && currentFragment instanceof StickerFragment) {
                if (stickerPending) {
                    stickerPending = false;
                    getTracker().logEvent("editorSaveItem", "Sticker");
                }
            }
            animatePanelOut(savedPanelHeight);
        }
    }

    /**
     * Runs 300 ms from 0 to 1. The panel slides up by its height, the navigation row slides down
     * by its own height, and the head moves off the top through a negative top margin. The frame's
     * bottom margin grows to the panel height less the toolbar height. Example: panel 600 px,
     * toolbar 150 px and a cached margin 0 give 225 px halfway and 450 px at the end.
     */
    private void animatePanelIn(final int panelHeight) {
        bottomMarginCache = ((ViewGroup.MarginLayoutParams)outsideLayout.getLayoutParams()).bottomMargin;
        expandPanel.setTranslationY(panelHeight);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setDuration(300);
        valueAnimator.setInterpolator(interpolator);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animationProgress = (float) animation.getAnimatedValue();
                expandPanel.setTranslationY(panelHeight * (1 - animationProgress));
                navigationView.setTranslationY(recyclerHeight * animationProgress);
                ViewGroup.MarginLayoutParams headParams = (ViewGroup.MarginLayoutParams) headLayout.getLayoutParams();
                int headHeight = headLayout.getMeasuredHeight();
                // Once the head's margin already equals minus its height, it is not set again.
                if(headParams.topMargin != -headHeight) {
                    headParams.setMargins(headParams.leftMargin, (int) (headHeight*(-1 * animationProgress)),
                            headParams.rightMargin, headParams.bottomMargin);
                    headLayout.setLayoutParams(headParams);
                }
                final int finalBottomMargin = (int)(panelHeight - getResources().getDimension(R.dimen.edit_toolbar_height));
                int bottomMargin = bottomMarginCache + (int)((finalBottomMargin - bottomMarginCache) * animationProgress);
                ViewGroup.MarginLayoutParams outsideLayoutParams = (ViewGroup.MarginLayoutParams) outsideLayout.getLayoutParams();
                outsideLayoutParams.setMargins(outsideLayoutParams.leftMargin, outsideLayoutParams.topMargin,
                        outsideLayoutParams.rightMargin, bottomMargin);
                outsideLayout.setLayoutParams(outsideLayoutParams);
            }
        });

        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (editingText != null) {
                    editingText.setEnabled(true);
                    editingText.setClickable(true);
                }
                canAnimate = true;
                // The mosaic overlay is added only after the panel is fully open.
                if (currentFragment != null && currentFragment instanceof BrushFragment) {
                    addMosaicView();
                } else if (currentFragment != null && currentFragment instanceof TextStickerFragment) {
                    // The text panel switches to text mode: the option buttons hide, later panel
                    // resizes move the frame, and the panel's opening height is noted.
                    hideOptionButtons();
                    currentTool = ToolBarType.text;
                    inTextEdit = true;
                    stickerLayout.setTouchIntercept(false);
                    lastPanelHeight = panelHeight;
                    if (initialPanelHeight == 0) {
                        initialPanelHeight = panelHeight;
                    }
                    // Only a fresh opening binds the fragment to the layer and the edited text and
                    // syncs it. A return from the colour picker keeps the binding already in
                    // place.
                    if (previousFragment == null || !(previousFragment instanceof HsvPickerFragment)) {
                        ((TextStickerFragment) currentFragment).setHidePanelPending(true);
                        ((TextStickerFragment) currentFragment).setTouchLayout(stickerLayout);
                        ((TextStickerFragment) currentFragment).setEditText(editingText);
                        ((TextStickerFragment) currentFragment).syncPanelWithText();
                    }
                } else if (currentFragment != null && currentFragment instanceof CropFragment) {

                } else if (currentFragment != null && currentFragment instanceof HsvPickerFragment) {
                    if (stickerLayout != null) {
                        stickerLayout.setTouchIntercept(true);
                    }
                }
            }
        });
        valueAnimator.start();
    }

    /**
     * Runs 300 ms from 1 to 0 and brings the head, the navigation row and the panel back. The
     * frame's bottom margin ends at 0 rather than at the margin cached on opening.
     */
    private void animatePanelOut(final int panelHeight) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1, 0);
        valueAnimator.setDuration(300);
        valueAnimator.setInterpolator(interpolator);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animationProgress = (float) animation.getAnimatedValue();
                expandPanel.setTranslationY(panelHeight * (1 - animationProgress));
                navigationView.setTranslationY(recyclerHeight * animationProgress);
                ViewGroup.MarginLayoutParams headParams = (ViewGroup.MarginLayoutParams) headLayout.getLayoutParams();
                headParams.setMargins(headParams.leftMargin, (int) (-1 * animationProgress * headLayout.getMeasuredHeight()),
                        headParams.rightMargin, headParams.bottomMargin);
                headLayout.setLayoutParams(headParams);

                int bottomMargin = (int)(animationProgress * (panelHeight - getResources().getDimension(R.dimen.edit_toolbar_height)));
                ViewGroup.MarginLayoutParams outsideLayoutParams = (ViewGroup.MarginLayoutParams) outsideLayout.getLayoutParams();
                outsideLayoutParams.setMargins(outsideLayoutParams.leftMargin, outsideLayoutParams.topMargin,
                        outsideLayoutParams.rightMargin, bottomMargin);
                outsideLayout.setLayoutParams(outsideLayoutParams);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (stickerLayout != null) {
                    stickerLayout.setTouchIntercept(false);
                }
                canAnimate = true;
                setOptionVisible(true);
                // The panel is parked off screen again so a later layout does not show it. The
                // text panel also returns savedPanelHeight to its first height.
                expandPanel.setTranslationY(panelHiddenOffset);
                stickerLayout.setTouchIntercept(false);
                if (currentFragment != null && currentFragment instanceof TextStickerFragment) {
                    savedPanelHeight = initialPanelHeight;
                    ((TextStickerFragment) currentFragment).hidePanel();
                } else if (currentFragment != null && currentFragment instanceof CropFragment) {

                }
            }
        });
        valueAnimator.start();
    }

    /**
     * Adds a signed change to the frame's bottom margin. Example: the text panel grows from 600 to
     * 800 px, so the margin grows by 200 px. A zero change sets no params.
     */
    private void addBottomMargin(int bottomMargin) {
        if (bottomMargin != 0) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) outsideLayout.getLayoutParams();
            params.bottomMargin += bottomMargin;
            outsideLayout.setLayoutParams(params);
        }
    }

    /**
     * INVISIBLE keeps the layer's layout space. The sticker and text panels keep it visible
     * whatever is asked.
     */
    private void setStickerLayerVisible(boolean visible) {
        if (visible) {
            stickerLayout.setVisibility(View.VISIBLE);
        } else {
            stickerLayout.setVisibility(View.INVISIBLE);
        }
        if (currentFragment != null && (currentFragment instanceof StickerFragment
                || currentFragment instanceof TextStickerFragment)) {
            stickerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 只显示需要的那一个按钮
     */
    private void setOptionVisible(boolean showOptionView) {
        // Does nothing when the wanted button already shows; otherwise it shows one of the option
        // and close buttons and removes the other.
        if ((showOptionView && optionView.getVisibility() == View.VISIBLE) || (!showOptionView && closePanelView.getVisibility() == View.VISIBLE)) {

        } else if (showOptionView) {
            closePanelView.setVisibility(View.GONE);
            optionView.setVisibility(View.VISIBLE);
        } else {
            optionView.setVisibility(View.GONE);
            closePanelView.setVisibility(View.VISIBLE);
        }
    }

    private void hideOptionButtons() {
        if (optionView.getVisibility() != View.GONE) {
            optionView.setVisibility(View.GONE);
        }
        if (closePanelView.getVisibility() != View.GONE) {
            closePanelView.setVisibility(View.GONE);
        }
    }

    private void clearPieceFocus() {
        FocusManager.clearFocusedPiece();
    }

    /**
     * Posted to the handler so the view is built on its thread. Each sticker fills the layer,
     * takes the entity's id and image path, and loads its image through the loader for the
     * entity's package.
     */
    private void addSticker(final StickerEntity stickerEntity, final boolean isFocused) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                StickerView stickerView = new StickerView(activity);
                stickerView.setNeedAct(false);
                stickerView.setLayoutParams(
                        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                if (isFocused)
                    stickerView.markActive();
                if (stickerEntity != null) {
                    stickerView.setId(stickerEntity.getId());
                    stickerView.setPath(stickerEntity.getImgPath());
                    stickerView.setPathPackageName(stickerEntity.getImgPathPackageName());

                    ImageLoaderFactory.ImageLoader.withPackage(stickerEntity.getImgPathPackageName())
                            .load(Uri.parse(stickerEntity.getImgPath())).into(stickerView);
                    stickerView.bindEntity(stickerEntity);
                }

                stickerLayout.addView(stickerView);
            }
        });
    }

    /**
     * Picks the next grid cell, row index / 3 and column index % 3, and a random spot inside it
     * scaled by 2/3, less 0.33. Example: index 1 gives x in [0, 2/9) and y in [2/9, 4/9) before
     * the offset. After 8 the index wraps to 0.
     */
    @Override
    public void onStickerSelected(StickerImageInfoBundle info) {
        if (info != null) {
            stickerPending = true;
            stickerIndex++;
            stickerIndex %= 9;
            int horizontal = stickerIndex / 3;
            int vertical = stickerIndex % 3;
            double currentX = (horizontal * (1.f / 3) + (Math.random() / 3)) * 2 / 3;
            double currentY = (vertical * (1.f / 3) + (Math.random() / 3)) * 2 / 3;
            StickerEntity stickerEntity = new StickerEntity(info.getId(), info.getPath(),
                    info.getPackageName(), 0, 1, (float) currentX - 0.33f, (float) currentY - 0.33f);
            addSticker(stickerEntity, true);
        }
    }

    /**
     * Runs when a text piece's menu opens. A StickerEditText becomes the edited text, and zoom
     * resets so the text is seen at its real size. Outside text mode the layer takes touches, and
     * the text panel opens: at once if text was the last tool, otherwise after the fragment lays
     * out. In text mode, with no animation running, the open panel is bound to the new text and
     * set to panel 0.
     */
    @Override
    public void onMenuOpen(View view) {
        if (view instanceof StickerEditText) {
            editingText = (StickerEditText) view;
        }
        if (editingText != null) {
            zoomLayout.resetZoom();
            if (!inTextEdit) {
                stickerLayout.setTouchIntercept(true);
            }
            setToolTitle(true, getString(R.string.edit_detail_title));
            if (inTextEdit) {
                if (currentFragment != null && currentFragment instanceof TextStickerFragment && canAnimate) {
                    ((TextStickerFragment) currentFragment).setTouchLayout(stickerLayout);
                    ((TextStickerFragment) currentFragment).setEditText(editingText);
                    ((TextStickerFragment) currentFragment).hideEditor();
                    ((TextStickerFragment) currentFragment).switchPanel(0);
                }
            } else {
                hideOptionButtons();
                if (currentTool == ToolBarType.text) {
                    showPanel();
                } else {
                    panelPending = true;
                    showFragment(TextStickerFragment.class);
                }
            }
        }
    }

    /**
     * Only text that was actually entered is logged as a saved item.
     */
    @Override
    public void onTextEditFinished(Object object, boolean hasText) {
        finishTextEdit();
        if (hasText) {
            getTracker().logEvent("editorSaveItem", "Text");
        }
    }

    /**
     * Leaves text mode and clears focus at once. The panel hides 150 ms later.
     */
    private void finishTextEdit() {
        inTextEdit = false;
        if (editingText != null) {
            editingText.clearFocus();
        }
        FocusManager.clearFocusedPiece();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hidePanel();
            }
        }, 150);
    }

    /**
     * Reads the bitmap behind cropImageView, so its drawable has to be a BitmapDrawable.
     */
    private Bitmap getCurrentBitmap() {
        return ((BitmapDrawable) cropImageView.getDrawable()).getBitmap();
    }

    /**
     * Drops snapshots above the shown one with their editors. Example: four snapshots and index 1
     * pop snapshots 3 and 2 and remove editors 2 and 1, leaving two snapshots and editor 0.
     */
    private void discardRedo() {
        if (uriHistory.size() - 1 > historyIndex) {
            for (int i = uriHistory.size() - 1; i > historyIndex; i--) {
                uriHistory.pop();
                editors.remove(i - 1);
            }
        }
        forwardImage.setImageResource(R.drawable.editor_redo_dark);
    }

    /**
     * Loads the shown snapshot from storage; it returns null and logs when there is none.
     */
    private Bitmap getHistoryBitmap() {
        Bitmap bitmap = null;
        if (uriHistory.size() <= historyIndex) {
            Log.e(logTag, "---mUriStack size is 0");
        } else {
            bitmap = BitmapSaver.getInstance().loadBitmap(uriHistory.get(historyIndex));
        }
        return bitmap;
    }

    /**
     * For mirror, the mirror matrix is first applied to the shown snapshot and put on screen.
     * Whatever cropImageView shows is then saved, pushed and made current, and its ratio becomes
     * the frame ratio for that index. Undo is lit and enabled, and redo is darkened.
     */
    private void commitEdit() {
        if (currentFragment != null && currentFragment instanceof MirrorFragment) {
            if (mirrorView != null) {
                Bitmap bitmap = getHistoryBitmap();
                bitmap = BitmapProcessor.getInstance().process(bitmap, ((MirrorFragment) currentFragment).getMirrorType(),
                        mirrorView.getMirrorMatrix());
                cropImageView.setImageBitmap(bitmap);
            }
        }
        Bitmap bitmap = getCurrentBitmap();
        if (bitmap != null) {
            discardRedo();
            Uri uri = BitmapSaver.getInstance().saveBitmap(
                    String.valueOf(System.currentTimeMillis()), bitmap);
            uriHistory.push(uri);
            historyIndex++;
            aspectRatio = (float) bitmap.getWidth() / bitmap.getHeight();
            ratioHistory.put(historyIndex, aspectRatio);
            backwardImage.setImageResource(R.drawable.editor_undo_light);
            forwardImage.setImageResource(R.drawable.editor_redo_dark);
            backwardFrame.setClickable(true);
        }
    }

    /**
     * Example: index 2 goes to 1, restores ratio 1, sets restoringRatio and reloads snapshot 1. At
     * index 0 it stays 0 and nothing changes. Reaching 0 darkens and disables undo; any step back
     * enables redo.
     */
    private void undo() {

        historyIndex--;
        if (historyIndex < 0) {
            historyIndex = 0;
        } else {
            aspectRatio = ratioHistory.get(historyIndex);
            restoringRatio = true;
            if (historyIndex == 0) {
                backwardImage.setImageResource(R.drawable.editor_undo_dark);
                backwardFrame.setClickable(false);
            }
            forwardFrame.setClickable(true);
            forwardImage.setImageResource(R.drawable.editor_redo_light);
            if (uriHistory.size() <= historyIndex) {
                Log.e(logTag, "---mUriStack size is 0");
            } else {
                cropImageView.setImageBitmap(BitmapSaver.getInstance()
                        .loadBitmap(uriHistory.get(historyIndex)));
            }
        }
    }

    /**
     * The mirror of undo: index 1 of three snapshots goes to 2 and redo is darkened and disabled,
     * while at the top the index is clamped and nothing changes.
     */
    private void redo() {
        historyIndex++;
        if (historyIndex > uriHistory.size() - 1) {
            historyIndex = uriHistory.size() - 1;
        } else {
            aspectRatio = ratioHistory.get(historyIndex);
            restoringRatio = true;
            if (historyIndex == uriHistory.size() - 1) {
                forwardImage.setImageResource(R.drawable.editor_redo_dark);
                forwardFrame.setClickable(false);
            }
            backwardFrame.setClickable(true);
            backwardImage.setImageResource(R.drawable.editor_undo_light);
            if (uriHistory.size() <= historyIndex) {
                Log.e(logTag, "---mUriStack size is 0");
            } else {
                cropImageView.setImageBitmap(BitmapSaver.getInstance()
                        .loadBitmap(uriHistory.get(historyIndex)));
            }
        }
    }

    /**
     * A new full-size mirror view showing the shown snapshot is stacked over the image each time
     * the tool opens; the field points to the newest.
     */
    private void addMirrorView() {
        if (zoomLayout != null) {
            mirrorView = new MirrorImageView(this);
            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
            mirrorView.setLayoutParams(params);
            mirrorView.setImageBitmap(getHistoryBitmap());
            zoomLayout.addView(mirrorView);
        }
    }

    private void removeMirrorView() {
        if (zoomLayout != null && mirrorView != null) {
            zoomLayout.removeView(mirrorView);
        }
    }

    /**
     * Pads the frame, tints the area around it and stacks a full-size crop overlay over the image.
     */
    private void addCropView() {
        if (zoomLayout != null) {
            padCropFrame();
            outsideLayout.setBackgroundColor(0x881C1C1C);

            cropView = new CropView(this);
            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
            cropView.setLayoutParams(params);
            zoomLayout.addView(cropView);
        }
    }

    /**
     * 30 dp above and below, with the sides scaled by the frame ratio. Example: 30 dp = 90 px at
     * density 3, so a ratio of 0.75 gives 67 px at each side and a ratio of 2 gives 180 px.
     */
    private void padCropFrame() {
        int padding = DensityUtils.dpToPx(30.0f);
        zoomLayout.setPadding((int) (padding * aspectRatio), padding,
                (int) (padding * aspectRatio), padding);
    }

    /**
     * Removes the overlay and puts the frame padding and the surrounding background back to none.
     */
    private void removeCropView() {
        if (zoomLayout != null && cropView != null) {
            zoomLayout.removeView(cropView);
            zoomLayout.setPadding(0, 0, 0, 0);
            outsideLayout.setBackgroundColor(0x00000000);
        }
    }

    /**
     * The brush starts from the shown snapshot, not from a preview. Any earlier mosaic view is
     * released before a new one is made, and the brush fragment's undo and redo buttons follow the
     * view's stroke state.
     */
    private void addMosaicView() {
        if (zoomLayout != null && uriHistory.size() > historyIndex) {
            Bitmap historyBitmap = BitmapSaver.getInstance().loadBitmap(uriHistory.get(
                    historyIndex));
            if (historyBitmap != null) {
                if (mosaicView != null) {
                    mosaicView.release();
                    mosaicView = null;
                }
                mosaicView = new MosaicView(this);
                mosaicView.setOnRedoAndUndoStatusChangeListener(new MosaicView.MosaicStatusListener() {
                    @Override
                    public void onStatusChanged(boolean hasUndoPaths, boolean hasRedoPaths) {
                        if (currentFragment != null && currentFragment instanceof BrushFragment) {
                            ((BrushFragment) currentFragment).updateRedoUndo(hasUndoPaths, hasRedoPaths);
                        }
                    }
                });
                if (uriHistory.size() <= historyIndex) {
                    Log.e(logTag, "---mUriStack size is 0");
                } else {
                    mosaicView.setBaseBitmap(historyBitmap);
                }
                mosaicView.setBackgroundColor(0xFF000000);
                zoomLayout.addView(mosaicView);

                RelativeLayout.LayoutParams params =
                        new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.MATCH_PARENT);
                mosaicView.setLayoutParams(params);
            }
        }
    }

    private void removeMosaicView() {
        if (zoomLayout != null && mosaicView != null) {
            zoomLayout.removeView(mosaicView);
        }
    }

    private void addFocusView() {
        if (zoomLayout != null) {
            focusView = new FocusView(this);
            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
            focusView.setLayoutParams(params);
            focusView.setOnFocusChangeListener(new FocusChangeBinder());
            zoomLayout.addView(focusView);
        }
    }

    private void removeFocusView() {
        if (zoomLayout != null && focusView != null) {
            zoomLayout.removeView(focusView);
        }
    }

    /**
     * Turns the open tool's state into a stored Editor. Crop and brush also put their result into
     * cropImageView, for commitEdit to save. A crop whose bitmap comes back null records nothing,
     * so confirmEdit commits no snapshot.
     */
    private void saveEditor() {
        if (currentFragment instanceof MirrorFragment) {
            if (mirrorUsed) {
                getTracker().logEvent("editorSaveItem", "Mirror");
            }
            if (mirrorView != null) {
                Matrix matrix = mirrorView.getMirrorMatrix();
                float[] values = new float[9];
                matrix.getValues(values);
                editors.add(new MirrorEditor(((MirrorFragment) currentFragment).getMirrorType(), values));
            }
        } else if (currentFragment instanceof FilterFragment) {
            if (filterUsed) {
                getTracker().logEvent("editorSaveItem", "Filter");
            }
            // Recorded even when no filter was picked in this opening, with a null proxy; the step
            // still gets its own snapshot.
            editors.add(new FilterEditor(filterProxy, filterStrength));
        } else if (currentFragment instanceof AdjustFragment) {
            if (adjustUsed) {
                getTracker().logEvent("editorSaveItem", "Adjust");
            }
            editors.add(new AdjustEditor(((AdjustFragment) currentFragment).getBrightness(),
                    ((AdjustFragment) currentFragment).getContrast(),
                    ((AdjustFragment) currentFragment).getSaturation(),
                    ((AdjustFragment) currentFragment).getTemperature()));
        } else if (currentFragment instanceof CropFragment) {
            if (cropView != null) {
                getTracker().logEvent("editorSaveItem", "Crop");
                // The pixel rectangle cuts the bitmap, while the ratio rectangle, angle and flips
                // are what the Editor keeps.
                Rect rect = cropView.getCroppedRect();
                Bitmap bitmap = cropImageView.getCroppedBitmap(
                        rect.left, rect.top, rect.width(), rect.height());
                if (bitmap != null) {
                    cropImageView.setImageBitmap(bitmap);
                    editors.add(new CropEditor(cropView.getCroppedRatioRect(),
                            ((CropFragment) currentFragment).getAngle(),
                            ((CropFragment) currentFragment).getFlipY(),
                            ((CropFragment) currentFragment).getFlipX()));
                }
            }
        } else if (currentFragment instanceof FocusFragment) {
            getTracker().logEvent("editorSaveItem", "Focus");
            FocusEditor focusEditor = new FocusEditor();
            FocusFragment fragment = (FocusFragment) currentFragment;
            focusEditor.setFocusType(fragment.getFocusType());
            // Shape 1 keeps a centre and a radius. Any other shape is stored as 2, with centre
            // y, outer radius and feather.
            if (FocusView.SHAPE_ROUND == fragment.getShape()) {
                focusEditor.setShape(FocusView.SHAPE_ROUND);
                focusEditor.setCenterX(fragment.getCenterX());
                focusEditor.setCenterY(fragment.getCenterY());
                focusEditor.setRadius(fragment.getRadius());
            } else {
                focusEditor.setShape(FocusView.SHAPE_LINEAR);
                focusEditor.setCenterY(fragment.getCenterY());
                focusEditor.setOuterRadius(fragment.getOuterRadius());
                focusEditor.setFeather(fragment.getFeather());
            }
            editors.add(focusEditor);
        } else if (currentFragment instanceof BrushFragment) {
            if (mosaicView != null) {
                if (brushUsed) {
                    getTracker().logEvent("editorSaveItem", "Brush");
                }
                // The mosaic view's bitmap, strokes included, replaces the image; the paints,
                // canvas rectangle and paths are kept.
                Bitmap bitmap = mosaicView.getBitmap();
                cropImageView.setImageBitmap(bitmap);
                editors.add(new BrushEditor(mosaicView.getDefaultPathPaint(),
                        mosaicView.getDefaultMosaicPaint(),
                        mosaicView.getCanvasRect(),
                        mosaicView.getMosaicPaths()));
            }
        }
    }

    /**
     * Order matters. hidePanel removes the tool overlays but leaves currentFragment and the
     * overlay fields set. saveEditor then writes the crop or brush result into cropImageView, and
     * commitEdit snapshots that image. Committing before saveEditor would store the preview
     * instead. Only a recorded step is snapshotted (not a failed crop, nor the sticker panel), so
     * snapshot i stays the result of editor i - 1, which discardRedo relies on.
     */
    private void confirmEdit() {
        int recorded = editors.size();
        hidePanel();
        saveEditor();
        if (editors.size() > recorded) {
            commitEdit();
        }
    }

    /**
     * Closes the panel and reloads the shown snapshot, dropping any preview the tool left in the
     * image view.
     */
    private void cancelEdit() {
        hidePanel();
        if (uriHistory.size() > historyIndex) {
            // The snapshot's ratio, which a turn in the crop tool has changed.
            aspectRatio = ratioHistory.get(historyIndex);
            cropImageView.setImageBitmap(BitmapSaver.getInstance()
                    .loadBitmap(uriHistory.get(historyIndex)));
        } else {
            Log.e(logTag, "---mUriStack size is 0>");
        }
    }

    private void setToolTitle(boolean show, String title) {
    }


    /**
     * Each tool click works alike: the same tool again reopens the panel at once at its saved
     * height; otherwise the fragment is shown and panelPending lets the layout listener open the
     * panel once it is measured. The mirror overlay is added after that.
     */
    private void onMirrorClick() {
        getTracker().logEvent("editorClickItem", "Mirror");
        setToolTitle(true, getString(R.string.nrav_mirror));
        if (currentTool == ToolBarType.mirror) {
            showPanel();
        } else {
            panelPending = true;
            showFragment(MirrorFragment.class);
        }
        currentTool = ToolBarType.mirror;
        addMirrorView();
    }

    private void onAdjustClick() {
        getTracker().logEvent("Dis_Edi_Adj");
        getTracker().logEvent("editorClickItem", "Adjust");
        setToolTitle(true, getString(R.string.erva_adjust));
        if (currentTool == ToolBarType.adjust) {
            showPanel();
        } else {
            panelPending = true;
            showFragment(AdjustFragment.class);
        }
        currentTool = ToolBarType.adjust;
    }

    /**
     * The brush overlay is not added here; animatePanelIn adds it when the panel is open.
     */
    private void onBrushClick() {
        getTracker().logEvent("editorClickItem", "Brush");
        setToolTitle(true, getString(R.string.nrav_brush));
        if (currentTool == ToolBarType.brush) {
            showPanel();
        } else {
            panelPending = true;
            showFragment(BrushFragment.class);
        }
        currentTool = ToolBarType.brush;
    }

    private void onFilterClick() {
        getTracker().logEvent("Dis_Edi_Fil");
        getTracker().logEvent("editorClickItem", "Filter");
        setToolTitle(true, getString(R.string.filter));
        if (currentTool == ToolBarType.filter) {
            showPanel();
        } else {
            panelPending = true;
            showFragment(FilterFragment.class);
        }
        currentTool = ToolBarType.filter;
    }

    /**
     * The crop overlay and padding go on before the panel opens, so the frame is padded while the
     * panel slides in.
     */
    private void onCropClick() {
        getTracker().logEvent("Dis_Edi_Cro");
        getTracker().logEvent("editorClickItem", "Crop");
        setToolTitle(true, getString(R.string.nrav_crop));
        addCropView();
        if (currentTool == ToolBarType.crop) {
            showPanel();
        } else {
            panelPending = true;
            showFragment(CropFragment.class);
        }
        currentTool = ToolBarType.crop;
    }

    /**
     * Posted to the sticker layer so the new empty text piece is added on its next turn. It is
     * focused and then handed to onMenuOpen, which opens the text panel.
     */
    private void onTextClick() {
        getTracker().logEvent("Dis_Edi_Tex");
        getTracker().logEvent("editorClickItem", "Text");
        stickerLayout.post(new Runnable() {
            @Override
            public void run() {
                TextSticker v = TextSticker.createEmpty(EditDetailActivity.this);
                v.setFocus(true);
                FocusManager.focusedPiece = v;
                stickerLayout.addView(v);
                onMenuOpen(v.getComponentView());
            }
        });
    }

    /**
     * The close button replaces the option button for stickers. When the sticker tool was last but
     * the saved height is under 150 dp, the fragment is shown again so the panel is measured
     * afresh instead of opening short.
     */
    private void onStickerClick() {
        getTracker().logEvent("Dis_Edi_Sti");
        getTracker().logEvent("editorClickItem", "Sticker");
        setToolTitle(true, getString(R.string.nrav_sticker));
        setOptionVisible(false);

        if (currentTool == ToolBarType.sticker) {
            if (savedPanelHeight < DensityUtils.dpToPx(150.0f)) {
                panelPending = true;
                showFragment(StickerFragment.class);
            } else {
                showPanel();
            }
        } else {
            panelPending = true;
            showFragment(StickerFragment.class);
        }
        currentTool = ToolBarType.sticker;
    }

    /**
     * The focus overlay is added after the panel is asked to open; its changes reach
     * FocusChangeBinder.
     */
    private void onFocusClick() {
        getTracker().logEvent("editorClickItem", "Focus");
        setToolTitle(true, getString(R.string.nrav_focus));

        if (currentTool == ToolBarType.focus) {
            showPanel();
        } else {
            panelPending = true;
            showFragment(FocusFragment.class);
        }
        currentTool = ToolBarType.focus;
        addFocusView();
    }

    /**
     * Leaving text mode makes the layout listener treat the picker's layout as a pending opening
     * instead of a margin change.
     */
    private void showColorPicker() {
        inTextEdit = false;
        panelPending = true;
        showFragment(HsvPickerFragment.class);
    }


    GuidePopup textGuidePopup = null;
    private GuidePopup saveGuidePopup = null;

    /**
     * Runs only until the tools guide has been dismissed once; the dismiss listener stores the
     * flag, and the popup is anchored to the navigation row's visible rectangle.
     */
    private void showTextGuide() {
        SharedPreferences sp = PrefsUtil.openPrefs(PrefsUtil.photoKey);
        if (!sp.getBoolean(PrefsUtil.toolsShowKey, false)) {
            int[] loc = new int[2];
            navigationView.getLocationOnScreen(loc);
            Rect rect = new Rect();
            navigationView.getLocalVisibleRect(rect);

            Rect globalRect = new Rect();
            navigationView.getGlobalVisibleRect(globalRect);
            final GuidePopup popup = new GuidePopup(this);
            popup.setClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    popup.dismiss();
                }
            });
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    PrefsUtil.openPrefs(PrefsUtil.photoKey);
                    PrefsUtil.putCachedBoolean(PrefsUtil.toolsShowKey, true);
                }
            });
            popup.setDirection(2);
            popup.setText(getResources().getString(R.string.guide_pop_tools));
            popup.show(navigationView, globalRect);
            // The popup on screen is the cached one, so the show below finds it showing and adds
            // no second copy.
            textGuidePopup = popup;

            if (textGuidePopup == null) {
                textGuidePopup = new GuidePopup(activity);
                textGuidePopup.setClickListener(new ClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        textGuidePopup.dismiss();
                    }
                });
                textGuidePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        PrefsUtil.openPrefs(PrefsUtil.photoKey);
                        PrefsUtil.putCachedBoolean(PrefsUtil.toolsShowKey, true);
                    }
                });
                textGuidePopup.setDirection(2);
                textGuidePopup.setText(getResources().getString(R.string.guide_pop_tools));
            }
            textGuidePopup.show(navigationView, globalRect);
        }
    }

    /**
     * Shown after a confirm until dismissed once. One popup is built and then reused, anchored to
     * the save button's visible rectangle.
     */
    private void showSaveGuide() {
        SharedPreferences sp = PrefsUtil.openPrefs(PrefsUtil.photoKey);
        if (!sp.getBoolean(PrefsUtil.saveKey, false)) {
            Rect rect = new Rect();
            saveView.getGlobalVisibleRect(rect);

            if (saveGuidePopup == null) {
                saveGuidePopup = new GuidePopup(this);
                saveGuidePopup.setClickListener(new ClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        saveGuidePopup.dismiss();
                    }
                });
                saveGuidePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        PrefsUtil.openPrefs(PrefsUtil.photoKey);
                        PrefsUtil.putCachedBoolean(PrefsUtil.saveKey, true);
                    }
                });
                saveGuidePopup.setDirection(1);
                saveGuidePopup.setText(getResources().getString(R.string.guide_pop_save));
            }

            saveGuidePopup.show(saveView, rect);
        }
    }

    /**
     * Filters the shown snapshot, not the current preview, so picking filters in a row never
     * stacks them. The task gets a string made of the image URI followed by the history index.
     * Results and the unfiltered fallback are set through runOnUiThread, so the view changes on
     * the UI thread whatever thread calls back.
     */
    @Subscribe
    public void filterChanged(FilterEvent event) {
        if (event != null) {
            if (uriHistory.size() <= historyIndex) {
                Log.e(logTag, "---mUriStack size is 0");
            } else {
                filterProxy = event.filter;
                if (filterProxy == null) {
                    filterUsed = false;
                } else {
                    filterUsed = true;
                }
                final FilterTask task = new FilterTask(
                        BitmapSaver.getInstance().loadBitmap(uriHistory.get(historyIndex)),
                        "" + imageEntity.getUri() + historyIndex);
                task.apply(event.filter, new FilterTask.FilterTaskCallback() {
                    @Override
                    public void onFiltered(final Bitmap filteredBitmap) {
                        if (filteredBitmap != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    cropImageView.setImageBitmap(filteredBitmap);
                                }
                            });
                            if (task != null) {
                                task.recycle();
                            }
                        }
                    }

                    @Override
                    public void onFailed() {
                        // Fall back to the unfiltered image
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (uriHistory.size() <= historyIndex) {
                                    Log.e(logTag, "---mUriStack size is 0");
                                } else {
                                    cropImageView.setImageBitmap(BitmapSaver.getInstance().loadBitmap(uriHistory.get(historyIndex)));
                                }
                            }
                        });
                        if (task != null) {
                            task.recycle();
                        }
                    }
                });
            }
        }
    }

    /**
     * Reapplies the chosen filter to the shown snapshot at the new strength through the async
     * loader, which computes the bitmap and then delivers it to the image view.
     */
    @Subscribe
    public void filterStrongChanged(ScaleEvent event) {
        if (event != null) {
            filterStrength = event.scale;
            AsyncLoader.AsyncJob<Float, Bitmap> asyncJob = new AsyncLoader.AsyncJob<>();
            asyncJob.input = event.scale;
            asyncJob.worker = new AsyncLoader.Worker<Float, Bitmap>() {
                @Override
                public Bitmap compute(Float strength) {
                    Bitmap bitmap = null;
                    if (uriHistory.size() <= historyIndex) {
                        Log.e(logTag, "---mUriStack size is 0");
                    } else {
                        bitmap = FilterApplier.applyFilter(
                                BitmapSaver.getInstance().loadBitmap(uriHistory.get(historyIndex)),
                                filterProxy, strength
                        );
                    }
                    return bitmap;
                }

                @Override
                public void deliver(Bitmap result) {
                    cropImageView.setImageBitmap(result);
                }
            };
            asyncLoader.submit(asyncJob);
        }
    }

    /**
     * Each focus-cleared event rechecks what the panels should show.
     */
    @Subscribe
    public void stickerChanged(FocusClearedEvent changeEvent) {
        refreshSelection();
    }

    /**
     * A focused text piece reopens the text panel. In text mode with no text focused, the fragment
     * is told to finish. An open sticker panel with no sticker focused is closed.
     */
    private synchronized void refreshSelection() {
        if (FocusManager.focusedPiece instanceof TextSticker) {
            onMenuOpen(((TextSticker) FocusManager.focusedPiece).getComponentView());
        } else if (inTextEdit) {
            if (currentFragment instanceof TextStickerFragment) {
                ((TextStickerFragment) currentFragment).finishEditing();
            }
        } else if (currentFragment instanceof StickerFragment && editPanelOpen
                && !(FocusManager.focusedPiece instanceof StickerView)) {
            hidePanel();
        }
    }

    @Subscribe
    public void focusViewChanged(FocusTypeEvent changeEvent) {
        if (focusView != null) {
            focusView.setCurrentType(changeEvent.getType());
        }
    }

    @Subscribe
    public void cropModeChanged(CropView.CropMode newMode) {
        if (newMode != null && cropView != null) {
            cropView.setCropMode(newMode);
        }
    }

    /**
     * Marks the mirror as used and passes the type to the overlay, which the mirror tool has
     * already added.
     */
    @Subscribe
    public void mirrorImageViewTypeChanged(MirrorEvent changeEvent) {
        if (changeEvent != null) {
            mirrorUsed = true;
            mirrorView.setMirrorType(changeEvent.mirrorType);
        }
    }

    /**
     * A process event transforms the current image with the event's values and takes the result's
     * ratio. restoringRatio refits the frame on the next layout, and the crop padding follows the
     * new ratio.
     */
    @Subscribe
    public void imageStatusChanged(ImageStatusEvent statusEvent) {
        if (statusEvent != null) {
            if (statusEvent instanceof ImageProcessEvent) {
                Bitmap bitmap = BitmapProcessor.getInstance()
                        .process(getCurrentBitmap(), ((ImageProcessEvent) statusEvent).getValues()
                        );
                cropImageView.setImageBitmap(bitmap);
                // A turn swaps the photo's sides: the frame and its crop padding take the new ratio.
                aspectRatio = (float) bitmap.getWidth() / bitmap.getHeight();
                restoringRatio = true;
                padCropFrame();
            } else if (statusEvent instanceof ImageResetEvent) {

            } else if (statusEvent instanceof ImageRotateEvent) {
                // Direction 1 turns the view 90 degrees one way and 2 the other way. This is a
                // view rotation only, the pixels are unchanged. Example: four steps of direction 1
                // give -90, -180, -270 and then 0.
                if (1 == ((ImageRotateEvent) statusEvent).getDirection()) {
                    rotation -= 90;
                    rotation %= 360;
                    cropImageView.setRotation(rotation);
                } else if (2 == ((ImageRotateEvent) statusEvent).getDirection()) {
                    rotation += 90;
                    rotation %= 360;
                    cropImageView.setRotation(rotation);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Releases the bitmap saver after the activity's own teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        BitmapSaver.getInstance().release();
    }

    /**
     * Ignored while a panel is open. Otherwise it marks the session edited and turns off zoom
     * before the tool opens. Indexes 0 to 7 are filter, adjust, crop, text, sticker, focus, mirror
     * and brush; any other index opens nothing.
     */
    private void selectTool(int id) {
        if (!editPanelOpen) {
            hasEdits = true;
            zoomLayout.resetZoom();
            zoomLayout.setCanZoom(false);

            switch (id) {
                case 0:
                    onFilterClick();
                    break;
                case 1:
                    onAdjustClick();
                    break;
                case 2:
                    onCropClick();
                    break;
                case 3:
                    onTextClick();
                    break;
                case 4:
                    onStickerClick();
                    break;
                case 5:
                    onFocusClick();
                    break;
                case 6:
                    onMirrorClick();
                    break;
                case 7:
                    onBrushClick();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                exitEditor();
                break;
            case R.id.tv_ok:// 保存
                // Saving clears focus and drops redo steps so the editors end at the shown image.
                // The bundle carries the frame bounds, the entity, the editors, the stickers and
                // the frame ratio to the saver route.
                hasEdits = false;
                clearPieceFocus();
                discardRedo();
                Bundle bundle = new Bundle();
                ImageScerActivity.putViewBounds(bundle, zoomLayout);
                bundle.putString("uri", imageEntity.getUrl());
                bundle.putSerializable("imageentity", imageEntity);
                bundle.putSerializable("data", editors);
                bundle.putString("saver_action", SaverActions.ACTION);
                bundle.putFloat("c_ratio", aspectRatio);
                ArrayList<StickerParentEntity> stickerList = stickerLayout.getStickers();
                bundle.putSerializable("editor_stickers", stickerList);
                if (filterUsed) {
                    bundle.putBoolean("has_filter", true);
                }
                if (stickerList != null && stickerList.size() > 0) {
                    bundle.putBoolean("has_sticker", true);
                }
                DeepLinkRouter.route(this, DeepLinkRouter.toUri(BaseAdSaverActivity.saverCallback), bundle);
                AnalyticsTracker.getInstance(activity)
                        .logEvent(AdFromKeys.saveAdFrom, getClass().getSimpleName());
                break;
            case R.id.frame_backward:
                undo();
                break;
            case R.id.frame_forward:
                redo();
                break;
            case R.id.img_expandpanel_close:
                cancelEdit();
                break;
            case R.id.expandPanel_cancel:
                cancelEdit();
                break;
            case R.id.expandPanel_confirm:
                confirmEdit();
                // The save guide is shown 300 ms later, the length of the panel's closing
                // animation.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showSaveGuide();
                    }
                }, 300);
                break;
        }
    }

    /**
     * With edits, a dialog asks first and only its confirm button finishes; a tap outside
     * dismisses it. Without edits, the editor finishes at once.
     */
    protected void exitEditor() {
        if (hasEdits) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view =
                    LayoutInflater.from(this).inflate(R.layout.dialog_save, null);
            View cancelView = findViewIn(view, R.id.dialog_cancel);
            View okView = findViewIn(view, R.id.dialog_confrim);
            builder.setView(view);

            final AlertDialog dialog = builder.create();
            cancelView.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View view) {
                    dialog.dismiss();
                }
            });
            okView.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View view) {
                    dialog.dismiss();
                    finishEditor();
                }
            });
            dialog.show();
            dialog.setCanceledOnTouchOutside(true);
        } else {
            finishEditor();
        }
    }

    /**
     * Runs once. It clears the focused piece and redraws its view without focus, releases the
     * native bitmap manager with any exception only printed, and finishes on the UI thread.
     */
    @CallSuper
    protected void finishEditor() {
        if (!finishing) {
            finishing = true;
            FocusablePiece piece = FocusManager.focusedPiece;
            if (piece != null) {
                FocusManager.clearFocusedPiece();
                ((View) piece).invalidate();
            }
            try {
                BitmapNativeManager.getInstance().release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }

    /**
     * Back first leaves the open panel: text mode is finished, the colour picker returns to the
     * text panel, and any other tool is cancelled. Back leaves the editor only when no panel is
     * open.
     */
    @Override
    public void onBackPressed() {
        stickerLayout.setTouchIntercept(false);
        if (editPanelOpen) {
            if (inTextEdit) {
                if (currentFragment instanceof TextStickerFragment) {
                    ((TextStickerFragment) currentFragment).finishEditing();
                }
            } else if (currentFragment != null && currentFragment instanceof HsvPickerFragment) {
                panelPending = true;
                showFragment(TextStickerFragment.class);
            } else {
                cancelEdit();
            }
        } else {
            exitEditor();
        }
    }

    /**
     * Maps the brush fragment's operation codes onto the mosaic view: 0 to 2 set path width, grid
     * width and blur radius from value, 3 and 4 undo and redo, 5 to 7 choose grid, blur or eraser.
     * It marks the brush as used even before the overlay exists.
     */
    private class BrushValueBinder implements BrushFragment.BrushValueListener {

        @Override
        public void onBrushValueChanged(int operation, int value) {
            brushUsed = true;
            if (mosaicView != null) {
                switch (operation) {
                    case 0: {
                        mosaicView.setPathWidth(value);
                        break;
                    }
                    case 1: {
                        mosaicView.setGridWidth(value);
                        break;
                    }
                    case 2: {
                        mosaicView.setBlurRadius(value);
                        break;
                    }
                    case 3: {
                        mosaicView.undo();
                        break;
                    }
                    case 4: {
                        mosaicView.redo();
                        break;
                    }
                    case 5: {
                        mosaicView.setEffect(MosaicView.Effect.GRID);
                        break;
                    }
                    case 6: {
                        mosaicView.setEffect(MosaicView.Effect.BLUR);
                        break;
                    }
                    case 7: {
                        mosaicView.setEffect(MosaicView.Effect.ERASER);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Passes each adjust change to the open adjust fragment, which previews it on the given view,
     * and marks the adjust tool as used.
     */
    private class AdjustValueBinder implements AdjustFragment.AdjustValueListener {
        ImageView targetView;

        public AdjustValueBinder(ImageView targetView) {
            this.targetView = targetView;
        }

        @Override
        public void onAdjustValueChanged(int adjust, int value) {
            adjustUsed = true;
            if (currentFragment != null && currentFragment instanceof AdjustFragment) {
                ((AdjustFragment) currentFragment).previewAdjust(targetView, adjust, value);
            }
        }
    }

    /**
     * Applies the focus strength using the shown snapshot's URI as the source, so changes never
     * build on a previous preview.
     */
    private class FocusStrengthBinder implements FocusFragment.FocusStrengthListener {

        @Override
        public void onStrengthChanged(int strengthType) {
            if (currentFragment != null && currentFragment instanceof FocusFragment) {
                if (uriHistory.size() <= historyIndex) {
                    Log.e(logTag, "---mUriStack size is 0");
                } else {
                    ((FocusFragment) currentFragment).applyStrength(cropImageView, uriHistory.get(historyIndex), strengthType);
                }
            }
        }
    }

    /**
     * Each move of the focus shape is passed on with the shown snapshot's URI, so the effect is
     * redrawn from the confirmed image.
     */
    private class FocusChangeBinder implements FocusView.FocusViewListener {
        @Override
        public void onFocusChanged(int shape, float cx, float[]... values) {
            if (currentFragment != null && currentFragment instanceof FocusFragment) {
                if (uriHistory.size() > historyIndex) {
                    ((FocusFragment) currentFragment).applyFocus(cropImageView,
                            uriHistory.get(historyIndex),
                            shape, cx, values);
                }
            }
        }
    }
}
