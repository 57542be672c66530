/*
 * Checks on Robolectric how a collage layout places its cells from an SVG template and how touches
 * reshape it. Each test builds a layout, loads a template through SvgLoader and sizes it with an
 * exact measure and layout pass. It then reads child bounds, drawn pixels or the entity values the
 * layout reports. A drag that starts near the border between two cells moves that border, and a
 * drag inside a cell pans its photo; both are checked against their limits.
 */
package com.LorreLio.potobase.newcollage.view.widget.emperor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.LorreLio.potobase.entity.ImageEntity;
import com.LorreLio.potobase.entity.prince.PrinceEntity;
import com.LorreLio.potobase.postcard2.view.PosterEmperorLayout;
import com.LorreLio.potobase.postcard2.viewmodel.PostcardListViewModel;
import com.LorreLio.potobase.utils.newsvg.SvgLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EmperorLayoutTest {

    /**
     * Gives the view exactly width by height and places it at the origin, so child bounds read in
     * pixels from the layout's top-left corner.
     */
    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /**
     * Sends one touch at height 100, the middle of a 200-high layout, then recycles the event. It
     * lays the view out again at 400 x 200 so a moved border shows in child bounds, which only
     * fits tests that use that size.
     */
    private static void touch(View view, int action, float x) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, 100, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        layout(view, 400, 200);
    }

    /**
     * Compares all four edges as one array, so a failure prints the whole rectangle.
     */
    private static void assertBounds(View cell, int left, int top, int right, int bottom) {
        assertArrayEquals(new int[]{left, top, right, bottom},
                new int[]{cell.getLeft(), cell.getTop(), cell.getRight(), cell.getBottom()});
    }

    @Test
    public void placesOneCellPerPieceAtTheBundlesPercentages() {
        PosterEmperorLayout layout = new PosterEmperorLayout(RuntimeEnvironment.getApplication());
        // duo: 600 x 600 with frames {{30,30},{290,570}} and {{310,30},{570,570}}.
        layout.setSvgLayout(SvgLoader.getInstance().load(PostcardListViewModel.getBundle("stubs/server/data/templates/duo")));
        // Half the template's 600 size, so each frame edge halves: 30 gives 15, 290 gives 145, 310
        // gives 155 and 570 gives 285.
        layout(layout, 300, 300);

        assertEquals(2, layout.getChildCount());
        assertBounds(layout.getChildAt(0), 15, 15, 145, 285);
        assertBounds(layout.getChildAt(1), 155, 15, 285, 285);
        // Cells are fractions of the layout: 30 / 600 is 0.05 and 290 / 600 is 145 / 300, about
        // 0.483. Here entity 0 matches child 0.
        List<PrinceEntity> entities = layout.getReversedEntities();
        assertArrayEquals(new float[]{0.05f, 0.05f, 145 / 300f, 0.95f}, entities.get(0).getCell(), 0.001f);
        assertArrayEquals(new float[]{155 / 300f, 0.05f, 0.95f, 0.95f}, entities.get(1).getCell(), 0.001f);
    }

    @Test
    public void draggingTheSharedBorderStopsAtTheLimit() {
        EmperorLayout layout = new EmperorLayout(RuntimeEnvironment.getApplication());
        layout.setSvgLayout(SvgLoader.getInstance().getGrid(2));
        // A two-cell grid splits 400 in halves, so the shared border starts at x 200.
        layout(layout, 400, 200);
        assertBounds(layout.getChildAt(0), 0, 0, 200, 200);

        // Pressing at 195 lands just left of the border at 200. Moving to 275 is 80 pixels on, so
        // the border goes to 280.
        touch(layout, MotionEvent.ACTION_DOWN, 195);
        touch(layout, MotionEvent.ACTION_MOVE, 275);
        assertBounds(layout.getChildAt(0), 0, 0, 280, 200);
        assertBounds(layout.getChildAt(1), 280, 0, 400, 200);

        // Each cell keeps a tenth of the width.
        touch(layout, MotionEvent.ACTION_MOVE, 395);
        touch(layout, MotionEvent.ACTION_UP, 395);
        // Moving to 395 asks for a border at about 400, but the right cell keeps 40, a tenth of
        // 400, so the border stops at 360.
        assertBounds(layout.getChildAt(0), 0, 0, 360, 200);
        assertBounds(layout.getChildAt(1), 360, 0, 400, 200);
    }

    @Test
    public void aMovedPhotoStaysInItsCellAndCoversIt() throws Exception {
        // 200 x 100: red left half, green right half.
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // Green fill first, then red over columns 0 to 99, gives the two halves.
        new Canvas(photo).drawColor(Color.GREEN);
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 100; y++) {
                photo.setPixel(x, y, Color.RED);
            }
        }
        // The photo reaches the view as a PNG file path in the app's cache directory.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        Files.write(file.toPath(), png.toByteArray());
        EmperorLayout layout = new EmperorLayout(RuntimeEnvironment.getApplication());
        layout.setSvgLayout(SvgLoader.getInstance().getGrid(2));
        layout(layout, 400, 200);
        ((PrinceView) layout.getChildAt(0)).setImage(new ImageEntity("1", file.getPath(), 400, 200, false));

        // Cropped to the 200 x 200 cell the photo is 400 x 200, centred: red, then green.
        Bitmap drawn = draw(layout);
        // Scaled to cover the cell, 200 x 100 becomes 400 x 200, centred on x 100. It spans -100
        // to 300, so red and green meet at x 100. x 250 lies in the second, empty cell and reads
        // 0.
        assertEquals(Color.RED, drawn.getPixel(90, 100));
        assertEquals(Color.GREEN, drawn.getPixel(110, 100));
        assertEquals(0, drawn.getPixel(250, 100));

        // Pressing at 100 is inside the first cell, away from the border at 200, so the drag pans
        // the photo. Moving to 60 shifts it 40 to the left, and the colour change moves to x 60.
        touch(layout, MotionEvent.ACTION_DOWN, 100);
        touch(layout, MotionEvent.ACTION_MOVE, 60);
        drawn = draw(layout);
        assertEquals(Color.RED, drawn.getPixel(45, 100));
        assertEquals(Color.GREEN, drawn.getPixel(65, 100));

        // Far to the left, the photo's right edge stops at the cell's.
        touch(layout, MotionEvent.ACTION_MOVE, -900);
        touch(layout, MotionEvent.ACTION_UP, -900);
        drawn = draw(layout);
        // The pan is clamped so the 400-wide photo spans -200 to 200. The whole cell is now green,
        // and nothing crosses into x 201.
        assertEquals(Color.GREEN, drawn.getPixel(10, 100));
        assertEquals(Color.GREEN, drawn.getPixel(199, 100));
        assertEquals(0, drawn.getPixel(201, 100));
        // Entity 1 holds the photo's rectangle as fractions of the 400 x 200 layout: -200 / 400,
        // 0, 200 / 400 and 200 / 200.
        float[] drawnPhoto = layout.getReversedEntities().get(1).getPhoto();
        assertArrayEquals(new float[]{-0.5f, 0, 0.5f, 1}, drawnPhoto, 0.001f);
    }

    /**
     * Draws into a fresh 400 x 200 bitmap whose untouched pixels read 0, so empty areas can be
     * asserted.
     */
    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
