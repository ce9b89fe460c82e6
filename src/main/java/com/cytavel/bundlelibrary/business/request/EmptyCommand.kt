/*
 * A Task whose start, cancel and run all do nothing.
 */
package com.cytavel.bundlelibrary.business.request

import com.cytavel.net.contract.Task

class EmptyCommand:Task {
    override fun start() {
    }

    override fun cancel() {
    }

    override fun run() {
    }
}
