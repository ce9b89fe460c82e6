/*
 * Binds the inherited electric ride model to its own table name.
 */
package com.cytavel.dbbundle.electricridehistory;

import com.cytavel.dbbundle.model.BaseElectricRideModel;

public class ElectricRideHistory extends BaseElectricRideModel {
    public final static String tableName = "electric_ride_history_new";
}
