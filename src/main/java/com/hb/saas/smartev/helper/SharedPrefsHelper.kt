/*
 * Wraps SharedPreferences with static get/put helpers that default to one private file but accept
 * another file name per call. Every read goes through getCacheSP, which rejects a null context.
 * Every typed put goes through edit, which writes nothing for a null value and otherwise applies
 * asynchronously, or commits for putStringSync. Float and Double are stored as their toString text
 * and parsed back on read.
 */
package com.hb.saas.smartev.helper

import android.content.Context
import android.content.SharedPreferences

/**
 * SharedPreferences 读写辅助工具类
 *
 */
object SharedPrefsHelper {
    /**
     * This file is used by every overload that omits fileName, and it is the only file clearAll
     * touches.
     */
    private const val DEFAULT_FILE_NAME = "saas_smart_ev"
    /**
     * Throws IllegalStateException with the given message when context is null; otherwise returns
     * the MODE_PRIVATE preferences for fileName.
     */
    private fun getCacheSP(context: Context?,
                           fileName: String = DEFAULT_FILE_NAME): SharedPreferences {
        return checkNotNull(context) { "context为空" }.let {
            it.getSharedPreferences(fileName, Context.MODE_PRIVATE)
        }
    }

    @JvmStatic
    fun getInt(context: Context, key: String): Int {
        return getInt(context, key, 0)
    }

    @JvmStatic
    fun getInt(context: Context, key: String, defaultValue: Int): Int =
        getInt(context, key, defaultValue, DEFAULT_FILE_NAME)

    /**
     * Reading a key that holds another type makes SharedPreferences throw ClassCastException
     * rather than return the default.
     */
    @JvmStatic
    fun getInt(context: Context, key: String, defaultValue: Int = 0, fileName: String = DEFAULT_FILE_NAME): Int =
        getCacheSP(context, fileName).getInt(key, defaultValue)

    @JvmStatic
    fun putInt(context: Context, key: String, value: Int?) {
        putInt(context, key, value, DEFAULT_FILE_NAME)
    }

    @JvmStatic
    fun putInt(context: Context, key: String, value: Int?,
               fileName: String = DEFAULT_FILE_NAME) {
        // value!! cannot fail here because edit only calls this lambda for a non-null value. So
        // putInt(ctx, k, null) leaves the stored value untouched instead of removing it.
        edit(context, fileName, value) { sharedPreferences ->
            sharedPreferences.edit().putInt(key, value!!)
        }
    }

    @JvmStatic
    fun getLong(context: Context, key: String): Long =
        getLong(context, key, 0L)

    @JvmStatic
    fun getLong(context: Context, key: String, defaultValue: Long): Long =
        getLong(context, key, defaultValue, DEFAULT_FILE_NAME)

    @JvmStatic
    fun getLong(context: Context, key: String, defaultValue: Long = 0L, fileName: String = DEFAULT_FILE_NAME): Long =
        getCacheSP(context, fileName).getLong(key, defaultValue)

    @JvmStatic
    fun putLong(context: Context, key: String, value: Long?) {
        putLong(context, key, value, DEFAULT_FILE_NAME)
    }

    @JvmStatic
    fun putLong(context: Context, key: String, value: Long?,
                fileName: String = DEFAULT_FILE_NAME) {
        edit(context, fileName, value) { sharedPreferences ->
            sharedPreferences.edit().putLong(key, value!!)
        }
    }

    @JvmStatic
    fun getBoolean(context: Context, key: String): Boolean = getBoolean(context, key, false)

    @JvmStatic
    fun getBoolean(context: Context, key: String, defaultValue: Boolean): Boolean =
        getBoolean(context, key, defaultValue, DEFAULT_FILE_NAME)

    @JvmStatic
    fun getBoolean(context: Context, key: String, defaultValue: Boolean = false, fileName: String = DEFAULT_FILE_NAME): Boolean =
        getCacheSP(context, fileName).getBoolean(key, defaultValue)

    @JvmStatic
    fun putBoolean(context: Context, key: String, value: Boolean?) {
        putBoolean(context, key, value, DEFAULT_FILE_NAME)
    }

    @JvmStatic
    fun putBoolean(context: Context, key: String, value: Boolean?,
                   fileName: String = DEFAULT_FILE_NAME) {
        edit(context, fileName, value) { sharedPreferences ->
            sharedPreferences.edit().putBoolean(key, value!!)
        }
    }

    @JvmStatic
    fun getString(context: Context, key: String): String =
        getString(context, key, "")

    @JvmStatic
    fun getString(context: Context, key: String, defaultValue: String): String =
        getString(context, key, defaultValue, DEFAULT_FILE_NAME)

    /**
     * The default is non-null, so a missing key yields that default and the !! passes.
     */
    @JvmStatic
    fun getString(context: Context, key: String, defaultValue: String = "", fileName: String = DEFAULT_FILE_NAME): String =
        getCacheSP(context, fileName).getString(key, defaultValue)!!

    @JvmStatic
    fun putString(context: Context, key: String, value: String?) {
        putString(context, key, value, DEFAULT_FILE_NAME)
    }

    @JvmStatic
    fun putString(context: Context, key: String, value: String?,
                  fileName: String = DEFAULT_FILE_NAME) {
        edit(context, fileName, value) { sharedPreferences ->
            sharedPreferences.edit().putString(key, value)
        }
    }

    @JvmStatic
    fun putStringSync(context: Context, key: String, value: String?){
        putStringSync(context, key, value, DEFAULT_FILE_NAME)
    }
    @JvmStatic
    fun putStringSync(context: Context, key: String, value: String?, fileName: String= DEFAULT_FILE_NAME){
        // Passing false makes edit call commit, which blocks until the write finishes; its boolean
        // result is dropped.
        edit(context, fileName, value, false) {sharedPreferences ->
            sharedPreferences.edit().putString(key, value)
        }
    }

    /**
     * Reads the text stored by putFloat and parses it. The default goes through toString too, e.g.
     * 0.0f becomes "0.0" and parses back to 0.0. Non-numeric text throws NumberFormatException,
     * and a key holding a platform float instead of a string throws ClassCastException.
     */
    @JvmStatic
    fun getFloat(context: Context, key: String, defaultValue: Float = 0.0f, fileName: String = DEFAULT_FILE_NAME): Float =
        getCacheSP(context, fileName)
                .getString(key, defaultValue.toString())!!
                .toFloat()

    @JvmStatic
    fun getFloat(context: Context, key: String, defaultValue: Float): Float {
        return getFloat(context, key, defaultValue, DEFAULT_FILE_NAME)
    }

    @JvmStatic
    fun getFloat(context: Context, key: String) =
        getFloat(context, key, 0.0f, DEFAULT_FILE_NAME)
    /**
     * value.toString() only runs for a non-null value, so 1.5f is stored as "1.5".
     */
    @JvmStatic
    fun putFloat(context: Context, key: String, value: Float?,
                 fileName: String = DEFAULT_FILE_NAME) =
        edit(context, fileName, value) { sharedPreferences ->
            sharedPreferences.edit().putString(key, value.toString())
        }
    @JvmStatic
    fun putFloat(context: Context, key: String, value: Float?) {
        putFloat(context, key, value, DEFAULT_FILE_NAME)
    }
    /**
     * Uses the same text round trip as getFloat, e.g. 2.0 is stored and read as "2.0".
     */
    @JvmStatic
    fun getDouble(context: Context, key: String, defaultValue: Double = 0.0, fileName: String = DEFAULT_FILE_NAME): Double =
        getCacheSP(context, fileName)
                .getString(key, defaultValue.toString())!!.toDouble()
    @JvmStatic
    fun getDouble(context: Context, key: String, defaultValue: Double): Double {
        return getDouble(context, key, defaultValue, DEFAULT_FILE_NAME)
    }
    @JvmStatic
    fun getDouble(context: Context, key: String) =
        getDouble(context, key, 0.0, DEFAULT_FILE_NAME)
    @JvmStatic
    fun putDouble(context: Context, key: String, value: Double?,
                  fileName: String = DEFAULT_FILE_NAME) =
        edit(context, fileName, value) { sharedPreferences ->
            sharedPreferences.edit().putString(key, value.toString())
        }
    @JvmStatic
    fun putDouble(context: Context, key: String, value: Double?) {
        putDouble(context, key, value, DEFAULT_FILE_NAME)
    }
    @JvmStatic
    @JvmOverloads
    fun getStringSet(context: Context, key: String, fileName: String = DEFAULT_FILE_NAME): Set<String>? =
        getCacheSP(context, fileName).getStringSet(key, null)
    /**
     * A null set is skipped by edit rather than clearing the key.
     */
    @JvmStatic
    @JvmOverloads
    fun putStringSet(context: Context, key: String, value: Set<String>?,
                     fileName: String = DEFAULT_FILE_NAME) =
        edit(context, fileName, value) { sharedPreferences ->
            sharedPreferences.edit().putStringSet(key, value)
        }
    @JvmStatic
    @JvmOverloads
    fun contains(context: Context, key: String, fileName: String = DEFAULT_FILE_NAME): Boolean =
        getCacheSP(context, fileName).contains(key)
    /**
     * Unlike the typed puts, removal commits synchronously and returns whether the write
     * succeeded.
     */
    @JvmStatic
    @JvmOverloads
    fun remove(context: Context, key: String, fileName: String = DEFAULT_FILE_NAME): Boolean =
        getCacheSP(context, fileName).edit().remove(key).commit()
    /**
     * Drops every key in the file with a blocking commit; it is private, so only clearAll reaches
     * it.
     */
    @JvmStatic
    private fun clearFile(context: Context, fileName: String = DEFAULT_FILE_NAME): Boolean =
        getCacheSP(context, fileName).edit().clear().commit()
    /**
     * Clears only the default file; files named in other calls are left as they are.
     */
    @JvmStatic
    private fun clearAll(context: Context): Boolean = clearFile(context, DEFAULT_FILE_NAME)
    /**
     * value is only null-checked here; transform builds the editor with the actual put. asyncApply
     * picks apply, which updates memory at once and writes to disk in the background, or commit.
     */
    private fun edit(context: Context, fileName: String, value: Any?, asyncApply: Boolean = true,
                transform: (SharedPreferences) -> SharedPreferences.Editor) {
        // For a null value no preferences are fetched, nothing is written, and the call returns
        // silently.
        value?.let {
            val editor = transform(getCacheSP(context, fileName))
            if (asyncApply) {
                editor.apply()
            } else {
                editor.commit()
            }
        }
    }
}
