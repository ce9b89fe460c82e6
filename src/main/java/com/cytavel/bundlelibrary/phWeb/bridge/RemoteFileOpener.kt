/*
 * Opens a URL connection and returns its input stream; the caller must close it.
 */
package com.cytavel.bundlelibrary.phWeb.bridge

import java.io.InputStream
import java.net.URL

/**
 * 远程文件打开器
 *
 * 负责通过 HTTP 连接获取远程文件的输入流。
 */
object RemoteFileOpener {

    @JvmStatic
    fun openStream(fileUrl: String): InputStream {
        val url = URL(fileUrl)
        val conn = url.openConnection()
        conn.connectTimeout = 30000
        // Timeouts are in milliseconds.
        conn.readTimeout = 1000000
        conn.connect()
        return conn.inputStream
    }
}
