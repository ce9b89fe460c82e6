/*
 * Fetches the user module's UserServices implementation from the router, using
 * RouterPaths.KEY_USER_SERVICE as the key.
 */
package com.cytavel.user.service;

import com.sankuai.waimai.router.Router;

public class UserServiceLoader {
    private UserServiceLoader() {
    }

    public static UserServices getUserService() {
        return Router.getService(UserServices.class, RouterPaths.KEY_USER_SERVICE);
    }
}
