/*
 * Adds only the table name to the inherited time and data fields.
 */
package com.cytavel.dbbundle.model.order;

import com.cytavel.dbbundle.model.BaseElectricRideModel;

/**
 * Row of `order_record`; time and data come from the base model. CacheCleaner clears this table.
 */
public class OrderRecord extends BaseElectricRideModel {
    public static final String TABLE_NAME = "order_record";
}
