/*
 * Stand-in for the Umeng SDK, which no registry serves: just the members the app calls, so that
 * its code runs here. It talks to no service.
 */
package com.umeng.message;

import android.content.Context;

import java.util.UUID;

public class UmengRegistrar {
    private static final String DEVICE_TOKEN = UUID.randomUUID().toString();

    /** A device token made once per run; never null. */
    public static String getRegistrationId(Context context) {
        return DEVICE_TOKEN;
    }
}
