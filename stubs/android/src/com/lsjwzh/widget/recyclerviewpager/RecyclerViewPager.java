// Stand-in for the RecyclerViewPager library (not served here): a small working RecyclerView that
// pages item by item. A fling moves one item on from where the drag began; when scrolling stops,
// the item nearest the middle is scrolled to the middle.
package com.lsjwzh.widget.recyclerviewpager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class RecyclerViewPager extends RecyclerView {
    private int dragStartPosition = NO_POSITION;

    public RecyclerViewPager(Context context) {
        super(context);
    }

    public RecyclerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The adapter position of the item nearest the middle, or NO_POSITION when none is shown. */
    public int getCurrentPosition() {
        View child = nearestChild();
        return child == null ? NO_POSITION : getChildAdapterPosition(child);
    }

    private View nearestChild() {
        boolean horizontal = getLayoutManager().canScrollHorizontally();
        int middle = (horizontal ? getWidth() : getHeight()) / 2;
        View nearest = null;
        int nearestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int center = horizontal ? (child.getLeft() + child.getRight()) / 2
                    : (child.getTop() + child.getBottom()) / 2;
            if (Math.abs(center - middle) < nearestDistance) {
                nearestDistance = Math.abs(center - middle);
                nearest = child;
            }
        }
        return nearest;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        int velocity = getLayoutManager().canScrollHorizontally() ? velocityX : velocityY;
        int from = dragStartPosition != NO_POSITION ? dragStartPosition : getCurrentPosition();
        if (Math.abs(velocity) < getMinFlingVelocity() || from == NO_POSITION || getAdapter() == null) {
            // Not a page turn: the scroll goes idle and the nearest item is centred.
            return false;
        }
        int target = Math.max(0, Math.min(getAdapter().getItemCount() - 1, from + Integer.signum(velocity)));
        View targetView = getLayoutManager().findViewByPosition(target);
        if (targetView == null) {
            smoothScrollToPosition(target);
            return true;
        }
        return scrollToMiddle(targetView);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_DRAGGING) {
            dragStartPosition = getCurrentPosition();
        } else if (state == SCROLL_STATE_IDLE) {
            dragStartPosition = NO_POSITION;
            View nearest = nearestChild();
            if (nearest != null) {
                scrollToMiddle(nearest);
            }
        }
    }

    /** Returns whether a scroll was started. */
    private boolean scrollToMiddle(View child) {
        int dx = 0;
        int dy = 0;
        if (getLayoutManager().canScrollHorizontally()) {
            dx = (child.getLeft() + child.getRight()) / 2 - getWidth() / 2;
        } else {
            dy = (child.getTop() + child.getBottom()) / 2 - getHeight() / 2;
        }
        // An item at either end that cannot reach the middle stays where it is.
        if ((dx != 0 && canScrollHorizontally(dx)) || (dy != 0 && canScrollVertically(dy))) {
            smoothScrollBy(dx, dy);
            return true;
        }
        return false;
    }
}
