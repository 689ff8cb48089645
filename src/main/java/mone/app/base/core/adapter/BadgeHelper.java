package mone.app.base.core.adapter;

import android.content.Context;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Sets the unread count on the launcher icon. The badge belongs to the launcher, so this hands on
 * to ShortcutBadger, which does nothing where the launcher has no badges.
 */
public class BadgeHelper {

    /**
     * A count of 0 clears the badge.
     */
    public static void setCount(Context context, int count) {
        if (count == 0) {
            ShortcutBadger.removeCount(context);
        } else {
            ShortcutBadger.applyCount(context, count);
        }
    }
}
