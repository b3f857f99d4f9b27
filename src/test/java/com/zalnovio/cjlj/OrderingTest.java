/*
 * These tests drive the order screens in turn: the points cart, the confirm-order screen, the
 * postage payment choice, the order list tabs and the single-order detail. Each test runs against
 * the shop server from Screens: it taps views as a user would and waits on the main looper for the
 * server's answers. It then checks both the screen and, through direct server calls, the server's
 * stored points, balance, cart and orders. Lock-holding blocks and a captured crash handler check
 * that screens survive answers that arrive after a tap or after the screen has closed.
 */
package com.zalnovio.cjlj;

import static com.zalnovio.cjlj.Screens.ask;
import static com.zalnovio.cjlj.Screens.freshShop;
import static com.zalnovio.cjlj.Screens.open;
import static com.zalnovio.cjlj.Screens.openNext;
import static com.zalnovio.cjlj.Screens.settle;
import static com.zalnovio.cjlj.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalnovio.cjlj.jifenactivity.ConfirmOrderActivity;
import com.zalnovio.cjlj.jifenactivity.JifenGoodCartActivity;
import com.zalnovio.cjlj.jifenactivity.OrderListActivity;
import com.zalnovio.cjlj.jifenactivity.OrderlisttwoMsgActivity;
import com.zalnovio.cjlj.jifenactivity.SelectzhifutypeActivity;
import com.zalnovio.cjlj.jifenbean.JifenGoodcartlistbean;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

/** Jobs 5-9: cart, confirm order, postage payment, order list and order detail. */
@RunWith(RobolectricTestRunner.class)
public class OrderingTest {

    /**
     * Each test starts from the seeded server data with the demo user signed in, so orders,
     * points, balance and cart contents do not carry over between tests.
     */
    @Before
    public void setUp() {
        freshShop();
    }

    /**
     * Throws ClassCastException if the id belongs to a view that is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the signed-in user's record as the server holds it now, for checking points and
     * balance after an order or payment.
     */
    private static JsonObject user() throws Exception {
        return ask("User", "getUserInfo").getAsJsonObject("data").getAsJsonObject("user_msg");
    }

    /**
     * Returns the server's order rows for one status code, read directly from the server rather
     * than from the screen.
     */
    private static JsonArray orders(String status) throws Exception {
        return ask("PointOrder", "getOrderList", "status", status).getAsJsonObject("data").getAsJsonArray("list");
    }

    /** Taps a row action of the cart list (the row's own view, as the list shows it). */
    private static void tapRow(ListView list, int position, int viewId) {
        // getView with a null recycled view builds a fresh row from the adapter, so the tap
        // reaches the listener the adapter binds for that position.
        list.getAdapter().getView(position, null, list).findViewById(viewId).performClick();
    }

    /**
     * Arguments come in pairs of goods id and quantity; an odd count throws
     * ArrayIndexOutOfBoundsException on the missing quantity.
     */
    private static JifenGoodCartActivity cartWith(String... goodsAndNum) throws Exception {
        for (int i = 0; i < goodsAndNum.length; i += 2) {
            ask("PointShopcart", "add", "goods_id", goodsAndNum[i], "goods_num", goodsAndNum[i + 1], "goods_sku", "");
        }
        // The goods are added on the server before the screen opens, so the cart's first load
        // already holds them.
        JifenGoodCartActivity cart = open(JifenGoodCartActivity.class);
        ListView list = cart.findViewById(R.id.jifengoodcart_listview);
        // The row count must equal the number of pairs, for example two rows for ("5", "1", "3",
        // "2").
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == goodsAndNum.length / 2);
        return cart;
    }

    /** With the network down, the submit button shows the failure and opens nothing. */
    private static void submitWhileOffline(ConfirmOrderActivity confirm) {
        // The finally block brings the network back even if the wait times out, so later steps and
        // tests are not left offline.
        ShopServer.offline(true);
        try {
            confirm.findViewById(R.id.confirmorder_button).performClick();
            waitUntil(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            ShopServer.offline(false);
        }
        // getNextStartedActivity also removes the intent, so a later check starts from an empty
        // queue.
        assertNull(Shadows.shadowOf(confirm).getNextStartedActivity());
    }

    /** On the confirm screen: the address line opens the address list, whose first row is chosen. */
    private static void chooseFirstAddress(ConfirmOrderActivity confirm) {
        confirm.findViewById(R.id.txt_address).performClick();
        // The request is peeked before openNext takes it off the queue, because receiveResult
        // below must be given the same intent.
        Intent request = Shadows.shadowOf(confirm).peekNextStartedActivity();
        Activity addresses = openNext(confirm);
        RecyclerView rows = addresses.findViewById(R.id.recyclerView_address);
        // The address list holds two seeded rows; clicking before they bind would find no child.
        waitUntil(() -> rows.getChildCount() == 2);
        rows.getChildAt(0).performClick();
        assertTrue(addresses.isFinishing());
        // Passes the address screen's result back to the confirm screen as a successful activity
        // result, which fills the address line.
        Shadows.shadowOf(confirm).receiveResult(request, Activity.RESULT_OK, Shadows.shadowOf(addresses).getResultIntent());
    }

    @Test
    public void cartChecksTotalsChangesQuantityDeletesAndChecksOut() throws Exception {
        // The select-all tap is made on an empty cart while the lock returned by
        // ShopServer.start() is held, so the test fails if that early tap throws.
        synchronized (ShopServer.start()) {
            open(JifenGoodCartActivity.class).findViewById(R.id.jifengoodcart_allischeck).performClick();
        }
        JifenGoodCartActivity cart = cartWith("5", "1", "3", "2");
        ListView list = cart.findViewById(R.id.jifengoodcart_listview);
        cart.findViewById(R.id.jifengoodcart_button).performClick();
        assertEquals("请选择要结算的商品", ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(cart).getNextStartedActivity());

        // Row 0 is goods 3 with quantity 2; its total of 120.0 implies 60 points per unit.
        tapRow(list, 0, R.id.itemshopcart_ischeck);
        assertEquals("120.0", text(cart, R.id.jifengoodcart_alljifen));
        // The plus button raises the quantity to 3, so the total becomes 3 × 60 = 180.0.
        tapRow(list, 0, R.id.itemshopcart_jia);
        assertEquals("180.0", text(cart, R.id.jifengoodcart_alljifen));
        // Three minus taps go 3 → 2 → 1 → 1, so the total ends at 60.0 and shows that the quantity
        // stops at 1.
        tapRow(list, 0, R.id.itemshopcart_jian);
        tapRow(list, 0, R.id.itemshopcart_jian);
        tapRow(list, 0, R.id.itemshopcart_jian);
        assertEquals("60.0", text(cart, R.id.jifengoodcart_alljifen));
        // Select-all adds goods 5 at quantity 1: 320 − 60 means that goods costs 260.
        cart.findViewById(R.id.jifengoodcart_allischeck).performClick();
        assertEquals("320.0", text(cart, R.id.jifengoodcart_alljifen));
        // A second tap clears every check, and an empty total shows as "0" rather than "0.0".
        cart.findViewById(R.id.jifengoodcart_allischeck).performClick();
        assertEquals("0", text(cart, R.id.jifengoodcart_alljifen));

        tapRow(list, 0, R.id.itemshopcart_ischeck);
        // Deleting the unchecked row 1 (goods 5) leaves the checked goods 3 at the quantity set on
        // screen.
        tapRow(list, 1, R.id.itemshopcart_del);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        // The kept row keeps the quantity 1 set by the minus taps, and its check still counts
        // toward the 60.0 total.
        JifenGoodcartlistbean kept = (JifenGoodcartlistbean) list.getAdapter().getItem(0);
        assertEquals("3", kept.goods_id);
        assertEquals("1", kept.goods_num);
        assertEquals("60.0", text(cart, R.id.jifengoodcart_alljifen));
        // The deletion reached the server: its cart list now holds one line.
        assertEquals(1, ask("PointShopcart", "getShopcartList").getAsJsonObject("data").getAsJsonArray("list").size());

        // With one checked row the checkout intent carries state "1", the checked total and the
        // checked rows.
        cart.findViewById(R.id.jifengoodcart_button).performClick();
        Intent checkout = Shadows.shadowOf(cart).getNextStartedActivity();
        assertEquals("1", checkout.getStringExtra("state"));
        assertEquals("60.0", checkout.getStringExtra("alljifen"));
        assertEquals(1, ((List<?>) checkout.getSerializableExtra("shoplist")).size());

        // Deleting the last row empties the list and resets the total to "0".
        tapRow(list, 0, R.id.itemshopcart_del);
        waitUntil(() -> list.getAdapter().getCount() == 0);
        assertEquals("0", text(cart, R.id.jifengoodcart_alljifen));
    }

    @Test
    public void oneGoodsOrderNeedsAnAddressThenSpendsPointsAndOpensTheOrderList() throws Exception {
        ConfirmOrderActivity confirm = open(ConfirmOrderActivity.class, "state", "2", "name", "磁吸手机支架",
                "type", "[{\"attribute_id\":1,\"value\":\"黑\"}]", "jifen", "120", "num", "2", "goodid", "1",
                "imgs", "/uploads/goods/1.png", "youfei", "0.00");
        // The total is points × quantity: 120 × 2 = 240.
        assertEquals("240积分", text(confirm, R.id.confirmorder_alljifen));
        confirm.findViewById(R.id.confirmorder_button).performClick();
        assertEquals("请选择地址", ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(confirm).getNextStartedActivity());

        // Without an address the submit button only shows a toast; once an address is chosen, the
        // submit can proceed.
        chooseFirstAddress(confirm);
        assertTrue(text(confirm, R.id.txt_address).contains("张三"));
        // A failed submit must open nothing, so the next, online submit is the only one that
        // places an order.
        submitWhileOffline(confirm);
        confirm.findViewById(R.id.confirmorder_button).performClick();
        waitUntil(() -> Shadows.shadowOf(confirm).peekNextStartedActivity() != null);
        Intent next = Shadows.shadowOf(confirm).getNextStartedActivity();
        assertEquals(OrderListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("0", next.getStringExtra("type"));
        // The order spends 240 points: 19760 + 240 = 20000 before the order.
        assertEquals(19760, user().get("points").getAsInt());
        // With postage "0.00" no payment step follows; the order appears directly in the status
        // "2" list, with the sku value taken from the type JSON.
        JsonObject placed = orders("2").get(0).getAsJsonObject();
        assertEquals("磁吸手机支架", placed.get("goods_name").getAsString());
        assertEquals("黑", placed.get("sku").getAsString());
        assertEquals("2", placed.get("num").getAsString());
    }

    @Test
    public void cartOrderWithPostageIsPaidByBalance() throws Exception {
        JifenGoodCartActivity cart = cartWith("5", "1");
        cart.findViewById(R.id.jifengoodcart_allischeck).performClick();
        cart.findViewById(R.id.jifengoodcart_button).performClick();
        ConfirmOrderActivity confirm = (ConfirmOrderActivity) openNext(cart);
        // A cart order of goods 5 carries postage of 6.0 on the confirm screen.
        assertEquals("6.0", text(confirm, R.id.confirmorder_youfei));
        chooseFirstAddress(confirm);
        submitWhileOffline(confirm);
        confirm.findViewById(R.id.confirmorder_button).performClick();
        waitUntil(() -> Shadows.shadowOf(confirm).peekNextStartedActivity() != null);
        SelectzhifutypeActivity pay = (SelectzhifutypeActivity) openNext(confirm);
        // The payment screen receives the postage formatted with two decimals.
        assertEquals("6.00", pay.getIntent().getStringExtra("allpost"));
        // Placing the cart order empties the server cart, and the order waits in status "1" until
        // postage is paid.
        assertEquals(0, ask("PointShopcart", "getShopcartList").getAsJsonObject("data").getAsJsonArray("list").size());
        assertEquals("1", orders("1").get(0).getAsJsonObject().get("status").getAsString());

        pay.findViewById(R.id.btn_ok).performClick();
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        // The two payment checkboxes replace each other, so tapping balance after Alipay leaves
        // balance as the chosen method.
        pay.findViewById(R.id.checkbox_zfb).performClick();
        pay.findViewById(R.id.checkbox_yue).performClick();
        pay.findViewById(R.id.btn_ok).performClick();
        waitUntil(pay::isFinishing);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // Paying 6.00 from the balance leaves 44.00, so the balance was 50.00; the order then
        // moves from status "1" to status "2".
        assertEquals("44.00", user().get("balance").getAsString());
        assertEquals(0, orders("1").size());
        assertEquals("手机散热器", orders("2").get(0).getAsJsonObject().get("goods_name").getAsString());
    }

    @Test
    public void postageIsPaidByAlipayOnlyWhenAlipayAnswersPaid() throws Exception {
        // The order is placed directly on the server, with address 1, so the payment screen can be
        // opened with its order number.
        String orderNum = ask("PointOrder", "order", "goods_id", "18", "num", "1", "address_id", "1",
                "goods_sku", "[{\"attribute_id\":1,\"value\":\"28cm\"}]").getAsJsonObject("data").get("order_num").getAsString();
        SelectzhifutypeActivity pay = open(SelectzhifutypeActivity.class, "ordernum", orderNum, "allpost", "12.00");
        pay.findViewById(R.id.checkbox_yue).performClick();
        pay.findViewById(R.id.checkbox_zfb).performClick();
        pay.findViewById(R.id.btn_ok).performClick();
        // The default answer from PayTask is unpaid ("6001"), so only the payment-parameters toast
        // appears.
        waitUntil(() -> "获取支付参数成功".equals(ShadowToast.getTextOfLatestToast()));
        // settle lets any late answers arrive; the toast must stay the same and the screen must
        // neither finish nor start another.
        settle();
        assertEquals("获取支付参数成功", ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(pay).getNextStartedActivity());
        assertFalse(pay.isFinishing());

        // answerPaid sets a static flag shared by every PayTask, so the finally block resets it
        // before any later test runs.
        PayTask.answerPaid(true);
        try {
            pay.findViewById(R.id.btn_ok).performClick();
            waitUntil(() -> Shadows.shadowOf(pay).peekNextStartedActivity() != null);
        } finally {
            PayTask.answerPaid(false);
        }
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        Intent orders = Shadows.shadowOf(pay).getNextStartedActivity();
        assertEquals(OrderListActivity.class.getName(), orders.getComponent().getClassName());
        assertEquals("0", orders.getStringExtra("type"));
    }

    @Test
    public void orderListOpensOnTheAskedTabAndShowsRowsByStatus() {
        // Extra "type" "2" selects pager page 2 and colours that tab's label red.
        OrderListActivity list = open(OrderListActivity.class, "type", "2");
        ViewPager pager = list.findViewById(R.id.orderlist_viewpager);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(Color.RED, ((TextView) list.findViewById(R.id.orderlist_yfh)).getCurrentTextColor());
        ListView all = list.findViewById(R.id.orderone_listview);
        ListView exchanged = list.findViewById(R.id.ordertwo_listview);
        ListView shipped = list.findViewById(R.id.orderthree_listview);
        ListView completed = list.findViewById(R.id.orderfour_listview);
        waitUntil(() -> all.getAdapter() != null && exchanged.getAdapter() != null
                && shipped.getAdapter() != null && completed.getAdapter() != null);
        // All four tab lists load at once from the seeded orders: 6 in all, split 1, 3 and 2
        // across the other tabs.
        assertEquals(6, all.getAdapter().getCount());
        assertEquals(1, exchanged.getAdapter().getCount());
        assertEquals(3, shipped.getAdapter().getCount());
        assertEquals(2, completed.getAdapter().getCount());

        list.findViewById(R.id.orderlist_rlywc).performClick();
        assertEquals(3, pager.getCurrentItem());
        assertEquals(View.VISIBLE, list.findViewById(R.id.orderlist_ywcview).getVisibility());
        // A row click on the third tab's list opens the detail for that row's order detail id, "6"
        // for row 0.
        shipped.performItemClick(null, 0, 0);
        Intent detail = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(OrderlisttwoMsgActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("6", detail.getStringExtra("orderdetailid"));
    }

    @Test
    public void orderScreensLeftOrTappedBeforeTheirAnswersDoNotCrash() throws Exception {
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions thrown on any thread are collected here instead of ending the run; the
        // previous handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // Both screens are set up, tapped and destroyed while the lock is held, so every
            // server answer arrives only after the screens are gone.
            synchronized (ShopServer.start()) {
                ActivityController<OrderListActivity> list = Robolectric.buildActivity(OrderListActivity.class,
                        new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class).putExtra("type", "0")).setup();
                ActivityController<OrderlisttwoMsgActivity> detail = Robolectric.buildActivity(OrderlisttwoMsgActivity.class,
                        new Intent(RuntimeEnvironment.getApplication(), OrderlisttwoMsgActivity.class)
                                .putExtra("orderid", "4").putExtra("orderdetailid", "6")).setup();
                detail.get().findViewById(R.id.orderlisttwomsg_btqrsh).performClick();
                detail.get().findViewById(R.id.orderlisttwomsg_btycsh).performClick();
                list.pause().stop().destroy();
                detail.pause().stop().destroy();
            }
            // settle gives the held-back answers time to reach the destroyed screens.
            settle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Comparing with an empty list makes a failure print every collected throwable.
        assertEquals(new ArrayList<Throwable>(), crashes);
        // Status "3" still holds three orders, so the early taps moved no order out of that
        // status.
        assertEquals(3, orders("3").size());
    }

    @Test
    public void shippedOrderIsReceivedAfterOneDelay() throws Exception {
        OrderlisttwoMsgActivity detail = open(OrderlisttwoMsgActivity.class, "orderid", "4", "orderdetailid", "6");
        waitUntil(() -> text(detail, R.id.orderlisttwomsg_title).equals("已发货"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.orderlisttwomsg_btqrsh).getVisibility());
        // Extending receipt works once per order; the second tap gets the refusal toast.
        detail.findViewById(R.id.orderlisttwomsg_btycsh).performClick();
        waitUntil(() -> "延长收货成功".equals(ShadowToast.getTextOfLatestToast()));
        detail.findViewById(R.id.orderlisttwomsg_btycsh).performClick();
        waitUntil(() -> "已延长过收货时间".equals(ShadowToast.getTextOfLatestToast()));

        detail.findViewById(R.id.orderlisttwomsg_btqrsh).performClick();
        waitUntil(() -> "确认收货成功".equals(ShadowToast.getTextOfLatestToast()));
        // Order detail 6 must now be among the status "4" rows.
        boolean completed = false;
        for (JsonElement row : orders("4")) {
            completed |= row.getAsJsonObject().get("order_detail_id").getAsString().equals("6");
        }
        assertTrue(completed);
        // A second confirmation of the same order is refused by the server.
        detail.findViewById(R.id.orderlisttwomsg_btqrsh).performClick();
        waitUntil(() -> "该订单不能确认收货".equals(ShadowToast.getTextOfLatestToast()));

        // A fresh detail screen reads the new status from the server, and the confirm button is
        // hidden once the order is completed.
        OrderlisttwoMsgActivity again = open(OrderlisttwoMsgActivity.class, "orderid", "4", "orderdetailid", "6");
        waitUntil(() -> text(again, R.id.orderlisttwomsg_title).equals("已完成"));
        assertEquals(View.GONE, again.findViewById(R.id.orderlisttwomsg_btqrsh).getVisibility());
    }
}
