package com.LorreLio.potobase.activity;

import android.view.View;
import android.widget.TextView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.utils.billing.BillingManager;

/**
 * Home's Plus header page: the offer while the user is not VIP, a thank-you once they are.
 */
public class PlusFirstHolder {

    private final TextView titleView;

    public PlusFirstHolder(View page) {
        titleView = page.findViewById(R.id.plus_title);
    }

    public void bindState() {
        titleView.setText(BillingManager.getInstance().isVip() ? R.string.plus_active : R.string.plus_offer);
    }
}
