/*
 * A String-keyed HashMap whose values must be non-null Serializable objects, open for subclassing.
 * Every override only delegates to HashMap. Lookup, removal, size and views therefore behave
 * exactly as in the parent; the class narrows the value type and adds no logic.
 */
package com.cytavel.ads.dataservice.model

import java.io.Serializable

open class HashMapWrapper : HashMap<String, Serializable>() {

    override fun containsKey(key: String): Boolean {
        return super.containsKey(key)
    }

    override fun containsValue(value: Serializable): Boolean {
        return super.containsValue(value)
    }

    override fun get(key: String): Serializable? {
        return super.get(key)
    }

    override val entries: MutableSet<MutableMap.MutableEntry<String, Serializable>>
        get() = super.entries

    override val keys: MutableSet<String>
        get() = super.keys

    override fun getOrDefault(key: String, defaultValue: Serializable): Serializable {
        return super.getOrDefault(key, defaultValue)
    }

    override val size: Int
        get() = super.size

    override val values: MutableCollection<Serializable>
        get() = super.values

    override fun remove(key: String): Serializable? {
        return super.remove(key)
    }

    /**
     * Removes the entry only when the key currently maps to a value equal to value, and reports
     * whether it did.
     */
    override fun remove(key: String, value: Serializable): Boolean {
        return super.remove(key, value)
    }
}
