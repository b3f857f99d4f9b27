/*
 * Shows the child categories of the parent id from the "catid" extra as a paged grid in a
 * ViewPager with dot indicators, and below it the goods of the chosen child category, loaded page
 * by page. loadCategories posts the parent id, parses the answer on the OkHttp thread, then on the
 * UI thread builds gridCategories, selects the first child, resets pageIndex and accumulatedGoods,
 * and calls loadGoods and buildPagerViews. Tapping a category cell does the same reset and reload,
 * and load-more calls loadGoods for the next page. selectedCatId and pageIndex are shared between
 * the click handlers and the network callbacks, and decide which goods answer is accepted.
 * currentPage, kept by onPageSelected, turns a tapped cell into an index in catList.
 */
package com.zalnovio.cjlj.jifenactivity;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalnovio.cjlj.Hgridview.GridCategory;
import com.zalnovio.cjlj.Hgridview.GridPageAdapter;
import com.zalnovio.cjlj.Hgridview.MyViewPagerAdapter;
import com.zalnovio.cjlj.R;
import com.zalnovio.cjlj.base.BaseActivity;
import com.zalnovio.cjlj.jifenadapter.JifenGoodsAdapter;
import com.zalnovio.cjlj.jifenbean.Jifengoodslistbean;
import com.zalnovio.cjlj.jifenbean.Jifengoodsnextbean;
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
 * The activity is its own page listener so buildPagerViews can register it, which keeps
 * currentPage and the dots in step with the visible page.
 */
public class JIfenGoodsnextActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private TextView titleView;
    private LinearLayout backLayout;
    /**
     * catId is sent as "pid" for the category request. selectedCatId stays empty until categories
     * arrive, and is the "cat_id" every goods request sends.
     */
    String catId = "",selectedCatId = "";//父分类id和当前选中的分类id
    String itemName;
    /**
     * Built from catList in the same order, so a position in the category grid is also a position
     * in catList.
     */
    private List<GridCategory> gridCategories;//分类集合
    List<Jifengoodsnextbean> catList;//分类集合
    SmartRefreshLayout refreshLayout;
    private List<View> pageViews;
    private ViewGroup pointsContainer;
    /**
     * Holds one dot per pager page, so the array length equals pageCount.
     */
    private ImageView[] dots;
    private int pageCount;
    /**
     * Starts at 0, matching the ViewPager's first page, and is changed only by onPageSelected.
     */
    private int currentPage;
    private ViewPager viewPager;
    private TextView categoryTitleView;

    private GridView gridView;
    private JifenGoodsAdapter goodsAdapter;

    /**
     * Only the category pager uses this, to put eight cells on each page and to offset tapped
     * positions. The goods request sends its own "per" value of "8".
     */
    private int pageSize = 8;//每页显示数量
    /**
     * This is the next goods page to request. It goes back to 1 when the category changes and goes
     * up by one for each accepted answer.
     */
    private int pageIndex = 1;//进入页数
    private ScrollView scrollView;
    /**
     * Holds every accepted goods page of the current category. It is cleared before each
     * first-page load.
     */
    List<Jifengoodslistbean> accumulatedGoods = new ArrayList<>();//接受数据


    //布局
    @Override
    protected void initView() {
        setContentView(R.layout.activity_jifen_goodsnext);
        catId= getIntent().getStringExtra("catid");
        itemName = getIntent().getStringExtra("itemname");
        titleView = (TextView) findViewById(R.id.jifengoodsnext_title);
        scrollView = (ScrollView) findViewById(R.id.jifengoodsnext_scrollview);
        viewPager = (ViewPager) findViewById(R.id.jifengoodsnext_viewPager);
        categoryTitleView = (TextView) findViewById(R.id.jifengoodsnext_thb);
        backLayout = (LinearLayout) findViewById(R.id.jifengoodsnext_lyback);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.jifengoodsnext_refresh);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pointsContainer = (ViewGroup) findViewById(R.id.jifengoodsnext_points);
        //创建商品列表
        gridView = (GridView) findViewById(R.id.jifengoodsnext_mygridview);
        //上个设置名称
        titleView.setText(itemName);
        // The request runs asynchronously, so goods and the category pager appear only after the
        // category answer is handled.
        loadCategories();//网络获取分类
        //刷新
        //禁用下拉刷新
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Requests pageIndex, which already points past the last accepted page.
                loadGoods();//刷新数据
            }
        });

    }

    /**
     * 加载网咯的分类导航
     */
    public void loadCategories(){
        // A new list is made before each request, and the callback fills it on the OkHttp thread.
        catList = new ArrayList<>();
        OkHttpClient client = new OkHttpClient();
        FormBody body = new FormBody.Builder()
                .add("pid",catId)
                .build();
        Request catRequest = new Request.Builder()
                .url("http://www.pointmall.example/app.php?c=PointGoodsCat&a=getSubListByParent")
                .post(body)
                .build();
        // onFailure is empty, so a failed category request leaves the pager and the goods grid
        // empty, with no message.
        client.newCall(catRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonData = response.body().string();
                try {
                    JSONObject jObject = new JSONObject(jsonData);
                    JSONObject data = jObject.getJSONObject("data");
                    JSONArray listTop = data.getJSONArray("list");
                    // getString throws JSONException on a missing key, so one bad entry drops the
                    // whole category list and nothing else in this method runs.
                    for (int i = 0, len = listTop.length(); i < len; i++) {
                        JSONObject object = (JSONObject) listTop.get(i);
                        Jifengoodsnextbean item = new Jifengoodsnextbean();
                        item.cat_id = object.getString("cat_id");
                        item.cat_name = object.getString("cat_name");
                        item.img = object.getString("img");
                        item.sort = object.getString("sort");
                        item.is_show = object.getString("is_show");
                        item.parent_id = object.getString("parent_id");
                        catList.add(item);
                    }
                    // Views may only be touched on the main thread, so all UI work after parsing
                    // moves there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            gridCategories = new ArrayList<>();
                            for (int i = 0; i < catList.size(); i++) {
                                gridCategories.add(new GridCategory(catList.get(i).cat_name, catList.get(i).img, catList.get(i).cat_id));
                            }

                            // With no categories, selectedCatId keeps its old value (empty on
                            // first load), and loadGoods below still runs with it.
                            if(catList == null || catList.size() == 0){
                            }else {

                                selectedCatId = catList.get(0).cat_id;//创建默认分类id

                                categoryTitleView.setText("- " + catList.get(0).cat_name + "囤货榜 -");//设置默认标题
                            }
                            // The reset comes before loadGoods so the answer takes the first-page
                            // branch and the snapshot check there matches.
                            pageIndex = 1;//进入商品网络的页数
                            accumulatedGoods.clear();//集合清0
                            loadGoods();//进入商品网络
                            // With zero categories pageCount is 0, so no pages and no dots are
                            // made.
                            buildPagerViews();//创建轮播图

                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 创建轮播图容器
     */
    public void buildPagerViews(){
        LayoutInflater inflater = LayoutInflater.from(this);
        // Rounds up so a partly filled last page still gets a view. For example, 11 categories
        // give 11 / 8 = 1.375, so 2 pages. 16 give exactly 2, and 0 give 0.
        pageCount = (int) Math.ceil(gridCategories.size() * 1.0 / pageSize);//计算页数，向上取整
        //创建存储视图的集合ViewPager
        pageViews = new ArrayList<>();
        //把View添加到列表
        for (int i = 0; i < pageCount; i++) {
            final GridView pageView = (GridView) inflater.inflate(R.layout.gridview_layouts, viewPager, false);
            pageView.setAdapter(new GridPageAdapter(JIfenGoodsnextActivity.this, gridCategories, i, pageSize));

            pageView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // This turns a position within the page into an index into catList. On the
                    // second page (currentPage 1), cell 3 gives 3 + 1 * 8 = 11. It uses
                    // currentPage rather than the loop's i, so it relies on the tapped grid being
                    // the one shown.
                    int index =  position + currentPage * pageSize;
                    selectedCatId = catList.get(index).cat_id;//赋值默认分类id

                    categoryTitleView.setText("- " + catList.get(index).cat_name + "囤货榜 -");//设置默认标题
                    // Same reset as after loading categories: the next answer becomes page 1 of
                    // the new category, and older answers fail the snapshot check.
                    pageIndex = 1;//进入商品网络的页数
                    accumulatedGoods.clear();//集合清0
                    loadGoods();//进入商品网络
                }
            });
            pageViews.add(pageView);
        }
        //填充ViewPager的数据适配器
        PagerAdapter pagerAdapter = new MyViewPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        // The first dot starts selected because the ViewPager opens on page 0.
        dots = new ImageView[pageCount];
        for (int i = 0; i < dots.length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
            if (i == 0) {//默认选中第一张
                imageView.setBackgroundResource(R.drawable.xzd);
            } else {
                imageView.setBackgroundResource(R.drawable.wxzd);
            }
            dots[i] = imageView;
            LinearLayout.LayoutParams param = new LinearLayout
                    .LayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            // Margins of 20 on each side space the dots apart in pointsContainer.
            param.leftMargin = 20;
            param.rightMargin = 20;
            pointsContainer.addView(imageView, param);
        }

        // Registered after the adapter and dots exist, because onPageSelected indexes into dots.
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {
        // The dots are updated first, then currentPage is stored so later cell taps are offset by
        // the right page.
        updateDots(position);
        currentPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Marks only the dot at index with the selected drawable and resets all others, so exactly one
     * dot is highlighted.
     */
    private void updateDots(int index) {
        for (int i = 0; i < dots.length; i++) {
            if (i == index) {//选中的点
                dots[i].setBackgroundResource(R.drawable.xzd);
            } else {
                dots[i].setBackgroundResource(R.drawable.wxzd);
            }
        }
    }

    /**
     * 加载网咯的商品
     */
    public void loadGoods(){
        // Holds only the page from this response. Earlier pages live in accumulatedGoods. An answer
        // for another category or page than the one now asked for is dropped.
        final List<Jifengoodslistbean> goodsList = new ArrayList<>();
        // Category and page are captured at request time and compared with the live fields when
        // the answer is applied.
        final String catOfRequest = selectedCatId;
        final int page = pageIndex;
        OkHttpClient client = new OkHttpClient();
        // The body uses the live fields, which equal the snapshot taken just above, since both are
        // read on the same thread before the call.
        FormBody body = new FormBody.Builder()
                .add("cat_id",selectedCatId)
                .add("p",""+pageIndex)
                .add("per","8")
                .build();
        Request request = new Request.Builder()
                .url("http://www.pointmall.example/app.php?c=PointGoods&a=getGoodsList")
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Both indicators are stopped because either could have started this load.
                if(refreshLayout!=null){
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadmore();
                }
                showToast("网络错误");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonData = response.body().string();
                // The indicators stop before parsing, so a JSON error does not leave load-more
                // spinning.
                if(refreshLayout!=null){
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadmore();
                }
                try {
                    JSONObject jObject = new JSONObject(jsonData);
                    JSONObject data = jObject.getJSONObject("data");
                    JSONArray listTop = data.getJSONArray("list");
                    // As with categories, a missing key throws JSONException, and the whole page
                    // is dropped with pageIndex unchanged, so the next load-more asks for the same
                    // page again.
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
                        goodsList.add(item);//存储传的数据
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Drops stale answers. Example: page 2 of category A is in flight, and
                            // the user taps category B, setting pageIndex to 1 and selectedCatId
                            // to B. When A's answer arrives, its page 2 differs from 1, so it is
                            // ignored. An old page-1 answer for A fails on the category instead.
                            if (page != pageIndex || !catOfRequest.equals(selectedCatId)) {
                                return;
                            }
                            // For a later page, the answer is appended and the adapter is rebuilt
                            // over accumulatedGoods, so the grid shows every page loaded so far.
                            if(pageIndex!=1){//集合在第二次加载的时候，累加展示
                                accumulatedGoods.addAll(goodsList);
                                pageIndex++;
                                goodsAdapter = new JifenGoodsAdapter(JIfenGoodsnextActivity.this,accumulatedGoods);
                                gridView.setAdapter(goodsAdapter);
                                //全局商品点击跳转
                                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                        Intent intent = new Intent(JIfenGoodsnextActivity.this,JifenShopMsgActivity.class);
                                        // The tapped position indexes accumulatedGoods, the same
                                        // list the adapter shows, and its goods_id is sent as
                                        // "goodid".
                                        intent.putExtra("goodid",accumulatedGoods.get(i).goods_id);
                                        startActivity(intent);
                                    }
                                });
                            }else{//第一次加载商品
                                // accumulatedGoods was cleared before this load, so after this it
                                // holds just page 1, the same items as goodsList.
                                accumulatedGoods.addAll(goodsList);
                                // Moves on to page 2, so the next load-more appends.
                                pageIndex++;
                                goodsAdapter = new JifenGoodsAdapter(JIfenGoodsnextActivity.this,goodsList);
                                gridView.setAdapter(goodsAdapter);
                                //全局商品点击跳转
                                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                        Intent intent = new Intent(JIfenGoodsnextActivity.this,JifenShopMsgActivity.class);
                                        // Here the adapter shows goodsList, so the tap position
                                        // indexes that list.
                                        intent.putExtra("goodid",goodsList.get(i).goods_id);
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
     * All setup happens in initView, so these hooks are left empty.
     */
    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }
}
