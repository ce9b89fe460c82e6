package com.cytavel.bundlelibrary.business.command;

import com.cytavel.bundlelibrary.business.command.callback.UserInfoCallback;
import com.cytavel.net.contract.DataCallback;

/**
 * Callback of a must-login request: the decoded result, errors and completion as a DataCallback,
 * and execute() when the request cannot go out because no user is logged in.
 */
public interface ApiCallback<T> extends DataCallback<T>, UserInfoCallback.ActionCallback {
}
