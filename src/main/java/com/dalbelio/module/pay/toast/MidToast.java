/*
 * Builds a toast shown in the centre of the screen whose view is made in code: a rounded dark box
 * holding a white title and an optional smaller grey subtitle. makeText splits the text on line
 * breaks, builds the view with getToastView and sets the duration; the caller still has to call
 * show.
 */
package com.dalbelio.module.pay.toast;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

public class MidToast extends Toast {

    public MidToast(Context context) {
        super(context);
    }

    /**
     * title must not be null, because contains is called on it before anything else.
     */
    public static MidToast makeText(Context context, String title, int duration) {
        MidToast result = new MidToast(context);
        String subTitle = null;
        result.setGravity(Gravity.CENTER, 0, 0);
        // Only the first line becomes the title and the second the subtitle; anything after a
        // second line break is dropped. For "Paid\nOrder 12\nThanks" the title is "Paid" and the
        // subtitle "Order 12". A trailing break, as in "Paid\n", yields no subtitle because split
        // drops trailing empty strings.
        if (title.contains("\n")) {
            String[] split = title.split("\n");
            title = split[0];
            subTitle = split.length > 1 ? split[1] : null;
        }

        result.setView(getToastView(context, title, subTitle));
        result.setDuration(duration);
        return result;
    }

    private static LinearLayout getToastView(Context context, String title, String subTitle) {
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // Padding and corner radius are raw pixels, not dp, so their on-screen size depends on
        // screen density.
        layout.setPadding(10, 10, 10, 10);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.parseColor("#cd282738"));
        gradientDrawable.setCornerRadius(5);
        layout.setBackgroundDrawable(gradientDrawable);

        TextView textView = new TextView(context);
        layout.addView(textView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(14);
        textView.setText(title);

        TextView subTitleTV = new TextView(context);
        LayoutParams subTitleTVParam = new LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.addView(subTitleTV, subTitleTVParam);
        // The margin is set after addView on the same params object the child keeps, so it still
        // applies at layout.
        subTitleTVParam.topMargin = 5;
        subTitleTV.setTextColor(Color.parseColor("#b2b2b9"));
        subTitleTV.setTextSize(11);
        // A blank subtitle is GONE rather than just empty, so it takes no height and the title
        // sits alone in the centre.
        if (subTitle != null && subTitle.trim().length() > 0) {
            subTitleTV.setVisibility(View.VISIBLE);
            subTitleTV.setText(subTitle);
        } else {
            subTitleTV.setVisibility(View.GONE);
        }
        return layout;
    }
}
