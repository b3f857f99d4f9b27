/*
 * Binds AddressActivity's views to its fields by resource id and sends clicks on the back label
 * and the add-address button to the one onViewClicked handler. The constructor runs once with the
 * inflated root view. unbind undoes it by clearing the fields and listeners, so the views no
 * longer hold the activity.
 */
package com.zalnovio.cjlj.jifenactivity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalnovio.cjlj.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class AddressActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private AddressActivity target;

  /**
   * Kept only so unbind can detach this view's click listener; the typed reference lives in
   * target.tvLeft.
   */
  private View tvLeftView;

  /**
   * The add button has no field on the target, so this reference is the only handle for removing
   * its listener later.
   */
  private View addAddressView;

  @UiThread
  public AddressActivity_ViewBinding(AddressActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_left, "field 'tvLeft' and method 'onViewClicked'");
    target.tvLeft = Utils.castView(view, R.id.tv_left, "field 'tvLeft'", TextView.class);
    tvLeftView = view;
    // The debouncing listener drops a rapid repeat tap before calling through to the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.recyclerViewAddress = Utils.findRequiredViewAsType(source, R.id.recyclerView_address, "field 'recyclerViewAddress'", RecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", SmartRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_add_address, "method 'onViewClicked'");
    addAddressView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AddressActivity target = this.target;
    // A second unbind throws instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvLeft = null;
    target.tvTitle = null;
    target.recyclerViewAddress = null;
    target.refreshLayout = null;

    // The anonymous listeners capture the constructor's target parameter, so clearing this.target
    // alone would not release the activity; removing the listeners does.
    tvLeftView.setOnClickListener(null);
    tvLeftView = null;
    addAddressView.setOnClickListener(null);
    addAddressView = null;
  }
}
