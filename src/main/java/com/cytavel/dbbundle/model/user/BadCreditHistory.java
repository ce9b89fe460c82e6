/*
 * Adds only the table name to the inherited time and data fields.
 */
package com.cytavel.dbbundle.model.user;

import com.cytavel.dbbundle.model.BaseElectricRideModel;

/**
 * Row of `bad_credit_history`; time and data come from the base model.
 */
public class BadCreditHistory extends BaseElectricRideModel {
    public static final String TABLE_NAME = "bad_credit_history";
}
