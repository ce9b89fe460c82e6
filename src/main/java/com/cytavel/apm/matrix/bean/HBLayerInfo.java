/*
 * Records one tracked object with its window callback, scene and start times; equality and hashing
 * depend on the wrapped object alone.
 */
package com.cytavel.apm.matrix.bean;

import app.talnelio.ActivityWindowCallback;

public class HBLayerInfo {

    public HBLayerInfo(Object obj, ActivityWindowCallback callback, String scene, long startTime) {
        this.startTime = startTime;
        this.scene = scene;
        object = obj;
        windowCallbackWrapper = callback;
    }

    public long startTime;
    public Long customStartTime;
    public boolean alreadyUploadRecord = false;

    public Object object;
    public ActivityWindowCallback windowCallbackWrapper;
    public String scene;

    public Long layerTime;

    /**
     * Two infos are equal when they wrap equal objects, even if their times, scene or callback
     * differ, which matches hashCode below.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o != null && getClass() == o.getClass()) {
            HBLayerInfo info = (HBLayerInfo) o;
            return object.equals(info.object);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return object.hashCode();
    }

    /**
     * The layerTime printed here is computed from the clock at call time, not read from the
     * layerTime field.
     */
    @Override
    public String toString() {
        return "HBLayerInfo{" +
                "startTime=" + startTime +
                ", customStartTime=" + customStartTime +
                ", alreadyUploadRecord=" + alreadyUploadRecord +
                ", object=" + object +
                ", windowCallbackWrapper=" + windowCallbackWrapper +
                ", scene='" + scene + '\'' +
                ", layerTime=" + (System.currentTimeMillis() - startTime) +
                ", custom_layerTime=" + customStartTime +
                '}';
    }

    /**
     * True only once a custom start time is set and more than 300000 ms have passed since it; set
     * at 1000, a clock of 301000 gives 300000 and false, while 301001 gives true.
     */
    public boolean timeout() {
        return customStartTime != null && (System.currentTimeMillis() - customStartTime > 5 * 60 * 1000);
    }
}
