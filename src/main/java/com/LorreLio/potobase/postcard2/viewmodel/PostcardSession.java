package com.LorreLio.potobase.postcard2.viewmodel;

import android.widget.ImageView;

/**
 * Hands the poster list's view model and the tapped cover from one poster screen to the next.
 */
public class PostcardSession {

    private static final PostcardSession instance = new PostcardSession();

    private PostcardListViewModel viewModel;
    private ImageView sourceView;

    public static PostcardSession getInstance() {
        return instance;
    }

    public PostcardListViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(PostcardListViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public ImageView getSourceView() {
        return sourceView;
    }

    public void setSourceView(ImageView sourceView) {
        this.sourceView = sourceView;
    }
}
