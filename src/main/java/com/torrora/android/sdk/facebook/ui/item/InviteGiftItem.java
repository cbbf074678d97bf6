package com.torrora.android.sdk.facebook.ui.item;

/**
 * A row of the invite list: without a badge the row shows its invite progress, the friends
 * invited (detail) of the number needed (extra).
 */
public class InviteGiftItem {
    private final String title;
    private final String subtitle;
    private final int icon;
    private final Integer badge;
    private final int invitedCount;
    private final int inviteTarget;

    public InviteGiftItem(String title, String subtitle, int icon, Integer badge, int invitedCount, int inviteTarget) {
        this.title = title;
        this.subtitle = subtitle;
        this.icon = icon;
        this.badge = badge;
        this.invitedCount = invitedCount;
        this.inviteTarget = inviteTarget;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getIcon() {
        return icon;
    }

    public Integer getBadge() {
        return badge;
    }

    public String getDetail() {
        return String.valueOf(invitedCount);
    }

    public String getExtra() {
        return "/" + inviteTarget;
    }
}
