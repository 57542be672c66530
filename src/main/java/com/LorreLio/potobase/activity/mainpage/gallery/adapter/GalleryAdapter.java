package com.LorreLio.potobase.activity.mainpage.gallery.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

/**
 * The photo grid's row parts, shared by the picker's adapters.
 */
public class GalleryAdapter {

    /**
     * One photo cell: the thumbnail and its chosen mark.
     */
    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public View chosenView;

        public ImageViewHolder(View itemView) {
            super(itemView);
        }
    }
}
