/*
 * Forces subclasses to handle start, finish and cancel, leaving the per-step hooks as inherited
 * no-ops.
 */
package com.cytavel.user.service.services.account.check.callback;

public abstract class CheckTaskAdapter extends CheckStateAdapter {

    public CheckTaskAdapter() {
    }

    @Override
    public abstract void onStart();

    @Override
    public abstract void onFinish();

    @Override
    public abstract void onCancel();
}
