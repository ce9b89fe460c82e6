/*
 * Picks the base URL of two backends, the app BFF and the supply chain service, from the
 * environment tag in ServiceFactory.envTag. Each function starts from the production host and
 * replaces it when the tag equals one of the Env constants. The tag is read on every call, so a
 * later change to it takes effect on the next call.
 */
package com.cytavel.networking.http.core.client

import com.cytavel.networking.http.core.ServiceFactory

object ApiHosts {
    fun bosAppUrl(): String {
        // Environments without a host of their own fall back to production
        var baseUrl = "https://bos-app-bff.appcorp.example"
        // The tag is compared by string equality with the Env constants. DEV_TEST and VUAT have no
        // branch here, so a tag such as "vuat" keeps the production host.
        when (ServiceFactory.envTag) {
            Env.DEV -> {
                baseUrl = "https://dev-bos-app-bff.appcorp-cn.example"
            }
            Env.FAT -> {
                baseUrl = "https://fat-bos-app-bff.appcorp.example"
            }
            Env.UAT -> {
                baseUrl = "https://uat-bos-app-bff.appcorp.example"
            }
            Env.PRE -> {
                baseUrl = "https://pre-bos-app-bff.appcorp.example"
            }
            Env.PRO -> {
                baseUrl = "https://bos-app-bff.appcorp.example"
            }
        }
        return baseUrl
    }

    fun supplyChainUrl(): String {
        // Environments without a host of their own fall back to production
        var baseUrl = "https://supplychainapp.appcorp.example"
        // This uses the same matching as bosAppUrl, with its own host for each environment.
        when (ServiceFactory.envTag) {
            Env.DEV -> {
                baseUrl = "https://dev-supplychainapp.appcorp.example"
            }
            Env.FAT -> {
                baseUrl = "https://fat-supplychainapp.appcorp.example"
            }
            Env.UAT -> {
                baseUrl = "https://uat-supplychainapp.appcorp.example"
            }
            Env.PRE -> {
                baseUrl = "https://pre-supplychainapp.appcorp.example"
            }
            Env.PRO -> {
                baseUrl = "https://supplychainapp.appcorp.example"
            }
        }
        return baseUrl
    }

    /**
     * These are the tag values that ServiceFactory.envTag is matched against. Each one is a
     * compile-time constant, so it can serve as a when branch.
     */
    private object Env {
        const val DEV = "dev"
        const val DEV_TEST = "devTest"
        const val FAT = "fat"
        const val UAT = "uat"
        const val VUAT = "vuat"
        const val PRE = "pre"
        const val PRO = "pro"
    }
}
