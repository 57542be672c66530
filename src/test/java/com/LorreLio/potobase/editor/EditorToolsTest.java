/*
 * Builds each photo editor tool under Robolectric on a bitmap the test paints or on synthetic
 * touches, then checks the pixels and sizes the tool produces. Where a tool has a replay entity
 * (CropEditor, MirrorEditor, BrushEditor), the test builds that entity from the on-screen view's
 * state and requires its output to equal the preview bitmap, so the preview and save paths must
 * stay in step. Fragments are added to the activity's content frame with commitNow, so their views
 * exist before a test touches them. The filter test waits on a callback. The crop-panel test
 * routes events through the primary bus to a local subscriber.
 */
package com.LorreLio.potobase.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.LorreLio.potobase.Idle;
import com.LorreLio.potobase.R;
import com.LorreLio.potobase.editor.entity.BrushEditor;
import com.LorreLio.potobase.editor.entity.CropEditor;
import com.LorreLio.potobase.editor.entity.MirrorEditor;
import com.LorreLio.potobase.editor.event.ImageProcessEvent;
import com.LorreLio.potobase.editor.fragment.AdjustFragment;
import com.LorreLio.potobase.editor.fragment.CropFragment;
import com.LorreLio.potobase.editor.fragment.TextStickerFragment;
import com.LorreLio.potobase.editor.utils.FilterApplier;
import com.LorreLio.potobase.editor.utils.FilterTask;
import com.LorreLio.potobase.entity.Filter2Proxy;
import com.LorreLio.potobase.entity.StickerBundle;
import com.LorreLio.potobase.entity.StickerEntity;
import com.LorreLio.potobase.entity.StickerImageInfoBundle;
import com.LorreLio.potobase.entity.StickerParentEntity;
import com.LorreLio.potobase.entity.TextStickerEntity;
import com.LorreLio.potobase.event.EventBus;
import com.LorreLio.potobase.utils.BitmapProcessor;
import com.LorreLio.potobase.utils.StickerManager;
import com.LorreLio.potobase.utils.font.FontNameResolver;
import com.LorreLio.potobase.widget.cropview.CropImageView;
import com.LorreLio.potobase.widget.cropview.CropView;
import com.LorreLio.potobase.widget.hsvpicker.HSVPicker;
import com.LorreLio.potobase.widget.hsvpicker.HsvColorListener;
import com.LorreLio.potobase.widget.hsvpicker.HsvPickerFragment;
import com.LorreLio.potobase.widget.mirrorview.MirrorImageView;
import com.LorreLio.potobase.widget.mosaic.MosaicView;
import com.LorreLio.potobase.widget.pieceview.FocusManager;
import com.LorreLio.potobase.widget.pieceview.StickerView;
import com.LorreLio.potobase.widget.stickertext.StickerParentLayout;
import com.LorreLio.potobase.widget.stickertext.TextSticker;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Each editor tool on a photo the test paints, through the classes the editor screen drives: the
 * preview on screen and the recorded Editor that the saver replays.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorToolsTest {

    /**
     * JUnit 4 makes a new instance of the class for each test method, so this initializer gives
     * every test its own activity and fragment manager.
     */
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    /** Left half red, right half blue, a white mark in the top left quarter. */
    private static Bitmap photo(int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLUE);
        // The clip limits the next fill to the left half, and the blue from the previous fill
        // stays on the right. For a 40x20 photo, red covers x 0 to 19.
        canvas.clipRect(0, 0, w / 2, h);
        canvas.drawColor(Color.RED);
        // The mark lands at (w/8, h/8). For the 80x40 mirror photo that is (10, 5), the pixel the
        // mirror test looks for.
        bitmap.setPixel(w / 8, h / 8, Color.WHITE);
        return bitmap;
    }

    /**
     * Measures with EXACTLY specs and lays out at the origin, so a view gets its size without
     * being attached to a window. The crop and mosaic views read their own size when they compute
     * rects, so each test calls this before using them.
     */
    private static void layout(View view, int w, int h) {
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
    }

    private <T extends Fragment> T attach(T fragment) {
        // commitNow runs the transaction at once, so the fragment's view exists when this returns
        // and the later getView() calls don't return null.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private static Bitmap shown(ImageView view) {
        // The cast holds only while the view's drawable is a BitmapDrawable, which is what
        // setImageBitmap installs.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and the event time are both set to now. The final 0 is the meta state. The
        // event is recycled after dispatch because obtain takes it from a shared pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void saturationZeroGivesGrey() {
        AdjustFragment adjust = attach(AdjustFragment.newInstance(0));
        ImageView target = new ImageView(activity);
        target.setImageBitmap(photo(40, 20));
        adjust.reset();
        // previewAdjust has to put the adjusted bitmap back into target, because shown() reads the
        // result from there.
        adjust.previewAdjust(target, AdjustFragment.SATURATION, 0);

        // (5, 15) lies in the red left half of the 40x20 photo, away from the white mark at (5,
        // 2). At saturation 0 its three channels must agree to within 1.
        int pixel = shown(target).getPixel(5, 15);
        assertEquals(Color.red(pixel), Color.green(pixel), 1);
        assertEquals(Color.red(pixel), Color.blue(pixel), 1);
        // Besides drawing the change, the fragment must record the chosen value.
        assertEquals(0, adjust.getSaturation());
    }

    @Test
    public void cropOneToOneGivesASquareOnScreenAndInTheReplay() {
        CropView cropView = new CropView(activity);
        // The crop frame and the image are both laid out at 200x100. The image shows a 400x200
        // photo with FIT_XY, so one view pixel stands for two photo pixels in each direction.
        layout(cropView, 200, 100);
        cropView.setCropMode(CropView.CropMode.RATIO_1_1);
        CropImageView image = new CropImageView(activity, null);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setImageBitmap(photo(400, 200));
        layout(image, 200, 100);

        // RATIO_1_1 on a 200x100 view must give a 100x100 rect in view coordinates. Cropping the
        // shown image with that rect keeps the on-screen size.
        Rect rect = cropView.getCroppedRect();
        Bitmap cropped = image.getCroppedBitmap(rect.left, rect.top, rect.width(), rect.height());
        assertEquals(100, cropped.getWidth());
        assertEquals(100, cropped.getHeight());
        // CropEditor takes the crop as fractions of the image. Applying those same fractions to
        // the full 400x200 photo gives 200x200, twice the on-screen crop.
        Bitmap replayed = new CropEditor(cropView.getCroppedRatioRect(), 0, false, false).apply(photo(400, 200));
        assertEquals(200, replayed.getWidth());
        assertEquals(200, replayed.getHeight());
    }

    /** Applies the crop panel's events to the photo as the editor screen does. */
    public static class Screen {
        /**
         * The current image. The test seeds it before registering, and each handled event replaces
         * it.
         */
        Bitmap bitmap;

        @Subscribe
        public void onProcess(ImageProcessEvent event) {
            // Each event works on the previous result, so the clicks build up in order: turn,
            // flip, turn.
            bitmap = BitmapProcessor.getInstance().process(bitmap, event.getValues());
        }
    }

    @Test
    public void turnsAndFlipsOnScreenMatchTheirReplay() {
        CropFragment crop = attach(CropFragment.newInstance(0));
        Screen screen = new Screen();
        screen.bitmap = photo(60, 40);
        // The assertion right after the first click depends on the bus delivering the event to
        // screen during performClick.
        EventBus.getPrimaryBus().register(screen);
        try {
            crop.reset();
            crop.getView().findViewById(R.id.crop_rotate_right).performClick();
            // One right turn of the 60x40 photo swaps its sides to 40x60.
            assertEquals(40, screen.bitmap.getWidth());
            assertEquals(60, screen.bitmap.getHeight());
            crop.getView().findViewById(R.id.crop_flip_x).performClick();
            crop.getView().findViewById(R.id.crop_rotate_right).performClick();
        } finally {
            // Unregistering in finally keeps a failed assertion from leaving screen subscribed to
            // the shared primary bus.
            EventBus.getPrimaryBus().unregister(screen);
        }
        // The replay uses the whole image (the 0..1 rect) together with the angle and flip flags
        // the fragment built up over the three clicks. On a fresh photo it must match the
        // step-by-step bitmap pixel for pixel.
        Bitmap replayed = new CropEditor(new android.graphics.RectF(0, 0, 1, 1), crop.getAngle(),
                crop.getFlipY(), crop.getFlipX()).apply(photo(60, 40));
        assertTrue(replayed.sameAs(screen.bitmap));
    }

    @Test
    public void mirrorLeftCopiesTheLeftHalf() {
        MirrorImageView mirror = new MirrorImageView(activity);
        // The view is never laid out. The test uses only the mirror matrix it holds for the chosen
        // type.
        mirror.setMirrorType(MirrorImageView.MirrorType.LEFT);
        Bitmap source = photo(80, 40);
        Bitmap result = BitmapProcessor.getInstance().process(source, MirrorImageView.MirrorType.LEFT,
                mirror.getMirrorMatrix());

        // With LEFT, the left half is reflected onto the right, so x 70 of the 80-wide photo reads
        // red instead of blue.
        assertEquals(Color.RED, result.getPixel(70, 20));
        // The white mark at x 10 reflects to 79 - 10 = 69, and the original mark stays at (10, 5).
        assertEquals(Color.WHITE, result.getPixel(79 - 10, 5));
        assertEquals(Color.WHITE, result.getPixel(10, 5));
        // MirrorEditor stores the matrix's nine values for replay. Applied to the same source, it
        // must reproduce the processor's output exactly.
        float[] values = new float[9];
        mirror.getMirrorMatrix().getValues(values);
        assertTrue(new MirrorEditor(MirrorImageView.MirrorType.LEFT, values).apply(source).sameAs(result));
    }

    @Test
    public void mosaicTurnsAPaintedPathIntoBlocksAndUndoRedoStepThroughIt() {
        Bitmap base = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // Red follows x and green follows y, so no two pixels are equal. Any block of identical
        // pixels can only come from the mosaic.
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                base.setPixel(x, y, Color.rgb(x, y, 100));
            }
        }
        MosaicView mosaic = new MosaicView(activity);
        // The listener appends hasUndo and then hasRedo on each call, so the last two entries
        // always hold the latest status.
        final List<Boolean> status = new ArrayList<>();
        mosaic.setOnRedoAndUndoStatusChangeListener(new MosaicView.MosaicStatusListener() {
            @Override
            public void onStatusChanged(boolean hasUndoPaths, boolean hasRedoPaths) {
                status.add(hasUndoPaths);
                status.add(hasRedoPaths);
            }
        });
        mosaic.setBaseBitmap(base);
        layout(mosaic, 200, 200);
        // With a 20-pixel grid, (40, 100) and (59, 119) fall in the same cell, which spans x 40 to
        // 59 and y 100 to 119. (60, 100) starts the next cell to the right.
        mosaic.setGridWidth(20);
        mosaic.setPathWidth(30);
        // The stroke runs along y 110 from x 10 to 190. At path width 30 it covers about y 95 to
        // 125, so (50, 20) stays untouched.
        touch(mosaic, MotionEvent.ACTION_DOWN, 10, 110);
        touch(mosaic, MotionEvent.ACTION_MOVE, 100, 110);
        touch(mosaic, MotionEvent.ACTION_UP, 190, 110);

        Bitmap painted = mosaic.getBitmap();
        assertEquals(painted.getPixel(40, 100), painted.getPixel(59, 119));
        assertNotEquals(painted.getPixel(40, 100), painted.getPixel(60, 100));
        assertEquals(base.getPixel(50, 20), painted.getPixel(50, 20));
        // A BrushEditor rebuilt from the view's two paints, its canvas rect and its recorded paths
        // must redraw the same mosaic onto the plain base.
        Bitmap replayed = new BrushEditor(mosaic.getDefaultPathPaint(), mosaic.getDefaultMosaicPaint(),
                mosaic.getCanvasRect(), mosaic.getMosaicPaths()).apply(base);
        assertTrue(replayed.sameAs(painted));

        // There is only one stroke, so undo returns to the base and redo brings back the painted
        // result.
        mosaic.undo();
        assertTrue(mosaic.getBitmap().sameAs(base));
        mosaic.redo();
        assertTrue(mosaic.getBitmap().sameAs(painted));
        // After redo, the listener's last report must show undo available and redo not.
        assertEquals(true, status.get(status.size() - 2));
        assertEquals(false, status.get(status.size() - 1));
    }

    @Test
    public void aFilterChangesTheColours() throws Exception {
        Bitmap source = photo(20, 20);
        final Bitmap[] filtered = new Bitmap[1];
        Filter2Proxy sepia = Filter2Proxy.presets().get(1);
        // FilterTask reports through a callback that may run off the test thread. The one-slot
        // array lets the anonymous class hand the bitmap back. onFailed leaves the slot null.
        new FilterTask(source, "test").apply(sepia, new FilterTask.FilterTaskCallback() {
            @Override
            public void onFiltered(Bitmap bitmap) {
                filtered[0] = bitmap;
            }

            @Override
            public void onFailed() {
            }
        });
        // Polls every 10 ms for up to 5 seconds. If no result arrives, filtered[0] is still null
        // and the getPixel call below throws.
        long end = System.currentTimeMillis() + 5000;
        while (filtered[0] == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // (15, 10) is in the blue right half of the 20x20 photo. After the preset, red must exceed
        // blue there.
        int blue = filtered[0].getPixel(15, 10);
        assertTrue(Color.red(blue) > Color.blue(blue));
        // With 0f as the last argument, applyFilter must return pixels identical to the source.
        assertTrue(FilterApplier.applyFilter(source, sepia, 0f).sameAs(source));
    }

    @Test
    public void aStickerAndATextStickerSitOnTheStage() throws Exception {
        // The test needs the first local bundle to hold at least three images, with the third
        // flagged by isNeedBlack.
        StickerBundle bundle = StickerManager.getInstance().getLocalBundles().get(0);
        StickerImageInfoBundle info = bundle.getImageInfoList().get(0);
        assertTrue(bundle.getImageInfoList().get(2).isNeedBlack());
        StickerParentLayout stage = new StickerParentLayout(activity, null);
        activity.setContentView(stage);
        StickerView sticker = new StickerView(activity);
        sticker.setNeedAct(false);
        sticker.markActive();
        sticker.setPath(info.getPath());
        // The sticker path is an asset URI. Cutting the "/android_asset/" prefix from its path
        // leaves the name AssetManager.open expects. The try block closes the stream after
        // decoding.
        try (InputStream in = activity.getAssets().open(Uri.parse(info.getPath()).getPath().substring("/android_asset/".length()))) {
            sticker.setImageBitmap(BitmapFactory.decodeStream(in));
        }
        // The entity sets position x to 0.25f, which getStickers must report back below.
        sticker.bindEntity(new StickerEntity(info.getId(), info.getPath(), null, 0, 1, 0.25f, 0));
        // -1 for both sides is MATCH_PARENT, so the sticker fills the stage.
        stage.addView(sticker, new StickerParentLayout.LayoutParams(-1, -1));
        TextSticker text = TextSticker.createEmpty(activity);
        stage.addView(text);
        text.getComponentView().setText("Hi");
        // On the 300x300 stage the centre is (150, 150). The samples 75 pixels to the right and 75
        // pixels to the left of it must be the sticker's colour and fully transparent 0.
        layout(stage, 300, 300);

        Bitmap drawn = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        stage.draw(new Canvas(drawn));
        assertEquals(0xFFF44336, drawn.getPixel(150 + 75, 150));
        assertEquals(0, drawn.getPixel(150 - 75, 150));
        List<StickerParentEntity> stickers = stage.getStickers();
        // getStickers lists entities in child order: the image sticker first, then the text.
        assertEquals(2, stickers.size());
        assertEquals(0.25f, stickers.get(0).getPositionX(), 0.001f);
        assertEquals("Hi", ((TextStickerEntity) stickers.get(1)).getText());
        // The text sticker was added last, and it must hold focus afterwards.
        assertEquals(text, FocusManager.focusedPiece);
        assertFalse(((StickerEntity) stickers.get(0)).getImgPath().isEmpty());

        // A manual width ratio set on the text must survive the round trip through toEntity and
        // create.
        text.setManualWidthRatio(0.5f);
        TextSticker restored = TextSticker.create(activity, text.toEntity());
        assertEquals(0.5f, restored.getTextWidthRatio(), 0.001f);
    }

    @Test
    public void theCustomColourTakesTheTappedShadeAndKeepsItAcrossAHueChange() {
        HsvPickerFragment fragment = attach(HsvPickerFragment.newInstance(Color.RED));
        // Runs the main looper's pending work so the picker's views are laid out before the test
        // reads and taps them.
        shadowOf(Looper.getMainLooper()).idle();
        HSVPicker picker = fragment.getView().findViewById(R.id.hsv_picker);
        final List<Integer> colours = new ArrayList<>();
        picker.setOnHSVChangeListener(new HsvColorListener() {
            @Override
            public void onColorChanged(int color, boolean isFinished) {
                colours.add(color);
            }

            @Override
            public void onColorSelected(boolean selected, int color) {
            }
        });
        View shades = picker.getChildAt(0), hues = picker.getChildAt(1);
        // The middle of the shades is half saturation and half value; of the hues, cyan.
        Idle.tap(shades);
        // The picker starts on red, hue 0. Tapping the middle of the shades keeps hue 0 and sets
        // saturation and value to 0.5.
        assertEquals(Color.HSVToColor(new float[]{0, 0.5f, 0.5f}), (int) colours.get(colours.size() - 1));
        // Tapping the hue bar moves the hue to 180 but keeps the 0.5 saturation and value already
        // chosen.
        Idle.tap(hues);
        int cyanShade = Color.HSVToColor(new float[]{180, 0.5f, 0.5f});
        assertEquals(cyanShade, (int) colours.get(colours.size() - 1));
        // Tapping the same shade again keeps the cyan hue instead of going back to red.
        Idle.tap(shades);
        assertEquals(cyanShade, (int) colours.get(colours.size() - 1));
    }

    @Test
    public void aRemovedTextPanelLeavesTheWindowsLaterLayoutsAlone() {
        TextStickerFragment panel = attach(TextStickerFragment.newInstance("Editor"));
        // The panel is removed right after being attached, before any user action.
        activity.getSupportFragmentManager().beginTransaction().remove(panel).commitNow();
        View window = activity.getWindow().getDecorView();
        // A new layout request on the decor view must be served within one second of looper time.
        // The assertion fails if anything left over from the removed panel keeps asking for
        // layout.
        window.requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(window.isLayoutRequested());
    }

    @Test
    public void theBuiltInFontsNameIsReadFromItsFile() {
        // The string resource names the font file. The expected name must come from that file's
        // contents, not from the resource key.
        assertEquals("DejaVu Sans", FontNameResolver.resolveName(activity.getString(R.string.font_Roboto_Regular)));
    }
}
