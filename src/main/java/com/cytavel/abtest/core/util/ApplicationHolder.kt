/*
 * Returns the running Application, found on first use by calling
 * ActivityThread.currentActivityThread and then getApplication through reflection, and kept for
 * later calls.
 */
package com.cytavel.abtest.core.util

import android.app.Application
import java.lang.reflect.InvocationTargetException

object ApplicationHolder {
    private var application: Application? = null

    @JvmStatic
    fun getApplication(): Application {
        if (application == null) {
            application = findApplication()
        }
        return application!!
    }

    /**
     * @return Application
     */
    private fun findApplication(): Application {
        // Each listed reflection failure, and a null application, ends as a NullPointerException
        // with the same message, printing the stack trace first for the reflection failures.
        return try {
            val atClass = Class.forName("android.app.ActivityThread")
            val ctMethod = atClass.getMethod("currentActivityThread")
            val at = ctMethod.invoke(null)
            val gaMethod = atClass.getMethod("getApplication")
            (gaMethod.invoke(at)
                ?: throw NullPointerException("u should init first")) as Application
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
            throw NullPointerException("u should init first")
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
            throw NullPointerException("u should init first")
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
            throw NullPointerException("u should init first")
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
            throw NullPointerException("u should init first")
        }
    }
}
