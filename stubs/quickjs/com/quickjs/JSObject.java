// Stand-in for QuickJS for Android (com.quickjs, not served): a JavaScript object of a context, backed by a
// Rhino Scriptable; the scripts run on Mozilla Rhino.
package com.quickjs;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

import java.util.ArrayList;
import java.util.List;

public class JSObject extends JSValue {

    public JSObject(JSContext context) {
        this(context, context.newObject(), true);
    }

    JSObject(JSContext context, Scriptable scriptable, boolean unused) {
        super(context, scriptable);
    }

    public static JSObject NULL() {
        return JSValue.NULL();
    }

    Scriptable scriptable() {
        return (Scriptable) value;
    }

    public String[] getKeys() {
        List<String> keys = new ArrayList<>();
        for (Object id : scriptable().getIds()) {
            keys.add(String.valueOf(id));
        }
        return keys.toArray(new String[0]);
    }

    public Object get(String key) {
        return context.toJava(ScriptableObject.getProperty(scriptable(), key));
    }

    public boolean contains(String key) {
        return ScriptableObject.hasProperty(scriptable(), key);
    }

    public JSObject set(String key, int value) {
        return put(key, value);
    }

    public JSObject set(String key, double value) {
        return put(key, value);
    }

    public JSObject set(String key, boolean value) {
        return put(key, value);
    }

    public JSObject set(String key, String value) {
        return put(key, value);
    }

    public JSObject set(String key, JSValue value) {
        return put(key, value);
    }

    private JSObject put(String key, Object value) {
        ScriptableObject.putProperty(scriptable(), key, context.toRhino(value));
        return this;
    }

    /** Puts a function under name that hands each call, with its receiver and arguments, to callback. */
    public JSObject registerJavaMethod(final JavaCallback callback, String name) {
        final JSContext owner = context;
        org.mozilla.javascript.BaseFunction function = new org.mozilla.javascript.BaseFunction() {
            @Override
            public Object call(org.mozilla.javascript.Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                JSArray list = new JSArray(owner);
                for (Object arg : args) {
                    ScriptableObject.putProperty(list.scriptable(), list.length(), arg);
                }
                Object receiver = owner.toJava(thisObj);
                return owner.toRhino(callback.invoke(receiver instanceof JSObject ? (JSObject) receiver : null, list));
            }
        };
        function.setParentScope(owner.scriptable());
        ScriptableObject.putProperty(scriptable(), name, function);
        return this;
    }

    /** Calls the function held under key with the given arguments and returns its result. */
    public Object executeFunction(String key, JSArray args) {
        Object function = ScriptableObject.getProperty(scriptable(), key);
        if (!(function instanceof org.mozilla.javascript.Function)) {
            throw new QuickJSException(key + " is not a function");
        }
        return new JSFunction(context, (org.mozilla.javascript.Function) function).call(this, args);
    }
}
