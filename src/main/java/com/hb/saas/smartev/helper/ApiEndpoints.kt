/*
 * Returns the API base address for an environment key; since the key is fixed to "pro", the
 * default branch is always taken.
 */
package com.hb.saas.smartev.helper

object ApiEndpoints {

    fun getBaseUrl(): String {
        val env = "pro"
        return when (env) {
            "fat" -> "https://fat.platform.example/api"
            "uat" -> "https://uat.platform.example/api"
            "pre" -> "https://pre.platform.example/api"
            else -> "https://platform.example/api"
        }
    }
}
