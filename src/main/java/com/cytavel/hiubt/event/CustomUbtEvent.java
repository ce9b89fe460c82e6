/*
 * Uses the public UbtEvent constructor, so the event id is "others".
 */
package com.cytavel.hiubt.event;

/**
 * A custom point event, tracked like UbtEvent.
 */
public class CustomUbtEvent extends UbtEvent {

    public CustomUbtEvent(String pointId, String categoryId) {
        super(pointId, categoryId);
    }
}
