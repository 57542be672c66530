/*
 * Posts the chosen focus shape to the primary event bus, and hands the slider's strength to a
 * listener only when the user lets go of the bar. The host sends strength and focus geometry back
 * through applyStrength and applyFocus, which store them and call render. render keeps the decoded
 * photo per Uri and the blurred copy per strength level. Moving the focus therefore only
 * re-composites, a strength change re-blurs, and a new Uri redoes both. The strength listener must
 * be set before the user touches the bar, or that change is dropped.
 */
package com.LorreLio.potobase.editor.fragment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseFragment;
import com.LorreLio.potobase.editor.event.FocusTypeEvent;
import com.LorreLio.potobase.event.EventBus;
import com.LorreLio.potobase.utils.BitmapProcessor;
import com.LorreLio.potobase.utils.ImageBlur;
import com.LorreLio.potobase.utils.bitmap.BitmapSaver;
import com.LorreLio.potobase.widget.cropview.FocusView;

/**
 * The focus panel: the shape (to the bus as a FocusTypeEvent) and the blur strength level, 0..3.
 * It renders the committed photo sharp inside the focus and blurred outside into the view the
 * screen gives.
 */
public class FocusFragment extends BaseFragment {

    /**
     * Seeds both the stored strength and the slider's starting progress.
     */
    private static final int DEFAULT_STRENGTH = 1;

    private FocusStrengthListener strengthListener;
    private int strength = DEFAULT_STRENGTH;
    private int shape = FocusView.SHAPE_ROUND;
    private float centerX = 0.5f;
    private float centerY = 0.5f;
    private float radius = 0.3f;
    private float feather = 0.3f;
    private Uri sharpUri;
    private Bitmap sharp;
    private Bitmap blurred;
    /**
     * Strength level that blurred was made for; -1 matches no level, so the next render re-blurs.
     */
    private int blurredStrength = -1;

    public static FocusFragment newInstance(int index) {
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        FocusFragment fragment = new FocusFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The blur radius in pixels for a strength level on a photo of that width.
     */
    public static int blurRadius(int strengthType, int width) {
        // Integer division runs before the floor, e.g. width 1200 at strength 1 gives 1200*2/60 =
        // 40 px, at strength 3 gives 80 px, and width 50 at strength 0 gives 0, raised to 2.
        return Math.max(2, width * (strengthType + 1) / 60);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_focus, container, false);
        setClickListeners(findView(view, R.id.focus_round), findView(view, R.id.focus_linear));
        SeekBar seekBar = findView(view, R.id.seek_focus_strength);
        // Built from the stored strength, so a recreated view shows the last level rather than the
        // default.
        seekBar.setProgress(strength);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (strengthListener != null) {
                    // The progress is not stored here; strength only changes when the host calls
                    // applyStrength.
                    strengthListener.onStrengthChanged(seekBar.getProgress());
                }
            }
        });
        return view;
    }

    @Override
    public void onClick(View v) {
        // Any clicked view other than focus_linear maps to the round shape.
        EventBus.getPrimaryBus().post(new FocusTypeEvent(v.getId() == R.id.focus_linear
                ? FocusView.SHAPE_LINEAR : FocusView.SHAPE_ROUND));
    }

    public void setStrengthListener(FocusStrengthListener strengthListener) {
        this.strengthListener = strengthListener;
    }

    public void applyStrength(ImageView target, Uri uri, int strengthType) {
        strength = strengthType;
        render(target, uri);
    }

    /**
     * Takes a FocusView report: cx, then values[0] with the centre's y, the radius and the
     * feather.
     */
    public void applyFocus(ImageView target, Uri uri, int shape, float cx, float[]... values) {
        // values must hold at least one array with at least three floats, or the indexing throws.
        this.shape = shape;
        centerX = cx;
        centerY = values[0][0];
        radius = values[0][1];
        feather = values[0][2];
        render(target, uri);
    }

    private void render(ImageView target, Uri uri) {
        // uri must be non-null; on the first call sharpUri is null, so equals is false and the
        // photo loads.
        if (!uri.equals(sharpUri)) {
            sharpUri = uri;
            sharp = BitmapSaver.getInstance().loadBitmap(uri);
            // A new photo invalidates the old blur even if the strength level is unchanged.
            blurredStrength = -1;
        }
        // If the load fails, target is left as it was, and a later call with the same Uri does not
        // try the load again.
        if (sharp == null) {
            return;
        }
        if (blurredStrength != strength) {
            blurred = ImageBlur.stackBlur(sharp, blurRadius(strength, sharp.getWidth()));
            blurredStrength = strength;
        }
        boolean round = shape == FocusView.SHAPE_ROUND;
        // The round shape ignores the stored feather and uses FocusView.ROUND_FEATHER, so feather
        // only affects the linear shape.
        target.setImageBitmap(BitmapProcessor.getInstance().focus(sharp, blurred, round, centerX, centerY, radius,
                round ? FocusView.ROUND_FEATHER : feather));
    }

    /**
     * The blur strength level.
     */
    public int getFocusType() {
        return strength;
    }

    public int getShape() {
        return shape;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getRadius() {
        return radius;
    }

    public float getOuterRadius() {
        // Returns the same value as getRadius.
        return radius;
    }

    public float getFeather() {
        return feather;
    }

    public interface FocusStrengthListener {
        void onStrengthChanged(int strengthType);
    }
}
