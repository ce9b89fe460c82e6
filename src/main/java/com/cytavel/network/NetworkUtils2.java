package com.cytavel.network;

/**
 * 防止被继承
 */
public final class NetworkUtils2 {

    /**
     * Private constructor prevents instantiation.
     */
    private NetworkUtils2(){}

}
