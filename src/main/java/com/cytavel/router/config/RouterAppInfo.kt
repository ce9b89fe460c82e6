/*
 * Supplies the scheme and host that the router is built with, and either may be null.
 */
package com.cytavel.router.config

interface RouterAppInfo {
    fun getAppScheme(): String?
    fun getAppHost(): String?
}
