/*
 * Stand-in for the discrete scrolling picker library (com.c.a), which is not served: a small
 * working replacement on RecyclerView, its members named by the app's use of them.
 */
package com.c.a;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.c.a.a.DiscreteScrollItemTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in (the picker library is not served): a discrete scrolling picker. A horizontal
 * RecyclerView that snaps one item to its centre, tells its item-changed listeners which adapter
 * position is current, and hands each item with its place to an item transformer.
 */
public class DiscreteScrollView extends RecyclerView {

    /** Told the holder and adapter position of the item that became current. */
    public interface OnItemChangedListener<T extends ViewHolder> {
        void onCurrentItemChanged(T holder, int position);
    }

    private final LinearLayoutManager layoutManager;
    private final List<OnItemChangedListener> listeners = new ArrayList<>();
    private DiscreteScrollItemTransformer transformer;
    private int transitionTimeMillis = 150;
    private int currentPosition = NO_POSITION;
    private int pendingPosition = NO_POSITION;

    /**
     * Only this constructor exists here. The library's view also has one taking a Context and one
     * taking a Context and AttributeSet, and layout inflation uses the latter.
     */
    public DiscreteScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Always horizontal here, while the library's view also lets its orientation be set to
        // vertical.
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);
        new LinearSnapHelper().attachToRecyclerView(this);
    }

    /** Jumps to an adapter position and centres it once laid out. */
    public void jumpToPosition(int position) {
        pendingPosition = position;
        layoutManager.scrollToPositionWithOffset(position, 0);
    }

    /** Scrolls smoothly to an adapter position, one item taking the transition time. */
    public void slideToPosition(int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(getContext()) {
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                return (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2;
            }

            @Override
            protected int calculateTimeForScrolling(int dx) {
                int itemWidth = getChildCount() > 0 ? getChildAt(0).getWidth() : 0;
                return Math.max(1, transitionTimeMillis * dx / Math.max(1, itemWidth));
            }
        };
        scroller.setTargetPosition(position);
        layoutManager.startSmoothScroll(scroller);
    }

    /** The adapter position of the current item. */
    public int getCurrentItem() {
        return currentPosition;
    }

    public void addOnItemChangedListener(OnItemChangedListener<?> listener) {
        listeners.add(listener);
    }

    public void removeOnItemChangedListener(OnItemChangedListener<?> listener) {
        listeners.remove(listener);
    }

    public void setItemTransitionTimeMillis(int millis) {
        transitionTimeMillis = millis;
    }

    public void setItemTransformer(DiscreteScrollItemTransformer transformer) {
        this.transformer = transformer;
        transformItems();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        View child = pendingPosition == NO_POSITION ? null : layoutManager.findViewByPosition(pendingPosition);
        if (child != null) {
            final int position = pendingPosition;
            pendingPosition = NO_POSITION;
            scrollBy(centerOf(child) - center(), 0);
            post(new Runnable() {
                @Override
                public void run() {
                    setCurrent(position);
                }
            });
        }
        transformItems();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        transformItems();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE) {
            return;
        }
        View centred = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (centred == null || Math.abs(centerOf(child) - center()) < Math.abs(centerOf(centred) - center())) {
                centred = child;
            }
        }
        if (centred != null && getChildAdapterPosition(centred) != currentPosition) {
            setCurrent(getChildAdapterPosition(centred));
        }
    }

    @SuppressWarnings("unchecked")
    private void setCurrent(int position) {
        currentPosition = position;
        ViewHolder holder = findViewHolderForAdapterPosition(position);
        for (OnItemChangedListener listener : new ArrayList<>(listeners)) {
            listener.onCurrentItemChanged(holder, position);
        }
    }

    private void transformItems() {
        if (transformer == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            transformer.transformItem(child, (centerOf(child) - center()) / (float) Math.max(1, child.getWidth()));
        }
    }

    private int centerOf(View child) {
        return layoutManager.getDecoratedLeft(child) + layoutManager.getDecoratedMeasuredWidth(child) / 2;
    }

    private int center() {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
    }
}
