/*
 * Invite screen that fetches the user's invite code, share link and invited friends in one request
 * when it opens. It shows the code and link in text views and the friends in a RecyclerView. The
 * copy button puts the shown link on the clipboard, and the invite button reveals a share panel
 * over a shade view; a tap on the shade or on the finish text hides both again. Each share target
 * builds a plain-text send intent aimed at one app's package or one activity, and checks that it
 * resolves before starting it.
 */
package com.zalnovio.cjlj.my;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.zalnovio.cjlj.R;
import com.zalnovio.cjlj.base.BaseActivity;
import com.zalnovio.cjlj.bean.Response;
import com.zalnovio.cjlj.bean.ShareBean;
import com.zalnovio.cjlj.net.HttpClient;
import com.zalnovio.cjlj.net.ResponseCallback;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;

/**
 * Invite page: the invite code and link, the invited friends, copying the link and sharing it.
 */
public class MyShareUrlActivity extends BaseActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_left)
    TextView tv_left;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.txt_k)
    TextView txtK;
    @BindView(R.id.txt_copy)
    TextView txtCopy;
    @BindView(R.id.view_zz)
    View zz;
    @BindView(R.id.ll_share)
    LinearLayout llShare;

    /**
     * Shared with the adapter built in initData; each load clears and refills it in place.
     */
    private List<ShareBean.Friend> friends = new ArrayList<>();
    private CommonAdapter<ShareBean.Friend> adapter;

    @Override
    protected void initView() {
        setContentView(R.layout.ac_my_share_url);
        ButterKnife.bind(this);
    }

    @Override
    protected void initData() {
        tvTitle.setText("邀请好友");
        // CommonAdapter calls convert for each bound row with the friend at that position.
        adapter = new CommonAdapter<ShareBean.Friend>(this, R.layout.item_share_friend, friends) {
            @Override
            protected void convert(ViewHolder holder, ShareBean.Friend friend, int position) {
                holder.setText(R.id.txt_nickname, friend.nickname);
                holder.setText(R.id.txt_time, friend.create_time);
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // Called only from initData, so the info loads once each time the screen is created, with
        // no reload on resume.
        loadShareInfo();
    }

    @Override
    protected void initListener() {
    }

    private void loadShareInfo() {
        HttpClient.request("https://api.shop.example/app.php?c=User&a=getShareInfo", new RequestParams(),
                new ResponseCallback<ShareBean>(new TypeToken<Response<ShareBean>>() {
                }) {
                    @Override
                    public void onSuccess(int statusCode, Response<ShareBean> response) {
                        if (response.isSuccess()) {
                            // The link is kept only in txtCopy; copy and share read it back from
                            // there, so they use whatever text the view shows, which before this
                            // answer is whatever the layout sets.
                            txtK.setText(response.getData().invite_code);
                            txtCopy.setText(response.getData().share_url);
                            friends.clear();
                            // Replaces the friends instead of appending them, so a second load
                            // would not double the rows.
                            friends.addAll(response.getData().list);
                            adapter.notifyDataSetChanged();
                        } else {
                            showToast(response.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        showToast("网络错误");
                    }
                });
    }

    /**
     * One ButterKnife handler for every clickable view on the screen; the shade and the finish
     * text share one branch.
     */
    @OnClick({R.id.tv_left, R.id.view_zz, R.id.txt_finish, R.id.btn_copy, R.id.btn_invite, R.id.copy_friends_qq,
            R.id.copy_friends_cicle_zone, R.id.copy_friends_cicle_btn, R.id.copy_friends_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.btn_copy:
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the text currently shown, under the clip label "link".
                clipboard.setPrimaryClip(ClipData.newPlainText("link", txtCopy.getText()));
                showToast("复制成功");
                break;
            case R.id.btn_invite:
                // The shade and the panel are always shown and hidden together.
                zz.setVisibility(View.VISIBLE);
                llShare.setVisibility(View.VISIBLE);
                break;
            case R.id.view_zz:
            case R.id.txt_finish:
                zz.setVisibility(View.GONE);
                llShare.setVisibility(View.GONE);
                break;
            case R.id.copy_friends_qq:
                // A null class name only limits the intent to the package, so the app picks its
                // own receiving activity; the two WeChat entries each name one activity, so they
                // open different screens of the same app.
                share("com.tencent.mobileqq", null, "QQ");
                break;
            case R.id.copy_friends_cicle_zone:
                share("com.qzone", null, "QQ空间");
                break;
            case R.id.copy_friends_cicle_btn:
                share("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI", "微信");
                break;
            case R.id.copy_friends_btn:
                share("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI", "微信");
                break;
        }
    }

    /** Shares the invite link to the given app through Android's share intent. */
    private void share(String packageName, String className, String appName) {
        // ACTION_SEND with type text/plain and EXTRA_TEXT is the standard Android form for sharing
        // text; the link is read from the view at tap time.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, txtCopy.getText().toString());
        // setPackage lets the system pick any matching activity inside that app, while
        // setClassName targets exactly one activity.
        if (className == null) {
            intent.setPackage(packageName);
        } else {
            intent.setClassName(packageName, className);
        }
        // Without this check, startActivity would throw ActivityNotFoundException when the app or
        // activity is missing; here the user gets a not-installed toast instead.
        if (getPackageManager().resolveActivity(intent, 0) == null) {
            showToast("未安装" + appName);
            return;
        }
        startActivity(intent);
    }
}
