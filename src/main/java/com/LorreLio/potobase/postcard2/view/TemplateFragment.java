/*
 * Shows the selected template's cover and delivers the template package's path through
 * TemplateCallback, downloading it first when it is not on disk. setViewModel must be called
 * before the view is created, because onCreateView reads the cover from the view model straight
 * away. setTransitionMode and getContentRect use coverView, so they only work after onCreateView
 * has run.
 */
package com.LorreLio.potobase.postcard2.view;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.AndroidException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.postcard2.viewmodel.PostcardListViewModel;
import com.LorreLio.potobase.utils.download.DownloadEventBus;
import com.squareup.picasso.Picasso;

/**
 * Shows the chosen template's cover while its package is fetched, then hands over to the editor
 * through the callback.
 */
public class TemplateFragment extends Fragment {

    public interface TemplateCallback {
        void onComplete(Throwable throwable, String bundleId);
    }

    private PostcardListViewModel viewModel;
    private ImageView coverView;

    public void setViewModel(PostcardListViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        coverView = (ImageView) inflater.inflate(R.layout.fragment_template, container, false);
        String cover = viewModel.currentCoverUri();
        if (cover != null && !"noUrl".equals(cover)) {
            Picasso.with(getContext()).load(cover.startsWith("/") ? "file://" + cover : cover).into(coverView);
        }
        return coverView;
    }

    /**
     * Hides the cover while the activity's transition image stands in for it.
     */
    public void setTransitionMode(boolean transition) {
        coverView.setVisibility(transition ? View.INVISIBLE : View.VISIBLE);
    }

    public Rect getContentRect() {
        Rect rect = new Rect();
        coverView.getGlobalVisibleRect(rect);
        return rect;
    }

    /**
     * Downloads the template unless it is on disk already.
     */
    public void loadTemplate(final TemplateCallback callback) {
        // A template already on disk is reported at once with a null error.
        if (viewModel.currentTemplateIsExists()) {
            callback.onComplete(null, viewModel.getCurrentPosterPath());
            return;
        }
        // The download listener passes its error and path straight to the callback; progress is
        // ignored.
        String task = viewModel.downloadCurrentTemp(new DownloadEventBus.DownloadListener() {
            @Override
            public void onProgress(String taskId, long count, long total) {
            }

            @Override
            public void onComplete(String taskId, AndroidException e, String path) {
                callback.onComplete(e, path);
            }
        });
        // A null task id means no download started, so the failure is reported at once with the
        // download_failed text.
        if (task == null) {
            callback.onComplete(new AndroidException("download failed", new Throwable(getString(R.string.download_failed))), null);
        }
    }
}
