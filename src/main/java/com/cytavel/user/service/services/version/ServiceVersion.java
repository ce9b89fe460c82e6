/*
 * Lets a service report its version as an integer.
 */
package com.cytavel.user.service.services.version;

public interface ServiceVersion {

    /**
     * 版本信息
     */
    int getVersion();
}
