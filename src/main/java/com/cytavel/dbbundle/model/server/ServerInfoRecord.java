/*
 * Adds only the table name to the inherited time and data fields.
 */
package com.cytavel.dbbundle.model.server;

import com.cytavel.dbbundle.model.BaseElectricRideModel;

/**
 * Row of `server_info`; time and data come from the base model.
 */
public class ServerInfoRecord extends BaseElectricRideModel {
    public static final String TABLE_NAME = "server_info";
}
