/*
 * Shows the user's points-shop cart and lets them check items, change quantities, delete lines and
 * go to checkout. loadCartList posts the saved token, parses the returned list into goodsList on
 * the network thread, and then, on the UI thread, builds the ShoppingCartAdapter and wires its
 * item callbacks. Every quantity or check change goes through updateTotalPrice, which writes the
 * checked total into the total TextView. The checkout button reads that text back rather than
 * recomputing it. A delete first stores the line's goods_id and goods_sku in fields; deleteGoods
 * then posts them and removes the matching lines once the server answers code "0".
 */
package com.zalnovio.cjlj.jifenactivity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnovio.cjlj.R;
import com.zalnovio.cjlj.util.SpUtil;
import com.zalnovio.cjlj.base.BaseActivity;
import com.zalnovio.cjlj.jifenadapter.ShoppingCartAdapter;
import com.zalnovio.cjlj.jifenbean.JifenGoodcartlistbean;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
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

public class JifenGoodCartActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView;
    private TextView totalPrice;
    private TextView checkoutButton;
    /**
     * Replaced by a new list on each loadCartList call and shared by reference with the adapter;
     * the adapter is built only after the list is filled, so positions reported by the adapter
     * index straight into this list.
     */
    List<JifenGoodcartlistbean> goodsList;
    private ShoppingCartAdapter adapter;
    /**
     * Mirrors the select-all image; onClick flips it only after toggleAllChecked has read the old
     * value, and updateAllCheckState recomputes it when single items change.
     */
    boolean allChecked = false;
    private ImageView allCheckImage;
    private LinearLayout backLayout;
    /**
     * Read once in initView from SpUtil with an empty default, and sent with both the list and the
     * delete requests.
     */
    String token;
    /**
     * Set by the "del" callback just before deleteGoods, which reads these fields for the request
     * and again on success to find the lines to remove.
     */
    private String delGoodsId;
    private String delGoodsSku;
    @Override
    protected void initView() {
        setContentView(R.layout.activity_jifen_good_cart);
        totalPrice = (TextView) findViewById(R.id.jifengoodcart_alljifen);
        checkoutButton = (TextView) findViewById(R.id.jifengoodcart_button);
        allCheckImage = (ImageView) findViewById(R.id.jifengoodcart_allischeck);
        backLayout = (LinearLayout) findViewById(R.id.jifengoodcart_lyback);
        listView = (ListView) findViewById(R.id.jifengoodcart_listview);
        checkoutButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        allCheckImage.setOnClickListener(this);
        // The token must be read before loadCartList runs, because that call puts it in the form
        // body.
        token = SpUtil.getString(this, "token", "");

        loadCartList();
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.jifengoodcart_allischeck:
                // The adapter exists only once the list response has arrived; before that,
                // select-all does nothing.
                if (adapter == null) {
                    break;
                }
                // Both branches call toggleAllChecked while allChecked still holds the old state,
                // then swap the image and flip the flag; flipping first would invert the
                // selection.
                if (allChecked) {
                    toggleAllChecked();
                    allCheckImage.setImageResource(R.drawable.unsel_check);
                    allChecked = !allChecked;
                } else {
                    toggleAllChecked();
                    allCheckImage.setImageResource(R.drawable.sel_check);
                    allChecked = !allChecked;
                }
                break;
            case R.id.jifengoodcart_button:
                List<JifenGoodcartlistbean> checkList = new ArrayList<>();
                // updateTotalPrice writes the literal "0" before summing and overwrites it only
                // when an item is checked, so "0" here means no item is checked.
                String alljifen = totalPrice.getText().toString();
                if (!alljifen.equals("0")) {
                    // Collects the checked beans in list order.
                    for (int i = 0; i < goodsList.size(); i++) {
                        if (goodsList.get(i).ischeck) {
                            checkList.add(goodsList.get(i));
                        }
                    }
                    Intent intent = new Intent(this, ConfirmOrderActivity.class);
                    intent.putExtra("state", "1");
                    // The ArrayList is passed as a Serializable extra, so the beans go through
                    // Java serialization; state "1" and the total string travel with it.
                    intent.putExtra("shoplist", (Serializable) checkList);
                    intent.putExtra("alljifen", alljifen);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "请选择要结算的商品", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.jifengoodcart_lyback:
                finish();
                break;
        }
    }
    /**
     * Posts the token to the cart-list endpoint and fills a fresh goodsList from data.list.
     */
    public void loadCartList() {
        //PointShopcart
        goodsList = new ArrayList<>();
        OkHttpClient okHttpClient = new OkHttpClient();
        FormBody requestBody = new FormBody.Builder()
                .add("token",token)
                .build();

        Request request = new Request.Builder()
                .url("https://www.mall.example/app.php?c=PointShopcart&a=getShopcartList")
                .post(requestBody)
                .build();
        final Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showToast("网络错误");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Parsing runs on OkHttp's callback thread. A missing key throws JSONException,
                // which is only printed; items added before the failure stay in goodsList, but no
                // adapter is built.
                String responseString = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    JSONObject jsonobj = jsonObject.getJSONObject("data");
                    JSONArray jsonArray = jsonobj.getJSONArray("list");
                    int len = jsonArray.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject jsonObj = (JSONObject) jsonArray.get(i);
                        JifenGoodcartlistbean goodscart = new JifenGoodcartlistbean();
                        // Every field is read as a string, counts and prices included; goods_num
                        // and price are parsed later by the quantity and total code.
                        goodscart.id = jsonObj.getString("id");
                        goodscart.user_id = jsonObj.getString("user_id");
                        goodscart.merchant_id = jsonObj.getString("merchant_id");
                        goodscart.goods_id = jsonObj.getString("goods_id");
                        goodscart.goods_num = jsonObj.getString("goods_num");
                        goodscart.goods_name = jsonObj.getString("goods_name");
                        goodscart.img = jsonObj.getString("img");
                        goodscart.tmp_img = jsonObj.getString("tmp_img");
                        goodscart.old_price = jsonObj.getString("old_price");
                        goodscart.price = jsonObj.getString("price");
                        goodscart.clicknum = jsonObj.getString("clicknum");
                        goodscart.inventory = jsonObj.getString("inventory");
                        goodscart.sales_volume = jsonObj.getString("sales_volume");
                        goodscart.virtual_volume = jsonObj.getString("virtual_volume");
                        goodscart.sku_str = jsonObj.getString("sku_str");
                        goodscart.sku_arr = jsonObj.getString("sku_arr");
                        goodscart.goods_sku = jsonObj.getString("goods_sku");
                        goodscart.postage = jsonObj.getString("postage");
                        goodsList.add(goodscart);
                    }
                    // The adapter and its listener are created here on the UI thread, after the
                    // list is complete.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter = new ShoppingCartAdapter(JifenGoodCartActivity.this, goodsList);
                            listView.setAdapter(adapter);
                            // item actions (delete, change quantity, check) reported by the adapter
                            adapter.setOnCartItemListener(new ShoppingCartAdapter.OnCartItemListener() {
                                @Override
                                public void onItemAction(View mView, String entry, boolean status, int position) {
                                    // entry selects the action: "del" deletes the line, "jia" adds
                                    // one to goods_num, "jian" subtracts one, and "ischeck"
                                    // recomputes the selection state.
                                    if (entry.equals("del")) {
                                        delGoodsId = goodsList.get(position).goods_id;
                                        delGoodsSku = goodsList.get(position).goods_sku;
                                        deleteGoods();
                                    } else if (entry.equals("jia")) {
                                        // Quantities are held as strings, so each change parses,
                                        // adjusts and writes back; goods_num "2" becomes "3". The
                                        // total and the list are then refreshed.
                                        int add = Integer.parseInt(goodsList.get(position).goods_num) + 1;
                                        goodsList.get(position).goods_num = add + "";
                                        updateTotalPrice();
                                        adapter.notifyDataSetChanged();
                                    } else if (entry.equals("jian")) {
                                        // A quantity of 1 is left unchanged, so the count never
                                        // drops below 1 through this path.
                                        if (Integer.parseInt(goodsList.get(position).goods_num) != 1) {
                                            int jian = Integer.parseInt(goodsList.get(position).goods_num) - 1;
                                            goodsList.get(position).goods_num = jian + "";
                                            updateTotalPrice();
                                            adapter.notifyDataSetChanged();
                                        }
                                    } else if (entry.equals("ischeck")) {
                                        // Recomputes select-all and the total from the ischeck
                                        // values currently on the beans.
                                        updateAllCheckState();
                                    }
                                }
                            });
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sets every item's ischeck to the opposite of the current allChecked, which the caller has
     * not yet flipped, then recalculates the total and redraws. It needs a non-null adapter, which
     * onClick checks.
     */
    public void toggleAllChecked() {
        if (allChecked) {
            for (int i = 0; i < goodsList.size(); i++) {
                goodsList.get(i).ischeck = false;
            }
            updateTotalPrice();
            adapter.notifyDataSetChanged();
        } else {
            for (int i = 0; i < goodsList.size(); i++) {
                goodsList.get(i).ischeck = true;
            }
            updateTotalPrice();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Counts checked items in order: flag and image become selected only when the count reaches
     * the list size, and any unchecked item resets them. With three items and the second
     * unchecked, the state ends unselected. An empty list leaves both unchanged.
     */
    public void updateAllCheckState() {
        int num1 = 0;
        for (int i = 0; i < goodsList.size(); i++) {
            if (goodsList.get(i).ischeck) {
                num1++;
                if (num1 == goodsList.size()) {
                    allChecked = true;
                    allCheckImage.setImageResource(R.drawable.sel_check);
                }
            } else {
                allChecked = false;
                allCheckImage.setImageResource(R.drawable.unsel_check);
            }
        }
        updateTotalPrice();
    }

    /**
     * Sums price times goods_num over checked items in float, rounding the running sum half-up to
     * two places after each addition. For example, price "2.5" with goods_num "3" gives the label
     * "7.5". A non-numeric price or count makes Float.valueOf throw.
     */
    public void updateTotalPrice() {
        float cartListTotal = 0.00f;
        totalPrice.setText("0");
        for (int i = 0; i < goodsList.size(); i++) {
            if (goodsList.get(i).ischeck) {
                cartListTotal += Float.valueOf(goodsList.get(i).price) * Float.valueOf(goodsList.get(i).goods_num);
                BigDecimal bigDecimal = new BigDecimal(cartListTotal);
                BigDecimal bigDecimal1 = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
                totalPrice.setText(bigDecimal1.doubleValue() + "");
            }
        }
    }

    /**
     * Posts token, delGoodsId and delGoodsSku to the delete endpoint; the "del" callback must have
     * set the two fields first.
     */
    public void deleteGoods() {
        OkHttpClient okHttpClient = new OkHttpClient();
        FormBody requestBody = new FormBody.Builder()
                .add("token", token)
                .add("goods_id", delGoodsId)
                .add("goods_sku", delGoodsSku)
                .build();

        Request request = new Request.Builder()
                .url("https://www.mall.example/app.php?c=PointShopcart&a=delete")
                .post(requestBody)
                .build();
        final Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showToast("网络错误");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseString = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    final String code = jsonObject.getString("code");
                    final String msg = jsonObject.getString("msg");
                    // Only code "0" removes items locally; any other code just shows the server's
                    // msg.
                    if ("0".equals(code)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Walks backwards so removals don't shift indexes still to be
                                // checked; every line with the same goods_id and goods_sku is
                                // removed.
                                for (int i = goodsList.size() - 1; i >= 0; i--) {
                                    if (goodsList.get(i).goods_id.equals(delGoodsId) && goodsList.get(i).goods_sku.equals(delGoodsSku)) {
                                        goodsList.remove(i);
                                    }
                                }
                                adapter.notifyDataSetChanged();
                                // The total is recomputed after removal so a deleted checked item
                                // no longer counts toward it.
                                updateTotalPrice();
                                Toast.makeText(JifenGoodCartActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(JifenGoodCartActivity.this, msg, Toast.LENGTH_SHORT).show();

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
