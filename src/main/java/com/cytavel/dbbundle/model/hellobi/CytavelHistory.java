/*
 * Only names the table; CytavelHistoryAdapter maps its two inherited columns.
 */
package com.cytavel.dbbundle.model.hellobi;

import com.cytavel.dbbundle.model.BaseElectricRideModel;

/**
 * Row of `hellobi_history`; time and data come from the base model.
 */
public class CytavelHistory extends BaseElectricRideModel {
    public static final String TABLE_NAME = "hellobi_history";
}
