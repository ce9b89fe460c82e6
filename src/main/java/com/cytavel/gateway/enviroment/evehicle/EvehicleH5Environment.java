/*
 * Gives the evehicle H5 settings: it passes the evehicle name and key up and always returns one
 * fixed H5 URL.
 */
package com.cytavel.gateway.enviroment.evehicle;

import com.cytavel.gateway.core.env.BaseH5Environment;

public class EvehicleH5Environment extends BaseH5Environment {


    public EvehicleH5Environment(String bizKey) {
        super("com.cytavel.evehicle", bizKey);
    }

    @Override
    public String getH5Url() {
        return "https://m.mobility.example/AppRentH5Web/";
    }
}
