/*
 * Pairs an order model with a last-order model and compares them by value. equals checks both
 * fields null-safely, and hashCode mixes the same two fields, so equal instances share a hash. The
 * setters let Jackson fill the object, and unknown JSON keys are ignored.
 */
package com.cytavel.bundlelibrary.business.ordercheck.model.entity.bike;

import com.cytavel.ads.dataservice.model.Model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderCheck {
    private Model order;
    private Model lastOrder;

    public boolean canEqual(Object other) {
        return other instanceof OrderCheck;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof OrderCheck)) {
            return false;
        }
        OrderCheck that = (OrderCheck) other;
        // The other side is asked too, so a subclass that narrows canEqual is not equal to an
        // OrderCheck in either direction.
        if (!that.canEqual(this)) {
            return false;
        }
        Model thisOrder = getOrder();
        Model thatOrder = that.getOrder();
        if (thisOrder == null ? thatOrder != null : !thisOrder.equals(thatOrder)) {
            return false;
        }
        Model thisLastOrder = getLastOrder();
        Model thatLastOrder = that.getLastOrder();
        if (thisLastOrder == null ? thatLastOrder != null : !thisLastOrder.equals(thatLastOrder)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        Model order = getOrder();
        // The order is folded in first: with an order hash of 2 and a lastOrder hash of 3, (2 +
        // 59) * 59 + 3 = 3602, so swapping the two values changes the result.
        int result = (order == null ? 0 : order.hashCode()) + 59;
        Model lastOrder = getLastOrder();
        return result * 59 + (lastOrder == null ? 0 : lastOrder.hashCode());
    }

    @Override
    public String toString() {
        return "OrderCheck(order=" + getOrder() + ", lastOrder=" + getLastOrder() + ")";
    }

    public Model getOrder() {
        return order;
    }

    public void setOrder(Model order) {
        this.order = order;
    }

    public Model getLastOrder() {
        return lastOrder;
    }

    public void setLastOrder(Model lastOrder) {
        this.lastOrder = lastOrder;
    }
}
