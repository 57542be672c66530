/*
 * Fakes the media store by registering MediaStoreRows under the MediaStore authority, writing two
 * 40x30 JPEGs (red, then blue) to the public Pictures folder, and adding one row for each. Each
 * test routes a deep link from a plain caller activity and builds the picker from the intent the
 * caller started. It then checks which activity a tap, Done or the camera result starts, and what
 * that intent carries. The rows list is static, so setUp clears it before refilling it.
 */
package com.LorreLio.potobase.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.LorreLio.potobase.Idle;
import com.LorreLio.potobase.R;
import com.LorreLio.potobase.editor.activity.EditDetailActivity;
import com.LorreLio.potobase.entity.ImageEntity;
import com.LorreLio.potobase.newcollage.CollageActivity;
import com.LorreLio.potobase.utils.DeepLinkRouter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The picker over two photos the test writes into the device's Pictures folder and lists in the
 * media store, in its three uses, and the selfie route through the camera app.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagePickerActivityTest {

    /**
     * The caller only starts things. Its shadow records each activity start so the test can take
     * the picker's intent from it.
     */
    private final Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
    private final File[] photos = new File[2];

    private static void jpeg(int color, OutputStream out) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    @Before
    public void setUp() throws Exception {
        Idle.forgetFileProviderRoots();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // The provider is registered for every test, but the rows it serves live in the static
        // list, so they are cleared on the next line.
        Robolectric.setupContentProvider(MediaStoreRows.class, MediaStore.AUTHORITY);
        MediaStoreRows.rows.clear();
        for (int i = 0; i < photos.length; i++) {
            photos[i] = new File(pictures, "photo" + i + ".jpg");
            jpeg(i == 0 ? Color.RED : Color.BLUE, new FileOutputStream(photos[i]));
            // Each row's values follow query's column order: id "1" or "2", file path, bucket id
            // "7", bucket name "Pictures", then 40 and 30, matching the JPEG size.
            MediaStoreRows.rows.add(new Object[]{String.valueOf(i + 1), photos[i].getAbsolutePath(), "7", "Pictures", 40, 30});
        }
    }

    /**
     * The media store's photo rows, as the test lists them.
     */
    public static class MediaStoreRows extends ContentProvider {
        static final List<Object[]> rows = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The projection, selection and order are ignored, so every query returns all rows
            // under these six columns.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.WIDTH,
                    MediaStore.Images.Media.HEIGHT});
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The picker the caller's last start opened, with its photos listed. */
    private ImagePickerActivity openPicker() throws Exception {
        // getNextStartedActivity takes the intent off the shadow's queue, so each call yields the
        // next start.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        final ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, intent).setup().get();
        // The grid fills asynchronously. This waits until both photos have views, so the taps
        // below have a child to click.
        Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((RecyclerView) picker.findViewById(R.id.recycler_images)).getChildCount() == 2;
            }
        });
        return picker;
    }

    private static void tap(ImagePickerActivity picker, int index) {
        // Lets 100 ms of queued main-thread work run, so the clicked child is bound, before the
        // click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((RecyclerView) picker.findViewById(R.id.recycler_images)).getChildAt(index).performClick();
    }

    @Test
    public void theEditorTabListsTheFoldersAndATappedPhotoOpensTheEditor() throws Exception {
        DeepLinkRouter.route(caller, Uri.parse(DeepLinkRouter.enhanceUrl()), null);
        ImagePickerActivity picker = openPicker();

        RecyclerView folders = picker.findViewById(R.id.recycler_buckets);
        // The folder adapter holds four entries. Only the one at position 2 is checked, as
        // "Pictures" with a count of 2.
        assertEquals(4, folders.getAdapter().getItemCount());
        assertEquals("All photos", ((TextView) picker.findViewById(R.id.text_current_bucket)).getText().toString());
        picker.findViewById(R.id.layout_bucket).performClick();
        // Clicking the bucket header shows the folder list. The wait lets all four rows lay out
        // before row 2 is read.
        Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return folders.getChildCount() == 4;
            }
        });
        assertEquals("Pictures", ((TextView) folders.getChildAt(2).findViewById(R.id.text_bucket_title)).getText().toString());
        assertEquals("2", ((TextView) folders.getChildAt(2).findViewById(R.id.text_bucket_total_num)).getText().toString());

        // In the editor route, tapping position 1 (the blue photo) opens EditDetailActivity at
        // once, with the photo's path in "extraImage".
        tap(picker, 1);
        Intent editor = shadowOf(picker).getNextStartedActivity();
        assertEquals(EditDetailActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(photos[1].getAbsolutePath(), ((ImageEntity) editor.getSerializableExtra("extraImage")).getUrl());
    }

    @Test
    public void theGridTabLaysOutTheMarkedPhotosInOrderFromTwoOn() throws Exception {
        DeepLinkRouter.route(caller, Uri.parse(DeepLinkRouter.collageUrl()), null);
        ImagePickerActivity picker = openPicker();
        TextView done = picker.findViewById(R.id.tv_done);

        // With one photo marked, Done is disabled and clicking it doesn't finish the picker.
        // Marking a second photo enables it.
        tap(picker, 1);
        assertFalse(done.isEnabled());
        done.performClick();
        assertFalse(picker.isFinishing());
        tap(picker, 0);
        assertTrue(done.isEnabled());
        done.performClick();

        Intent collage = shadowOf(picker).getNextStartedActivity();
        assertEquals(CollageActivity.class.getName(), collage.getComponent().getClassName());
        // The images arrive in tap order, photo 1 and then photo 0, not in grid order.
        List<?> images = (List<?>) collage.getSerializableExtra("images");
        assertEquals(photos[1].getAbsolutePath(), ((ImageEntity) images.get(0)).getUrl());
        assertEquals(photos[0].getAbsolutePath(), ((ImageEntity) images.get(1)).getUrl());
    }

    @Test
    public void theSelfieTabOpensTheEditorOnTheCameraShot() throws Exception {
        DeepLinkRouter.route(caller, Uri.parse(DeepLinkRouter.selfieUrl()), null);
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();

        // The selfie route starts the camera for a result right away. The test writes a green
        // 40x30 JPEG to the EXTRA_OUTPUT URI in the camera's place and then returns RESULT_OK.
        Intent camera = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        jpeg(Color.GREEN, picker.getContentResolver().openOutputStream(output));
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);

        ImageEntity shot = (ImageEntity) shadowOf(picker).getNextStartedActivity().getSerializableExtra("extraImage");
        assertTrue(shot.isFromCamera());
        // The width must be the 40 of the JPEG written above.
        assertEquals(40, shot.getWidth());
        // The picker closes itself after handing the shot to the editor.
        assertTrue(picker.isFinishing());
    }
}
