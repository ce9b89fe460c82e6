/*
 * init does nothing below API 28. From API 28 on, it fetches Class.forName and
 * Class.getDeclaredMethod as Method objects and uses them to find and call VMRuntime's methods;
 * any reflection failure is thrown to the caller.
 */
package com.cytavel.startupprotect.reflection;

import android.content.Context;
import android.os.Build;

import java.lang.reflect.Method;

/**
 * Lifts the hidden-API restriction (API 28+) so the crash guard can reach ActivityThread.mH and
 * Handler.mCallback: VMRuntime.setHiddenApiExemptions is called through reflection on reflection.
 */
public final class Reflection {

    private Reflection() {}

    public static void init(Context context) throws Exception {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        Method forName = Class.class.getDeclaredMethod("forName", String.class);
        Method getDeclaredMethod = Class.class.getDeclaredMethod("getDeclaredMethod", String.class, Class[].class);
        Class<?> vmRuntimeClass = (Class<?>) forName.invoke(null, "dalvik.system.VMRuntime");
        // The null is the parameter-type list, which getDeclaredMethod reads as no parameters.
        Method getRuntime = (Method) getDeclaredMethod.invoke(vmRuntimeClass, "getRuntime", null);
        Method setHiddenApiExemptions = (Method) getDeclaredMethod.invoke(vmRuntimeClass,
                "setHiddenApiExemptions", new Class[]{String[].class});
        Object runtime = getRuntime.invoke(null);
        // The String[] is wrapped in an Object[] so it arrives as one argument and is not spread
        // as varargs; "L" begins every class descriptor, so it matches all classes.
        setHiddenApiExemptions.invoke(runtime, new Object[]{new String[]{"L"}});
    }
}
