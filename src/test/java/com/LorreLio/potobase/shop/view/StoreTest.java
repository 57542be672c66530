/*
 * Tests the shop screens against a local PotoServer that is started before each test. openStore
 * builds the store activity and polls with Idle.until until its section list is filled and laid
 * out. texts and locked walk the view tree to read titles, material names and lock icons in layout
 * order. The detail tests either open a detail page from a tapped store item or build one from an
 * intent carrying "id". They then poll the detail button's text to tell which state the page has
 * reached.
 */
package com.LorreLio.potobase.shop.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.LorreLio.potobase.Idle;
import com.LorreLio.potobase.R;
import com.LorreLio.potobase.activity.PlusDetailActivity;
import com.LorreLio.potobase.base.ResourceUtil;
import com.LorreLio.potobase.utils.bitmap.BitmapSaver;
import com.LorreLio.potobase.widget.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.PotoServer;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    @Before
    public void setUp() {
        PotoServer.start();
    }

    /** The store with its sections loaded and laid out. */
    public static StoreMainActivity openStore() throws Exception {
        final StoreMainActivity store = Robolectric.buildActivity(StoreMainActivity.class).setup().get();
        final ListView list = store.findViewById(R.id.list_content_view);
        // Both parts are needed: a non-empty adapter and one child view per adapter row. With two
        // sections, the wait ends only when two row views exist, not just when the data has
        // arrived.
        Idle.until(() -> list.getAdapter().getCount() > 0 && list.getChildCount() == list.getAdapter().getCount());
        return store;
    }

    /** The texts of the views with this id under root in layout order; visibleOnly skips hidden ones. */
    static List<String> texts(View root, int id, boolean visibleOnly) {
        List<String> found = new ArrayList<>();
        // Any view with this id is cast to TextView. With visibleOnly false, hidden views are
        // collected too, which is how names inside rows are read.
        if (root.getId() == id && (!visibleOnly || root.getVisibility() == View.VISIBLE)) {
            found.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) root).getChildAt(i), id, visibleOnly));
            }
        }
        return found;
    }

    /** The names of the materials under root showing a lock, after the pending layout. */
    public static List<String> locked(View root) {
        // Idles first so that a pending RecyclerView layout has added its item views before they
        // are counted.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        // A RecyclerView is not searched deeper. Only its direct item views are checked, and each
        // must hold resource_lock and resource_name views.
        if (root instanceof RecyclerView) {
            for (int i = 0; i < ((RecyclerView) root).getChildCount(); i++) {
                View item = ((RecyclerView) root).getChildAt(i);
                if (item.findViewById(R.id.resource_lock).getVisibility() == View.VISIBLE) {
                    names.add(((TextView) item.findViewById(R.id.resource_name)).getText().toString());
                }
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                names.addAll(locked(((ViewGroup) root).getChildAt(i)));
            }
        }
        return names;
    }

    @Test
    public void listsTheServersSectionsWithTheirMaterials() throws Exception {
        StoreMainActivity store = openStore();
        View root = store.getWindow().getDecorView();
        // The server data has two sections, Stickers then Fonts, with two materials each. No
        // visible "all" text is expected.
        assertEquals("[Stickers, Fonts]", texts(root, R.id.title, true).toString());
        assertEquals("[Hearts, Stars, Serif, Mono]", texts(root, R.id.resource_name, false).toString());
        assertEquals("[]", texts(root, R.id.text_all, true).toString());
        // Only Stars and Mono show a lock, listed in layout order across both sections.
        assertEquals("[Stars, Mono]", locked(root).toString());
        // The loading dialog showed while the sections came, and went when they did.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void downloadingAStickerBundleFromItsDetailPutsItWhereTheStickerPanelReads() throws Exception {
        StoreMainActivity store = openStore();
        RecyclerView stickers = store.findViewById(R.id.list_content_view).findViewById(R.id.recycle_view);
        // Tapping the first sticker item starts the detail activity. Robolectric only records that
        // intent, so the test builds the detail from it by hand.
        stickers.getChildAt(0).performClick();
        Intent opened = shadowOf(store).getNextStartedActivity();
        final StoreMaterialDetailActivity detail = Robolectric.buildActivity(StoreMaterialDetailActivity.class, opened).setup().get();
        final TextView button = detail.findViewById(R.id.detail_button);
        // The button reads click_download only once the material has loaded.
        Idle.until(() -> button.getText().toString().equals(ResourceUtil.getString2(R.string.click_download)));

        button.performClick();
        // After the download, the button switches to use_now.
        Idle.until(() -> button.getText().toString().equals(ResourceUtil.getString2(R.string.use_now)));

        String[] files = new File(BitmapSaver.getInstance().getFolderPath("sticker"), "101").list();
        // File.list gives no fixed order, so the names are sorted before comparing.
        java.util.Arrays.sort(files);
        assertArrayEquals(new String[]{"1.png", "2.png", "3.png"}, files);
        // Result code 1 with result_id 101 tells the caller which bundle was downloaded.
        assertEquals(1, shadowOf(detail).getResultCode());
        assertEquals(101, shadowOf(detail).getResultIntent().getIntExtra("result_id", -1));
    }

    @Test
    public void aTapAfterAFailedLoadLoadsTheMaterialAgain() throws Exception {
        // With the server stopped, the first load fails and the page shows the network error
        // toast.
        PotoServer.stop();
        Intent opened = new Intent(RuntimeEnvironment.getApplication(), StoreMaterialDetailActivity.class).putExtra("id", 101);
        StoreMaterialDetailActivity detail = Robolectric.buildActivity(StoreMaterialDetailActivity.class, opened).setup().get();
        final String tip = detail.getString(R.string.network_error_tip);
        Idle.until(() -> tip.equals(ShadowToast.getTextOfLatestToast()));
        // The server is back, so the next tap on the button can load the material.
        PotoServer.start();

        final TextView button = detail.findViewById(R.id.detail_button);
        Idle.tap(button);
        Idle.until(() -> button.getText().toString().equals(ResourceUtil.getString2(R.string.click_download)));
        // The name filled in after the retry shows that the whole material loaded, not just the
        // button state.
        assertEquals("Hearts", ((TextView) detail.findViewById(R.id.detail_name)).getText().toString());
    }

    @Test
    public void aVipBundleOpensThePlusPageWhileUnpaid() throws Exception {
        Intent opened = new Intent(RuntimeEnvironment.getApplication(), StoreMaterialDetailActivity.class).putExtra("id", 102);
        StoreMaterialDetailActivity detail = Robolectric.buildActivity(StoreMaterialDetailActivity.class, opened).setup().get();
        final TextView button = detail.findViewById(R.id.detail_button);
        // Bundle 102 is a paid one, so once loaded its button reads get_plus instead of
        // click_download.
        Idle.until(() -> button.getText().toString().equals(ResourceUtil.getString2(R.string.get_plus)));

        button.performClick();

        assertEquals(PlusDetailActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // No folder for 102 shows that nothing was downloaded before the Plus page opened.
        assertFalse(new File(BitmapSaver.getInstance().getFolderPath("sticker"), "102").exists());
    }
}
