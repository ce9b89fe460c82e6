// Stand-in for QuickJS for Android (com.quickjs, not served): a runtime that makes contexts; the scripts run on
// Mozilla Rhino (org.mozilla:rhino) in interpreted mode.
package com.quickjs;

public class QuickJS {
    private boolean released;

    public static QuickJS createRuntime() {
        return new QuickJS();
    }

    public JSContext createContext() {
        return new JSContext(this);
    }

    public boolean isReleased() {
        return released;
    }

    public void close() {
        released = true;
    }
}
