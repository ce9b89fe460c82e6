/*
 * Receives the MineInfoRemote that AccountConfigProvider.loadConfig delivers.
 */
package com.cytavel.user.service.services.account.config.callback;

import com.cytavel.user.service.services.account.config.model.MineInfoRemote;

public interface AccountConfigCallback {
    void onMineInfoReceived(MineInfoRemote mineInfo);
}
