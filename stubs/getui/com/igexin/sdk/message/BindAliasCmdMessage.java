// Stand-in for a Getui command result (com.igexin.sdk.message.BindAliasCmdMessage); Getui is not served.
package com.igexin.sdk.message;

public class BindAliasCmdMessage {
    private final String sn;
    private final String code;

    public BindAliasCmdMessage(String sn, String code) {
        this.sn = sn;
        this.code = code;
    }

    public String getSn() {
        return sn;
    }

    public String getCode() {
        return code;
    }
}
