/*
 * Adds only the table name to the inherited time and data fields.
 */
package com.cytavel.dbbundle.model.ride;

import com.cytavel.dbbundle.model.BaseElectricRideModel;

/**
 * Row of `bike_navigation_history`; time and data come from the base model.
 */
public class BikeNavigationHistory extends BaseElectricRideModel {
    public static final String TABLE_NAME = "bike_navigation_history";
}
