/*
 * Wires up start-up crash protection. install checks the debug switch and the auto-protection
 * flag, then registers an AutoProtectionHandler with CrashGuard, which from then on receives
 * crashes. For each crash, the handler reports an event and shows a debug-only safe-mode tip,
 * which also writes the stack trace to a crash file. A caught crash is also passed to an APM
 * handler found by reflection and logged to UMCrash. onCrashWithFlag also calls
 * StartupProtectionManager.handleCrash. lastErrorMessage is shared across calls, so a repeat of
 * the same message skips the tip and the steps after it.
 */
package com.cytavel.startupprotect.crash

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import com.cytavel.startupprotect.blacklist.CrashDirProvider
import com.cytavel.startupprotect.protection.DebugSafeModeTipActivity
import com.cytavel.startupprotect.protection.ProtectionEventReporter
import com.cytavel.startupprotect.protection.StartupProtectConfig
import com.cytavel.startupprotect.protection.StartupProtectionManager
import com.umeng.umcrash.UMCrash
import java.io.PrintWriter
import java.io.StringWriter
import java.util.TreeMap

object CrashReporter {

    /**
     * Holds the message of the last crash that reached the tip step; reportCrash compares against
     * it to skip repeats.
     */
    var lastErrorMessage: String? = null

    /**
     * StartupProtectionManager.application must be set, or the !! throws. In debug mode, the
     * OPEN_AUTO_FIX_PROTECT_SWITCH store value (default true) can stop the install; outside debug
     * mode, only isAutoProtectionEnabled decides.
     */
    fun install() {
        if (StartupProtectionManager.isDebugMode()) {
            if (!StartupProtectionManager.getConfigStore()
                    .getBoolean(
                        "OPEN_AUTO_FIX_PROTECT_SWITCH", true
                    )
            ) {
                return
            }
        }
        if (!StartupProtectConfig.isAutoProtectionEnabled()) {
            return
        }
        CrashGuard.init(
            StartupProtectionManager.application!!.applicationContext,
            AutoProtectionHandler()
        )
    }

    /**
     * Loads the class by name, builds it with its no-argument constructor and invokes
     * onUncaughtException(Thread, Throwable). Any Exception along the way, such as a missing class
     * or method, is printed and not propagated.
     */
    private fun reportToApmCrashHandler(thread: Thread, throwable: Throwable) {
        try {
            val clazz = Class.forName("com.cytavel.apm.matrix.crash.APMCrashHandler")
            val apmCrashHandler = clazz.newInstance()
            val onUncaughtExceptionMethod = apmCrashHandler.javaClass.getDeclaredMethod("onUncaughtException", Thread::class.java, Throwable::class.java)
            onUncaughtExceptionMethod.isAccessible = true
            onUncaughtExceptionMethod.invoke(apmCrashHandler, thread, throwable)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun showSafeModeTip(throwable: Throwable) {
        if (!StartupProtectionManager.isDebugMode()) {
            return
        }
        persistCrash(throwable)
        val intent = Intent(StartupProtectionManager.application, DebugSafeModeTipActivity::class.java)
        // The activity is started from the application context, and Android requires such a start
        // to carry FLAG_ACTIVITY_NEW_TASK.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        StartupProtectionManager.application?.startActivity(intent)
    }

    fun persistCrash(throwable: Throwable) {
        if (!StartupProtectionManager.isDebugMode()) {
            return
        }
        val crashInfo = stackTraceToString(throwable)
        CrashDirProvider.writeObjectToFile(
            crashInfo,
            CrashDirProvider.createCrashFile(
                StartupProtectionManager.application!!
                    .applicationContext
            )
        )
    }

    /**
     * The TreeMap returns keys in sorted order: systemVersion, versionName (the text "null" when
     * absent), versionCode, and each Build field by name. Any field whose read or toString throws,
     * such as an instance field read with get(null) or a null value, is skipped.
     */
    private fun collectDeviceInfo(context: Context): Map<String, String> {
        val device = TreeMap<String, String>()

        try {
            val runningSystemVersion = Build.VERSION.RELEASE
            device["systemVersion"] = runningSystemVersion

            val pi = context.packageManager
                .getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES)
            if (pi != null) {
                val versionName = pi.versionName ?: "null"
                val versionCode = "${pi.versionCode}"
                device["versionName"] = versionName
                device["versionCode"] = versionCode
            }
        } catch (e: PackageManager.NameNotFoundException) {
        }

        val fields = Build::class.java.declaredFields
        for (field in fields) {
            try {
                field.isAccessible = true
                val typeName = field.name
                val sdkVerson = field.get(null).toString()
                device[typeName] = sdkVerson
            } catch (e: Exception) {
            }

        }
        return device
    }

    private fun stackTraceToString(throwable: Throwable): String {
        val info = StringBuilder()
        val writer = StringWriter()
        val printer = PrintWriter(writer)
        throwable.printStackTrace(printer)
        // Prints the full trace first, then prints each cause again in turn after a separator
        // line, stopping when cause is null.
        var cause = throwable.cause
        while (cause != null) {
            printer.append("=============================================\r\n")
            cause.printStackTrace(printer)
            cause = cause.cause
        }
        printer.close()
        info.append(writer.toString())
        return info.toString()
    }

    class AutoProtectionHandler : CrashCallback() {
        // CrashGuard reports through CrashCallback: a crash it caught (flag true) or one that
        // reached the uncaught handler (flag false); both count as handled start-up crashes.
        override fun onCrashWithFlag(thread: Thread, error: Throwable, isScheduleRestart: Boolean?) {
            // A null flag takes the uncaught path, the same as false.
            if (isScheduleRestart == true) reportCrash(thread, error, true) else onUncaughtCrash(thread, error)
            onHandledException(error)
        }

        /**
         * Unlike onCrashWithFlag, this path does not call handleCrash.
         */
        override fun onCrash(thread: Thread, error: Throwable) {
            reportCrash(thread, error, true)
        }

        override fun onSafeMode() {
            onFinished()
        }

        fun onUncaughtCrash(thread: Thread, throwable: Throwable) {
            throwable.printStackTrace()
            if (StartupProtectionManager.isDebugMode()) {
                showSafeModeTip(throwable)
            }
            // Passes 1 here, where reportCrash passes 0 for its event.
            ProtectionEventReporter.reportAutoFixCrash(throwable, 1)
        }

        fun reportCrash(thread: Thread, throwable: Throwable, isCatchException: Boolean) {
            // Every step sits inside the try, so an error in any of them is printed rather than
            // thrown to the caller.
            try {
                throwable.printStackTrace()
                // The event is reported before the duplicate check, so every crash is counted and
                // the check only stops the later steps. For example, two crashes with the message
                // "x" are reported twice, but only the first shows the tip and reaches APM and
                // UMCrash.
                ProtectionEventReporter.reportAutoFixCrash(throwable, 0)
                //同一异常不重复触发安全模式提示
                if (lastErrorMessage == throwable.message) {
                    return
                }
                lastErrorMessage = throwable.message
                showSafeModeTip(throwable)
                if (isCatchException) {
                    reportToApmCrashHandler(thread, throwable)
                }
                UMCrash.generateCustomLog(throwable, "AutoProtection")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun onHandledException(e: Throwable) {
            StartupProtectionManager.handleCrash()
        }

        fun onFinished() {

        }
    }
}
