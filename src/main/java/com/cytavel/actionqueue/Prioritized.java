/*
 * Contract for objects that expose an int priority used for ordering.
 */
package com.cytavel.actionqueue;

public interface Prioritized {
    int getPriority();
}
