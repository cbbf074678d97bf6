package com.torrora.android.sdk.facebook.ui.item;

/**
 * A cell of the like grid; its badge shows whether the gift is to earn, to claim or claimed.
 */
public class LikeGiftItem {
    private final String title;
    private final String subtitle;
    private final int icon;
    /**
     * May be null, meaning no badge; an invite row then shows its progress instead.
     */
    private final Integer badge;

    public LikeGiftItem(String title, String subtitle, int icon, Integer badge) {
        this.title = title;
        this.subtitle = subtitle;
        this.icon = icon;
        this.badge = badge;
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
}
