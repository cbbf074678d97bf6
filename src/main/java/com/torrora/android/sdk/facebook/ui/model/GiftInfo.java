package com.torrora.android.sdk.facebook.ui.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One Facebook gift activity of the list FB_ACT_INIT reports as its data array: an "invite"
 * activity (invite list) or a "like" or "share" one (like grid). status is 0 while the task is
 * not done, 1 once it is and the gift can be claimed, 2 once the gift is claimed.
 */
public class GiftInfo {
    private String actId;
    private String type;
    private String title;
    private String description;
    private String fbUrl;
    private int status;
    private int invitedCount;
    private int inviteTarget;

    /**
     * data must be a JSON array of objects, or JSONException is thrown. "[]" gives an empty list,
     * and the array's order is kept.
     */
    public static List<GiftInfo> fromJsonArray(String data) throws JSONException {
        JSONArray array = new JSONArray(data);
        List<GiftInfo> gifts = new ArrayList<GiftInfo>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            GiftInfo gift = new GiftInfo();
            // Missing keys read as empty strings or 0, so a gift without status counts as not
            // done.
            gift.actId = json.optString("actId");
            gift.type = json.optString("type");
            gift.title = json.optString("title");
            gift.description = json.optString("description");
            gift.fbUrl = json.optString("fbUrl");
            gift.status = json.optInt("status");
            gift.invitedCount = json.optInt("invitedCount");
            gift.inviteTarget = json.optInt("inviteTarget");
            gifts.add(gift);
        }
        return gifts;
    }

    public String getActId() {
        return actId;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getFbUrl() {
        return fbUrl;
    }

    public int getInvitedCount() {
        return invitedCount;
    }

    public int getInviteTarget() {
        return inviteTarget;
    }

    /**
     * Both complete tests accept 1 and 2, so a claimed gift is complete too; check isLikeClaimed
     * first to tell them apart.
     */
    public boolean isInviteComplete() {
        return status >= 1;
    }

    public boolean isLikeComplete() {
        return status >= 1;
    }

    public boolean isLikeClaimed() {
        return status == 2;
    }

    /**
     * With actId "a1", 3 of 5 invited and status 0, this gives "a1 invited 3/5 status 0".
     */
    public String getInviteInfo() {
        return actId + " invited " + invitedCount + "/" + inviteTarget + " status " + status;
    }

    public String getLikeInfo() {
        return actId + " " + type + " " + fbUrl + " status " + status;
    }
}
