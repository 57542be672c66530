package com.LorreLio.potobase.postcard2.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.postcard2.viewmodel.PostcardListViewModel;
import com.LorreLio.potobase.postcard2.viewmodel.PostcardSession;

import java.io.File;

/**
 * The poster editor: the downloaded template of the session's view model.
 */
public class PosterFragment extends Fragment {

    private Toolbar toolbar;
    private ImageView posterView;
    private boolean saved = true;

    public void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        posterView = (ImageView) inflater.inflate(R.layout.fragment_template, container, false);
        PostcardListViewModel viewModel = PostcardSession.getInstance().getViewModel();
        String path = viewModel == null ? null : viewModel.getCurrentPosterPath();
        if (path != null) {
            posterView.setImageBitmap(BitmapFactory.decodeFile(new File(path, "cover.jpg").getPath()));
        }
        return posterView;
    }

    public boolean isLastStep() {
        return true;
    }

    public void nextStep(boolean animate) {
    }

    public void save() {
        saved = true;
    }

    public boolean isSaved() {
        return saved;
    }

    public void setTransitionMode(boolean transition) {
        posterView.setVisibility(transition ? View.INVISIBLE : View.VISIBLE);
    }

    public Rect getContentRect() {
        Rect rect = new Rect();
        posterView.getGlobalVisibleRect(rect);
        return rect;
    }

    public Bitmap getPreviewBitmap() {
        return null;
    }

    public void onEnterTransitionEnd() {
    }

    public void startEditing() {
    }
}
