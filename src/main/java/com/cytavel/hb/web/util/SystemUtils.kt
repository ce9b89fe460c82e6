/*
 * Gathers helpers for file hashing, reading and deletion, memory and process queries, asset access
 * and device identification. The process checks memoize their first answer in object fields, so
 * later calls ignore the context they are given. getDeviceId prefers ANDROID_ID and otherwise
 * falls back to a random UUID persisted in shared preferences, so it stays stable across calls.
 */
package com.cytavel.hb.web.util

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import android.provider.Settings
import android.text.TextUtils
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.UUID

object SystemUtils {

    const val OFFLINE_DIR_NAME = "hb_offline"

    /**
     * Streams the file in 4096-byte chunks so it is never held whole in memory, then renders the
     * digest as lowercase hex.
     */
    fun computeMd5(file: File): String {
        val md = MessageDigest.getInstance("MD5")
        FileInputStream(file).use { fis ->
            val buffer = ByteArray(4096)
            var bytesRead: Int
            while (fis.read(buffer).also { bytesRead = it } != -1) {
                md.update(buffer, 0, bytesRead)
            }
        }
        val digest = md.digest()

        val sb = StringBuilder()
        for (b in digest) {
            // Masking with 0xff turns a signed byte into 0..255, so -1 prints as ff and every byte
            // gives exactly two characters.
            sb.append(String.format("%02x", b.toInt() and 0xff))
        }

        return sb.toString()
    }

    /**
     * Reads the file through its channel into a direct buffer sized to the channel's reported
     * size, then copies it into a heap array.
     */
    fun readFileBytes(file: File): ByteArray {
        val randomAccessFile = RandomAccessFile(file, "r")
        val fileChannel = randomAccessFile.channel
        val byteBuffer = ByteBuffer.allocateDirect(fileChannel.size().toInt())
        fileChannel.read(byteBuffer)
        // flip() sets the limit to the bytes read and resets the position, so remaining() gives
        // the count to copy out.
        byteBuffer.flip()
        val bytes = ByteArray(byteBuffer.remaining())
        byteBuffer.get(bytes)
        fileChannel.close()
        return bytes
    }

    /**
     * Deletes children depth-first before the folder, because a directory must be empty to be
     * removed. A missing path or a plain file is left untouched, and exceptions are swallowed.
     */
    fun deleteRecursively(folder: File) {
        try {
            if (folder.exists() && folder.isDirectory) {
                val files = folder.listFiles()
                files?.forEach { file ->
                    if (file.isDirectory) {
                        deleteRecursively(file)
                    } else {
                        file.delete()
                    }
                }
                folder.delete()
            }
        } catch (_: Exception) {
        }
    }

    fun getAvailableMemory(context: Context):Long{
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE)as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)
        // availMem is the system-wide available memory in bytes, not this app's share.
        return memoryInfo.availMem
    }

    fun getMemoryUsageRatio(context: Context):Double{
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE)as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)
        val usageMemory = memoryInfo.totalMem - memoryInfo.availMem
        // Fraction of total memory in use; 6 GB total with 2 GB available gives 4 / 6, about 0.67.
        return usageMemory * 1.0 / memoryInfo.totalMem
    }

    /**
     * Cached after the first call, so the answer is computed once per process.
     */
    private var mainProcessCache: Boolean? = null
    fun isMainProcess(context: Context): Boolean {
        return mainProcessCache ?: kotlin.run {
            (context.packageName == getProcessName(context)).also { mainProcessCache = it }
        }
    }
    private var processNameCache: String? = null
   fun getProcessName(context: Context):String{
        // The resolved name is cached after the first lookup, including an empty string.
        return processNameCache ?: kotlin.run { getProcessNameByPid(context)}.also { processNameCache = it }
    }


     private fun getProcessNameByPid(context: Context, pid: Int = Process.myPid()): String {
        return try {
            val manager =
                context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // Returns the name of the running process whose pid matches. A null list, no match or
            // any exception gives an empty string, which never equals the package name in
            // isMainProcess.
            manager.runningAppProcesses?.firstOrNull { it.pid == pid }?.processName ?: ""
        } catch (ignore: Exception) {
            ""
        }
    }

    fun openAsset(context: Context, path: String): InputStream? {
        return try {
            // A missing asset or any open failure returns null; the caller owns and must close the
            // returned stream.
            context.assets?.open(path)
        } catch (_: Exception) {
            null
        }
    }


    /**
     * 创建UUID
     */
    fun randomUuid() = UUID.randomUUID().toString()


    /**
     * 获取设备id
     *
     * @param context 上下文对象，用于获取ContentResolver
     * @return 设备的唯一标识符，如果获取失败则返回null
     */
    fun getDeviceId(context: Context): String? {
        // 尝试通过ANDROID_ID获取设备唯一标识符
        var uuid = try {
            Settings.Secure.getString(
                context.contentResolver, Settings.Secure.ANDROID_ID
            )
        } catch (_: Exception) {
            null
        }
        // An empty id, or this one specific value, is not used, and the code falls through to the
        // stored id.
        if (!TextUtils.isEmpty(uuid) && uuid != "9774d56d682e549c") {
            // 如果成功获取到ANDROID_ID，则直接返回
            return uuid
        }
        // 尝试从SharedPreferences中获取保存的device_id
        return try {
            context.getSharedPreferences("realm_update_prefs", Context.MODE_PRIVATE)
                .run {
                    // The read, default and write happen under one lock, so concurrent first calls
                    // store the same generated UUID, and later calls reuse it.
                    synchronized("realm_update_prefs") {
                        // With no stored id a new random UUID becomes the value and is written
                        // back; an existing id is simply rewritten unchanged.
                        uuid = getString("key_device_id", randomUuid())
                        edit().putString("key_device_id", uuid).apply()
                    }
                }
            uuid
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
