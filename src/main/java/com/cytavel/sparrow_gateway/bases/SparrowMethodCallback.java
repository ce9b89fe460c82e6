/*
 * Interface a native service method uses to answer one Flutter call.
 */
package com.cytavel.sparrow_gateway.bases;

public interface SparrowMethodCallback {
    public void onCallback(Object object);

    public void onEmptyCallback();

    public void notImplemented();
}
