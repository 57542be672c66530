/*
 * Logs the page view under the opening screen's from extra. The buy button starts a purchase, and
 * any other clicked view finishes the page. A cancelled purchase chains two dialogs, and
 * confirming the second calls buy again with a fresh listener, so the user can retry any number of
 * times.
 */
package com.LorreLio.potobase.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.dialog.PurchaseCancelDialog;
import com.LorreLio.potobase.dialog.RepayDialog;
import com.LorreLio.potobase.event.EventBus;
import com.LorreLio.potobase.utils.billing.BillingManager;
import com.LorreLio.potobase.utils.billing.VipStateEvent;

/**
 * The Plus (VIP) page, opened from "from" at "pos" of that screen. Buying goes through
 * BillingManager: a paid purchase tells VipStateEvent and closes the page; a cancelled one shows
 * PurchaseCancelDialog, whose second button leads to RepayDialog, which buys again.
 */
public class PlusDetailActivity extends BaseActivity {

    public static void start(Context context, String from, String pos) {
        context.startActivity(new Intent(context, PlusDetailActivity.class)
                .putExtra("from", from).putExtra("pos", pos));
    }

    @Override
    protected void bindViews() {
        setContentView(R.layout.activity_plus_detail);
    }

    @Override
    protected void setupViews() {
        setClickListeners(findViewCompat(R.id.plus_close), findViewCompat(R.id.plus_buy));
    }

    @Override
    protected void loadData() {
        // The event name joins "Dis_Plus_" and the from extra: from "home" logs "Dis_Plus_home",
        // and a missing extra gives "Dis_Plus_null".
        getTracker().logEvent("Dis_Plus_" + getIntent().getStringExtra("from"));
    }

    @Override
    public void onClick(View v) {
        // Only plus_buy and plus_close get listeners here, so every click that is not buy closes
        // the page.
        if (v.getId() == R.id.plus_buy) {
            buy();
        } else {
            finish();
        }
    }

    private void buy() {
        BillingManager.getInstance().purchase(this, new BillingManager.PurchaseListener() {
            @Override
            public void onPurchaseFinished(boolean paid) {
                if (paid) {
                    // The event goes out before finish, so subscribers on the primary bus learn
                    // that the VIP state changed.
                    EventBus.getPrimaryBus().post(new VipStateEvent());
                    finish();
                } else {
                    showCancelled();
                }
            }
        });
    }

    private void showCancelled() {
        final PurchaseCancelDialog dialog = PurchaseCancelDialog.create(this);
        dialog.setListener(new PurchaseCancelDialog.PurchaseCancelListener() {
            @Override
            public void onConfirm() {
                // The cancel dialog is dismissed before the repay dialog is created, so the two
                // never show together.
                dialog.dismiss();
                final RepayDialog repay = RepayDialog.create(PlusDetailActivity.this);
                repay.setListener(new RepayDialog.RepayListener() {
                    @Override
                    public void onConfirm() {
                        repay.dismiss();
                        // buy runs again with a new listener, so another cancel opens this chain
                        // again.
                        buy();
                    }
                });
                repay.show();
            }
        });
        dialog.show();
    }
}
