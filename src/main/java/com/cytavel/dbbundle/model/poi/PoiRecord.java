/*
 * Carries one search_his row as public fields that SearchHisAdapter reads and writes directly,
 * with getters and setters over the same fields for other callers. id stays 0 until an insert
 * assigns it through the adapter, and the adapter treats 0 as not yet stored. updateTime is a
 * boxed Long so that an absent time can be stored as NULL. lat, lng and distance are primitives
 * and load as 0 when their column is NULL.
 */
package com.cytavel.dbbundle.model.poi;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * A place the user searched for, kept per user in `search_his`; id is the autoincrement key.
 */
public class PoiRecord extends BaseModel {
    public static final String TABLE_NAME = "search_his";

    /**
     * SearchHisAdapter.updateAutoIncrement writes this back after an insert. exists() only queries
     * the table when the value is above 0.
     */
    public long id;
    public String name;
    public String address;
    public double lat;
    public double lng;
    public String adCode;
    public String cityCode;
    public String cityName;
    public String poiId;
    /**
     * Null means no time. It is then bound as NULL and reads back as null, unlike the primitive
     * columns.
     */
    public Long updateTime;
    public String userId;
    public String type;
    public String adName;
    public int distance;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getAdCode() {
        return adCode;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getPoiId() {
        return poiId;
    }

    public void setPoiId(String poiId) {
        this.poiId = poiId;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAdName() {
        return adName;
    }

    public void setAdName(String adName) {
        this.adName = adName;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }
}
