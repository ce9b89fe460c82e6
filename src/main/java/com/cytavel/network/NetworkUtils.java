/*
 * Final class with a private constructor, so it cannot be instantiated or extended.
 */
package com.cytavel.network;

/**
 * 防止被继承
 */
public final class NetworkUtils {

    private NetworkUtils(){}

}
