/*
 * Renders orders as list rows: order number, goods name, cleaned SKU text, unit price with the
 * points suffix, total, quantity, image, and a status label chosen from the status code. It uses
 * the same holder-tag view reuse as the other adapters. Because rows are recycled, every field,
 * including the SKU and status views, is set on each call so that no text from a previous order
 * remains.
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
import com.zalnovio.cjlj.jifenbean.Orderlistbean;

import java.util.List;

public class OrderListAdapter extends BaseAdapter {

    private Context context;
    /**
     * The list is held by reference, so changes to it appear on the next refresh.
     */
    private List<Orderlistbean> orders;

    public OrderListAdapter(Context context, List<Orderlistbean> orders) {
        this.context = context;
        this.orders = orders;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_orderlist, null);
            holder = new OrderViewHolder();
            holder.orderNumView = convertView.findViewById(R.id.itemorderlist_dingdannum);
            holder.statusView = convertView.findViewById(R.id.itemorderlist_stat);
            holder.nameView = convertView.findViewById(R.id.itemorderlist_name);
            holder.typeView = convertView.findViewById(R.id.itemorderlist_type);
            holder.jifenView = convertView.findViewById(R.id.itemorderlist_jifen);
            holder.numView = convertView.findViewById(R.id.itemorderlist_num);
            holder.imageView = convertView.findViewById(R.id.itemorderlist_img);
            holder.allJifenView = convertView.findViewById(R.id.itemorderlist_alljifen);
            convertView.setTag(holder);
        }
        else {
            holder = (OrderViewHolder) convertView.getTag();
        }

        holder.orderNumView.setText("订单编号:" + orders.get(position).order_num);
        holder.nameView.setText(orders.get(position).goods_name);
        // The literal text "null" is treated the same as a Java null and shows no SKU.
        if (orders.get(position).sku == null || orders.get(position).sku.equals("null")) {
            // Clearing matters because a recycled row may still hold the previous order's SKU
            // text.
            holder.typeView.setText("");
        }
        else {
            // "&nbsp" is removed before ";;" is replaced with ",". For example, "red;;XL" becomes
            // "red,XL", and "a&nbsp;;b" also becomes "a,b".
            String sku = orders.get(position).sku.replace("&nbsp", "").replace(";;", ",");
            holder.typeView.setText(sku);
        }

        holder.jifenView.setText(orders.get(position).price + "积分");
        // The total gets a prefix only, with no points suffix.
        holder.allJifenView.setText("总计:" + orders.get(position).allprice);
        // A quantity of 3 shows as "x3".
        holder.numView.setText("x" + orders.get(position).num);
        Glide.with(context).load("http://www.pointshop.example" + orders.get(position).img).into(holder.imageView);

        // Status codes "2" to "9" set a label; any other value clears it.
        if (orders.get(position).status.equals("2")) {
            // Each status code maps to one fixed label; for example, "4" shows the completed
            // label.
            holder.statusView.setText("已兑换");
        } else if (orders.get(position).status.equals("3")) {
            holder.statusView.setText("已发货");
        } else if (orders.get(position).status.equals("4")) {
            holder.statusView.setText("已完成");
        } else if (orders.get(position).status.equals("5")) {
            holder.statusView.setText("已评价");
        } else if (orders.get(position).status.equals("6")) {
            holder.statusView.setText("已申请退款");
        } else if (orders.get(position).status.equals("7")) {
            holder.statusView.setText("已同意退货");
        } else if (orders.get(position).status.equals("8")) {
            holder.statusView.setText("拒绝退货");
        } else if (orders.get(position).status.equals("9")) {
            holder.statusView.setText("同意退款");
        } else {
            // Clearing keeps a recycled row from showing the status of the order it showed before.
            holder.statusView.setText("");
        }

        return convertView;
    }

    /**
     * Caches the eight child views of item_orderlist for reuse across binds.
     */
    private static class OrderViewHolder {
        private TextView orderNumView;
        private TextView statusView;
        private TextView nameView;
        private TextView typeView;
        private TextView jifenView;
        private TextView allJifenView;
        private TextView numView;
        private ImageView imageView;
    }
}
