/*
 * Jackson-mapped result of a bike-number check: a status flag, the bike type and a missing-bike
 * flag, with unknown JSON fields ignored.
 */
package com.cytavel.bundlelibrary.business.scancode.manual.model.entity;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class CheckBikeNo {

    public static final int TYPE_TAB_DEFAULT = 1;
    public static final int TYPE_TAB_ELECTRIC = 2;
    public static final int TYPE_TAB_EVEHICLE = 4;

    private boolean status;
    private int bikeType;
    private boolean missBike;


}
