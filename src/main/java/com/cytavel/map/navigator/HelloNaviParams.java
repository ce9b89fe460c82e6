/*
 * Carries the start and end points of one navigation, fixed at construction, plus an optional
 * notice text that can be set later through a chained setter.
 */
package com.cytavel.map.navigator;

import com.cytavel.map.navigator.model.HelloNaviPoi;

/**
 * Start, end and the notice text shown when a ride navigation ends.
 */
public class HelloNaviParams {

    private final HelloNaviPoi start;
    private final HelloNaviPoi end;
    /**
     * Stays null until setRideEndNoticeText is called; the only field that can change.
     */
    private String rideEndNoticeText;

    public HelloNaviParams(HelloNaviPoi start, HelloNaviPoi end) {
        this.start = start;
        this.end = end;
    }

    public HelloNaviPoi getStart() {
        return start;
    }

    public HelloNaviPoi getEnd() {
        return end;
    }

    public String getRideEndNoticeText() {
        return rideEndNoticeText;
    }

    /**
     * Returns this, so the call can follow the constructor in one expression.
     */
    public HelloNaviParams setRideEndNoticeText(String text) {
        this.rideEndNoticeText = text;
        return this;
    }
}
