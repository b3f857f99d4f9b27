/*
 * Receives the push library's results for tag, tag-check, alias and mobile-number operations and
 * hands each result to the JPushResultDispatcher singleton before the superclass's own handling.
 * All four overrides keep that order, so whatever the dispatcher does with a result happens before
 * the base receiver runs.
 */
package com.zalnovio.cjlj.jpushdemo;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

public class MyJPushMessageReceiver extends JPushMessageReceiver {

    @Override
    public void onTagOperatorResult(Context context, JPushMessage result) {
        JPushResultDispatcher.getInstance().onTagOperatorResult(context, result);
        super.onTagOperatorResult(context, result);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage result) {
        JPushResultDispatcher.getInstance().onCheckTagOperatorResult(context, result);
        super.onCheckTagOperatorResult(context, result);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage result) {
        JPushResultDispatcher.getInstance().onAliasOperatorResult(context, result);
        super.onAliasOperatorResult(context, result);
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage result) {
        JPushResultDispatcher.getInstance().onMobileNumberOperatorResult(context, result);
        super.onMobileNumberOperatorResult(context, result);
    }
}
