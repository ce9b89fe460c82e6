/*
 * Callback contract that receives a single error message string.
 */
package com.cytavel.magiccube.v2.config

interface ErrorListener {

    fun onError(message: String)
}
