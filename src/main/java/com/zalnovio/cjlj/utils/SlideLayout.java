/*
 * Touch handling decides between a tap and a drag. Once a drag starts, the view intercepts the
 * gesture from its children, stops the parent from intercepting, and scrolls itself so the row
 * follows the finger. On release, settle animates to fully open or fully closed. A Scroller is
 * stepped by a Runnable posted on each animation frame, and settled() then snaps to the exact end
 * and notifies the listener. Three flags (dragging, settling, settlingOpen) are shared by the
 * touch code and the animation, and any new drag cancels a settle that is still running.
 */
package com.zalnovio.cjlj.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * A list row with two children: the content (first, full width) and a menu such as a delete
 * button (second), placed just right of the content, off-screen. Dragging the row left uncovers
 * the menu; on release it opens if more than half the menu shows, otherwise it closes.
 */
public class SlideLayout extends FrameLayout {

    public interface SlideStateListener {
        void onSlideOpened(SlideLayout view);

        void onSlideBegin(SlideLayout view);

        void onSlideClosed(SlideLayout view);
    }

    private static final int SETTLE_MILLIS = 200;

    private final int touchSlop;
    private final Scroller scroller;
    private SlideStateListener listener;
    private float downX;
    private float downY;
    /**
     * The scroll offset when the drag began. Finger movement is added to this, so a row that is
     * already open can be dragged closed.
     */
    private int dragStartScroll;
    private boolean dragging;
    private boolean settling;
    /**
     * The target of the current or last settle: true means open. settled() reads it to pick the
     * final offset and the callback.
     */
    private boolean settlingOpen;

    /**
     * Advances the animation by one frame and reposts itself until the scroller finishes, then
     * ends the settle.
     */
    private final Runnable settleStep = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                scrollTo(scroller.getCurrX(), 0);
                postOnAnimation(this);
            } else {
                settled();
            }
        }
    };

    public SlideLayout(Context context) {
        this(context, null);
    }

    public SlideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);
    }

    public void setOnStateChangeListener(SlideStateListener stateListener) {
        listener = stateListener;
    }

    /** Slides the row back so the menu is hidden. */
    public void closeMenu() {
        // While a settle is running, this returns only if that settle is already closing.
        // Otherwise it returns only if the row is already at 0. In both cases no new animation
        // starts.
        if (settling ? !settlingOpen : getScrollX() == 0) {
            return;
        }
        settle(false);
    }

    private int menuWidth() {
        // With fewer than two children there is no menu, so the width is 0 and the row cannot
        // scroll.
        return getChildCount() > 1 ? getChildAt(1).getMeasuredWidth() : 0;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (getChildCount() < 2) {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }
        View content = getChildAt(0);
        View menu = getChildAt(1);
        int x = getPaddingLeft();
        int y = getPaddingTop();
        content.layout(x, y, x + content.getMeasuredWidth(), y + content.getMeasuredHeight());
        // The menu's left edge starts at the content's right edge. Scrolling right by the menu
        // width therefore shows all of the menu.
        x += content.getMeasuredWidth();
        menu.layout(x, y, x + menu.getMeasuredWidth(), y + menu.getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    startDragIfSideways(ev);
                }
                break;
            default:
                break;
        }
        // Once a drag starts, the gesture is intercepted, so children such as the menu button stop
        // receiving it.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(ev);
                // Accepting DOWN is what makes the later MOVE and UP events arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    startDragIfSideways(ev);
                }
                if (dragging) {
                    // Example: with a menu 200 px wide, a drag starting at scroll 0 and downX 500
                    // gives 120 when the finger is at 380. At 200 the result is 300, which the
                    // clamp limits to 200.
                    int x = dragStartScroll + Math.round(downX - ev.getX());
                    scrollTo(Math.max(0, Math.min(menuWidth(), x)), 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(false);
                    }
                    // The threshold uses integer division. For a 200 px menu, releasing at 101
                    // opens the menu and releasing at 100 closes it.
                    settle(getScrollX() > menuWidth() / 2);
                } else if (getScrollX() > 0) {
                    closeMenu();
                }
                return true;
            default:
                return true;
        }
    }

    private void down(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        dragging = false;
    }

    /** Starts a drag once the finger has moved sideways past the touch slop in a direction the row can go. */
    private void startDragIfSideways(MotionEvent ev) {
        float dx = ev.getX() - downX;
        // No drag starts until the sideways move passes the touch slop and is larger than the
        // vertical move, so vertical list scrolling is left alone.
        if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(ev.getY() - downY)) {
            return;
        }
        // A leftward move needs room to open further, and a rightward move needs the row to be at
        // least partly open.
        boolean canMove = dx < 0 ? getScrollX() < menuWidth() : getScrollX() > 0;
        if (!canMove) {
            return;
        }
        removeCallbacks(settleStep);
        scroller.forceFinished(true);
        settling = false;
        dragging = true;
        // downX is reset to where the drag actually starts, so the row does not jump by the slop
        // distance.
        downX = ev.getX();
        dragStartScroll = getScrollX();
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        if (listener != null) {
            listener.onSlideBegin(this);
        }
    }

    private void settle(boolean open) {
        removeCallbacks(settleStep);
        scroller.forceFinished(true);
        dragging = false;
        settling = true;
        settlingOpen = open;
        int target = open ? menuWidth() : 0;
        // If the row is already at the target, or the view is detached, it jumps straight to the
        // end and fires the callback instead of animating.
        if (getScrollX() == target || !isAttachedToWindow()) {
            scrollTo(target, 0);
            settled();
            return;
        }
        scroller.startScroll(getScrollX(), 0, target - getScrollX(), 0, SETTLE_MILLIS);
        postOnAnimation(settleStep);
    }

    private void settled() {
        // Snaps to the exact end using the current menu width, so the row stops precisely open or
        // closed.
        scrollTo(settlingOpen ? menuWidth() : 0, 0);
        settling = false;
        if (listener != null) {
            if (settlingOpen) {
                listener.onSlideOpened(this);
            } else {
                listener.onSlideClosed(this);
            }
        }
    }
}
