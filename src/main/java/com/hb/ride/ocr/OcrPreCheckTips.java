/*
 * Shows transient hints over a caller's overlay layout on the main thread. Both show methods share
 * one main-looper handler and first cancel everything it has pending, so a new call drops an
 * earlier scheduled insert or removal. showInfo adds an info view and removes it two seconds
 * later. showSkipTips replaces any info or skip view with a skip view that stays until it is
 * tapped.
 */
package com.hb.ride.ocr;

import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class OcrPreCheckTips {

    private static Handler handler = new Handler(Looper.getMainLooper());

    public static void showInfo(RelativeLayout layout) {
        // Runs before the null check, so even a call with a null layout cancels pending work.
        handler.removeCallbacksAndMessages(null);
        if (layout == null) {
            return;
        }
        handler.post(() -> addInfoView(layout));
        handler.postDelayed(() -> removeInfoView(layout), 2000);
    }

    private static void addInfoView(RelativeLayout layout) {
        layout.setVisibility(View.VISIBLE);
        View view = layout.findViewById(R.id.ocr_pre_check_info);
        if (view != null) {
            layout.removeView(view);
        }

        // Inflated without a parent, so the view takes the explicit params built below.
        view = LayoutInflater
                .from(layout.getContext())
                .inflate(R.layout.ocr_pre_check_fail_info_layout, null);

        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.CENTER_HORIZONTAL);
        param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Converts 176 dp to pixels for the current screen density.
        param.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 176,
                layout.getContext().getResources().getDisplayMetrics());
        layout.addView(view, param);
    }

    private static void removeInfoView(RelativeLayout layout) {
        // Looks the view up by id, so it removes whichever info view is present, not only the one
        // this call added.
        View view = layout.findViewById(R.id.ocr_pre_check_info);
        if (view != null) {
            layout.removeView(view);
        }
    }

    public static void showSkipTips(RelativeLayout layout, RideOcrBase.PreCheckListener listener) {
        // Uses the same cancellation as showInfo, which also drops a pending info removal.
        handler.removeCallbacksAndMessages(null);
        if (layout == null) {
            return;
        }
        handler.post(() -> addSkipView(layout, listener));
    }

    private static void addSkipView(RelativeLayout layout, RideOcrBase.PreCheckListener listener) {

        layout.setVisibility(View.VISIBLE);
        View view = layout.findViewById(R.id.ocr_pre_check_info);
        if (view != null) {
            layout.removeView(view);
        }

        view = layout.findViewById(R.id.ocr_pre_check_skip_layout);
        if (view != null) {
            layout.removeView(view);
        }

        View skipView = LayoutInflater
                .from(layout.getContext())
                .inflate(R.layout.ocr_pre_check_fail_skip_layout, null);
        // A tap notifies the listener, if there is one, before taking the view off the layout.
        skipView.setOnClickListener((View v) -> {
            if (listener != null) {
                listener.onSkip();
            }
            layout.removeView(skipView);
        });

        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.CENTER_HORIZONTAL);
        param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        param.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 176,
                layout.getContext().getResources().getDisplayMetrics());
        layout.addView(skipView, param);
    }

}
