/*
 * Tests PlusDetailActivity's buy button against the store's locked items. The billing manager's
 * private purchased flag is set by reflection to choose the unpaid or paid path, and it is set
 * back to unpaid after every test. StoreTest helpers open the store and report which of its items
 * are locked.
 */
package com.LorreLio.potobase.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.dialog.PurchaseCancelDialog;
import com.LorreLio.potobase.dialog.RepayDialog;
import com.LorreLio.potobase.shop.view.StoreMainActivity;
import com.LorreLio.potobase.shop.view.StoreTest;
import com.LorreLio.potobase.utils.billing.BillingManager;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.PotoServer;

@RunWith(RobolectricTestRunner.class)
public class PlusDetailActivityTest {

    @Before
    public void setUp() {
        PotoServer.start();
    }

    @After
    public void tearDown() throws Exception {
        // Put back after each test, so a paid state set by one test is not seen by a later one.
        setPaid(false);
    }

    /** The billing stand-in's paid state, which the app never sets. */
    private static void setPaid(boolean paid) throws Exception {
        // The field is private, so it is reached with getDeclaredField and setAccessible and set
        // on the getInstance() object.
        Field purchased = BillingManager.class.getDeclaredField("purchased");
        purchased.setAccessible(true);
        purchased.set(BillingManager.getInstance(), paid);
    }

    /**
     * Opens the plus page and clicks its buy button. The page is returned so that callers can
     * check whether it finished.
     */
    private static PlusDetailActivity buy() {
        PlusDetailActivity plus = Robolectric.buildActivity(PlusDetailActivity.class).setup().get();
        plus.findViewById(R.id.plus_buy).performClick();
        return plus;
    }

    @Test
    public void buyingWhileUnpaidShowsPurchaseCancelDialogAndLeavesTheLocksOn() throws Exception {
        // The store is opened first, so that its locks can be read again after the failed
        // purchase.
        StoreMainActivity store = StoreTest.openStore();
        buy();

        PurchaseCancelDialog cancelled = (PurchaseCancelDialog) ShadowDialog.getLatestDialog();
        assertTrue(cancelled.isShowing());
        // The cancel dialog's right button opens a RepayDialog. That dialog's right button leaves
        // a PurchaseCancelDialog as the latest dialog once more, as the unpaid path repeats.
        cancelled.findViewById(R.id.rate_right_button).performClick();
        RepayDialog repay = (RepayDialog) ShadowDialog.getLatestDialog();
        assertTrue(repay.isShowing());
        repay.findViewById(R.id.repay_right_button).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PurchaseCancelDialog);

        assertEquals("[Stars, Mono]", StoreTest.locked(store.getWindow().getDecorView()).toString());
    }

    @Test
    public void aPaidPurchaseTakesTheLocksOff() throws Exception {
        StoreMainActivity store = StoreTest.openStore();
        View root = store.getWindow().getDecorView();
        assertEquals("[Stars, Mono]", StoreTest.locked(root).toString());
        setPaid(true);

        // Paid: buying finishes the plus page, and the same store's decor view now lists no locked
        // items without the store being reopened.
        assertTrue(buy().isFinishing());
        assertEquals("[]", StoreTest.locked(root).toString());
    }
}
