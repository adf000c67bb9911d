// Stand-in for Google's flexbox-layout (its Support Library build is not served here; the served
// 3.x needs AndroidX): a RecyclerView.LayoutManager that lays the items out in rows, wraps a row
// that is full when asked to, packs each row to its start, end or centre, and scrolls vertically.
package com.google.android.flexbox;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FlexboxLayoutManager extends RecyclerView.LayoutManager {
    private int flexDirection = FlexDirection.ROW;
    private int justifyContent = JustifyContent.FLEX_START;
    /**
     * The context constructor here starts with NOWRAP, unlike the library's, which starts with
     * FlexWrap.WRAP.
     */
    private int flexWrap = FlexWrap.NOWRAP;
    private int scrollY;
    private int contentHeight;

    public FlexboxLayoutManager(Context context) {
    }

    public int getFlexDirection() {
        return flexDirection;
    }

    /**
     * The direction is only stored. onLayoutChildren always lays out rows, unlike the library,
     * which also lays out columns.
     */
    public void setFlexDirection(int flexDirection) {
        this.flexDirection = flexDirection;
        requestLayout();
    }

    public int getJustifyContent() {
        return justifyContent;
    }

    public void setJustifyContent(int justifyContent) {
        this.justifyContent = justifyContent;
        requestLayout();
    }

    public int getFlexWrap() {
        return flexWrap;
    }

    public void setFlexWrap(int flexWrap) {
        this.flexWrap = flexWrap;
        requestLayout();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int top = getPaddingTop() - scrollY;
        List<View> row = new ArrayList<>();
        int rowWidth = 0;
        // Every item is bound and laid out, not only those in view. The library instead fills the
        // visible area and recycles the rest.
        for (int i = 0; i < state.getItemCount(); i++) {
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int itemWidth = outerWidth(view);
            if (flexWrap == FlexWrap.WRAP && !row.isEmpty() && rowWidth + itemWidth > width) {
                top += layoutRow(row, width - rowWidth, top);
                row.clear();
                rowWidth = 0;
            }
            row.add(view);
            rowWidth += itemWidth;
        }
        top += layoutRow(row, width - rowWidth, top);
        contentHeight = top + scrollY - getPaddingTop();
    }

    /** Lays one row out from top and returns its height. */
    private int layoutRow(List<View> row, int free, int top) {
        int left = getPaddingLeft();
        if (justifyContent == JustifyContent.FLEX_END) left += free;
        else if (justifyContent == JustifyContent.CENTER) left += free / 2;
        int height = 0;
        for (View view : row) {
            int w = outerWidth(view);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            int h = getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin;
            layoutDecoratedWithMargins(view, left, top, left + w, top + h);
            left += w;
            height = Math.max(height, h);
        }
        return height;
    }

    private int outerWidth(View view) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        return getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int visible = getHeight() - getPaddingTop() - getPaddingBottom();
        int target = Math.max(0, Math.min(scrollY + dy, contentHeight - visible));
        int delta = target - scrollY;
        offsetChildrenVertical(-delta);
        scrollY = target;
        return delta;
    }
}
