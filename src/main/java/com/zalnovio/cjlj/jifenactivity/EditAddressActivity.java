/*
 * Address form with two modes, chosen by whether an AddressBean arrives. With none it posts to
 * addAddress; with one it fills in the fields and posts to editAddress, adding that address's id.
 * Both modes send the same seven text fields and an is_default flag of "Y" or "N". The server's
 * message is shown, and the screen closes only on success, after which AddressActivity reloads the
 * list in its onResume.
 */
package com.zalnovio.cjlj.jifenactivity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.zalnovio.cjlj.R;
import com.zalnovio.cjlj.base.BaseActivity;
import com.zalnovio.cjlj.bean.Response;
import com.zalnovio.cjlj.jifenbean.AddressBean;
import com.zalnovio.cjlj.net.HttpClient;
import com.zalnovio.cjlj.net.ResponseCallback;
import com.zalnovio.cjlj.utils.InputUtils;

import cz.msebera.android.httpclient.Header;

/**
 * Adds an address, or edits the one passed as the Serializable "address" inside the Bundle extra
 * "address".
 */
public class EditAddressActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView;
    private EditText consigneeEdit, phoneEdit, provinceEdit, cityEdit, countyEdit, detailEdit, postcodeEdit;
    private CheckBox defaultCheck;
    /**
     * Null means add mode; it is set once in initData and read again in saveAddress to choose the
     * action.
     */
    private AddressBean address;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_edit_address);
        titleView = findViewById(R.id.tv_title);
        consigneeEdit = findViewById(R.id.edt_consignee);
        phoneEdit = findViewById(R.id.edt_phone);
        provinceEdit = findViewById(R.id.edt_province);
        cityEdit = findViewById(R.id.edt_city);
        countyEdit = findViewById(R.id.edt_county);
        detailEdit = findViewById(R.id.edt_detail);
        postcodeEdit = findViewById(R.id.edt_postcode);
        defaultCheck = findViewById(R.id.chk_default);
    }

    @Override
    protected void initData() {
        // The address must be a Serializable under "address" inside a Bundle that is itself the
        // extra "address"; without that Bundle the screen opens in add mode.
        Bundle bundle = getIntent().getBundleExtra("address");
        if (bundle != null) {
            address = (AddressBean) bundle.getSerializable("address");
        }
        if (address == null) {
            titleView.setText("新增收货地址");
            // Add mode leaves every field at its layout default and address null.
            return;
        }
        titleView.setText("编辑收货地址");
        consigneeEdit.setText(address.consignee);
        phoneEdit.setText(address.contact_number);
        provinceEdit.setText(address.province);
        cityEdit.setText(address.city);
        countyEdit.setText(address.county);
        detailEdit.setText(address.detail_address);
        postcodeEdit.setText(address.postcode);
        // Only the exact string "Y" checks the box; any other value, null included, leaves it
        // unchecked, matching the "Y" or "N" sent on save.
        defaultCheck.setChecked("Y".equals(address.is_default));
    }

    @Override
    protected void initListener() {
        findViewById(R.id.tv_left).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_left) {
            finish();
        } else if (view.getId() == R.id.btn_save) {
            saveAddress();
        }
    }

    private void saveAddress() {
        RequestParams params = new RequestParams();
        params.put("consignee", InputUtils.getText(consigneeEdit));
        params.put("contact_number", InputUtils.getText(phoneEdit));
        params.put("province", InputUtils.getText(provinceEdit));
        params.put("city", InputUtils.getText(cityEdit));
        params.put("county", InputUtils.getText(countyEdit));
        params.put("detail_address", InputUtils.getText(detailEdit));
        params.put("postcode", InputUtils.getText(postcodeEdit));
        params.put("is_default", defaultCheck.isChecked() ? "Y" : "N");
        String action = "addAddress";
        // Only edit mode sends address_id, and the action name alone picks the endpoint, for
        // example a=editAddress instead of a=addAddress.
        if (address != null) {
            params.put("address_id", address.id);
            action = "editAddress";
        }
        HttpClient.request("https://api.shop.example/app.php?c=UserAddress&a=" + action, params,
                new ResponseCallback<Object>(new TypeToken<Response<Object>>() {
                }) {
                    @Override
                    public void onSuccess(int statusCode, Response<Object> response) {
                        showToast(response.getMsg());
                        if (response.isSuccess()) {
                            // On failure the form stays open with the typed values, so the user
                            // can correct them and save again.
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        showToast("网络错误");
                    }
                });
    }
}
