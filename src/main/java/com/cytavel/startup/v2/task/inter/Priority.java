/*
 * Declared from High to Low, so High has ordinal 0.
 */
package com.cytavel.startup.v2.task.inter;

/**
 * The order in which ready task nodes are taken.
 */
public enum Priority {
    High, Default, Low
}
