package com.torrora.android.sdk.model;

import com.torrora.android.sdk.bean.QGUserData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A login: the auth token the server gave and the user it belongs to.
 */
public class UserSession {
    private String authToken;
    private QGUserData userData;

    /**
     * Reads a login reply's data, {"authToken":...,"userData":{"uid":...}}; null when it is not one.
     */
    public static UserSession fromJson(String json) {
        // Any JSONException, from a missing authToken, a missing userData or a userData without
        // uid, ends in null rather than a partial session.
        try {
            JSONObject object = new JSONObject(json);
            UserSession session = new UserSession();
            session.authToken = object.getString("authToken");
            session.userData = QGUserData.fromJson(object.getJSONObject("userData"));
            return session;
        } catch (JSONException e) {
            return null;
        }
    }

    public String getAuthToken() {
        return authToken;
    }

    public QGUserData getUserData() {
        return userData;
    }

    /**
     * Replaces only the user; the auth token of this login stays as it was.
     */
    public void setUserData(QGUserData userData) {
        this.userData = userData;
    }
}
