/*
 * Adds only the table-name constant, which LoginAccountAdapter hands to its base adapter.
 */
package com.cytavel.dbbundle.storage;

import com.cytavel.dbbundle.model.BaseElectricRideModel;

/**
 * Row of `login_account`; time and data come from the base model.
 */
public class LoginAccount extends BaseElectricRideModel {
    public static final String TABLE_NAME = "login_account";
}
