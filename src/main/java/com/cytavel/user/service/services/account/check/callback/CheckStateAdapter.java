/*
 * Base listener with an empty default for every check event, so a subclass overrides only the
 * events it needs.
 */
package com.cytavel.user.service.services.account.check.callback;

public class CheckStateAdapter {

    public CheckStateAdapter() {
    }

    public void onStart() {

    }

    public void onStep(CheckStep step) {

    }

    public void onFinish() {

    }

    public void onStepFinish(CheckStep step) {

    }

    public void onCancel() {
    }
}
