/*
 * Narrows CheckStateAdapter so subclasses must implement the start, step and step-finish hooks,
 * while finish and cancel keep their empty inherited defaults.
 */
package com.cytavel.user.service.services.account.check.callback;

public abstract class CheckFlowAdapter extends CheckStateAdapter {

    public CheckFlowAdapter() {
    }

    @Override
    public abstract void onStart();

    @Override
    public abstract void onStep(CheckStep step);

    @Override
    public abstract void onStepFinish(CheckStep checkStep);
}
