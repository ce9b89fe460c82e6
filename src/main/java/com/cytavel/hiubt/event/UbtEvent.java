/*
 * The protected constructor lets subclasses choose their own event id; a null pointId leaves out
 * the pointId key instead of storing null.
 */
package com.cytavel.hiubt.event;

/**
 * A point event: tracked as "others" with the point id and category in its detail properties.
 */
public class UbtEvent extends BaseUbtEvent {

    public UbtEvent(String pointId, String categoryId) {
        this("others", pointId, categoryId);
    }

    protected UbtEvent(String eventId, String pointId, String categoryId) {
        super(eventId, categoryId);
        if (pointId != null) {
            putDetailProperty("pointId", pointId);
        }
    }
}
