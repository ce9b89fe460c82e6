/*
 * Single-method contract for objects that free their resources on release().
 */
package com.cytavel.ads.base

interface IReleasable {
    fun release()
}
