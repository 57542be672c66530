/*
 * Ties one staff to the set of pieces with an edge on it, so moving the staff can be checked
 * against those pieces. computeShift takes a proposed move and narrows it so the staff keeps a
 * minimum gap, a tenth of total, from every other parallel staff of each attached piece.
 */
package com.LorreLio.potobase.newcollage.view.widget.emperor;

import com.LorreLio.potobase.utils.newsvg.SvgPiece;
import com.LorreLio.potobase.widget.pieceview.StaffEntity;

import java.util.HashSet;
import java.util.Set;

/**
 * 表示一条杖的关系
 */
class StaffRelation {
    /**
     * A HashSet, so a piece added more than once is held once.
     */
    private final Set<SvgPiece> pieces;
    private StaffEntity staff;
    private static int instanceCount = 0;

    public StaffRelation(StaffEntity staff) {
        this.pieces = new HashSet<>();
        this.staff = staff;
    }

    public StaffEntity getStaff() {
        return staff;
    }

    public Set<SvgPiece> getPieces() {
        return pieces;
    }

    /**
     * Returns this so attachStaffs can chain addPiece and getStaff.
     */
    public StaffRelation addPiece(SvgPiece piece) {
        pieces.add(piece);
        return this;
    }

    /**
     * @param delta 偏移变化量
     * @param total 当前最终画布
     */
    public double computeShift(double delta, float total) {
        // Minimum gap between parallel staffs, e.g. 0.1 when total is 1.
        double stick = 0.1 * total;
        double newValue = staff.getCurrentPer() + delta;

        for (SvgPiece piece : pieces) {
            for (StaffEntity otherStaff : piece.getStaffs()) {
                if (otherStaff == staff || otherStaff.getOrientation() != staff.getOrientation()) {
                    continue;
                }
                // A parallel staff with a smaller origin counts as lying before this one, so
                // newValue is raised to at least its current + stick; otherwise newValue is
                // lowered to at most its current − stick. Example: current 0.5, delta −0.45, other
                // at 0.0, stick 0.1 gives 0.05, raised to 0.1.
                if (otherStaff.getOriginPer() < staff.getOriginPer()) {
                    if (newValue - otherStaff.getCurrentPer() < stick) {
                        newValue = otherStaff.getCurrentPer() + stick;
                    }
                } else {
                    if (otherStaff.getCurrentPer() - newValue < stick) {
                        newValue = otherStaff.getCurrentPer() - stick;
                    }
                }
            }
        }

        // Returns the allowed change, not the position; in the example above −0.4.
        return newValue - staff.getCurrentPer();
    }

    @Override
    public String toString() {
        return "StaffRelationShip{" +
                "mEntity=" + staff +
                '}';
    }
}
