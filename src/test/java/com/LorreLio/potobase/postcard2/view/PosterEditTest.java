/*
 * Drives the poster editor end to end on Robolectric against PotoServer: catalogue load, template
 * download, the editor screen, saving and sharing. setUp clears the static tag cache and both
 * realms so nothing from an earlier test leaks in. It then waits for the Featured catalogue so
 * each test can download a poster by id. Before each screen is built, the shared
 * PostcardListViewModel is handed to PostcardSession. Robolectric only records started activities
 * and services, so the tests take each next started intent, build that screen or service by hand
 * and idle the main looper between steps.
 */
package com.LorreLio.potobase.postcard2.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.util.AndroidException;
import android.view.View;
import android.view.ViewGroup;

import com.LorreLio.potobase.Idle;
import com.LorreLio.potobase.R;
import com.LorreLio.potobase.activity.AdDownLoadActivity;
import com.LorreLio.potobase.activity.AdSaverActivity;
import com.LorreLio.potobase.activity.ShareActivity;
import com.LorreLio.potobase.entity.ImageEntity;
import com.LorreLio.potobase.entity.poster.PosterBundle;
import com.LorreLio.potobase.imagepicker.ImagePickerActivity;
import com.LorreLio.potobase.newcollage.view.widget.emperor.PrinceView;
import com.LorreLio.potobase.postcard2.model.PostCardInfoEntity;
import com.LorreLio.potobase.postcard2.model.PostTagUtils;
import com.LorreLio.potobase.postcard2.model.PosterBundlePaserUtil;
import com.LorreLio.potobase.postcard2.viewmodel.PostcardListViewModel;
import com.LorreLio.potobase.postcard2.viewmodel.PostcardSession;
import com.LorreLio.potobase.service.SaverService;
import com.LorreLio.potobase.utils.PrefsUtil;
import com.LorreLio.potobase.utils.bitmap.BitmapSaver;
import com.LorreLio.potobase.utils.download.DownloadEventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import server.PotoServer;

@RunWith(RobolectricTestRunner.class)
public class PosterEditTest {

    private PostcardListViewModel model;

    @Before
    public void setUp() throws Exception {
        PotoServer.start();
        // The tag cache is static, so without clearing it one test's tag lists would still be
        // there for the next.
        PostTagUtils.sCache.clear();
        // The realms outlive a test: no poster starts out downloaded.
        Realm.getDefaultInstance().executeTransaction(r -> r.delete(PostCardInfoEntity.class));
        Realm.getInstance(new RealmConfiguration.Builder().name("localPoster.realm").build())
                .executeTransaction(r -> r.delete(PostCardInfoEntity.class));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The rating prompt stays away, so a finished download goes straight on.
        PrefsUtil.setLastShowTime(System.currentTimeMillis());
        // The wait on entity 0 ends once Featured's first page is in the model.
        model = new PostcardListViewModel();
        model.initPostCardSources("Featured");
        Idle.until(() -> model.getEntity(0, "Featured") != null);
    }

    /** The editor on poster id, downloaded first. */
    private PosterEditActivity openEditor(int id) throws Exception {
        // The listener does nothing; the wait on templateIsExists below is what shows the download
        // has finished.
        model.downloadTemplate(id, new DownloadEventBus.DownloadListener() {
            @Override
            public void onProgress(String taskId, long count, long total) {
            }

            @Override
            public void onComplete(String taskId, AndroidException e, String path) {
            }
        });
        Idle.until(() -> model.templateIsExists(id));
        // Set before building, because setup() runs the activity's creation straight away.
        model.setCurrentId(id);
        PostcardSession.getInstance().setViewModel(model);
        // Focus runs the enter transition (none without a source view), then editing starts.
        PosterEditActivity activity = Robolectric.buildActivity(PosterEditActivity.class).setup()
                .windowFocusChanged(true).get();
        // Runs what the focus change posted to the main looper, so the editor's views exist on
        // return.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Collects the view and its descendants of the given type depth-first, parent before children
     * and in child order. The tests rely on that order to pair cells with the bundle's frames by
     * index.
     */
    private static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(find(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }

    /**
     * The editor is the fragment in the activity's content_fragment container.
     */
    private static PosterFragment editor(PosterEditActivity activity) {
        return (PosterFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }

    @Test
    public void downloadingATemplateFromThePreviewOpensTheEditorWithItsCells() throws Exception {
        model.setCurrentId(2);
        PostcardSession.getInstance().setViewModel(model);
        PostcardPreviewActivity preview = Robolectric.buildActivity(PostcardPreviewActivity.class,
                new Intent().putExtra("needLoadPic", true).putExtra("key_withoutanim", true)).setup().get();
        // The preview presses its download button by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The download screen is only recorded as started, so it is built from this intent by
        // hand.
        Intent progress = shadowOf(preview).getNextStartedActivity();
        assertEquals(AdDownLoadActivity.class.getName(), progress.getComponent().getClassName());
        // Done is pressed only after the template is on disk.
        Idle.until(() -> model.templateIsExists(2));
        AdDownLoadActivity download = Robolectric.buildActivity(AdDownLoadActivity.class, progress).setup().get();
        download.findViewById(R.id.download_done).performClick();

        // Pressing done makes the preview, not the download screen, start the editor.
        Intent editorIntent = shadowOf(preview).getNextStartedActivity();
        assertEquals(PosterEditActivity.class.getName(), editorIntent.getComponent().getClassName());
        PosterEditActivity editor = Robolectric.buildActivity(PosterEditActivity.class, editorIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, find(editor(editor).getView(), PrinceView.class).size());
    }

    @Test
    public void theEditorPlacesTheBackgroundTheCalendarAndOneCellPerPieceAtTheBundlesPercentages() throws Exception {
        PosterEditActivity activity = openEditor(1);
        View root = editor(activity).getView();
        PosterBackground background = find(root, PosterBackground.class).get(0);
        // The background's parent is the poster page, and the percentages below are taken of its
        // size.
        View page = (View) background.getParent();
        int w = page.getWidth(), h = page.getHeight();
        // The bundle is 600 x 900, so the page keeps a 2 : 3 aspect within 0.01.
        assertEquals(600f / 900f, w / (float) h, 0.01f);
        assertNotNull(background.getDrawable());
        assertEquals(w, background.getWidth());

        PosterCalendarView calendar = find(root, PosterCalendarView.class).get(0);
        // The calendar sits at 10 % and 70 % of the page and spans 80 % of its width, each within
        // a pixel.
        assertEquals(0.1f * w, calendar.getX(), 1f);
        assertEquals(0.7f * h, calendar.getY(), 1f);
        assertEquals(0.8f * w, calendar.getWidth(), 1f);

        PosterBundle bundle = model.currentSelectedBundle();
        List<PrinceView> cells = find(root, PrinceView.class);
        assertEquals(bundle.frames.size(), cells.size());
        for (int i = 0; i < cells.size(); i++) {
            // getPercentFrame gives left, top, right and bottom as fractions of the page, so
            // multiplying by w or h gives pixels.
            float[] frame = PosterBundlePaserUtil.getPercentFrame(bundle, bundle.frames.get(i));
            PrinceView cell = cells.get(i);
            assertEquals(frame[0] * w, cell.getLeft(), 1f);
            assertEquals(frame[1] * h, cell.getTop(), 1f);
            assertEquals(frame[2] * w, cell.getRight(), 1f);
            assertEquals(frame[3] * h, cell.getBottom(), 1f);
        }
    }

    @Test
    public void aSavedPosterIsAJpegOfTheBundlesAspectWithThePhotoInItsCellAndShareOpensOnIt() throws Exception {
        PosterEditActivity activity = openEditor(1);
        // A plain red photo makes the cell easy to find in the saved JPEG.
        File photo = new File(activity.getCacheDir(), "red.jpg");
        Bitmap red = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            red.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // Puts the photo straight into cell 0, without going through the picker.
        editor(activity).onPhotoPicked(0, new ImageEntity("1", photo.getPath(), 200, 100, false));
        assertFalse(editor(activity).isSaved());
        shadowOf(activity).clickMenuItem(R.id.action_next);
        shadowOf(activity).clickMenuItem(R.id.action_done);
        // Done only starts the saver screen, so the poster is still unsaved here.
        assertFalse(editor(activity).isSaved());

        Intent save = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdSaverActivity.class.getName(), save.getComponent().getClassName());
        AdSaverActivity saver = Robolectric.buildActivity(AdSaverActivity.class, save).setup().get();
        // Robolectric does not run the service the saver started, so the test creates SaverService
        // and delivers the start command itself.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(SaverService.class, service).create().startCommand(0, 0);
        // Saving is over once the saver starts its next screen, the share screen.
        Idle.until(() -> shadowOf(saver).peekNextStartedActivity() != null);

        assertTrue(editor(activity).isSaved());
        Intent share = shadowOf(saver).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        Bitmap jpeg = BitmapFactory.decodeFile(((File) share.getSerializableExtra("sharefile")).getPath());
        // The aspect is within 0.01 of 600 / 900. The frame's middle, checked next, is (300, 350)
        // in 600 x 900, so the check uses half the width and 350 / 900 of the height.
        assertEquals(600f / 900f, jpeg.getWidth() / (float) jpeg.getHeight(), 0.01f);
        // Frame {{60,80},{540,620}} of 600x900: its middle is red, the corner outside it is the
        // template's background.
        assertColor(Color.RED, jpeg.getPixel(jpeg.getWidth() / 2, Math.round(jpeg.getHeight() * 350f / 900)));
        // bg.png in the poster folder is the template background; its top-left pixel is compared
        // with the JPEG's corner at (5, 5).
        Bitmap bg = BitmapFactory.decodeFile(new File(model.getCurrentPosterPath(), "bg.png").getPath());
        assertColor(bg.getPixel(0, 0), jpeg.getPixel(5, 5));
        // Building the share screen from the intent checks that it opens on the saved file.
        Robolectric.buildActivity(ShareActivity.class, share).setup();
    }

    @Test
    public void aFingerTapOnAnEmptyCellAsksThePickerForItsPhoto() throws Exception {
        PosterEditActivity activity = openEditor(1);
        Idle.tap(find(editor(activity).getView(), PrinceView.class).get(0));
        assertEquals(ImagePickerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDownloadedTemplateWhoseFolderIsGoneClosesTheScreenWithNoEditor() throws Exception {
        // A null listener is passed, and completion is found by polling templateIsExists.
        model.downloadTemplate(1, null);
        Idle.until(() -> model.templateIsExists(1));
        model.setCurrentId(1);
        // Deleting the folder after the download leaves the template counted as downloaded, with
        // its files gone.
        BitmapSaver.deleteDir(new File(model.getCurrentPosterPath()));
        PostcardSession.getInstance().setViewModel(model);
        PosterEditActivity activity = Robolectric.buildActivity(PosterEditActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The screen finishes without ever adding the editor fragment.
        assertTrue(activity.isFinishing());
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.content_fragment));
    }

    @Test
    public void withStorageDeniedThePosterStaysUnsaved() throws Exception {
        PosterEditActivity activity = openEditor(1);
        // The path names a file that is never created.
        editor(activity).onPhotoPicked(0, new ImageEntity("1", new File(activity.getCacheDir(), "none.jpg").getPath(), 1, 1, false));
        // Write access is withdrawn after the editor is open, so only the save step meets the
        // denial.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(activity).clickMenuItem(R.id.action_next);
        shadowOf(activity).clickMenuItem(R.id.action_done);
        AdSaverActivity saver = Robolectric.buildActivity(AdSaverActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The denial is delivered to the saver as a permission result.
        saver.onRequestPermissionsResult(999, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(saver.isFinishing());
        assertFalse(editor(activity).isSaved());
    }

    /**
     * Compares red, green and blue only, each within 12, since JPEG coding shifts colours
     * slightly. Alpha is ignored.
     */
    private static void assertColor(int expected, int actual) {
        assertEquals(Color.red(expected), Color.red(actual), 12);
        assertEquals(Color.green(expected), Color.green(actual), 12);
        assertEquals(Color.blue(expected), Color.blue(actual), 12);
    }
}
