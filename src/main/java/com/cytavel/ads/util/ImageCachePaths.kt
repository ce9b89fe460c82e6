/*
 * Maps cache keys to files in app folders and moves finished downloads into them. getDirPath picks
 * and creates the folder, resolve joins a key to it without touching the disk, and the
 * getCachePath family returns a path only for an existing regular file, so a folder or a missing
 * file gives null. getCachedPath, cachePathIn and cachePath all end in getCachePath.
 */
package com.cytavel.ads.util

import java.io.File

/**
 * Where the creatives' files (images, videos, animations) are cached: one file a url key in a folder
 * of the app's storage. The lookups give the file's path only when the file is there.
 */
object ImageCachePaths {

    /** The app's folder [name] (external files when mounted, else internal), created if missing. */
    @JvmStatic
    fun getDirPath(name: String): String {
        val context = AdsManager.getApplication()
        val dir = context.getExternalFilesDir(name) ?: File(context.filesDir, name)
        if (!dir.exists()) dir.mkdirs()
        return dir.absolutePath
    }

    /** The folder of the public media type [type] (e.g. DCIM) in the app's storage. */
    @JvmStatic
    fun getPublicDirPath(type: String): String = getDirPath(type)

    /**
     * A null folder gives null here and so null for every lookup built on it.
     */
    @JvmStatic
    fun resolve(key: String, dir: String?): File? = dir?.let { File(it, key) }

    /** The path of the cached file [key] in [dir], or null when it is not cached. */
    @JvmStatic
    fun getCachePath(key: String, dir: String?): String? = resolve(key, dir)?.takeIf { it.isFile }?.absolutePath

    @JvmStatic
    fun getCachedPath(key: String, dir: String?): String? = getCachePath(key, dir)

    @JvmStatic
    fun cachePathIn(key: String, dir: String?): String? = getCachePath(key, dir)

    /** The cached file [key] in the splash folder (DCIM). */
    @JvmStatic
    fun cachePath(key: String): String? = getCachePath(key, com.cytavel.ads.config2.AdConstants.dcimPath)

    /**
     * Null, empty or whitespace-only paths give false before any disk access; a folder at the path
     * also gives false.
     */
    @JvmStatic
    fun isFileExists(path: String?): Boolean = !path.isNullOrBlank() && File(path).isFile

    /** Moves a downloaded file into place (rename, else copy and delete). */
    @JvmStatic
    fun moveFile(from: String, to: String): Boolean {
        val src = File(from)
        val dst = File(to)
        dst.parentFile?.mkdirs()
        // renameTo fails across file systems, for example from internal storage to external files,
        // which is why the copy fallback exists.
        if (src.renameTo(dst)) return true
        return try {
            // overwrite = true replaces an existing file at the target; a copy failure leaves the
            // source in place and returns false.
            src.copyTo(dst, overwrite = true)
            src.delete()
            true
        } catch (e: Exception) {
            false
        }
    }
}
