/*
 * A plain holder with public fields; the duration is kept as a string, and TASK_PHASE_APP_INIT is
 * one value for taskPhase.
 */
package com.cytavel.startup.util;

/**
 * One timing record of a start-up task: its name, how long it ran (ms), the start-up phase and the kind
 * of task.
 */
public class TaskUbtBean {
    public static final String TASK_PHASE_APP_INIT = "app_init";

    public String taskName;
    public String taskDuration;
    public String taskPhase;
    public String taskType;
}
