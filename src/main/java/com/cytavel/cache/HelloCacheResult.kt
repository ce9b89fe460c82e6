/*
 * Holds a result as a numeric code, a message and an optional payload, all mutable through
 * setters; getResultCode, getMessage and getPayload return the same fields as getCode, getMsg and
 * getData.
 */
package com.cytavel.cache

import com.cytavel.component.cache.contract.HelloCacheResultCode

/**
 * The default code is the success constant's ordinal, so it depends on that constant's place in
 * the enum's declaration order.
 */
data class HelloCacheResult constructor(private var code: Int = HelloCacheResultCode.HelloCacheResultCodeSuceess.ordinal, private var msg: String = "", private var data: Any? = "") {
    fun setCode(code: Int) {
        this.code = code
    }

    fun getCode(): Int {
        return code
    }

    fun setMsg(msg: String) {
        this.msg = msg
    }

    fun getMsg(): String {
        return msg
    }

    fun setData(data: Any?) {
        this.data = data
    }

    fun getData(): Any? {
        return data
    }

    fun toMap(): Map<String, Any?>{
        return mapOf("code" to code, "msg" to msg, "data" to data)
    }

    fun getResultCode(): Int{
        return code
    }

    fun getMessage(): String{
        return msg
    }

    fun getPayload(): Any?{
        return data
    }

}
