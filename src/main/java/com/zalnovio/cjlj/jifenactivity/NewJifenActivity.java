/*
 * Shows the points-shop home screen: a banner carousel and a paged grid of goods, with
 * pull-to-refresh, load-more, and buttons for the cart, a full list screen and back. initView
 * wires the views, then starts loadBanners and the first loadGoods. loadGoods posts the page
 * number with a size of 10 and parses data.list on the OkHttp thread. On the UI thread it then
 * replaces goodsList for page 1 or appends to it, skipping answers whose page no longer matches
 * pageIndex. The grid adapter holds the same goodsList, so each change needs only
 * notifyDataSetChanged.
 */
package com.zalnovio.cjlj.jifenactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.msebera.android.httpclient.Header;

import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.zalnovio.cjlj.R;
import com.zalnovio.cjlj.base.BaseActivity;
import com.zalnovio.cjlj.bean.BannerBean;
import com.zalnovio.cjlj.net.HttpClient;
import com.zalnovio.cjlj.net.ResponseCallback;
import com.zalnovio.cjlj.jifenadapter.JifenGoodsAdapter;
import com.zalnovio.cjlj.jifenbean.Jifengoodslistbean;
import com.zalnovio.cjlj.utils.RoundedCornersTransform;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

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

public class NewJifenActivity extends BaseActivity implements View.OnClickListener {

    private GridView gridView;
    private JifenGoodsAdapter goodsAdapter;
    /**
     * Shared with goodsAdapter and read by the item click handler; loadGoods changes it only
     * inside its UI-thread runnable.
     */
    private List<Jifengoodslistbean> goodsList = new ArrayList<>();
    /**
     * Starts at 1. Refresh resets it to 1, load-more increments it before the request, and a
     * failed load-more that is still the latest request steps it back.
     */
    private int pageIndex = 1;                                    // 页码
    private ImageView cartImage;
    SmartRefreshLayout refreshLayout;
    private TextView moreButton;
    private LinearLayout backLayout;
    /**
     * Holds the last successful banner response; loadBanners rebuilds the image URLs from it.
     */
    private List<BannerBean> bannerList = new ArrayList<>();
    private Banner banner;
    @Override
    protected void initView() {
        // On API 21 and above, content is laid out under a transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_new_jifen);
        gridView = (GridView) findViewById(R.id.newjifen_mygridview);
        moreButton = (TextView) findViewById(R.id.newjifen_more);
        backLayout = (LinearLayout) findViewById(R.id.newjifen_lyback);
        cartImage = (ImageView) findViewById(R.id.newjifen_gocart);
        banner = (Banner) findViewById(R.id.banner);
        banner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                // Skips the load when the context is missing or its Activity is already destroyed,
                // since Glide rejects loads for a destroyed Activity.
                if (context != null && !((Activity) context).isDestroyed())
                    Glide.with(context).load(path).asBitmap().skipMemoryCache(false).centerCrop().placeholder(R.drawable.no_banner).transform(new RoundedCornersTransform(context, 8.0F)).into(imageView);
            }
        });

        banner.setBannerStyle(1);
        banner.setIndicatorGravity(7);  // 小圆点


        refreshLayout = (SmartRefreshLayout) findViewById(R.id.newjifen_refresh);
        cartImage.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        // The adapter gets the still-empty goodsList here; later loads fill that same list in
        // place.
        goodsAdapter = new JifenGoodsAdapter(NewJifenActivity.this,goodsList);
        gridView.setAdapter(goodsAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(NewJifenActivity.this, JifenShopMsgActivity.class);
                // Position i indexes goodsList directly, and that item's goods_id goes to the
                // detail screen under the key "goodid".
                intent.putExtra("goodid",goodsList.get(i).goods_id);
                startActivity(intent);
            }
        });

        loadBanners();
        loadGoods();
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // Restarting at page 1 makes the response clear the list before adding.
                pageIndex = 1;
                loadGoods();
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The page is advanced before the request so that loadGoods sends it and tags the
                // response with it.
                pageIndex++;
                loadGoods();
            }
        });
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {



    }

    public void loadGoods() {
        //PointGoods
        // Each request fills its own list, and an answer for a page that is no longer asked for is dropped.
        final List<Jifengoodslistbean> loadedGoods = new ArrayList<>();
        // Records which page this request asks for; it is compared with pageIndex later to detect
        // stale answers and to decide on rollback.
        final int page = pageIndex;
        OkHttpClient okHttpClient = new OkHttpClient();

        FormBody requestBody = new FormBody.Builder()
                .add("p",""+pageIndex)
                .add("per","10")
                .build();
        Request request = new Request.Builder()
                .url("https://www.mall.example/app.php?c=PointGoods&a=getGoodsList")
                .post(requestBody)
                .build();
        final Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Both the refresh and load-more indicators are ended whether or not the request
                // succeeded.
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadmore();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Rolls back only a load-more page that is still the latest request; page
                        // 1 and superseded pages leave pageIndex alone. For example, if load-more
                        // to page 3 fails while pageIndex is 3, it returns to 2, and the next
                        // load-more asks for page 3 again.
                        if (page > 1 && page == pageIndex) {
                            pageIndex--;
                        }
                    }
                });
                showToast("网络错误");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadmore();
                }
                // A missing key throws JSONException, which is only printed; goodsList stays
                // untouched because items are collected in loadedGoods first.
                String responseString = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    JSONObject dataObj = jsonObject.getJSONObject("data");
                    JSONArray jsonArray = dataObj.getJSONArray("list");
                    int len = jsonArray.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
                        Jifengoodslistbean goodslist = new Jifengoodslistbean();
                        goodslist.goods_id = jsonObject1.getString("goods_id");
                        goodslist.merchant_id = jsonObject1.getString("merchant_id");
                        goodslist.cat_id = jsonObject1.getString("cat_id");
                        goodslist.goods_name = jsonObject1.getString("goods_name");
                        goodslist.goods_code = jsonObject1.getString("goods_code");
                        goodslist.img = jsonObject1.getString("img");
                        goodslist.tmp_img = jsonObject1.getString("tmp_img");
                        goodslist.clicknum = jsonObject1.getString("clicknum");
                        goodslist.old_price = jsonObject1.getString("old_price");
                        goodslist.price = jsonObject1.getString("price");
                        goodslist.inventory = jsonObject1.getString("inventory");
                        goodslist.sales_volume = jsonObject1.getString("sales_volume");
                        goodslist.virtual_volume = jsonObject1.getString("virtual_volume");
                        loadedGoods.add(goodslist);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (page != pageIndex) {
                                return;
                            }
                            // Page 1 replaces the grid contents, and later pages append in server
                            // order.
                            if (pageIndex == 1) {
                                goodsList.clear();
                            }
                            goodsList.addAll(loadedGoods);
                            goodsAdapter.notifyDataSetChanged();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Requests banners for cat_id 6 through HttpClient. On a success response it replaces
     * bannerList and restarts the carousel with full image URLs.
     */
    public void loadBanners() {
        RequestParams params = new RequestParams();
        params.put("cat_id", 6);
        HttpClient.request("https://api.shop.example/app.php?c=Banner&a=getBannerList", params, new ResponseCallback<BannerBean>(new TypeToken<com.zalnovio.cjlj.bean.Response<BannerBean>>() {
        }) {
            @Override
            public void onSuccess(int code, com.zalnovio.cjlj.bean.Response<BannerBean> response) {
                if (response.isSuccess()) {
                    bannerList.clear();
                    bannerList.addAll(response.getData().getList());
                    List<String> images = new ArrayList<>();
                    for (int i = 0; i < bannerList.size(); i++) {
                        // Each banner's img is prefixed with the image host to form an absolute
                        // URL.
                        images.add("http://www.pointshop.example" + bannerList.get(i).getImg());
                    }
                    banner.update(images);
                    banner.start();
                } else {
                    // A non-success response shows its msg; transport failures below are ignored,
                    // leaving the banner as it was.
                    showMessage(response.getMsg());
                }
            }

            @Override
            public void onFailure(int code, Header[] headers, String responseString, Throwable throwable) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.newjifen_more:
                Intent intentSearch = new Intent(this,JIfenShoplistActivity.class);
                // An empty edittop extra is passed to the list screen.
                intentSearch.putExtra("edittop","");
                startActivity(intentSearch);
                break;
            case R.id.newjifen_gocart:
                Intent intent = new Intent(this, JifenGoodCartActivity.class);
                startActivity(intent);
                break;
            case R.id.newjifen_lyback:
                finish();
                break;
        }
    }
}
