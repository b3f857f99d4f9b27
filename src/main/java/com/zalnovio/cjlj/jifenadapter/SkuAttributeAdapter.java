/*
 * Shows one list row per product attribute, each row a name label above a flow of tappable value
 * tags, and remembers which value the user picked in each row. getView parses the row's value_list
 * into tags and builds a fresh TagAdapter whose setSelected restores the stored pick. It also
 * wires two listeners: the select listener records whether any tag is now selected, and the click
 * listener uses that flag to store or clear the row's value, then reports the click to the outside
 * OnTagClickListener.
 */
package com.zalnovio.cjlj.jifenadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalnovio.cjlj.R;
import com.zalnovio.cjlj.jifenbean.Selectbean;
import com.zalnovio.cjlj.jifenbean.Skuxianshibean;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SkuAttributeAdapter extends BaseAdapter {

    /**
     * Callback for the code hosting the list; the position it receives is 1-based, the row index
     * plus one.
     */
    public interface OnTagClickListener {
        /**
         *
         * @param view 被点击的标签
         * @param hasSelection goods是否有选中的属性
         * @param position 第几个属性
         * @param attributeValue 被点击的属性值
         */
        void onTagClick(View view, boolean hasSelection, int position, String attributeValue);
    }

    private Context context;

    private List<Skuxianshibean> skuList;
    /**
     * One Selectbean per row, indexed by row position; it holds the value chosen in that row, or
     * null after the row's tag was deselected.
     */
    private List<Selectbean> selectedBeans;

    //TagFlowLayout中是否有被选中的TextView
    private boolean hasSelection;

    /**
     * Reassigned on every getView call, so it refers to the adapter of the most recently drawn
     * row.
     */
    private TagAdapter<String> tagAdapter;
    private OnTagClickListener listener;

    public void setListener(OnTagClickListener listener) {
        this.listener = listener;
    }

    public SkuAttributeAdapter(Context context,  List<Skuxianshibean> skuList) {
        this.context = context;
        this.skuList=skuList;
        // Each attribute row keeps its chosen value, shown again when the row is redrawn.
        selectedBeans = new ArrayList<>();
        // The two lists line up by index only while skuList keeps the size it had here.
        for (int i = 0; i < skuList.size(); i++) {
            selectedBeans.add(new Selectbean());
        }
    }

    @Override
    public int getCount() {
        return skuList.size();
    }

    @Override
    public Object getItem(int position) {
        return skuList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // Standard view recycling: a reused row keeps its holder, but its tags and listeners are
        // replaced below.
        if (view == null) {
            view = View.inflate(context, R.layout.popwindow_listview_item, null);
            holder = new ViewHolder();
            holder.tagFlowLayout = (TagFlowLayout) view.findViewById(R.id.tagflowlayout);
            holder.nameView = (TextView) view.findViewById(R.id.popwindow_name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.nameView.setText(skuList.get(position).attribute_name);
        // value_list holds a bracketed, quoted list in one string; stripping brackets and quotes
        // and splitting on commas turns ["S","M"] into {S, M}, an empty string yields one empty
        // tag, and a value containing a comma ends up as two tags.
        final String []values = skuList.get(position).value_list.replace("[", "").replace("]", "").replace("\"", "").split(",");
        // A new adapter per call, so a recycled row never keeps the tags of the row it showed
        // before.
        tagAdapter = new TagAdapter<String>(values) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView textView = (TextView)LayoutInflater.from(context).inflate(R.layout.tv, parent, false);
                textView.setText(s);
                return textView;
            }

            // Decides per tag whether it starts highlighted: only a tag equal to this row's stored
            // value is, so a null value highlights none.
            @Override
            public boolean setSelected(int tagPosition, String s) {
                // 按当前属性行取已选中的值
                return s.equals(selectedBeans.get(position).getValue());
            }

        };

        holder.tagFlowLayout.setAdapter(tagAdapter);
        holder.tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int pos, FlowLayout parent) {
                // hasSelection comes from the select listener; true stores the tapped value for
                // this row, false means the tap left nothing selected, so the stored value is
                // cleared.
                selectedBeans.get(position).value = hasSelection ? values[pos] : null;
                if (null != listener) {
                    listener.onTagClick(view, hasSelection, position + 1, values[pos]);
                }

                return false;
            }
        });

        // hasSelection is one field for the whole adapter, so it holds the result from whichever
        // row last reported a selection change.
        holder.tagFlowLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {
                // An empty set prints as [], so this tests whether any tag position is selected.
                if (!selectPosSet.toString().equals("[]")) {
                    hasSelection = true;
                } else {
                    hasSelection = false;
                }
            }
        });

        return view;
    }

    /**
     * Caches a row's two child views so recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder {
        private TextView nameView;
        private TagFlowLayout tagFlowLayout;
    }
}
