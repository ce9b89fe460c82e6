/*
 * Request tag values that decide how DefaultDispatcher awaits each request's job.
 */
package com.cytavel.ads.loader

object LoadMode {
    const val INTERRUPT_MODE = "interrupt"
    const val BLOCK_MODE = "block"
    const val DEFAULT_MODE = "default"
}
