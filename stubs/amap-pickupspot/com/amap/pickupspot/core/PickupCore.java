package com.amap.pickupspot.core;

/**
 * Stand-in for the AMap pickup-spot SDK's core switch (the SDK is not served by any registry):
 * while paused, spot and address results are dropped.
 */
public final class PickupCore {
    public static volatile boolean paused = false;

    private PickupCore() {
    }
}
