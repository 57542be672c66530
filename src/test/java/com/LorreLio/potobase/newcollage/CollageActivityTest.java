/*
 * Opens CollageActivity on four 60x40 PNGs, each a single colour, written to the app cache and
 * passed under "images". The tests then inspect the first child of the collage frame, which holds
 * one cell for each photo. They check the 2x2 tiling, dragging the shared middle border, the
 * background swatches, and the JPEG that comes out of save, AdSaverActivity, SaverService and the
 * share intent. Pixel checks go through assertColor's tolerance because JPEG is lossy.
 */
package com.LorreLio.potobase.newcollage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.LorreLio.potobase.Idle;
import com.LorreLio.potobase.R;
import com.LorreLio.potobase.activity.AdSaverActivity;
import com.LorreLio.potobase.activity.ShareActivity;
import com.LorreLio.potobase.entity.ImageEntity;
import com.LorreLio.potobase.newcollage.view.widget.ColorCircleViewPlus;
import com.LorreLio.potobase.newcollage.view.widget.emperor.PrinceView;
import com.LorreLio.potobase.service.SaverService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CollageActivityTest {

    /**
     * Photo i gets colour i, and the cells must keep this list order.
     */
    private static final int[] PHOTOS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};

    private static ArrayList<ImageEntity> photos() throws Exception {
        ArrayList<ImageEntity> images = new ArrayList<>();
        for (int i = 0; i < PHOTOS.length; i++) {
            Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
            new Canvas(photo).drawColor(PHOTOS[i]);
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                photo.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            images.add(new ImageEntity(String.valueOf(i), file.getPath(), 60, 40, false));
        }
        return images;
    }

    private static CollageActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollageActivity.class)
                .putExtra("images", photos());
        CollageActivity activity = Robolectric.buildActivity(CollageActivity.class, intent).setup().get();
        // Runs posted work so the collage is laid out before its sizes are read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static ViewGroup collage(CollageActivity activity) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.collage_frame)).getChildAt(0);
    }

    private static int[] bounds(View cell) {
        return new int[]{cell.getLeft(), cell.getTop(), cell.getRight(), cell.getBottom()};
    }

    @Test
    public void fourPhotosMakeFourCellsThatTileTheCollage() throws Exception {
        ViewGroup collage = collage(open());

        // The collage must be square and split into quarters. For a side of 600, the cells run 0
        // to 300 and 300 to 600 on each axis, with child order top-left, top-right, bottom-left,
        // bottom-right.
        int side = collage.getWidth();
        assertEquals(side, collage.getHeight());
        assertEquals(4, collage.getChildCount());
        int half = side / 2;
        assertArrayEquals(new int[]{0, 0, half, half}, bounds(collage.getChildAt(0)));
        assertArrayEquals(new int[]{half, 0, side, half}, bounds(collage.getChildAt(1)));
        assertArrayEquals(new int[]{0, half, half, side}, bounds(collage.getChildAt(2)));
        assertArrayEquals(new int[]{half, half, side, side}, bounds(collage.getChildAt(3)));
        // Cell 2 must hold the third file, which shows that cells follow the order of the image
        // list.
        assertTrue(((PrinceView) collage.getChildAt(2)).getEntity().getImage().getUrl().endsWith("photo2.png"));
    }

    @Test
    public void draggingTheMiddleBorderResizesBothColumnsUpToTheLimit() throws Exception {
        ViewGroup collage = collage(open());
        int side = collage.getWidth();

        // Presses on the middle border at quarter height, in the top row, and drags it to 0.3 of
        // the side. The right edge of cell 0 and the left edge of cell 3 in the bottom row both
        // follow, so the border spans both rows. Cell 3's right edge stays at the side.
        drag(collage, MotionEvent.ACTION_DOWN, side / 2f, side / 4f);
        drag(collage, MotionEvent.ACTION_MOVE, side * 0.3f, side / 4f);
        assertEquals(Math.round(side * 0.3f), collage.getChildAt(0).getRight());
        assertEquals(Math.round(side * 0.3f), collage.getChildAt(3).getLeft());
        assertEquals(side, collage.getChildAt(3).getRight());

        // Dragging to 0 stops at a tenth of the side, for example 60 for a side of 600. The other
        // pair of cells, 2 and 1, must agree on that value.
        drag(collage, MotionEvent.ACTION_MOVE, 0, side / 4f);
        drag(collage, MotionEvent.ACTION_UP, 0, side / 4f);
        assertEquals(Math.round(side * 0.1f), collage.getChildAt(2).getRight());
        assertEquals(Math.round(side * 0.1f), collage.getChildAt(1).getLeft());
    }

    private static void drag(View view, int action, float x, float y) {
        // Both times are 0. Idling after each event lets the layout that the move posts run before
        // the next assertion.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theSavedJpegHoldsEachPhotoInItsCellOverTheTexture() throws Exception {
        CollageActivity activity = open();
        ViewGroup swatches = activity.findViewById(R.id.collage_swatches);
        View paper = swatches.getChildAt(6);
        // Selecting swatch 6 must also clear swatch 0, which is selected until then.
        paper.performClick();
        assertTrue(paper.isSelected() && !swatches.getChildAt(0).isSelected());
        Bitmap saved = saved(activity);
        int w = saved.getWidth();
        assertEquals(w, saved.getHeight());
        // Each quarter's centre, for example (w/4, w/4) for the top-left cell, must hold that
        // photo's colour.
        assertColor(PHOTOS[0], saved.getPixel(w / 4, w / 4));
        assertColor(PHOTOS[1], saved.getPixel(w * 3 / 4, w / 4));
        assertColor(PHOTOS[2], saved.getPixel(w / 4, w * 3 / 4));
        assertColor(PHOTOS[3], saved.getPixel(w * 3 / 4, w * 3 / 4));
        // The paper texture shows in the gaps, the middle and the edge.
        assertColor(0xFFF2E3C6, saved.getPixel(w / 2, w / 4));
        assertColor(0xFFF2E3C6, saved.getPixel(2, w / 2));
    }

    /** Saves the collage through the saver screen and service and reads the JPEG that share gets. */
    private static Bitmap saved(CollageActivity activity) throws Exception {
        // Robolectric records service starts without running them, so the test builds the saver
        // screen and then runs SaverService on the intent it recorded.
        activity.findViewById(R.id.collage_save).performClick();

        Intent saver = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdSaverActivity.class.getName(), saver.getComponent().getClassName());
        // The write permission is granted before the saver screen is set up. The next line expects
        // that setup to start SaverService.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final AdSaverActivity adSaver = Robolectric.buildActivity(AdSaverActivity.class, saver).setup().get();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(SaverService.class, service).create().startCommand(0, 0);
        final Intent[] share = new Intent[1];
        // Polls until the saver screen starts its next activity. The assignment inside the
        // condition keeps that intent for the checks below.
        Idle.until(() -> (share[0] = shadowOf(adSaver).getNextStartedActivity()) != null);

        assertEquals(ShareActivity.class.getName(), share[0].getComponent().getClassName());
        // The share intent carries the saved JPEG as a File under "sharefile".
        return BitmapFactory.decodeFile(((File) share[0].getSerializableExtra("sharefile")).getPath());
    }

    @Test
    public void theCheckTextureRepeatsAtItsOwnSizeOnScreenAndInTheSavedJpeg() throws Exception {
        CollageActivity activity = open();
        ((ViewGroup) activity.findViewById(R.id.collage_swatches)).getChildAt(7).performClick();
        Bitmap tile = BitmapFactory.decodeResource(activity.getResources(), R.drawable.collage_texture_check);
        View collage = collage(activity);
        Bitmap shown = Bitmap.createBitmap(collage.getWidth(), collage.getHeight(), Bitmap.Config.ARGB_8888);
        collage.draw(new Canvas(shown));
        assertTiled(tile, shown);
        assertTiled(tile, saved(activity));
    }

    @Test
    public void theWhiteSwatchTakesAGradientAndRedrawsOnANewColour() throws Exception {
        ColorCircleViewPlus white = (ColorCircleViewPlus) ((ViewGroup) open().findViewById(R.id.collage_swatches)).getChildAt(0);
        // With a red-to-blue gradient, the centre of the swatch must mix the two: red and blue
        // both above 60 and green below 30.
        white.setGradientColors(Color.RED, Color.BLUE);
        Bitmap shown = Bitmap.createBitmap(white.getWidth(), white.getHeight(), Bitmap.Config.ARGB_8888);
        white.draw(new Canvas(shown));
        int middle = shown.getPixel(white.getWidth() / 2, white.getHeight() / 2);
        assertTrue(Integer.toHexString(middle), Color.red(middle) > 60 && Color.blue(middle) > 60 && Color.green(middle) < 30);

        // Idling first clears any pending draw. A new colour must then mark the view dirty again
        // so it redraws.
        shadowOf(Looper.getMainLooper()).idle();
        white.setColor(Color.BLACK);
        assertTrue(white.isDirty());
    }

    /** The top row, in the gap above the photos, shows the tile's checks one after another. */
    private static void assertTiled(Bitmap tile, Bitmap image) {
        // Assumes eight checks across the tile. Sampling starts in the middle of the first check
        // and steps one check at a time, wrapping into the tile with x % width. For a 64-wide tile
        // the samples fall at x 4, 12, 20 and so on.
        int check = tile.getWidth() / 8;
        for (int x = check / 2; x < image.getWidth(); x += check) {
            assertColor(tile.getPixel(x % tile.getWidth(), 1), image.getPixel(x, 1));
        }
    }

    private static void assertColor(int expected, int actual) {
        // Sums the absolute red, green and blue differences and ignores alpha. Being off by 7 in
        // every channel gives 21, which passes, while 24 or more fails.
        int diff = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        assertTrue(Integer.toHexString(actual) + " is not " + Integer.toHexString(expected), diff < 24);
    }
}
