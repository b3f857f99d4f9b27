/*
 * A single shared instance whose four handlers each pass an operation name and a success detail to
 * log. An error code of 0 logs the detail at info level; any other code logs "failed" at error
 * level without the detail.
 */
package com.zalnovio.cjlj.jpushdemo;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushMessage;

/**
 * Writes each push-operation result to the log: the operation, its sequence and error code, and on
 * success its tags, alias or mobile number.
 */
public class JPushResultDispatcher {
    private static final String TAG = "JPushResult";
    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static final JPushResultDispatcher instance = new JPushResultDispatcher();

    public static JPushResultDispatcher getInstance() {
        return instance;
    }

    public void onTagOperatorResult(Context context, JPushMessage result) {
        log("tag", result, "tags=" + result.getTags());
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage result) {
        log("check tag", result, "tag=" + result.getCheckTag() + " bound=" + result.getTagCheckStateResult());
    }

    public void onAliasOperatorResult(Context context, JPushMessage result) {
        log("alias", result, "alias=" + result.getAlias());
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage result) {
        log("mobile number", result, "mobile number=" + result.getMobileNumber());
    }

    /**
     * Each caller builds the success text before this check, so getters such as getTags run even
     * when the operation failed. For example, a successful alias call with sequence 3 logs "alias
     * sequence=3 errorCode=0 alias=abc", and a failed one logs "alias sequence=3 errorCode=1
     * failed".
     */
    private void log(String operation, JPushMessage result, String success) {
        String text = operation + " sequence=" + result.getSequence() + " errorCode=" + result.getErrorCode();
        if (result.getErrorCode() == 0) {
            Log.i(TAG, text + " " + success);
        } else {
            Log.e(TAG, text + " failed");
        }
    }
}
