/*
 * A movable, rotatable text sticker view that holds one StickerEditText inside a FrameLayout
 * container, with close, scale/rotate and width handles that are shown only while the sticker is
 * focused. Position is kept as translation divided by the parent's size, so it can be re-applied
 * when that size is known or changes. All touches are intercepted, tested against the handle
 * centers, mapped into parent coordinates and fed to a TouchHandler built on a GestureDelegate.
 * Focus goes through a FocusManager that is registered on the primary EventBus only while
 * attached. A focus request made before attachment is held in pendingFocus and replayed on attach.
 * create and createEmpty build instances, and toEntity writes their state back into a
 * TextStickerEntity.
 */
package com.LorreLio.potobase.widget.stickertext;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.ResourceUtil;
import com.LorreLio.potobase.event.EventBus;
import com.LorreLio.potobase.entity.TextStickerEntity;
import com.LorreLio.potobase.utils.TextViewUtils;
import com.LorreLio.potobase.utils.display.DensityUtils;
import com.LorreLio.potobase.widget.gesture.GestureDelegate;
import com.LorreLio.potobase.widget.gesture.TouchHandler;
import com.LorreLio.potobase.widget.pieceview.FocusManager;
import com.LorreLio.potobase.widget.pieceview.FocusablePiece;

public class TextSticker extends RelativeLayout implements FocusablePiece, StickerParent {
    private final String tag = "TextSticker";
    private GestureDelegate gestureDelegate;
    private TouchHandler touchHandler;

    /**
     * Maximum text width as a fraction of the parent's size. With the default 0.8 and a size of
     * 500, the editor's max width is 400 px plus its horizontal padding.
     */
    private float widthRatio = 0.8f;

    /**
     * Text width in px recorded by captureBaseWidth, which setWidthScale multiplies to get a new
     * ratio.
     */
    private int baseWidth;

    public float backgroundMargin;

    private FrameLayout container;
    private ImageView widthAdjustView, closeView, dragView;

    public float containerPadding;
    private MenuOpenListener menuListener;

    private View focusBgView;
    /**
     * When true, a single tap inside a focused sticker is also sent to the container, so the edit
     * text gets the event itself.
     */
    private boolean canDispatchToNext;

    /**
     * Reads the dimension resources and uses the context as menu listener only if it implements
     * MenuOpenListener. Then it inflates the component layout into this view and looks up the
     * handles. The gesture and focus helpers are built last because they take this view.
     */
    protected void initViews(Context context) {
        backgroundMargin = ResourceUtil.getDimension2(R.dimen.text_sticker_bg_margin);
        containerPadding = ResourceUtil.getDimension2(R.dimen.text_sticker_container_padding);
        if (context instanceof MenuOpenListener) {
            menuListener = (MenuOpenListener) context;
        }
        View.inflate(context, R.layout.view_text_sticker_component, this);
        widthAdjustView = (ImageView) findViewById(R.id.widthAdjust);
        closeView = (ImageView) findViewById(R.id.close);
        dragView = (ImageView) findViewById(R.id.drager);
        focusBgView = findViewById(R.id.focus_bg);
        container = (FrameLayout) findViewById(R.id.container);

        gestureDelegate = new GestureDelegate(this);
        touchHandler = new TouchHandler(gestureDelegate);
        focusManager = new FocusManager(this);
    }

    private FocusManager focusManager;

    private boolean focused = false;

    /**
     * Local state changes at once. Dispatch through FocusManager waits until it is registered on
     * the event bus, so before attachment the request is stored in pendingFocus and replayed in
     * onAttachedToWindow.
     */
    public void setFocus(boolean focus) {
        setFocusSuper(focus);
        if (registered) {
            focusManager.dispatchFocus();
            pendingFocus = false;
        } else {
            pendingFocus = true;
        }
    }

    /**
     * Losing focus while the text is empty removes the sticker from its parent, so a blank sticker
     * disappears as soon as it loses focus.
     */
    private void setFocusSuper(boolean focus) {
        this.focused = focus;
        updateVisibility();
        if (!focused) {
            if (TextUtils.isEmpty(getComponentView().getText()) && getParent() != null && getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(this);
            }
        }
    }

    /**
     * Size comes from a parent that implements StickerParent. It is 0 when the sticker is detached
     * or has any other parent, and 0 turns off the position conversions below.
     */
    @Override
    public int getSize() {
        return getParent() != null && getParent() instanceof StickerParent
                ? ((StickerParent) getParent()).getSize() : 0;
    }

    private float positionX = 0f;
    private float positionY = 0f;

    /**
     * Each translation also updates the normalized position: translationX 150 with size 300 stores
     * 0.5. When size is 0, the previous normalized value is kept.
     */
    @Override
    public void setTranslationX(float translationX) {
        super.setTranslationX(translationX);
        int size = getSize();
        if (size > 0) {
            positionX = translationX / size;
        }
    }

    @Override
    public void setTranslationY(float translationY) {
        super.setTranslationY(translationY);
        int size = getSize();
        if (size > 0) {
            positionY = translationY / size;
        }
    }

    /**
     * Inverse of the translation setters: positionX 0.5 with size 400 gives translation 200. It
     * calls super so the ratio is not recomputed from itself, and it refreshes the max width
     * because that also depends on size.
     */
    public void applyPosition() {
        int size = getSize();
        if (size > 0) {
            super.setTranslationX(positionX * size);
            super.setTranslationY(positionY * size);
            updateMaxWidth();
        }
    }

    public float getPositionX() {
        return positionX;
    }

    /**
     * Only stores the value; it takes effect on the next applyPosition, such as the one run on
     * attach.
     */
    public void setPositionX(float positionX) {
        this.positionX = positionX;
    }

    public float getPositionY() {
        return positionY;
    }

    public void setPositionY(float positionY) {
        this.positionY = positionY;
    }

    /**
     * Hidden handles are also disabled. onTouchEvent checks isEnabled, so invisible handles cannot
     * be hit.
     */
    public void updateVisibility() {
        if (focused) {
            widthAdjustView.setVisibility(VISIBLE);
            widthAdjustView.setEnabled(true);
            closeView.setVisibility(VISIBLE);
            closeView.setEnabled(true);
            dragView.setVisibility(VISIBLE);
            dragView.setEnabled(true);
            focusBgView.setVisibility(VISIBLE);
        } else {
            widthAdjustView.setVisibility(INVISIBLE);
            widthAdjustView.setEnabled(false);
            closeView.setVisibility(INVISIBLE);
            closeView.setEnabled(false);
            dragView.setVisibility(INVISIBLE);
            dragView.setEnabled(false);
            focusBgView.setVisibility(INVISIBLE);
        }
    }

    public TextSticker(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Returns true when the sticker was not focused before this call. Only when it was already
     * focused does the edit text request focus directly.
     */
    private boolean focusAndOpenMenu() {
        boolean switchFocus = !focused;
        setFocus(true);
        if (menuListener != null) {
            menuListener.onMenuOpen(getComponentView());
        }
        if (!switchFocus) {
            getComponentView().requestFocus();
        }
        return switchFocus;
    }

    public TextSticker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public TextSticker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TextSticker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private int rotation = 0;

    private Paint debugPaint;

    private Paint getDebugPaint() {
        if (debugPaint == null) {
            debugPaint = new Paint();
            debugPaint.setStyle(Paint.Style.STROKE);
            debugPaint.setStrokeWidth(6);
        }
        return debugPaint;
    }

    /**
     * Event coordinates here are local to this view, so the bounds run from 0,0 to the view's own
     * width and height.
     */
    @Override
    public boolean onTouchEvent(@android.support.annotation.NonNull MotionEvent event) {
        invalidate();
        boolean processed = false;

        touchBounds.left = 0;
        touchBounds.top = 0;
        touchBounds.right = getWidth();
        touchBounds.bottom = getHeight();
        boolean inBounds = touchBounds.contains((int) event.getX(), (int) event.getY());


        // On down, a touch within 20 dp of a handle's center starts that handle's mode. Both
        // checks run, so overlapping circles start both modes. Example: handle center (100,40) and
        // touch (110,50) are about 14 px apart, which is under 20 dp on most densities.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (dragView.getRight() + dragView.getLeft()) / 2;
            int y = (dragView.getTop() + dragView.getBottom()) / 2;
            boolean scalable = Math.hypot((event.getX() - x), (event.getY() - y)) < DensityUtils.dpToPx(20);
            if (dragView.isEnabled() && scalable) {
                touchHandler.startScaleRotate();
            }

            x = (widthAdjustView.getRight() + widthAdjustView.getLeft()) / 2;
            y = (widthAdjustView.getTop() + widthAdjustView.getBottom()) / 2;
            boolean adjustWidth = Math.hypot((event.getX() - x), (event.getY() - y)) < DensityUtils.dpToPx(20);
            if (widthAdjustView.isEnabled() && adjustWidth) {
                touchHandler.startWidthAdjust();
            }
        }

        // A single tap outside the bounds clears focus for every piece and consumes the event.
        if (event.getAction() == MotionEvent.ACTION_UP && touchHandler.isSingleTap()) {
            if (!inBounds) {
                getComponentView().clearFocus();
                FocusManager.clearFocusedPiece();
                return true;
            }


            // A single tap within 20 dp of the enabled close handle removes the sticker after
            // clearing focus.
            int x = (closeView.getRight() + closeView.getLeft()) / 2;
            int y = (closeView.getTop() + closeView.getBottom()) / 2;
            boolean closeAble = Math.hypot((event.getX() - x), (event.getY() - y)) < DensityUtils.dpToPx(20);
            if (closeAble && closeView.isEnabled()) {
                getComponentView().clearFocus();
                FocusManager.clearFocusedPiece();
                if (getParent() != null) {
                    ((ViewGroup) getParent()).removeView(this);
                }
                return true;
            }

            // When this tap newly focuses the sticker, the event goes to the handler and the
            // method returns early. This skips the forwarding to the container, so the first tap
            // only selects the sticker.
            if (focusAndOpenMenu()) {
                // The copy is mapped through this view's matrix and offset by its position minus
                // the parent's scroll. The handler then sees parent coordinates, which stay steady
                // while the view itself moves or rotates. The original event is left untouched for
                // super.
                MotionEvent eventCopy = MotionEvent.obtain(event);
                eventCopy.transform(this.getMatrix());
                eventCopy.offsetLocation(getLeft() - ((ViewGroup) getParent()).getScrollX(), getTop() - ((ViewGroup) getParent()).getScrollY());


                // Any exception from the handler is printed, and processed stays false.
                try {
                    processed = touchHandler.handleTouchEvent(eventCopy);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                eventCopy.recycle();

                return super.onTouchEvent(event) || processed;

            }
        }

        // Every other event takes the same path: it is mapped into parent space and passed to the
        // handler, and the copy is recycled.
        MotionEvent eventCopy = MotionEvent.obtain(event);
        eventCopy.transform(this.getMatrix());
        eventCopy.offsetLocation(getLeft() - ((ViewGroup) getParent()).getScrollX(), getTop() - ((ViewGroup) getParent()).getScrollY());
        try {
            processed = touchHandler.handleTouchEvent(eventCopy);
        } catch (Exception e) {
            e.printStackTrace();
        }
        eventCopy.recycle();

        // Forwarding needs all four conditions: focused, a single tap, inside the bounds and
        // forwarding enabled.
        if (focused && touchHandler.isSingleTap() && inBounds && canDispatchToNext) {
            container.dispatchTouchEvent(event);
        }

        return super.onTouchEvent(event) || processed;
    }

    /**
     * Every touch reaches this view's onTouchEvent; children see only what is forwarded there.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    private Rect touchBounds = new Rect();

    public FrameLayout getFlContainer() {
        return container;
    }

    public void setGestureDelegate(GestureDelegate gestureDelegate) {
        this.gestureDelegate = gestureDelegate;
    }

    /**
     * Returns null when the container is empty or its first child is not a StickerEditText.
     */
    public StickerEditText getComponentView() {
        return container.getChildCount() > 0 && container.getChildAt(0) instanceof StickerEditText ? (StickerEditText) container.getChildAt(0) : null;
    }


    /**
     * 添加贴图的内容区域, 可以是文字或者是图片
     */
    public void addContent(View view) {
        // Only the first view is added; later calls are ignored while the container has a child.
        if (view != null && container.getChildCount() == 0) {
            container.addView(view);
        }
    }

    public void setCanDispatchEventToNext(boolean enable) {
        this.canDispatchToNext = enable;
    }

    /**
     * When the size is known and a spec is nonzero, the spec size is replaced and its mode kept.
     * With size 300, width becomes 1800 and height 2400.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        if (getSize() > 0) {
            if (MeasureSpec.getSize(widthMeasureSpec) > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(getSize() * 6, widthMode);
            }
            if (MeasureSpec.getSize(heightMeasureSpec) > 0) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(getSize() * 8, heightMode);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    /**
     * Sets pendingFocus so the new sticker takes focus once attached, and adds an empty edit text
     * with no padding or background.
     */
    public static TextSticker createEmpty(Context context) {
        TextSticker ts = new TextSticker(context);

        ts.pendingFocus = true;
        ts.setCanDispatchEventToNext(true);

        StickerEditText editText = new StickerEditText(context);
        editText.setSelectAllOnFocus(false);

        editText.setPadding(0, 0, 0, 0);
        // setBackground exists from API 16; older levels use the deprecated setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            editText.setBackground(null);
        } else {
            editText.setBackgroundDrawable(null);
        }


        editText.setText("");
        ts.addContent(editText);

        ts.setGestureDelegate(new GestureDelegate(ts));

        return ts;
    }

    /**
     * Restores text, style, rotation and width ratio from the entity. The stored positions are
     * only saved here and are turned into translation by applyPosition when the sticker is
     * attached.
     */
    public static TextSticker create(Context context, TextStickerEntity entity) {
        TextSticker ts = new TextSticker(context);

        ts.setCanDispatchEventToNext(true);

        StickerEditText editText = new StickerEditText(context);
        editText.setSelectAllOnFocus(false);

        editText.setPadding(0, 0, 0, 0);
        if (Build.VERSION.SDK_INT >= 16) {
            editText.setBackground(null);
        } else {
            editText.setBackgroundDrawable(null);
        }
        editText.setSelectAllOnFocus(false);
        editText.setScale(entity.getScale());
        editText.setText(entity.getText());
        editText.setTextColor(0xff232323);
        editText.setVerticalSpacing(entity.getVerticalSpacing());
        editText.setGravity(entity.getGravity());
        TextViewUtils.getInstance().applyShadowDistanceScale(editText, entity.getShadow_distance_scale());
        TextViewUtils.getInstance().applyVerticalSpacing(editText, entity.getVerticalSpacing());
        editText.setBold(entity.isBold());
        editText.setTransform(entity.getTransform());

        editText.setFontDir(entity.getFontDir());
        editText.setAlpha(entity.getAlpha());
        // This entity color is the one that stays, since it is set after the fixed color above.
        editText.setTextColor(entity.getColor());
        ts.addContent(editText);

        ts.setGestureDelegate(new GestureDelegate(ts));

        ts.setRotation(entity.getRotate());
        ts.setPositionX(entity.getPositionX());
        ts.setPositionY(entity.getPositionY());
        // The restored ratio reaches the edit text through updateMaxWidth, which applyPosition
        // calls.
        ts.widthRatio = entity.getWidthRatio();

        return ts;
    }


    public FocusManager getFocusManager() {
        return focusManager;
    }

    public View getStickerView() {
        return this;
    }

    /**
     * Reverse of create. The font id is written only when a font dir is set, rotation comes from
     * this view, and the position is stored in its normalized form.
     */
    public TextStickerEntity toEntity() {
        StickerEditText editText = getComponentView();
        TextStickerEntity entity = new TextStickerEntity();
        if (editText.getFontDir() != null) {
            entity.setFontDir(editText.getFontDir());
            entity.setId(editText.getFontDir().getId());
        }
        entity.setColor(editText.getCurrentTextColor());
        entity.setAlpha(editText.getAlpha());
        entity.setBold(editText.isBold());
        entity.setGravity(editText.getGravity());
        entity.setShadow_distance_scale(editText.getShadow_distance_scale());
        entity.setShadow_radius(editText.getShadow_radius());
        entity.setShadow_dx(editText.getShadow_dx());
        entity.setShadow_dy(editText.getShadow_dy());
        entity.setShadow_color(editText.getShadow_color());
        entity.setVerticalSpacing(editText.getVerticalSpacing());
        entity.setText(editText.getText().toString());
        entity.setRotate(getRotation());
        entity.setScale(editText.getScale());
        entity.setWidthRatio(widthRatio);
        entity.setPositionX(getPositionX());
        entity.setPositionY(getPositionY());
        return entity;
    }

    public FocusablePiece getStickerParent() {
        return getParent() != null && getParent() instanceof FocusablePiece ? (FocusablePiece) getParent() : null;
    }

    /**
     * Focus is true only when this view is the static FocusManager.focusedPiece. The same call
     * sets view focus or clears it.
     */
    @Override
    public void applyFocus() {
        boolean focused = FocusManager.focusedPiece == this;
        setFocusSuper(focused);
        if (focused) {
            requestFocus();
            requestFocusFromTouch();
        } else {
            clearFocus();
        }
    }

    public interface MenuOpenListener {
        void onMenuOpen(View view);
    }

    /**
     * The registered flag keeps repeated attaches from registering twice. A pending focus is
     * replayed only after registration, because dispatch needs the bus.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        applyPosition();
        updateVisibility();
        if (!registered) {
            EventBus.getPrimaryBus().register(focusManager);
            registered = true;
        }
        if (pendingFocus) {
            focusManager.dispatchFocus();
            pendingFocus = false;
        }
    }

    /**
     * Unregisters before super so the manager gets no bus events once detached.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (registered) {
            EventBus.getPrimaryBus().unregister(focusManager);
            registered = false;
        }
        super.onDetachedFromWindow();
    }

    private boolean registered = false;

    private boolean pendingFocus = false;


    /**
     * Max width is size times ratio plus the horizontal padding, so the ratio measures only the
     * text area. A ratio of 0 or less leaves the max width as it is.
     */
    private void updateMaxWidth() {
        EditText editText = getComponentView();
        if (widthRatio > 0) {
            editText.setMaxWidth((int) (getSize() * widthRatio) + TextViewUtils.getHorizontalPadding(editText));
        }
    }


    /**
     * Clamps to 0.2–2, so 3.0 becomes 2, and with size 500 the text may grow to 1000 px plus
     * padding.
     */
    public void setManualWidthRatio(float ratio) {
        if (ratio < 0.2) {
            ratio = 0.2f;
        } else if (ratio > 2f) {
            ratio = 2f;
        }
        widthRatio = ratio;
        updateMaxWidth();
    }


    /**
     * Base width is the current width minus padding plus 8, and the ratio is that width divided by
     * size. Width 260 with padding 20 gives 248, and with size 400 the ratio is 0.62. It should
     * run before setWidthScale, which reuses baseWidth.
     */
    public void captureBaseWidth() {
        int padding = TextViewUtils.getHorizontalPadding(getComponentView());
        baseWidth = getComponentView().getWidth() - padding + 8;
        widthRatio = (float) baseWidth / (float) getSize();
        updateMaxWidth();
    }


    /**
     * Factor is clamped to 0.05–5 and scales the captured width: base 248, factor 1.5 and size 400
     * give a ratio of 0.93.
     */
    public void setWidthScale(float factor) {
        if (factor < 0.05) {
            factor = 0.05f;
        } else if (factor > 5f) {
            factor = 5f;
        }

        widthRatio = factor * (float) baseWidth / (float) getSize();
        updateMaxWidth();
    }

    /**
     * Unlike captureBaseWidth, this uses the full width with padding and does not update the max
     * width.
     */
    public void refreshWidthRatio() {
        int width = getComponentView().getWidth();
        widthRatio = width / (float) getSize();
    }

    public float getTextWidthRatio() {
        return widthRatio;
    }
}
