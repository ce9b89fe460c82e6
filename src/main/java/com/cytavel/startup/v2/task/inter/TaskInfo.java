package com.cytavel.startup.v2.task.inter;

import java.util.List;

/**
 * build reads name, description and priority from this. Tags are not read there.
 */
public interface TaskInfo extends PrioritizedTask {
    String getName();

    String getDescription();

    List<String> getTags();
}
