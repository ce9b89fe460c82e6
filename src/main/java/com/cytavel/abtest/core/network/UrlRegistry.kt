/*
 * Maps environment tags to A/B server base URLs. The map is mutable, so code can add or replace
 * entries at run time before a request looks one up.
 */
package com.cytavel.abtest.core.network

/**
 * The A/B server per environment tag; "" is the fallback (production).
 */
object UrlRegistry {
    @JvmStatic
    val urls: MutableMap<String, String> = mutableMapOf(
        "dev" to "https://dev-abtest.example/api",
        "fat" to "https://fat-abtest.example/api",
        "uat" to "https://uat-abtest.example/api",
        "pre" to "https://pre-abtest.example/api",
        "pro" to "https://abtest.example/api",
        "" to "https://abtest.example/api"
    )
}
