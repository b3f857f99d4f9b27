/*
 * Shows a points order for confirmation and submits it in one of two modes chosen by the "state"
 * intent extra. "2" is a single item described by intent extras, and "1" is a list of cart entries
 * passed as a serializable list. initView fills the summary views and, in cart mode, also totals
 * postage and builds the JSON goods list. The user must pick an address through AddressActivity,
 * and the result lands in selectedAddress through onActivityResult. Submit posts a form with
 * OkHttp, and the callback moves back to the UI thread to open either the payment-type screen or
 * the order list.
 */
package com.zalnovio.cjlj.jifenactivity;

import android.content.Intent;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zalnovio.cjlj.R;
import com.zalnovio.cjlj.util.SpUtil;
import com.zalnovio.cjlj.base.BaseActivity;
import com.zalnovio.cjlj.common.GlobalData;
import com.zalnovio.cjlj.jifenadapter.ConfirmOrderAdapter;
import com.zalnovio.cjlj.jifenbean.AddressBean;
import com.zalnovio.cjlj.jifenbean.Itemhh;
import com.zalnovio.cjlj.jifenbean.JifenGoodcartlistbean;
import com.zalnovio.cjlj.jifenbean.SetCartlistbean;
import com.lljjcoder.style.citylist.Toast.ToastUtils;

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

//确认订单（积分）

public class ConfirmOrderActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout addressListLayout;
    private LinearLayout addAddressLayout;
    private LinearLayout backLayout;
    /**
     * Clicking it opens address selection; once an address is picked, its text is replaced with
     * formatted HTML.
     */
    TextView addressText;        // 显示地址哪部分
    /**
     * Null until onActivityResult receives a pick; the submit button refuses to post while it is
     * null.
     */
    private AddressBean selectedAddress;         // 地址

    private TextView allJifenView;
    private TextView allJifensView;
    private TextView submitButton;

    private ListView listView;       //进行listview操作
    /**
     * Filled in cart mode only, with one shopcart_id/goods_num pair per goods entry; it is the
     * input to cartJson.
     */
    List<SetCartlistbean> cartList;      //进行set操作
    List<JifenGoodcartlistbean> goodsList;           // 直接购物车
    ConfirmOrderAdapter adapter;  // 直接购物车
    JSONArray cartJson;
    /**
     * The serialized cart, e.g. [{"shopcart_id":"5","goods_num":"2"}], sent as the goodslist form
     * field.
     */
    String goodsListJson;

    private TextView postageLabel;
    private TextView postageView;   // 邮费
    private EditText remarkEdit;
    private String token;

    /**
     * Any value other than "1" or "2" leaves both layouts as inflated, and the submit button then
     * posts nothing.
     */
    private String state;   //区分购物车和提交订单 1-购物车 2-单件

    private TextView nameView;
    private TextView typeView;
    private TextView jifenView;
    private TextView numView;
    private ImageView imgView;
    private LinearLayout listLayout;
    private LinearLayout itemLayout;


    /**
     * Cart-mode total, taken as a string from the caller rather than computed here.
     */
    String allJifen = "";
    /**
     * Set in cart mode when any entry's postage is not "0.00"; after a successful cart order it
     * decides which screen opens next.
     */
    boolean hasPostage = false;
    /**
     * Sum of postage times quantity over the cart entries.
     */
    float postageTotal = 0;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_confirm_order);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        addressListLayout = (LinearLayout) findViewById(R.id.confirmorder_addresslist);
        addAddressLayout = (LinearLayout) findViewById(R.id.confirmorder_addaddress);
        backLayout = (LinearLayout) findViewById(R.id.confirmorder_lyback);
        addressText = (TextView) findViewById(R.id.txt_address);


        allJifenView = (TextView) findViewById(R.id.confirmorder_alljifen);
        allJifensView = (TextView) findViewById(R.id.confirmorder_alljifens);
        submitButton = (TextView) findViewById(R.id.confirmorder_button);
        listView = (ListView) findViewById(R.id.confirmorder_listview);
        postageLabel = (TextView) findViewById(R.id.confirmorder_tvther);
        remarkEdit = (EditText) findViewById(R.id.confirmorder_liuyan);

        nameView = (TextView) findViewById(R.id.confirm_name);
        typeView = (TextView) findViewById(R.id.confirm_type);
        jifenView = (TextView) findViewById(R.id.confirm_jifen);
        numView = (TextView) findViewById(R.id.confirm_num);
        imgView = (ImageView) findViewById(R.id.confirm_img);
        listLayout = (LinearLayout) findViewById(R.id.confirm_lylistv);
        itemLayout = (LinearLayout) findViewById(R.id.confirm_lyitem);
        postageView = (TextView) findViewById(R.id.confirmorder_youfei);


        addressListLayout.setOnClickListener(this);
        addAddressLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        addressText.setOnClickListener(this);

        // The token is read once, defaults to an empty string when none is stored, and is sent
        // unchanged in every order request.
        token = SpUtil.getString(ConfirmOrderActivity.this, "token", "");

        Intent intent = getIntent();
        state = intent.getStringExtra("state");

        if(state.equals("2")){
            listLayout.setVisibility(View.GONE);
            itemLayout.setVisibility(View.VISIBLE);

            // The total is unit points times quantity, parsed from string extras: jifen "150" and
            // num "2" give 300. A non-numeric extra throws NumberFormatException here.
            allJifenView.setText((Integer.parseInt(getIntent().getStringExtra("jifen"))*Integer.parseInt(getIntent().getStringExtra("num")))+"积分");
            allJifensView.setText((Integer.parseInt(getIntent().getStringExtra("jifen"))*Integer.parseInt(getIntent().getStringExtra("num")))+"积分");
            numView.setText("x"+getIntent().getStringExtra("num"));

            nameView.setText(getIntent().getStringExtra("name"));
            // In single mode the postage is shown exactly as passed in, not computed.
            postageView.setText(getIntent().getStringExtra("youfei"));
            jifenView.setText(getIntent().getStringExtra("jifen"));
            postageLabel.setText("共1件商品  共计:");

            // The imgs extra is a path appended to a fixed base address.
            Glide.with(ConfirmOrderActivity.this)
                    .load("http://www.mall.example"+getIntent().getStringExtra("imgs"))
                    .into(imgView);

            List<Itemhh> list=new ArrayList<>();
            // The type extra is a JSON array of attribute_id/value objects, and only the values
            // are shown, each followed by two spaces. Values "Red" and "L" give "Red  L  ".
            // Malformed JSON leaves typeView unchanged.
            if (getIntent().getStringExtra("type")!=null) {
                try {
                    JSONArray items = new JSONArray(getIntent().getStringExtra("type"));
                    for (int j = 0; j < items.length(); j++) {
                        JSONObject it = items.getJSONObject(j);
                        Itemhh p = new Itemhh();
                        p.attribute_id = it.getString("attribute_id");
                        p.value = it.getString("value");
                        list.add(p);
                    }
                    String data = "";
                    for (int k = 0; k < list.size(); k++) {
                        data += list.get(k).value + "  ";
                    }
                    typeView.setText(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }else if(state.equals("1")){
            listLayout.setVisibility(View.VISIBLE);
            itemLayout.setVisibility(View.GONE);
            // Unchecked cast of the serializable extra; each entry supplies id, goods_num and
            // postage below.
            goodsList = (List<JifenGoodcartlistbean>) intent.getSerializableExtra("shoplist");
            allJifen = intent.getStringExtra("alljifen");

            allJifensView.setText(allJifen+"积分");
            allJifenView.setText(allJifen+"积分");
            // The count is the number of entries, not the sum of their quantities.
            postageLabel.setText("共" + goodsList.size() + "件商品  共计:");


            adapter = new ConfirmOrderAdapter(ConfirmOrderActivity.this,goodsList);
            listView.setAdapter(adapter);

            for (int i = 0; i < goodsList.size(); i++) {
                // Entries whose postage string is exactly "0.00" are skipped. Postage "5.00" with
                // goods_num "2" adds 10.0 and sets hasPostage.
                if (!goodsList.get(i).postage.equals("0.00")) {
                    postageTotal += Float.parseFloat(goodsList.get(i).postage) * Float.parseFloat(goodsList.get(i).goods_num);
                    hasPostage = true;
                }
            }

            // Float concatenation prints one or more decimals, e.g. "10.0", not a fixed two.
            postageView.setText(postageTotal + "");


            cartList = new ArrayList<>();
            for (int i = 0; i < goodsList.size(); i++) {
                SetCartlistbean be = new SetCartlistbean();
                be.shopcart_id = goodsList.get(i).id;
                be.goods_num = goodsList.get(i).goods_num;
                cartList.add(be);
            }

            cartJson = new JSONArray();
            for (int i = 0, size = cartList.size(); i < size; i++) {
                JSONObject item = new JSONObject();
                // A JSONException drops only that entry from cartJson.
                try {
                    item.put("shopcart_id", cartList.get(i).shopcart_id);
                    item.put("goods_num", cartList.get(i).goods_num);
                    cartJson.put(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Serialized once here; submitCartOrder sends this string as it stands.
            goodsListJson = cartJson.toString();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirmorder_lyback:
                finish();
                break;

            case R.id.txt_address:
                // Request code 1 is the one onActivityResult matches; the "type" extra is passed
                // through to AddressActivity as "2".
                Intent intent = new Intent(ConfirmOrderActivity.this, AddressActivity.class);
                intent.putExtra("type", "2");
                startActivityForResult(intent, 1);
                break;

            case R.id.confirmorder_button:
                // An address is required before either kind of submission.
                if (selectedAddress == null) {
                    ToastUtils.showShortToast(ConfirmOrderActivity.this, "请选择地址");
                } else if (state.equals("2")) {
                    submitSingleOrder();
                } else if (state.equals("1")) {
                    submitCartOrder();
                }
                break;
        }
    }

    /**
     * Posts the token, goods id, quantity, address id and remark. goods_sku is added only when the
     * type extra is present, and it is sent as the raw JSON string received.
     */
    public void submitSingleOrder(){
        OkHttpClient client = new OkHttpClient();
        FormBody body=null;
        if (getIntent().getStringExtra("type")!=null) {
             body = new FormBody.Builder()
                    .add("token", token)
                    .add("goods_sku", getIntent().getStringExtra("type"))
                    .add("address_id", selectedAddress.id)
                    .add("goods_id",getIntent().getStringExtra("goodid"))
                    .add("remark", remarkEdit.getText().toString())
                    .add("num",getIntent().getStringExtra("num"))
                    .build();
        }else {
             body= new FormBody.Builder()
                    .add("token", token)
                    .add("address_id", selectedAddress.id)
                    .add("goods_id",getIntent().getStringExtra("goodid"))
                    .add("remark", remarkEdit.getText().toString())
                    .add("num",getIntent().getStringExtra("num"))
                    .build();
        }

        Request request = new Request
                .Builder()
                .url("https://www.mall.example/app.php?c=PointOrder&a=order")
                .post(body)
                .build();
        // OkHttp runs these callbacks off the main thread, which is why each UI change below goes
        // through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showToast("网络错误");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once into a string; all parsing works on that copy.
                String responseText = response.body().string();
                Log.d("ConfirmOrderActivity", responseText);
                try {
                    final JSONObject object = new JSONObject(responseText);
                    String code = object.getString("code");
                    final String msg = object.getString("msg");
                    // Code "0" means success, and data must then carry order_num and all_postage.
                    // A missing key throws JSONException, which is only printed, so the user sees
                    // no message.
                    if ("0".equals(code)) {
                        JSONObject data = object.getJSONObject("data");
                        final String ordernum = data.getString("order_num");
                        final String allpost = data.getString("all_postage");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The next screen depends on the youfei extra. "0.00" opens the
                                // order list with type "0"; any other value opens the payment-type
                                // screen with the server's order number and all_postage.
                                if (getIntent().getStringExtra("youfei").equals("0.00")) {
                                    Intent intent = new Intent(ConfirmOrderActivity.this, OrderListActivity.class);
                                    intent.putExtra("type", "0");
                                    startActivity(intent);
                                    Toast.makeText(ConfirmOrderActivity.this, "下单成功", Toast.LENGTH_SHORT).show();
                                } else {
                                    Intent intent = new Intent(ConfirmOrderActivity.this, SelectzhifutypeActivity.class);
                                    intent.putExtra("ordernum", ordernum);
                                    intent.putExtra("allpost", allpost);
                                    startActivity(intent);
                                    Toast.makeText(ConfirmOrderActivity.this, msg, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ConfirmOrderActivity.this, msg, Toast.LENGTH_SHORT).show();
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
     * Posts the prepared goodslist JSON with the address id held in GlobalData rather than
     * selectedAddress.id; success and failure are handled as in the single-item path.
     */
    public void submitCartOrder() {
        OkHttpClient client = new OkHttpClient();
        FormBody body = new FormBody.Builder()
                .add("token", token)
                .add("goodslist", goodsListJson)
                .add("address_id", GlobalData.addressId)
                .add("remark", remarkEdit.getText().toString())
                .build();
        Request request = new Request
                .Builder()
                .url("https://www.mall.example/app.php?c=PointOrder&a=orderByShopcart")
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showToast("网络错误");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseText = response.body().string();
                try {
                    JSONObject object = new JSONObject(responseText);
                    String code = object.getString("code");
                    final String msg = object.getString("msg");
                    if ("0".equals(code)) {
                        JSONObject data = object.getJSONObject("data");
                        final String ordernum = data.getString("order_num");
                        final String allpost = data.getString("all_postage");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The choice of screen rests on hasPostage from initView, not on
                                // the all_postage value returned by the server.
                                if (hasPostage) {
                                    Intent intent = new Intent(ConfirmOrderActivity.this, SelectzhifutypeActivity.class);
                                    intent.putExtra("ordernum", ordernum);
                                    intent.putExtra("allpost", allpost);
                                    startActivity(intent);
                                    Toast.makeText(ConfirmOrderActivity.this, msg, Toast.LENGTH_SHORT).show();
                                } else {
                                    Intent intent = new Intent(ConfirmOrderActivity.this, OrderListActivity.class);
                                    intent.putExtra("type", "0");
                                    startActivity(intent);
                                    Toast.makeText(ConfirmOrderActivity.this, msg, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ConfirmOrderActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //选择地址，绑定数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or another request code leaves any earlier selection unchanged.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // The "address" extra must hold an AddressBean, or this cast throws.
            selectedAddress = (AddressBean) data.getExtras().get("address");

            // Builds three lines: province, city and county in grey, the detailed address in
            // darker text, then consignee and phone in grey, with non-breaking spaces between
            // parts.
            String html = "<font color='#A9A9A9'size='14px'>" + selectedAddress.province + "&nbsp;" + selectedAddress.city + "&nbsp;" + selectedAddress.county +
                    "</font><br/><font color='#333333'size='16px'>" + selectedAddress.detail_address + "</font>" +
                    "<br/><font size='14px'color='#A9A9A9'>" + selectedAddress.consignee + "&nbsp;"+ selectedAddress.contact_number + "</font>" ;


            addressText.setText(Html.fromHtml(html));
        }
    }

    /**
     * Empty; all setup, including reading the intent extras, is done in initView.
     */
    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }
}
