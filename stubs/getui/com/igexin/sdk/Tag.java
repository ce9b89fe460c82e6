// Stand-in for the Getui tag (com.igexin.sdk.Tag); Getui is not served.
package com.igexin.sdk;

public class Tag {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
