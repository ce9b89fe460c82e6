/*
 * Holds one row of the hitch_location_report table as plain fields with getters and setters.
 * HitchLocationReportAdapter reads and writes these fields when it saves, loads and matches rows.
 * The adapter assigns id from the database on insert.
 */
package com.cytavel.dbbundle.hitchlocation;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class HitchLocationReport extends BaseModel {
    public static final String tableName = "hitch_location_report";

    public int getProductType() {
        return productType;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    /**
     * The auto-increment key: 0 marks an unsaved row, because exists answers false without a query
     * whenever id is not above 0.
     */
    private long id;

    /**
     * Coordinates are kept as text; a null value is saved as SQL NULL and reloads as null.
     */
    private String lat;

    private String lon;

    private String paxJourneyGuid;

    /**
     * A NULL or absent column loads as 0, as does productType.
     */
    private int pointType;

    private long gpsTimeStamp;

    private int productType;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getPaxJourneyGuid() {
        return paxJourneyGuid;
    }

    public void setPaxJourneyGuid(String paxJourneyGuid) {
        this.paxJourneyGuid = paxJourneyGuid;
    }

    public int getPointType() {
        return pointType;
    }

    public void setPointType(int pointType) {
        this.pointType = pointType;
    }

    public long getGpsTimeStamp() {
        return gpsTimeStamp;
    }

    public void setGpsTimeStamp(long gpsTimeStamp) {
        this.gpsTimeStamp = gpsTimeStamp;
    }
}
