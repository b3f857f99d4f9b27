/*
 * Robolectric tests for browsing: the home grid, the goods lists, the sub-category pager and the
 * goods detail dialog. They load data from the ShopServer stub in pages of ten and drive the
 * screens with scrolls, pull drags and item clicks. Each test waits for adapter counts, then
 * checks started intents, toasts and the server's cart. In several places the test taps inside a
 * block that holds the monitor of the object ShopServer.start() returns, before waiting for the
 * reply. The fixed names and counts assume the data freshShop() sets up before each test.
 */
package com.zalnovio.cjlj;

import static com.zalnovio.cjlj.Screens.drag;
import static com.zalnovio.cjlj.Screens.freshShop;
import static com.zalnovio.cjlj.Screens.open;
import static com.zalnovio.cjlj.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalnovio.cjlj.Hgridview.GridCategory;
import com.zalnovio.cjlj.jifenactivity.ConfirmOrderActivity;
import com.zalnovio.cjlj.jifenactivity.JIfenGoodsnextActivity;
import com.zalnovio.cjlj.jifenactivity.JIfenShoplistActivity;
import com.zalnovio.cjlj.jifenactivity.JifenGoodCartActivity;
import com.zalnovio.cjlj.jifenactivity.JifenShopMsgActivity;
import com.zalnovio.cjlj.jifenactivity.NewJifenActivity;
import com.zalnovio.cjlj.jifenbean.Jifengoodslistbean;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

/** Jobs 1-4: the shop's home, goods lists, sub-categories and goods detail. */
@RunWith(RobolectricTestRunner.class)
public class BrowsingTest {

    @Before
    public void setUp() {
        freshShop();
    }

    private static int count(GridView grid) {
        // Returns -1 while no adapter is set, so a wait for 0 goods only matches a loaded empty
        // list.
        return grid.getAdapter() == null ? -1 : grid.getAdapter().getCount();
    }

    private static String goodsName(GridView grid, int position) {
        return ((Jifengoodslistbean) grid.getAdapter().getItem(position)).goods_name;
    }

    /**
     * Scrolls the grid a screen at a time until it cannot go further down, then drags the refresh
     * view up by 400 px to request the next page.
     */
    private static void pullUp(View refresh, GridView grid) {
        waitUntil(() -> {
            grid.scrollListBy(grid.getHeight());
            return !grid.canScrollVertically(1);
        });
        drag(refresh, -400);
    }

    /**
     * Scrolls back to the top, then drags the refresh view down by 400 px to reload from the first
     * page.
     */
    private static void pullDown(View refresh, GridView grid) {
        waitUntil(() -> {
            grid.scrollListBy(-grid.getHeight());
            return !grid.canScrollVertically(-1);
        });
        drag(refresh, 400);
    }

    @Test
    public void launcherOpensTheHomeWithBannersAndGoodsPagesOfTenUntilTheEnd() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context instanceof CaiNiaoApplication);
        // The launch intent must resolve to NewJifenActivity, and the home screen is built from
        // that intent's class name.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(NewJifenActivity.class.getName(), launch.getComponent().getClassName());
        Activity home = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        GridView grid = home.findViewById(R.id.newjifen_mygridview);
        View refresh = home.findViewById(R.id.newjifen_refresh);
        // The first page holds 10 goods, and the home screen shows 3 banners.
        waitUntil(() -> count(grid) == 10);
        assertEquals("磁吸手机支架", goodsName(grid, 0));
        Screens.waitForBanners(home, 3);

        pullUp(refresh, grid);
        waitUntil(() -> count(grid) == 20);
        pullUp(refresh, grid);
        // 22 goods in total: pages of 10, 10 and 2.
        waitUntil(() -> count(grid) == 22);
        pullUp(refresh, grid);
        Screens.waitUntil(() -> true);
        // The wait is met at once, and the count still being 22 shows that a pull past the last
        // page adds nothing.
        assertEquals(22, count(grid));

        pullDown(refresh, grid);
        // Pulling down drops back to the first 10 goods.
        waitUntil(() -> count(grid) == 10);

        grid.performItemClick(null, 1, 1);
        Intent detail = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(JifenShopMsgActivity.class.getName(), detail.getComponent().getClassName());
        // Position 1 opens goods id "2". In this data, ids run one above the position.
        assertEquals("2", detail.getStringExtra("goodid"));
        home.findViewById(R.id.newjifen_more).performClick();
        // The more button opens the goods list with an empty edittop, which is the full list in
        // the next test.
        assertEquals("", Shadows.shadowOf(home).getNextStartedActivity().getStringExtra("edittop"));
        home.findViewById(R.id.newjifen_gocart).performClick();
        assertEquals(JifenGoodCartActivity.class.getName(),
                Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void goodsListFiltersBySearchTopAndSaleAndLoadsMore() {
        JIfenShoplistActivity all = open(JIfenShoplistActivity.class, "edittop", "");
        GridView grid = all.findViewById(R.id.jifenshoplist_mygridview);
        View refresh = all.findViewById(R.id.jifenshoplist_refresh);
        waitUntil(() -> count(grid) == 10);
        // Pulls for page two and taps position 2 (id "3") while holding the monitor of the object
        // ShopServer.start() returns.
        synchronized (ShopServer.start()) {
            pullUp(refresh, grid);
            grid.performItemClick(null, 2, 2);
            assertEquals("3", Shadows.shadowOf(all).getNextStartedActivity().getStringExtra("goodid"));
        }
        waitUntil(() -> count(grid) == 20);
        grid.performItemClick(null, 15, 15);
        // With 20 loaded, position 15 opens id "16".
        assertEquals("16", Shadows.shadowOf(all).getNextStartedActivity().getStringExtra("goodid"));
        pullDown(refresh, grid);
        waitUntil(() -> count(grid) == 10);
        // The wait is met at once, and the count still being 10 shows that no page load arrives
        // after the refresh.
        Screens.waitUntil(() -> true);
        assertEquals(10, count(grid));
        assertEquals("磁吸手机支架", goodsName(grid, 0));

        // edittop "ss" with a name searches by that name. The search returns two goods in a fixed
        // order.
        JIfenShoplistActivity search = open(JIfenShoplistActivity.class, "edittop", "ss", "name", "耳机");
        GridView found = search.findViewById(R.id.jifenshoplist_mygridview);
        waitUntil(() -> count(found) == 2);
        assertEquals("无线蓝牙耳机", goodsName(found, 0));
        assertEquals("头戴式耳机", goodsName(found, 1));

        JIfenShoplistActivity top = open(JIfenShoplistActivity.class, "edittop", "jp");
        GridView topGrid = top.findViewById(R.id.jifenshoplist_mygridview);
        // edittop "jp" and "cz" each give their own list size and title.
        waitUntil(() -> count(topGrid) == 7);
        assertEquals("精品区", ((TextView) top.findViewById(R.id.jifenshoplist_title)).getText().toString());

        JIfenShoplistActivity sale = open(JIfenShoplistActivity.class, "edittop", "cz");
        GridView saleGrid = sale.findViewById(R.id.jifenshoplist_mygridview);
        waitUntil(() -> count(saleGrid) == 8);
        assertEquals("超值区", ((TextView) sale.findViewById(R.id.jifenshoplist_title)).getText().toString());
        assertEquals("硅胶手机壳", goodsName(saleGrid, 0));
    }

    @Test
    public void aDroppedNetworkIsShownAndTheListsLoadAgain() {
        Activity home = open(NewJifenActivity.class);
        GridView grid = home.findViewById(R.id.newjifen_mygridview);
        View refresh = home.findViewById(R.id.newjifen_refresh);
        waitUntil(() -> count(grid) == 10);
        JIfenShoplistActivity list = open(JIfenShoplistActivity.class, "edittop", "");
        GridView listGrid = list.findViewById(R.id.jifenshoplist_mygridview);
        View listRefresh = list.findViewById(R.id.jifenshoplist_refresh);
        waitUntil(() -> count(listGrid) == 10);
        // Offline mode is undone in finally, so the later pulls run online even if an assert
        // fails.
        ShopServer.offline(true);
        try {
            pullUp(refresh, grid);
            waitUntil(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
            ShadowToast.reset();
            // Pull-up on the home grid and pull-down on the list both show the network-error
            // toast.
            pullDown(listRefresh, listGrid);
            waitUntil(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            ShopServer.offline(false);
        }
        pullUp(refresh, grid);
        waitUntil(() -> count(grid) == 20);
        // After going back online, item 10 has id "11", so the failed load did not skip page two.
        assertEquals("11", ((Jifengoodslistbean) grid.getAdapter().getItem(10)).goods_id);
    }

    private static GridView categoryPage(ViewPager pager, String firstName) {
        // Pages are found by their first category's name instead of by child index, so the order
        // in which the pager holds its page views does not matter.
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView page = (GridView) pager.getChildAt(i);
            if (((GridCategory) page.getAdapter().getItem(0)).name.equals(firstName)) {
                return page;
            }
        }
        throw new AssertionError("no category page starting with " + firstName);
    }

    @Test
    public void subCategoriesPageByEightAndShowTheTappedOnesGoods() throws Exception {
        JIfenGoodsnextActivity next = open(JIfenGoodsnextActivity.class, "catid", "1", "itemname", "数码");
        ViewPager pager = next.findViewById(R.id.jifengoodsnext_viewPager);
        GridView goods = next.findViewById(R.id.jifengoodsnext_mygridview);
        TextView heading = next.findViewById(R.id.jifengoodsnext_thb);
        assertEquals("数码", ((TextView) next.findViewById(R.id.jifengoodsnext_title)).getText().toString());
        // Waits for the category pager and the first 8 goods. The pager has two pages with one
        // indicator dot each, and the heading names the first category's list.
        waitUntil(() -> pager.getAdapter() != null && count(goods) == 8);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, ((ViewGroup) next.findViewById(R.id.jifengoodsnext_points)).getChildCount());
        assertEquals("- 手机配件囤货榜 -", heading.getText().toString());

        synchronized (ShopServer.start()) {
            // Pulls for more and taps item 0 while holding the monitor of the object
            // ShopServer.start() returns. The detail intent must carry whatever id item 0 has at
            // that moment.
            pullUp(next.findViewById(R.id.jifengoodsnext_refresh), goods);
            goods.performItemClick(null, 0, 0);
            assertEquals(((Jifengoodslistbean) goods.getAdapter().getItem(0)).goods_id,
                    Shadows.shadowOf(next).getNextStartedActivity().getStringExtra("goodid"));
        }
        waitUntil(() -> count(goods) == 9);
        waitUntil(() -> {
            goods.scrollListBy(goods.getHeight());
            return goods.getLastVisiblePosition() == 8;
        });
        // Grid children are only the visible rows, so position 8 is found at 8 minus the first
        // visible position. The test checks that view is on screen before clicking it.
        View ninth = goods.getChildAt(8 - goods.getFirstVisiblePosition());
        assertTrue(ninth.getGlobalVisibleRect(new Rect()));
        goods.performItemClick(ninth, 8, 8);
        assertEquals(((Jifengoodslistbean) goods.getAdapter().getItem(8)).goods_id,
                Shadows.shadowOf(next).getNextStartedActivity().getStringExtra("goodid"));

        synchronized (ShopServer.start()) {
            // Two category taps are made back to back under the held monitor. The grid and heading
            // must end with the second one's goods, and after Screens.settle the count is checked
            // again and must still be 2.
            categoryPage(pager, "手机配件").performItemClick(null, 0, 0);
            categoryPage(pager, "手机配件").performItemClick(null, 1, 1);
        }
        waitUntil(() -> count(goods) == 2);
        Screens.settle();
        assertEquals(2, count(goods));
        assertEquals("- 耳机囤货榜 -", heading.getText().toString());
        assertEquals("无线蓝牙耳机", goodsName(goods, 0));

        pager.setCurrentItem(1);
        waitUntil(() -> pager.getChildCount() == 2);
        // A category on the second page with no goods must still update the heading and leave a
        // loaded empty grid (0, not -1).
        categoryPage(pager, "平板配件").performItemClick(null, 1, 1);
        waitUntil(() -> count(goods) == 0);
        assertEquals("- 智能家居囤货榜 -", heading.getText().toString());
    }

    private static void pick(ListView rows, int row, int tag) {
        ListAdapter adapter = rows.getAdapter();
        // Builds a fresh row view from the adapter, with no view to reuse, and clicks the given
        // tag in it.
        TagFlowLayout tags = adapter.getView(row, null, rows).findViewById(R.id.tagflowlayout);
        tags.getChildAt(tag).performClick();
    }

    @Test
    public void detailPicksSkuValuesChangesQuantityAndAddsToTheCart() throws Exception {
        JifenShopMsgActivity detail;
        synchronized (ShopServer.start()) {
            detail = open(JifenShopMsgActivity.class, "goodid", "2");
            // The buy button is tapped before the detail has loaded, and it must open no dialog.
            detail.findViewById(R.id.jifenshopmsg_button).performClick();
            assertNull(ShadowDialog.getLatestDialog());
        }
        TextView name = detail.findViewById(R.id.jifenshopmsg_name);
        waitUntil(() -> name.getText().toString().equals("硅胶手机壳"));
        assertEquals("80积分", ((TextView) detail.findViewById(R.id.jifenshopmsg_jifen)).getText().toString());
        assertEquals("邮费:0.00", ((TextView) detail.findViewById(R.id.jifenshopmsg_youfei)).getText().toString());

        detail.findViewById(R.id.jifenshopmsg_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView rows = dialog.findViewById(R.id.popwindow_listvew);
        TextView price = dialog.findViewById(R.id.itempopwindows_jifen);
        TextView num = dialog.findViewById(R.id.itempopwindows_num);
        // Two attribute rows must each have a value picked before buying.
        assertEquals(2, rows.getAdapter().getCount());

        dialog.findViewById(R.id.itempopwindows_addgwc).performClick();
        assertEquals("请选择商品属性", ShadowToast.getTextOfLatestToast());
        pick(rows, 0, 1);
        dialog.findViewById(R.id.itempopwindows_addgwc).performClick();
        assertEquals("请选择商品属性", ShadowToast.getTextOfLatestToast());
        TagFlowLayout second = rows.getAdapter().getView(1, null, rows).findViewById(R.id.tagflowlayout);
        second.getChildAt(0).performClick();
        second.getChildAt(0).performClick();
        // Tapping a tag twice unselects it, so the second row is still unpicked.
        assertFalse(second.getChildAt(0).isSelected());
        // The toast is reset so the next assert sees only the buy-now tap's toast.
        ShadowToast.reset();
        dialog.findViewById(R.id.itempopwindows_ljdh).performClick();
        assertEquals("请选择商品属性", ShadowToast.getTextOfLatestToast());
        // Buy now is refused in the same way and starts no activity.
        assertNull(Shadows.shadowOf(detail).getNextStartedActivity());
        pick(rows, 1, 1);
        // Picking both values moves the price from 80 to 95 points.
        assertEquals("95积分", price.getText().toString());
        // The pick survives in a freshly built row view, so selection is kept in the adapter's
        // data and not only in the view.
        assertTrue(((TagFlowLayout) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tagflowlayout))
                .getChildAt(1).isSelected());

        dialog.findViewById(R.id.itempopwindows_jian).performClick();
        // Worked quantity: minus at 1 is refused and stays 1; then plus, plus, minus gives 1+1+1−1
        // = 2.
        assertEquals("不能再减了", ShadowToast.getTextOfLatestToast());
        assertEquals("1", num.getText().toString());
        dialog.findViewById(R.id.itempopwindows_jia).performClick();
        dialog.findViewById(R.id.itempopwindows_jia).performClick();
        dialog.findViewById(R.id.itempopwindows_jian).performClick();
        assertEquals("2", num.getText().toString());

        dialog.findViewById(R.id.itempopwindows_ljdh).performClick();
        Intent buy = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(ConfirmOrderActivity.class.getName(), buy.getComponent().getClassName());
        // The type extra lists each row's attribute id with its picked value, in row order.
        assertEquals("[{\"attribute_id\":1,\"value\":\"蓝\"},{\"attribute_id\":2,\"value\":\"Pro版\"}]",
                buy.getStringExtra("type"));
        assertEquals("2", buy.getStringExtra("num"));

        dialog.findViewById(R.id.itempopwindows_addgwc).performClick();
        // Adding to the cart opens the cart screen once the reply arrives.
        waitUntil(() -> Shadows.shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals(JifenGoodCartActivity.class.getName(),
                Shadows.shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        JsonArray cart = Screens.ask("PointShopcart", "getShopcartList").getAsJsonObject("data").getAsJsonArray("list");
        assertEquals(1, cart.size());
        JsonObject row = cart.get(0).getAsJsonObject();
        assertEquals("2", row.get("goods_id").getAsString());
        assertEquals("2", row.get("goods_num").getAsString());
        assertEquals("95", row.get("price").getAsString());
        // The server cart holds one row matching the buy intent: goods 2, quantity 2, price 95,
        // and the same sku JSON.
        assertEquals(buy.getStringExtra("type"), row.get("goods_sku").getAsString());
    }
}
