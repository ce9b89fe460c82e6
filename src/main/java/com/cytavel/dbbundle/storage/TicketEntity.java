/*
 * Adds nothing but the table-name constant; every column comes from BaseElectricRideModel.
 */
package com.cytavel.dbbundle.storage;

import com.cytavel.dbbundle.model.BaseElectricRideModel;

/**
 * Row of `ticket`; time and data come from the base model. CacheCleaner clears this table.
 */
public class TicketEntity extends BaseElectricRideModel {
    public static final String TABLE_NAME = "ticket";
}
