/*
 * Has a single method, so a lambda can implement it.
 */
package com.cytavel.hiubt.event;

/**
 * Supplies the content that goes with PTM attribution (ptm_content).
 */
public interface EventCallback {
    String getContent();
}
