/*
 * Sent as event id clickButton with no pointId; its detail properties hold categoryId, pageId and
 * buttonName.
 */
package com.cytavel.hiubt.event;

/**
 * A button click ("clickButton") on a page.
 */
public class ClickButtonEvent extends UbtEvent {

    public ClickButtonEvent(String categoryId, String pageId, String buttonName) {
        super("clickButton", null, categoryId);
        putDetailProperty("pageId", pageId);
        putDetailProperty("buttonName", buttonName);
    }
}
