/*
 * Builds the shared edge lines ("staffs") that the pieces of an SVG layout sit on, measured as
 * fractions of the layout size. The constructor first creates the four border relations and maps
 * them. It then attaches each SvgPiece among the layout's elements, turning the piece's left, top,
 * right and bottom edges into relations that record the piece. findOrCreateRelation snaps an edge
 * to a border when close enough, otherwise merges it with an interior relation that isSameStaff
 * accepts, widening its span, and otherwise registers a new relation. The entityRelations map lets
 * getRelation go from a staff back to its relation.
 */
package com.LorreLio.potobase.newcollage.view.widget.emperor;

import android.util.Log;

import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.utils.newsvg.SvgElement;
import com.LorreLio.potobase.utils.newsvg.SvgLayout;
import com.LorreLio.potobase.utils.newsvg.SvgPiece;
import com.LorreLio.potobase.widget.pieceview.StaffEntity;
import com.caverock.androidsvg.SvgRect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 杖管理
 */
public class StaffManager {

    /**
     * Border relations built from the StaffEntity constants; findOrCreateRelation returns one of
     * them whenever an edge lies within 0.0005 of its origin, so they are never placed in
     * relations.
     */
    public final StaffRelation leftRelation, rightRelation, topRelation, bottomRelation;
    /**
     * Holds the four borders and every interior relation created later, keyed by its staff;
     * getRelation reads it.
     */
    private Map<StaffEntity, StaffRelation> entityRelations;
    /**
     * Interior relations only, scanned in order by findOrCreateRelation for a staff to merge with.
     */
    private final List<StaffRelation> relations;
    private SvgLayout svgLayout;

    public StaffManager(SvgLayout svgLayout) {
        leftRelation = new StaffRelation(StaffEntity.LEFT);
        rightRelation = new StaffRelation(StaffEntity.RIGHT);
        topRelation = new StaffRelation(StaffEntity.TOP);
        bottomRelation = new StaffRelation(StaffEntity.BOTTOM);
        this.entityRelations = new HashMap<>();
        relations = new ArrayList<>();
        this.svgLayout = svgLayout;

        entityRelations.put(StaffEntity.LEFT, leftRelation);
        entityRelations.put(StaffEntity.RIGHT, rightRelation);
        entityRelations.put(StaffEntity.TOP, topRelation);
        entityRelations.put(StaffEntity.BOTTOM, bottomRelation);
        // Pieces are attached only after the borders and map exist, because findOrCreateRelation
        // compares against the borders first; elements that are not SvgPiece are skipped.
        final SvgElement[] datas = this.svgLayout.getElements();
        for (SvgElement data : datas) {
            if (data instanceof SvgPiece) {
                attachStaffs((SvgPiece) data);
            }
        }
    }

    /**
     * Divides by the layout width, e.g. 150 on a 600-wide layout gives 0.25; a zero width gives
     * infinity or NaN.
     */
    public float normalizeWidth(float value) {
        return value / svgLayout.getSize()[0];
    }

    public float normalizeHeight(float value) {
        return value / svgLayout.getSize()[1];
    }

    public void attachStaffs(SvgPiece piece) {
        // A null piece throws in debug mode and otherwise returns with nothing attached.
        if (piece == null) {
            if (PotoApplication.isDebugMode()) {
                throw new RuntimeException("666666");
            } else {
                return;
            }
        }
        // 顺序：左、上、右、下；方向0为左右边，1为上下边
        StaffEntity strips[] = new StaffEntity[4];
        // Bounds are converted to layout fractions so edges compare in the same units as the
        // staffs' origins and the 0.0005 tolerance.
        SvgRect bounds = piece.getBounds();
        float left = normalizeWidth(bounds.getLeft()), top = normalizeHeight(bounds.getTop()), right = normalizeWidth(bounds
                .getRight()), bottom = normalizeHeight(bounds.getBottom());
        // Vertical edges (orientation 0) are paired with their top..bottom span and horizontal
        // edges (1) with left..right; setStaffs receives them in the order left, top, right,
        // bottom.
        strips[0] = findOrCreateRelation(0, left, top, bottom).addPiece(piece).getStaff();
        strips[1] = findOrCreateRelation(1, top, left, right).addPiece(piece).getStaff();
        strips[2] = findOrCreateRelation(0, right, top, bottom).addPiece(piece).getStaff();
        strips[3] = findOrCreateRelation(1, bottom, left, right).addPiece(piece).getStaff();
        piece.setStaffs(strips);
    }

    /**
     * Tolerance is 0.0005 in normalized units, so 0.2500 and 0.2504 count as equal while 0.2500
     * and 0.2506 do not.
     */
    private static boolean nearlyEquals(double d1, double d2) {
        return Math.abs(d1 - d2) <= 0.0005f;
    }

    /**
     * True only when d1 is above d2 by more than the tolerance, so touching values never count as
     * exceeding.
     */
    private static boolean exceeds(double d1, double d2) {
        return d1 - d2 > 0.0005f;
    }

    public StaffRelation getRelation(StaffEntity staff) {
        return entityRelations.get(staff);
    }

    /**
     * 查找或新建一个杖关系
     *
     * @param orientation 方向
     */
    public StaffRelation findOrCreateRelation(int orientation, float value, float start, float end) {
        // A border match returns at once without widening any span; only orientation decides which
        // pair of borders is tried.
        if (orientation == 0) {
            if (nearlyEquals(value, leftRelation.getStaff().getOriginPer())) return leftRelation;
            if (nearlyEquals(value, rightRelation.getStaff().getOriginPer())) return rightRelation;
        } else {
            if (nearlyEquals(value, topRelation.getStaff().getOriginPer())) return topRelation;
            if (nearlyEquals(value, bottomRelation.getStaff().getOriginPer())) return bottomRelation;
        }
        // The candidate staff is built before the search and is discarded if an existing relation
        // matches.
        final StaffEntity staff = new StaffEntity(orientation, value, start, end);
        for (StaffRelation relation : relations) {
            final StaffEntity target = relation.getStaff();
            // On a match the existing staff's span grows to cover both, e.g. 0.0–0.5 and 0.5–1.0
            // become 0.0–1.0, and the existing relation is returned so both pieces share one staff
            // object.
            if (isSameStaff(target, staff)) {
                target.setSpanStartPer(Math.min(target.getSpanStartPer(), start));
                target.setSpanEndPer(Math.max(target.getSpanEndPer(), end));
                return relation;
            }
        }
        // Registered in both the map and the list so later edges can merge into it and getRelation
        // can find it.
        StaffRelation relation = new StaffRelation(staff);
        entityRelations.put(staff, relation);
        relations.add(relation);
        Log.d("staff", relations.toString());
        return relation;
    }

    public boolean isBorderRelation(StaffRelation relation) {
        // Compares by identity with the four border fields.
        return relation == leftRelation || relation == rightRelation
                || relation == topRelation || relation == bottomRelation;
    }

    /**
     * Two staffs match when they have the same orientation, spans that overlap or touch within
     * tolerance, and nearly equal current positions; spans that only touch end to end must also
     * share the origin. Example: vertical staffs at 0.5 spanning 0–0.5 and 0.5–1 with equal
     * origins match, while spans 0–0.3 and 0.6–1 fail because 0.6 exceeds 0.3.
     */
    private static boolean isSameStaff(StaffEntity one, StaffEntity dest) {
        if (one.getOrientation() != dest.getOrientation()
                || exceeds(one.getSpanStartPer(), dest.getSpanEndPer())
                || exceeds(dest.getSpanStartPer(), one.getSpanEndPer())
                || ((nearlyEquals(one.getSpanStartPer(), dest.getSpanEndPer())
                || nearlyEquals(one.getSpanEndPer(), dest.getSpanStartPer()))
                && !nearlyEquals(one.getOriginPer(), dest.getOriginPer()))
                || !nearlyEquals(one.getCurrentPer(), dest.getCurrentPer())) {
            return false;
        }
        return true;
    }


}
