/*
 * Generic server answer with a code, a message and typed data; only code 0 counts as success.
 */
package com.zalnovio.cjlj.bean;

public class Response<T> {
    private int code;
    private String msg;
    private T data;

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        return code == 0;
    }
}
