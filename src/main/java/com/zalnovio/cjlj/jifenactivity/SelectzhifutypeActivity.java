/*
 * Lets the user pick one of two payment methods for an order and then submit it. initView reads
 * the order number from the launching Intent and the token from SpUtil, and wires two check boxes
 * so that checking one unchecks the other and sets payMethod to 1 or 2, or to 0 when cleared.
 * Tapping OK with a method chosen posts a form through OkHttp, whose callback runs off the main
 * thread, so UI work is posted back with runOnUiThread. For method 1, a worker thread runs
 * PayTask.payV2 and passes the result map to payHandler on the main thread. For method 2, a
 * success code closes the screen.
 */
package com.zalnovio.cjlj.jifenactivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.zalnovio.cjlj.R;
import com.zalnovio.cjlj.util.SpUtil;
import com.zalnovio.cjlj.base.BaseActivity;
import com.zalnovio.cjlj.bean.PayResult;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectzhifutypeActivity extends BaseActivity implements View.OnClickListener {
    private CheckBox zfbCheckBox;
    private CheckBox yueCheckBox;
    private TextView okButton;
    private LinearLayout backLayout;
    private String orderNum;
    private String token;
    private String allPost;
    private int payMethod = 0;  //1-->支付宝  2-->余额
    /**
     * Set on the main thread just before the worker thread starts, and read by that thread as the
     * order string for payV2.
     */
    private String payParameters;
    @SuppressLint("HandlerLeak")
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // msg.obj is the Map returned by payV2, and PayResult pulls the status and
                    // result out of it.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String result = payResult.getResult();    // 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();  //  判断resultStatus 为9000则代表支付成功
                    // Any other status shows nothing and leaves this screen open, so the user can
                    // try again.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(SelectzhifutypeActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(SelectzhifutypeActivity.this, OrderListActivity.class);
                        // Opens the order list with type "0"; this screen is not finished here.
                        intent.putExtra("type", "0");
                        startActivity(intent);
                    }
                    break;
            }
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.activity_selectzhifutype);
        zfbCheckBox = (CheckBox) findViewById(R.id.checkbox_zfb);
        yueCheckBox = (CheckBox) findViewById(R.id.checkbox_yue);
        okButton = (TextView) findViewById(R.id.btn_ok);
        backLayout = (LinearLayout) findViewById(R.id.select_back);
        backLayout.setOnClickListener(this);
        okButton.setOnClickListener(this);
        //获取上一个页面传过来的ordernum
        Intent intent = getIntent();
        orderNum = intent.getStringExtra("ordernum");
        allPost = getIntent().getStringExtra("allpost");
        token = SpUtil.getString(this, "token", "");

        // Calling setChecked on the other box fires that box's own listener.
        zfbCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Unchecking the other box can run its listener, which sets payMethod to 0, so
                    // payMethod must be assigned after this line or it would end up 0 while this
                    // box stays checked.
                    yueCheckBox.setChecked(false);
                    payMethod = 1;
                    zfbCheckBox.setChecked(true);
                } else {
                    zfbCheckBox.setChecked(false);
                    payMethod = 0;
                }
            }
        });

        yueCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    yueCheckBox.setChecked(true);
                    zfbCheckBox.setChecked(false);
                    payMethod = 2;
                } else {
                    yueCheckBox.setChecked(false);
                    payMethod = 0;
                }
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                // 0 means neither box is checked, so no request is sent.
                if (payMethod == 0) {
                    Toast.makeText(SelectzhifutypeActivity.this, "请选择支付方式", Toast.LENGTH_SHORT).show();
                } else {
                    requestPayForm();
                }
                break;
            case R.id.select_back:
                finish();
                break;
        }
    }

    /**
     * Posts token, order number and method name, where 1 maps to "alipay" and 2 to "balance". A
     * code of "0" leads to payment or to closing the screen, and any other code shows the server's
     * msg.
     */
    public void requestPayForm() {
        OkHttpClient client = new OkHttpClient();
        final FormBody body;
        //  payMethod参数：1-->支付宝  2-->余额
        if (payMethod == 1) {
            body = new FormBody.Builder()
                    .add("token", token)
                    .add("order_num", orderNum)
                    .add("pay_method", "alipay")
                    .build();
        } else if (payMethod == 2) {
            body = new FormBody.Builder()
                    .add("token", token)
                    .add("order_num", orderNum)
                    .add("pay_method", "balance")
                    .build();
        } else {
            // onClick calls this method only after checking that payMethod is not 0.
            body = null;
        }

        Request request = new Request.Builder().url("https://www.pointshop.example/app.php?c=PointOrder&a=getPayForm").post(body).build();
        // enqueue returns at once; the callbacks run later on an OkHttp background thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showToast("网络错误");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so the whole text is taken here and then parsed.
                String responseText = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(responseText);
                    // A missing code or msg throws JSONException, which is caught below and only
                    // logged, so the user sees no message.
                    String code = jsonObject.getString("code");
                    final String msg = jsonObject.getString("msg");
                    String pay_parameters = "";
                    // payMethod is read again when the response arrives, not taken from the
                    // request. Only successful alipay answers carry data.pay_parameters, and
                    // a missing field throws JSONException.
                    if (payMethod == 1 && "0".equals(code)) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        pay_parameters = data.getString("pay_parameters");
                    }

                    if ("0".equals(code)) {
                        // Copied into a final local so the anonymous Runnable can capture it.
                        final String finalPay_parameters = pay_parameters;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SelectzhifutypeActivity.this, msg, Toast.LENGTH_SHORT).show();
                                //  支付宝支付
                                if (payMethod == 1) {
                                    // Alipay success keeps this screen open and hands the
                                    // parameters to Alipay. Balance success closes the screen.
                                    payParameters = finalPay_parameters;
                                    // payV2 blocks until the payment flow returns, so it runs on
                                    // its own thread and not on the main thread.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Message message = new Message();
                                            message.what = 1;
                                            message.obj = new PayTask(SelectzhifutypeActivity.this).payV2(payParameters, true);
                                            // The handler's case 1 reads the status from this
                                            // message on the main thread.
                                            payHandler.sendMessage(message);
                                        }
                                    }).start();
                                }
                                //  余额支付
                                else {
                                    // A balance payment needs no further step, so a success code
                                    // closes this screen.
                                    finish();
                                }
                            }
                        });

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SelectzhifutypeActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }
}
