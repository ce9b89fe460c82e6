/*
 * Converts AbExceptionInfo lists to and from JSON array text, including a variant without
 * timestamps. fromJson rebuilds each record field by field and tolerates missing keys, while
 * toJson and toJsonNoTime write each record as one object, the latter leaving out currentTime. An
 * empty list encodes as an empty string and an empty string decodes as an empty list, so an empty
 * cache file round-trips. Errors are reported as tracked events and the methods fall back to what
 * they have built or to an empty string.
 */
package com.cytavel.abtest.core.cache

import com.cytavel.abtest.core.bean.AbExceptionInfo
import com.cytavel.hiubt.HiUbtManager
import com.cytavel.hiubt.event.CustomUbtEvent

import kotlin.jvm.JvmStatic

import org.json.JSONArray
import org.json.JSONObject

object ExceptionInfoJson {
    @JvmStatic
    fun fromJson(data: String): MutableList<AbExceptionInfo> {
        val exceptionInfos: MutableList<AbExceptionInfo> = ArrayList()
        if (data.isNotEmpty()) {
            try {
                val infoArray = JSONArray(data)
                if (infoArray.length() > 0) {
                    for (i in 0 until infoArray.length()) {
                        val infoObj = infoArray.getJSONObject(i)
                        val exceptionInfo = AbExceptionInfo()
                        // An absent key leaves that field at whatever a fresh AbExceptionInfo
                        // holds.
                        if (infoObj.has("experimentId")) {
                            exceptionInfo.experimentId = infoObj.getString("experimentId")
                        }
                        if (infoObj.has("currentTime")) {
                            // A currentTime that cannot be read as a long throws and ends the
                            // loop, keeping only the records already added.
                            exceptionInfo.currentTime = infoObj.getLong("currentTime")
                        }
                        if (infoObj.has("appVersion")) {
                            exceptionInfo.appVersion = infoObj.getString("appVersion")
                        }
                        exceptionInfos.add(exceptionInfo)
                    }
                }
            } catch (e: Exception) {
                HiUbtManager.getInstance().trackEvent(
                    CustomUbtEvent(
                        "parse: " + e.message,
                        "ab_exception_info"
                    )
                )
            }
        }
        return exceptionInfos
    }

    @JvmStatic
    fun toJson(list: List<AbExceptionInfo>): String {
        if (list.isEmpty()) {
            return ""
        }
        try {
            val infoArray = JSONArray()
            for (exceptionInfo in list) {
                val infoJson = JSONObject()
                // experimentId is put for every record, while currentTime and appVersion are
                // written only when non-null.
                infoJson.put("experimentId", exceptionInfo.experimentId)
                if (exceptionInfo.currentTime != null) {
                    infoJson.put("currentTime", exceptionInfo.currentTime)
                }
                if (exceptionInfo.appVersion != null) {
                    infoJson.put("appVersion", exceptionInfo.appVersion)
                }
                infoArray.put(infoJson)
            }
            return infoArray.toString()
        } catch (e: Exception) {
            HiUbtManager.getInstance().trackEvent(
                CustomUbtEvent(
                    "toJson: " + e.message,
                    "ab_exception_info"
                )
            )
        }
        return ""
    }

    @JvmStatic
    fun toJsonNoTime(list: List<AbExceptionInfo>?): String {
        if (list == null || list.isEmpty()) {
            return ""
        }
        try {
            val infoArray = JSONArray()
            for (exceptionInfo in list) {
                val infoJson = JSONObject()
                infoJson.put("experimentId", exceptionInfo.experimentId)
                if (exceptionInfo.appVersion != null) {
                    infoJson.put("appVersion", exceptionInfo.appVersion)
                }
                infoArray.put(infoJson)
            }
            return infoArray.toString()
        } catch (e: Exception) {
            HiUbtManager.getInstance().trackEvent(
                CustomUbtEvent(
                    "toJsonNoTime: " + e.message,
                    "ab_exception_info"
                )
            )
        }
        return ""
    }
}
