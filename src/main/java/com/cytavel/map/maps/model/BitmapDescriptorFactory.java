/*
 * Turns images from several sources into BitmapDescriptors, always through fromBitmap, so a null
 * image gives null rather than an empty descriptor. The static context from init() is needed only
 * for resources and assets, while bitmaps and views work without it. Failures are caught and
 * returned as null.
 */
package com.cytavel.map.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import java.io.InputStream;

/**
 * Makes icons from resources, assets, bitmaps and views. Resources and assets are read through
 * the context given to {@link #init(Context)} (the map view does that when it is made); a missing
 * one gives null.
 */
public final class BitmapDescriptorFactory {

    /**
     * Replaced by every init call with a non-null context, and null until the first one, which
     * makes fromResource and fromAsset return null.
     */
    private static Context appContext;

    private BitmapDescriptorFactory() {
    }

    public static void init(Context context) {
        if (context != null) {
            // Keeps the application context when there is one, because a static field holding an
            // Activity would keep it alive after it closes.
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return bitmap == null ? null : new BitmapDescriptor(bitmap);
    }

    public static BitmapDescriptor fromResource(int resId) {
        if (appContext == null) return null;
        try {
            // decodeResource returns null for drawables that aren't bitmap files, such as vectors
            // or shapes; those are drawn onto a new canvas instead.
            Bitmap bitmap = BitmapFactory.decodeResource(appContext.getResources(), resId);
            if (bitmap == null) {
                android.graphics.drawable.Drawable drawable = appContext.getResources().getDrawable(resId, null);
                // Drawables without an intrinsic size report -1, so each side is at least 1 px.
                int w = Math.max(1, drawable.getIntrinsicWidth());
                int h = Math.max(1, drawable.getIntrinsicHeight());
                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                drawable.setBounds(0, 0, w, h);
                drawable.draw(new Canvas(bitmap));
            }
            return fromBitmap(bitmap);
        } catch (Exception e) {
            return null;
        }
    }

    public static BitmapDescriptor fromAsset(String path) {
        if (appContext == null || path == null) return null;
        // Try-with-resources closes the asset stream even when decoding fails.
        try (InputStream in = appContext.getAssets().open(path)) {
            return fromBitmap(BitmapFactory.decodeStream(in));
        } catch (Exception e) {
            return null;
        }
    }

    public static BitmapDescriptor fromView(View view) {
        if (view == null) return null;
        // UNSPECIFIED lets the view take its natural size; layout must then run before draw, or
        // the view would draw at zero size.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // An empty view still gets a 1×1 bitmap, because createBitmap rejects zero sizes.
        int w = Math.max(1, view.getMeasuredWidth());
        int h = Math.max(1, view.getMeasuredHeight());
        view.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return fromBitmap(bitmap);
    }
}
