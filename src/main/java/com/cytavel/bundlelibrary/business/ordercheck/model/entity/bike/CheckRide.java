/*
 * Holds a reserve model and a nested OrderCheck and treats them as one value. equals compares both
 * fields null-safely, and hashCode mixes the same fields in the same order, so equal instances
 * hash alike. Jackson fills the fields through the setters and skips unknown JSON properties.
 */
package com.cytavel.bundlelibrary.business.ordercheck.model.entity.bike;

import com.cytavel.ads.dataservice.model.Model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CheckRide {
    private Model reserve;
    private OrderCheck ride;

    /**
     * equals calls this on the other object, so a subclass that overrides it to accept only its
     * own type keeps equality symmetric with a plain CheckRide.
     */
    public boolean canEqual(Object other) {
        return other instanceof CheckRide;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof CheckRide)) {
            return false;
        }
        CheckRide that = (CheckRide) other;
        if (!that.canEqual(this)) {
            return false;
        }
        Model thisReserve = getReserve();
        Model thatReserve = that.getReserve();
        if (thisReserve == null ? thatReserve != null : !thisReserve.equals(thatReserve)) {
            return false;
        }
        OrderCheck thisRide = getRide();
        OrderCheck thatRide = that.getRide();
        if (thisRide == null ? thatRide != null : !thisRide.equals(thatRide)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        Model reserve = getReserve();
        // When both fields are null this gives (0 + 59) * 59 = 3481; a reserve hash of 1 with no
        // ride gives 60 * 59 = 3540.
        int result = (reserve == null ? 0 : reserve.hashCode()) + 59;
        OrderCheck ride = getRide();
        return result * 59 + (ride == null ? 0 : ride.hashCode());
    }

    @Override
    public String toString() {
        return "CheckRide(reserve=" + getReserve() + ", ride=" + getRide() + ")";
    }

    public Model getReserve() {
        return reserve;
    }

    public void setReserve(Model reserve) {
        this.reserve = reserve;
    }

    public OrderCheck getRide() {
        return ride;
    }

    public void setRide(OrderCheck ride) {
        this.ride = ride;
    }
}
