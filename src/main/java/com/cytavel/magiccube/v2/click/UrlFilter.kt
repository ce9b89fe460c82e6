/*
 * Single predicate deciding, per URL string, whether it is accepted.
 */
package com.cytavel.magiccube.v2.click

interface UrlFilter {
    fun accept(url: String): Boolean
}
