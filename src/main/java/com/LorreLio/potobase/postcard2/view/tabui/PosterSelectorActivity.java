/*
 * Overrides both bus handlers while keeping the Subscribe annotation on this class, and forwards
 * each event unchanged to the base activity's handler.
 */
package com.LorreLio.potobase.postcard2.view.tabui;

import com.LorreLio.potobase.utils.network.DownloadEvent;
import com.LorreLio.potobase.utils.network.PosterListEvent;
import com.squareup.otto.Subscribe;

public class PosterSelectorActivity extends BasePosterSelectorActivity {
    @Override
    @Subscribe
    public void refresh(PosterListEvent posterListEvent) {
        super.refresh(posterListEvent);
    }
    @Override
    @Subscribe
    public void refreshDownload(DownloadEvent downloadEvent) {
        super.refreshDownload(downloadEvent);
    }
}
