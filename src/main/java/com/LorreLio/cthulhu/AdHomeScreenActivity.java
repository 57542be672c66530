package com.LorreLio.cthulhu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.LorreLio.potobase.utils.ad.AdUtil;

/**
 * The interval screen: shows the loaded full-screen ad over home, and closes at once when there
 * is none.
 */
public class AdHomeScreenActivity extends Activity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, AdHomeScreenActivity.class));
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AdUtil.getInstance().isAdReady()) {
            finish();
        }
    }
}
