/*
 * Measures and places its children in wrapped rows. Both passes walk the children in order with
 * the same rule: move to a new row when a child would pass the right edge and the row already
 * holds one. onMeasure sizes the layout from the widest row and the sum of row heights. onLayout
 * then places each child at its measured size.
 */
package com.allerio.android.ui.tiledashboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out in rows, left to right, starting a new row when the next child does not
 * fit the width.
 */
public class FlowLayout extends ViewGroup {

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width left for children inside the padding. When the spec's size is 0, every child but
        // the first starts its own row.
        final int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int rowHeight = 0;
        int height = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // The x > 0 test puts a child wider than a whole row on its own row, with no empty row
            // before it. Example: with maxWidth 100 and widths 60, 50, 30, the rows are [60] and
            // [50, 30].
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                height += rowHeight;
                x = 0;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth();
            // Updated after every child, so widest ends as the width of the widest row.
            widest = Math.max(widest, x);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        height += rowHeight + getPaddingTop() + getPaddingBottom();
        // resolveSize fits the wanted size to the spec: an EXACTLY size wins, and an AT_MOST size
        // caps it.
        setMeasuredDimension(resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Right edge inside the padding, in the view's own coordinates. With x starting at the
        // left padding, this keeps the same limit as onMeasure, so rows break at the same
        // children.
        final int maxWidth = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > maxWidth) {
                y += rowHeight;
                x = getPaddingLeft();
                rowHeight = 0;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}
