/*
 * Couples an order model with a vehicle-info model as one value. Two instances are equal when each
 * field is equal or both are null, and hashCode combines the same fields so that it agrees with
 * equals. Jackson sets the fields through the setters and drops unrecognised JSON properties.
 */
package com.cytavel.bundlelibrary.business.ordercheck.model.entity.car;

import com.cytavel.ads.dataservice.model.Model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CarOrderCheck {
    private Model order;
    private Model vehicleInfo;

    public boolean canEqual(Object other) {
        return other instanceof CarOrderCheck;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof CarOrderCheck)) {
            return false;
        }
        CarOrderCheck that = (CarOrderCheck) other;
        // This is checked on the other object, so a subclass that restricts canEqual to its own
        // type never compares equal to a plain CarOrderCheck.
        if (!that.canEqual(this)) {
            return false;
        }
        Model thisOrder = getOrder();
        Model thatOrder = that.getOrder();
        if (thisOrder == null ? thatOrder != null : !thisOrder.equals(thatOrder)) {
            return false;
        }
        Model thisVehicleInfo = getVehicleInfo();
        Model thatVehicleInfo = that.getVehicleInfo();
        if (thisVehicleInfo == null ? thatVehicleInfo != null : !thisVehicleInfo.equals(thatVehicleInfo)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        Model order = getOrder();
        int result = (order == null ? 0 : order.hashCode()) + 59;
        Model vehicleInfo = getVehicleInfo();
        // A null field counts as 0, so an instance with no order and a vehicleInfo hash of 5 gives
        // 59 * 59 + 5 = 3486.
        return result * 59 + (vehicleInfo == null ? 0 : vehicleInfo.hashCode());
    }

    @Override
    public String toString() {
        return "CarOrderCheck(order=" + getOrder() + ", vehicleInfo=" + getVehicleInfo() + ")";
    }

    public Model getOrder() {
        return order;
    }

    public void setOrder(Model order) {
        this.order = order;
    }

    public Model getVehicleInfo() {
        return vehicleInfo;
    }

    public void setVehicleInfo(Model vehicleInfo) {
        this.vehicleInfo = vehicleInfo;
    }
}
