/*
 * Form screen that fills in the Alipay account and real name from the cached user info and posts
 * both to the bind endpoint on submit. On a successful answer it saves the returned user info
 * through CaiNiaoApplication.setUserInfo and closes. The server's message is shown either way. A
 * failed request shows a network-error toast and leaves the screen open.
 */
package com.zalnovio.cjlj.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.zalnovio.cjlj.CaiNiaoApplication;
import com.zalnovio.cjlj.R;
import com.zalnovio.cjlj.base.BaseActivity;
import com.zalnovio.cjlj.bean.Response;
import com.zalnovio.cjlj.bean.UserInfo;
import com.zalnovio.cjlj.net.HttpClient;
import com.zalnovio.cjlj.net.ResponseCallback;
import com.zalnovio.cjlj.utils.InputUtils;

import cz.msebera.android.httpclient.Header;

/**
 * Binds the Alipay account and real name used for withdrawals; the user's info the server answers
 * is saved.
 */
public class BindActivity extends BaseActivity implements View.OnClickListener {
    private EditText accountEdit;
    private EditText truenameEdit;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_bind);
        accountEdit = findViewById(R.id.edt_account);
        truenameEdit = findViewById(R.id.edt_truename);
    }

    @Override
    protected void initData() {
        ((TextView) findViewById(R.id.tv_title)).setText("绑定支付宝");
        // getUserInfo never returns null and fills user_msg and user_detail, so these reads cannot
        // throw even when nothing is cached.
        UserInfo info = CaiNiaoApplication.getUserInfo();
        accountEdit.setText(info.user_msg.alipay_account);
        truenameEdit.setText(info.user_detail.truename);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.tv_left).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_left) {
            finish();
        } else if (view.getId() == R.id.btn_submit) {
            bind();
        }
    }

    private void bind() {
        RequestParams params = new RequestParams();
        params.put("alipay_account", InputUtils.getText(accountEdit));
        params.put("truename", InputUtils.getText(truenameEdit));
        // The anonymous TypeToken subclass carries the full generic type Response<UserInfo>, which
        // a plain class literal cannot express.
        HttpClient.request("https://api.shop.example/app.php?c=User&a=bindAlipay", params,
                new ResponseCallback<UserInfo>(new TypeToken<Response<UserInfo>>() {
                }) {
                    @Override
                    public void onSuccess(int statusCode, Response<UserInfo> response) {
                        // The message is shown before the success check, so both outcomes show the
                        // server's text. showToast posts to the UI thread, so calling it from this
                        // callback works.
                        showToast(response.getMsg());
                        if (response.isSuccess()) {
                            // Replaces the whole cached user info with the server's copy; later
                            // getUserInfo calls read this version.
                            CaiNiaoApplication.setUserInfo(response.getData());
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // The form keeps what was typed, so the user can submit again.
                        showToast("网络错误");
                    }
                });
    }
}
