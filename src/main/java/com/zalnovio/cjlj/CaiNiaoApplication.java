/*
 * Keeps the application context in a static field set in onCreate. It also stores the signed-in
 * user's info as Gson JSON under one key in UserCache, so any screen can read or replace it
 * through static calls. getUserInfo and setUserInfo use that stored context, so they work only
 * after onCreate has run.
 */
package com.zalnovio.cjlj;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zalnovio.cjlj.bean.UserInfo;
import com.zalnovio.cjlj.storage.UserCache;

public class CaiNiaoApplication extends Application {
    private static final String USER_INFO = "userinfo";
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /** The signed-in user's info as last saved; an empty one when none is saved. Never null. */
    public static UserInfo getUserInfo() {
        String json = UserCache.getInstance(context).getString(USER_INFO);
        // Empty or missing JSON skips Gson; a stored JSON null also gives null, which the next
        // check replaces with an empty object.
        UserInfo info = TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, UserInfo.class);
        if (info == null) {
            info = new UserInfo();
        }
        // Filling both nested parts lets callers such as BindActivity read
        // info.user_msg.alipay_account with no null checks.
        if (info.user_msg == null) {
            info.user_msg = new UserInfo.UserMsg();
        }
        if (info.user_detail == null) {
            info.user_detail = new UserInfo.UserDetail();
        }
        return info;
    }

    public static void setUserInfo(UserInfo info) {
        UserCache.getInstance(context).putString(USER_INFO, new Gson().toJson(info));
    }
}
