package com.amap.sctx;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the AMap SCTX SDK's navigation view (the SDK and AMap's renderer are not available
 * here): a plain empty container.
 */
public class SCTXNaviView extends FrameLayout {
    public SCTXNaviView(Context context) {
        super(context);
    }

    public SCTXNaviView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
