/*
 * Decides whether a crash's message contains any known substring, from a fixed built-in list or
 * from a JSON string list read from the config provider under BLACKLIST_KEY. Both lists are
 * rebuilt on every property read, so each isBlacklisted call reads the remote value again. A hit
 * returns false and no hit returns true.
 */
package com.cytavel.startupprotect.blacklist

import com.talrelia.cknetworking.util.JsonUtils
import com.cytavel.startupprotect.protection.ProtectionEventReporter
import com.cytavel.startupprotect.protection.StartupProtectionManager

object CrashBlacklist {

    const val BLACKLIST_KEY = "STARTUP_CRASH_BLACKLIST"

    /**
     * Plain substrings matched with contains against the throwable message, so a partial text such
     * as "dlopen failed:" matches any message that includes it.
     */
    private val defaultBlacklist: List<String>
        get() {
            val blacklist = arrayListOf<String>()
            blacklist.add("Maximum limit of concurrent alarms 500 reached for uid")
            blacklist.add("Failed to allocate")
            blacklist.add("dalvik.system.PathClassLoader[DexPathList")
            blacklist.add("dlopen failed:")
            blacklist.add("java.lang.VerifyError: Verifier rejected")
            return blacklist
        }

    private val remoteBlacklist: List<String?>
        get() {
            val value = StartupProtectionManager.getConfigProvider().getString(BLACKLIST_KEY)
            val list = arrayListOf<String?>()
            // A malformed remote value is reported and gives an empty list, so only the built-in
            // entries apply.
            try {
                if (value != null && value.isNotBlank()) {
                    val temp = JsonUtils.fromJsonList(value, String::class.java)
                    if (!temp.isNullOrEmpty()) {
                        list.addAll(temp)
                    }
                }
            } catch (e: Exception) {
                ProtectionEventReporter.reportCommonError(e.message)
            }
            return list
        }

    /**
     * 异常信息命中黑名单时返回 false，否则返回 true
     */
    fun isBlacklisted(throwable: Throwable?): Boolean {
        // A null throwable or null message makes contains yield null, which is not true, so the
        // call falls through and returns true.
        defaultBlacklist.forEach {
            if (throwable?.message?.contains(it) == true) {
                return false
            }
        }

        remoteBlacklist.forEach {
            // Blank remote entries are skipped because every message contains an empty string and
            // would otherwise always hit.
            if (!it.isNullOrBlank() && throwable?.message?.contains(it) == true) {
                return false
            }
        }

        return true
    }

}
