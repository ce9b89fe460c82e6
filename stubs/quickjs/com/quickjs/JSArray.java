// Stand-in for QuickJS for Android (com.quickjs, not served): a JavaScript array of a context, backed by a
// Rhino NativeArray; the scripts run on Mozilla Rhino.
package com.quickjs;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class JSArray extends JSObject {

    public JSArray(JSContext context) {
        super(context, context.newArray(), true);
    }

    JSArray(JSContext context, Scriptable array) {
        super(context, array, true);
    }

    public int length() {
        Object length = ScriptableObject.getProperty(scriptable(), "length");
        return length instanceof Number ? ((Number) length).intValue() : 0;
    }

    public Object get(int index) {
        return context.toJava(ScriptableObject.getProperty(scriptable(), index));
    }

    public JSArray push(int value) {
        return add(value);
    }

    public JSArray push(double value) {
        return add(value);
    }

    public JSArray push(boolean value) {
        return add(value);
    }

    public JSArray push(String value) {
        return add(value);
    }

    public JSArray push(JSValue value) {
        return add(value);
    }

    private JSArray add(Object value) {
        ScriptableObject.putProperty(scriptable(), length(), context.toRhino(value));
        return this;
    }
}
