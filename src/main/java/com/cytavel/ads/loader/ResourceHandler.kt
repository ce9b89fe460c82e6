/*
 * Loads one request; implementations need a no-argument constructor so they can be created by
 * reflection.
 */
package com.cytavel.ads.loader

import android.content.Context

interface ResourceHandler {
    suspend fun handle(context: Context, request: ResourceRequest) : Response<Any>
}
