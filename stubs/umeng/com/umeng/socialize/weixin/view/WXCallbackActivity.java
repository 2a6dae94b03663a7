/*
 * Stand-in for the Umeng SDK, which no registry serves: just the members the app calls, so that
 * its code runs here. It talks to no service.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;

/** WeChat never calls back here: the screen only has to exist. */
public class WXCallbackActivity extends Activity {
}
