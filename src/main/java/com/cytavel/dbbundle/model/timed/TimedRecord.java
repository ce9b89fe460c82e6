/*
 * Keeps the two columns in private fields behind getters and setters. time is a primitive long,
 * while responseReceiveTime is kept as text and may be null.
 */
package com.cytavel.dbbundle.model.timed;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * Row of `timed_record`: a request's start time (the "time" column) and when its response came in.
 */
public class TimedRecord extends BaseModel {
    public static final String TABLE_NAME = "timed_record";

    private long time;
    private String responseReceiveTime;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getResponseReceiveTime() {
        return responseReceiveTime;
    }

    public void setResponseReceiveTime(String responseReceiveTime) {
        this.responseReceiveTime = responseReceiveTime;
    }
}
