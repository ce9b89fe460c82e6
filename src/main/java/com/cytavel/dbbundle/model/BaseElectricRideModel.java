/*
 * Plain holder for the two columns that TimeDataAdapter binds and loads. Because time is also the
 * primary key there, two rows stored with the same time value cannot coexist.
 */
package com.cytavel.dbbundle.model;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * A row of a history table: the time it was stored (the key) and its data, a JSON text.
 */
public class BaseElectricRideModel extends BaseModel {
    private long time;
    private String data;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
