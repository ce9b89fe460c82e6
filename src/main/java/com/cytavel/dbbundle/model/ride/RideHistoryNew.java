/*
 * Only names the table; RideHistoryNewAdapter maps its two inherited columns.
 */
package com.cytavel.dbbundle.model.ride;

import com.cytavel.dbbundle.model.BaseElectricRideModel;

/**
 * Row of `ride_history_new`; time and data come from the base model.
 */
public class RideHistoryNew extends BaseElectricRideModel {
    public static final String TABLE_NAME = "ride_history_new";
}
