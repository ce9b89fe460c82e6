/*
 * Lombok's @Data supplies accessors, equals, hashCode and toString for all five fields.
 */
package com.cytavel.bundlelibrary.business.view.swh.model.entity;

import lombok.Data;

/**
 * An entry of the switch button list: its title, subtitle and value, whether it is selected, and
 * the object it stands for.
 */
@Data
public class SelectItemData {

    private String text;

    private String subTitle;

    private int value;

    private boolean selected;

    private Object tag;

    public SelectItemData(String text, String subTitle, int value) {
        this.text = text;
        this.subTitle = subTitle;
        // selected starts false and tag starts null until they are set through the generated
        // setters.
        this.value = value;
    }
}
