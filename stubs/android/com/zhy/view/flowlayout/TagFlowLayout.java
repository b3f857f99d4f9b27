// Stand-in for FlowLayout (com.zhy.view.flowlayout), which no Maven registry serves: only the members this app calls.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * A FlowLayout of tags from a TagAdapter, at most one of them selected. Tapping a tag selects it
 * (unselecting the other); tapping the selected tag unselects it.
 */
public class TagFlowLayout extends FlowLayout {

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    public interface OnSelectListener {
        void onSelected(Set<Integer> selectPosSet);
    }

    private int selected = -1;
    private OnTagClickListener tagClickListener;
    private OnSelectListener selectListener;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        tagClickListener = listener;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        selectListener = listener;
    }

    public <T> void setAdapter(TagAdapter<T> adapter) {
        removeAllViews();
        selected = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            T item = adapter.getItem(i);
            View tag = adapter.getView(this, i, item);
            boolean on = selected < 0 && adapter.setSelected(i, item);
            if (on) {
                selected = i;
            }
            tag.setSelected(on);
            tag.setClickable(true);
            final int position = i;
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    tapped(v, position);
                }
            });
            addView(tag);
        }
    }

    /**
     * At most one tag can be selected in this stub, whatever the layout's attributes, unlike the
     * library's TagFlowLayout, which takes its limit from max_select and by default allows any
     * number.
     */
    private void tapped(View tag, int position) {
        if (selected == position) {
            tag.setSelected(false);
            selected = -1;
        } else {
            if (selected >= 0 && selected < getChildCount()) {
                getChildAt(selected).setSelected(false);
            }
            tag.setSelected(true);
            selected = position;
        }
        Set<Integer> positions = new HashSet<>();
        if (selected >= 0) {
            positions.add(selected);
        }
        if (selectListener != null) {
            selectListener.onSelected(positions);
        }
        if (tagClickListener != null) {
            tagClickListener.onTagClick(tag, position, this);
        }
    }
}
