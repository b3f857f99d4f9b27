package com.zalnovio.cjlj.bean;

import java.util.List;

/** The user's invite code and link, and the friends who came through it. */
public class ShareBean {
    public String invite_code;
    public String share_url;
    public List<Friend> list;

    public static class Friend {
        public String nickname;
        public String create_time;
    }
}
