/*
 * Robolectric tests of the editor's photo save and of the share screen. routeEditorSave builds an
 * editor bundle with a source photo, crop and adjust editors, a sticker and a crop ratio, routes
 * it through DeepLinkRouter to the saver callback, and returns the AdSaverActivity that this
 * starts. The save test then runs SaverService by hand on the service intent the saver started,
 * and follows the result to ShareActivity. openShare writes a small photo into the public Pictures
 * folder and opens the share screen on it. install() registers packages that accept image sends,
 * and assertSavedPhoto reads a shared content Uri back through the content resolver.
 */
package com.LorreLio.potobase.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.LorreLio.potobase.Idle;
import com.LorreLio.potobase.R;
import com.LorreLio.potobase.editor.entity.AdjustEditor;
import com.LorreLio.potobase.editor.entity.CropEditor;
import com.LorreLio.potobase.editor.entity.Editor;
import com.LorreLio.potobase.entity.ImageEntity;
import com.LorreLio.potobase.entity.StickerEntity;
import com.LorreLio.potobase.entity.StickerParentEntity;
import com.LorreLio.potobase.home.view.activity.HomeActivity;
import com.LorreLio.potobase.service.SaverActions;
import com.LorreLio.potobase.service.SaverService;
import com.LorreLio.potobase.utils.DeepLinkRouter;
import com.LorreLio.potobase.utils.PrefsUtil;
import com.LorreLio.potobase.widget.SaveRateDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import server.PotoServer;

/**
 * The editor's save through the saver route and SaverService, and the share screen on the file.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveShareTest {

    /**
     * An empty activity that plays the editor: it gives DeepLinkRouter a context whose started
     * activities the shadow records.
     */
    public static class HostActivity extends Activity {
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Idle.forgetFileProviderRoots();
        PotoServer.start();
        // As on a device, the public Pictures folder lies in the external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    /** A photo file, left half red and right half blue, as JPEG. */
    private static File photo(File file, int w, int h) throws Exception {
        // Blue is drawn first, then red through a clip on the left half. Worked: at a width of
        // 3000, columns 0 to 1499 are red and the rest are blue.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLUE);
        canvas.clipRect(0, 0, w / 2, h);
        canvas.drawColor(Color.RED);
        // Creates missing parent folders, such as the app-named folder under Pictures that
        // openShare uses.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90 is lossy, so decoded colours come out near the drawn ones, not
            // equal to them.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * The editor's save of a photo cropped to its left half and made grey, with a red sticker a
     * quarter of the width left of the centre: the saver screen it opens.
     */
    private AdSaverActivity routeEditorSave() throws Exception {
        // Worked: the crop rect spans 0 to 0.5 of the width, which keeps the red left 1500 x 2000
        // of this 3000 x 2000 source. 1500 / 2000 = 0.75, the c_ratio put in the bundle below.
        File source = photo(new File(app.getCacheDir(), "source.jpg"), 3000, 2000);
        ArrayList<Editor> editors = new ArrayList<>();
        editors.add(new CropEditor(new RectF(0, 0, 0.5f, 1), 0, false, false));
        editors.add(new AdjustEditor(50, 50, 0, 50));
        Bundle bundle = new Bundle();
        bundle.putSerializable("imageentity", new ImageEntity("1", source.getAbsolutePath(), 3000, 2000, false));
        bundle.putSerializable("data", editors);
        bundle.putString("saver_action", SaverActions.ACTION);
        bundle.putFloat("c_ratio", 0.75f);
        ArrayList<StickerParentEntity> stickers = new ArrayList<>();
        // The sticker sits at x -0.25 from the centre. On the 768-wide output this is 384 - 192 =
        // 192, the column the save test checks for red.
        stickers.add(new StickerEntity(1, "file:///android_asset/stickers/1/1.png", null, 0, 1, -0.25f, 0));
        bundle.putSerializable("editor_stickers", stickers);
        Activity editor = Robolectric.buildActivity(HostActivity.class).setup().get();
        // The route starts the saver from the host activity instead of the test building it
        // directly, so the started intent is read from the host's shadow.
        DeepLinkRouter.route(editor, DeepLinkRouter.toUri(BaseAdSaverActivity.saverCallback), bundle);
        Intent saver = shadowOf(editor).getNextStartedActivity();
        assertEquals(AdSaverActivity.class.getName(), saver.getComponent().getClassName());
        // When storage is not yet granted, setup() makes the saver ask for it, which the denied
        // test checks.
        return Robolectric.buildActivity(AdSaverActivity.class, saver).setup().get();
    }

    @Test
    public void anEditorSaveWritesTheGreyCropWithItsStickerAtTheSettingSizeAndOpensTheShareScreen() throws Exception {
        // Granting storage write first lets the saver go straight to SaverService. Worked: with
        // the photosize setting at 1024 and a ratio of 0.75, the saved file comes out 768 x 1024.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PrefsUtil.putString("setting", "key_setting_photosize", "1024");
        AdSaverActivity saver = routeEditorSave();

        Intent service = shadowOf(app).getNextStartedService();
        // Robolectric does not run started services, so the IntentService is built from the
        // started intent and handles it on this thread. Idling the main looper then runs the work
        // queued there that opens the share screen.
        Robolectric.buildIntentService(SaverService.class, service).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();

        Intent share = shadowOf(saver).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(SaverActions.ACTION, share.getStringExtra("saver_action"));
        File file = (File) share.getSerializableExtra("sharefile");
        Bitmap saved = BitmapFactory.decodeFile(file.getAbsolutePath());
        assertEquals(768, saved.getWidth());
        assertEquals(1024, saved.getHeight());
        // The centre pixel (384, 512) lies in the cropped red area. Grey means red, green and blue
        // within 6 of each other, and the 30 to 220 range rules out black and white.
        int pixel = saved.getPixel(384, 512);
        assertEquals(Color.red(pixel), Color.green(pixel), 6);
        assertEquals(Color.red(pixel), Color.blue(pixel), 6);
        assertTrue(Color.red(pixel) > 30 && Color.red(pixel) < 220);
        // Column 192 is a quarter of 768 left of the centre, where the sticker lies. Strong red
        // with low green there shows the sticker was drawn over the grey photo.
        int sticker = saved.getPixel(192, 512);
        assertTrue(Color.red(sticker) > 200 && Color.green(sticker) < 120);
        assertTrue(saver.isFinishing());
        // Robolectric gives each test fresh preferences, so one finished save leaves a count of 1.
        assertEquals(1, PrefsUtil.getSaveCount());
    }

    @Test
    public void withStorageDeniedTheSaverSaysSoAndCloses() throws Exception {
        AdSaverActivity saver = routeEditorSave();
        // Without the grant, the saver asks for storage with request code 999, and the test
        // answers that same code as denied.
        assertEquals(999, shadowOf(saver).getLastRequestedPermission().requestCode);

        // A denial must show the no_permission toast, finish the saver and start no SaverService.
        saver.onRequestPermissionsResult(999, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.no_permission), ShadowToast.getTextOfLatestToast());
        assertTrue(saver.isFinishing());
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** The back key, pressed through the window, leaves the saver only while it is enabled. */
    @Test
    public void backLeavesTheSaverWhileItsBackKeyIsEnabled() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AdSaverActivity saver = routeEditorSave();
        View window = saver.getWindow().getDecorView();
        saver.setBackKeyEnabled(false);
        // A down and an up are both sent, as a real key press delivers them, so the back handling
        // sees a whole press.
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(saver.isFinishing());

        saver.setBackKeyEnabled(true);
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(saver.isFinishing());
    }

    /** The share screen on a saved photo, its share buttons laid out. */
    private ShareActivity openShare() throws Exception {
        // Writes a 60 x 80 photo as saved.jpg in an app-named folder under the public Pictures
        // directory that setUp places in external storage.
        File file = photo(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                app.getString(R.string.app_name) + "/saved.jpg"), 60, 80);
        // A c_ratio of 0.75 matches the photo's 60 / 80.
        Intent intent = new Intent(app, ShareActivity.class).putExtra("sharefile", file).putExtra("c_ratio", 0.75f);
        final ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        // The share buttons are not all present right after setup(), so Idle.until pumps the main
        // looper until the other-apps button exists.
        Idle.until(() -> share.findViewById(R.id.sharebtn_oth) != null);
        return share;
    }

    /** The app of this package, taking a shared image. */
    private void install(String packageName) throws Exception {
        // Installs a package with one activity named after it plus ".Share". That activity's
        // filter takes ACTION_SEND of any image type in the default category, so an image send
        // bound to that package resolves to it.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName component = new ComponentName(packageName, packageName + ".Share");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    @Test
    public void eachShareButtonSendsTheFileToItsAppOrSaysItIsMissing() throws Exception {
        // A last-show time of now keeps the rate dialog from opening over the buttons. With
        // checkActivities(true), an intent that no installed activity resolves cannot be started.
        PrefsUtil.setLastShowTime(System.currentTimeMillis());
        shadowOf(app).checkActivities(true);
        ShareActivity share = openShare();
        int[] buttons = {R.id.sharebtn_ins, R.id.sharebtn_fb, R.id.sharebtn_wha, R.id.sharebtn_msg};
        String[] packages = {"com.instagram.android", "com.facebook.katana", "com.whatsapp", "com.facebook.orca"};
        int[] missing = {R.string.instagram_not_found, R.string.facebook_not_found, R.string.whatsapp_not_found,
                R.string.messenger_not_found};

        // First pass, with nothing installed: each button shows its own not-found toast and starts
        // nothing. Its package is installed right after, ready for the second pass.
        for (int i = 0; i < buttons.length; i++) {
            share.findViewById(buttons[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(app.getString(missing[i]), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(share).getNextStartedActivity());
            install(packages[i]);
        }
        Thread.sleep(510); // a button takes one tap per 500 ms
        // Second pass: each button sends ACTION_SEND bound to its own package, with the saved
        // photo attached as a content Uri.
        for (int i = 0; i < buttons.length; i++) {
            share.findViewById(buttons[i]).performClick();
            Intent sent = shadowOf(share).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals(packages[i], sent.getPackage());
            assertSavedPhoto((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM));
        }

        shadowOf(app).checkActivities(false); // the system's chooser is no package here
        // The other-apps button wraps a send with no package in the system chooser.
        share.findViewById(R.id.sharebtn_oth).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertNull(sent.getPackage());
        assertSavedPhoto((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** A content Uri that reads back as the 60 x 80 photo, for the app granted to read it. */
    private void assertSavedPhoto(Uri uri) throws Exception {
        // Decoding the stream behind the Uri checks that it leads to the 60 x 80 photo written by
        // openShare.
        assertEquals("content", uri.getScheme());
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            assertEquals(60, bitmap.getWidth());
            assertEquals(80, bitmap.getHeight());
        }
    }

    @Test
    public void theRateDialogShowsAfterASaveOnlyOutsideTheCooldown() throws Exception {
        // A last-show time one hour ago still falls inside the cooldown, so no rate dialog opens.
        // A time of 0 lies far outside it, so the dialog opens on the second share screen.
        PrefsUtil.setLastShowTime(System.currentTimeMillis() - 60 * 60 * 1000);
        openShare();
        assertFalse(ShadowDialog.getLatestDialog() instanceof SaveRateDialog);

        PrefsUtil.setLastShowTime(0);
        ShareActivity share = openShare();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SaveRateDialog && dialog.isShowing());
        // view_home starts HomeActivity, and view_close then finishes the share screen.
        dialog.findViewById(R.id.view_home).performClick();
        Intent home = shadowOf(share).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        dialog.findViewById(R.id.view_close).performClick();
        assertTrue(share.isFinishing());
    }
}
