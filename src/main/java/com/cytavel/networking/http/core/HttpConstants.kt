/*
 * Constant base URL that Retrofit.Builder receives when no customConfig is given.
 */
package com.cytavel.networking.http.core

const val BASE_URL = "http://base/"
