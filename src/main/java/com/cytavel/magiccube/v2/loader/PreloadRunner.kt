/*
 * Runs a PrefetchRequest, optionally reporting its outcome to a LoaderCallback.
 */
package com.cytavel.magiccube.v2.loader

interface PreloadRunner {
    fun execute(request: PrefetchRequest, callback: LoaderCallback?)
}
