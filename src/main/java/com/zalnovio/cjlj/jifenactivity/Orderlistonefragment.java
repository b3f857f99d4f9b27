/*
 * Loads the user's order list without any status filter and shows it in a ListView; tapping a row
 * opens the order detail screen. onCreateView inflates the layout and calls initView, which reads
 * the stored token and calls loadOrders. loadOrders posts the token through OkHttp and returns at
 * once. The background callback turns data.list into Orderlistbean objects and then moves to the
 * UI thread to set the adapter and row clicks. The same orders list backs the adapter and the
 * click lookup.
 */
package com.zalnovio.cjlj.jifenactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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

public class Orderlistonefragment extends Fragment {
    View rootView;
    private ListView listView;
    /**
     * This is the list the callback fills and the adapter displays; a row's position is also its
     * index here.
     */
    List<Orderlistbean> orders;
    OrderListAdapter adapter;
    /**
     * Read once per view creation in initView, before loadOrders runs, because loadOrders puts it
     * into the form.
     */
    private String token;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept in rootView so that initView can look up the ListView inside
        // it.
        rootView = inflater.inflate(R.layout.fragment_orderlistonefragment, container, false);
        initView();
        return rootView;
    }

    public void initView(){
        listView = rootView.findViewById(R.id.orderone_listview);
        // When nothing is stored under "token", the empty default is still sent as the form value.
        token= SpUtil.getString(getContext(),"token","");
        // Each creation of this view starts a fresh request; no result is cached between views.
        loadOrders();
    }

    public void loadOrders(){
        // The list is replaced rather than cleared, so the adapter bound by an earlier load keeps
        // its own list.
        orders = new ArrayList<>();
        // 创建OkHttpClient对象
        OkHttpClient client = new OkHttpClient();
        //创建一个RequestBody(参数),可以用add添加键值对
        FormBody body = new FormBody.Builder()
                .add("token", token)
                .build();
        // Unlike the sibling fragments, this form carries only the token and no status field, so
        // the server applies no status filter.
        Request request = new Request.Builder()
                .url("https://api.example/app.php?c=PointOrder&a=getOrderList")
                .post(body)  //传参数
                .build();

        // The request runs asynchronously; onFailure and onResponse are both called on a
        // background thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A null activity means the fragment is detached, and the toast is skipped instead
                // of failing on a null cast.
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).showToast("网络错误");
                }
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //获得返回体
                final String data = response.body().string();
                // Any JSON mismatch in the body jumps to the catch, and nothing is bound to the
                // ListView.
                try {
                    // The HTTP status is not checked; whatever body arrives is parsed, and an
                    // error page fails here as JSONException.
                    JSONObject jsonObject = new JSONObject(data);
                    JSONObject jsonObject2 = jsonObject.getJSONObject("data");
                    JSONArray jsonArray = jsonObject2.getJSONArray("list");
                    // Items are copied in array order, so the list position matches the server's
                    // order.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject orderObject = (JSONObject) jsonArray.get(i);
                        // Every field is read with getString; one absent key in any item aborts
                        // the whole loop through JSONException.
                        Orderlistbean or = new Orderlistbean();
                        or.order_detail_id = orderObject.getString("order_detail_id");   //0
                        or.order_id = orderObject.getString("order_id");    //1
                        or.order_num = orderObject.getString("order_num");  //2
                        or.merchant_id = orderObject.getString("merchant_id");  //3
                        or.user_id = orderObject.getString("user_id");  //4
                        or.goods_id = orderObject.getString("goods_id");    //5
                        or.goods_name = orderObject.getString("goods_name");    //6
                        or.sku = orderObject.getString("sku");  //7
                        or.price = orderObject.getString("price");  //8
                        or.num = orderObject.getString("num");      //9
                        or.allprice = orderObject.getString("allprice");   //10
                        or.img = orderObject.getString("img");   //11
                        or.status = orderObject.getString("status");  //12
                        or.create_time =orderObject.getString("create_time");   //13
                        or.pay_time = orderObject.getString("pay_time");  //14
                        or.deliver_time = orderObject.getString("deliver_time");   //15
                        or.finish_time = orderObject.getString("finish_time");   //16
                        or.comment_time = orderObject.getString("comment_time");   //17
                        or.refund_time = orderObject.getString("refund_time");   //18
                        or.refund_success_time = orderObject.getString("refund_success_time");   //19
                        or.refund_fail_time = orderObject.getString("refund_fail_time");   //20
                        or.refund_success_time2 = orderObject.getString("refund_success_time2"); //21
                        or.drawback_reason = orderObject.getString("drawback_reason");   //22
                        or.drawback_img = orderObject.getString("drawback_img");  //23
                        or.drawback_refuse_reason = orderObject.getString("drawback_refuse_reason");   //24
                        or.refund_express_number = orderObject.getString("refund_express_number");    //25

                        // The item is added only after all 26 fields were read without error.
                        orders.add(or);
                    }
                    // The activity is read once and kept in a final local, so the Runnable uses
                    // the same instance that passed the null check.
                    final Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    // Binding is posted to the main thread because views must not be changed from
                    // OkHttp's worker thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A new adapter is built on each successful load and replaces any
                            // earlier one on the ListView.
                            adapter = new OrderListAdapter(activity,orders);
                            listView.setAdapter(adapter);
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // The detail screen gets the order id and order detail id of
                                    // the item at the tapped position.
                                    Intent intent = new Intent(getActivity(), OrderlisttwoMsgActivity.class);
                                    intent.putExtra("orderid",orders.get(position).order_id);
                                    intent.putExtra("orderdetailid",orders.get(position).order_detail_id);
                                    startActivity(intent);
                                }
                            });

                        }
                    });
                } catch (JSONException e) {
                    // On a parse failure the stack trace is printed and the screen shows no rows.
                    e.printStackTrace();
                }


            }
        });
    }


}
