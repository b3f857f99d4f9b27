/*
 * Shows the point-shop orders whose status is "2". When the view is created, it reads the saved
 * token and posts it with that status to the order-list endpoint. OkHttp handles the response on a
 * background thread, parsing the JSON into Orderlistbean objects; the list is then bound to the
 * ListView on the UI thread through OrderListAdapter. Tapping a row opens OrderlisttwoMsgActivity
 * with that row's order id and order detail id. The orderList field is shared by the parser, the
 * adapter and the click handler.
 */
package com.zalnovio.cjlj.jifenactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalnovio.cjlj.R;
import com.zalnovio.cjlj.base.BaseActivity;
import com.zalnovio.cjlj.util.SpUtil;
import com.zalnovio.cjlj.jifenadapter.OrderListAdapter;
import com.zalnovio.cjlj.jifenbean.Orderlistbean;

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

public class OrderlisttwoFragment extends Fragment {
    View  rootView;
    private ListView listView;
    private String token;
    /**
     * Filled on the network thread and read on the UI thread; list positions match adapter row
     * positions one to one.
     */
    List<Orderlistbean> orderList;
    OrderListAdapter adapter;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is not attached to the container here, because the fragment manager attaches
        // the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_orderlisttwo,container,false);
        initViews();
        return rootView;
    }

    /**
     * Must run after rootView is inflated; listView is looked up before loading so the response
     * callback can bind to it.
     */
    public void initViews(){
        listView = (ListView) rootView.findViewById(R.id.ordertwo_listview);
        // Falls back to an empty string when no token is saved, and that empty value is still
        // sent.
        token = SpUtil.getString(getContext(), "token", "");
        loadOrderList();
    }
    public void loadOrderList(){
        // A fresh list on every call, so a reload never appends to the previous results.
        orderList = new ArrayList<>();
        OkHttpClient client = new OkHttpClient();
        FormBody  body = new FormBody.Builder()
                .add("token",token)
                .add("status","2")
                .build();
        Request request = new Request.Builder()
                .url("https://www.shop.example/app.php?c=PointOrder&a=getOrderList")
                .post(body)
                .build();
        // enqueue returns at once; both callbacks run on an OkHttp worker thread, not the UI
        // thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The fragment may be detached by the time the failure arrives, in which case the
                // toast is skipped; the cast requires the host to be a BaseActivity.
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).showToast("网络错误");
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reads the whole body into memory as one string.
                String string = response.body().string();
                try {
                    JSONObject jo = new JSONObject(string);
                    // getJSONObject, getJSONArray and getString throw JSONException when a key is
                    // missing, so one absent field in any item ends parsing and leaves no adapter
                    // set.
                    JSONObject data = jo.getJSONObject("data");
                    JSONArray list = data.getJSONArray("list");
                    int length = list.length();
                    for (int i = 0; i < length; i++) {
                        // Each array element must be a JSON object, or the cast fails.
                        JSONObject ob = (JSONObject) list.get(i);
                        Orderlistbean orderlistbean = new Orderlistbean();
                        orderlistbean.order_detail_id = ob.getString("order_detail_id");
                        orderlistbean.order_id = ob.getString("order_id");
                        orderlistbean.order_num = ob.getString("order_num");
                        orderlistbean.merchant_id= ob.getString("merchant_id");
                        orderlistbean.user_id= ob.getString("user_id");
                        orderlistbean.goods_id= ob.getString("goods_id");
                        orderlistbean.goods_name= ob.getString("goods_name");
                        orderlistbean.sku= ob.getString("sku");
                        orderlistbean.price= ob.getString("price");
                        orderlistbean.num= ob.getString("num");
                        orderlistbean.allprice= ob.getString("allprice");
                        orderlistbean.img= ob.getString("img");
                        orderlistbean.status= ob.getString("status");
                        orderlistbean.create_time= ob.getString("create_time");
                        orderlistbean.pay_time= ob.getString("pay_time");
                        orderlistbean.deliver_time= ob.getString("deliver_time");
                        orderlistbean.finish_time= ob.getString("finish_time");
                        orderlistbean.comment_time= ob.getString("comment_time");
                        orderlistbean.refund_time= ob.getString("refund_time");
                        orderlistbean.refund_success_time= ob.getString("refund_success_time");
                        orderlistbean.refund_fail_time= ob.getString("refund_fail_time");
                        orderlistbean.refund_success_time2= ob.getString("refund_success_time2");
                        orderlistbean.drawback_reason= ob.getString("drawback_reason");
                        orderlistbean.drawback_img= ob.getString("drawback_img");
                        orderlistbean.drawback_refuse_reason= ob.getString("drawback_refuse_reason");
                        orderlistbean.refund_express_number= ob.getString("refund_express_number");
                        orderList.add(orderlistbean);
                    }
                    // If the fragment is no longer attached, the parsed orders are dropped and the
                    // list stays unchanged.
                    final Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A new adapter is built for each load rather than notifying an
                            // existing one.
                            adapter = new OrderListAdapter(activity,orderList);
                            listView.setAdapter(adapter);
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Intent intent = new Intent(getActivity(), OrderlisttwoMsgActivity.class);
                                    // The tapped position indexes orderList directly; for example,
                                    // tapping the third row (position 2) passes
                                    // orderList.get(2).order_id.
                                    intent.putExtra("orderid",orderList.get(position).order_id);
                                    intent.putExtra("orderdetailid",orderList.get(position).order_detail_id);
                                    startActivity(intent);
                                }
                            });

                        }
                    });
                } catch (JSONException e) {
                    // Malformed responses are only logged, and the user sees no message.
                    e.printStackTrace();
                }
            }
        });
    }
}
