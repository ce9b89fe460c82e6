/*
 * Maps a service name to the business service that handles it.
 */
package com.dalbelio.hybrid;

interface HybridServiceFactory {

    /**
     * 业务逻辑的服务工厂
     */
    BaseHybridService getService(String serviceName);

}
