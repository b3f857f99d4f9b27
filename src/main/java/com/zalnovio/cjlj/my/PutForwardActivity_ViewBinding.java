/*
 * Binds PutForwardActivity's eleven annotated view fields by id, connects the get_old_sms view to
 * onViewClicked, and undoes both in unbind. Since there is only one click target, only that view
 * is kept in this class so its listener can be cleared later.
 */
package com.zalnovio.cjlj.my;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalnovio.cjlj.R;

import org.angmarch.views.NiceSpinner;

public class PutForwardActivity_ViewBinding implements Unbinder {
    private PutForwardActivity target;

    private View viewGetOldSms;

    /**
     * Every lookup is required, so a missing id or wrong view type throws, with the quoted text
     * naming the field. etAccount, etTrueName and etMoney are bound to the ids et_oldpsd,
     * et_newpsd_sure and et_newpsd_sure1.
     */
    @UiThread
    public PutForwardActivity_ViewBinding(final PutForwardActivity target, View source) {
        this.target = target;

        View view;
        target.bg_head = Utils.findRequiredViewAsType(source, R.id.bg_head, "field 'bg_head'", LinearLayout.class);
        target.txtRule = Utils.findRequiredViewAsType(source, R.id.txt_rule, "field 'txtRule'", TextView.class);
        target.tv_left = Utils.findRequiredViewAsType(source, R.id.tv_left, "field 'tv_left'", TextView.class);
        target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
        target.edt_money = Utils.findRequiredViewAsType(source, R.id.edt_money, "field 'edt_money'", TextView.class);
        target.edt_money2 = Utils.findRequiredViewAsType(source, R.id.edt_money2, "field 'edt_money2'", TextView.class);
        target.tv_commit = Utils.findRequiredViewAsType(source, R.id.tv_commit, "field 'tv_commit'", TextView.class);
        target.etAccount = Utils.findRequiredViewAsType(source, R.id.et_oldpsd, "field 'etAccount'", TextInputEditText.class);
        target.etTrueName = Utils.findRequiredViewAsType(source, R.id.et_newpsd_sure, "field 'etTrueName'", TextInputEditText.class);
        target.etMoney = Utils.findRequiredViewAsType(source, R.id.et_newpsd_sure1, "field 'etMoney'", TextInputEditText.class);
        target.niceSp = Utils.findRequiredViewAsType(source, R.id.nice_sp, "field 'niceSp'", NiceSpinner.class);
        view = Utils.findRequiredView(source, R.id.get_old_sms, "method 'onViewClicked'");
        viewGetOldSms = view;
        // The debouncing listener ignores a quick second tap, so one burst of taps opens
        // BindActivity through onViewClicked only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PutForwardActivity target = this.target;
        // target was cleared by the first unbind, so a second call throws here before any field is
        // touched.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.bg_head = null;
        target.txtRule = null;
        target.tv_left = null;
        target.tv_title = null;
        target.edt_money = null;
        target.edt_money2 = null;
        target.tv_commit = null;
        target.etAccount = null;
        target.etTrueName = null;
        target.etMoney = null;
        target.niceSp = null;

        viewGetOldSms.setOnClickListener(null);
        viewGetOldSms = null;
    }
}
