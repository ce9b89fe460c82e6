/*
 * Abstract matcher for a "versionRange" condition. Subclasses supply appVersion, and match checks
 * it against optional inclusive minVersion and maxVersion bounds from the condition JSON, using a
 * numeric dotted-version comparison. The outcome carries CONDITION_MATCH whether or not the
 * version lies in range.
 */
package com.cytavel.configcenterclient.abtest

import com.cytavel.configcenterclient.Logger
import org.json.JSONObject

abstract class AppVersionRangeConditionMatcher : ConditionMatcher{
    override fun match(condition: Any) : TweakCache {
        assert(condition is JSONObject)
        val appVersionSplit = appVersion.split(".")
        assert(appVersionSplit.size == 3){
            "appVersionSplit 版本号必须是三组数字，且以 . 分隔"
        }
        condition as JSONObject
        var result = true
        // An absent bound reads as null and leaves that side open, so with neither bound every
        // version matches.
        val minVersion = condition.optString("minVersion",null)
        val maxVersion = condition.optString("maxVersion",null)

        if(minVersion == null || compareVersion(appVersion,minVersion) >= 0){
            result = true
        }else{
            result = false
        }

        // The upper bound is checked only after the lower bound passes. Both bounds are inclusive,
        // so 2.3.0 matches min "2.3" and max "2.3.0".
        if(maxVersion != null && result){
            result = compareVersion(appVersion,maxVersion) <= 0
        }

        if(Logger.enabled){
            Logger.debug("ConfigCenterManager","condition is => $condition,\n AppVersionRangeConditionMatcher 结果 ->$result")
        }
        return TweakCache(result,Tweak.Reason.CONDITION_MATCH)
    }

    /**
     * Returns -1, 0 or 1 by comparing segments as integers, so "1.10" is greater than "1.9". A
     * non-numeric segment throws NumberFormatException.
     */
    fun compareVersion(version1:String,version2:String):Int{
        if(version1 == version2)return 0
        val list1 = version1.split(".")
        val list2 = version2.split(".")

        val length = minOf(list1.size,list2.size)

        var i = 0
        var result = 0

        while( i < length){
            result = list1[i].toInt() - list2[i].toInt()
            if(result != 0){
                break
            }
            i++
        }
        // When the shared prefix is equal, any non-zero extra segment decides the result. "1.2.0"
        // against "1.2" gives 0, and "1.2.1" against "1.2" gives 1.
        if(result == 0){
            if(i < list1.size){
                for (index in i until list1.size){
                    if(list1[index].toInt() > 0){
                        return 1
                    }
                }
            }
            if(i < list2.size){
                for (index in i until list2.size){
                    if(list2[index].toInt() > 0){
                        return -1
                    }
                }
            }
            return 0
        }
        if(result > 0){
            return 1
        }
        return -1
    }

    override val key: String
        get() = "versionRange"
    override val isValid: Boolean
        get() = true
    abstract val appVersion:String
}
