/*
 * An AdapterView that keeps one child per adapter row and shows a window of them shifted left by
 * currentX. setAdapter and the data observer mark dataChanged and request a layout. onLayout then
 * rebuilds the children if they are marked, measures them all, derives maxX from their total width
 * and calls moveTo, which clamps currentX and places every child. Drags go straight to moveTo,
 * while flings and scrollTo drive the Scroller, whose positions computeScroll passes to moveTo on
 * each animation frame.
 */
package com.cytavel.bundlelibrary.business.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A list that lays its adapter's rows out side by side and scrolls them horizontally (drag, fling, or
 * scrollTo). Every row is kept as a child, so child index and adapter position are the same; the rows
 * are (re)built at layout time, when the list's own width is known, and a changed data set rebinds the
 * old rows as convert views. A tap on a row reports it to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Set by the observer and by setAdapter, and cleared by onLayout once the children are
     * rebuilt.
     */
    private boolean dataChanged;
    /**
     * Scroll offset in pixels, from 0 to maxX; a child at content position p is placed at p -
     * currentX.
     */
    private int currentX;
    /**
     * Largest allowed currentX: total measured child width minus the list's width, or 0 when all
     * rows fit.
     */
    private int maxX;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // The rebuild waits for onLayout, so several changes before the next layout pass cause
            // a single rebuild.
            dataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            // An invalidated data set is treated as a change, so the rows are rebuilt from
            // whatever the adapter reports next.
            onChanged();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops a running fling or scrollTo animation where it is.
                scroller.forceFinished(true);
                // Returning true for the down is what lets the detector deliver the later scroll,
                // fling and tap callbacks.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the old position minus the new one, so moving the finger left gives
                // a positive value and raises currentX.
                moveTo(currentX + (int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The velocity is negated because a leftward fling, with negative velocityX, must
                // raise currentX; the bounds 0 and maxX keep the fling within the rows.
                scroller.fling(currentX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Child bounds already include the scroll offset, so they are compared with the
                // touch coordinates directly.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
                            && e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unregistered first, so its later changes no longer trigger layouts in
        // this list.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        removeAllViewsInLayout();
        currentX = 0;
        // Marks the rows for rebuild; with a null adapter the list stays empty, because onLayout
        // returns early.
        dataObserver.onChanged();
    }

    @Override
    public View getSelectedView() {
        // No row is tracked as selected, so this always returns null.
        return null;
    }

    /**
     * Scrolls so that the row at the position starts at the left edge (as far as the list reaches).
     */
    @Override
    public void setSelection(int position) {
        View child = getChildAt(position);
        if (child != null) {
            // Adding currentX turns the child's on-screen left into its content position. With
            // currentX 100 and a child at 300 the target is 400, which scrollTo then clamps to
            // maxX.
            scrollTo(child.getLeft() + currentX);
        }
    }

    /**
     * Scrolls smoothly to the x offset, kept within 0 and the end of the rows.
     */
    public void scrollTo(int x) {
        int target = Math.max(0, Math.min(x, maxX));
        // Stopping the running animation first makes startScroll begin from the present currentX,
        // not from where a fling was heading.
        scroller.forceFinished(true);
        scroller.startScroll(currentX, 0, target - currentX, 0);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset returns false once the animation is done, which ends the chain of
        // invalidations.
        if (scroller.computeScrollOffset()) {
            moveTo(scroller.getCurrX());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children see every event first and the detector sees it too; the event counts as handled
        // if either of them used it.
        boolean handled = super.dispatchTouchEvent(ev);
        return gestureDetector.onTouchEvent(ev) || handled;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        if (dataChanged) {
            dataChanged = false;
            // Old children are collected before removal so adapter.getView can reuse them by index
            // as convert views; rows past the old count get null.
            List<View> old = new ArrayList<>();
            for (int i = 0; i < getChildCount(); i++) {
                old.add(getChildAt(i));
            }
            removeAllViewsInLayout();
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(i, i < old.size() ? old.get(i) : null, this);
                ViewGroup.LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    // A row without layout params defaults to its content width and the list's
                    // full height.
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                // addViewInLayout does not request another layout, so this pass does not schedule
                // itself again.
                addViewInLayout(child, -1, params, true);
            }
        }
        int totalWidth = 0;
        int height = bottom - top;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            // A fixed width is measured exactly; wrap or match gets no limit, so such a row takes
            // its content width.
            int widthSpec = params.width >= 0
                    ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            // A MATCH_PARENT height gets exactly the list's height, and WRAP_CONTENT gets at most
            // that much.
            int heightSpec = params.height >= 0
                    ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(height, params.height == ViewGroup.LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
            child.measure(widthSpec, heightSpec);
            totalWidth += child.getMeasuredWidth();
        }
        // For example, five rows of 200 in a list 720 wide give 1000 - 720 = 280.
        maxX = Math.max(0, totalWidth - (right - left));
        // Reapplying currentX clamps it to the new maxX, for example after rows were removed, and
        // places the children.
        moveTo(currentX);
    }

    /**
     * Places the rows for the x offset, kept within 0 and the end of the rows.
     */
    private void moveTo(int x) {
        currentX = Math.max(0, Math.min(x, maxX));
        int childLeft = -currentX;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Every child is placed at top 0 with its measured size, so shorter rows line up at
            // the top.
            child.layout(childLeft, 0, childLeft + child.getMeasuredWidth(), child.getMeasuredHeight());
            childLeft += child.getMeasuredWidth();
        }
        invalidate();
    }
}
