/*
 * Adds no members to WXCallbackActivity, so all its behaviour comes from that base class.
 */
package com.jalrerex.zdxd.activity.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
