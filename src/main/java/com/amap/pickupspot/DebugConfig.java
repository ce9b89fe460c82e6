/*
 * Process-wide debug switch that any code can change; it is on by default.
 */
package com.amap.pickupspot;

public class DebugConfig {
    public static boolean enabled = true;
}
