/*
 * Shows a bitmap stretched over this FrameLayout and reports taps inside one rectangle to an
 * OnAreaClickListener. init adds an image filling the layout and a child view sized x2 by y2, and
 * stores the area as a Rect from (x, y) to (x2, y2). On API level 33 (TIRAMISU) and above the
 * layout checks each ACTION_UP against that Rect; below it, the child view's own click fires
 * instead.
 */
package com.cytavel.fmap.amap.united;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class CustomTouchPointImageView extends FrameLayout implements View.OnTouchListener{

    private int x, y;

    /**
     * Hit area in this view's local coordinates; Rect.contains includes left and top but not right
     * and bottom, so with (10, 20, 110, 80) a touch at (50, 50) hits and one at (110, 50) misses.
     */
    private Rect clickRect;

    private ImageView sourceView;
    private View clickView;
    private OnAreaClickListener listener = null;

    public CustomTouchPointImageView(Context context, Bitmap sourceBitmap, int x, int y, int x2, int y2) {
        super(context);
        init(sourceBitmap, x,y, x2,y2);
    }

    public void init(Bitmap sourceBitmap, int x, int y, int x2, int y2) {
        this.x = x;
        this.y = y;
       clickRect = new Rect(x,y,x2,y2);

        sourceView = new ImageView(getContext());
        sourceView.setImageBitmap(sourceBitmap);
        sourceView.setScaleType(ImageView.ScaleType.FIT_XY);
        sourceView.setVisibility(VISIBLE);

        clickView = new View(getContext());
        clickView.setVisibility(VISIBLE);

        setBackgroundColor(Color.parseColor("#00000000"));
        addView(sourceView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        LayoutParams rLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rLayoutParams.width = x2;
        rLayoutParams.height = y2;
        addView(clickView, rLayoutParams);
        setPadding(0,0,0,0);

        if (isSDK13()) {
            // Android 13 及以上通过 OnTouchListener 判断点击区域
            setOnTouchListener(this);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children are placed by hand without calling super: the image at the origin, the click
        // view from (x, y) with its measured size passed as right and bottom.
        sourceView.layout(
                0, 0,
                sourceView.getMeasuredWidth(),
                sourceView.getMeasuredHeight()
        );

        clickView.layout(
                this.x, this.y,
                clickView.getMeasuredWidth(),
                clickView.getMeasuredHeight()
        );

    }

    private boolean isSDK13() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ? false : true;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (!isSDK13()) {
            return false;
        }
        // Event coordinates are local to this view, matching clickRect wherever the view sits.
        float xInClick = event.getX();
        float yInClick = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                boolean isInArea = inClickInArea((int) xInClick, (int) yInClick);
                System.out.println("tky==>: isInArea:" + isInArea + "Rect: " + clickRect.toString() + ", ClickArea: " + xInClick +", " + yInClick);
                if (!isInArea) {
                    break;
                }
                if (listener != null) {
                    listener.onClick(view);
                }
                break;
        }

        // Returning true for every action, ACTION_DOWN included, keeps the rest of the gesture
        // coming to this listener so that ACTION_UP arrives.
        return true;
    }

    private boolean inClickInArea(int x, int y) {
        return clickRect.contains(x, y);
    }

    /**
     * On API 33 and above the listener is stored for onTouch, and null clears it; below, a wrapper
     * goes on the click view and ignores a null listener.
     */
    public void setAreaOnClickListener(OnAreaClickListener l) {
        if (isSDK13()) {
            listener = l;
        }else {
            clickView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (l != null) {
                        l.onClick(v);
                    }
                }
            });
        }
    }

    public interface OnAreaClickListener {
        void onClick(View v);
    }

}
