/*
 * Plain data holder for one stored login: five string fields and an integer login type, read and
 * written through its getters and setters by LoginInfoAdapter, which maps them to the login_info
 * table keyed by userId.
 */
package com.cytavel.dbbundle.storage;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class LoginInfo extends BaseModel
{
	public static final String TABLE_NAME = "login_info";

	private String userId;
	private String token;
	private String key;
	private String ticket;
	private String userNewId;
	/**
	 * Stored as an INTEGER column; a missing or NULL value reads back as 0.
	 */
	private int loginType;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public String getTicket() {
		return this.ticket;
	}

	public void setUserNewId(String mUserNewId) {
		this.userNewId = mUserNewId;
	}

	public String getUserNewId() {
		return this.userNewId;
	}

	public int getLoginType() {
		return loginType;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}
}
