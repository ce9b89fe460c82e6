// Stand-in for yoga-layout's YogaLayout (com.facebook.yoga.android, not served; the served yoga core AAR
// needs its native engine, which does not load on the build host). A plain container: it keeps no Yoga
// nodes (getYogaNodeForView gives null, so callers fall back to plain views) and stacks its children in
// a column, each at the size its LayoutParams ask for (MATCH_PARENT takes the container's width).
package com.facebook.yoga.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.yoga.YogaNode;

/**
 * Lays its children out in a plain column and keeps no Yoga nodes. getYogaNode gives null and
 * addView(View, YogaNode) drops the node it is given, unlike yoga-layout, where the layout owns a
 * root node and attaches each child's node so Yoga can lay it out.
 */
public class YogaLayout extends ViewGroup {

    public YogaLayout(Context context) {
        this(context, null);
    }

    public YogaLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YogaNode getYogaNode() {
        return null;
    }

    public YogaNode getYogaNodeForView(View view) {
        return null;
    }

    public void addView(View child, YogaNode node) {
        addView(child);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int available = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int contentWidth = 0;
        int contentHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            contentWidth = Math.max(contentWidth, child.getMeasuredWidth());
            contentHeight += child.getMeasuredHeight();
        }
        int width = widthMode == MeasureSpec.EXACTLY ? available
                : widthMode == MeasureSpec.AT_MOST ? Math.min(available, contentWidth + getPaddingLeft() + getPaddingRight())
                : contentWidth + getPaddingLeft() + getPaddingRight();
        int height = resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int left = getPaddingLeft();
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            top += child.getMeasuredHeight();
        }
    }
}
