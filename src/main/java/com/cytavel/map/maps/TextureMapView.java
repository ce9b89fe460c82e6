/*
 * Hosts one HLMap and forwards lifecycle and touch events to it, and the map reads this view's
 * size for its projection.
 */
package com.cytavel.map.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.cytavel.map.maps.model.BitmapDescriptorFactory;

/**
 * The view that holds an {@link HLMap}. The map renderer is not rebuilt here: the view draws no
 * tiles; it keeps the map's state, reports its size to the map, tells the map it has loaded once
 * created, and hands touches to the map (marker and map clicks, touch listeners).
 */
public class TextureMapView extends FrameLayout {

    private final HLMap map;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public TextureMapView(Context context) {
        super(context);
        // Runs before the map exists, so icons from resources or assets can load as soon as
        // getMap() returns.
        BitmapDescriptorFactory.init(context);
        map = new HLMap(this);
    }

    public HLMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        // Posting instead of calling delays the loaded callback until the caller's current work
        // ends, so listeners added right after onCreate still hear it.
        mainHandler.post(map::notifyMapLoaded);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        // Drops a pending loaded post, so a destroyed map is never marked loaded.
        mainHandler.removeCallbacksAndMessages(null);
        map.destroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        map.dispatchTouch(event);
        // Returning true claims the gesture; without it Android would stop sending the MOVE and UP
        // events that dispatchTouch needs to detect taps.
        return true;
    }
}
