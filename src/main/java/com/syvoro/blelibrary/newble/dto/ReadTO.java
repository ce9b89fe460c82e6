/*
 * Holds only a timeout, fixed at construction and stored without checks.
 */
package com.syvoro.blelibrary.newble.dto;

/**
 * A read request, with its timeout in seconds.
 */
public class ReadTO {
    private final int timeout;

    public ReadTO(int timeout) {
        this.timeout = timeout;
    }

    public int getTimeout() {
        return timeout;
    }
}
