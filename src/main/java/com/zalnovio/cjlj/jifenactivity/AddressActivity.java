/*
 * Lists the user's addresses in a RecyclerView and reloads them from the server on every onResume
 * and on each pull-to-refresh, so coming back from EditAddressActivity shows the change. In
 * chooser mode a tap stores the address id in GlobalData.addressId and returns the address as the
 * activity result; in plain mode taps do nothing. The list field is shared with the adapter, so
 * each load clears and refills it in place rather than replacing it.
 */
package com.zalnovio.cjlj.jifenactivity;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zalnovio.cjlj.R;
import com.zalnovio.cjlj.base.BaseActivity;
import com.zalnovio.cjlj.bean.ListBean;
import com.zalnovio.cjlj.bean.Response;
import com.zalnovio.cjlj.common.GlobalData;
import com.zalnovio.cjlj.jifenadapter.AddressAdapter;
import com.zalnovio.cjlj.jifenbean.AddressBean;
import com.zalnovio.cjlj.net.HttpClient;
import com.zalnovio.cjlj.net.ResponseCallback;
import com.zhy.adapter.recyclerview.CommonAdapter;

import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;

/**
 * The user's addresses. Opened with the extra type "2" it is a chooser: a tap on an address returns
 * it to the caller under "address".
 */
public class AddressActivity extends BaseActivity {

    @BindView(R.id.tv_left)
    TextView tvLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.recyclerView_address)
    RecyclerView recyclerViewAddress;
    @BindView(R.id.refresh_layout)
    SmartRefreshLayout refreshLayout;

    /**
     * Handed to the adapter in initData; loads change this same object, so assigning a new list
     * here would leave the adapter showing the old one.
     */
    private List<AddressBean> addressList = new ArrayList<>();
    private AddressAdapter adapter;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_address);
        ButterKnife.bind(this);
    }

    @Override
    protected void initData() {
        // The item click listener is set only in chooser mode, so the plain list ignores taps.
        final boolean choose = "2".equals(getIntent().getStringExtra("type"));
        tvTitle.setText(choose ? "选择收货地址" : "收货地址");
        adapter = new AddressAdapter(this, R.layout.item_address, addressList);
        recyclerViewAddress.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewAddress.setAdapter(adapter);
        if (choose) {
            adapter.setOnItemClickListener(new CommonAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    AddressBean address = addressList.get(position);
                    // The chosen id is written to the static GlobalData.addressId as well as
                    // returned in the result.
                    GlobalData.addressId = address.id;
                    Intent data = new Intent();
                    // The caller reads the chosen AddressBean back from the result Intent under
                    // "address".
                    data.putExtra("address", address);
                    setResult(RESULT_OK, data);
                    finish();
                }
            });
        }
    }

    @Override
    protected void initListener() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                loadAddresses();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so this covers the first load and every return
        // from the edit screen.
        loadAddresses();
    }

    private void loadAddresses() {
        HttpClient.request("https://api.shop.example/app.php?c=UserAddress&a=getAddressList", new RequestParams(),
                new ResponseCallback<ListBean<AddressBean>>(new TypeToken<Response<ListBean<AddressBean>>>() {
                }) {
                    @Override
                    public void onSuccess(int statusCode, Response<ListBean<AddressBean>> response) {
                        if (response.isSuccess()) {
                            // Clearing before adding keeps a refresh from doubling the rows.
                            addressList.clear();
                            addressList.addAll(response.getData().getList());
                            adapter.notifyDataSetChanged();
                        } else {
                            // When the server refuses, the current rows stay and only its message
                            // is shown.
                            showToast(response.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // On a network failure the old rows stay as well.
                        showToast("网络错误");
                    }

                    @Override
                    public void onFinish() {
                        // Stops the pull-to-refresh indicator when the request ends.
                        refreshLayout.finishRefresh();
                    }
                });
    }

    @OnClick({R.id.tv_left, R.id.btn_add_address})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.btn_add_address:
                // Opens the editor with no address extra, so it adds a new one; the new address
                // appears through the reload in onResume.
                openActivity(EditAddressActivity.class);
                break;
        }
    }
}
