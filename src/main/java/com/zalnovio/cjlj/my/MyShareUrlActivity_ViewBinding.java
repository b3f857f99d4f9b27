/*
 * Binds MyShareUrlActivity's views from a source view, sends nine click targets to the activity's
 * single onClick handler, and undoes all of it in unbind. The constructor looks up each view by id
 * and stores seven of them in the activity's fields. It also keeps its own reference to every
 * clicked view so that unbind can detach that view's listener later. unbind may run only once: it
 * clears target first, so a second call throws IllegalStateException.
 */
package com.zalnovio.cjlj.my;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalnovio.cjlj.R;

public class MyShareUrlActivity_ViewBinding implements Unbinder {
    private MyShareUrlActivity target;
    /**
     * Each viewXxx field holds a clicked view so unbind can remove its listener. Only tv_left and
     * zz are also stored on the target; this class is the only holder of the other seven.
     */
    private View viewTvLeft;
    private View viewZz;
    private View viewTxtFinish;
    private View viewBtnCopy;
    private View viewBtnInvite;
    private View viewCopyFriendsQq;
    private View viewCopyFriendsCircleZone;
    private View viewCopyFriendsCircleBtn;
    private View viewCopyFriendsBtn;

    @UiThread
    public MyShareUrlActivity_ViewBinding(final MyShareUrlActivity target, View source) {
        this.target = target;

        View view;
        // The required lookups throw when the id is absent from source or the view has the wrong
        // type. The quoted text names the field or method in that error message.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        // tv_left is fetched as a plain View first because it is both a field and a click target.
        // castView then checks that it is a TextView before assigning it.
        view = Utils.findRequiredView(source, R.id.tv_left, "field 'tv_left' and method 'onClick'");
        target.tv_left = Utils.castView(view, R.id.tv_left, "field 'tv_left'", TextView.class);
        viewTvLeft = view;
        // DebouncingOnClickListener ignores clicks that arrive in quick succession, so a fast
        // double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // All nine listeners call the same onClick with the clicked view, so the activity
                // has to tell them apart by the view's id.
                target.onClick(v);
            }
        });
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        target.txtK = Utils.findRequiredViewAsType(source, R.id.txt_k, "field 'txtK'", TextView.class);
        target.txtCopy = Utils.findRequiredViewAsType(source, R.id.txt_copy, "field 'txtCopy'", TextView.class);
        // zz is bound as a plain View with no cast, so any view type with this id satisfies the
        // lookup.
        view = Utils.findRequiredView(source, R.id.view_zz, "field 'zz' and method 'onClick'");
        target.zz = view;
        viewZz = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.llShare = Utils.findRequiredViewAsType(source, R.id.ll_share, "field 'llShare'", LinearLayout.class);
        // From here on the views are only click targets, and no target field receives them.
        view = Utils.findRequiredView(source, R.id.txt_finish, "method 'onClick'");
        viewTxtFinish = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_copy, "method 'onClick'");
        viewBtnCopy = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_invite, "method 'onClick'");
        viewBtnInvite = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.copy_friends_qq, "method 'onClick'");
        viewCopyFriendsQq = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.copy_friends_cicle_zone, "method 'onClick'");
        viewCopyFriendsCircleZone = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.copy_friends_cicle_btn, "method 'onClick'");
        viewCopyFriendsCircleBtn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.copy_friends_btn, "method 'onClick'");
        viewCopyFriendsBtn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        MyShareUrlActivity target = this.target;
        // Clearing this.target before anything else makes a repeated unbind fail at once instead
        // of nulling the fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
        target.tv_left = null;
        target.recyclerView = null;
        target.txtK = null;
        target.txtCopy = null;
        target.zz = null;
        target.llShare = null;

        // Listeners are removed as well as references because each anonymous listener captures the
        // activity, which would otherwise stay reachable from these views.
        viewTvLeft.setOnClickListener(null);
        viewTvLeft = null;
        viewZz.setOnClickListener(null);
        viewZz = null;
        viewTxtFinish.setOnClickListener(null);
        viewTxtFinish = null;
        viewBtnCopy.setOnClickListener(null);
        viewBtnCopy = null;
        viewBtnInvite.setOnClickListener(null);
        viewBtnInvite = null;
        viewCopyFriendsQq.setOnClickListener(null);
        viewCopyFriendsQq = null;
        viewCopyFriendsCircleZone.setOnClickListener(null);
        viewCopyFriendsCircleZone = null;
        viewCopyFriendsCircleBtn.setOnClickListener(null);
        viewCopyFriendsCircleBtn = null;
        viewCopyFriendsBtn.setOnClickListener(null);
        viewCopyFriendsBtn = null;
    }
}
