/*
 * A mutable name/value pair. It is Serializable because PayProData, which is Serializable, keeps a
 * list of these.
 */
package com.dalbelio.module.pay.data;

import java.io.Serializable;

/**
 * One name/value row of the order details ("showData" in the pay JSON), shown on the detail page.
 */
public class ItemPro implements Serializable {

    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
