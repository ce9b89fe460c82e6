/*
 * Pairs a decoded code's text with its center point, which ViewfinderView uses to place result
 * pictures and to hit-test taps; both fields are plain and unchecked.
 */
package com.cytavel.scancode.entity;

import android.graphics.PointF;

public class ScanResult {
    String text;
    PointF centerPoint;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public PointF getCenterPoint() {
        return centerPoint;
    }

    public void setCenterPoint(PointF centerPoint) {
        this.centerPoint = centerPoint;
    }

    @Override
    public String toString() {
        return "ScanResult{" +
                "text='" + text + '\'' +
                ", centerPoint=" + centerPoint +
                '}';
    }
}
