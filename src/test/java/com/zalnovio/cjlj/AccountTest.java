/*
 * Robolectric tests that drive account screens: each test opens an activity, types into fields,
 * taps views and waits for the replies. They then check toasts, started intents, result intents
 * and the server's own records read through Screens.ask. The fixed counts, balances and codes
 * asserted below assume the data freshShop() sets up before every test. The push test sends
 * broadcasts straight to the app and reads what it logs under the JPushResult tag.
 */
package com.zalnovio.cjlj;

import static com.zalnovio.cjlj.Screens.ask;
import static com.zalnovio.cjlj.Screens.freshShop;
import static com.zalnovio.cjlj.Screens.open;
import static com.zalnovio.cjlj.Screens.openNext;
import static com.zalnovio.cjlj.Screens.tap;
import static com.zalnovio.cjlj.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zalnovio.cjlj.bean.PddClient;
import com.zalnovio.cjlj.common.GlobalData;
import com.zalnovio.cjlj.jifenactivity.AddressActivity;
import com.zalnovio.cjlj.jifenactivity.EditAddressActivity;
import com.zalnovio.cjlj.jifenbean.AddressBean;
import com.zalnovio.cjlj.my.MyShareUrlActivity;
import com.zalnovio.cjlj.my.PutForwardActivity;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 10-15: addresses, withdrawal, binding, the share page and push results. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() {
        freshShop();
    }

    /**
     * Sets text directly on the view, without key events, as if the user had typed it.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void addressesAreAddedEditedAndChosenForAnOrder() throws Exception {
        // Extra type "2" opens the list in the mode where a tapped row becomes the activity's
        // result, as the final asserts check.
        ActivityController<AddressActivity> controller = Robolectric.buildActivity(AddressActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddressActivity.class).putExtra("type", "2")).setup();
        AddressActivity list = controller.get();
        RecyclerView rows = list.findViewById(R.id.recyclerView_address);
        // The list starts with two saved addresses.
        waitUntil(() -> rows.getChildCount() == 2);

        tap(list, R.id.btn_add_address);
        Activity add = openNext(list);
        type(add, R.id.edt_consignee, "王五");
        type(add, R.id.edt_province, "江苏省");
        type(add, R.id.edt_city, "南京市");
        type(add, R.id.edt_county, "鼓楼区");
        type(add, R.id.edt_detail, "中山路8号");
        add.findViewById(R.id.btn_save).performClick();
        // The first save leaves the phone field empty, so it must be refused with the
        // fill-in-phone toast and the screen stays open. The second save, with a phone number,
        // closes the screen.
        waitUntil(() -> "请填写手机号码".equals(ShadowToast.getTextOfLatestToast()));
        type(add, R.id.edt_phone, "13700137000");
        add.findViewById(R.id.btn_save).performClick();
        waitUntil(add::isFinishing);

        // Pausing and resuming the list makes it load again. The new address takes the row count
        // from 2 to 3.
        controller.pause().resume();
        waitUntil(() -> rows.getChildCount() == 3);
        // Edit on row 1 must open EditAddressActivity with the edit title, not the add screen.
        rows.getChildAt(1).findViewById(R.id.txt_edit).performClick();
        Activity edit = openNext(list);
        assertEquals(EditAddressActivity.class, edit.getClass());
        assertEquals("编辑收货地址", text(edit, R.id.tv_title));
        type(edit, R.id.edt_detail, "文三路200号");
        edit.findViewById(R.id.btn_save).performClick();
        waitUntil(edit::isFinishing);
        controller.pause().resume();
        // Waits for the reloaded row 1 to end with the new detail, which shows the edit stayed at
        // that row.
        waitUntil(() -> ((TextView) rows.getChildAt(1).findViewById(R.id.txt_address)).getText().toString()
                .endsWith("文三路200号"));

        // Row 2 holds the consignee that was just added, so new addresses appear last. Tapping it
        // must set the result intent, RESULT_OK and GlobalData.addressId.
        rows.getChildAt(2).performClick();
        AddressBean chosen = (AddressBean) Shadows.shadowOf(list).getResultIntent().getSerializableExtra("address");
        assertEquals("王五", chosen.consignee);
        assertEquals(chosen.id, GlobalData.addressId);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(list).getResultCode());
    }

    @Test
    public void bindingAndASignedWithdrawalFromTheChosenBalance() throws Exception {
        PutForwardActivity draw = open(PutForwardActivity.class);
        // Before binding, the two balances are 35.50 (other) and 120.00 (shopping rebate), and the
        // account field is empty.
        waitUntil(() -> text(draw, R.id.edt_money2).equals("其他可提金额:35.50"));
        assertEquals("购物返利可提:120.00", text(draw, R.id.edt_money));
        assertTrue(text(draw, R.id.txt_rule).contains("提现"));
        assertEquals("", text(draw, R.id.et_oldpsd));

        // This view opens the binding screen. An empty submit there is refused with a toast.
        tap(draw, R.id.get_old_sms);
        Activity bind = openNext(draw);
        bind.findViewById(R.id.btn_submit).performClick();
        waitUntil(() -> "请填写支付宝账号".equals(ShadowToast.getTextOfLatestToast()));
        type(bind, R.id.edt_account, "demo@alipay.example");
        type(bind, R.id.edt_truename, "张三");
        bind.findViewById(R.id.btn_submit).performClick();
        waitUntil(bind::isFinishing);

        PutForwardActivity again = open(PutForwardActivity.class);
        // Reopening the withdrawal screen must show the bound account and name.
        assertEquals("demo@alipay.example", text(again, R.id.et_oldpsd));
        assertEquals("张三", text(again, R.id.et_newpsd_sure));
        again.findViewById(R.id.tv_commit).performClick();
        // The toast is checked without waiting, so it comes from the tap itself.
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());

        again.findViewById(R.id.nice_sp).performClick();
        // Item 1 of the dialog list selects the other-commission balance.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        assertEquals("其他佣金返利", text(again, R.id.nice_sp));
        type(again, R.id.et_newpsd_sure1, "36");
        again.findViewById(R.id.tv_commit).performClick();
        // Worked case: 36 is more than 35.50 and is refused, while 30 is accepted.
        waitUntil(() -> "可提现金额不足".equals(ShadowToast.getTextOfLatestToast()));
        type(again, R.id.et_newpsd_sure1, "30");
        again.findViewById(R.id.tv_commit).performClick();
        waitUntil(again::isFinishing);
        assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast());
        // 35.50 − 30 leaves 5.50 in type 2, while type 1 stays 120.00, so only the chosen balance
        // was reduced.
        assertEquals("5.50", ask("UserBalanceRecord", "drawStatistics", "type", "2")
                .getAsJsonObject("data").get("amount").getAsString());
        assertEquals("120.00", ask("UserBalanceRecord", "drawStatistics", "type", "1")
                .getAsJsonObject("data").get("amount").getAsString());
    }

    @Test
    public void signCoversEveryFieldInKeyOrder() {
        Map<String, String> fields = new HashMap<>();
        fields.put("money", "30");
        fields.put("b", "2");
        fields.put("a", "1");
        assertEquals("CFE6BE14DFFE0CB0761273390D727949", PddClient.getSign1(fields));
        fields.put("money", "31");
        assertNotEquals("CFE6BE14DFFE0CB0761273390D727949", PddClient.getSign1(fields));
    }

    @Test
    public void sharePageCopiesAndSharesTheInviteLink() throws Exception {
        MyShareUrlActivity share = open(MyShareUrlActivity.class);
        RecyclerView friends = share.findViewById(R.id.recyclerView);
        // The share page lists two invited friends under the invite code.
        waitUntil(() -> friends.getChildCount() == 2);
        assertEquals("CJ8K2M", text(share, R.id.txt_k));
        String link = text(share, R.id.txt_copy);
        // The copy link is built from the invite code.
        assertEquals("http://www.shop.example/invite?code=CJ8K2M", link);

        tap(share, R.id.btn_copy);
        ClipboardManager clipboard = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        View panel = share.findViewById(R.id.ll_share);
        // The invite button shows the share panel, and tapping the overlay hides it.
        tap(share, R.id.btn_invite);
        assertEquals(View.VISIBLE, panel.getVisibility());
        tap(share, R.id.view_zz);
        assertEquals(View.GONE, panel.getVisibility());

        tap(share, R.id.btn_invite);
        tap(share, R.id.copy_friends_qq);
        assertEquals("未安装QQ", ShadowToast.getTextOfLatestToast());
        tap(share, R.id.copy_friends_btn);
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        // With neither sharing app installed, both buttons show a not-installed toast and start
        // nothing.
        assertNull(Shadows.shadowOf(share).getNextStartedActivity());
        ComponentName weChat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        IntentFilter sendText = new IntentFilter(Intent.ACTION_SEND, "text/plain");
        // Registers an activity with a plain-text ACTION_SEND filter under the package the button
        // looks for, so the second tap finds a target.
        Shadows.shadowOf(share.getPackageManager()).addActivityIfNotPresent(weChat);
        Shadows.shadowOf(share.getPackageManager()).addIntentFilterForActivity(weChat, sendText);
        tap(share, R.id.copy_friends_btn);
        Intent sent = Shadows.shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(link, sent.getStringExtra(Intent.EXTRA_TEXT));
        // The finish view also hides the panel.
        tap(share, R.id.txt_finish);
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void pushResultsReachTheDispatcher() {
        Context context = RuntimeEnvironment.getApplication();
        JPushMessage tags = new JPushMessage();
        tags.setSequence(1);
        tags.setTags(new HashSet<>(Arrays.asList("vip")));
        JPushMessage alias = new JPushMessage();
        alias.setSequence(2);
        alias.setAlias("user1");
        JPushMessage failed = new JPushMessage();
        failed.setSequence(3);
        failed.setErrorCode(6002);
        JPushMessage mobile = new JPushMessage();
        mobile.setSequence(4);
        mobile.setMobileNumber("13800138000");
        // The array is indexed by operation, not by sequence: operation 1 carries the failed
        // result with sequence 3.
        JPushMessage[] results = {tags, failed, alias, mobile};
        for (int operation = 0; operation < 4; operation++) {
            // setPackage addresses the broadcast to this app only.
            context.sendBroadcast(new Intent(JPushMessageReceiver.ACTION).setPackage(context.getPackageName())
                    .putExtra("operation", operation).putExtra("message", results[operation]));
        }
        waitUntil(() -> ShadowLog.getLogsForTag("JPushResult").size() == 4);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("JPushResult");
        // Log order follows operation 0 to 3. The failed result at operation 1 is logged as a tag
        // check with its error code 6002.
        assertEquals("tag sequence=1 errorCode=0 tags=[vip]", logs.get(0).msg);
        assertEquals("check tag sequence=3 errorCode=6002 failed", logs.get(1).msg);
        assertEquals("alias sequence=2 errorCode=0 alias=user1", logs.get(2).msg);
        assertEquals("mobile number sequence=4 errorCode=0 mobile number=13800138000", logs.get(3).msg);
    }
}
