/*
 * Declares string getters only. UserRepositoryImpl returns "" rather than null when no user or
 * database is available, and several of its getters are aliases of one another.
 */
package com.cytavel.dbbundle.repository.api;

/**
 * 用户仓库: the signed-in user's identity, token and profile as stored on the device.
 */
public interface UserRepository {

    String getUserId();

    String getUserNewId();

    String getGuid();

    String getToken();

    String getUserToken();

    String getTicketInfo();

    String getUserInfo();

    String getUserJson();

    String getMobile();

    String getMobilePhone();

    String getPhone();

    String getChannel();
}
