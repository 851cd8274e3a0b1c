package com.jalrodex.android.security.shredderenterprise.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * GridAutofitLayoutManager.java
 * GridAutofitLayoutManager is a GridLayoutManager with ability to pick number of columns according to given column-width.
 * Initialize this class with context, column width and pass it in recycler view.
 */
public class GridAutofitLayoutManager extends GridLayoutManager {
    public int columnWidth;
    public boolean spanCountPending=true;

    public GridAutofitLayoutManager(Context context, int columnWidth) {
        // Initially set spanCount to 1, will be computed automatically below.
        super(context, /* span count */  1);

        setColumnWidth(checkedColumnWidth(context, columnWidth));
    }

    public final int checkedColumnWidth(Context context, int columnWidth) {
        if (columnWidth <= 0) {
            /* Set default column width to 48dp if illegal values are provided (zero or negative values) */
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // 48dp converted to pixels for this display, for example 144 px at density 3.0.
            columnWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48.0f, metrics);
        }
        return columnWidth;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int space;
        int padding;
        // The span count is recomputed only when a new column width has been set, not on every
        // layout pass, and only once the view has a size. A later change in view size keeps the
        // old column count.
        if (spanCountPending && columnWidth > 0 && getWidth() > 0 && getHeight() > 0) {
            if (getOrientation() == LinearLayoutManager.VERTICAL) {
                 // For vertical lists the space is the width minus both side paddings; the left
                 // one is subtracted below.
                 space = getWidth() - getPaddingRight();
                 padding = getPaddingLeft();
            } else  {
                 space = getHeight() - getPaddingTop();
                 padding = getPaddingBottom();
            }
            int totalSpace;
                totalSpace = space - padding;
            // For example, a width of 1080, side paddings of 16 each and a column width of 144
            // give (1080 - 16 - 16) / 144 = 7 columns. The span count is kept at 1 or more when
            // the space is narrower than one column.
            int spanCount = Math.max(1, totalSpace / columnWidth);
            setSpanCount(spanCount);
            spanCountPending = false;
        }
        super.onLayoutChildren(recycler, state);
    }

    /**
     * @param columnWidth Set column width you want. Every time it is set, layout will automatically update spanCount.
     */
    public void setColumnWidth(int columnWidth) {
        // Non-positive widths and the current width are ignored, so the span count is only marked
        // for recalculation on a real change.
        if (columnWidth > 0 && columnWidth != this.columnWidth) {
            this.columnWidth = columnWidth;
            spanCountPending = true;
        }
    }

    public GridAutofitLayoutManager(Context context, int columnWidth, int orientation, boolean reverseLayout) {
        // Initially set spanCount to 1, will be computed automatically below.
        super(context, /* span count */  1, orientation, reverseLayout);

        setColumnWidth(checkedColumnWidth(context, columnWidth));

    }
}
