/*
 * Supplies name, channel and version strings; NetworkConfig's default returns empty ones.
 */
package com.cytavel.networking.http.core

interface CommonInfoProvider {

    fun getName(): String

    fun getChannel(): String

    fun getVersion(): String

}
