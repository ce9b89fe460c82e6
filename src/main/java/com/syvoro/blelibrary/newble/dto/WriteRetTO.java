/*
 * Carries only the outcome of a write; status stays null until a caller sets it.
 */
package com.syvoro.blelibrary.newble.dto;

/**
 * A write result.
 */
public class WriteRetTO {
    public enum Status { SUCCESS, FAILURE, TIMEOUT }

    private Status status;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
}
