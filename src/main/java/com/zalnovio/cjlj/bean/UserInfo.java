/*
 * Cached user record; its two nested parts hold the Alipay account and the real name used by the
 * bind screen.
 */
package com.zalnovio.cjlj.bean;

public class UserInfo {
    public UserMsg user_msg;
    public UserDetail user_detail;

    public static class UserMsg {
        public String alipay_account;
    }

    public static class UserDetail {
        public String truename;
    }
}
