/*
 * Three states without fields, declared from INIT through EXECUTING to EXECUTED.
 */
package com.cytavel.startup.v2.task;

/**
 * Where a task node is in its run.
 */
public enum TaskStatus {
    INIT, EXECUTING, EXECUTED
}
