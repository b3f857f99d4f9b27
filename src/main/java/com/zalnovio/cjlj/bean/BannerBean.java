/*
 * Banner data with an image path and a nested list of banners of the same type; its fields have
 * getters only.
 */
package com.zalnovio.cjlj.bean;

import java.util.List;

public class BannerBean {
    private String img;
    private List<BannerBean> list;

    public String getImg() {
        return img;
    }

    public List<BannerBean> getList() {
        return list;
    }
}
