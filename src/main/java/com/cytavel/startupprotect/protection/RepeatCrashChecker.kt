/*
 * Rate-limits automatic recovery actions using timestamps stored on StartupCrashInfo, one field
 * per action. Each fix check returns false while the last recorded time is within
 * getRepeatFixInterval. Otherwise it records the current time, persists via saveCrashInfo and
 * returns true. checkRepeatException works the other way round: it returns true when the same
 * message recurs within getRepeatExceptionInterval. A null or zero timestamp counts as never
 * recorded.
 */
package com.cytavel.startupprotect.protection

object RepeatCrashChecker {

    /**
     * STARTUP uses lastRepeatHomeTime and HOMEPAGE uses lastRepeatStartTime. Other groups return
     * false without saving. For example, with an interval of 60000, a last time of 1000 and now at
     * 50000, diff is 49000, which is ≤ 60000, so the result is false. A diff equal to the interval
     * still counts as too soon.
     */
    internal fun StartupCrashInfo.checkRepeatByGroup(group: GroupEnum): Boolean {
        when (group) {
            GroupEnum.STARTUP -> {
                // 首页修复
                lastRepeatHomeTime?.let {
                    if (it != 0.toLong()) {
                        val nowTime = System.currentTimeMillis()
                        val diffTime = nowTime - it
                        if (diffTime <= StartupProtectionManager.getRepeatFixInterval()) {
                            // 如果距离上次修复的时间没有超过一定时间的话，不自动修复（防止死循环重启）
                            return false
                        }
                    }
                }
                // Stamped and saved only on the allowed path, so refused attempts do not extend
                // the window.
                lastRepeatHomeTime = System.currentTimeMillis()
                StartupProtectionManager.saveCrashInfo(this)
                return true
            }
            GroupEnum.HOMEPAGE -> {
                // 首页启动修复
                lastRepeatStartTime?.let {
                    if (it != 0.toLong()) {
                        val nowTime = System.currentTimeMillis()
                        val diffTime = nowTime - it
                        if (diffTime <= StartupProtectionManager.getRepeatFixInterval()) {
                            // 如果距离上次修复的时间没有超过一定时间的话，不自动修复（防止死循环重启）
                            return false
                        }
                    }
                }
                lastRepeatStartTime = System.currentTimeMillis()
                StartupProtectionManager.saveCrashInfo(this)
                return true
            }
            else -> {}
        }
        return false
    }

    internal fun StartupCrashInfo.checkRepeatFixPage(): Boolean {
        // 修复页自动修复
        lastRepeatFixPageTime?.let {
            if (it != 0.toLong()) {
                val diffTime = System.currentTimeMillis() - it
                if (diffTime <= StartupProtectionManager.getRepeatFixInterval()) {
                    // 如果距离上次修复的时间没有超过一定时间的话，不自动修复（防止死循环重启）
                    return false
                }
            }
        }
        lastRepeatFixPageTime = System.currentTimeMillis()
        StartupProtectionManager.saveCrashInfo(this)
        return true
    }

    internal fun StartupCrashInfo.checkRepeatDegrade(): Boolean {
        // 降级页修复
        lastRepeatDegradeTime?.let {
            if (it != 0.toLong()) {
                val diffTime = System.currentTimeMillis() - it
                if (diffTime <= StartupProtectionManager.getRepeatFixInterval()) {
                    // 如果距离上次修复的时间没有超过一定时间的话，不自动修复（防止死循环重启）
                    return false
                }
            }
        }
        lastRepeatDegradeTime = System.currentTimeMillis()
        StartupProtectionManager.saveCrashInfo(this)
        return true
    }

    internal fun StartupCrashInfo.checkRepeatException(exception: String?): Boolean {
        // 同一个崩溃多次重启
        lastRepeatExceptionTime?.let {
            if (it != 0.toLong()) {
                val diffTime = System.currentTimeMillis() - it
                // Strict < here, unlike ≤ in the fix checks. Both the time and the exact message
                // must match, and a null message equals only a stored null.
                if (diffTime < StartupProtectionManager.getRepeatExceptionInterval() && lastRepeatExceptionMsg == exception) {
                    // 检测为重复异常
                    return true
                }
            }
        }
        // A repeat inside the window returns earlier without updating, so the window runs from the
        // first occurrence. A new message or an expired window restarts it from now.
        lastRepeatExceptionTime = System.currentTimeMillis()
        lastRepeatExceptionMsg = exception
        StartupProtectionManager.saveCrashInfo(this)
        return false
    }

    internal fun StartupCrashInfo.checkRepeatAutoFix(): Boolean {
        // 多次启动超时，自动修复
        lastRepeatAutoFixTime?.let {
            if (it != 0.toLong()) {
                val diffTime = System.currentTimeMillis() - it
                if (diffTime <= StartupProtectionManager.getRepeatFixInterval()) {
                    // 如果距离上次修复的时间没有超过一定时间的话，不自动修复（防止死循环重启）
                    return false
                }
            }
        }
        // Same pattern as the other fix checks, with its own timestamp field, so each action kind
        // is limited independently.
        lastRepeatAutoFixTime = System.currentTimeMillis()
        StartupProtectionManager.saveCrashInfo(this)
        return true
    }

}
