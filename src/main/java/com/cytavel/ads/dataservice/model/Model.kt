/*
 * A String-keyed HashMap whose values may be any non-null type, open for subclassing. Each
 * override only calls the HashMap implementation, so it behaves like a plain HashMap. Unlike
 * HashMapWrapper, its values need not be Serializable.
 */
package com.cytavel.ads.dataservice.model

open class Model : HashMap<String, Any>() {

    override fun containsKey(key: String): Boolean {
        return super.containsKey(key)
    }

    override val entries: MutableSet<MutableMap.MutableEntry<String, Any>>
        get() = super.entries

    override fun get(key: String): Any? {
        return super.get(key)
    }

    /**
     * The default is returned only when the key is absent.
     */
    override fun getOrDefault(key: String, defaultValue: Any): Any {
        return super.getOrDefault(key, defaultValue)
    }

    override val keys: MutableSet<String>
        get() = super.keys

    override val size: Int
        get() = super.size

    override val values: MutableCollection<Any>
        get() = super.values

    override fun remove(key: String): Any? {
        return super.remove(key)
    }

    override fun remove(key: String, value: Any): Boolean {
        return super.remove(key, value)
    }
}
