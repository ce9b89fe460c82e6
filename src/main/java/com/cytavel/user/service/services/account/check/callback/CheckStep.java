/*
 * A single runnable unit of a check, handed to the step hooks.
 */
package com.cytavel.user.service.services.account.check.callback;

public interface CheckStep {

    void run();
}
