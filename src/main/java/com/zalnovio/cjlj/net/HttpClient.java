package com.zalnovio.cjlj.net;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.zalnovio.cjlj.CaiNiaoApplication;
import com.zalnovio.cjlj.util.SpUtil;

/**
 * Posts to the shop's server through one shared client, adding the saved token.
 */
public class HttpClient {
    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static void request(String url, RequestParams params, ResponseHandlerInterface handler) {
        params.put("token", SpUtil.getString(CaiNiaoApplication.getContext(), "token", ""));
        client.post(url, params, handler);
    }
}
