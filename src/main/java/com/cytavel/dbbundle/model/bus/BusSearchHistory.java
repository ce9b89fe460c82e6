/*
 * Only names the table; BusSearchHistoryAdapter maps its two inherited columns.
 */
package com.cytavel.dbbundle.model.bus;

import com.cytavel.dbbundle.model.BaseElectricRideModel;

/**
 * Row of `bus_search_his`; time and data come from the base model.
 */
public class BusSearchHistory extends BaseElectricRideModel {
    public static final String TABLE_NAME = "bus_search_his";
}
