package com.bun.miitmdid.interfaces;

/**
 * Stand-in for the MSA OAID SDK's id supplier (the SDK is a manual AAR that no registry serves).
 */
public interface IdSupplier {
    String getOAID();
}
