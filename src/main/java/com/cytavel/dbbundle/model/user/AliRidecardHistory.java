/*
 * Adds only the table name to the inherited time and data fields.
 */
package com.cytavel.dbbundle.model.user;

import com.cytavel.dbbundle.model.BaseElectricRideModel;

/**
 * Row of `ali_ridecard_history`; time and data come from the base model.
 */
public class AliRidecardHistory extends BaseElectricRideModel {
    public static final String TABLE_NAME = "ali_ridecard_history";
}
