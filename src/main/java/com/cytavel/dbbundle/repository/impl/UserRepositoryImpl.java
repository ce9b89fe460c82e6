/*
 * Each getter runs its own DBFlow query and caches nothing, so two calls can see different rows if
 * the tables change in between. Login fields come from the single LoginInfo row through
 * loginInfo(). Profile fields are parsed from the newest Uinfo JSON through profileField. The
 * channel is read from the installed APK through Walle. Alias getters delegate to one target, so
 * they always return the same value as it.
 */
package com.cytavel.dbbundle.repository.impl;

import android.content.Context;
import android.text.TextUtils;

import com.cytavel.dbbundle.repository.api.UserRepository;
import com.cytavel.dbbundle.storage.LoginInfo;
import com.cytavel.dbbundle.storage.Uinfo;
import com.meituan.android.walle.WalleChannelReader;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.property.LongProperty;

import org.json.JSONObject;

/**
 * 用户仓库: reads the signed-in user from the mainNew database: the `login_info` row (id, token,
 * ticket, new id) and the newest `uinfo` row (the user's profile JSON). Every value is "" while
 * nobody is signed in or the database is not open.
 */
public class UserRepositoryImpl implements UserRepository {

    /**
     * Returns the first login_info row. It returns null when the table is empty or DBFlow throws
     * any RuntimeException, so every caller checks for null before reading a field.
     */
    private LoginInfo loginInfo() {
        try {
            return new Select().from(LoginInfo.class).querySingle();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private String orEmpty(String value) {
        return value == null ? "" : value;
    }

    /**
     * Parses the profile JSON again on every call. An empty profile, malformed JSON or a missing
     * key all give "". Example: {"mobile":"123"} with key "mobile" gives "123", and with key
     * "name" gives "".
     */
    private String profileField(String key) {
        String json = getUserInfo();
        if (TextUtils.isEmpty(json)) {
            return "";
        }
        try {
            return new JSONObject(json).optString(key, "");
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public String getUserId() {
        LoginInfo info = loginInfo();
        return info == null ? "" : orEmpty(info.getUserId());
    }

    @Override
    public String getUserNewId() {
        LoginInfo info = loginInfo();
        return info == null ? "" : orEmpty(info.getUserNewId());
    }

    /**
     * Same value as getUserId; no separate column is read for it.
     */
    @Override
    public String getGuid() {
        return getUserId();
    }

    @Override
    public String getToken() {
        LoginInfo info = loginInfo();
        return info == null ? "" : orEmpty(info.getToken());
    }

    @Override
    public String getUserToken() {
        return getToken();
    }

    @Override
    public String getTicketInfo() {
        LoginInfo info = loginInfo();
        return info == null ? "" : orEmpty(info.getTicket());
    }

    @Override
    public String getUserInfo() {
        try {
            // Ordering by time with ascending = false and taking a single row picks the most
            // recently written profile.
            Uinfo uinfo = new Select().from(Uinfo.class)
                    .orderBy(new LongProperty(Uinfo.class, "time"), false)
                    .querySingle();
            return uinfo == null ? "" : orEmpty(uinfo.getData());
        } catch (RuntimeException e) {
            return "";
        }
    }

    @Override
    public String getUserJson() {
        return getUserInfo();
    }

    @Override
    public String getMobile() {
        return profileField("mobile");
    }

    @Override
    public String getMobilePhone() {
        return getMobile();
    }

    @Override
    public String getPhone() {
        return getMobile();
    }

    /**
     * The install channel written into the APK's signing block, "" when there is none.
     */
    @Override
    public String getChannel() {
        try {
            // The context comes from DBFlow's configuration. A RuntimeException from it or from
            // Walle yields "" instead of reaching the caller.
            Context context = FlowManager.getContext();
            return orEmpty(WalleChannelReader.getChannel(context));
        } catch (RuntimeException e) {
            return "";
        }
    }
}
