/*
 * Stand-in for the Umeng SDK, which no registry serves: just the members the app calls, so that
 * its code runs here. It talks to no service.
 */
package com.umeng.message;

import android.content.Context;

/** No push service is reached: enabling and aliases are accepted and go nowhere. */
public class PushAgent {
    private static PushAgent instance;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void enable() {
    }

    public boolean addAlias(String alias, String type) {
        return true;
    }

    public boolean removeAlias(String alias, String type) {
        return true;
    }
}
