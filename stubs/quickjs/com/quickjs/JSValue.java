// Stand-in for QuickJS for Android (com.quickjs, not served): a JavaScript value of a context, held as a
// Rhino value; the scripts run on Mozilla Rhino.
package com.quickjs;

import org.mozilla.javascript.Undefined;

public class JSValue {
    private static JSObject nullValue;

    protected JSContext context;
    protected Object value;

    protected JSValue(JSContext context, Object value) {
        this.context = context;
        this.value = value;
    }

    public static synchronized JSObject NULL() {
        if (nullValue == null) {
            nullValue = new JSObject(null, null, true);
        }
        return nullValue;
    }

    public JSContext getContext() {
        return context;
    }

    public boolean isUndefined() {
        return value == null ? this != nullValue : Undefined.isUndefined(value);
    }

    Object rhinoValue() {
        return value;
    }
}
