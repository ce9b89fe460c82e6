/*
 * Has the same detail keys as PageViewEvent, categoryId and pageId, under event id pageviewOut.
 */
package com.cytavel.hiubt.event;

/**
 * Leaving a page ("pageviewOut").
 */
public class PageViewOutEvent extends UbtEvent {

    public PageViewOutEvent(String categoryId, String pageId) {
        super("pageviewOut", null, categoryId);
        putDetailProperty("pageId", pageId);
    }
}
