/*
 * Describes one view to pre-inflate: its cache key, its layout resource, an optional parent for
 * layout parameters, and the last view inflated for it; the flags are read and written under the
 * item's own lock so the inflating thread and callers see current values.
 */
package com.cytavel.startup.view;

import android.view.View;
import android.view.ViewGroup;

public class ViewItem {
    String name;
    int layoutRes;
    ViewGroup parent;
    View view;

    private boolean inflated;
    private boolean inflating;

    public ViewItem(String name, int layoutRes) {
        this(name, layoutRes, null);
    }

    public ViewItem(String name, int layoutRes, ViewGroup parent) {
        this.layoutRes = layoutRes;
        this.parent = parent;
        this.name = name;
    }

    boolean isInflated() {
        synchronized (this) {
            return inflated;
        }
    }

    void setInflated(boolean inflated) {
        synchronized (this) {
            this.inflated = inflated;
        }
    }

    boolean isInflating() {
        synchronized (this) {
            return inflating;
        }
    }

    void setInflating(boolean inflating) {
        synchronized (this) {
            this.inflating = inflating;
        }
    }
}
