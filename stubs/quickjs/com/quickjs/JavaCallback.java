// Stand-in for QuickJS for Android (com.quickjs, not served): a Java function that scripts call; receiver is the
// object it was called on, args the call's arguments; the scripts run on Mozilla Rhino.
package com.quickjs;

public interface JavaCallback {
    Object invoke(JSObject receiver, JSArray args);
}
