/*
 * Jackson fills this holder from the server's tab JSON and skips unknown properties instead of
 * failing; Lombok generates the accessors and equality.
 */
package com.cytavel.bundlelibrary.business.view.swh.model.entity;

import com.cytavel.ads.dataservice.model.Model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import lombok.Data;

/**
 * A tab of the home switcher as the server sends it (name, subtitle, type and icon), with the raw
 * model it was parsed from.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class TabItem {

    private String name;

    /**
     * Public unlike the other fields, so it can be used directly as well as through the generated
     * accessors.
     */
    public String subTitle;

    private int type;

    private String iconPath;

    private Model originData;
}
