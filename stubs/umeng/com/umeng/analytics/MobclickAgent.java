/*
 * Stand-in for the Umeng SDK, which no registry serves: just the members the app calls, so that
 * its code runs here. It talks to no service.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    /** Analytics are not collected here: nothing to update. */
    public static void updateOnlineConfig(Context context) {
    }
}
