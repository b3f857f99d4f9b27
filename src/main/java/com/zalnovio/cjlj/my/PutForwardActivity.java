/*
 * Shows a withdrawal form: it loads a rule article once, refreshes two withdrawable balances on
 * every resume, and posts a signed withdrawal request when the commit view is tapped. Account and
 * real name are prefilled from the application's cached user info, the user types the amount, and
 * the spinner picks which balance kind to draw from. Each request shows the loading dialog on
 * start and closes it on finish. A balance or withdrawal response whose msg equals "用户不存在" closes
 * the screen.
 */
package com.zalnovio.cjlj.my;

import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cz.msebera.android.httpclient.Header;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zalnovio.cjlj.CaiNiaoApplication;
import com.zalnovio.cjlj.R;
import com.zalnovio.cjlj.util.SpUtil;
import com.zalnovio.cjlj.storage.UserCache;
import com.zalnovio.cjlj.activity.BindActivity;
import com.zalnovio.cjlj.base.BaseActivity;
import com.zalnovio.cjlj.bean.PddClient;
import com.zalnovio.cjlj.bean.Response;
import com.zalnovio.cjlj.bean.ShopActicleBean;
import com.zalnovio.cjlj.net.HttpClient;
import com.zalnovio.cjlj.net.ResponseCallback;
import com.zalnovio.cjlj.utils.InputUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.angmarch.views.NiceSpinner;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Balance withdrawal screen.
 */

public class PutForwardActivity extends BaseActivity {

    /**
     * Set from the "balance" intent extra when present, otherwise left null.
     */
    String balance;

    @BindView(R.id.bg_head)
    LinearLayout bg_head;

    @BindView(R.id.txt_rule)
    TextView txtRule;

    @BindView(R.id.tv_left)
    TextView tv_left;
    @BindView(R.id.tv_title)
    TextView tv_title;

    /**
     * edt_money and edt_money2 are TextViews that act as read-only labels for the type "1" and
     * type "2" balances.
     */
    @BindView(R.id.edt_money)
    TextView edt_money;
    @BindView(R.id.edt_money2)
    TextView edt_money2;

    @BindView(R.id.tv_commit)
    TextView tv_commit;

    private UserCache userCache;
    /**
     * Loaded from UserCache in initData, whereas submitDraw reads its token from SpUtil.
     */
    String token;

    @BindView(R.id.et_newpsd_sure)
    TextInputEditText etTrueName;
    @BindView(R.id.et_newpsd_sure1)
    TextInputEditText etMoney;
    @BindView(R.id.nice_sp)
    NiceSpinner niceSp;

    @Override
    protected void initView() {
        setContentView(R.layout.ac_put_forward);
        ButterKnife.bind(this);
        // Entry order matters because submitDraw sends the selected index plus one as draw_type:
        // the first entry sends "1" and the second sends "2".
        niceSp.attachDataSource(new ArrayList<String>(Arrays.asList("购物返利金额", "其他佣金返利")));
        // The rule text loads only here, once per creation, while the balances reload in onResume.
        loadArticleRule();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both balance requests run on every resume, so the labels refresh each time the screen
        // returns to the foreground.
        loadIncomeBalance();
        loadOtherBalance();
    }

    private void loadArticleRule() {
        RequestParams params = new RequestParams();
        params.put("article_id", 28);
        // The anonymous TypeToken subclass keeps the full generic type Response<ShopActicleBean>,
        // which erasure would otherwise lose.
        HttpClient.request("https://api.shop.example/app.php?c=Article&a=getArticleMsg", params, new ResponseCallback<ShopActicleBean>(new TypeToken<Response<ShopActicleBean>>() {
        }) {
            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable e) {
                // On failure the raw response body is shown as the toast text.
                showToast(res);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                closeLoadingDialog();
            }

            @Override
            public void onSuccess(int statusCode, Response<ShopActicleBean> response) {
                if (response.isSuccess()) {
                    // If article_msg is missing, txtRule is left unchanged. getData() must be
                    // non-null whenever isSuccess() is true.
                    ShopActicleBean.ArticleAsg article_msg = response.getData().getArticle_msg();
                    if (article_msg != null) {
                        // The content is HTML, turned into styled text by Html.fromHtml.
                        txtRule.setText(Html.fromHtml(article_msg.getContent()));
                    }
                } else {
                    showToast(response.getMsg());
                }
            }
        });
    }

    private void loadIncomeBalance() {
        RequestParams params = new RequestParams();
        // type "1" requests the first balance, and loadOtherBalance sends "2" to the same
        // endpoint.
        params.put("type", "1");
        HttpClient.request("https://api.shop.example/app.php?c=UserBalanceRecord&a=drawStatistics",
                params, new TextHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showLoadingDialog();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        closeLoadingDialog();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        try {
                            JSONObject resp = new JSONObject(responseString);
                            // code 0 means success, and the amount string from data is shown
                            // unformatted after the label. getInt throws JSONException when code
                            // is absent, which leads to the catch below.
                            if (resp.getInt("code") == 0) {
                                edt_money.setText("购物返利可提:" + resp.getJSONObject("data").getString("amount"));
                            } else {
                                edt_money.setText("购物返利可提:0.00");
                                String info = resp.getString("msg");
                                // Only this exact server message closes the screen; any other
                                // error just shows zero.
                                if ("用户不存在".equals(info)) {
                                    finish();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Unparseable bodies or missing keys fall back to showing a zero
                            // amount.
                            edt_money.setText("可提现金额:0.00");
                        }
                    }

                    // Network failures leave the label showing its previous text.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                    }
                });
    }

    private void loadOtherBalance() {
        RequestParams params = new RequestParams();
        params.put("type", "2");
        HttpClient.request("https://api.shop.example/app.php?c=UserBalanceRecord&a=drawStatistics",
                params, new TextHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showLoadingDialog();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        closeLoadingDialog();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        try {
                            JSONObject resp = new JSONObject(responseString);
                            // Same handling as loadIncomeBalance, applied to edt_money2 for type
                            // "2".
                            if (resp.getInt("code") == 0) {
                                edt_money2.setText("其他可提金额:" + resp.getJSONObject("data").getString("amount"));
                            } else {
                                edt_money2.setText("其他可提金额:0.00");
                                String info = resp.getString("msg");
                                if ("用户不存在".equals(info)) {
                                    finish();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            edt_money2.setText("其他可提金额:0.00");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                    }
                });
    }

    @Override
    protected void initData() {
        userCache = UserCache.getInstance(this);
        token = userCache.getString("token");
        Bundle data = getIntent().getExtras();
        // Extras can be absent when the screen is opened without them, in which case balance stays
        // null.
        if (data != null) {
            if (data.containsKey("balance")) {
                balance = data.getString("balance");
            }
        }

        tv_left.setVisibility(View.VISIBLE);
        tv_title.setText("余额提现");
        // The prefill needs the views bound in initView, plus a non-null user info whose user_msg
        // and user_detail are loaded.
        etAccount.setText(CaiNiaoApplication.getUserInfo().user_msg.alipay_account);
        etTrueName.setText(CaiNiaoApplication.getUserInfo().user_detail.truename);
    }

    @Override
    protected void initListener() {
        tv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PutForwardActivity.this.finish();
            }
        });
        tv_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitDraw();
            }
        });
    }

    private void submitDraw() {
        // Only the amount is checked for emptiness, so account and real name are sent even when
        // blank.
        if (TextUtils.isEmpty(InputUtils.getText(etMoney))) {
            showToast("请输入提现金额");
            return;
        }
        // Unix seconds, computed once so that params and map carry the identical timestamp.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);

        RequestParams params = new RequestParams();
        params.put("data_type", PddClient.data_type);
        params.put("version", PddClient.version);
        params.put("timestamp", timestamp);
        // The token comes from SpUtil, with "" as the fallback, and is read separately for params
        // and for map.
        params.put("token", SpUtil.getString(this, "token", ""));
        params.put("type", "hkx.userDraw.draw");
        params.put("account_type", "1");
        params.put("account", etAccount.getText().toString().trim());
        params.put("truename", etTrueName.getText().toString().trim());
        params.put("money", etMoney.getText().toString().trim());
        // Index 0 becomes "1" and index 1 becomes "2".
        params.put("draw_type", (niceSp.getSelectedIndex() + 1) + "");
        // The signature is computed over the same fields as the request.
        Map map = new HashMap<>();
        map.put("data_type", PddClient.data_type);
        map.put("version", PddClient.version);
        map.put("timestamp", timestamp);
        map.put("token", SpUtil.getString(this, "token", ""));
        map.put("type", "hkx.userDraw.draw");
        map.put("account_type", "1");
        map.put("account", etAccount.getText().toString().trim());
        map.put("truename", etTrueName.getText().toString().trim());
        map.put("money", etMoney.getText().toString().trim());
        map.put("draw_type", (niceSp.getSelectedIndex() + 1) + "");
        // sign is added only after map is built, so the signature never covers itself.
        params.put("sign", PddClient.getSign1(map));
        HttpClient.request("https://api.shop.example/app.php?c=UserDrawApply&a=draw", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // String.valueOf turns a null body into the text "null" so the log call still
                // works.
                Log.d("PutForwardActivity", String.valueOf(responseString));
                showToast("网络错误");
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                closeLoadingDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("PutForwardActivity", responseString);
                try {
                    JSONObject resp = new JSONObject(responseString);
                    // optInt and optString return 0 and "" for missing keys, so a body with no
                    // code field takes the success branch.
                    int code = resp.optInt("code");
                    String msg = resp.optString("msg");
                    // On success the server message is shown and the screen closes.
                    if (code == 0) {
                        showToast(msg);
                        finish();
                    } else {
                        showToast(msg);
                        if ("用户不存在".equals(msg)) {
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Holds the payout account, prefilled in initData and sent trimmed as the account parameter.
     */
    @BindView(R.id.et_oldpsd)
    TextInputEditText etAccount;

    /**
     * Opens BindActivity. When the user comes back, onResume reloads the balances but does not
     * refill the account field.
     */
    @OnClick(R.id.get_old_sms)
    public void onViewClicked() {
        openActivity(BindActivity.class);
    }
}
