/*
 * Turns a text HTTP reply into a typed Response. The subclass supplies a TypeToken for the whole
 * Response<T> type, and a successful reply is parsed with Gson and passed to the abstract
 * two-argument onSuccess.
 */
package com.zalnovio.cjlj.net;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zalnovio.cjlj.bean.Response;

import cz.msebera.android.httpclient.Header;

/**
 * Parses the server's answer with Gson into a Response of T.
 */
public abstract class ResponseCallback<T> extends TextHttpResponseHandler {
    private final TypeToken<Response<T>> typeToken;

    public ResponseCallback(TypeToken<Response<T>> typeToken) {
        this.typeToken = typeToken;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        Response<T> response;
        try {
            response = new Gson().fromJson(responseString, typeToken.getType());
        } catch (JsonParseException e) {
            onFailure(statusCode, headers, responseString, e);
            return;
        }
        onSuccess(statusCode, response);
    }

    public abstract void onSuccess(int statusCode, Response<T> response);
}
