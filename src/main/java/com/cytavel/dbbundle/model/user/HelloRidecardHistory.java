/*
 * Adds only the table name to the inherited time and data fields.
 */
package com.cytavel.dbbundle.model.user;

import com.cytavel.dbbundle.model.BaseElectricRideModel;

/**
 * Row of `hello_ridecard_history`; time and data come from the base model.
 */
public class HelloRidecardHistory extends BaseElectricRideModel {
    public static final String TABLE_NAME = "hello_ridecard_history";
}
