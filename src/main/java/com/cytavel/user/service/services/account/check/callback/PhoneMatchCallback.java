/*
 * Receives the state produced when a user's phone number is matched.
 */
package com.cytavel.user.service.services.account.check.callback;

import com.cytavel.user.service.services.account.check.model.entity.PhoneMatchState;

public interface PhoneMatchCallback {
    void onPhoneMatchState(PhoneMatchState state);
}
