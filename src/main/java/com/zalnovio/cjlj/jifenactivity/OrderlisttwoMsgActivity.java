/*
 * Shows one points-order item and lets the user confirm or delay receipt. initView binds the
 * views, reads the saved token and the two ids passed in the Intent, then calls loadOrderMsg,
 * which posts the ids to the getOrderMsg endpoint. The response is parsed on OkHttp's background
 * thread into an order summary, and then on the UI thread into item entries whose first entry
 * fills the screen and sets the title and button visibility by status. confirmReceipt and
 * delayReceiving post the token with that first entry's order_detail_id and toast the server's
 * msg. onRestart calls loadOrderMsg again so the screen shows the current server state.
 */
package com.zalnovio.cjlj.jifenactivity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zalnovio.cjlj.R;
import com.zalnovio.cjlj.util.SpUtil;
import com.zalnovio.cjlj.base.BaseActivity;
import com.zalnovio.cjlj.jifenbean.OrderlisttwoMsgbean;
import com.zalnovio.cjlj.jifenbean.Orderlisttwomsgdetailbean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderlisttwoMsgActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Views filled from the first order summary and the first item entry; the four action views
     * are shown or hidden by status after each load.
     */
    TextView orderlisttwomsgLianxir, orderlisttwomsgAddress, orderlisttwomsgName, orderlisttwomsgType,
            orderlisttwomsgJiFen, orderlisttwomsgNum, orderlisttwomsgAllPrice, orderlisttwomsgBeizhu,
            orderlisttwomsgDdbh, orderlisttwomsgXdsj, orderlisttwomsgFksj, orderlisttwomsgButton,
            orderlisttwomsgBtckwl, orderlisttwomsgBtqrsh, orderlisttwomsgBtycshn, orderlisttwomsgTitle, orderlisttwomsgYouFei;
    /**
     * Read once in initView and sent only by confirmReceipt and delayReceiving; the load request
     * does not include it.
     */
    private String token;
    /**
     * Both ids come from the launching Intent and are posted as order_id and order_detail_id by
     * loadOrderMsg.
     */
    private String orderId;
    ImageView orderlisttwomsgImg;
    LinearLayout orderlisttwomsgLyback;
    private String orderDetailId;
    /**
     * Replaced on every load and given exactly one summary per successful response, so index 0 is
     * always the latest summary.
     */
    private List<OrderlisttwoMsgbean> orderMsgList;
    /**
     * Null until the first response reaches the UI thread; confirmReceipt and delayReceiving check
     * for null and empty before reading index 0.
     */
    private List<Orderlisttwomsgdetailbean> detailList;
    private TextView orderlisttwomsgShname;
    private TextView orderlisttwomsgShphone;
    @Override
    protected void initView() {
        // The layout must be set before the findViewById calls below, or they find nothing.
        setContentView(R.layout.activity_orderlisttwo_msg);
        orderlisttwomsgLianxir= (TextView) findViewById(R.id.orderlisttwomsg_lianxir);
        orderlisttwomsgAddress= (TextView) findViewById(R.id.orderlisttwomsg_address);
        orderlisttwomsgName= (TextView) findViewById(R.id.orderlisttwomsg_name);
        orderlisttwomsgType= (TextView) findViewById(R.id.orderlisttwomsg_type);
        orderlisttwomsgJiFen= (TextView) findViewById(R.id.orderlisttwomsg_jifen);
        orderlisttwomsgNum= (TextView) findViewById(R.id.orderlisttwomsg_num);
        orderlisttwomsgAllPrice= (TextView) findViewById(R.id.orderlisttwomsg_allpric);
        orderlisttwomsgBeizhu= (TextView) findViewById(R.id.orderlisttwomsg_beizhu);
        orderlisttwomsgDdbh= (TextView) findViewById(R.id.orderlisttwomsg_ddbh);
        orderlisttwomsgXdsj= (TextView) findViewById(R.id.orderlisttwomsg_xdsj);
        orderlisttwomsgFksj= (TextView) findViewById(R.id.orderlisttwomsg_fksj);
        orderlisttwomsgButton= (TextView) findViewById(R.id.orderlisttwomsg_button);
        orderlisttwomsgImg= (ImageView) findViewById(R.id.orderlisttwomsg_img);
        orderlisttwomsgBtckwl= (TextView) findViewById(R.id.orderlisttwomsg_btckwl);
        orderlisttwomsgBtqrsh= (TextView) findViewById(R.id.orderlisttwomsg_btqrsh);
        orderlisttwomsgBtycshn= (TextView) findViewById(R.id.orderlisttwomsg_btycsh);
        orderlisttwomsgLyback= (LinearLayout) findViewById(R.id.orderlisttwomsg_lyback);
        orderlisttwomsgTitle= (TextView) findViewById(R.id.orderlisttwomsg_title);
        orderlisttwomsgYouFei= (TextView) findViewById(R.id.orderlisttwomsg_youfei);
        orderlisttwomsgShname = (TextView) findViewById(R.id.msg_shname);
        orderlisttwomsgShphone = (TextView) findViewById(R.id.msg_shphone);
        orderlisttwomsgBtckwl.setOnClickListener(this);
        orderlisttwomsgBtqrsh.setOnClickListener(this);
        orderlisttwomsgBtycshn.setOnClickListener(this);
        orderlisttwomsgButton.setOnClickListener(this);
        orderlisttwomsgLyback.setOnClickListener(this);
        // Falls back to an empty string when no token has been saved, and the requests still send
        // it.
        token = SpUtil.getString(this, "token", "");
        Intent intent = getIntent();
        //获取点击的原始订单ID
        orderId = intent.getStringExtra("orderid");
        //获取点击的商品ID
        orderDetailId = intent.getStringExtra("orderdetailid");

        // Starts the first fetch; the views keep their layout defaults until the response arrives.
        loadOrderMsg();
    }
    //加载订单数据
    public void loadOrderMsg() {
        // A fresh list on each call keeps reloads from onRestart from adding to old results, so
        // get(0) reads the current summary.
        orderMsgList = new ArrayList<>();

        OkHttpClient client=new OkHttpClient();
        FormBody formBody=new FormBody.Builder()
                .add("order_id",orderId)
                .add("order_detail_id",orderDetailId)
                .build();
        Request request=new Request.Builder()
                .url("http://www.shop.example/app.php?c=PointOrder&a=getOrderMsg")
                .post(formBody)
                .build();
        Call call=client.newCall(request);
        // enqueue runs the callbacks off the main thread, so every view change below is wrapped in
        // runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showToast("网络错误");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is taken as a whole string before parsing.
                final String json=response.body().string();

                try {
                    JSONObject jsonObject=new JSONObject(json);
                    // Expects {"data":{"orderMsg":{...}}}; a missing key or non-JSON body throws
                    // JSONException, which is caught at the bottom, and nothing on screen changes.
                    JSONObject data=jsonObject.getJSONObject("data");
                    JSONObject orderMsg=data.getJSONObject("orderMsg");
                    final OrderlisttwoMsgbean orderlisttwoMsgbean=new OrderlisttwoMsgbean();
                    orderlisttwoMsgbean.order_id = orderMsg.getString("order_id");
                    orderlisttwoMsgbean.user_id = orderMsg.getString("user_id");
                    orderlisttwoMsgbean.order_num = orderMsg.getString("order_num");
                    orderlisttwoMsgbean.title = orderMsg.getString("title");
                    orderlisttwoMsgbean.allprice = orderMsg.getString("allprice");
                    orderlisttwoMsgbean.address = orderMsg.getString("address");
                    orderlisttwoMsgbean.company=orderMsg.getString("company");
                    orderlisttwoMsgbean.consignee=orderMsg.getString("consignee");
                    orderlisttwoMsgbean.contact_number=orderMsg.getString("contact_number");
                    orderlisttwoMsgbean.postcode=orderMsg.getString("postcode");
                    orderlisttwoMsgbean.express_number=orderMsg.getString("express_number");
                    orderlisttwoMsgbean.remark=orderMsg.getString("remark");
                    // detail holds a JSON array as text; it is kept raw here and parsed into item
                    // entries on the UI thread.
                    orderlisttwoMsgbean.detail=orderMsg.getString("detail");
                    orderMsgList.add(orderlisttwoMsgbean);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The request can finish after the user has left the screen, so the
                            // update is skipped once the activity is destroyed.
                            if (isDestroyed()) {
                                return;
                            }
                            try {
                                // Created before parsing so it is non-null even if the array text
                                // is bad; entries parsed before a failing one stay in the list.
                                detailList = new ArrayList<>();
                                JSONArray detail = new JSONArray(orderMsgList.get(0).detail);

                                // Every entry is parsed, but only entry 0 is shown and used by the
                                // action requests.
                                for (int j=0;j<detail.length();j++){
                                    JSONObject dd=detail.getJSONObject(j);
                                    Orderlisttwomsgdetailbean orderlisttwomsgdetailbean=new Orderlisttwomsgdetailbean();
                                    orderlisttwomsgdetailbean.order_detail_id = dd.getString("order_detail_id");
                                    orderlisttwomsgdetailbean.order_id = dd.getString("order_id");
                                    orderlisttwomsgdetailbean.order_num = dd.getString("order_num");
                                    orderlisttwomsgdetailbean.merchant_id = dd.getString("merchant_id");
                                    orderlisttwomsgdetailbean.user_id = dd.getString("user_id");
                                    orderlisttwomsgdetailbean.goods_id = dd.getString("goods_id");
                                    orderlisttwomsgdetailbean.goods_name = dd.getString("goods_name");
                                    orderlisttwomsgdetailbean.sku = dd.getString("sku");
                                    orderlisttwomsgdetailbean.price = dd.getString("price");
                                    orderlisttwomsgdetailbean.num = dd.getString("num");
                                    orderlisttwomsgdetailbean.allprice = dd.getString("allprice");
                                    orderlisttwomsgdetailbean.img = dd.getString("img");
                                    orderlisttwomsgdetailbean.status = dd.getString("status");
                                    orderlisttwomsgdetailbean.create_time = dd.getString("create_time");
                                    orderlisttwomsgdetailbean.pay_time = dd.getString("pay_time");
                                    orderlisttwomsgdetailbean.deliver_time = dd.getString("deliver_time");
                                    orderlisttwomsgdetailbean.finish_time = dd.getString("finish_time");
                                    orderlisttwomsgdetailbean.comment_time = dd.getString("comment_time");
                                    orderlisttwomsgdetailbean.refund_time = dd.getString("refund_time");
                                    orderlisttwomsgdetailbean.refund_success_time = dd.getString("refund_success_time");
                                    orderlisttwomsgdetailbean.refund_fail_time = dd.getString("refund_fail_time");
                                    orderlisttwomsgdetailbean.refund_success_time2 = dd.getString("refund_success_time2");
                                    orderlisttwomsgdetailbean.drawback_reason = dd.getString("drawback_reason");
                                    orderlisttwomsgdetailbean.drawback_img = dd.getString("drawback_img");
                                    orderlisttwomsgdetailbean.drawback_refuse_reason = dd.getString("drawback_refuse_reason");
                                    orderlisttwomsgdetailbean.refund_express_number = dd.getString("refund_express_number");
                                    orderlisttwomsgdetailbean.postage = dd.getString("postage");
                                    orderlisttwomsgdetailbean.merchant_name = dd.getString("merchant_name");
                                    orderlisttwomsgdetailbean.merchant_service_tel = dd.getString("merchant_service_tel");
                                    detailList.add(orderlisttwomsgdetailbean);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Name and phone are joined with three spaces and set before the empty
                            // check, so they show even when the order has no item entries.
                            orderlisttwomsgLianxir.setText(orderMsgList.get(0).consignee+"   "+orderMsgList.get(0).contact_number);
                            orderlisttwomsgAddress.setText(orderMsgList.get(0).address);
                            // With no item entries the remaining fields keep their layout defaults
                            // and the action views keep their current visibility.
                            if (detailList.isEmpty()) {
                                return;
                            }
                            // img holds a path, so the site host is prepended; Glide loads it into
                            // the view in the background.
                            Glide.with(OrderlisttwoMsgActivity.this).load("http://www.shop.example"+detailList.get(0).img).into(orderlisttwomsgImg);
                            orderlisttwomsgName.setText(detailList.get(0).goods_name);
                            // getString turns a JSON null into the text "null", so that text is
                            // treated like a missing sku and shows an empty string.
                            if(detailList.get(0).sku != null && !detailList.get(0).sku.equals("null") ){
                                // The literal "&nbsp" is removed and then each ";;" becomes a
                                // comma: "Red&nbsp;;Large" becomes "Red;;Large" and then
                                // "Red,Large".
                                String sku = detailList.get(0).sku.replace("&nbsp","").replace(";;",",");
                                orderlisttwomsgType.setText(sku);
                            }else{
                                orderlisttwomsgType.setText("");
                            }

                            // Shipping is per-unit postage times quantity, both parsed as floats:
                            // postage "5.0" and num "2" give 10.0, shown as "10.0".
                            float fei=Float.parseFloat(detailList.get(0).postage)*Float.parseFloat(detailList.get(0).num);
                            orderlisttwomsgYouFei.setText(fei+"");
                            // Unit price and line total are shown as point amounts, with the
                            // suffix for points added to each.
                            orderlisttwomsgJiFen.setText(detailList.get(0).price+"积分");
                            orderlisttwomsgNum.setText("x"+detailList.get(0).num);
                            orderlisttwomsgAllPrice.setText(detailList.get(0).allprice+"积分");
                            orderlisttwomsgBeizhu.setText(orderMsgList.get(0).remark);
                            orderlisttwomsgDdbh.setText(orderMsgList.get(0).order_num);
                            orderlisttwomsgXdsj.setText(detailList.get(0).create_time);
                            orderlisttwomsgFksj.setText(detailList.get(0).pay_time);
                            orderlisttwomsgShname.setText("商户名称:"+detailList.get(0).merchant_name);
                            orderlisttwomsgShphone.setText("商户联系方式:"+detailList.get(0).merchant_service_tel);

                            // Status picks the title and action views: "2" hides all four views,
                            // "3" shows logistics, delay and confirm, and "4" to "9" show only
                            // logistics; any other value leaves the title and visibility as they
                            // were.
                            if(detailList.get(0).status.equals("2")){
                                orderlisttwomsgTitle.setText("已兑换");
                                orderlisttwomsgBtckwl.setVisibility(View.GONE);
                                orderlisttwomsgBtycshn.setVisibility(View.GONE);
                                orderlisttwomsgBtqrsh.setVisibility(View.GONE);
                                orderlisttwomsgButton.setVisibility(View.GONE);
                            }else if(detailList.get(0).status.equals("3")){
                                orderlisttwomsgTitle.setText("已发货");
                                orderlisttwomsgBtckwl.setVisibility(View.VISIBLE);
                                orderlisttwomsgBtycshn.setVisibility(View.VISIBLE);
                                orderlisttwomsgBtqrsh.setVisibility(View.VISIBLE);
                                orderlisttwomsgButton.setVisibility(View.GONE);
                            }else if(detailList.get(0).status.equals("4")){
                                orderlisttwomsgTitle.setText("已完成");
                                orderlisttwomsgBtckwl.setVisibility(View.VISIBLE);
                                orderlisttwomsgBtycshn.setVisibility(View.GONE);
                                orderlisttwomsgBtqrsh.setVisibility(View.GONE);
                                orderlisttwomsgButton.setVisibility(View.GONE);
                            }else if(detailList.get(0).status.equals("5")){
                                orderlisttwomsgTitle.setText("已评价");
                                orderlisttwomsgBtckwl.setVisibility(View.VISIBLE);
                                orderlisttwomsgBtycshn.setVisibility(View.GONE);
                                orderlisttwomsgBtqrsh.setVisibility(View.GONE);
                                orderlisttwomsgButton.setVisibility(View.GONE);
                            }else if(detailList.get(0).status.equals("6")){
                                orderlisttwomsgTitle.setText("已申请退款");
                                orderlisttwomsgBtckwl.setVisibility(View.VISIBLE);
                                orderlisttwomsgBtycshn.setVisibility(View.GONE);
                                orderlisttwomsgBtqrsh.setVisibility(View.GONE);
                                orderlisttwomsgButton.setVisibility(View.GONE);
                            }else if(detailList.get(0).status.equals("7")){
                                orderlisttwomsgTitle.setText("已同意退货");
                                orderlisttwomsgBtckwl.setVisibility(View.VISIBLE);
                                orderlisttwomsgBtycshn.setVisibility(View.GONE);
                                orderlisttwomsgBtqrsh.setVisibility(View.GONE);
                                orderlisttwomsgButton.setVisibility(View.GONE);
                            }else if(detailList.get(0).status.equals("8")){
                                orderlisttwomsgTitle.setText("拒绝退货");
                                orderlisttwomsgBtckwl.setVisibility(View.VISIBLE);
                                orderlisttwomsgBtycshn.setVisibility(View.GONE);
                                orderlisttwomsgBtqrsh.setVisibility(View.GONE);
                                orderlisttwomsgButton.setVisibility(View.GONE);
                            }
                            else if(detailList.get(0).status.equals("9")){
                                orderlisttwomsgTitle.setText("同意退款");
                                orderlisttwomsgBtckwl.setVisibility(View.VISIBLE);
                                orderlisttwomsgBtycshn.setVisibility(View.GONE);
                                orderlisttwomsgBtqrsh.setVisibility(View.GONE);
                                orderlisttwomsgButton.setVisibility(View.GONE);
                                // Only the text changes here; the view was set to GONE on the line
                                // above.
                                orderlisttwomsgButton.setText("填写快递单号");
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Left empty; views, listeners, extras and the first load are all set up in initView.
     */
    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onClick(View view) {
        // Dispatches on the id of the clicked view; the back row closes the screen and the two
        // receipt views send their requests.
        switch (view.getId()) {
            case R.id.orderlisttwomsg_lyback:
                finish();
                break;
            case R.id.orderlisttwomsg_btqrsh:
                //确认收货
                confirmReceipt();
                break;
            case R.id.orderlisttwomsg_btycsh:
                //延迟收货
                delayReceiving();
                break;
        }
    }

    //确认收货
    public void confirmReceipt() {
        // Needs a loaded item entry for its order_detail_id; a click before the first load
        // finishes does nothing.
        if (detailList == null || detailList.isEmpty()) {
            return;
        }
        // Sends the saved token with the id of the displayed item entry, entry 0.
        OkHttpClient client = new OkHttpClient();
        FormBody formBody = new FormBody.Builder()
                .add("token", token)
                .add("order_detail_id", detailList.get(0).order_detail_id)
                .build();
        Request request = new Request.Builder()
                .url("https://www.shop.example/app.php?c=PointOrder&a=confirmOrder")
                .post(formBody)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showToast("网络错误");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String json = response.body().string();
                try {
                    JSONObject object = new JSONObject(json);
                    final String code = object.getString("code");
                    final String msg = object.getString("msg");
                    // Both branches toast the server's msg, whatever the code; the screen is not
                    // reloaded, so the new status shows on the next load.
                    if ("0".equals(code)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(OrderlisttwoMsgActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(OrderlisttwoMsgActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    //延迟收货
    public void delayReceiving() {
        // Same guard as confirmReceipt: without a loaded entry there is no order_detail_id to
        // send.
        if (detailList == null || detailList.isEmpty()) {
            return;
        }
        // Same request shape as confirmReceipt, token plus entry 0's order_detail_id, posted to
        // the delayReceiving action.
        OkHttpClient client = new OkHttpClient();
        FormBody formBody = new FormBody.Builder()
                .add("token", token)
                .add("order_detail_id", detailList.get(0).order_detail_id)
                .build();
        Request request = new Request.Builder()
                .url("https://www.shop.example/app.php?c=PointOrder&a=delayReceiving")
                .post(formBody)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showToast("网络错误");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String json = response.body().string();
                try {
                    JSONObject object = new JSONObject(json);
                    final String code = object.getString("code");
                    final String msg = object.getString("msg");
                    // As in confirmReceipt, the server's msg is shown whether the code is "0" or
                    // not, and the views keep their current values.
                    if ("0".equals(code)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(OrderlisttwoMsgActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(OrderlisttwoMsgActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs when the user comes back to this screen, so loadOrderMsg fetches the order again and
     * resets the title and buttons from its current status.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        loadOrderMsg();
    }
}
