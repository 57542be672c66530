package com.LorreLio.potobase.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.LorreLio.potobase.Idle;
import com.LorreLio.potobase.R;
import com.LorreLio.potobase.activity.AdSaverActivity;
import com.LorreLio.potobase.editor.activity.EditDetailActivity;
import com.LorreLio.potobase.editor.entity.AdjustEditor;
import com.LorreLio.potobase.editor.entity.Editor;
import com.LorreLio.potobase.entity.ImageEntity;
import com.LorreLio.potobase.service.SaverActions;
import com.LorreLio.potobase.service.SaverService;
import com.LorreLio.potobase.shop.view.StoreMaterialDetailActivity;
import com.LorreLio.potobase.utils.bitmap.BitmapSaver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import server.PotoServer;

/**
 * The editor screen on a photo the test paints (left half red, right half blue): tools picked in
 * its tool bar, set in their panels and confirmed or cancelled, undo and redo, and Save.
 */
@RunWith(RobolectricTestRunner.class)
public class EditDetailActivityTest {

    private static final int FILTER = 0, ADJUST = 1, CROP = 2, STICKER = 4, FOCUS = 5, MIRROR = 6;

    private ActivityController<EditDetailActivity> controller;
    private EditDetailActivity editor;
    private ImageView shown;
    private File file;

    @Before
    public void setUp() throws Exception {
        Bitmap photo = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.BLUE);
        canvas.clipRect(0, 0, 40, 60);
        canvas.drawColor(Color.RED);
        // Opaque, as a photo from the gallery (a JPEG) decodes.
        photo.setHasAlpha(false);
        file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditDetailActivity.class)
                .putExtra("extraImage", new ImageEntity("1", file.getAbsolutePath(), 80, 60, false));
        controller = Robolectric.buildActivity(EditDetailActivity.class, intent).setup();
        editor = controller.get();
        shown = editor.findViewById(R.id.cropImageView);
        Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown.getDrawable() != null && shown() != null && shown().getWidth() == 80;
            }
        });
    }

    /** Off the bus, so that the next test's events reach its own editor alone. */
    @After
    public void tearDown() {
        controller.destroy();
    }

    private Bitmap shown() {
        return ((BitmapDrawable) shown.getDrawable()).getBitmap();
    }

    /** Lets the panel animations and posted steps run. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void tool(int index) {
        RecyclerView bar = editor.findViewById(R.id.recyclerView_navigation);
        bar.scrollToPosition(index);
        shadowOf(Looper.getMainLooper()).idle();
        drag(bar.findViewHolderForAdapterPosition(index).itemView, 0, 0);
    }

    private void click(int id) {
        drag(editor.findViewById(id), 0, 0);
    }

    /** A finger down through the window on the view's middle, moved by dx, dy and lifted. */
    private void drag(View view, float dx, float dy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            MotionEvent event = MotionEvent.obtain(now, now, actions[i], x + dx * i / 2, y + dy * i / 2, 0);
            editor.getWindow().getDecorView().dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    /** Taps Save and runs the saver it opens: the saved photo. */
    private Bitmap save() {
        click(R.id.tv_ok);
        Intent intent = shadowOf(editor).getNextStartedActivity();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AdSaverActivity saver = Robolectric.buildActivity(AdSaverActivity.class, intent).setup().get();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(SaverService.class, service).create().handleIntent();
        idle();
        File saved = (File) shadowOf(saver).getNextStartedActivity().getSerializableExtra("sharefile");
        return BitmapFactory.decodeFile(saved.getPath());
    }

    /** The pixel at fractions of the bitmap's width and height. */
    private static int at(Bitmap bitmap, float x, float y) {
        return bitmap.getPixel((int) (x * bitmap.getWidth()), (int) (y * bitmap.getHeight()));
    }

    /** Drags the saturation slider to 0 as a user would. */
    private void desaturate() {
        tool(ADJUST);
        SeekBar saturation = editor.findViewById(R.id.seek_saturation);
        saturation.setProgress(0);
        shadowOf(saturation).getOnSeekBarChangeListener().onProgressChanged(saturation, 0, true);
    }

    private static boolean grey(int pixel) {
        return Math.abs(Color.red(pixel) - Color.green(pixel)) <= 1
                && Math.abs(Color.red(pixel) - Color.blue(pixel)) <= 1;
    }

    @Test
    public void toolsConfirmedInTurnChangeThePhotoAndSaveHandsTheSaverTheirEditorsInOrder() {
        desaturate();
        click(R.id.expandPanel_confirm);
        assertTrue(grey(shown().getPixel(10, 10)));
        int left = shown().getPixel(10, 10);

        tool(MIRROR);
        click(R.id.frame_left);
        click(R.id.expandPanel_confirm);
        assertEquals(left, shown().getPixel(70, 10));

        click(R.id.tv_ok);
        Intent saver = shadowOf(editor).getNextStartedActivity();
        assertEquals(AdSaverActivity.class.getName(), saver.getComponent().getClassName());
        assertEquals(SaverActions.ACTION, saver.getStringExtra("saver_action"));
        assertEquals(file.getAbsolutePath(), ((ImageEntity) saver.getSerializableExtra("imageentity")).getUrl());
        // Replayed in the order given, the list makes the photo on screen.
        List<?> editors = (List<?>) saver.getSerializableExtra("data");
        assertEquals(2, editors.size());
        assertTrue(editors.get(0) instanceof AdjustEditor);
        Bitmap replay = BitmapFactory.decodeFile(file.getAbsolutePath());
        for (Object editor : editors) {
            replay = ((Editor) editor).apply(replay);
        }
        assertTrue(replay.sameAs(shown()));
    }

    @Test
    public void cancelRestoresTheCommittedPhoto() {
        desaturate();
        assertTrue(grey(shown().getPixel(10, 10)));
        click(R.id.expandPanel_cancel);
        assertEquals(Color.RED, shown().getPixel(10, 10));
    }

    @Test
    public void undoThenRedoReturnsTheSamePixels() {
        desaturate();
        click(R.id.expandPanel_confirm);
        Bitmap edited = shown();

        click(R.id.frame_backward);
        assertEquals(Color.RED, shown().getPixel(10, 10));
        click(R.id.frame_forward);
        assertTrue(edited.sameAs(shown()));
    }

    @Test
    public void aConfirmedPanelThatRecordsNoStepLeavesTheHistoryInStep() {
        tool(STICKER);
        click(R.id.expandPanel_confirm);
        click(R.id.frame_backward);
        desaturate();
        click(R.id.expandPanel_confirm);

        click(R.id.tv_ok);
        List<?> editors = (List<?>) shadowOf(editor).getNextStartedActivity().getSerializableExtra("data");
        assertEquals(1, editors.size());
        assertTrue(editors.get(0) instanceof AdjustEditor);
    }

    @Test
    public void aFilterConfirmedOnceIsSavedOnceWhenItsPanelIsConfirmedAgainUntouched() throws Exception {
        tool(FILTER);
        // Sepia, which taken twice turns the red further.
        RecyclerView filters = editor.findViewById(R.id.recy_filter);
        drag(filters.findViewHolderForAdapterPosition(2).itemView, 0, 0);
        Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown().getPixel(10, 10) != Color.RED;
            }
        });
        click(R.id.expandPanel_confirm);
        int sepia = shown().getPixel(10, 10);
        tool(FILTER);
        click(R.id.expandPanel_confirm);
        assertEquals(sepia, shown().getPixel(10, 10));

        click(R.id.tv_ok);
        Bitmap replay = BitmapFactory.decodeFile(file.getAbsolutePath());
        for (Object step : (List<?>) shadowOf(editor).getNextStartedActivity().getSerializableExtra("data")) {
            replay = ((Editor) step).apply(replay);
        }
        int saved = replay.getPixel(10, 10);
        assertEquals(Color.red(sepia), Color.red(saved), 3);
        assertEquals(Color.blue(sepia), Color.blue(saved), 3);
    }

    @Test
    public void aTappedStickerBundleStaysChosenAfterTheGridJumpsToIt() throws Exception {
        // Three downloaded bundles before the app's own, one grid row of three each: the grid is
        // taller than its panel, and the last row cannot reach its top.
        for (int id = 7; id <= 9; id++) {
            File folder = new File(BitmapSaver.getInstance().getFolderPath("sticker"), "" + id);
            folder.mkdirs();
            for (int i = 1; i <= 3; i++) {
                try (FileOutputStream out = new FileOutputStream(new File(folder, i + ".png"))) {
                    Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
        }
        tool(STICKER);
        final RecyclerView index = editor.findViewById(R.id.filter_index);
        // The store entry, 7, 8, 9, then the app's own at 4. Taps count once the panel's reload
        // after opening is done.
        Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                idle();
                index.scrollToPosition(4);
                idle();
                RecyclerView.ViewHolder row = index.findViewHolderForAdapterPosition(4);
                if (row == null) {
                    return false;
                }
                Idle.tap(row.itemView);
                idle();
                return chosen(index) > 0;
            }
        });
        assertEquals(4, chosen(index));
    }

    /** The index list's position that shows the chosen mark, or -1. */
    private static int chosen(RecyclerView index) {
        for (int i = 1; i < index.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = index.findViewHolderForAdapterPosition(i);
            if (row != null && row.itemView.findViewById(R.id.sticker_img_chosen).getVisibility() == View.VISIBLE) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void theStickerPanelListsTheStoresBundlesAfterTheAppsWithThePlusOnlyOneLocked() throws Exception {
        PotoServer.start();
        tool(STICKER);
        final RecyclerView index = editor.findViewById(R.id.filter_index);
        Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                idle();
                return index.getChildCount() == 4;
            }
        });
        // The store entry, the app's own bundle, then the store's 101 and Plus-only 102.
        assertEquals(R.drawable.store_download, mark(index, 2));
        assertEquals(R.drawable.store_locked, mark(index, 3));

        // The panel reloads its bundles once more after opening; a tap counts once that is done.
        Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                idle();
                index.getChildAt(2).performClick();
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StoreMaterialDetailActivity.class.getName(), store.getComponent().getClassName());
        assertEquals(101, store.getIntExtra("id", -1));
    }

    private static int mark(RecyclerView index, int position) {
        ImageView mark = index.getChildAt(position).findViewById(R.id.sticker_img_needBuy);
        assertEquals(View.VISIBLE, mark.getVisibility());
        return shadowOf(mark.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theFocusToolBlursAnOpaquePhotoOutsideItsCircleOnScreenAndInTheSavedFile() {
        tool(FOCUS);
        ViewGroup stage = editor.findViewById(R.id.rela_content);
        View circle = stage.getChildAt(stage.getChildCount() - 1);
        // The circle dragged left and up, its centre a third down the 80 x 60 photo (row 20).
        drag(circle, -circle.getWidth() / 16f, -circle.getHeight() / 3f);
        // Sharp across the red and blue edge inside it, blurred to purple on the edge outside it.
        assertEquals(Color.RED, shown().getPixel(39, 20));
        assertEquals(Color.BLUE, shown().getPixel(40, 20));
        assertEquals(Color.RED, shown().getPixel(2, 2));
        int edge = shown().getPixel(40, 57);
        assertTrue(Integer.toHexString(edge), Color.red(edge) > 60 && Color.blue(edge) > 60);

        click(R.id.expandPanel_confirm);
        Bitmap saved = save();
        int corner = at(saved, 0.03f, 0.03f);
        assertTrue(Integer.toHexString(corner), Color.red(corner) > 200 && Color.blue(corner) < 60);
        edge = at(saved, 0.5f, 0.97f);
        assertTrue(Integer.toHexString(edge), Color.red(edge) > 60 && Color.blue(edge) > 60);
        // The saved circle stands where it was dragged: the red beside the edge is sharper there
        // than below it.
        int inside = at(saved, 0.495f, 0.15f), below = at(saved, 0.495f, 0.7f);
        assertTrue(Integer.toHexString(inside) + " " + Integer.toHexString(below), Color.red(inside) > Color.red(below) + 40);
    }

    @Test
    public void aTurnInTheCropToolShowsTheTurnedPhotoAtItsAspectAndSavesWhatTheStageShowed() {
        tool(CROP);
        click(R.id.crop_rotate_right);
        click(R.id.expandPanel_cancel);
        // Cancelled, the photo stands as before in a frame of its own shape.
        assertEquals(4 / 3f, (float) shown.getWidth() / shown.getHeight(), 0.02f);
        tool(CROP);
        click(R.id.crop_rotate_right);
        // The 80 x 60 photo turned stands 60 x 80, and so does its frame on the stage.
        assertEquals(0.75f, (float) shown.getWidth() / shown.getHeight(), 0.02f);
        click(R.id.crop_1_1);
        click(R.id.expandPanel_confirm);
        Bitmap stage = shown();
        assertEquals(stage.getWidth(), stage.getHeight());

        Bitmap saved = save();
        assertEquals(saved.getWidth(), saved.getHeight(), 2);
        // Turned right, the red left half lies on top.
        for (float y : new float[]{0.2f, 0.8f}) {
            assertEquals(Color.red(at(stage, 0.5f, y)), Color.red(at(saved, 0.5f, y)), 30);
            assertEquals(Color.blue(at(stage, 0.5f, y)), Color.blue(at(saved, 0.5f, y)), 30);
        }
        assertEquals(Color.RED, at(stage, 0.5f, 0.2f));
    }

    @Test
    public void aToolsPanelOpensAfterOneOfTheSameHeight() {
        tool(CROP);
        click(R.id.expandPanel_confirm);
        tool(MIRROR);
        assertEquals(0f, editor.findViewById(R.id.collage_expandpanel).getTranslationY(), 0f);
        click(R.id.frame_left);
        click(R.id.expandPanel_confirm);

        // The left half mirrored onto the right.
        int right = at(save(), 0.9f, 0.5f);
        assertTrue(Integer.toHexString(right), Color.red(right) > 200 && Color.blue(right) < 60);
    }
}
