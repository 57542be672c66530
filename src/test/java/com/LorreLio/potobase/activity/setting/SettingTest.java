/*
 * Robolectric tests that drive the settings screens through their RecyclerView rows: the
 * photo-size list, the main settings list opened from the home screen, and the trip from one to
 * the other and back. The stored photo size in the "setting" preferences under
 * key_setting_photosize is the state both screens share. While it is registered on the primary
 * bus, the test object also collects the SettingChangedEvent posts. The row helpers idle the main
 * looper before each read so that the adapter has bound the row being looked up.
 */
package com.LorreLio.potobase.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.LorreLio.cthulhu.chargescreen.BatteryReceiver;
import com.LorreLio.potobase.R;
import com.LorreLio.potobase.event.EventBus;
import com.LorreLio.potobase.home.view.activity.HomeActivity;
import com.LorreLio.potobase.utils.PrefsUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    /**
     * JUnit builds a new test object for each test, so this list starts empty and holds only the
     * events posted while the object is registered.
     */
    private final List<SettingChangedEvent> events = new ArrayList<>();

    /**
     * Otto calls this for each SettingChangedEvent posted on a bus this object is registered with.
     */
    @Subscribe
    public void onSettingChanged(SettingChangedEvent event) {
        events.add(event);
    }

    private static View row(Activity activity, int position) {
        // Without idling, pending layout may leave the position unbound;
        // findViewHolderForAdapterPosition then returns null and the next line throws.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.setting_recycler);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Activity activity, int position, int id) {
        return ((TextView) row(activity, position).findViewById(id)).getText().toString();
    }

    /**
     * A size row counts as chosen when its setting_arrow view is visible.
     */
    private static boolean marked(Activity activity, int position) {
        return row(activity, position).findViewById(R.id.setting_arrow).getVisibility() == View.VISIBLE;
    }

    @Test
    public void theSizeListShowsThreeSizesWith2048CheckedOnANewInstall() {
        Activity sizes = Robolectric.buildActivity(SettingPhotoSizeActivity.class).setup().get();
        RecyclerView list = sizes.findViewById(R.id.setting_recycler);
        // Position 0 is the title row and positions 1 to 3 are the three sizes, which makes four
        // items.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(sizes.getString(R.string.collageoutputsize), text(sizes, 0, R.id.setting_title));
        assertEquals(sizes.getString(R.string.actualsizewithdesc), text(sizes, 1, R.id.setting_text));
        assertEquals(sizes.getString(R.string.mediussize), text(sizes, 2, R.id.setting_text));
        assertEquals(sizes.getString(R.string.smallsize), text(sizes, 3, R.id.setting_text));
        // Joining the three marks into one string makes a failing run show all of them at once. On
        // a new install only row 2 is marked.
        assertEquals("[false, true, false]", "[" + marked(sizes, 1) + ", " + marked(sizes, 2) + ", " + marked(sizes, 3) + "]");
        assertEquals(View.VISIBLE, row(sizes, 3).findViewById(R.id.setting_isbottom).getVisibility());
        // Here setting_isbottom is visible on the last row and invisible on the first size row.
        assertEquals(View.INVISIBLE, row(sizes, 1).findViewById(R.id.setting_isbottom).getVisibility());
    }

    @Test
    public void choosing3072StoresItAndPostsTheEvent() {
        Activity sizes = Robolectric.buildActivity(SettingPhotoSizeActivity.class).setup().get();
        // Registering after setup and unregistering right after the click means only the click's
        // event is counted.
        EventBus.getPrimaryBus().register(this);
        row(sizes, 1).performClick();
        EventBus.getPrimaryBus().unregister(this);

        assertEquals("3072", PrefsUtil.getString("setting", "key_setting_photosize"));
        assertEquals(1, events.size());
        assertEquals("key_setting_photosize", events.get(0).key);
        assertEquals("3072", events.get(0).value);
        // The mark has moved from row 2 to row 1.
        assertTrue(marked(sizes, 1) && !marked(sizes, 2));
    }

    @Test
    public void theSettingsTabShowsTheStoredSizeAndTogglesTheChargeScreen() {
        // This is stored before HomeActivity is built, so the settings row must show 1024 and not
        // the default.
        PrefsUtil.putString("setting", "key_setting_photosize", "1024");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.myh_setting).performClick();
        // This pops the intent the tap started, and the next line builds SettingActivity from that
        // same intent.
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), opened.getComponent().getClassName());
        Activity settings = Robolectric.buildActivity(SettingActivity.class, opened).setup().get();

        // Position 2 is the photo-size row, and its content shows the stored value.
        assertEquals("1024", text(settings, 2, R.id.setting_content));
        // Row 3 toggles the charge screen. The first click turns BatteryReceiver on and checks the
        // switch, and the second click turns it off again.
        row(settings, 3).performClick();
        assertTrue(BatteryReceiver.isEnabled());
        assertTrue(((SwitchCompat) row(settings, 3).findViewById(R.id.setting_switch)).isChecked());
        row(settings, 3).performClick();
        assertTrue(!BatteryReceiver.isEnabled());
    }

    @Test
    public void returningFromTheSizeRowShowsTheChosenSize() {
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // With nothing stored, the row shows 2048.
        assertEquals("2048", text(settings, 2, R.id.setting_content));
        row(settings, 2).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(SettingPhotoSizeActivity.REQUEST_CODE, opened.requestCode);

        Activity sizes = Robolectric.buildActivity(SettingPhotoSizeActivity.class, opened.intent).setup().get();
        row(sizes, 1).performClick();
        sizes.finish();
        // The result comes back as cancelled with no data, yet the row must show 3072. This means
        // the row follows the stored preference and not the result.
        shadowOf(settings).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);

        assertEquals("3072", text(settings, 2, R.id.setting_content));
    }
}
