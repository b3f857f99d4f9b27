/*
 * Shows goods in a grid: each row gets its image loaded by Glide from a fixed host prefix plus
 * img, its name, and its price followed by the points suffix. getView inflates
 * item_jifenmygridview only when no view is recycled, caches the child views in a holder stored as
 * the view's tag, and rebinds every field on each call.
 */
package com.zalnovio.cjlj.jifenadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalnovio.cjlj.R;
import com.zalnovio.cjlj.jifenbean.Jifengoodslistbean;

import java.util.List;

public class JifenGoodsAdapter extends BaseAdapter {

    private Context context;
    /**
     * The adapter keeps this list reference rather than a copy, so changes to it show up after the
     * list is refreshed.
     */
    private List<Jifengoodslistbean> goodsList;

    public JifenGoodsAdapter(Context context, List<Jifengoodslistbean> goodsList) {
        this.context = context;
        this.goodsList = goodsList;
    }

    @Override
    public int getCount() {
        return goodsList.size();
    }

    @Override
    public Object getItem(int position) {
        return goodsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JifenGoodsViewHolder holder = null;
        // A null convertView means no recycled row is available, so a new one is built and its
        // holder attached.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_jifenmygridview, null);
            holder = new JifenGoodsViewHolder();
            holder.imageView = convertView.findViewById(R.id.itemjifengoods_img);
            holder.jifenView = convertView.findViewById(R.id.itemjifengoods_jifen);
            holder.buttonView = convertView.findViewById(R.id.itemjifengoods_button);
            holder.nameView = convertView.findViewById(R.id.itemjifengoods_name);
            convertView.setTag(holder);
        }
        else {
            holder = (JifenGoodsViewHolder) convertView.getTag();
        }

        // Glide.with(context) ties the image load to that context's lifecycle.
        Glide.with(context).load("http://www.pointshop.example" + goodsList.get(position).img).into(holder.imageView);
        holder.nameView.setText(goodsList.get(position).goods_name);
        holder.jifenView.setText(goodsList.get(position).price + "积分");
        return convertView;
    }

    /**
     * Holds the row's child views; buttonView is looked up but not bound here.
     */
    private static class JifenGoodsViewHolder {
        private ImageView imageView;
        private TextView jifenView;
        private TextView buttonView;
        private TextView nameView;
    }
}
