/*
 * Queued task that appends one formatted message to a log file when the writer thread runs it.
 */
package com.cytavel.component.logger.destination.file

import java.io.File

class WriteTask(private val file : File, private val msg:String) : FileTask {
    override fun run() {
        // Opens and closes the file for each message and writes it as UTF-8.
        file.appendText(msg)
    }
}
