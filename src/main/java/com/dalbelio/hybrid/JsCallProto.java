/*
 * Carries one script call's raw parameter string, returned by getModel, and its callback id into
 * the annotated service method.
 */
package com.dalbelio.hybrid;

public class JsCallProto {
    private String model;
    private String callbackId;

    public JsCallProto(String model, String callbackId) {
        this.model = model;
        this.callbackId = callbackId;
    }

    public String getModel(){
        return model;
    }




    /**
     * JS调用方法时是否指定了回调id
     */
    public boolean canJsCallback(){
        // True only when the id is non-null and has at least one character.
        if (callbackId != null && callbackId.length() > 0) {
            return true;
        }
        return false;
    }

    public String getCallbackId(){
        return callbackId;
    }


}
