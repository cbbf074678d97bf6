/*
 * User record read from server JSON by fromJson, and with no setters its private fields are
 * written only there.
 */
package com.torrora.android.sdk.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user as the server describes it.
 */
public class QGUserData {
    private String uid;
    private String username;
    private String email;

    public static QGUserData fromJson(JSONObject json) throws JSONException {
        QGUserData userData = new QGUserData();
        // A missing uid throws JSONException, which AccountService.parseUserInfo reports as false,
        // while a missing username or email becomes an empty string.
        userData.uid = json.getString("uid");
        userData.username = json.optString("username");
        userData.email = json.optString("email");
        return userData;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }
}
