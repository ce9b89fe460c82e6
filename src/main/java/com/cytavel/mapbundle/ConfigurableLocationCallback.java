/*
 * Location callback that also supplies the LocationRequestConfig to use for its request.
 */
package com.cytavel.mapbundle;

public interface ConfigurableLocationCallback extends LocationCallback {
    public LocationRequestConfig getOptions();
}
