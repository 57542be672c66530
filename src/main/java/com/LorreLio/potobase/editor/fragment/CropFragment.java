package com.LorreLio.potobase.editor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseFragment;
import com.LorreLio.potobase.editor.event.ImageProcessEvent;
import com.LorreLio.potobase.event.EventBus;
import com.LorreLio.potobase.widget.cropview.CropView;

/**
 * The crop panel: the frame's ratio, turns by 90 degrees and flips. Ratios go to the bus as
 * CropView.CropMode, turns and flips as ImageProcessEvents on the photo on screen. The panel keeps
 * the sum of them as one turn followed by flips, which is what CropEditor redoes.
 */
public class CropFragment extends BaseFragment {

    private static final int[] MODE_IDS = {R.id.crop_free, R.id.crop_1_1, R.id.crop_3_4, R.id.crop_4_3,
            R.id.crop_9_16, R.id.crop_16_9};

    private int angle;
    private boolean flipX;
    private boolean flipY;
    private View view;

    public static CropFragment newInstance(int index) {
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        CropFragment fragment = new CropFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_edit_crop, container, false);
        for (int id : MODE_IDS) {
            setClickListeners(findView(view, id));
        }
        setClickListeners(findView(view, R.id.crop_rotate_left), findView(view, R.id.crop_rotate_right),
                findView(view, R.id.crop_flip_x), findView(view, R.id.crop_flip_y));
        selectMode(0);
        return view;
    }

    /**
     * No turn, no flip, the free ratio marked.
     */
    public void reset() {
        angle = 0;
        flipX = false;
        flipY = false;
        selectMode(0);
    }

    private void selectMode(int index) {
        if (view != null) {
            for (int i = 0; i < MODE_IDS.length; i++) {
                view.findViewById(MODE_IDS[i]).setSelected(i == index);
            }
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < MODE_IDS.length; i++) {
            if (v.getId() == MODE_IDS[i]) {
                selectMode(i);
                EventBus.getPrimaryBus().post(CropView.CropMode.values()[i]);
                return;
            }
        }
        switch (v.getId()) {
            case R.id.crop_rotate_left:
                rotate(-90);
                break;
            case R.id.crop_rotate_right:
                rotate(90);
                break;
            case R.id.crop_flip_x:
                flipX = !flipX;
                EventBus.getPrimaryBus().post(new ImageProcessEvent(0, -1, 1));
                break;
            case R.id.crop_flip_y:
                flipY = !flipY;
                EventBus.getPrimaryBus().post(new ImageProcessEvent(0, 1, -1));
                break;
        }
    }

    /**
     * A turn after one flip turns the other way in the kept order (turn first, flip after).
     */
    private void rotate(int degrees) {
        angle = ((angle + (flipX ^ flipY ? -degrees : degrees)) % 360 + 360) % 360;
        EventBus.getPrimaryBus().post(new ImageProcessEvent(degrees, 1, 1));
    }

    /**
     * The turn in degrees, 0..270, done before the flips.
     */
    public int getAngle() {
        return angle;
    }

    public boolean getFlipX() {
        return flipX;
    }

    public boolean getFlipY() {
        return flipY;
    }
}
