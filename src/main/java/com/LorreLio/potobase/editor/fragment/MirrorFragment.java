/*
 * Shows four mirror direction buttons: right, left, bottom and top. Tapping one highlights only
 * its icon, stores the direction, and posts a MirrorEvent with it on the primary event bus.
 * Tapping the current direction again does nothing. reset clears the highlight and sets the
 * direction to INVALID without posting, and the owner can read the current choice through
 * getMirrorType.
 */
package com.LorreLio.potobase.editor.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseFragment;
import com.LorreLio.potobase.event.EventBus;
import com.LorreLio.potobase.event.MirrorEvent;
import com.LorreLio.potobase.widget.mirrorview.MirrorImageView;

public class MirrorFragment extends BaseFragment{
    private ImageView rightImage;
    private ImageView leftImage;
    private ImageView bottomImage;
    private ImageView topImage;
    private View rightFrame;
    private View leftFrame;
    private View bottomFrame;
    private View topFrame;
    /**
     * Null until the first tap or reset; a tap sets it to the chosen direction, and reset sets it
     * to INVALID.
     */
    private MirrorImageView.MirrorType mirrorType;

    public static MirrorFragment newInstance(int index){
        Bundle bundle = new Bundle();
        bundle.putInt("index",index);
        MirrorFragment fragment = new MirrorFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_mirror, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void bindViews(View view){
        rightFrame = findView(view, R.id.frame_right);
        leftFrame = findView(view,R.id.frame_left);
        bottomFrame = findView(view,R.id.frame_bottom);
        topFrame = findView(view,R.id.frame_top);
        rightImage = (ImageView) findView(view,R.id.img_right);
        leftImage = (ImageView) findView(view,R.id.img_left);
        bottomImage = (ImageView) findView(view,R.id.img_bottom);
        topImage = (ImageView) findView(view,R.id.img_top);

        setClickListeners(rightFrame,leftFrame,bottomFrame,topFrame);
    }

    /**
     * Returns all four icons to their unselected image. Each accepted tap calls this first, so
     * exactly one icon is shown as selected afterwards.
     */
    private void clearSelection(){
        rightImage.setImageResource(R.drawable.editor_mirror_right_unselected);
        leftImage.setImageResource(R.drawable.editor_mirror_left_unselected);
        bottomImage.setImageResource(R.drawable.editor_mirror_bottom_unselected);
        topImage.setImageResource(R.drawable.editor_mirror_top_unselected);
    }

    /**
     * Clears the highlight and the direction without posting a MirrorEvent, so nothing on the bus
     * is told of the reset.
     */
    public void reset(){
        clearSelection();
        mirrorType = MirrorImageView.MirrorType.INVALID;
    }

    /**
     * Returns null if neither a tap nor reset has happened yet.
     */
    public MirrorImageView.MirrorType getMirrorType(){
        return mirrorType;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Each branch acts only when the tapped direction differs from the stored one, so repeated
        // taps post no duplicate event. After reset, any direction counts as a new one.
        switch (v.getId()){
            case R.id.frame_right:
                if (MirrorImageView.MirrorType.RIGHT != mirrorType){
                    clearSelection();
                    rightImage.setImageResource(R.drawable.editor_mirror_right_selected);
                    mirrorType = MirrorImageView.MirrorType.RIGHT;
                    EventBus.getPrimaryBus().post(new MirrorEvent(MirrorImageView.MirrorType.RIGHT));
                }
                break;
            case R.id.frame_left:
                if (MirrorImageView.MirrorType.LEFT != mirrorType){

                    clearSelection();
                    leftImage.setImageResource(R.drawable.editor_mirror_left_selected);
                    mirrorType = MirrorImageView.MirrorType.LEFT;
                    EventBus.getPrimaryBus().post(new MirrorEvent(MirrorImageView.MirrorType.LEFT));
                }
                break;
            case R.id.frame_bottom:
                if (MirrorImageView.MirrorType.BOTTOM != mirrorType){

                    clearSelection();
                    bottomImage.setImageResource(R.drawable.editor_mirror_bottom_selected);
                    mirrorType = MirrorImageView.MirrorType.BOTTOM;
                    EventBus.getPrimaryBus().post(new MirrorEvent(MirrorImageView.MirrorType.BOTTOM));
                }
                break;
            case R.id.frame_top:
                if (MirrorImageView.MirrorType.TOP != mirrorType){

                    clearSelection();
                    topImage.setImageResource(R.drawable.editor_mirror_top_selected);
                    mirrorType = MirrorImageView.MirrorType.TOP;
                    EventBus.getPrimaryBus().post(new MirrorEvent(MirrorImageView.MirrorType.TOP));
                }
                break;
        }
    }
}
