/*
 * Holds nullable millisecond timestamps for points in an app launch; the boxed Long fields stay
 * null until assigned, and toString prints each one, null included.
 */
package com.cytavel.apm.matrix.bean;

public class LaunchInfo {
    public Long applicationBeginMillis;
    public Long applicationEndMillis;
    public Long firstActivityCreateMillis;
    public Long firstActivityEndMillis;
    public Long launchEndMillis;

    @Override
    public String toString() {
        return "LaunchInfo{" +
                "applicationBeginMillis=" + applicationBeginMillis +
                ", applicationEndMillis=" + applicationEndMillis +
                ", firstActivityCreateMillis=" + firstActivityCreateMillis +
                ", firstActivityEndMillis=" + firstActivityEndMillis +
                ", launchEndMillis=" + launchEndMillis +
                '}';
    }
}
