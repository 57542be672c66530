package com.LorreLio.potobase.service;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Environment;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.editor.entity.Editor;
import com.LorreLio.potobase.entity.ImageEntity;
import com.LorreLio.potobase.entity.prince.PrinceEntity;
import com.LorreLio.potobase.utils.PrefsUtil;
import com.LorreLio.potobase.utils.bitmap.BitmapDecoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;

/**
 * Saves a photo in the background: for the editor it decodes the source photo at the size the
 * photo-size setting gives and replays the editor's steps on it; for a poster or a collage it
 * draws what the screen handed over (its background and its photo cells). The JPEG goes to the
 * pictures folder, and the outcome is broadcast under the save's action.
 */
public class SaverService extends IntentService {

    public SaverService() {
        super("SaverService");
    }

    public static void start(Activity activity, Bundle extras, String action) {
        Intent intent = new Intent(activity, SaverService.class).setAction(action);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startService(intent);
    }

    /**
     * The long side of a saved photo: the photo-size setting, 2048 when unset.
     */
    static int outputSize() {
        String size = PrefsUtil.getString3("setting", "key_setting_photosize");
        return size == null ? 2048 : Integer.parseInt(size);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        try {
            Bitmap result = SaverActions.ACTION.equals(action) ? renderEditor(extras) : renderLayout(extras);
            progress(action, 0.9f);
            File file = write(result);
            Intent done = new Intent(action).putExtra(SaverReceiver.EXTRA_PATH, file.getAbsolutePath());
            sendBroadcast(done.setPackage(getPackageName()));
        } catch (Exception e) {
            e.printStackTrace();
            sendBroadcast(new Intent(action).setPackage(getPackageName())
                    .putExtra(SaverReceiver.EXTRA_ERROR, getString(R.string.failed)));
        }
    }

    private void progress(String action, float progress) {
        sendBroadcast(new Intent(action).setPackage(getPackageName())
                .putExtra(SaverReceiver.EXTRA_PROGRESS, progress));
    }

    private Bitmap renderEditor(Bundle extras) throws IOException {
        int size = outputSize();
        ImageEntity image = (ImageEntity) extras.getSerializable("imageentity");
        Bitmap bitmap = BitmapDecoder.getInstance().decode(image.getUrl(), size, size);
        if (bitmap == null) {
            throw new IOException("no photo at " + image.getUrl());
        }
        bitmap = scaleLongSide(bitmap, size);
        Serializable data = extras.getSerializable("data");
        if (data instanceof List) {
            List<?> editors = (List<?>) data;
            for (int i = 0; i < editors.size(); i++) {
                bitmap = ((Editor) editors.get(i)).apply(bitmap);
                progress(SaverActions.ACTION, 0.8f * (i + 1) / editors.size());
            }
        }
        return scaleLongSide(bitmap, size);
    }

    /**
     * The poster or collage: "c_ratio" (width over height), the background ("c_background", a
     * file drawn over the whole, else "c_color") and the photo cells of "c_layout".
     */
    private Bitmap renderLayout(Bundle extras) throws IOException {
        int size = outputSize();
        float ratio = extras.getFloat("c_ratio", 1f);
        int width = ratio >= 1 ? size : Math.round(size * ratio);
        int height = ratio >= 1 ? Math.round(size / ratio) : size;
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(extras.getInt("c_color", Color.WHITE));
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        String background = extras.getString("c_background");
        if (background != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(background);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, null, new RectF(0, 0, width, height), paint);
            }
        }
        Serializable layout = extras.getSerializable("c_layout");
        if (layout instanceof List) {
            for (Object item : (List<?>) layout) {
                PrinceEntity cell = (PrinceEntity) item;
                if (cell.getImage() == null) {
                    continue;
                }
                RectF photo = scaled(cell.getPhoto(), width, height);
                Bitmap bitmap = BitmapDecoder.getInstance().decode(cell.getImage().getUrl(),
                        Math.round(photo.width()), Math.round(photo.height()));
                if (bitmap == null) {
                    throw new IOException("no photo at " + cell.getImage().getUrl());
                }
                canvas.save();
                canvas.clipRect(scaled(cell.getCell(), width, height));
                canvas.drawBitmap(bitmap, null, photo, paint);
                canvas.restore();
            }
        }
        return result;
    }

    private static RectF scaled(float[] fractions, int width, int height) {
        return new RectF(fractions[0] * width, fractions[1] * height, fractions[2] * width, fractions[3] * height);
    }

    private static Bitmap scaleLongSide(Bitmap bitmap, int size) {
        float scale = size / (float) Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale == 1f) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    private File write(Bitmap bitmap) throws IOException {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                getString(R.string.app_name));
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("can't make " + dir);
        }
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }
}
