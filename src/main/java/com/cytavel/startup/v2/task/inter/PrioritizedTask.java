package com.cytavel.startup.v2.task.inter;

/**
 * Contract for task components that expose a priority hint.
 */
public interface PrioritizedTask {

    /**
     * TaskNodeBuilder copies this into the node, and null leaves Default.
     */
    Priority getPriority();
}
