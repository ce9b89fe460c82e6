/*
 * Keeps offline-package resource bytes in a byte-bounded LRU map keyed by resolved URL. A single
 * lock guards get, put and clear. preload hands a directory walk to WebRuntime.execute. The walk
 * collects the package files, maps each file path to a key through HbUrlParser and stores its
 * bytes through put. It stops at the first file that no longer fits the remaining space.
 */
package com.cytavel.hb.web.offline.cache.impl

import androidx.collection.LruCache
import com.cytavel.hb.web.WebRuntime
import com.cytavel.hb.web.log.FileLogger
import com.cytavel.hb.web.offline.cache.OfflineCache
import com.cytavel.hb.web.util.HbUrlParser
import com.cytavel.hb.web.util.SystemUtils
import java.io.File
import java.util.ArrayList
import java.util.Stack

class MemoryCacheImpl(maxSize: Int) : OfflineCache {

    val TAG = "MemoryCacheImpl"

    /**
     * Because sizeOf returns the byte length, maxSize is a byte budget rather than an entry count.
     * For example, a 5 MB budget holds about seventeen entries of 300 KB each.
     */
    private val cache = object : LruCache<String, ByteArray>(maxSize) {
        override fun sizeOf(key: String, value: ByteArray): Int {
            return value.size
        }
    }

    private val lock = Any()

    override fun get(key: String): ByteArray? {
        synchronized(lock) {
            return cache.get(key)
        }
    }

    override fun put(key: String, byteArray: ByteArray) {
        synchronized(lock) {
            // Entries above MAX_ITEM_BYTES (300 * 1024 = 307200 bytes) are only logged and never
            // stored, so a later get for that key returns null.
            if (byteArray.size <= MAX_ITEM_BYTES) {
                cache.put(key, byteArray)
            } else {
                FileLogger.warn(TAG, "$key 太大了，不放入内存 [${byteArray.size / 1024} kb]")
            }
        }
    }

    override fun preload(bizName: String, dataFile:String) {
        WebRuntime.execute({
            preloadFiles(dataFile, this, bizName)
        })
    }

    private fun preloadFiles(
        dataFile: String, owner: MemoryCacheImpl, bizName: String
    ) {
        // 向内存读取离线包数据，遇到超出剩余空间的文件即停止
        val file = File(dataFile)
        if (!file.exists()) return
        val listCacheFiles = owner.listCacheFiles(file)
        if (listCacheFiles == null) return
        if (listCacheFiles.isEmpty()) return
        FileLogger.debug(TAG, "开始preLoad离线包资源" + listCacheFiles.size + "个到内存中...")
        for (tempFile in listCacheFiles) {
            // The file length is compared with the budget left at this moment. The first file that
            // does not fit ends the whole preload through break, even if smaller files follow it.
            if (tempFile.length() <= owner.freeSpace()) {
                val fileName = tempFile.name
                // Files ending in .txt are never loaded into memory.
                if (fileName.endsWith(".txt")) {
                    continue
                }
                if (tempFile.length() > MAX_ITEM_BYTES) continue //不缓存
                try {
                    val url = tempFile.absolutePath
                    // A file path that resolveUrl cannot map is skipped, and no entry is stored
                    // for it.
                    val newUrl = HbUrlParser.resolveUrl(bizName, url)
                    if (newUrl != null) {
                        owner.put(newUrl, SystemUtils.readFileBytes(tempFile))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    //ignore
                }
            } else {
                break
            }
        }
    }

    private fun freeSpace(): Int {
        return cache.maxSize() - cache.size()
    }

    /**
     * Walks the tree depth-first with an explicit stack instead of recursion. It returns null when
     * the root is missing or is not a directory. Directories whose listFiles returns null are
     * skipped, and any file of MAX_ITEM_BYTES or more is left out.
     */
    private fun listCacheFiles(file: File): List<File>? {
        if (!file.exists() || !file.isDirectory) {
            return null
        }
        val files: MutableList<File> = ArrayList()
        val directories: Stack<File> = Stack<File>()
        directories.push(file)
        while (!directories.isEmpty()) {
            val itemdic = directories.pop()
            val childs = itemdic.listFiles()
            if (childs == null) continue
            for (child in childs) {
                if (child.isFile && child.length() < MAX_ITEM_BYTES) {
                    files.add(child)
                } else if (child.isDirectory) {
                    directories.push(child)
                }
            }
        }
        return files
    }

    override fun size(): Int {
        return cache.size()
    }

    override fun maxSize(): Int {
        return cache.maxSize()
    }

    override fun clear() {
        synchronized(lock) {
            FileLogger.debug(TAG, "cleanAll")
            cache.evictAll()
        }
    }

    companion object {
        @Deprecated("")
        private const val MAX_ITEM_BYTES = 300 * 1024
    }
}
