package com.cytavel.startup.v2.task.inter;

import java.util.List;

/**
 * build reads name, short name (as the description) and priority from this; the graph links
 * dependencies by name.
 */
public interface TaskInfo extends PrioritizedTask {
    String getName();

    String getSimpleName();

    List<String> getDependencies();
}
