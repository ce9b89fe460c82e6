// Stand-in for QuickJS for Android (com.quickjs, not served): a JavaScript function of a context, backed by a
// Rhino Function; the scripts run on Mozilla Rhino.
package com.quickjs;

import org.mozilla.javascript.Function;

public class JSFunction extends JSObject {

    JSFunction(JSContext context, Function function) {
        super(context, function, true);
    }

    /** Calls the function with receiver as this and the items of args as arguments. */
    public Object call(JSObject receiver, JSArray args) {
        int count = args == null ? 0 : args.length();
        Object[] values = new Object[count];
        for (int i = 0; i < count; i++) {
            values[i] = context.toRhino(args.get(i));
        }
        return context.call((Function) scriptable(), receiver == null ? null : receiver.scriptable(), values);
    }
}
