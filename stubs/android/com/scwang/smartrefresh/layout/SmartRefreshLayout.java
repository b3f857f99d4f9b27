// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout), which no Maven registry serves: only the members this app calls.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ScrollingView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Wraps one scrolling content view. Pulling down while the content is at its top calls the
 * refresh listener; pulling up while it is at its bottom calls the load-more listener.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = -1;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadMoreListener;
    private boolean refreshEnabled = true;
    private boolean refreshing;
    private boolean loading;
    private float downX;
    private float downY;
    private int direction;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Sets the pull-down (refresh) listener. */
    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    /** Sets the pull-up (load more) listener. */
    public void setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadMoreListener = listener;
    }

    /** Finishes the refresh; may be called from any thread. */
    @Override
    public void finishRefresh() {
        // Only clears the flag in this stub; SmartRefreshLayout also animates its header back
        // closed when a refresh finishes.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                refreshing = false;
            }
        });
    }

    /** Finishes the load-more; may be called from any thread. */
    @Override
    public void finishLoadmore() {
        // Only clears the flag in this stub; SmartRefreshLayout also animates its footer back
        // closed when a load-more finishes.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loading = false;
            }
        });
    }

    /** Turns pull-down refresh on or off. */
    public void setEnableRefresh(boolean enabled) {
        refreshEnabled = enabled;
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof AbsListView || child instanceof ScrollView || child instanceof ScrollingView) {
                return child;
            }
        }
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    /** Which pull, if any, the move from the down point has become. */
    private int dragDirection(MotionEvent ev) {
        float dy = ev.getY() - downY;
        if (Math.abs(dy) <= touchSlop || Math.abs(dy) < Math.abs(ev.getX() - downX)) {
            return 0;
        }
        View c = content();
        if (dy > 0 && refreshEnabled && !refreshing && (c == null || !c.canScrollVertically(-1))) {
            return PULL_DOWN;
        }
        if (dy < 0 && !loading && (c == null || !c.canScrollVertically(1))) {
            return PULL_UP;
        }
        return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                direction = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (direction == 0) {
                    direction = dragDirection(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                direction = 0;
                break;
            default:
                break;
        }
        return direction != 0;
    }

    /**
     * The content never follows the finger and no header or footer is drawn in this stub, unlike
     * SmartRefreshLayout, which drags the content and shows them while pulling; here the listener
     * fires only on release past the touch slop.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                direction = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (direction == 0) {
                    direction = dragDirection(ev);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && direction != 0 && dy * direction > touchSlop) {
                    pulled(direction);
                }
                direction = 0;
                return true;
            default:
                return true;
        }
    }

    private void pulled(int dir) {
        if (dir == PULL_DOWN && refreshListener != null && refreshEnabled && !refreshing) {
            refreshing = true;
            refreshListener.onRefresh(this);
        } else if (dir == PULL_UP && loadMoreListener != null && !loading) {
            loading = true;
            loadMoreListener.onLoadmore(this);
        }
    }
}
