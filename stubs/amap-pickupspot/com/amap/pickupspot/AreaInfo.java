package com.amap.pickupspot;

/**
 * Stand-in for the AMap pickup-spot SDK's area entity (the SDK is not served by any registry): a
 * pickup area (e.g. a station storey) by id, name and parent name.
 */
public class AreaInfo {
    private String id;
    private String name;
    private String parentName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }
}
