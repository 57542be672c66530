package com.LorreLio.potobase.utils.newsvg;

import com.LorreLio.potobase.widget.pieceview.StaffEntity;
import com.caverock.androidsvg.SvgRect;

/**
 * A photo cell of an SVG layout. Its four staffs (left, top, right, bottom), given by the
 * layout's StaffManager, hold where its edges are now.
 */
public class SvgPiece extends SvgElement {

    private StaffEntity[] staffs;

    public SvgPiece(SvgRect bounds) {
        super(bounds);
    }

    public StaffEntity[] getStaffs() {
        return staffs;
    }

    public void setStaffs(StaffEntity[] staffs) {
        this.staffs = staffs;
    }
}
