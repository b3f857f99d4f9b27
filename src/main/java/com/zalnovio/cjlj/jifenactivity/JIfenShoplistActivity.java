/*
 * Shows one filtered goods list in a grid, with pull-to-refresh and load-more. initView wires the
 * views and starts the first load. A refresh sets pageNumber back to 1 before loading, and
 * load-more requests pageNumber as it stands. loadGoods picks a form body by the "edittop" extra,
 * posts it, and parses the answer on the OkHttp thread. On the UI thread, it keeps the answer only
 * if pageNumber has not changed since the request, then replaces or extends goodsList and rebuilds
 * the adapter and tap handler. Tapping a goods cell opens JifenShopMsgActivity with that item's
 * goods_id as "goodid".
 */
package com.zalnovio.cjlj.jifenactivity;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnovio.cjlj.R;
import com.zalnovio.cjlj.base.BaseActivity;
import com.zalnovio.cjlj.jifenadapter.JifenGoodsAdapter;
import com.zalnovio.cjlj.jifenbean.Jifengoodslistbean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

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

/**
 * Lists goods filtered by the "edittop" extra. "ss" searches by the "name" extra, "jp" selects top
 * goods, "cz" selects sale goods, and any other value lists all goods. Goods load 10 per page,
 * with each later page appended to goodsList; a refresh loads the first page again.
 */
public class JIfenShoplistActivity extends BaseActivity{
    private LinearLayout backLayout;
    private GridView gridView;
    private JifenGoodsAdapter goodsAdapter;
    SmartRefreshLayout refreshLayout;
    /**
     * Holds every accepted page. It is cleared only when a page-1 answer is applied, so old rows
     * stay visible until a refresh's answer arrives.
     */
    private List<Jifengoodslistbean> goodsList = new ArrayList<>();
    private TextView titleView;
    /**
     * This is the next page to request. It starts at 1 and goes back to 1 on a refresh, so every
     * other loadGoods call asks for the page after the last one loaded.
     */
    private int pageNumber = 1;


    //布局
    @Override
    protected void initView() {
        setContentView(R.layout.activity_jifen_shoplist);
        gridView = (GridView) findViewById(R.id.jifenshoplist_mygridview);
        backLayout = (LinearLayout) findViewById(R.id.jifenshoplist_lyback);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.jifenshoplist_refresh);
        titleView = (TextView) findViewById(R.id.jifenshoplist_title);
        backLayout.setOnClickListener(new View.OnClickListener() {//返回键
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The first load uses pageNumber 1, so its answer takes the first-page branch.
        loadGoods();//网络获取商品





        //刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // pageNumber is reset before loading so the answer replaces the list instead of
                // being appended.
                pageNumber = 1;
                loadGoods();
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // No reset here, so this requests the page after the last one accepted.
                loadGoods();//刷新数据
            }
        });


    }

    /**
     * 加载网咯的商品
     */
    public void loadGoods(){
        // Each request fills its own list, and an answer for a page that is no longer asked for is dropped.
        final List<Jifengoodslistbean> pageGoods = new ArrayList<>();
        // Captured so the UI callback can tell whether a newer refresh or load has moved
        // pageNumber since this request.
        final int page = pageNumber;
        OkHttpClient client = new OkHttpClient();
        FormBody body;
        // The extra is read on every call. The "jp" and "cz" branches also set the title each
        // time, while "ss" leaves the title as laid out and filters by the "name" extra.
        if(getIntent().getStringExtra("edittop").equals("ss")){
            body = new FormBody.Builder()
                    .add("goods_name",getIntent().getStringExtra("name"))
                    .add("p",""+pageNumber)
                    .add("per","10")
                    .build();
        }else if(getIntent().getStringExtra("edittop").equals("jp")){
            titleView.setText("精品区");
            body = new FormBody.Builder()
                    .add("is_top","Y")
                    .add("p",""+pageNumber)
                    .add("per","10")
                    .build();
        }else if(getIntent().getStringExtra("edittop").equals("cz")){
            titleView.setText("超值区");
            body = new FormBody.Builder()
                    .add("is_sale","Y")
                    .add("p",""+pageNumber)
                    .add("per","10")
                    .build();
        }else{
            // With no filter field, only paging is sent.
            body = new FormBody.Builder()
                    .add("p",""+pageNumber)
                    .add("per","10")
                    .build();
        }

        // All four modes post to the same endpoint; only the body differs.
        Request request = new Request.Builder()
                .url("http://www.pointmall.example/app.php?c=PointGoods&a=getGoodsList")
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Both indicators are stopped because either a refresh or a load-more could have
                // started this call.
                if(refreshLayout!=null){
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadmore();
                }
                showToast("网络错误");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The indicators stop before the body is read, so a parse error does not leave
                // them spinning.
                if(refreshLayout!=null){
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadmore();
                }
                String jsonData = response.body().string();
                try {
                    JSONObject jObject = new JSONObject(jsonData);
                    JSONObject data = jObject.getJSONObject("data");
                    JSONArray listTop = data.getJSONArray("list");
                    // A missing key makes getString throw JSONException, so the whole page is
                    // dropped and pageNumber stays the same, and the next load-more retries it.
                    for (int i = 0, len = listTop.length(); i < len; i++) {
                        JSONObject object = (JSONObject) listTop.get(i);
                        Jifengoodslistbean item = new Jifengoodslistbean();
                        item.goods_id = object.getString("goods_id");
                        item.merchant_id = object.getString("merchant_id");
                        item.cat_id = object.getString("cat_id");
                        item.goods_name = object.getString("goods_name");
                        item.goods_code = object.getString("goods_code");
                        item.img = object.getString("img");
                        item.tmp_img = object.getString("tmp_img");
                        item.clicknum = object.getString("clicknum");
                        item.old_price = object.getString("old_price");
                        item.price = object.getString("price");
                        item.inventory = object.getString("inventory");
                        item.sales_volume = object.getString("sales_volume");
                        item.virtual_volume = object.getString("virtual_volume");
                        pageGoods.add(item);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Example: load-more asks for page 2, and a refresh then sets
                            // pageNumber to 1 before that answer comes. The page-2 answer no
                            // longer matches and is dropped.
                            if (page != pageNumber) {
                                return;
                            }
                            // Later pages are appended, and the adapter is rebuilt over goodsList
                            // so the grid shows every page loaded so far.
                            if(pageNumber!=1){//集合在第二次加载的时候，累加展示
                                goodsList.addAll(pageGoods);
                                pageNumber++;
                                goodsAdapter = new JifenGoodsAdapter(JIfenShoplistActivity.this,goodsList);
                                gridView.setAdapter(goodsAdapter);
                                //全局商品点击跳转
                                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                        Intent intent = new Intent(JIfenShoplistActivity.this,JifenShopMsgActivity.class);
                                        // The tap position indexes goodsList, the list this
                                        // adapter shows.
                                        intent.putExtra("goodid",goodsList.get(i).goods_id);
                                        startActivity(intent);
                                    }
                                });
                            }else{//第一次加载商品
                                // Clearing first makes a refresh replace old rows. The adapter
                                // below shows pageGoods, which now holds the same items as
                                // goodsList.
                                goodsList.clear();
                                goodsList.addAll(pageGoods);
                                // pageNumber goes from 1 to 2, so the next load-more asks for the
                                // second page.
                                pageNumber++;
                                goodsAdapter = new JifenGoodsAdapter(JIfenShoplistActivity.this,pageGoods);
                                gridView.setAdapter(goodsAdapter);
                                //全局商品点击跳转
                                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                        Intent intent = new Intent(JIfenShoplistActivity.this,JifenShopMsgActivity.class);
                                        intent.putExtra("goodid",pageGoods.get(i).goods_id);
                                        startActivity(intent);
                                    }
                                });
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
     * Setup is done in initView, so these hooks are left empty.
     */
    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }
}
