/*
 * Holds a host's IP string and port; isEmpty returns true when the IP is null or empty, or when
 * the port is zero.
 */
package com.talrelia.cknetworking.model;

import android.text.TextUtils;

import lombok.Data;

@Data
public class HostAddress {
    private String ip;
    private int port;

    public HostAddress(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public boolean isEmpty() {
        return TextUtils.isEmpty(ip) || port == 0;
    }
}
