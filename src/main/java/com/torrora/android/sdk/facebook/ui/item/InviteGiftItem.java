package com.torrora.android.sdk.facebook.ui.item;

/**
 * A row of the invite list: a gift item that, without a badge, shows its invite progress, the
 * friends invited (detail) of the number needed (extra).
 */
public class InviteGiftItem extends LikeGiftItem {
    private final int invitedCount;
    private final int inviteTarget;

    public InviteGiftItem(String title, String subtitle, int icon, Integer badge, int invitedCount, int inviteTarget) {
        super(title, subtitle, icon, badge);
        this.invitedCount = invitedCount;
        this.inviteTarget = inviteTarget;
    }

    /**
     * With 3 invited of 5 needed, detail is "3" and extra "/5", read side by side as "3/5".
     * Neither value is capped.
     */
    public String getDetail() {
        return String.valueOf(invitedCount);
    }

    public String getExtra() {
        return "/" + inviteTarget;
    }
}
