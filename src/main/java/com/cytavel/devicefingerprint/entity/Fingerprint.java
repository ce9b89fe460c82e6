/*
 * A mutable holder for one fingerprint string, null until setFingerprint is called.
 */
package com.cytavel.devicefingerprint.entity;

/**
 * A device fingerprint as handed out by FingerprintProvider.
 */
public class Fingerprint {

    private String fingerprint;

    public String getFingerprint() {
        return fingerprint;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }
}
