// Stand-in for the billing service: the user is never a paying one.
package com.LorreLio.potobase.utils.billing;

import android.app.Activity;

import com.LorreLio.potobase.utils.in_app_billing.util.IabHelper;

/**
 * Stand-in for the in-app billing client. There is no store, so no helper is ever made and
 * every answer is "not paid".
 */
public class BillingManager {
    private static final BillingManager INSTANCE = new BillingManager();

    /** Never set by the app; tests alone may set it (by reflection) to act as a paying user. */
    private boolean purchased;

    public static BillingManager getInstance() {
        return INSTANCE;
    }

    /** Nothing to connect to. */
    public void init() {
    }

    public boolean isPurchased() {
        return purchased;
    }

    /** Same answer as {@link #isPurchased()}. */
    public boolean isVip() {
        return purchased;
    }

    /** Always null: no store connection exists. */
    public IabHelper getHelper() {
        return null;
    }

    /** No store to ask: finds nothing, so the state stays as it is. */
    public void queryInventory() throws IabHelper.IabAsyncInProgressException {
    }

    public void dispose() {
    }

    /**
     * No store to buy from: the purchase ends at once with the current state, which for the app
     * is always unpaid, i.e. cancelled.
     */
    public void purchase(Activity activity, PurchaseListener listener) {
        listener.onPurchaseFinished(purchased);
    }

    /** Told how a purchase ended. */
    public interface PurchaseListener {
        void onPurchaseFinished(boolean paid);
    }
}
