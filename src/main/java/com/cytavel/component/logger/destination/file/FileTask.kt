/*
 * Work unit run in order on the writer thread, either a file append or a log collection.
 */
package com.cytavel.component.logger.destination.file

interface FileTask {
    fun run()
}
