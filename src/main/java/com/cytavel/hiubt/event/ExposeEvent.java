/*
 * No pointId is stored; the detail properties hold categoryId, pageId, moduleId, moduleName and
 * exposeCount.
 */
package com.cytavel.hiubt.event;

/**
 * A module exposure ("moduleExpose") on a page.
 */
public class ExposeEvent extends UbtEvent {

    public ExposeEvent(String categoryId, String pageId, String moduleId, String moduleName, int exposeCount) {
        super("moduleExpose", null, categoryId);
        putDetailProperty("pageId", pageId);
        putDetailProperty("moduleId", moduleId);
        putDetailProperty("moduleName", moduleName);
        // Stored as a decimal string, so 3 becomes "3".
        putDetailProperty("exposeCount", String.valueOf(exposeCount));
    }
}
