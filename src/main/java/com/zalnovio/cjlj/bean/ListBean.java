package com.zalnovio.cjlj.bean;

import java.util.List;

/** An answer whose data is a list. */
public class ListBean<T> {
    private List<T> list;

    public List<T> getList() {
        return list;
    }
}
