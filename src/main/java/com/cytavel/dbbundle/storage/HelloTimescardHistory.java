/*
 * Adds only the table-name constant, which the matching adapter passes to TimeDataAdapter.
 */
package com.cytavel.dbbundle.storage;

import com.cytavel.dbbundle.model.BaseElectricRideModel;

/**
 * Row of `hello_timescard_history`; time and data come from the base model.
 */
public class HelloTimescardHistory extends BaseElectricRideModel {
    public static final String TABLE_NAME = "hello_timescard_history";
}
