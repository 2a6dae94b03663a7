/*
 * Stand-in for the Umeng SDK, which no registry serves: just the members the app calls, so that
 * its code runs here. It talks to no service.
 */
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.HashMap;
import java.util.Map;

/**
 * Sign-in without the platforms: a run or a test sets the account that a platform would sign in
 * as (setAccount); nothing in the app sets one. With none set, authorization starts and is
 * cancelled, as when the user backs out of the platform's screen.
 */
public class UMSocialService {
    private static final Map<SHARE_MEDIA, Map<String, Object>> ACCOUNTS = new HashMap<SHARE_MEDIA, Map<String, Object>>();
    private static final int STATUS_OK = 200;
    private static final int STATUS_NO_AUTH = 40000;

    public static synchronized void setAccount(SHARE_MEDIA platform, String uid, String screenName,
                                               String profileImageUrl, String gender) {
        Map<String, Object> info = new HashMap<String, Object>();
        info.put("uid", uid);
        info.put("screen_name", screenName);
        info.put("profile_image_url", profileImageUrl);
        info.put("gender", gender);
        ACCOUNTS.put(platform, info);
    }

    private static synchronized Map<String, Object> account(SHARE_MEDIA platform) {
        return ACCOUNTS.get(platform);
    }

    public SocializeConfig getConfig() {
        return SocializeConfig.getSocializeConfig();
    }

    public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
        Map<String, Object> info = account(platform);
        listener.onStart(platform);
        if (info == null) {
            listener.onCancel(platform);
            return;
        }
        Bundle value = new Bundle();
        value.putString("uid", (String) info.get("uid"));
        listener.onComplete(value, platform);
    }

    public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
        listener.onStart();
        Map<String, Object> info = account(platform);
        listener.onComplete(info == null ? STATUS_NO_AUTH : STATUS_OK, info == null ? null : new HashMap<String, Object>(info));
    }

    public void deleteOauth(Context context, SHARE_MEDIA platform, SocializeListeners.SocializeClientListener listener) {
        listener.onStart();
        synchronized (UMSocialService.class) {
            ACCOUNTS.remove(platform);
        }
        listener.onComplete(STATUS_OK, new SocializeEntity());
    }
}
