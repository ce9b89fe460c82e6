/*
 * Single operation a task runs when its turn comes.
 */
package com.cytavel.startup.v2.task.inter;

public interface Executable {
    void execute();
}
