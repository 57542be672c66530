package com.LorreLio.potobase.service;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.editor.entity.Editor;
import com.LorreLio.potobase.entity.ImageEntity;
import com.LorreLio.potobase.entity.StickerEntity;
import com.LorreLio.potobase.entity.StickerParentEntity;
import com.LorreLio.potobase.entity.TextStickerEntity;
import com.LorreLio.potobase.entity.prince.PrinceEntity;
import com.LorreLio.potobase.utils.FontDirHelper;
import com.LorreLio.potobase.utils.PrefsUtil;
import com.LorreLio.potobase.utils.bitmap.BitmapDecoder;

import de.morrox.fontinator.utilities.TypefaceLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.List;

/**
 * Saves a photo in the background: for the editor it decodes the source photo at the size the
 * photo-size setting gives and replays the editor's steps and stickers on it; for a poster or a
 * collage it draws what the screen handed over (its background and its photo cells). The JPEG
 * goes to the pictures folder, and the outcome is broadcast under the save's action.
 */
public class SaverService extends IntentService {

    private static final String ASSET_PREFIX = "file:///android_asset/";
    /** As on the stage: StickerView's image long side and StickerEditText's base text size. */
    private static final float STICKER_SIZE = 1f / 3;
    private static final float TEXT_SIZE_SP = 28f;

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
        String size = PrefsUtil.getString("setting", "key_setting_photosize");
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

    /**
     * Decoded no smaller than the setting (so a crop keeps its detail), edited, brought to the
     * setting's long side, then the stickers on top.
     */
    private Bitmap renderEditor(Bundle extras) throws IOException {
        int size = outputSize();
        ImageEntity image = (ImageEntity) extras.getSerializable("imageentity");
        Bitmap bitmap = BitmapDecoder.getInstance().decode(image.getUrl(), size, size);
        if (bitmap == null) {
            throw new IOException("no photo at " + image.getUrl());
        }
        Serializable data = extras.getSerializable("data");
        if (data instanceof List) {
            List<?> editors = (List<?>) data;
            for (int i = 0; i < editors.size(); i++) {
                bitmap = ((Editor) editors.get(i)).apply(bitmap);
                progress(SaverActions.ACTION, 0.8f * (i + 1) / editors.size());
            }
        }
        bitmap = scaleLongSide(bitmap, size);
        Serializable stickers = extras.getSerializable("editor_stickers");
        if (stickers instanceof List && !((List<?>) stickers).isEmpty()) {
            bitmap = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
            Rect stage = extras.getParcelable("scer_bounds");
            int stageWidth = stage != null && stage.width() > 0 ? stage.width()
                    : getResources().getDisplayMetrics().widthPixels;
            drawStickers(new Canvas(bitmap), (List<?>) stickers, bitmap.getWidth(), bitmap.getHeight(), stageWidth);
        }
        return bitmap;
    }

    /**
     * Each sticker as on the editor's stage, which the photo fills: centred at its offset from
     * the centre (in stage widths), turned about that point; the stage is stageWidth pixels wide
     * on screen ("scer_bounds"), which sets how large a text's sp size is on the photo.
     */
    private void drawStickers(Canvas canvas, List<?> stickers, int width, int height, float stageWidth)
            throws IOException {
        for (Object item : stickers) {
            StickerParentEntity sticker = (StickerParentEntity) item;
            canvas.save();
            canvas.translate(width / 2f + sticker.getPositionX() * width, height / 2f + sticker.getPositionY() * width);
            canvas.rotate(sticker.getRotate());
            if (sticker instanceof StickerEntity) {
                drawImageSticker(canvas, (StickerEntity) sticker, width);
            } else {
                drawTextSticker(canvas, (TextStickerEntity) sticker, width / stageWidth, width);
            }
            canvas.restore();
        }
    }

    /**
     * The image's long side is a third of the width times the sticker's scale.
     */
    private void drawImageSticker(Canvas canvas, StickerEntity sticker, int width) throws IOException {
        String path = sticker.getImgPath();
        Bitmap image;
        try (InputStream in = path.startsWith(ASSET_PREFIX) ? getAssets().open(path.substring(ASSET_PREFIX.length()))
                : getContentResolver().openInputStream(Uri.parse(path))) {
            image = BitmapFactory.decodeStream(in);
        }
        if (image == null) {
            throw new IOException("no sticker at " + path);
        }
        float scale = width * STICKER_SIZE * sticker.getScale() / Math.max(image.getWidth(), image.getHeight());
        canvas.scale(scale, scale);
        canvas.drawBitmap(image, -image.getWidth() / 2f, -image.getHeight() / 2f, new Paint(Paint.FILTER_BITMAP_FLAG));
    }

    /**
     * The text as its edit text shows it, every size times photoPerStage: the base size times the
     * scale, lines no wider than the width ratio (when set) of the stage, the font, bold, capitals, colour
     * and alpha, line spacing, alignment and the shadow.
     */
    private void drawTextSticker(Canvas canvas, TextStickerEntity sticker, float photoPerStage, int width) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP * sticker.getScale(),
                getResources().getDisplayMetrics()) * photoPerStage);
        paint.setColor(sticker.getColor());
        paint.setAlpha(Math.round(Color.alpha(sticker.getColor()) * sticker.getAlpha()));
        paint.setFakeBoldText(sticker.isBold());
        if (sticker.getFontDir() != null) {
            paint.setTypeface(FontDirHelper.resolveFont(sticker.getFontDir()));
        }
        float shadow = sticker.getShadow_distance_scale() * paint.getTextSize();
        if (shadow != 0) {
            paint.setShadowLayer(Math.max(1f, shadow), shadow, shadow,
                    Color.argb(Math.round(128 * sticker.getAlpha()), 0, 0, 0));
        }
        String text = sticker.getTransform() == TypefaceLoader.TRANSFORM.UPPERCASE
                ? sticker.getText().toUpperCase() : sticker.getText();
        float desired = Layout.getDesiredWidth(text, paint);
        int lineWidth = (int) Math.ceil(sticker.getWidthRatio() > 0
                ? Math.min(desired, sticker.getWidthRatio() * width) : desired);
        int gravity = Gravity.getAbsoluteGravity(sticker.getGravity(), 0) & Gravity.HORIZONTAL_GRAVITY_MASK;
        StaticLayout layout = new StaticLayout(text, paint, Math.max(1, lineWidth),
                gravity == Gravity.CENTER_HORIZONTAL ? Layout.Alignment.ALIGN_CENTER
                        : gravity == Gravity.RIGHT ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_NORMAL,
                1f + sticker.getVerticalSpacing(), 0f, true);
        canvas.translate(-lineWidth / 2f, -layout.getHeight() / 2f);
        layout.draw(canvas);
    }

    /**
     * The poster or collage: "c_ratio" (width over height), the background ("c_background", a
     * file drawn over the whole, or "c_texture", a tile repeated at its own size, else "c_color")
     * and the photo cells of "c_layout".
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
        String texture = extras.getString("c_texture");
        if (texture != null) {
            Paint tiles = new Paint();
            tiles.setShader(new BitmapShader(BitmapFactory.decodeFile(texture), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            canvas.drawPaint(tiles);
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
