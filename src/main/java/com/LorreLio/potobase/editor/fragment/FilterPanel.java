/*
 * Contract for a panel that applies a filter at a chosen strength to a PrinceView, changes that
 * strength, exposes the layout manager of its list, and can be shown or hidden.
 */
package com.LorreLio.potobase.editor.fragment;

import com.LorreLio.potobase.entity.Filter2Proxy;
import com.LorreLio.potobase.newcollage.view.widget.emperor.PrinceView;
import com.LorreLio.potobase.widget.recyclerview.WrapContentLinearLayoutManager;

interface FilterPanel {

    WrapContentLinearLayoutManager getLayoutManager();

    void setStrength(float strength);

    void applyFilter(PrinceView princeView, Filter2Proxy filter, float strength);

    void show();

    void hide();
}
