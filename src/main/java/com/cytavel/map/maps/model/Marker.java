/*
 * Mutable marker overlay. The constructor copies the settings out of MarkerOptions once, and after
 * that the setters change only this object. The info window is tracked by two flags that are kept
 * so infoWindowShown can be true only while infoWindowEnable is. startAnimation hands the marker
 * to the stored animation, which writes its end values back through these setters.
 */
package com.cytavel.map.maps.model;

import com.cytavel.map.maps.model.animation.HLAnimation;

/**
 * A marker on the map wrapper: position, icon, anchor, texts, the caller's object and the info
 * window state.
 */
public final class Marker extends Overlay {

    private LatLng position;
    private BitmapDescriptor icon;
    private String title;
    private String snippet;
    private float anchorU;
    private float anchorV;
    private boolean flat;
    /**
     * Not taken from MarkerOptions, so every new marker starts clickable.
     */
    private boolean clickable = true;
    private boolean infoWindowEnable;
    private boolean infoWindowShown;
    private float alpha;
    private Object object;
    private HLAnimation animation;

    public Marker(Host host, MarkerOptions options) {
        // The counter in Overlay is shared by all overlay types, so the number after "Marker"
        // counts every overlay made so far, not only markers.
        super(host, "Marker");
        position = options.position;
        icon = options.icon;
        title = options.title;
        snippet = options.snippet;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        flat = options.flat;
        infoWindowEnable = options.infoWindowEnable;
        alpha = options.alpha;
        // Visibility and z index are kept in Overlay, so they are set through its setters.
        setVisible(options.visible);
        setZIndex(options.zIndex);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public void setAnchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
    }

    public boolean isFlat() {
        return flat;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public boolean isInfoWindowEnable() {
        return infoWindowEnable;
    }

    public void setInfoWindowEnable(boolean enable) {
        this.infoWindowEnable = enable;
        // Disabling also closes an open window, which keeps infoWindowShown true only while the
        // window is enabled.
        if (!enable) infoWindowShown = false;
    }

    public void showInfoWindow() {
        // Does nothing when the window is disabled or the marker has been removed; hideInfoWindow
        // has no such check.
        if (infoWindowEnable && !isRemoved()) infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void setAnimation(HLAnimation animation) {
        this.animation = animation;
    }

    /** No renderer runs here: the animation jumps to its end state at once. */
    public boolean startAnimation() {
        // Returns false and changes nothing when no animation was set; otherwise the marker's
        // alpha or position may change during this call.
        if (animation == null) return false;
        animation.applyEnd(this);
        return true;
    }
}
