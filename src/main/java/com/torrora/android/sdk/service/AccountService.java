package com.torrora.android.sdk.service;

import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.model.UserSession;
import com.torrora.android.sdk.utils.log.QGLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the current login; null while logged out.
 */
public class AccountService {
    private static final AccountService INSTANCE = new AccountService();

    /**
     * Marked volatile, so a session set on one thread is seen by the others without locking.
     */
    private volatile UserSession session;

    public static AccountService getInstance() {
        return INSTANCE;
    }

    public UserSession getSession() {
        return session;
    }

    public void setSession(UserSession session) {
        this.session = session;
    }

    /**
     * Replaces the current session's user data with the server's description of the user; false
     * when logged out or when the data names no uid.
     */
    public boolean parseUserInfo(JSONObject data) {
        // Read once, so a setSession(null) on another thread during the parse cannot cause a
        // NullPointerException here.
        UserSession current = session;
        if (current == null) {
            return false;
        }
        // Data without uid throws before setUserData runs, so the old user data is kept.
        try {
            current.setUserData(QGUserData.fromJson(data));
            return true;
        } catch (JSONException e) {
            QGLog.LogException(e);
            return false;
        }
    }
}
