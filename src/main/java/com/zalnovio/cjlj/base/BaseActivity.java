/*
 * Fixes the set-up order for every subclass. onCreate calls initView, which sets the content view
 * and finds views, then initData, which may use those views, then initListener. The class also
 * offers helpers for toasts, a loading dialog that is made once and reused, and starting another
 * activity.
 */
package com.zalnovio.cjlj.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

/**
 * Base of the app's screens: onCreate runs initView(), initData() and initListener() in that order.
 */
public abstract class BaseActivity extends FragmentActivity {

    /**
     * Created on the first showLoadingDialog call and reused after that.
     */
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
        initListener();
    }

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initListener();

    /** Shows the message on the UI thread; network callbacks call it from their own threads. */
    public void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showMessage(String msg) {
        showToast(msg);
    }

    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage("加载中...");
        }
        // Not shown while the activity is finishing, since its window may be going away. The
        // isShowing check makes repeated calls do nothing extra.
        if (!isFinishing() && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void closeLoadingDialog() {
        // Does nothing if the dialog was never made or is already closed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void openActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }
}
