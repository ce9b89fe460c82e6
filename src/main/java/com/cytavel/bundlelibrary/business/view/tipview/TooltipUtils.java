/*
 * Static helpers for the tooltip code: finding the Activity behind a Context, null-tolerant
 * equality, testing whether an inset rectangle fits inside another, and logging through AppLogger
 * by Android priority.
 */
package com.cytavel.bundlelibrary.business.view.tipview;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.util.Log;

import com.cytavel.publicbundle.logger.AppLogger;

public class TooltipUtils {

    private TooltipUtils() {
    }

    /**
     * Unwraps ContextWrapper base contexts recursively until an Activity is found. Returns null
     * for a null context, or when the chain ends in a context that is neither an Activity nor a
     * wrapper.
     */
    static Activity getActivity(Context ctx) {
        if (ctx == null) return null;
        return (ctx instanceof Activity)
                ? (Activity) ctx
                : (ctx instanceof ContextWrapper)
                ? getActivity(((ContextWrapper) ctx).getBaseContext())
                : null;
    }

    static boolean objectsEqual(Object a, Object b) {
        return (a == null) ? b == null : a.equals(b);
    }

    /**
     * True when b, shrunk by inset on every side, lies inside a; with inset 5, b 0,0,100,100 is
     * tested as 5,5,95,95.
     */
    static boolean containsInset(Rect a, Rect b, int inset) {
        return a.contains(b.left + inset, b.top + inset, b.right - inset, b.bottom - inset);
    }

    /**
     * Maps DEBUG, INFO, WARN and ERROR to the matching AppLogger level; every other priority,
     * including VERBOSE and ASSERT, goes to verbose.
     */
    static void log(String tag, int priority, String format, Object... args) {
        switch (priority) {
            case Log.DEBUG:
                AppLogger.d(tag, String.format(format, args));
                break;
            case Log.INFO:
                AppLogger.i(tag, String.format(format, args));
                break;
            case Log.WARN:
                AppLogger.w(tag, String.format(format, args));
                break;
            case Log.ERROR:
                AppLogger.e(tag, String.format(format, args));
                break;
            default:
                AppLogger.v(tag, String.format(format, args));
                break;
        }
    }

}
