package com.cytavel.dbbundle.storage;

import com.cytavel.dbbundle.model.BaseElectricRideModel;

/**
 * Row of `settings`; time and data come from the base model. CacheCleaner clears this table.
 */
public class SettingsEntity extends BaseElectricRideModel {
    public static final String TABLE_NAME = "settings";
}
