/*
 * Stand-in for the Umeng SDK, which no registry serves: just the members the app calls, so that
 * its code runs here. It talks to no service.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

    public abstract int getRequestCode();

    /** Authorization here never leaves the app, so no result comes back to handle. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
