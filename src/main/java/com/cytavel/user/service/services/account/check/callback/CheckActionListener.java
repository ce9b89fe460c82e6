/*
 * Two-outcome listener used when a check is started from an Activity.
 */
package com.cytavel.user.service.services.account.check.callback;

public interface CheckActionListener {
    void onSuccess();

    void onFailure();
}
