/*
 * Adapts ZXing's ResultPointCallback to a ViewfinderView. Each possible result point the decoder
 * reports is passed straight to addPossibleResultPoint on the view given at construction.
 */
package com.cytavel.bundlelibrary.business.scancode.view;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/**
 * ResultPointCallback 对 ViewfinderView 的转发
 */
public final class ResultPointForwarder implements ResultPointCallback {

    private final ViewfinderView viewfinderView;

    public ResultPointForwarder(ViewfinderView viewfinderView) {
        this.viewfinderView = viewfinderView;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        viewfinderView.addPossibleResultPoint(point);
    }

}
