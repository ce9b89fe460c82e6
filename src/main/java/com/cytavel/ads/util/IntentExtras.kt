/*
 * Copies key/value pairs into an Intent's extras. Each value goes to the typed putExtra overload
 * that fits its runtime type, and an unsupported type throws.
 */
package com.cytavel.ads.util

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

/**
 * 广告平台自己需要的小工具函数
 */
object IntentExtras {

    fun putAllExtras(intent: Intent, params: Array<out Pair<String, Any?>>) {
        // A throw ends the loop, and pairs written before it stay in the intent.
        params.forEach { (key, value) ->
            when (value) {
                // A null value is stored as a null Serializable, so the key is present with no
                // value.
                null -> intent.putExtra(key, value as Serializable?)
                is Int -> intent.putExtra(key, value)
                is Long -> intent.putExtra(key, value)
                is CharSequence -> intent.putExtra(key, value)
                is String -> intent.putExtra(key, value)
                is Float -> intent.putExtra(key, value)
                is Double -> intent.putExtra(key, value)
                is Char -> intent.putExtra(key, value)
                is Short -> intent.putExtra(key, value)
                is Boolean -> intent.putExtra(key, value)
                is Serializable -> intent.putExtra(key, value)
                is Bundle -> intent.putExtra(key, value)
                is Parcelable -> intent.putExtra(key, value)
                is Array<*> -> when {
                    // A String array also passes the CharSequence check, so it is stored through
                    // the CharSequence-array overload.
                    value.isArrayOf<CharSequence>() -> intent.putExtra(key, value)
                    value.isArrayOf<String>() -> intent.putExtra(key, value)
                    value.isArrayOf<Parcelable>() -> intent.putExtra(key, value)
                    else -> throw Exception("Intent extra $key has wrong type ${value.javaClass.name}")
                }
                is IntArray -> intent.putExtra(key, value)
                is LongArray -> intent.putExtra(key, value)
                is FloatArray -> intent.putExtra(key, value)
                is DoubleArray -> intent.putExtra(key, value)
                is CharArray -> intent.putExtra(key, value)
                is ShortArray -> intent.putExtra(key, value)
                is BooleanArray -> intent.putExtra(key, value)
                else -> throw Exception("Intent extra $key has wrong type ${value.javaClass.name}")
            }
            Unit
        }
    }
}
