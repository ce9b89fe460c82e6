/*
 * Single callback step with no arguments and no result.
 */
package com.cytavel.bundlelibrary.business.command.callback;

public interface Action {

    void run();
}
