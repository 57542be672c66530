/*
 * Builds a borderless full-screen screen whose subclass supplies the layout, the ad loader and
 * what closing means. Both the close button and Back go to onClose, and close() finishes without
 * an exit animation.
 */
package com.LorreLio.cthulhu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.utils.ad.AdLoader;

/**
 * The full-screen top screen: it asks its ad loader for a native ad and offers its close button;
 * closing finishes it.
 */
public abstract class CthpapaActivity extends Activity {

    protected abstract void setupContentView();

    protected abstract AdLoader getAdLoader();

    protected abstract void onClose();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setupContentView sets the content, because Android refuses window
        // features requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setupContentView();
        // The loader gets this screen only after the layout exists. R.id.cth_close must be in the
        // subclass's layout, or findViewById returns null and setting the listener throws.
        getAdLoader().load(this);
        findViewById(R.id.cth_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClose();
            }
        });
    }

    @Override
    public void onBackPressed() {
        onClose();
    }

    protected void close() {
        finish();
        // Zero animations drop the exit transition, and placing it after finish makes it apply to
        // this screen leaving.
        overridePendingTransition(0, 0);
    }
}
