/*
 * Loads one goods item by the id in the starting intent and shows it. The user then picks
 * attribute values and a quantity in a bottom dialog, and either adds the item to a cart or goes
 * on to order confirmation. initView reads the stored token and the id, then starts loadGoodsData.
 * Its background callback parses images, SKUs and the goods record, then on the UI thread fills
 * the text views, the HTML body, the attribute list and the banner. The dialog opens only after
 * that UI step has set skuAttrList; each tag click fills one of ten value slots and calls
 * updateSkuSelection, which rebuilds skuJson and looks it up among the server's SKU strings to
 * update the dialog's price and picture, and both addToCart and the buy-now button send that
 * skuJson onward.
 */
package com.zalnovio.cjlj.jifenactivity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zalnovio.cjlj.R;
import com.zalnovio.cjlj.util.SpUtil;
import com.zalnovio.cjlj.base.BaseActivity;
import com.zalnovio.cjlj.jifenadapter.SkuAttributeAdapter;
import com.zalnovio.cjlj.jifenbean.JifenShopGoodMsgbean;
import com.zalnovio.cjlj.jifenbean.JifenShopGoodimglistbean;
import com.zalnovio.cjlj.jifenbean.JifenShopGoodskulistbean;
import com.zalnovio.cjlj.jifenbean.Skuxianshibean;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.loader.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides initView, initListener and initData from BaseActivity, and only initView does any
 * work. It is its own click listener for the back area, the buy button and the SKU row.
 */
public class JifenShopMsgActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout backLayout;
    private Banner bannerView;
    private TextView nameText;
    private TextView jifenText;
    private TextView postageText;
    private TextView descriptionText;
    private TextView skuText;
    private WebView htmlView;
    /**
     * Login token read from SpUtil under "token" in initView, or "" when nothing is stored. It is
     * sent only with the cart request.
     */
    public String token;
    /**
     * Price label inside the most recent SKU dialog. It is reassigned on every showSkuDialog call,
     * so updateSkuSelection writes into the dialog that was opened last.
     */
    TextView jifenPopText;
    /**
     * Quantity label of the latest dialog, set from buyNum when the dialog opens and after each
     * plus or minus tap. addToCart and buy-now read the quantity from this label's text.
     */
    TextView numText;
    private RelativeLayout skuLayout;
    /**
     * Attribute groups parsed from the goods record's sku_arr. It stays null until a response
     * carrying a goods record reaches the UI thread, the only place it is assigned, so a non-null
     * value also means goodsMsgList holds its record.
     */
    List<Skuxianshibean> skuAttrList = null;
    /**
     * Chosen value for attribute slot 1, "" while nothing is chosen. When updateSkuSelection
     * builds skuJson, slots 1 to 10 pair with skuAttrList entries 0 to 9.
     */
    private String selectedValue1 = "";
    private String selectedValue2 = "";
    private String selectedValue3 = "";
    private String selectedValue4 = "";
    private String selectedValue5 = "";
    private String selectedValue6 = "";
    private String selectedValue7 = "";
    private String selectedValue8 = "";
    private String selectedValue9 = "";
    private String selectedValue10 = "";
    /**
     * Number of slots currently holding a value. The selectedN flags keep it from counting twice
     * when the user re-picks inside one slot. Before buying or adding to cart it is compared with
     * skuAttrList.size(), and since it is a field it is not reset when a new dialog opens.
     */
    private int selectedCount = 0;
    /**
     * Picture in the latest dialog. It shows the goods image on open and a SKU image after a
     * matching selection.
     */
    ImageView itemImage;
    /**
     * Quantity, starting at 1; the minus button never takes it below 1. As a field it keeps its
     * value when the dialog is closed and opened again.
     */
    int buyNum = 1;
    /**
     * True while slot 1 holds a value. It makes selectedCount change only when the slot goes from
     * empty to filled or back.
     */
    boolean selected1 = false;
    boolean selected2 = false;
    boolean selected3 = false;
    boolean selected4 = false;
    boolean selected5 = false;
    boolean selected6 = false;
    boolean selected7 = false;
    boolean selected8 = false;
    boolean selected9 = false;
    boolean selected10 = false;
    /**
     * Selected attributes as JSON text built by updateSkuSelection. It stays "" until the first
     * tag click, so a goods item with no attribute groups is sent with an empty SKU string.
     */
    String skuJson = "";
    /**
     * Goods id from the intent extra "goodid", used for the detail request and the cart request.
     * Buy-now sends the goods_id returned by the server instead.
     */
    public String goodId;


    /**
     * loadGoodsData adds at most one record per load, the parsed goods record, and every screen
     * method reads index 0.
     */
    List<JifenShopGoodMsgbean> goodsMsgList;
    /**
     * Gallery entries whose relative img paths initBanner prefixes with the server host.
     */
    List<JifenShopGoodimglistbean> goodImgList;
    /**
     * Every SKU combination the server returned. updateSkuSelection compares each entry's sku text
     * with skuJson.
     */
    List<JifenShopGoodskulistbean> goodSkuList;
    private TextView buyButton;

    /**
     * Binds the views, wires the three click targets and starts the detail request.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_jifen_shop_msg);
        skuLayout = findViewById(R.id.jifenshopmsg_rlsku);
        nameText = findViewById(R.id.jifenshopmsg_name);
        jifenText = findViewById(R.id.jifenshopmsg_jifen);
        htmlView = findViewById(R.id.jifenshopmsg_html);
        // With a WebViewClient set, links tapped in the description page load inside this WebView
        // instead of being handed to another app.
        htmlView.setWebChromeClient(new WebChromeClient());
        htmlView.setWebViewClient(new WebViewClient());
        buyButton = findViewById(R.id.jifenshopmsg_button);
        bannerView = findViewById(R.id.jifenshopmsg_banner);
        backLayout = findViewById(R.id.jifenshopmsg_lyback);
        skuText = findViewById(R.id.jifenshopmsg_tvsku);
        descriptionText = findViewById(R.id.jifenShopmsg_description);
        postageText = findViewById(R.id.jifenshopmsg_youfei);
        buyButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        skuLayout.setOnClickListener(this);
        token = SpUtil.getString(JifenShopMsgActivity.this, "token", "");
        goodId = getIntent().getStringExtra("goodid");
        // The token and goodId are read above this call because the request body built in
        // loadGoodsData reads goodId straight away.
        loadGoodsData();
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {
    }

    /**
     * Back finishes the screen. The buy button and the SKU row open the same selection dialog,
     * which does nothing until the goods data has arrived.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.jifenshopmsg_lyback:
                finish();
                break;
            case R.id.jifenshopmsg_button:
                showSkuDialog();
                break;
            case R.id.jifenshopmsg_rlsku:
                showSkuDialog();
                break;
        }
    }

    /**
     * Fetches the goods record asynchronously. Fresh lists are created before the request, so data
     * from an earlier load is dropped. OkHttp runs the callback on a worker thread, so the views
     * are touched only inside runOnUiThread.
     */
    public void loadGoodsData() {
        goodsMsgList = new ArrayList<>();
        goodImgList = new ArrayList<>();
        goodSkuList = new ArrayList<>();
        OkHttpClient client = new OkHttpClient();
        // The detail request sends only goods_id; the token is not part of it.
        RequestBody requestBody = new FormBody.Builder()
                .add("goods_id", goodId)
                .build();
        Request request = new Request.Builder()
                .url("http://www.pointshop.example/app.php?c=PointGoods&a=getGoodsMsg")
                .post(requestBody)
                .build();
        //真正的执行请求
        client.newCall(request).enqueue(new Callback() {
            // A network failure only shows a toast. The lists stay empty and skuAttrList keeps its
            // old value, so on a first load the dialog still refuses to open.
            @Override
            public void onFailure(Call call, IOException e) {
                showToast("网络错误");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body and can be consumed only once, so the text is kept
                // in responseData for logging and parsing.
                final String responseData = response.body().string();
                Log.d("JifenShopMsgActivity", responseData);
                try {
                    JSONObject obj = new JSONObject(responseData);
                    // From here on, any missing key or wrong type throws JSONException. The catch
                    // at the end abandons the rest of the parse and never posts the UI update.
                    // Example: with imglist and skulist present but no goodsMsg, both lists fill,
                    // but no text is shown and the banner is not built.
                    JSONObject data = obj.getJSONObject("data");
                    {
                        // Images are parsed first, so a failure in a later block still leaves them
                        // in goodImgList.
                        JSONArray imgList = data.getJSONArray("imglist");
                        for (int j = 0; j < imgList.length(); j++) {
                            JSONObject imgobj = (JSONObject) imgList.get(j);
                            JifenShopGoodimglistbean goodimglistbean = new JifenShopGoodimglistbean();
                            goodimglistbean.goods_img_id = imgobj.getString("goods_img_id");
                            goodimglistbean.title = imgobj.getString("title");
                            goodimglistbean.img = imgobj.getString("img");
                            goodImgList.add(goodimglistbean);

                        }
                    }
                    {

                        // Each entry's sku field is kept as raw text, because updateSkuSelection
                        // matches it as a plain string rather than as parsed JSON.
                        JSONArray skuListArray = data.getJSONArray("skulist");
                        for (int k = 0; k < skuListArray.length(); k++) {
                            JSONObject skuobj = (JSONObject) skuListArray.get(k);
                            JifenShopGoodskulistbean skulistbean = new JifenShopGoodskulistbean();
                            skulistbean.goods_sku_id = skuobj.getString("goods_sku_id");
                            skulistbean.goods_id = skuobj.getString("goods_id");
                            skulistbean.sku = skuobj.getString("sku");
                            skulistbean.price = skuobj.getString("price");
                            skulistbean.inventory = skuobj.getString("inventory");
                            skulistbean.img = skuobj.getString("img");
                            goodSkuList.add(skulistbean);
                        }
                    }
                    {
                        // goodsMsg is a single object, so a successful parse leaves goodsMsgList
                        // with exactly one entry.
                        JSONObject msgobject = data.getJSONObject("goodsMsg");
                        JifenShopGoodMsgbean shopGoodMsgbean = new JifenShopGoodMsgbean();
                        shopGoodMsgbean.goods_id = msgobject.getString("goods_id");
                        shopGoodMsgbean.merchant_id = msgobject.getString("merchant_id");
                        shopGoodMsgbean.cat_id = msgobject.getString("cat_id");
                        shopGoodMsgbean.goods_name = msgobject.getString("goods_name");
                        shopGoodMsgbean.goods_code = msgobject.getString("goods_code");
                        shopGoodMsgbean.img = msgobject.getString("img");
                        shopGoodMsgbean.tmp_img = msgobject.getString("tmp_img");
                        shopGoodMsgbean.description = msgobject.getString("description");
                        shopGoodMsgbean.content = msgobject.getString("content");
                        shopGoodMsgbean.clicknum = msgobject.getString("clicknum");
                        shopGoodMsgbean.old_price = msgobject.getString("old_price");
                        shopGoodMsgbean.price = msgobject.getString("price");
                        shopGoodMsgbean.inventory = msgobject.getString("inventory");
                        shopGoodMsgbean.postage = msgobject.getString("postage");
                        shopGoodMsgbean.sales_volume = msgobject.getString("sales_volume");
                        shopGoodMsgbean.virtual_volume = msgobject.getString("virtual_volume");
                        shopGoodMsgbean.is_sku = msgobject.getString("is_sku");
                        // sku_arr arrives as a string holding a JSON array. It is parsed a second
                        // time on the UI thread below.
                        shopGoodMsgbean.sku_arr = msgobject.getString("sku_arr");
                        goodsMsgList.add(shopGoodMsgbean);
                    }
                    // The runnable is posted only after all three lists are filled on this worker
                    // thread, so the UI code sees complete lists.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Fails only when the goodsMsg block did not finish. That cannot reach
                            // this point, because such a failure throws before the post.
                            if (goodsMsgList != null && goodsMsgList.size() != 0) {
                                nameText.setText(goodsMsgList.get(0).goods_name);
                                jifenText.setText(goodsMsgList.get(0).price + "积分");
                                String html = goodsMsgList.get(0).content;
                                // Null content becomes an empty page. Otherwise each "<img" gets
                                // an inline style that caps the image at the view's width and
                                // keeps its aspect ratio. Example: <img src="a.png"> becomes <img
                                // style='max-width:100%;height:auto' src="a.png">. The pattern has
                                // no regex metacharacters, so replaceAll acts as a literal
                                // replace.
                                if (html == null)
                                    html = "";
                                else
                                    html = html.replaceAll("<img", "<img style='max-width:100%;height:auto'");
                                // With a null base URL the page's base is about:blank. Only
                                // absolute image and link URLs inside the content can load.
                                htmlView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                                descriptionText.setText(goodsMsgList.get(0).description);
                                postageText.setText("邮费:" + goodsMsgList.get(0).postage);
                                try {
                                    // skuAttrList gets a new list before parsing. Even a failed
                                    // parse leaves it non-null with whatever entries were read,
                                    // and the dialog then opens with those.
                                    skuAttrList = new ArrayList<>();
                                    // Each array element needs attribute_id, attribute_name and
                                    // value_list. value_list is stored as raw text for the adapter
                                    // to interpret.
                                    JSONArray jsonArray = new JSONArray(goodsMsgList.get(0).sku_arr);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object1 = jsonArray.getJSONObject(i);
                                        Skuxianshibean skuAttribute = new Skuxianshibean();
                                        skuAttribute.attribute_id = object1.getString("attribute_id");
                                        skuAttribute.attribute_name = object1.getString("attribute_name");
                                        skuAttribute.value_list = object1.getString("value_list");
                                        skuAttrList.add(skuAttribute);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Runs even when no goods record was parsed, and uses whatever images
                            // were collected.
                            initBanner();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Turns each relative image path into a full URL by appending it directly to the host, so a
     * stored path needs its own leading slash. Then it configures and starts the banner. With an
     * empty list, the banner is started with no images.
     */
    public void initBanner() {
        List<String> images = new ArrayList<>();
        for (int i = 0; i < goodImgList.size(); i++) {
            String imgurl = "http://www.pointshop.example" +
                    goodImgList.get(i).img;
            images.add(imgurl);
        }
        //设置banner样式
        bannerView.setBannerStyle(1);
        //设置图片加载器
        bannerView.setImageLoader(new GlideImageLoader());
        //设置图片集合
        bannerView.setImages(images);
        //设置banner动画效果
        bannerView.setBannerAnimation(Transformer.Default);
        //设置轮播时间
        bannerView.setDelayTime(3000);
        //设置是否自动轮播
        bannerView.isAutoPlay(true);
        //设置指示器位置（当banner模式中有指示器时）
        bannerView.setIndicatorGravity(6);
        //banner设置方法全部调用完毕时最后调用
        bannerView.start();
    }

    /**
     * Bridges the banner and Glide. Each entry of the images list arrives as path, here a full URL
     * string, and Glide loads it into the banner's view. The application context keeps these loads
     * from being tied to this activity's lifecycle.
     */
    private class GlideImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            //Glide 加载图片简单用法
            Glide.with(getApplicationContext())
                    .load(path)
                    .into(imageView);
        }

        @Override
        public ImageView createImageView(Context context) {
            return null;
        }
    }

    /**
     * Builds a new bottom dialog on every call. Getting past the guard means skuAttrList was set,
     * which happens only after goodsMsgList received its record, so the get(0) calls below have an
     * entry. Each call rebinds jifenPopText, numText and itemImage to the new views, while buyNum,
     * skuJson and the slot state carry over from earlier dialogs.
     */
    private void showSkuDialog() {
        // Nothing to choose from until the goods' answer has arrived.
        if (skuAttrList == null) {
            return;
        }
        // 弹窗显示
        View skuView = getLayoutInflater().inflate(R.layout.item_popwindows2, null);
        ListView skuListView = skuView.findViewById(R.id.popwindow_listvew);
        // The adapter receives the same list instance that updateSkuSelection and the size checks
        // read.
        SkuAttributeAdapter attributeAdapter = new SkuAttributeAdapter(JifenShopMsgActivity.this, skuAttrList);
        skuListView.setAdapter(attributeAdapter);
        TextView titleView = skuView.findViewById(R.id.itempopwindows_name);
        jifenPopText = skuView.findViewById(R.id.itempopwindows_jifen);
        numText = skuView.findViewById(R.id.itempopwindows_num);
        TextView addToCartButton = skuView.findViewById(R.id.itempopwindows_addgwc);
        TextView buyNowButton = skuView.findViewById(R.id.itempopwindows_ljdh);
        ImageView plusButton = skuView.findViewById(R.id.itempopwindows_jia);
        ImageView minusButton = skuView.findViewById(R.id.itempopwindows_jian);
        ImageView closeButton = skuView.findViewById(R.id.itempopwindows_back);
        itemImage = skuView.findViewById(R.id.itempopwindows_img);
        titleView.setText(goodsMsgList.get(0).goods_name);
        // The dialog opens with the goods' base price and main image. A matching SKU selection
        // replaces them in updateSkuSelection.
        jifenPopText.setText(goodsMsgList.get(0).price + "积分");
        // Shows buyNum as left by any earlier dialog, not reset to 1.
        numText.setText(buyNum + "");
        Glide.with(JifenShopMsgActivity.this).load("http://www.pointshop.example" +
                goodsMsgList.get(0).img).into(itemImage);

        final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        dialog.setContentView(skuView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // 获取window对象
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        // 设置窗口的大小,宽度为全屏
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The panel spans the screen's width and is only as tall as its content.
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(wl);
        // 设置点击外围解散
        dialog.setCanceledOnTouchOutside(true);
        // The dialog is shown before its listeners are attached. All of this runs in one UI-thread
        // call, so no tap can be handled in between.
        dialog.show();

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        //数量的加减
        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No upper bound is applied to the quantity on this screen.
                buyNum++;
                numText.setText(buyNum + "");
            }
        });
        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: at 2 a tap gives 1; at 1 the count stays and a toast is shown instead.
                if (buyNum != 1) {
                    buyNum--;
                    numText.setText(buyNum + "");
                } else {
                    Toast.makeText(JifenShopMsgActivity.this, "不能再减了", Toast.LENGTH_SHORT).show();
                }
            }
        });
        addToCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every attribute group must hold a value: with 3 groups, selectedCount must be 3.
                // A goods item with no groups passes at 0 == 0 and sends skuJson as "".
                if (skuAttrList.size() == selectedCount) {
                    addToCart();
                } else {
                    Toast.makeText(JifenShopMsgActivity.this, "请选择商品属性", Toast.LENGTH_SHORT).show();
                }
            }
        });
        buyNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (skuAttrList.size() == selectedCount) {
                    // Order confirmation receives its data through extras, with "state" set to "2"
                    // on this path. The quantity is numText's text. The price, name, image and
                    // postage come from the goods record, not from the matched SKU.
                    Intent intent = new Intent(JifenShopMsgActivity.this, ConfirmOrderActivity.class);
                    intent.putExtra("state", "2");
                    intent.putExtra("name", goodsMsgList.get(0).goods_name);
                    if (skuJson != null){
                        intent.putExtra("type", skuJson);
                    }
                    intent.putExtra("jifen", goodsMsgList.get(0).price);
                    intent.putExtra("num", numText.getText().toString());
                    intent.putExtra("goodid", goodsMsgList.get(0).goods_id);
                    // Only the relative image path is passed, without the host prefix.
                    intent.putExtra("imgs", goodsMsgList.get(0).img);
                    intent.putExtra("youfei", goodsMsgList.get(0).postage);
                    startActivity(intent);
                } else {
                    Toast.makeText(JifenShopMsgActivity.this, "请选择商品属性", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The adapter reports each tag toggle with a slot number atid and the tag's value. All ten
        // branches follow one rule: selecting stores the value and counts the slot once,
        // deselecting clears the value and uncounts it once, and then skuJson is rebuilt. Example:
        // picking "Red" and then "Blue" in slot 1 leaves selectedCount at 1 with the value "Blue";
        // deselecting then gives 0 and "". An atid outside 1 to 10 changes nothing.
        attributeAdapter.setListener(new SkuAttributeAdapter.OnTagClickListener() {
            @Override
            public void onTagClick(View view, boolean isSelected, int atid, String value) {

                // atid N fills selectedValueN, which updateSkuSelection pairs with skuAttrList
                // index N-1. In effect atid is a 1-based position in the list, not an
                // attribute_id.
                if (atid == 1) {
                    if (isSelected) {
                        selectedValue1 = value;
                        if (!selected1) {
                            selectedCount++;
                            selected1 = true;
                        }
                        // The dialog opens only after skuAttrList is set, so this check always
                        // passes inside the listener.
                        if (skuAttrList != null) {
                            updateSkuSelection();
                        }
                    } else {
                        selectedValue1 = "";
                        if (selected1) {
                            selectedCount--;
                            selected1 = false;
                        }
                        if (skuAttrList != null) {
                            updateSkuSelection();
                        }
                    }
                } else if (atid == 2) {
                    if (isSelected) {
                        selectedValue2 = value;
                        if (!selected2) {
                            selectedCount++;
                            selected2 = true;
                        }
                        if (skuAttrList != null) {
                            updateSkuSelection();
                        }
                    } else {
                        selectedValue2 = "";
                        if (selected2) {
                            selectedCount--;
                            selected2 = false;
                        }
                        if (skuAttrList != null) {
                            updateSkuSelection();
                        }
                    }
                } else if (atid == 3) {
                    if (isSelected) {
                        selectedValue3 = value;
                        if (!selected3) {
                            selectedCount++;
                            selected3 = true;
                        }
                        if (skuAttrList != null) {
                            updateSkuSelection();
                        }
                    } else {
                        selectedValue3 = "";
                        if (selected3) {
                            selectedCount--;
                            selected3 = false;
                        }
                        if (skuAttrList != null) {
                            updateSkuSelection();
                        }
                    }
                } else if (atid == 4) {
                    if (isSelected) {
                        selectedValue4 = value;
                        if (!selected4) {
                            selectedCount++;
                            selected4 = true;
                        }
                        if (skuAttrList != null) {
                            updateSkuSelection();
                        }
                    } else {
                        selectedValue4 = "";
                        if (selected4) {
                            selectedCount--;
                            selected4 = false;
                        }
                        if (skuAttrList != null) {
                            updateSkuSelection();
                        }
                    }
                } else if (atid == 5) {
                    if (isSelected) {
                        selectedValue5 = value;
                        if (!selected5) {
                            selectedCount++;
                            selected5 = true;
                        }
                        if (skuAttrList != null) {
                            updateSkuSelection();
                        }
                    } else {
                        selectedValue5 = "";
                        if (selected5) {
                            selectedCount--;
                            selected5 = false;
                        }
                        if (skuAttrList != null) {
                            updateSkuSelection();
                        }
                    }
                } else if (atid == 6) {
                    if (isSelected) {
                        selectedValue6 = value;
                        if (!selected6) {
                            selectedCount++;
                            selected6 = true;
                        }
                        if (skuAttrList != null) {
                            updateSkuSelection();
                        }
                    } else {
                        selectedValue6 = "";
                        if (selected6) {
                            selectedCount--;
                            selected6 = false;
                        }
                        if (skuAttrList != null) {
                            updateSkuSelection();
                        }
                    }
                } else if (atid == 7) {
                    if (isSelected) {
                        selectedValue7 = value;
                        if (!selected7) {
                            selectedCount++;
                            selected7 = true;
                        }
                        if (skuAttrList != null) {
                            updateSkuSelection();
                        }
                    } else {
                        selectedValue7 = "";
                        if (selected7) {
                            selectedCount--;
                            selected7 = false;
                        }
                        if (skuAttrList != null) {
                            updateSkuSelection();
                        }
                    }
                } else if (atid == 8) {
                    if (isSelected) {
                        selectedValue8 = value;
                        if (!selected8) {
                            selectedCount++;
                            selected8 = true;
                        }
                        if (skuAttrList != null) {
                            updateSkuSelection();
                        }
                    } else {
                        selectedValue8 = "";
                        if (selected8) {
                            selectedCount--;
                            selected8 = false;
                        }
                        if (skuAttrList != null) {
                            updateSkuSelection();
                        }
                    }
                } else if (atid == 9) {
                    if (isSelected) {
                        selectedValue9 = value;
                        if (!selected9) {
                            selectedCount++;
                            selected9 = true;
                        }
                        if (skuAttrList != null) {
                            updateSkuSelection();
                        }

                    } else {
                        selectedValue9 = "";
                        if (selected9) {
                            selectedCount--;
                            selected9 = false;
                        }
                        if (skuAttrList != null) {
                            updateSkuSelection();
                        }
                    }
                } else if (atid == 10) {
                    if (isSelected) {
                        selectedValue10 = value;
                        if (!selected10) {
                            selectedCount++;
                            selected10 = true;
                        }
                        if (skuAttrList != null) {
                            updateSkuSelection();
                        }
                    } else {
                        selectedValue10 = "";
                        if (selected10) {
                            selectedCount--;
                            selected10 = false;
                        }
                        if (skuAttrList != null) {
                            updateSkuSelection();
                        }
                    }
                }
            }
        });
    }

    /**
     * Rebuilds skuJson from the highest filled slot. Checking from slot 10 down to slot 2, the
     * first non-empty value fixes the length k. Entries for slots 1 to k are then written in
     * order, including lower slots that are still "". Example with groups of ids 5 and 9 and only
     * slot 2 set to "L": [{"attribute_id":5,"value":""},{"attribute_id":9,"value":"L"}].
     * skuAttrList must hold at least k entries.
     */
    public void updateSkuSelection() {
        if (!selectedValue10.equals("")) {
            // attribute_id is written unquoted and value in quotes, with no spaces. A server sku
            // string must use exactly this layout and order to match.
            skuJson = "[{\"attribute_id\":" + skuAttrList.get(0).attribute_id +
                    ",\"value\":\"" + selectedValue1 + "\"}," +
                    "{\"attribute_id\":" + skuAttrList.get(1).attribute_id +
                    ",\"value\":\"" + selectedValue2 + "\"}," +
                    "{\"attribute_id\":" + skuAttrList.get(2).attribute_id +
                    ",\"value\":\"" + selectedValue3 + "\"}," +
                    "{\"attribute_id\":" + skuAttrList.get(3).attribute_id +
                    ",\"value\":\"" + selectedValue4 + "\"}," +
                    "{\"attribute_id\":" + skuAttrList.get(4).attribute_id +
                    ",\"value\":\"" + selectedValue5 + "\"}," +
                    "{\"attribute_id\":" + skuAttrList.get(5).attribute_id +
                    ",\"value\":\"" + selectedValue6 + "\"}," +
                    "{\"attribute_id\":" + skuAttrList.get(6).attribute_id +
                    ",\"value\":\"" + selectedValue7 + "\"}," +
                    "{\"attribute_id\":" + skuAttrList.get(7).attribute_id +
                    ",\"value\":\"" + selectedValue8 + "\"}," +
                    "{\"attribute_id\":" + skuAttrList.get(8).attribute_id +
                    ",\"value\":\"" + selectedValue9 + "\"}," +
                    "{\"attribute_id\":" + skuAttrList.get(9).attribute_id +
                    ",\"value\":\"" + selectedValue10 + "\"}" +
                    "]";
        } else if (!selectedValue9.equals("")) {
            skuJson = "[{\"attribute_id\":" + skuAttrList.get(0).attribute_id +
                    ",\"value\":\"" + selectedValue1 + "\"}," +
                    "{\"attribute_id\":" + skuAttrList.get(1).attribute_id +
                    ",\"value\":\"" + selectedValue2 + "\"}," +
                    "{\"attribute_id\":" + skuAttrList.get(2).attribute_id +
                    ",\"value\":\"" + selectedValue3 + "\"}," +
                    "{\"attribute_id\":" + skuAttrList.get(3).attribute_id +
                    ",\"value\":\"" + selectedValue4 + "\"}," +
                    "{\"attribute_id\":" + skuAttrList.get(4).attribute_id +
                    ",\"value\":\"" + selectedValue5 + "\"}," +
                    "{\"attribute_id\":" + skuAttrList.get(5).attribute_id +
                    ",\"value\":\"" + selectedValue6 + "\"}," +
                    "{\"attribute_id\":" + skuAttrList.get(6).attribute_id +
                    ",\"value\":\"" + selectedValue7 + "\"}," +
                    "{\"attribute_id\":" + skuAttrList.get(7).attribute_id +
                    ",\"value\":\"" + selectedValue8 + "\"}," +
                    "{\"attribute_id\":" + skuAttrList.get(8).attribute_id +
                    ",\"value\":\"" + selectedValue9 + "\"}" +
                    "]";

        } else if (!selectedValue8.equals("")) {
            skuJson = "[{\"attribute_id\":" + skuAttrList.get(0).attribute_id +
                    ",\"value\":\"" + selectedValue1 + "\"}," +
                    "{\"attribute_id\":" + skuAttrList.get(1).attribute_id +
                    ",\"value\":\"" + selectedValue2 + "\"}," +
                    "{\"attribute_id\":" + skuAttrList.get(2).attribute_id +
                    ",\"value\":\"" + selectedValue3 + "\"}," +
                    "{\"attribute_id\":" + skuAttrList.get(3).attribute_id +
                    ",\"value\":\"" + selectedValue4 + "\"}," +
                    "{\"attribute_id\":" + skuAttrList.get(4).attribute_id +
                    ",\"value\":\"" + selectedValue5 + "\"}," +
                    "{\"attribute_id\":" + skuAttrList.get(5).attribute_id +
                    ",\"value\":\"" + selectedValue6 + "\"}," +
                    "{\"attribute_id\":" + skuAttrList.get(6).attribute_id +
                    ",\"value\":\"" + selectedValue7 + "\"}," +
                    "{\"attribute_id\":" + skuAttrList.get(7).attribute_id +
                    ",\"value\":\"" + selectedValue8 + "\"}" +
                    "]";

        } else if (!selectedValue7.equals("")) {
            skuJson = "[{\"attribute_id\":" + skuAttrList.get(0).attribute_id +
                    ",\"value\":\"" + selectedValue1 + "\"}," +
                    "{\"attribute_id\":" + skuAttrList.get(1).attribute_id +
                    ",\"value\":\"" + selectedValue2 + "\"}," +
                    "{\"attribute_id\":" + skuAttrList.get(2).attribute_id +
                    ",\"value\":\"" + selectedValue3 + "\"}," +
                    "{\"attribute_id\":" + skuAttrList.get(3).attribute_id +
                    ",\"value\":\"" + selectedValue4 + "\"}," +
                    "{\"attribute_id\":" + skuAttrList.get(4).attribute_id +
                    ",\"value\":\"" + selectedValue5 + "\"}," +
                    "{\"attribute_id\":" + skuAttrList.get(5).attribute_id +
                    ",\"value\":\"" + selectedValue6 + "\"}," +
                    "{\"attribute_id\":" + skuAttrList.get(6).attribute_id +
                    ",\"value\":\"" + selectedValue7 + "\"}" +
                    "]";
        } else if (!selectedValue6.equals("")) {
            skuJson = "[{\"attribute_id\":" + skuAttrList.get(0).attribute_id +
                    ",\"value\":\"" + selectedValue1 + "\"}," +
                    "{\"attribute_id\":" + skuAttrList.get(1).attribute_id +
                    ",\"value\":\"" + selectedValue2 + "\"}," +
                    "{\"attribute_id\":" + skuAttrList.get(2).attribute_id +
                    ",\"value\":\"" + selectedValue3 + "\"}," +
                    "{\"attribute_id\":" + skuAttrList.get(3).attribute_id +
                    ",\"value\":\"" + selectedValue4 + "\"}," +
                    "{\"attribute_id\":" + skuAttrList.get(4).attribute_id +
                    ",\"value\":\"" + selectedValue5 + "\"}," +
                    "{\"attribute_id\":" + skuAttrList.get(5).attribute_id +
                    ",\"value\":\"" + selectedValue6 + "\"}" +
                    "]";

        } else if (!selectedValue5.equals("")) {
            skuJson = "[{\"attribute_id\":" + skuAttrList.get(0).attribute_id +
                    ",\"value\":\"" + selectedValue1 + "\"}," +
                    "{\"attribute_id\":" + skuAttrList.get(1).attribute_id +
                    ",\"value\":\"" + selectedValue2 + "\"}," +
                    "{\"attribute_id\":" + skuAttrList.get(2).attribute_id +
                    ",\"value\":\"" + selectedValue3 + "\"}," +
                    "{\"attribute_id\":" + skuAttrList.get(3).attribute_id +
                    ",\"value\":\"" + selectedValue4 + "\"}," +
                    "{\"attribute_id\":" + skuAttrList.get(4).attribute_id +
                    ",\"value\":\"" + selectedValue5 + "\"}" +
                    "]";
        } else if (!selectedValue4.equals("")) {
            skuJson = "[{\"attribute_id\":" + skuAttrList.get(0).attribute_id +
                    ",\"value\":\"" + selectedValue1 + "\"}," +
                    "{\"attribute_id\":" + skuAttrList.get(1).attribute_id +
                    ",\"value\":\"" + selectedValue2 + "\"}," +
                    "{\"attribute_id\":" + skuAttrList.get(2).attribute_id +
                    ",\"value\":\"" + selectedValue3 + "\"}," +
                    "{\"attribute_id\":" + skuAttrList.get(3).attribute_id +
                    ",\"value\":\"" + selectedValue4 + "\"}" +
                    "]";

        } else if (!selectedValue3.equals("")) {
            skuJson = "[{\"attribute_id\":" + skuAttrList.get(0).attribute_id +
                    ",\"value\":\"" + selectedValue1 + "\"}," +
                    "{\"attribute_id\":" + skuAttrList.get(1).attribute_id +
                    ",\"value\":\"" + selectedValue2 + "\"}," +
                    "{\"attribute_id\":" + skuAttrList.get(2).attribute_id +
                    ",\"value\":\"" + selectedValue3 + "\"}" +
                    "]";

        } else if (!selectedValue2.equals("")) {
            skuJson = "[{\"attribute_id\":" + skuAttrList.get(0).attribute_id +
                    ",\"value\":\"" + selectedValue1 + "\"}," +
                    "{\"attribute_id\":" + skuAttrList.get(1).attribute_id +
                    ",\"value\":\"" + selectedValue2 + "\"}" +
                    "]";

        } else {
            // When slots 2 to 10 are all empty, this one-entry form is written even if slot 1 is
            // also "". Example: deselecting the only choice gives [{"attribute_id":5,"value":""}].
            // It still reads skuAttrList.get(0), so the list needs at least one entry.
            skuJson = "[{\"attribute_id\":" + skuAttrList.get(0).attribute_id +
                    ",\"value\":\"" + selectedValue1 + "\"}]";
        }

        // Compares skuJson as an exact string with every SKU. With no match, the previously shown
        // price and picture stay. With several matches, the last match's price and picture remain.
        for (int i = 0; i < goodSkuList.size(); i++) {

            if (goodSkuList.get(i).sku.equals(skuJson)) {
                // An empty SKU price falls back to the first SKU's price, not to the goods
                // record's price.
                if (!goodSkuList.get(i).price.equals("")) {
                    jifenPopText.setText(goodSkuList.get(i).price + "积分");
                } else {
                    jifenPopText.setText(goodSkuList.get(0).price + "积分");
                }
                // An empty SKU image falls back to the goods record's main image.
                if (!goodSkuList.get(i).img.equals("")) {
                    Glide.with(JifenShopMsgActivity.this).load("http://www.pointshop.example" +
                            goodSkuList.get(i).img).into(itemImage);

                } else {
                    Glide.with(JifenShopMsgActivity.this).load("http://www.pointshop.example" +
                            goodsMsgList.get(0).img).into(itemImage);
                }
            }
        }
    }

    /**
     * Posts the token, the intent's goodId, the quantity text and skuJson as a form. It is called
     * only from the dialog once every group has a value.
     */
    public void addToCart() {
        OkHttpClient client = new OkHttpClient();
        RequestBody requestBody = new FormBody.Builder()
                .add("token", token)
                .add("goods_id", goodId)
                .add("goods_num", numText.getText().toString())
                .add("goods_sku", skuJson)
                .build();
        Request request = new Request.Builder()
                .url("https://www.pointshop.example/app.php?c=PointShopcart&a=add")
                .post(requestBody)
                .build();
        //真正的执行请求
        client.newCall(request).enqueue(new Callback() {
            // A network failure only toasts, and the dialog stays open.
            @Override
            public void onFailure(Call call, IOException e) {
                showToast("网络错误");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseData = response.body().string();
                try {
                    JSONObject obj = new JSONObject(responseData);
                    // org.json's getString also turns a numeric 0 into "0", so either form of code
                    // counts as success.
                    String code = obj.getString("code");
                    // msg is final so the runnables below can capture it. A missing msg throws
                    // before either branch runs, even on success.
                    final String msg = obj.getString("msg");
                    if ("0".equals(code)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The cart screen starts on top of this activity; the dialog is
                                // not dismissed first.
                                Intent intent = new Intent(JifenShopMsgActivity.this, JifenGoodCartActivity.class);
                                startActivity(intent);
                                Toast.makeText(JifenShopMsgActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        // Any other code is logged and its msg is toasted, so the user stays in
                        // the dialog and can retry.
                        Log.v("JifenShopMsgActivity", msg);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(JifenShopMsgActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged, and the user sees nothing.
                    e.printStackTrace();
                }
            }
        });
    }
}
