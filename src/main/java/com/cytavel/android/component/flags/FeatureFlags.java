/*
 * Holds one process-wide boolean switch that starts as true and that any caller can change.
 */
package com.cytavel.android.component.flags;

public class FeatureFlags {
    public static boolean enabled = true;
}
