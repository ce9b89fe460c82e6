/*
 * Base class that gives every overlay a process-wide unique id, a visible flag, a z index and a
 * removal that happens once. Subclasses pass in a Host and an id prefix. remove marks the overlay
 * and then asks the host to drop it. isVisible reports false for a removed overlay, whatever the
 * visible flag says.
 */
package com.cytavel.map.maps.model;

/**
 * What every shape on the map wrapper shares: an id, visibility, z order and removal from the map
 * that added it.
 */
public abstract class Overlay {

    /** Takes a removed overlay off its map. */
    public interface Host {
        void removeOverlay(Overlay overlay);
    }

    /**
     * Shared by all subclasses, so ids count overlays of every type, e.g. if the first two
     * overlays made are a Marker and then a Polygon, they get Marker0 and Polygon1.
     */
    private static int nextId = 0;

    private final String id;
    private final Host host;
    private boolean visible = true;
    private float zIndex;
    private boolean removed;

    protected Overlay(Host host, String prefix) {
        this.host = host;
        // Locking on the class makes the read and increment a single step, so two overlays made on
        // different threads never get the same number.
        synchronized (Overlay.class) {
            this.id = prefix + (nextId++);
        }
    }

    public String getId() {
        return id;
    }

    public boolean isVisible() {
        return visible && !removed;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void remove() {
        // Second and later calls return at once, so the host is told about each overlay only once;
        // with a null host the overlay is only marked as removed.
        if (removed) return;
        removed = true;
        if (host != null) host.removeOverlay(this);
    }
}
