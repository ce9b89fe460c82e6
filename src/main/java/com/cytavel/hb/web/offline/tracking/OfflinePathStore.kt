/*
 * Maps offline packages to files: unzip writes a package under its biz version folder, saveStream
 * and storeFile keep backup zips, and localPackages lists bundled zips. compareVersions orders
 * version strings for localPackages and for callers. The two app version helpers read the package
 * manager and return null on failure.
 */
package com.cytavel.hb.web.offline.tracking

import android.content.Context
import com.cytavel.hb.web.WebRuntime
import com.cytavel.hb.web.offline.entity.LocalPackageItem
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.util.zip.ZipInputStream

/**
 * Where the offline packages live on disk: unpacking, backups, bundled packages, and version comparison.
 */
object OfflinePathStore {

    /** env and h5 version folder of an unpacked package: files are under <bizVersionPath>/<env>/<h5VersionName>. */
    class H5Entity(val env: String?, val h5VersionName: String)

    private const val ASSETS_DIR = "hb_offline"

    /**
     * Unpacks a package zip into <filesDir>/hbWebCache/<bizName>/<pkgVersion>/pro/<h5 version>; the h5 version
     * is the deploy version, or the package version when there is none.
     */
    fun unzip(context: Context, input: InputStream, pkgVersion: String, bizName: String, deployVersion: String?): H5Entity {
        // env is always "pro" here; for example, pkgVersion "1.2" with deployVersion null or ""
        // gives folder pro/1.2, and deployVersion "7" gives pro/7.
        val entity = H5Entity("pro", if (deployVersion.isNullOrEmpty()) pkgVersion else deployVersion)
        val target = File(WebRuntime.getBizVersionPath(context, bizName, pkgVersion), "${entity.env}/${entity.h5VersionName}")
        target.mkdirs()
        // The trailing separator stops a sibling such as pro/1.20 from passing the prefix test as
        // if it were inside pro/1.2.
        val root = target.canonicalPath + File.separator
        ZipInputStream(input).use { zip ->
            var entry = zip.nextEntry
            while (entry != null) {
                val file = File(target, entry.name)
                // An entry such as ../x resolves above target and stops the unpack with
                // SecurityException; files written before it are left in place.
                if (!file.canonicalPath.startsWith(root)) {
                    throw SecurityException("zip entry outside the package: ${entry.name}")
                }
                if (entry.isDirectory) {
                    file.mkdirs()
                } else {
                    // A zip may omit directory entries, so each file's parent folders are made
                    // before it is written.
                    file.parentFile?.mkdirs()
                    // copyTo reads only up to the end of the current entry, and the zip stream
                    // stays open for the next entry.
                    FileOutputStream(file).use { zip.copyTo(it) }
                }
                entry = zip.nextEntry
            }
        }
        return entity
    }

    /** Writes the stream to the file at path (the package's backup zip). */
    fun saveStream(input: InputStream, path: String) {
        val file = File(path)
        file.parentFile?.mkdirs()
        // Both streams are closed when done, the caller's input included, and an existing file at
        // path is overwritten.
        input.use { source -> FileOutputStream(file).use { source.copyTo(it) } }
    }

    /** Copies a downloaded package zip to path (the package's backup zip). */
    fun storeFile(file: File, path: String) {
        saveStream(file.inputStream(), path)
    }

    /**
     * Packages bundled in assets as hb_offline/<bizName>_<version>.zip, keyed by biz name; the version is the file's
     * base name, which is how the asset is opened again.
     */
    fun localPackages(context: Context): Map<String, LocalPackageItem>? {
        val names = try {
            context.assets.list(ASSETS_DIR)
        } catch (e: Exception) {
            // A missing or unreadable asset folder gives null, while a folder with no matching
            // zips gives an empty map.
            null
        } ?: return null
        val result = HashMap<String, LocalPackageItem>()
        for (name in names) {
            // Only names like home_1.2.zip qualify; version keeps the biz prefix ("home_1.2"), and
            // the part after the first underscore ("1.2") is what gets compared.
            if (!name.endsWith(".zip") || !name.contains("_")) continue
            val version = name.removeSuffix(".zip")
            val bizName = version.substringBefore("_")
            val known = result[bizName]
            // When two zips share a biz name, the higher version wins, and on equal versions the
            // one listed first stays.
            if (known == null || compareVersions(version.substringAfter("_"), known.version.substringAfter("_")) > 0) {
                result[bizName] = LocalPackageItem(version, bizName, null)
            }
        }
        return result
    }

    /**
     * Compares dotted versions part by part as numbers ("1.10" > "1.9"); a missing part counts as 0 and a
     * part that is not a number compares as text.
     */
    fun compareVersions(first: String?, second: String?): Int {
        val a = first.orEmpty().split(".")
        val b = second.orEmpty().split(".")
        for (i in 0 until maxOf(a.size, b.size)) {
            // Missing parts pad with "0", so "1.0" equals "1"; a null or empty input becomes a
            // single empty part.
            val x = a.getOrElse(i) { "0" }
            val y = b.getOrElse(i) { "0" }
            val xn = x.toLongOrNull()
            val yn = y.toLongOrNull()
            // Comparing "1.10" with "1.9" compares 10 with 9 and returns a positive value; if
            // either part is not a number, both parts compare as strings.
            val result = if (xn != null && yn != null) xn.compareTo(yn) else x.compareTo(y)
            if (result != 0) {
                return result
            }
        }
        return 0
    }

    /** The app's version name. */
    fun versionName(context: Context): String? {
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: Exception) {
            null
        }
    }

    /** The app's version code, which the cloud control config is matched against. */
    fun getPath(context: Context): String? {
        return try {
            @Suppress("DEPRECATION")
            context.packageManager.getPackageInfo(context.packageName, 0).versionCode.toString()
        } catch (e: Exception) {
            null
        }
    }
}
