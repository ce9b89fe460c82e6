/*
 * Adds only the table name to the inherited time and data fields.
 */
package com.cytavel.dbbundle.model.user;

import com.cytavel.dbbundle.model.BaseElectricRideModel;

/**
 * Row of `credit_history`; time and data come from the base model.
 */
public class CreditHistory extends BaseElectricRideModel {
    public static final String TABLE_NAME = "credit_history";
}
