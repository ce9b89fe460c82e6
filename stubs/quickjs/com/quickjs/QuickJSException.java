// Stand-in for QuickJS for Android (com.quickjs, not served): a script error; the scripts run on Mozilla Rhino.
package com.quickjs;

public class QuickJSException extends RuntimeException {
    public QuickJSException(String message) {
        super(message);
    }
}
