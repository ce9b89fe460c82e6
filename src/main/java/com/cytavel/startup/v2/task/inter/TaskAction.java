/*
 * Callback whose onStart is the work a task node performs.
 */
package com.cytavel.startup.v2.task.inter;

public interface TaskAction {

    void onStart();
}
