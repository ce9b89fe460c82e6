/*
 * Has the fixed event id appStart and category hiubt; categoryId is its only detail property.
 */
package com.cytavel.hiubt.internal.events;

import com.cytavel.hiubt.event.BaseUbtEvent;

/**
 * Sent once the tracker is set up: the app has started.
 */
public class AppStartEvent extends BaseUbtEvent {

    public AppStartEvent() {
        super("appStart", "hiubt");
    }
}
