/*
 * Name, address and rssi of one scanned device. Nothing is validated, so any of them may be null
 * or out of range. Every field can be replaced later through its setter.
 */
package com.syvoro.blelibrary.model;

/**
 * Plain holder for a scan result; rssi is kept as given.
 */
public class DeviceInfo {
    private String name;
    private String address;
    private int rssi;

    public DeviceInfo(String name, String address, int rssi) {
        this.name = name;
        this.address = address;
        this.rssi = rssi;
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

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }
}
