/*
 * Adds only the table name that MiscAdapter passes on.
 */
package com.cytavel.dbbundle.model;

/**
 * Row of `misc`; time and data come from the base model.
 */
public class MiscRecord extends BaseElectricRideModel {
    public static final String TABLE_NAME = "misc";
}
