/*
 * A reified shortcut, so callers write createService<T>() instead of passing T::class.java.
 */
package com.cytavel.networking.http.core

import retrofit2.Retrofit

@Suppress("unused")
inline fun <reified T> Retrofit.createService(): T {
    return this.create(T::class.java)
}
