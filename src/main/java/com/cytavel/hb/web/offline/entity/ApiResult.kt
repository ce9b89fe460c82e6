/*
 * Pairs an integer response code with a payload of any type.
 */
package com.cytavel.hb.web.offline.entity

data class ApiResult<T>(
    val code: Int,
    val data: T
)
