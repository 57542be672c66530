/*
 * Poster component that paints its background from a PosterBackgroundState: either an image file,
 * decoded and optionally filtered and blurred, or a plain colour. setState does all the work in
 * one call: it picks the scale type, decodes the file, and applies a filter and blur when the
 * state asks for them. Blurred images set on the main thread are processed by Rx jobs, and each
 * result is applied only if no newer state has replaced the one it was started for. getState hands
 * back the last state passed in.
 */
package com.LorreLio.potobase.postcard2.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.LorreLio.potobase.editor.utils.FilterApplier;
import com.LorreLio.potobase.postcard2.model.PosterBackgroundState;
import com.LorreLio.potobase.postcard2.model.PosterComponentBaseState;
import com.LorreLio.potobase.utils.ImageBlur;

import rx.schedulers.Schedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.android.schedulers.AndroidSchedulers;

public class PosterBackground extends ImageView implements PosterComponent {

    /**
     * Null until setState is called, so getState returns null before then.
     */
    private PosterBackgroundState state;

    public PosterBackground(Context context) {
        super(context);
    }

    public PosterBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PosterBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PosterBackground(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void reset() {
    }

    @Override
    public void setState(PosterComponentBaseState state) {


        // The assert runs only when assertions are enabled; otherwise a state of another type
        // fails at the cast with a ClassCastException.
        assert state instanceof PosterBackgroundState;

        this.state = (PosterBackgroundState) state;


        // CENTER_CROP stays for any imagemode other than "padding", which shows the image unscaled
        // in the centre.
        setScaleType(ScaleType.CENTER_CROP);

        if ("scale".equals(this.state.imagemode)) //scale background
        {
            setScaleType(ScaleType.CENTER_CROP);
        } else if ("padding".equals(this.state.imagemode)) {
            setScaleType(ScaleType.CENTER);
        }

        // White shows behind the image wherever it does not cover the view, such as around a small
        // picture under CENTER.
        setBackgroundColor(Color.WHITE);
        if (this.state.imagePath != null) {
            String source = this.state.imagePath;
            BitmapFactory.Options ops = new BitmapFactory.Options();
            if (this.state.bBlur) {
                // Blurred backgrounds are decoded subsampled, which cuts the cost of blurring an
                // image whose detail is lost anyway.
                ops.inSampleSize = 10;
                ops.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // On the main thread the blur runs as an Rx job; off it, all the work happens
                // synchronously on the calling thread.
                if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                    Bitmap sourceBmp = BitmapFactory.decodeFile(source, ops);
                    // A later setState replaces state, and this blur's result is then dropped.
                    final PosterBackgroundState current = this.state;
                    if (this.state.filter != null) {
                        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                            // With a filter, the blur and then the filter both run on the io
                            // scheduler, and only the final bitmap is delivered on the main
                            // thread.
                            ImageBlur.blurAsync(sourceBmp, this.state.blurRadius).subscribeOn(Schedulers.io())
                                    .observeOn(Schedulers.io())
                                    .map(new Func1<Bitmap, Bitmap>() {
                                        @Override
                                        public Bitmap call(Bitmap drawable) {

                                            return FilterApplier.apply(drawable, current.filter);
                                        }
                                    })
                                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Bitmap>() {
                                @Override
                                public void call(Bitmap drawable) {
                                    if (state == current) setImageBitmap(drawable);
                                }
                            });
                        } else {
                            setImageBitmap(ImageBlur.stackBlur(FilterApplier.apply(sourceBmp, this.state.filter), this.state.blurRadius));
                        }


                    } else {
                        // Without a filter, the blur runs on a new thread and its bitmap is
                        // applied on the main thread.
                        ImageBlur.blurAsync(sourceBmp, this.state.blurRadius).subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<Bitmap>() {
                                    @Override
                                    public void call(Bitmap drawable) {
                                        if (state == current) setImageBitmap(drawable);
                                    }
                                });
                    }

                } else {

                    // Off the main thread the filter is applied before the blur, and the bitmap is
                    // set directly.
                    if (this.state.filter != null) {
                        Bitmap sourceBmp = BitmapFactory.decodeFile(source, ops);
                        sourceBmp = FilterApplier.apply(sourceBmp, this.state.filter);
                        sourceBmp = ImageBlur.stackBlur(sourceBmp, this.state.blurRadius);
                        setImageBitmap(sourceBmp);

                    } else {
                        Bitmap sourceBmp = BitmapFactory.decodeFile(source, ops);
                        sourceBmp = ImageBlur.stackBlur(sourceBmp, this.state.blurRadius);
                        setImageBitmap(sourceBmp);
                    }
                }


            } else {
                // Unblurred images are decoded at full size with default options.
                Bitmap sourceBmp = BitmapFactory.decodeFile(source, ops);
                setImageBitmap(sourceBmp);
            }
        } else {
            // With no image, any earlier bitmap is cleared; a state marked for blur gets a white
            // background, any other gets the state's colour.
            setImageBitmap(null);

            int bgcolor = Color.WHITE;
            if (!this.state.bBlur)
                bgcolor = this.state.color;
            setBackgroundColor(bgcolor);

        }


    }

    @Override
    public PosterComponentBaseState getState() {
        return state;
    }
}
