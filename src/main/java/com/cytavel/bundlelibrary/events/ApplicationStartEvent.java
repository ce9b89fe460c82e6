/*
 * Loggable event recording where and on which platform the application started, with equality and
 * hashing based on its two int fields. forStartPoint is the usual way to build one: it takes the
 * start point from the caller and stamps a fixed platform value.
 */
package com.cytavel.bundlelibrary.events;

import com.cytavel.log.LoggableEvents;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * When Jackson reads JSON into this event, it skips properties with no matching field instead of
 * failing the read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApplicationStartEvent extends LoggableEvents {

    @Override
    public String toString() {
        return "ApplicationStartEvent(startPoint=" + this.getStartPoint() + ", startPlatform=" + this.getStartPlatform() + ")";
    }

    public boolean canEqual(Object other) {
        return other instanceof ApplicationStartEvent;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof ApplicationStartEvent)) {
            return false;
        } else {
            ApplicationStartEvent other = (ApplicationStartEvent)o;
            // Asking the other object's canEqual lets a subclass that overrides it refuse
            // equality, which keeps equals symmetric.
            if (!other.canEqual(this)) {
                return false;
            } else if (this.getStartPoint() != other.getStartPoint()) {
                return false;
            } else {
                return this.getStartPlatform() == other.getStartPlatform();
            }
        }
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Primitive ints feed the hash directly. For example, startPoint 3 and startPlatform 62
        // give 1*59+3 = 62, then 62*59+62 = 3720.
        result = result * 59 + this.getStartPoint();
        result = result * 59 + this.getStartPlatform();
        return result;
    }

    private int startPoint;
    private int startPlatform;

    public int getStartPoint() {
        return this.startPoint;
    }

    public void setStartPoint(int startPoint) {
        this.startPoint = startPoint;
    }

    public int getStartPlatform() {
        return this.startPlatform;
    }

    public void setStartPlatform(int startPlatform) {
        this.startPlatform = startPlatform;
    }

    public static ApplicationStartEvent forStartPoint(int point) {
        ApplicationStartEvent event = new ApplicationStartEvent();
        event.setStartPoint(point);
        // Every event built here carries the constant 62 as its platform, whatever start point is
        // passed.
        event.setStartPlatform(62);
        return event;
    }
}
