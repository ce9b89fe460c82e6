/*
 * Shared JSON content type, UTF-8, for the request bodies built here.
 */
package com.cytavel.networking.http.core

import okhttp3.MediaType

internal val MEDIA_TYPE: MediaType = MediaType.get("application/json; charset=UTF-8")
