/*
 * Creates a service implementation of the given interface from a Retrofit instance.
 */
package com.cytavel.ads.base.http

import retrofit2.Retrofit

object RetrofitFactory {
    fun <T> create(retrofit: Retrofit, clz: Class<T>): T {
        return retrofit.create(clz)
    }
}
