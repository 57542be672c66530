/*
 * Lists the device's photos grouped by folder and lets the user act on them in one of three modes
 * chosen at start. On start, a background query builds the buckets from MediaStore; the main
 * thread then hands them to the folder list and shows the first bucket in a three-column grid. A
 * tap on a photo goes through onImageTapped, which finishes with a result, opens the editor, or
 * marks the photo in the chosen list that drives the Done label. The selfie path skips the query
 * and goes through takePhoto and onActivityResult instead, with cameraFile carrying the shot's
 * file between them.
 */
package com.LorreLio.potobase.imagepicker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.editor.activity.EditDetailActivity;
import com.LorreLio.potobase.newcollage.CollageActivity;
import com.LorreLio.potobase.entity.ImageBucket;
import com.LorreLio.potobase.entity.ImageEntity;
import com.LorreLio.potobase.utils.Position;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The device's photos by folder, as MediaStore lists them ("All photos" first), in one of three
 * modes: a tapped photo opens the editor (MODE_EDIT, the enhance URL), or comes back as the
 * result (MODE_SINGLE), or is marked among 2 to 9 that Done lays out in a collage (MODE_MULTI,
 * the collage URL). Opened by
 * the selfie URL, it takes a photo with the camera app instead and opens the editor on that.
 */
public class ImagePickerActivity extends BaseActivity {

    /**
     * Read in setupViews; when it is absent, the intent's URI decides the mode.
     */
    public static final String EXTRA_MODE = "picker_mode";
    /**
     * MODE_SINGLE's result: the ImageEntity picked.
     */
    public static final String EXTRA_IMAGE = "picker_image";
    public static final int MODE_EDIT = 0;
    public static final int MODE_SINGLE = 1;
    public static final int MODE_MULTI = 2;
    public static final int MIN_COUNT = 2;
    public static final int MAX_COUNT = 9;
    /**
     * Request code for the camera app, checked in onActivityResult.
     */
    private static final int REQUEST_CAMERA = 1;

    private int mode;
    private File cameraFile;
    /**
     * Photos marked in MODE_MULTI, in tap order; this list is what Done passes to the collage.
     */
    private final ArrayList<ImageEntity> chosen = new ArrayList<>();
    private final List<ImageBucket> buckets = new ArrayList<>();
    private ImageAdapter imageAdapter;
    private RecyclerView bucketList;
    private View bucketView;
    private TextView doneView;

    /**
     * One photo for a result: RESULT_OK with EXTRA_IMAGE.
     */
    public static void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(intent(activity, MODE_SINGLE), requestCode);
    }

    /**
     * One photo for the fragment's result: RESULT_OK with EXTRA_IMAGE.
     */
    public static void startForResult(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(intent(fragment.getContext(), MODE_SINGLE), requestCode);
    }

    private static Intent intent(Context context, int mode) {
        return new Intent(context, ImagePickerActivity.class).putExtra(EXTRA_MODE, mode);
    }

    @Override
    protected void bindViews() {
        setContentView(R.layout.activity_image_picker);
    }

    @Override
    protected void setupViews() {
        // An explicit EXTRA_MODE wins over the URI. Without it, the collage host gives MODE_MULTI,
        // and any other host or no URI gives MODE_EDIT.
        boolean collage = getIntent().getData() != null && "collage".equals(getIntent().getData().getHost());
        mode = getIntent().getIntExtra(EXTRA_MODE, collage ? MODE_MULTI : MODE_EDIT);
        bucketView = findViewCompat(R.id.layout_bucket);
        doneView = findViewCompat(R.id.tv_done);
        bucketList = findViewCompat(R.id.recycler_buckets);
        bucketList.setLayoutManager(new LinearLayoutManager(this));
        RecyclerView grid = findViewCompat(R.id.recycler_images);
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        imageAdapter = new ImageAdapter(this, null, new ImageAdapter.OnImageToggleListener() {
            @Override
            public boolean onImageToggle(ImageEntity entity, ImageView imageView) {
                return onImageTapped(entity, imageView);
            }
        });
        grid.setAdapter(imageAdapter);
        // Only MODE_MULTI shows Done; updateDone starts it with a count of 0 and disabled.
        if (mode == MODE_MULTI) {
            doneView.setVisibility(View.VISIBLE);
            updateDone();
        }
        setClickListeners(findViewCompat(R.id.img_back), bucketView, doneView);
    }

    @Override
    protected void loadData() {
        // The selfie host never loads the grid; the screen only starts the camera and hands the
        // shot to the editor.
        if (getIntent().getData() != null && "selfie".equals(getIntent().getData().getHost())) {
            takePhoto();
            return;
        }
        // The MediaStore query runs on an io thread, and the buckets are shown on the main thread,
        // where the adapter and list set up in setupViews live.
        Observable.fromCallable(new Callable<List<ImageBucket>>() {
            @Override
            public List<ImageBucket> call() {
                return queryBuckets();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<ImageBucket>>() {
                    @Override
                    public void call(List<ImageBucket> result) {
                        showBuckets(result);
                    }
                });
    }

    private void showBuckets(List<ImageBucket> result) {
        // The list is empty when the device has no photos; then the grid gets null entities and
        // the folder list stays empty.
        buckets.addAll(result);
        bucketList.setAdapter(new BucketAdapter(this, (LinearLayout) bucketView, buckets,
                new BucketAdapter.OnBucketSelectListener() {
                    @Override
                    public void onBucketSelected(ImageBucket bucket) {
                        // Choosing a folder closes the list; a null bucket just closes it and
                        // leaves the grid as it was.
                        bucketList.setVisibility(View.GONE);
                        if (bucket != null) {
                            imageAdapter.setEntities(bucket.getImages());
                        }
                    }
                }));
        // The first bucket is All photos whenever the list isn't empty, so the grid opens on every
        // photo.
        imageAdapter.setEntities(buckets.isEmpty() ? null : buckets.get(0).getImages());
    }

    /**
     * Newest first; a photo is in "All photos" and in its folder's bucket, as one entity.
     */
    private List<ImageBucket> queryBuckets() {
        ImageBucket all = new ImageBucket("all", getString(R.string.picker_all_photos));
        // Insertion order is kept and rows arrive newest first, so folders end up ordered by their
        // newest photo.
        Map<String, ImageBucket> folders = new LinkedHashMap<>();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                        MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT},
                null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    ImageEntity entity = entity(string(cursor, MediaStore.Images.Media._ID),
                            string(cursor, MediaStore.Images.Media.DATA),
                            cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH)),
                            cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT)), false);
                    String bucketId = string(cursor, MediaStore.Images.Media.BUCKET_ID);
                    ImageBucket folder = folders.get(bucketId);
                    if (folder == null) {
                        // A folder's bucket is made on that folder's first row and named from that
                        // row's display name.
                        folder = new ImageBucket(bucketId, string(cursor, MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                        folders.put(bucketId, folder);
                    }
                    folder.getImages().add(entity);
                    all.getImages().add(entity);
                }
            } finally {
                cursor.close();
            }
        }
        List<ImageBucket> result = new ArrayList<>();
        // With no photos the result is empty, rather than holding an All photos bucket with
        // nothing in it.
        if (all.getCount() > 0) {
            result.add(all);
            result.addAll(folders.values());
        }
        return result;
    }

    private static String string(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    /**
     * A size MediaStore doesn't know is read from the file.
     */
    private static ImageEntity entity(String id, String path, int width, int height, boolean fromCamera) {
        // Zero or negative sizes are read from the file header only: inJustDecodeBounds fills
        // outWidth and outHeight without loading pixels. The camera shot always takes this path,
        // since it passes 0 by 0.
        if (width <= 0 || height <= 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            width = options.outWidth;
            height = options.outHeight;
        }
        return new ImageEntity(id, path, width, height, fromCamera);
    }

    /**
     * Returns whether the photo is marked now (only MODE_MULTI marks).
     */
    private boolean onImageTapped(ImageEntity entity, ImageView imageView) {
        if (mode == MODE_SINGLE) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_IMAGE, entity));
            finish();
        } else if (mode == MODE_MULTI) {
            // remove finds the photo through ImageEntity's equals, so a second tap on a marked
            // photo unmarks it and returns false.
            if (chosen.remove(entity)) {
                updateDone();
            } else if (chosen.size() >= MAX_COUNT) {
                // With 9 photos marked, a tenth tap only shows a toast; unmarking one makes room
                // again.
                showToast(getString(R.string.picker_max, MAX_COUNT));
            } else {
                chosen.add(entity);
                updateDone();
                return true;
            }
        } else {
            // MODE_EDIT opens the editor from the tapped thumbnail's position and view.
            EditDetailActivity.launch(this, Position.fromView(imageView), imageView, entity);
        }
        return false;
    }

    private void updateDone() {
        doneView.setText(getString(R.string.picker_done, chosen.size()));
        // Done works from 2 photos: with 1 marked, it shows a count of 1 and is disabled.
        doneView.setEnabled(chosen.size() >= MIN_COUNT);
    }

    /**
     * The camera app writes into a new file of the app's Pictures folder, shared through the
     * app's FileProvider.
     */
    private void takePhoto() {
        // A millisecond time in the name gives each shot a new file in the app's Pictures folder,
        // which mkdirs creates if it is missing.
        cameraFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "selfie_" + System.currentTimeMillis() + ".jpg");
        cameraFile.getParentFile().mkdirs();
        // The authority is the package name plus .fileprovider, so it must match the provider the
        // manifest declares; the write grant lets the camera app write to that URI.
        Uri output = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", cameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, output)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            // With no camera app this screen has nothing to show, so it toasts and closes.
            showToast(getString(R.string.picker_no_camera));
            finish();
        }
    }

    /**
     * A shot opens the editor; either way the screen closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA) {
            // A zero-length file means no image was written, so the editor isn't opened even on
            // RESULT_OK. The entity has no id, and there is no position or view to animate from.
            if (resultCode == RESULT_OK && cameraFile.length() > 0) {
                EditDetailActivity.launch(this, null, null,
                        entity(null, cameraFile.getAbsolutePath(), 0, 0, true));
            }
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.layout_bucket:
                // The folder header toggles the folder list open and shut.
                bucketList.setVisibility(bucketList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.tv_done:
                // The count is checked here as well as through the disabled state, so fewer than 2
                // photos never reach the collage.
                if (chosen.size() >= MIN_COUNT) {
                    CollageActivity.start(this, chosen);
                    finish();
                }
                break;
        }
    }
}
