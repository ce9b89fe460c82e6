/*
 * Adapts ZXing's ResultPointCallback so that candidate points found during decoding go straight to
 * the ViewfinderView given at construction, through its addPossibleResultPoint method.
 */
package com.cytavel.scancode.view;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/**
 * 将识别过程中的候选点转发给ViewfinderView
 */
public final class ResultPointForwarder implements ResultPointCallback {

    private final ViewfinderView viewfinderView;

    public ResultPointForwarder(final ViewfinderView viewfinderView) {
        this.viewfinderView = viewfinderView;
    }

    @Override
    public void foundPossibleResultPoint(final ResultPoint point) {
        viewfinderView.addPossibleResultPoint(point);
    }

}
