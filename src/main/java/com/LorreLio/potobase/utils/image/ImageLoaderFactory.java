package com.LorreLio.potobase.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.LorreLio.potobase.base.ResourceUtil;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

/**
 * The app's image loading, on Picasso: load a path, file or Uri, shape the request, load it into
 * a view.
 */
public class ImageLoaderFactory {

    public static class ImageLoader {

        private final Picasso picasso;

        private ImageLoader(Context context) {
            picasso = Picasso.with(context);
        }

        public static ImageLoader with(Context context) {
            return new ImageLoader(context);
        }

        /**
         * For images of a material package. Picasso reads another package's resources from the
         * package named in an android.resource Uri, so the app's loader serves every package.
         */
        public static ImageLoader withPackage(String packageName) {
            return new ImageLoader(ResourceUtil.getAppContext());
        }

        public Request load(String path) {
            return new Request(picasso.load(path));
        }

        public Request load(File file) {
            return new Request(picasso.load(file));
        }

        public Request load(Uri uri) {
            return new Request(picasso.load(uri));
        }
    }

    /**
     * One load; each call returns the same request.
     */
    public static class Request {

        private final RequestCreator creator;
        private boolean resized;

        Request(RequestCreator creator) {
            this.creator = creator;
        }

        /**
         * Picasso always decodes to a bitmap; kept for the callers' chains.
         */
        public Request asBitmap() {
            return this;
        }

        /**
         * No fade-in.
         */
        public Request dontAnimate() {
            creator.noFade();
            return this;
        }

        public Request format(Bitmap.Config config) {
            creator.config(config);
            return this;
        }

        public Request override(int width, int height) {
            creator.resize(width, height);
            resized = true;
            return this;
        }

        /**
         * Fills the given size, or the view's, cutting the overflow.
         */
        public Request centerCrop() {
            if (!resized) {
                creator.fit();
            }
            creator.centerCrop();
            return this;
        }

        /**
         * Fits inside the given size, or the view's.
         */
        public Request fitCenter() {
            if (!resized) {
                creator.fit();
            }
            creator.centerInside();
            return this;
        }

        public void into(ImageView view) {
            creator.into(view);
        }

        public void into(ImageView view, Callback callback) {
            creator.into(view, callback);
        }
    }
}
