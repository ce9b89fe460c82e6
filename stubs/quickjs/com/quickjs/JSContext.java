// Stand-in for QuickJS for Android (com.quickjs, not served): a JavaScript context with its own global scope.
// Scripts, objects and calls run on Mozilla Rhino (org.mozilla:rhino) in interpreted mode; Java objects added
// with addJavascriptInterface are reachable from the scripts under their name; posted tasks run in order on
// the context's own thread.
package com.quickjs;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class JSContext extends JSObject {
    private static final ContextFactory FACTORY = new ContextFactory();

    private final QuickJS runtime;
    private final ScriptableObject scope;
    private final List<Plugin> plugins = new ArrayList<>();
    private final ExecutorService eventQueue = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "JSContext-events");
        thread.setDaemon(true);
        return thread;
    });
    private boolean released;

    JSContext(QuickJS runtime) {
        super(null, null, true);
        this.runtime = runtime;
        Context cx = enter();
        try {
            scope = cx.initStandardObjects();
        } finally {
            Context.exit();
        }
        this.context = this;
        this.value = scope;
    }

    private static Context enter() {
        Context cx = FACTORY.enterContext();
        // Interpreted mode is needed because Rhino's compiled mode emits JVM class files, which
        // Android's runtime cannot load.
        cx.setOptimizationLevel(-1);
        return cx;
    }

    public QuickJS getRuntime() {
        return runtime;
    }

    public boolean isReleased() {
        return released;
    }

    public void close() {
        for (Plugin plugin : plugins) {
            plugin.close(this);
        }
        plugins.clear();
        eventQueue.shutdown();
        released = true;
    }

    public void addPlugin(Plugin plugin) {
        plugins.add(plugin);
        plugin.setup(this);
    }

    /** Makes the public methods of object callable from the scripts as name.method(...). */
    public void addJavascriptInterface(Object object, String name) {
        Context cx = enter();
        try {
            ScriptableObject.putProperty(scope, name, Context.javaToJS(object, scope));
        } finally {
            Context.exit();
        }
    }

    public void postEventQueue(Runnable runnable) {
        eventQueue.execute(runnable);
    }

    public Object executeScript(String script, String fileName) {
        return toJava(evaluate(script, fileName));
    }

    public int executeIntegerScript(String script, String fileName) {
        Object result = evaluate(script, fileName);
        return result instanceof Number ? ((Number) result).intValue() : 0;
    }

    public double executeDoubleScript(String script, String fileName) {
        Object result = evaluate(script, fileName);
        return result instanceof Number ? ((Number) result).doubleValue() : Double.NaN;
    }

    public String executeStringScript(String script, String fileName) {
        Object result = evaluate(script, fileName);
        return result == null || Undefined.isUndefined(result) ? null : Context.toString(result);
    }

    public boolean executeBooleanScript(String script, String fileName) {
        return Context.toBoolean(evaluate(script, fileName));
    }

    public JSObject executeObjectScript(String script, String fileName) {
        Object result = toJava(evaluate(script, fileName));
        return result instanceof JSObject ? (JSObject) result : JSValue.NULL();
    }

    public JSArray executeArrayScript(String script, String fileName) {
        Object result = toJava(evaluate(script, fileName));
        if (result instanceof JSArray) {
            return (JSArray) result;
        }
        throw new QuickJSException("the script gave no array: " + fileName);
    }

    private Object evaluate(String script, String fileName) {
        Context cx = enter();
        try {
            return cx.evaluateString(scope, script, fileName, 1, null);
        } catch (RhinoException e) {
            throw new QuickJSException(e.getMessage());
        } finally {
            Context.exit();
        }
    }

    Scriptable newObject() {
        Context cx = enter();
        try {
            return cx.newObject(scope);
        } finally {
            Context.exit();
        }
    }

    Scriptable newArray() {
        Context cx = enter();
        try {
            return cx.newArray(scope, 0);
        } finally {
            Context.exit();
        }
    }

    Object call(Function function, Scriptable receiver, Object[] args) {
        Context cx = enter();
        try {
            return toJava(function.call(cx, scope, receiver == null ? scope : receiver, args));
        } catch (RhinoException e) {
            throw new QuickJSException(e.getMessage());
        } finally {
            Context.exit();
        }
    }

    /** Rhino value to the stand-in's Java form: numbers, strings, booleans, null, or JSArray/JSFunction/JSObject. */
    Object toJava(Object value) {
        if (value == null) {
            return null;
        }
        if (Undefined.isUndefined(value)) {
            return new JSValue(this, value);
        }
        if (value instanceof org.mozilla.javascript.Wrapper) {
            return ((org.mozilla.javascript.Wrapper) value).unwrap();
        }
        if (value instanceof NativeArray) {
            return new JSArray(this, (Scriptable) value);
        }
        if (value instanceof Function) {
            return new JSFunction(this, (Function) value);
        }
        if (value instanceof Scriptable) {
            return new JSObject(this, (Scriptable) value, true);
        }
        if (value instanceof CharSequence) {
            return value.toString();
        }
        if (value instanceof Double) {
            double number = (Double) value;
            if (number == Math.rint(number) && !Double.isInfinite(number) && Math.abs(number) <= Integer.MAX_VALUE) {
                return (int) number;
            }
        }
        return value;
    }

    /** The stand-in's Java form back to a Rhino value. */
    Object toRhino(Object value) {
        if (value instanceof JSValue) {
            return value == JSValue.NULL() ? null : ((JSValue) value).rhinoValue();
        }
        if (value instanceof Integer) {
            return ((Integer) value).doubleValue();
        }
        return value;
    }
}
