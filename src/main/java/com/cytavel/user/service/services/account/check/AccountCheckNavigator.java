/*
 * Entry points for starting an account check, each taking a phone number and differing in how
 * progress is reported back: a plain success or failure listener tied to an Activity, a flow
 * adapter driven step by step, a task adapter with finish and cancel hooks, or a callback that
 * receives a phone-match state.
 */
package com.cytavel.user.service.services.account.check;

import android.app.Activity;
import android.content.Context;

import com.cytavel.user.service.services.account.check.callback.CheckActionListener;
import com.cytavel.user.service.services.account.check.callback.CheckFlowAdapter;
import com.cytavel.user.service.services.account.check.callback.CheckTaskAdapter;
import com.cytavel.user.service.services.account.check.callback.PhoneMatchCallback;

public interface AccountCheckNavigator {

    void startCheckFromActivity(Activity activity, String phone, CheckActionListener listener);

    void startCheckWithFlow(Context context, String phone, CheckFlowAdapter flowAdapter);

    void startCheckWithTask(Context context, String phone, CheckTaskAdapter taskAdapter);

    void startPhoneMatch(Context context, String userPhone, PhoneMatchCallback callback);
}
