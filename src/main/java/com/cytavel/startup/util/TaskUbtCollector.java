/*
 * Keeps one process-wide collector that gathers per-task records in a synchronized list for later
 * reading. Each record holds the name, duration, phase and type as strings.
 */
package com.cytavel.startup.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TaskUbtCollector {

    private static volatile TaskUbtCollector instance;
    private List<TaskUbtBean> tasks = Collections.synchronizedList(new ArrayList<TaskUbtBean>());

    private TaskUbtCollector() {
    }

    public static TaskUbtCollector getInstance() {
        // Double-checked locking. The volatile field makes other threads see a fully constructed
        // instance.
        if (instance == null) {
            synchronized (TaskUbtCollector.class) {
                if (instance == null) {
                    instance = new TaskUbtCollector();
                }
            }
        }
        return instance;
    }

    public synchronized void addTaskRecord(String taskName, String taskDuration, String taskPhase, String taskType) {
        try {
            TaskUbtBean task = new TaskUbtBean();
            task.taskName = taskName;
            task.taskDuration = taskDuration;
            task.taskPhase = taskPhase;
            task.taskType = taskType;
            tasks.add(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public List<TaskUbtBean> getTasks() {
        // Returns the live list, not a copy. Iterating it needs a lock on the list itself, because
        // synchronizedList guards only single calls.
        return tasks;
    }

    public synchronized void addTasks(List<TaskUbtBean> tasks) {
        // Null or empty input is ignored.
        if (tasks != null && !tasks.isEmpty()) {
            getTasks().addAll(tasks);
        }
    }

}
