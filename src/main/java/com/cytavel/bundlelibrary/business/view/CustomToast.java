/*
 * Builds centered Toasts from a custom layout: either a title with an optional second line of
 * text, or an image above a message. Both factory methods share one static last-message and
 * timestamp pair. A message equal to the last one either method accepted is therefore rejected for
 * one second. Each method returns null instead of a toast for an empty message, a null context,
 * such a repeat, or when no LayoutInflater can be obtained, so callers must check the result
 * before calling show.
 */
package com.cytavel.bundlelibrary.business.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cytavel.bundlelibrary.R;
import com.cytavel.ui.util.ToastHelper;

/**
 * 居中Toast
 *
 */
@Deprecated
@SuppressWarnings("all")
public class CustomToast extends Toast {
    /**
     * Last message accepted by either factory method; together with the accept time below it
     * drives the one-second repeat check.
     */
    private static String lastMessage;
    private static long lastShownAt;

    public CustomToast(Context context) {
        super(context);
    }

    public static CustomToast createTextToast(Context context, String message, int duration) {
        if (TextUtils.isEmpty(message) || context == null) {
            return null;
        }

        // A repeat of the last accepted text within 1000 ms is dropped. For example, if text is
        // accepted at t=0, the same text at t=800 returns null and at t=1200 it is built.
        if (message.equals(lastMessage) && (System.currentTimeMillis() - lastShownAt < 1000)) {
            return null;
        }

        lastMessage = message;
        lastShownAt = System.currentTimeMillis();
        // The toast and its inflater use the application context, so the toast holds no reference
        // to the caller's Activity.
        CustomToast toast = new CustomToast(context.getApplicationContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        final LayoutInflater inflater = (LayoutInflater) context.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The first line becomes the title, an optional second line the message
        String subMessage = null;

        // Only the first two lines are used: "A\nB\nC" gives title A and message B, while "A\n"
        // splits to just ["A"] and leaves no second line.
        if (message.contains("\n")) {
            String[] split = message.split("\n");
            message = split[0];
            subMessage = split.length > 1 ? split[1] : null;
        }

        if (inflater == null) {
            return null;
        }
        @SuppressLint("InflateParams") View contentView = inflater.inflate(R.layout.view_toast, null);

        TextView titleTextView = contentView.findViewById(R.id.toast_title_tv);
        if (message != null) {
            titleTextView.setText(message);
        }

        TextView messageTextView = contentView.findViewById(R.id.toast_message_tv);
        // An empty or missing second line hides the message view rather than leaving a blank gap.
        if (!TextUtils.isEmpty(subMessage)) {
            messageTextView.setVisibility(View.VISIBLE);
            messageTextView.setText(subMessage);
        } else {
            messageTextView.setVisibility(View.GONE);
        }
        toast.setView(contentView);
        toast.setDuration(duration);
        ToastHelper.fix(toast);
        return toast;
    }

    /**
     * Same duplicate and null rules as createTextToast. This path does not go through
     * ToastHelper.fix.
     */
    public static CustomToast createImageToast(Context context, String message, int imageId, int duration) {
        if (TextUtils.isEmpty(message) || context == null) {
            return null;
        }

        if (message.equals(lastMessage) && (System.currentTimeMillis() - lastShownAt < 1000)) {
            return null;
        }

        lastMessage = message;
        lastShownAt = System.currentTimeMillis();
        CustomToast toast = new CustomToast(context.getApplicationContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        final LayoutInflater inflater = (LayoutInflater) context.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (inflater == null) {
            return null;
        }
        @SuppressLint("InflateParams") View contentView = inflater.inflate(R.layout.view_toast_with_image, null);
        ImageView imageView = contentView.findViewById(R.id.toast_image);
        if (imageView != null) {
            imageView.setImageResource(imageId);
        }

        TextView messageTextView = contentView.findViewById(R.id.toast_message_tv);
        if (!TextUtils.isEmpty(message)) {
            messageTextView.setVisibility(View.VISIBLE);
            messageTextView.setText(message);
        } else {
            messageTextView.setVisibility(View.GONE);
        }
        toast.setView(contentView);
        toast.setDuration(duration);
        return toast;
    }
}
