/*
 * Adds only the table-name constant, which UserRepositoryImpl's profile query relies on through
 * this class.
 */
package com.cytavel.dbbundle.storage;

import com.cytavel.dbbundle.model.BaseElectricRideModel;

/**
 * Row of `uinfo`; time and data come from the base model.
 */
public class Uinfo extends BaseElectricRideModel {
    public static final String TABLE_NAME = "uinfo";
}
