/*
 * Compares dotted version strings one segment at a time, ranking a longer segment above a shorter
 * one before comparing the text, so "10" sorts after "9".
 */
package com.cytavel.abtest.core.util;

public class VersionComparator {

    public static int compareVersions(String v1, String v2) {
        String[] v1a = v1.split("\\.");
        String[] v2a = v2.split("\\.");

        int i = 0;
        int r = 0;
        int l = Math.min(v1a.length, v2a.length);
        while (i < l) {
            r = (v1a[i].length() - v2a[i].length());
            if (r != 0) {
                return r;
            }
            r = v1a[i].compareTo(v2a[i]);
            if (r != 0) {
                return r;
            }
            i++;
        }

        // When every shared segment matches, the version with more segments is greater: "3.0"
        // against "3.0.1" returns 2 - 3 = -1.
        return r == 0 ? v1a.length - v2a.length : r;
    }
}
