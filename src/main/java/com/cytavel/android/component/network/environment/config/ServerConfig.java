/*
 * Adds no state or behaviour to Endpoint: it only passes the package name and environment to the
 * parent constructor.
 */
package com.cytavel.android.component.network.environment.config;

import com.cytavel.android.component.model.Endpoint;

/**
 * A business line's server config kept under its package name and stage (the stored
 * {@link Endpoint} record: host, path, port).
 */
public class ServerConfig extends Endpoint {

    public ServerConfig(String packageName, String environment) {
        super(packageName, environment);
    }
}
