/*
 * Tracks startup and crash bookkeeping for startup protection: counters, last crash and degrade
 * times, repeat-event timestamps, mode flags and the fix page's outcome. Every field is nullable
 * and mutable, and Serializable lets the whole object be serialized. resetCount and reset zero
 * this state, while getDuringTime and getDegradeTime turn stored timestamps into elapsed
 * milliseconds.
 */
package com.cytavel.startupprotect.protection

import java.io.Serializable

data class StartupCrashInfo(
    var startupCount: Int? = null,
    var startupCrashCount: Int? = null,
    var homepageCrashCount: Int? = null,
    var totalCrashCount: Int? = null,
    var lastCrashTime: Long? = null,
    var lastDegradeTime:Long?=null,

    //重复次数相关
    var lastRepeatHomeTime:Long?=null,
    var lastRepeatStartTime:Long?=null,
    var lastRepeatFixPageTime:Long?=null,
    var lastRepeatDegradeTime:Long?=null,
    var lastRepeatExceptionTime:Long?=null,
    var lastRepeatExceptionMsg:String?=null,
    var lastRepeatAutoFixTime:Long?=null,

    var isDegradeMode: Boolean? = null,
    var isHappenDegrade: Boolean? = null,
    var isSafeMode: Boolean? = null,
    var isHappenSafeMode: Boolean? = null,
    var isTrigSafeMode: Boolean? = null,

    var versionName: String?=null,

    //修复页面显示的开关
    var fixPageShowedSwitch:Int?=0,
    var fixPageAction:Int?=0,     //修复页面采取了什么操作

    var fixResult:Boolean?=null, //修复结果
    var autoFix:Boolean?=null    //是否是自动修复
):Serializable{
    /**
     * Clears the crash counters and lastCrashTime; startupCount is cleared only when
     * resetStartupCount is true, and degrade, repeat and mode fields are kept.
     */
    fun resetCount(resetStartupCount:Boolean){
        if (resetStartupCount) {
            startupCount = 0
        }
        startupCrashCount = 0
        homepageCrashCount = 0
        totalCrashCount = 0
        lastCrashTime = 0L

    }
    /**
     * Also clears timestamps, flags, versionName and fix results, but leaves fixPageShowedSwitch
     * and isTrigSafeMode unchanged.
     */
    fun reset(){
        startupCount = 0
        startupCrashCount = 0
        homepageCrashCount = 0
        totalCrashCount = 0
        lastCrashTime = 0L
        lastDegradeTime = 0L
        lastRepeatStartTime= 0L
        lastRepeatHomeTime= 0L
        lastRepeatExceptionTime= 0L
        lastRepeatExceptionMsg= ""
        lastRepeatFixPageTime= 0L
        lastRepeatDegradeTime= 0L
        lastRepeatAutoFixTime= 0L
        isDegradeMode = false
        isHappenDegrade = false
        isSafeMode = false
        isHappenSafeMode = false
        versionName= null
        fixPageAction=0
        fixResult=null
        autoFix=null
    }
    /**
     * Returns 0 when lastCrashTime is null or 0, otherwise the elapsed milliseconds; a crash at
     * 1000 read at 4000 gives 3000.
     */
    fun getDuringTime():Long{
        if(lastCrashTime==null||lastCrashTime==0L){
            return 0
        }
        return System.currentTimeMillis() -lastCrashTime!!
    }
    /**
     * Same rule, applied to lastDegradeTime.
     */
    fun getDegradeTime():Long{
        if(lastDegradeTime==null||lastDegradeTime==0L){
            return 0
        }
        return System.currentTimeMillis() -lastDegradeTime!!
    }
}
