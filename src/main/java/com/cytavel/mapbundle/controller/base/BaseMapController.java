/*
 * Base for map controllers: it keeps the CoverManager passed at construction, plus the Context and
 * AMap from init and one MapStateListener. Subclasses still have to supply resume and moveTo, and
 * map and context stay null until init runs.
 */
package com.cytavel.mapbundle.controller.base;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.cytavel.mapbundle.map.MapController.MapStateListener;
import com.cytavel.mapbundle.cover.CoverManager;

public abstract class BaseMapController implements MapController {
    protected CoverManager cover;
    protected Context context;
    protected AMap map;
    protected MapStateListener listener;

    public BaseMapController(CoverManager cover) {
        this.cover = cover;
    }

    @Override
    public void init(Context context, AMap map) {
        this.context = context;
        this.map = map;
    }

    @Override
    public void setListener(MapStateListener listener) {
        this.listener = listener;
    }

    /**
     * Empty here, so release and pause do nothing on a subclass that does not override them.
     */
    @Override
    public void release() {

    }

    @Override
    public void pause() {

    }
}
