// Stand-in for QuickJS for Android (com.quickjs, not served): something that installs globals into each
// context it is added to (console and the like); the scripts run on Mozilla Rhino.
package com.quickjs;

public abstract class Plugin {
    protected abstract void setup(JSContext context);

    protected abstract void close(JSContext context);
}
