package com.zaldeto.dop.ProfileUtilities;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A vertical RecyclerView that reports how far it is scrolled from its top, for the profile pages
 * whose lists scroll under a collapsing header.
 */
public class ObservableRecyclerView extends RecyclerView {

    public interface ScrollCallbacks {
        void onScrollChanged(int scrollY, int dx, int dy);

        void onScrollStateChanged(int newState);
    }

    private ScrollCallbacks mCallbacks;
    private int mScrollY;

    public ObservableRecyclerView(Context context) {
        this(context, null);
    }

    public ObservableRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ObservableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(context));
        }
    }

    public void setScrollCallbacks(ScrollCallbacks callbacks) {
        mCallbacks = callbacks;
    }

    public int getScrollOffset() {
        return mScrollY;
    }

    /** Shows the list scrolled y pixels from its top, without reporting it as a scroll. */
    public void scrollToOffset(int y) {
        ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(0, -y);
        mScrollY = y;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        mScrollY += dy;
        View first = getLayoutManager().findViewByPosition(0);
        if (first != null) {
            mScrollY = -first.getTop();
        }
        // A layout pass reports (0, 0): that is no scroll.
        if (mCallbacks != null && (dx != 0 || dy != 0)) {
            mCallbacks.onScrollChanged(mScrollY, dx, dy);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (mCallbacks != null) {
            mCallbacks.onScrollStateChanged(state);
        }
    }
}
