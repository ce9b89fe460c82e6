/*
 * Marker interface that the API-failure, completion and login-expiry callbacks extend.
 */
package com.cytavel.networking.http.core.callback

interface BaseCallback
