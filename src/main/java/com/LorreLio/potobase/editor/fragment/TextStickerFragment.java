/*
 * Runs the text-sticker editing panel, switching between the soft keyboard and font, color and
 * operation child panels that sit in one container, and sending style changes to the text editor
 * being edited. Each style callback writes to the editor an EditorHost supplies, if there is one,
 * and also to an editor passed in through setEditText. switchPanel is the single place that picks
 * a mode: it hides every child panel in one transaction, shows or creates the chosen one, sets the
 * button icons and resizes the area under the text. Without a host, a window layout watcher
 * measures the keyboard and, after a 300 ms debounce, records its height as the panel height. The
 * same panel height then sets the size of the keyboard slot. Panel height changes apply at once
 * when a host is present and are animated otherwise.
 */
package com.LorreLio.potobase.editor.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseFragment;
import com.LorreLio.potobase.editor.source.EditorSource;
import com.LorreLio.potobase.editor.listener.EditorListener;
import com.LorreLio.potobase.entity.FontDir;
import com.LorreLio.potobase.newcollage.view.ColorChooserFragment;
import com.LorreLio.potobase.newcollage.view.ColorChooserFragment.CollageListener;
import com.LorreLio.potobase.utils.AppSession;
import com.LorreLio.potobase.utils.TextViewUtils;
import com.LorreLio.potobase.utils.click.ClickListener;
import com.LorreLio.potobase.utils.display.DensityUtils;
import com.LorreLio.potobase.widget.hsvpicker.HsvColorListener;
import com.LorreLio.potobase.widget.stickertext.StickerEditText;
import com.LorreLio.potobase.widget.stickertext.StickerParentLayout;

import de.morrox.fontinator.utilities.TypefaceLoader;

/**
 * Acts as the listener for the operation, color-chooser and HSV picker panels it hosts. It
 * forwards color events to listeners found in onAttach and applies operation events to the editors
 * itself.
 */
public class TextStickerFragment extends BaseFragment implements EditorListener, OperationFragment.OperationListener, CollageListener, HsvColorListener {

    /**
     * The "from" value is read back in readArguments during onCreate and passed on to the font
     * chooser.
     */
    public static TextStickerFragment newInstance(String from) {
        Bundle bundle = new Bundle();
        bundle.putString("from", from);
        TextStickerFragment fragment = new TextStickerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private EditorSource callback;
    private EditorHost host;

    private FrameLayout panelContainer;
    private LinearLayout textPanel;
    private FontChooserFragment fontFragment;
    private ColorChooserFragment colorFragment;
    private OperationFragment operationFragment;
    private FragmentManager childManager;
    private FontDir fontDir;

    /**
     * Returns 0 for the keyboard or no panel, 1 for font, 2 for color and 3 for operation, as set
     * in switchPanel and hidePanel.
     */
    public int getPanelMode() {
        return panelMode;
    }

    private int panelMode;

    private ImageView keyboardButton;
    private ImageView fontButton;
    private ImageView colorButton;
    private ImageView operationButton;
    private LinearLayout doneButton;
    private RelativeLayout rootLayout;
    private View keyboardLayout;
    private StickerEditText editText;
    private StickerParentLayout touchLayout;

    /**
     * Height used for the keyboard panel. It is learned from the measured keyboard height or set
     * through setPanelHeight. It stays 0 until one of those happens.
     */
    private int panelHeight;
    private String from;

    private HsvColorListener pickerListener;
    private CollageListener layerListener;
    /**
     * Last measured gap below the visible window frame. The watcher uses it only to detect a
     * change between layouts.
     */
    private int keyboardHeight;
    /**
     * -1 means no baseline yet. The first layout pass records the gap that exists without a
     * keyboard, such as a navigation bar, so later readings can subtract it.
     */
    private int initialKeyboardHeight = -1;
    private int fontPanelHeight = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sticker_text, container, false);
        bindViews(view);
        setupListeners();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        syncPanelWithText();
    }

    /**
     * Picks the starting panel from whether the text is empty. With a host, empty text opens the
     * keyboard panel (mode 0) and non-empty text collapses everything (mode -50). Without a host,
     * only empty text acts, raising the keyboard without resizing (mode -1). If reading the text
     * throws, empty stays true and the keyboard path is taken.
     */
    public void syncPanelWithText() {
        if (isAdded()) {
            boolean empty = true;
            try {
                empty = TextUtils.isEmpty(getEditText().getText());
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (host != null) {
                if (empty) {
                    switchPanel(0);
                } else {
                    switchPanel(-50);
                }
            } else {
                if (empty) {
                    switchPanel(-1);
                }
            }
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // For each of the four roles, the parent fragment takes precedence over the activity. A
        // role that neither provides stays null, and every use checks for null.
        if (getParentFragment() instanceof EditorSource) {
            callback = (EditorSource) getParentFragment();
        } else if (context instanceof EditorSource) {
            callback = (EditorSource) context;
        }

        if (getParentFragment() instanceof EditorHost) {
            host = (EditorHost) getParentFragment();
        } else if (context instanceof EditorHost) {
            host = (EditorHost) context;
        }

        if (getParentFragment() instanceof HsvColorListener) {
            pickerListener = (HsvColorListener) getParentFragment();
        } else if (context instanceof HsvColorListener) {
            pickerListener = (HsvColorListener) context;
        }

        if (getParentFragment() instanceof CollageListener) {
            layerListener = (CollageListener) getParentFragment();
        } else if (context instanceof CollageListener) {
            layerListener = (CollageListener) context;
        }

    }

    /**
     * Only callback and host are cleared here. After this, getEditText falls back to the local
     * editor and finishEditing stops reporting.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
        host = null;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The keyboard watcher sits on the window's tree, which outlives this view; the next
        // onCreateView adds a new one.
        if (keyboardWatcher != null) {
            rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardWatcher);
            keyboardWatcher = null;
        }
    }

    /**
     * findView results are cast straight to the layout's widget types, so the layout must use
     * these exact classes for the ids.
     */
    private void bindViews(View view) {
        rootLayout = (RelativeLayout) findView(view, R.id.rela_root);
        keyboardButton = (ImageView) findView(view, R.id.btn_keyboard);
        colorButton = (ImageView) findView(view, R.id.btn_color);
        operationButton = (ImageView) findView(view, R.id.btn_operation);
        fontButton = (ImageView) findView(view, R.id.btn_font);
        doneButton = (LinearLayout) findView(view, R.id.btn_done);
        keyboardLayout = findView(view, R.id.layout_keyboard);
        textPanel = (LinearLayout) findView(view, R.id.text_panel);
        panelContainer = (FrameLayout) findView(view, R.id.panel_container);

    }

    /**
     * Handler on the thread that creates the fragment. It delays layoutRunnable so that several
     * layout passes during a keyboard animation produce one decision.
     */
    private Handler handler = new Handler();
    private ViewTreeObserver.OnGlobalLayoutListener keyboardWatcher;
    /**
     * Runs 300 ms after the last measured keyboard change. An offset above 250 px counts as an
     * open keyboard: its height becomes panelHeight, and a pending hide turns into a keyboard
     * panel of that height. An offset of 250 or less after a larger height was known counts as a
     * closed keyboard: if the keyboard panel was active, the layout collapses with mode -50.
     */
    private Runnable layoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (keyboardOffset > 250) {
                panelHeight = keyboardOffset;
                if (hidePending) {
                    setPanelHeight(panelHeight);
                    switchPanel(-1);
                }
            } else if (panelHeight > 250) {
            	if (panelMode == 0 && callback != null) {
                    // Cleared before collapsing so the keyboardLayout listener stops moving the
                    // editor on or off screen while the slot shrinks.
                    keyboardRequested = false;
                    switchPanel(-50);
                }
            }
        }
    };

    private void setupListeners() {
        if (host == null) {
            // Only without a host does this fragment watch the window for the keyboard itself.
            // setupListeners runs from onCreateView, after onAttach has set host. onDestroyView
            // removes it.
            rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardWatcher = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // getWindowVisibleDisplayFrame fills r with the part of the window not covered
                    // by system windows such as the soft keyboard.
                    Rect r = new Rect();
                    //r will be populated with the coordinates of your view that area still visible.
                    getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

                    // Example: root height 1920 and visible bottom 1800 give 120 on the first
                    // pass, which becomes the baseline. With the keyboard open and bottom at 1000,
                    // the gap is 920 and keyboardOffset is 800, above the 250 threshold.
                    int heightDiff = getActivity().getWindow().getDecorView().getRootView().getHeight() - r.bottom;

                    if (initialKeyboardHeight == -1) {
                        initialKeyboardHeight = heightDiff;
                    }

                    if (keyboardHeight != heightDiff) {
                        keyboardOffset = heightDiff - initialKeyboardHeight;
                        // Removing the earlier post before reposting means only the last change
                        // within 300 ms is acted on.
                        handler.removeCallbacks(layoutRunnable);
                        handler.postDelayed(layoutRunnable, 300);
                        keyboardHeight = heightDiff;
                    }

                }
            });
        }

        // While the keyboard is requested, each layout change of the keyboard slot compares its
        // height with panelHeight, or 200 dp when none is known. A slot at least that tall brings
        // the editor back. A shorter slot may move it off screen, as hideEditor decides.
        keyboardLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (keyboardRequested) {
                    int panelHeight = TextStickerFragment.this.panelHeight == 0 ? DensityUtils.dpToPx(200) : TextStickerFragment.this.panelHeight;
                    if (keyboardLayout.getHeight() >= panelHeight) {
                        restoreEditor();
                    } else {
                        hideEditor();
                    }

                }
            }
        });

        keyboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchPanel(0);

            }
        });

        fontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchPanel(1);

            }
        });

        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchPanel(2);

            }
        });

        operationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchPanel(3);

            }
        });

        // ClickListener is a project type with its own onViewClick entry point, distinct from the
        // plain OnClickListener used above.
        doneButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                finishEditing();

            }
        });

    }

    /**
     * Called from onCreate, so the fragment must be built with arguments as newInstance does, or
     * getArguments returns null. The operation panel reuses fontPanelHeight, so only two panel
     * heights are read.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        from = bundle.getString("from");
        childManager = getChildFragmentManager();
        fontPanelHeight = getResources().getDimensionPixelSize(R.dimen.sticker_text_fragment_container);
        colorPanelHeight = getResources().getDimensionPixelSize(R.dimen.fragment_custom_color_height);
    }

    /**
     * Builds one child transaction per call and commits it allowing state loss, so a call made
     * after state is saved does not throw. Every mode with a panel first hides all existing child
     * panels, then adds its own panel the first time or shows it again. Modes 0 to 3 notify the
     * host. Modes -1 and -50 do not, and -1 also leaves the height alone. Any other value changes
     * nothing but still commits an empty transaction.
     */
    public void switchPanel(int mode) {
        if (isAdded()) {
            FragmentTransaction transaction = childManager.beginTransaction();
            switch (mode) {
                // Raises the keyboard without resizing. layoutRunnable uses this after hidePanel
                // has set the slot height from the measured keyboard.
                case -1:
                    panelContainer.setVisibility(View.GONE);
                    panelMode = 0;
                    showKeyboard();
                    resetButtonIcons();
                    hideFragments(transaction);
                    keyboardButton.setImageResource(R.drawable.sticker_text_keyboard_selected);
                    break;

                // Collapses to nothing: resizing to 0 leaves no slot, no keyboard call is made,
                // and no button stays selected.
                case -50:
                    panelContainer.setVisibility(View.GONE);
                    panelMode = 0;
                    resizePanel(0);
                    resetButtonIcons();
                    hideFragments(transaction);
                    break;

                case 0:
                    panelContainer.setVisibility(View.GONE);
                    panelMode = 0;
                    showKeyboard();
                    resizePanel(panelHeight);
                    resetButtonIcons();
                    hideFragments(transaction);
                    keyboardButton.setImageResource(R.drawable.sticker_text_keyboard_selected);
                    if (host != null) {
                        host.onPanelChanged(0);
                    }
                    break;

                case 1:
                    panelMode = 1;
                    hideKeyboard();
                    resizePanel(fontPanelHeight);
                    resetButtonIcons();
                    hideFragments(transaction);
                    fontButton.setImageResource(R.drawable.sticker_text_font_selected);
                    // "default" is sent when no font has been chosen yet. fontDir is set only by
                    // onFontSelected when a local editor exists, so a font picked through the host
                    // editor alone is not remembered here.
                    String fontFile = "default";
                    if (fontDir != null) {
                        fontFile = fontDir.getFont().getFile();
                    }
                    // Each child panel is created once and then only hidden or shown. Later calls
                    // skip newInstance, so the initial font or color reaches the panel only when
                    // it is first created.
                    if (fontFragment == null) {
                        fontFragment = FontChooserFragment.newInstance(fontFile, from);
                        transaction.add(R.id.panel_container, fontFragment, "mFontChooserFragment");
                    } else {
                        transaction.show(fontFragment);
                    }
                    if (host != null) {
                        host.onPanelChanged(1);
                    }
                    break;

                case 2:
                    panelMode = 2;
                    hideKeyboard();
                    resizePanel(colorPanelHeight);
                    resetButtonIcons();
                    hideFragments(transaction);
                    colorButton.setImageResource(R.drawable.sticker_text_color_selected);
                    if (colorFragment == null) {
                        // The starting color comes from the shared AppSession selection when the
                        // panel is first created.
                        colorFragment = ColorChooserFragment.newInstance(AppSession.getInstance().getSelectedColor(), "textSticker");
                        transaction.add(R.id.panel_container, colorFragment, "mColorChooserFragment");
                    } else {
                        transaction.show(colorFragment);
                    }
                    if (host != null) {
                        host.onPanelChanged(2);
                    }
                    break;

                case 3:
                    panelMode = 3;
                    hideKeyboard();
                    resizePanel(fontPanelHeight);
                    resetButtonIcons();
                    hideFragments(transaction);
                    operationButton.setImageResource(R.drawable.sticker_text_gravity_left_selected);
                    if (operationFragment == null) {
                        operationFragment = OperationFragment.newInstance(0);
                        transaction.add(R.id.panel_container, operationFragment, "mOperationFragment");
                    } else {
                        transaction.show(operationFragment);
                    }
                    if (host != null) {
                        host.onPanelChanged(3);
                    }
                    break;

                default:
                    break;
            }

            // Commits even for the default case, so every call ends the transaction it began.
            transaction.commitAllowingStateLoss();
        }

    }

    private void resetButtonIcons() {
        keyboardButton.setImageResource(R.drawable.sticker_text_keyboard_unselected);
        fontButton.setImageResource(R.drawable.sticker_text_font_unselected);
        colorButton.setImageResource(R.drawable.sticker_text_color_unselected);
        operationButton.setImageResource(R.drawable.sticker_text_gravity_left_unselected);
    }

    /**
     * Null checks let this run before any panel has been created. Fragments not yet added are
     * skipped.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (fontFragment != null) {
            transaction.hide(fontFragment);
        }
        if (colorFragment != null) {
            transaction.hide(colorFragment);
        }
        if (operationFragment != null) {
            transaction.hide(operationFragment);
        }
    }

    /**
     * Undoes hideEditor: the text goes back to its own position, and the touch layout stops
     * intercepting touches.
     */
    public void restoreEditor() {
        if (editText != null) {
            if (touchLayout != null) {
                touchLayout.setTouchIntercept(false);
            }

            editText.setTranslationY(0);
            editText.onMovedBack();
        }
    }

    /**
     * Acts only while the keyboard slot is shorter than 200 dp. It then shifts the text up by 1000
     * px, off screen, and lets the touch layout intercept touches, so the text stays out of view
     * while the slot is small.
     */
    public void hideEditor() {
        if (editText != null) {
            if (keyboardLayout.getHeight() < DensityUtils.dpToPx(200)) {
                if (touchLayout != null) {
                    touchLayout.setTouchIntercept(true);
                }
                editText.setTranslationY(-1000);
                editText.onMovedOffscreen();

            }
        }
    }

    /**
     * Only runs while the fragment is added. The keyboard is hidden first, which also restores the
     * editor position. Without a callback, no result is reported and the edited flag stays as it
     * was.
     */
    public void finishEditing() {
        if (isAdded()) {
            hideKeyboard();
            resetButtonIcons();
            if (callback != null) {
                if (host != null && host.getEditor() != null) {
                    host.getEditor().clearFocus();
                }
                // edited is copied before it is cleared, so the callback receives the value from
                // this session and the next session starts at false.
                boolean e = edited;
                clearEdited();
                callback.onTextEditFinished(this, e);
            }
        }
    }

    /**
     * The host editor wins whenever the fragment is added and has a host, even if getEditor
     * returns null. Otherwise the editor from setEditText is returned, which may also be null.
     */
    public StickerEditText getEditText() {
        return isAdded() && host != null ? host.getEditor() : editText;
    }

    public void clearEdited() {
        edited = false;
    }

    @Override
    public void onFontSelected(Typeface typeface, FontDir fontDir) {
        if (isAdded() && host != null) {
            StickerEditText stickerEditText = host.getEditor();
            if (stickerEditText != null) {
                stickerEditText.setFontDir(fontDir);
                edited = true;
            }
        }
        if (editText != null) {
            editText.setTypeface(typeface);
            editText.setFontDir(fontDir);
            edited = true;
            this.fontDir = fontDir;
        }
    }

    @Override
    public void onBoldChanged(boolean enable) {
        // The two editors are made bold in different ways: the host editor through its paint's
        // fake-bold flag, the local editor through its own setBold.
        if (isAdded() && host != null) {
            EditText stickerEditText = host.getEditor();
            if (stickerEditText != null) {
                stickerEditText.getPaint().setFakeBoldText(enable);
                edited = true;
            }
        }
        if (editText != null) {
            editText.setBold(enable);
            edited = true;
        }
    }

    @Override
    public void onTransformChanged(TypefaceLoader.TRANSFORM transform) {
        if (isAdded() && host != null) {
            StickerEditText stickerEditText = host.getEditor();
            if (stickerEditText != null) {
                stickerEditText.setTransform(transform);
                edited = true;
            }
        }
        if (editText != null) {
            editText.setTransform(transform);
            edited = true;
        }
    }

    @Override
    public void onAlignmentChanged(OperationFragment.Alignment alignment) {
        if (isAdded() && host != null) {
            EditText stickerEditText = host.getEditor();
            if (stickerEditText != null) {
                // LEFT, CENTER and RIGHT map directly to Gravity values. Any other alignment
                // leaves gravity alone but still sets edited.
                switch (alignment) {
                    case LEFT:
                        stickerEditText.setGravity(Gravity.LEFT);
                        break;
                    case CENTER:
                        stickerEditText.setGravity(Gravity.CENTER);
                        break;
                    case RIGHT:
                        stickerEditText.setGravity(Gravity.RIGHT);
                        break;
                    default:
                        break;
                }
                edited = true;
            }
        }
        if (editText != null) {
            switch (alignment) {
                case LEFT:
                    editText.setGravity(Gravity.LEFT);
                    break;
                case CENTER:
                    editText.setGravity(Gravity.CENTER);
                    break;
                case RIGHT:
                    editText.setGravity(Gravity.RIGHT);
                    break;
                default:
                    break;
            }
            edited = true;
        }
    }

    @Override
    public void onAngleChanged(float angle) {

    }

    @Override
    public void onSizeChanged(float sizeScale) {
        // Turns the slider value into a scale centered on 50. For example, 50 gives 0, 100 gives
        // 0.25 and 0 gives -0.25. Both editors get the same value.
        sizeScale = (sizeScale - 50) / 100 / 2;
        if (isAdded() && host != null) {
            StickerEditText stickerEditText = host.getEditor();
            if (stickerEditText != null) {
                TextViewUtils.getInstance().applyTextScale(stickerEditText, sizeScale);
                edited = true;
            }
        }

        if (editText != null) {
            TextViewUtils.getInstance().applyTextScale(editText, sizeScale);
            edited = true;
        }

    }

    @Override
    public void onAlphaChanged(float alpha) {
        if (isAdded() && host != null) {
            EditText stickerEditText = host.getEditor();
            if (stickerEditText != null) {
                // The 0–100 slider maps to view alpha 0.0–1.0. For example, 40 becomes 0.4.
                stickerEditText.setAlpha(alpha / 100f);
                edited = true;
            }
        }

        if (editText != null) {
            editText.setAlpha(alpha / 100f);
            edited = true;
        }
    }

    @Override
    public void onSpacingChanged(float spacing) {
        // Divides by 100, so 25 becomes 0.25. When the host editor exists, only it is changed,
        // because the method returns before reaching the local editor.
        spacing = spacing / 100f;
        if (isAdded() && host != null) {
            StickerEditText stickerEditText = host.getEditor();
            if (stickerEditText != null) {
                TextViewUtils.getInstance().applyLetterSpacing(stickerEditText, spacing);
                edited = true;
                return;
            }
        }

        if (editText != null) {
            TextViewUtils.getInstance().applyLetterSpacing(editText, spacing);
            edited = true;
        }

    }


    @Override
    public void onColorChanged(int color, boolean isFinished) {
        // The picker events go unchanged to the HSV listener resolved in onAttach. Without one
        // they are dropped.
        if (pickerListener != null) {
            pickerListener.onColorChanged(color, isFinished);
        }

    }

    @Override
    public void onColorSelected(boolean selected, int color) {
        if (pickerListener != null) {
            pickerListener.onColorSelected(selected, color);
        }

    }

    /**
     * Layer color and opacity events go to the CollageListener resolved in onAttach, preferring
     * the parent fragment.
     */
    @Override
    public void onColorChosen(int x) {
        if (layerListener != null) {
            layerListener.onColorChosen(x);
        }

    }

    @Override
    public void onOpacityChanged(int opacity) {
        if (layerListener != null) {
            layerListener.onOpacityChanged(opacity);
        }

    }

    /**
     * True from showKeyboard until hideKeyboard or the collapse in layoutRunnable. While true,
     * keyboardLayout changes move the editor between on screen and off screen.
     */
    private boolean keyboardRequested;

    /**
     * With a host editor, the text is moved off screen unless the host reports it already hidden,
     * then it takes focus and the soft input is requested for it. The method returns there, so the
     * local editor is used only when no host editor is available.
     */
    public void showKeyboard() {
        keyboardRequested = true;
        if (isAdded() && host != null) {
            StickerEditText stickerEditText = host.getEditor();
            if (stickerEditText != null) {
                if (!host.isEditorHidden()) {
                    stickerEditText.setTranslationY(-1000);
                    stickerEditText.onMovedOffscreen();
                }
                stickerEditText.requestFocus();
                // showSoftInput with flags 0 asks the input method to show for this view, which
                // needs the view to have focus first.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(stickerEditText, 0);
                return;
            }
        }

        if (editText != null) {
            editText.requestFocus();
            StickerEditText stickerEditText = editText;
            if (stickerEditText != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(stickerEditText, 0);
            }
        }

    }

    public void hideKeyboard() {
        // The editor is restored before the flag is cleared, so text moved off for the keyboard
        // comes back even if no layout change follows.
        restoreEditor();
        keyboardRequested = false;

        if (isAdded()) {
            // The keyboard is closed through the focused view's window token. With no focused
            // view, nothing is hidden.
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Public and set by every style callback. It is read and reset only in finishEditing.
     */
    public boolean edited = false;

    public void setEditText(StickerEditText editText) {
        // An editor that starts empty is counted as edited right away, so finishing it still
        // reports a change.
        if (editText != null && TextUtils.isEmpty(editText.getText())) {
            edited = true;
        }
        this.editText = editText;
    }

    public void setTouchLayout(StickerParentLayout touchLayout) {
        this.touchLayout = touchLayout;
    }

    /**
     * Also stores the height, so a later mode 0 opens the keyboard slot at this size.
     */
    public void setPanelHeight(int height) {
        panelHeight = height;
        resizePanel(height);

    }

    /**
     * Supplies the editor in the host, takes panel mode changes (0–3) from switchPanel, and says
     * whether its editor is already hidden so showKeyboard does not move it again.
     */
    public interface EditorHost {
        StickerEditText getEditor();

        void onPanelChanged(int newPanelMode);

        boolean isEditorHidden();
    }

    private final String tag = "TextStickerFragment";
    private final int animationDuration = 200;

    private int panelStartHeight;
    private int panelTargetHeight;
    private int keyboardOffset;
    private int colorPanelHeight;

    private boolean canAnimate = true;


    /**
     * Read by layoutRunnable. While it is true, a measured keyboard also resizes the slot and
     * raises the keyboard with mode -1.
     */
    private boolean hidePending = false;
    /**
     * Setting it to true hides the panel at once. Setting it to false only clears the flag.
     */
    public void setHidePanelPending(boolean pending) {
        hidePending = pending;
        if (pending) {
            hidePanel();
        }
    }

    /**
     * Collapses without animation: all child panels are hidden, the slot height is set to 0
     * directly, and the color and operation panels are told. panelStartHeight is reset so a later
     * animation in progress does not start from a stale height.
     */
    public void hidePanel() {
        if (isAdded()) {
            FragmentTransaction transaction = childManager.beginTransaction();
            hideFragments(transaction);
            transaction.commitAllowingStateLoss();
            panelMode = 0;
            resetButtonIcons();
            panelStartHeight = 0;

            ViewGroup.LayoutParams params = keyboardLayout.getLayoutParams();
            params.height = 0;
            keyboardLayout.setLayoutParams(params);
            panelContainer.setVisibility(View.GONE);
            if (operationFragment != null) {
                operationFragment.onPanelHidden();
            }
            if (colorFragment != null) {
                colorFragment.onPanelHidden();
            }
        }
    }

    /**
     * Does nothing when the slot already has the requested height. With a host, the slot and
     * container jump straight to the target. Without one, an animation runs, and while it runs
     * only the target is updated. The running animator reads panelTargetHeight on every frame, so
     * it heads for the new value.
     */
    private void resizePanel(final int expected) {
        if (keyboardLayout.getHeight() != expected) {
            if (host != null) {
                panelTargetHeight = expected;
                panelStartHeight = keyboardLayout.getHeight();
                ViewGroup.LayoutParams params = keyboardLayout.getLayoutParams();
                ViewGroup.LayoutParams panelParams = panelContainer.getLayoutParams();
                // start + (target − start) is just the target. For example, start 300 and target
                // 600 give 600.
                params.height = panelStartHeight + (panelTargetHeight - panelStartHeight);
                panelParams.height = panelStartHeight + (panelTargetHeight - panelStartHeight);
                keyboardLayout.setLayoutParams(params);
                panelContainer.setLayoutParams(panelParams);
                // In mode 0 the container stays as switchPanel left it. Panel modes show it once
                // it has its height.
                if (panelMode != 0) {
                    panelContainer.setVisibility(View.VISIBLE);
                }
            } else {
                panelTargetHeight = expected;
                // canAnimate is false while an animation runs, so a second request does not start
                // another one.
                if (canAnimate) {
                    canAnimate = false;
                    panelStartHeight = keyboardLayout.getHeight();
                    animatePanelHeight();
                }
            }
        }
    }

    /**
     * Both the container and the keyboard slot get the same height on each frame: start + fraction
     * × (target − start). For example, going from 0 to 600, the frame at fraction 0.5 sets 300.
     * The animation lasts animationDuration, 200 ms.
     */
    private void animatePanelHeight() {
        final ViewGroup.LayoutParams containerParams = panelContainer.getLayoutParams();
        final ViewGroup.LayoutParams keyboardParams = keyboardLayout.getLayoutParams();
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(animationDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                containerParams.height = keyboardParams.height = (int) (panelStartHeight + value * (panelTargetHeight - panelStartHeight));
                panelContainer.setLayoutParams(containerParams);
                keyboardLayout.setLayoutParams(keyboardParams);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                canAnimate = true;
                if (panelMode != 0 && panelContainer.getVisibility() != View.VISIBLE) {
                    panelContainer.setVisibility(View.VISIBLE);
                }
            }
        });
        animator.start();

    }

}
