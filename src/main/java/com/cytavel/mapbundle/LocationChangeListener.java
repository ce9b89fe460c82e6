/*
 * Listener told of a state change, with a time value and whether the change is complete.
 */
package com.cytavel.mapbundle;

public interface LocationChangeListener {
    public void onStateChanged(long oTime, boolean isComplete);
}
