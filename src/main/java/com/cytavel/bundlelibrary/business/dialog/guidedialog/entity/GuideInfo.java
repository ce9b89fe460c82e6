/*
 * Plain data holder for one guide page; Lombok's @Data generates its getters, setters, equals,
 * hashCode and toString.
 */
package com.cytavel.bundlelibrary.business.dialog.guidedialog.entity;

import lombok.Data;

@Data
public class GuideInfo {

    private Object image;
    private String url;
    private boolean canClick;
    private String title;
    private String message;
    private int messageDimens;

}
