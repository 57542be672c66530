package com.LorreLio.potobase.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseActivity;

/**
 * The Plus (VIP) page, opened from "from" at "pos" of that screen.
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
        setClickListeners(findViewCompat(R.id.plus_close));
    }

    @Override
    protected void loadData() {
        getTracker().logEvent("Dis_Plus_" + getIntent().getStringExtra("from"));
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
