/*
 * Lets an Activity property be backed by one extra of the Activity's Intent, stored under a fixed
 * key. The runtime type of the default value picks which typed Intent getter is used; the declared
 * T does not. On a write, the runtime type of the written value picks the putExtra overload. A
 * missing extra falls back to the default. A missing Activity or Intent makes a read throw and a
 * write do nothing.
 */
package com.cytavel.ads.splash.cache

import android.app.Activity
import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable
import kotlin.reflect.KProperty
import kotlin.properties.ReadWriteProperty

/**
 * Used as "by IntentExtraDelegate(key, default)" on an Activity property. The default must be
 * non-null and of a supported extra type, otherwise every read throws.
 */
internal class IntentExtraDelegate<T>(val key: String, private val defaultValue: T) : ReadWriteProperty<Activity?, T> {

    override fun getValue(thisRef: Activity?, property: KProperty<*>): T {
        return readIntentExtra(thisRef)
    }

    override fun setValue(thisRef: Activity?, property: KProperty<*>, value: T) {
        writeIntentExtra(thisRef, value)
    }

    //读取Intent中传递的参数
    private fun readIntentExtra(activity: Activity?): T {
        // Branch order matters: String is tested before CharSequence and Parcelable before
        // Serializable, so a default that matches both uses the earlier getter. For example, a
        // Long default of 0L with no extra stored yields 0L from getLongExtra. A String default of
        // "" with no extra stored gets null from getStringExtra and falls back to "".
        val intentExtra: Any? = activity?.intent?.let { intent ->
            when (defaultValue) {
                is Long -> intent.getLongExtra(key, defaultValue)
                is String -> intent.getStringExtra(key) ?: defaultValue
                is CharSequence -> intent.getCharSequenceExtra(key)
                is Int -> intent.getIntExtra(key, defaultValue)
                is Boolean -> intent.getBooleanExtra(key, defaultValue)
                is Float -> intent.getFloatExtra(key, defaultValue)
                is Parcelable -> intent.getParcelableExtra<Parcelable>(key)
                is Double -> intent.getDoubleExtra(key, defaultValue)
                is Char -> intent.getCharExtra(key, defaultValue)
                is Short -> intent.getShortExtra(key, defaultValue)
                is Serializable -> intent.getSerializableExtra(key)
                is Bundle -> intent.getBundleExtra(key)
                is Array<*> -> {
                    // Object arrays are told apart by their element class, checked at runtime.
                    when {
                        defaultValue.isArrayOf<CharSequence>() -> intent.getCharSequenceArrayExtra(key)
                        defaultValue.isArrayOf<String>() -> intent.getStringArrayExtra(key)
                        defaultValue.isArrayOf<Parcelable>() -> intent.getParcelableArrayExtra(key)
                        else -> throw Exception("Intent extra $key has wrong type ${defaultValue.javaClass.name}")
                    }
                }
                is IntArray -> intent.getIntArrayExtra(key)
                is LongArray -> intent.getLongArrayExtra(key)
                is FloatArray -> intent.getFloatArrayExtra(key)
                is DoubleArray -> intent.getDoubleArrayExtra(key)
                is CharArray -> intent.getCharArrayExtra(key)
                is ShortArray -> intent.getShortArrayExtra(key)
                is BooleanArray -> intent.getBooleanArrayExtra(key)
                else -> throw Exception("Intent extra $key has wrong type")
            } ?: defaultValue
        }
        // This is null only when the Activity or its Intent is null, because every null getter
        // result is replaced by the default. The cast to T is unchecked.
        return (intentExtra ?: throw IllegalArgumentException("This activity can be get intent")) as T
    }

    // 写Intent的参数
    private fun writeIntentExtra(activity: Activity?, value: T?) {
        // With no Activity or Intent the write is silently dropped, and a null value matches no
        // branch and throws.
        activity?.intent?.let { intent ->
            when (value) {
                is Double -> intent.putExtra(key, value)
                is Char -> intent.putExtra(key, value)
                is Short -> intent.putExtra(key, value)
                is Long -> intent.putExtra(key, value)
                is String -> intent.putExtra(key, value)
                is CharSequence -> intent.putExtra(key, value)
                is Int -> intent.putExtra(key, value)
                is Boolean -> intent.putExtra(key, value)
                is Float -> intent.putExtra(key, value)
                is Parcelable -> intent.putExtra(key, value)
                is Serializable -> intent.putExtra(key, value)
                is Bundle -> intent.putExtra(key, value)
                is Array<*> -> {
                    // Object arrays are stored through the Serializable overload of putExtra.
                    when {
                        value.isArrayOf<CharSequence>() -> intent.putExtra(key, value as Serializable)
                        value.isArrayOf<String>() -> intent.putExtra(key, value as Serializable)
                        value.isArrayOf<Parcelable>() -> intent.putExtra(key, value as Serializable)
                        else -> throw Exception("Intent extra $key has wrong type ${value.javaClass.name}")
                    }
                }
                is IntArray -> intent.putExtra(key, value)
                is LongArray -> intent.putExtra(key, value)
                is FloatArray -> intent.putExtra(key, value)
                is DoubleArray -> intent.putExtra(key, value)
                is CharArray -> intent.putExtra(key, value)
                is ShortArray -> intent.putExtra(key, value)
                is BooleanArray -> intent.putExtra(key, value)
                else -> throw Exception("Intent extra $key has wrong type")
            }
        }
    }
}
