/*
 * Adds nothing but the table-name constant; every column and behaviour is inherited from
 * BaseElectricRideModel.
 */
package com.cytavel.dbbundle.storage;

import com.cytavel.dbbundle.model.BaseElectricRideModel;

/**
 * Row of `account`; time and data come from the base model. CacheCleaner clears this table.
 */
public class AccountEntity extends BaseElectricRideModel {
    public static final String TABLE_NAME = "account";
}
