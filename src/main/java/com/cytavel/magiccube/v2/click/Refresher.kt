/*
 * Single-method callback invoked to trigger a refresh; what is refreshed is left to implementers.
 */
package com.cytavel.magiccube.v2.click

interface Refresher {
    fun refresh()
}
