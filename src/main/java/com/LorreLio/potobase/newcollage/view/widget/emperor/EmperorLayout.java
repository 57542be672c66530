package com.LorreLio.potobase.newcollage.view.widget.emperor;

import android.content.Context;
import android.graphics.Rect;
import android.support.percent.PercentRelativeLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.LorreLio.potobase.entity.prince.PrinceEntity;
import com.LorreLio.potobase.utils.newsvg.SvgElement;
import com.LorreLio.potobase.utils.newsvg.SvgLayout;
import com.LorreLio.potobase.utils.newsvg.SvgPiece;
import com.LorreLio.potobase.widget.pieceview.StaffEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo cells of an SVG layout: one PrinceView per SvgPiece, placed at the piece's edges in
 * fractions of this layout's size, whatever the cells' layout params say. A border two cells share can be dragged; StaffManager's
 * relations keep every cell it touches at least a tenth of the layout wide (or high).
 */
public class EmperorLayout extends PercentRelativeLayout {

    /** The cells, in piece order. */
    protected final List<PrinceView> princeList = new ArrayList<>();
    /** The cell last touched. */
    protected PrinceView selectedPrince;
    private final List<SvgPiece> pieces = new ArrayList<>();
    private StaffManager staffManager;
    private StaffEntity draggedStaff;
    private float downX, downY, downPer;

    public EmperorLayout(Context context) {
        super(context);
    }

    public EmperorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmperorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Gives the cells their new layout, with its borders where the layout puts them. */
    public void setSvgLayout(SvgLayout layout) {
        pieces.clear();
        for (SvgElement element : layout.getElements()) {
            if (element instanceof SvgPiece) {
                pieces.add((SvgPiece) element);
            }
        }
        staffManager = new StaffManager(layout);
        resetLayout();
    }

    protected PrinceView createItemView() {
        return new PrinceView(getContext());
    }

    /** Keeps the cells there are, with their photos, for the new layout. */
    protected void resetLayout() {
        refreshPrinces();
    }

    /**
     * Makes one cell per piece: cells past the last piece go, missing ones come from
     * createItemView, and each is placed at its piece.
     */
    protected void refreshPrinces() {
        while (princeList.size() > pieces.size()) {
            PrinceView view = princeList.remove(princeList.size() - 1);
            removeView(view);
            if (view == selectedPrince) {
                selectedPrince = null;
            }
        }
        while (princeList.size() < pieces.size()) {
            PrinceView view = createItemView();
            princeList.add(view);
            addView(view);
        }
        requestLayout();
    }

    protected void clearPrinceViews() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i) instanceof PrinceView) {
                removeViewAt(i);
            }
        }
    }

    /** The cells' records for the saver, last cell first. */
    public ArrayList<PrinceEntity> getReversedEntities() {
        ArrayList<PrinceEntity> entities = new ArrayList<>();
        for (int i = princeList.size() - 1; i >= 0; i--) {
            entities.add(princeList.get(i).getEntity());
        }
        return entities;
    }

    /** Each cell is measured to its piece, whatever its layout params say. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < princeList.size(); i++) {
            Rect cell = cellBounds(i, getMeasuredWidth(), getMeasuredHeight());
            princeList.get(i).measure(MeasureSpec.makeMeasureSpec(cell.width(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cell.height(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        for (int i = 0; i < princeList.size(); i++) {
            Rect cell = cellBounds(i, r - l, b - t);
            princeList.get(i).layout(cell.left, cell.top, cell.right, cell.bottom);
        }
    }

    /** The piece's edges now, rounded to pixels, so two cells sharing an edge meet on it. */
    private Rect cellBounds(int index, int width, int height) {
        StaffEntity[] staffs = pieces.get(index).getStaffs();
        return new Rect(Math.round(staffs[0].getCurrentPer() * width), Math.round(staffs[1].getCurrentPer() * height),
                Math.round(staffs[2].getCurrentPer() * width), Math.round(staffs[3].getCurrentPer() * height));
    }

    /** A touch that lands on a shared border drags it; any other goes to the cell under it. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            for (PrinceView view : princeList) {
                if (downX >= view.getLeft() && downX < view.getRight() && downY >= view.getTop() && downY < view.getBottom()) {
                    selectedPrince = view;
                }
            }
            draggedStaff = staffAt(downX, downY);
            if (draggedStaff != null) {
                downPer = draggedStaff.getCurrentPer();
            }
        }
        return draggedStaff != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (draggedStaff == null) {
            return super.onTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float wanted = downPer + (draggedStaff.getOrientation() == 0
                    ? (ev.getX() - downX) / getWidth() : (ev.getY() - downY) / getHeight());
            double shift = staffManager.getRelation(draggedStaff).computeShift(wanted - draggedStaff.getCurrentPer(), 1f);
            draggedStaff.setCurrentPer((float) (draggedStaff.getCurrentPer() + shift));
            requestLayout();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            draggedStaff = null;
        }
        return true;
    }

    /**
     * The shared border within 16dp of the point, along its span: the right or bottom edge of one
     * cell that is the left or top edge of another.
     */
    private StaffEntity staffAt(float x, float y) {
        float slop = 16 * getResources().getDisplayMetrics().density;
        for (SvgPiece piece : pieces) {
            for (int i = 2; i < 4; i++) {
                StaffEntity staff = piece.getStaffs()[i];
                boolean upright = staff.getOrientation() == 0;
                float along = upright ? y / getHeight() : x / getWidth();
                float across = upright ? x - staff.getCurrentPer() * getWidth() : y - staff.getCurrentPer() * getHeight();
                if (Math.abs(across) <= slop && along >= staff.getSpanStartPer() && along <= staff.getSpanEndPer()
                        && leadsACell(staff)) {
                    return staff;
                }
            }
        }
        return null;
    }

    private boolean leadsACell(StaffEntity staff) {
        for (SvgPiece piece : pieces) {
            if (piece.getStaffs()[0] == staff || piece.getStaffs()[1] == staff) {
                return true;
            }
        }
        return false;
    }
}
