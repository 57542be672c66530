package com.LorreLio.potobase.postcard2.view;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.activity.BaseAdSaverActivity;
import com.LorreLio.potobase.activity.scer.ImageScerActivity;
import com.LorreLio.potobase.base.MainBaseActivity;
import com.LorreLio.potobase.entity.ImageEntity;
import com.LorreLio.potobase.entity.poster.PosterBundle;
import com.LorreLio.potobase.imagepicker.ImagePickerActivity;
import com.LorreLio.potobase.newcollage.view.widget.emperor.PrinceView;
import com.LorreLio.potobase.postcard2.model.PosterBackgroundState;
import com.LorreLio.potobase.postcard2.model.PosterBundlePaserUtil;
import com.LorreLio.potobase.postcard2.viewmodel.PostcardSession;
import com.LorreLio.potobase.postcard2.viewmodel.PosterSaverAction;
import com.LorreLio.potobase.service.SaverReceiver;
import com.LorreLio.potobase.utils.DeepLinkRouter;
import com.LorreLio.potobase.utils.newsvg.SvgLoader;
import com.LorreLio.potobase.widget.RatioLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The poster editor for the session's template, placed from its config.json at the template's
 * aspect: a PosterBackground over the whole page, the photo cells of a PosterEmperorLayout (one
 * per frame, from SvgLoader) and the template's PosterCalendarView, if it has one. Two steps:
 * filling the cells (a tap on a cell asks the picker for its photo; one finger moves a photo,
 * two zoom it, a shared border drags), then the finished poster, whose cells take no touches and
 * which Save hands to the saver. Nothing takes touches before startEditing.
 */
public class PosterFragment extends Fragment {

    private static final int STEP_PHOTOS = 0;
    private static final int STEP_DONE = 1;
    private static final int REQUEST_PHOTO = 7;

    private final List<PrinceView> cells = new ArrayList<>();
    private Toolbar toolbar;
    private PosterBundle bundle;
    private RatioLayout frame;
    private PercentRelativeLayout page;
    private PosterEmperorLayout cellLayout;
    private int step = STEP_PHOTOS;
    private int pickedCell;
    private boolean editing;
    /** False from the first change (a photo, a move, a dragged border) until the saver writes it. */
    private boolean saved = true;
    private final SaverReceiver saverReceiver = new SaverReceiver() {
        @Override
        public void onSaved(String path) {
            saved = true;
        }

        @Override
        public void onProgress(float progress) {
        }

        @Override
        public void onFailed(String message) {
        }
    };

    /** The bar that shows the step's title. */
    public void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        bundle = PostcardSession.getInstance().getViewModel().currentSelectedBundle();
        getContext().registerReceiver(saverReceiver, new IntentFilter(PosterSaverAction.ACTION));
        cells.clear();
        page = new PercentRelativeLayout(getContext());
        PosterBackgroundState background = new PosterBackgroundState();
        background.color = Color.WHITE;
        if (bundle.background != null) {
            background.setImagePath(new File(bundle.getPath(), bundle.background).getPath());
        }
        PosterBackground backgroundView = new PosterBackground(getContext());
        backgroundView.setState(background);
        page.addView(backgroundView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        cellLayout = new PosterEmperorLayout(getContext());
        cellLayout.setSvgLayout(SvgLoader.getInstance().load(bundle));
        cellLayout.setTouchIntercept(true);
        for (int i = 0; i < cellLayout.getChildCount(); i++) {
            cells.add((PrinceView) cellLayout.getChildAt(i));
        }
        page.addView(cellLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (bundle.calendar != null) {
            PosterCalendarView calendar = new PosterCalendarView(getContext(), true);
            calendar.setState(bundle.calendar);
            page.addView(calendar);
        }

        frame = new RatioLayout(getContext());
        frame.setRatio(ratio());
        frame.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Every touch passes here first: a tap on a cell picks its photo, a drag while editing
        // changes the poster.
        final GestureDetector gestures = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            /** Takes a touch on any editable cell, an empty one too, so that its tap ends here. */
            @Override
            public boolean onDown(MotionEvent e) {
                return cellAt(e.getX() - frame.getLeft(), e.getY() - frame.getTop()) >= 0;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int cell = cellAt(e.getX() - frame.getLeft(), e.getY() - frame.getTop());
                if (cell >= 0) {
                    pickPhoto(cell);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                saved &= !editable();
                return false;
            }
        });
        FrameLayout root = new FrameLayout(getContext()) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                return gestures.onTouchEvent(ev) | super.dispatchTouchEvent(ev);
            }
        };
        root.addView(frame, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        return root;
    }

    /** Width over height of the template. */
    private float ratio() {
        return (float) PosterBundlePaserUtil.getWidth(bundle) / PosterBundlePaserUtil.getHeight(bundle);
    }

    private boolean editable() {
        return editing && step == STEP_PHOTOS;
    }

    /** The cell under the point of the page, -1 for none or while the cells are not editable. */
    private int cellAt(float x, float y) {
        for (int i = 0; editable() && i < cells.size(); i++) {
            PrinceView cell = cells.get(i);
            if (x >= cell.getLeft() && x < cell.getRight() && y >= cell.getTop() && y < cell.getBottom()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The picker hook: asks the image picker for one photo for the cell (its index in the
     * template's frames), to come back through onPhotoPicked.
     */
    protected void pickPhoto(int cell) {
        pickedCell = cell;
        ImagePickerActivity.startForResult(this, REQUEST_PHOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PHOTO && resultCode == Activity.RESULT_OK) {
            onPhotoPicked(pickedCell, (ImageEntity) data.getSerializableExtra(ImagePickerActivity.EXTRA_IMAGE));
        }
    }

    /** Puts the picked photo in the cell, centre-cropped. */
    public void onPhotoPicked(int cell, ImageEntity image) {
        cells.get(cell).setImage(image);
        saved = false;
    }

    public boolean isLastStep() {
        return step == STEP_DONE;
    }

    /** Goes on to the finished poster; the step changes at once, animate or not. */
    public void nextStep(boolean animate) {
        if (step < STEP_DONE) {
            step++;
        }
        showStep();
    }

    /** The cells take touches, and the bar shows the step and its action. */
    public void startEditing() {
        if (!isAdded()) {
            return;
        }
        editing = true;
        showStep();
    }

    private void showStep() {
        cellLayout.setTouchIntercept(!editable());
        if (toolbar != null) {
            toolbar.setTitle(step == STEP_PHOTOS ? R.string.poster_step_photos : R.string.poster_step_done);
        }
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Hands the poster to the saver route as EditDetailActivity does: its ratio, a PNG of the page
     * without its cells at the template's size ("c_background") and the cells in frame order
     * ("c_layout").
     */
    public void save() {
        File background = new File(getContext().getCacheDir(), "poster_background.png");
        int width = PosterBundlePaserUtil.getWidth(bundle), height = PosterBundlePaserUtil.getHeight(bundle);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale((float) width / page.getWidth(), (float) height / page.getHeight());
        cellLayout.setVisibility(View.INVISIBLE);
        page.draw(canvas);
        cellLayout.setVisibility(View.VISIBLE);
        try (FileOutputStream out = new FileOutputStream(background)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            ((MainBaseActivity) getActivity()).showToastRes(R.string.failed);
            return;
        }
        Bundle extras = new Bundle();
        ImageScerActivity.putViewBounds(extras, frame);
        extras.putString("saver_action", PosterSaverAction.ACTION);
        extras.putFloat("c_ratio", ratio());
        extras.putString("c_background", background.getPath());
        extras.putSerializable("c_layout", cellLayout.getReversedEntities());
        DeepLinkRouter.route(getActivity(), DeepLinkRouter.toUri(BaseAdSaverActivity.saverCallback), extras);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getContext().unregisterReceiver(saverReceiver);
    }

    public boolean isSaved() {
        return saved;
    }

    /** Hides the poster while the activity's flying image stands in for it. */
    public void setTransitionMode(boolean transition) {
        frame.setVisibility(transition ? View.INVISIBLE : View.VISIBLE);
    }

    /** The poster's rect on screen. */
    public Rect getContentRect() {
        Rect rect = new Rect();
        frame.getGlobalVisibleRect(rect);
        return rect;
    }

    /** The poster as shown, for the exit transition; null before it is laid out. */
    public Bitmap getPreviewBitmap() {
        if (frame.getWidth() == 0 || frame.getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        frame.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Nothing to do: startEditing follows. */
    public void onEnterTransitionEnd() {
    }
}
