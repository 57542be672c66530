package com.LorreLio.potobase.activity;

import android.view.View;

import com.LorreLio.potobase.AdConfig;
import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.MainBaseActivity;

/**
 * Asks whether to leave the app, with the exit ad when one fills. Exit answers RESULT_EXIT to
 * the screen that asked; staying just closes this one.
 */
public class AdExitActivity extends MainBaseActivity {

    public static final int REQUEST_CODE = 1001;
    public static final int RESULT_EXIT = 1002;

    @Override
    protected void bindViews() {
        setContentView(R.layout.activity_ad_exit);
    }

    @Override
    protected void setupViews() {
        setClickListeners(findViewCompat(R.id.exit_ok), findViewCompat(R.id.exit_cancel));
    }

    @Override
    protected void loadData() {
        AdConfig.getExitAd().load(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.exit_ok) {
            setResult(RESULT_EXIT);
        }
        finish();
    }
}
