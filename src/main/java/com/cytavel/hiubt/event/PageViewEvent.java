/*
 * The detail properties hold only categoryId and pageId, because the null pointId is left out.
 */
package com.cytavel.hiubt.event;

/**
 * A page view ("pageview") of one page.
 */
public class PageViewEvent extends UbtEvent {

    public PageViewEvent(String categoryId, String pageId) {
        super("pageview", null, categoryId);
        putDetailProperty("pageId", pageId);
    }
}
