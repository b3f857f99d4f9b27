// Stand-in for the JPush SDK (cn.jpush.android), which no Maven registry serves: only the members this app calls.
// The push service itself is not rebuilt; this receiver only hands an operation result to the matching method.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushMessage;

/**
 * Receives ACTION broadcasts carrying a JPushMessage in the "message" extra and the kind of
 * operation in the "operation" extra, and calls the method for that kind.
 */
public abstract class JPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_OPERATION = "operation";
    public static final int OPERATION_TAG = 0;
    public static final int OPERATION_CHECK_TAG = 1;
    public static final int OPERATION_ALIAS = 2;
    public static final int OPERATION_MOBILE_NUMBER = 3;

    @Override
    @SuppressWarnings("deprecation")
    public void onReceive(Context context, Intent intent) {
        Object extra = intent == null ? null : intent.getSerializableExtra(EXTRA_MESSAGE);
        if (!(extra instanceof JPushMessage)) {
            return;
        }
        JPushMessage message = (JPushMessage) extra;
        switch (intent.getIntExtra(EXTRA_OPERATION, -1)) {
            case OPERATION_TAG:
                onTagOperatorResult(context, message);
                break;
            case OPERATION_CHECK_TAG:
                onCheckTagOperatorResult(context, message);
                break;
            case OPERATION_ALIAS:
                onAliasOperatorResult(context, message);
                break;
            case OPERATION_MOBILE_NUMBER:
                onMobileNumberOperatorResult(context, message);
                break;
            default:
                break;
        }
    }

    public void onTagOperatorResult(Context context, JPushMessage message) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage message) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage message) {
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage message) {
    }
}
