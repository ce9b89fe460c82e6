/*
 * Task contract that is handed the user info result, plus a nested checkable callback that adds a
 * no-argument execute step.
 */
package com.cytavel.bundlelibrary.business.command.callback;

import com.cytavel.bundlelibrary.business.command.model.entity.UserInfo;
import com.cytavel.net.contract.Checkable;
import com.cytavel.net.contract.Task;

public interface UserInfoCallback extends Task {
    void onUserInfo(UserInfo userInfo);

    interface ActionCallback extends Checkable {
        void execute();
    }
}
