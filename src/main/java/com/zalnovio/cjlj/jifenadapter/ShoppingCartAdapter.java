/*
 * Draws cart rows from a list it shares with its owner and turns taps into callbacks. A tap on the
 * check mark flips the item's ischeck flag and redraws the mark, while plus, minus and delete only
 * report the tap and leave any change to the listener. The SKU line is built by parsing sku_arr as
 * a JSON array of objects with a "value" key.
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
import com.zalnovio.cjlj.jifenbean.JifenGoodcartlistbean;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Cart rows: check mark, image, name, SKU values, price and quantity; the row slides left to uncover
 * the delete button. Each action is reported to the OnCartItemListener as "ischeck", "jia", "jian"
 * or "del" with the row's position.
 */
public class ShoppingCartAdapter extends BaseAdapter {

    /**
     * Receives the tapped view, the action name, the item's checked state and the row position;
     * for plus, minus and delete the state is the item's ischeck at tap time.
     */
    public interface OnCartItemListener {
        void onItemAction(View mView, String entry, boolean status, int position);
    }

    private Context context;
    private List<JifenGoodcartlistbean> goodsList;
    /**
     * May stay null, and then report drops every action.
     */
    private OnCartItemListener listener;

    public ShoppingCartAdapter(Context context, List<JifenGoodcartlistbean> goodsList) {
        this.context = context;
        this.goodsList = goodsList;
    }

    public void setOnCartItemListener(OnCartItemListener listener) {
        this.listener = listener;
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_shopcart, null);
        }
        final JifenGoodcartlistbean goods = goodsList.get(position);
        final ImageView checkView = convertView.findViewById(R.id.itemshopcart_ischeck);
        // Set on every bind because rows are recycled and would otherwise keep the mark of the
        // item they showed before.
        checkView.setImageResource(goods.ischeck ? R.drawable.sel_check : R.drawable.unsel_check);
        Glide.with(context).load("http://www.pointshop.example" + goods.img)
                .into((ImageView) convertView.findViewById(R.id.itemshopcart_img));
        ((TextView) convertView.findViewById(R.id.itemshopcart_name)).setText(goods.goods_name);
        ((TextView) convertView.findViewById(R.id.itemshopcart_jifen)).setText(goods.price + "积分");
        ((TextView) convertView.findViewById(R.id.itemshopcart_num)).setText(goods.goods_num);
        // For sku_arr [{"value":"Red"},{"value":"XL"}] this becomes "Red   XL   ", with three
        // spaces after each value. If parsing stops partway, the values read so far are still
        // shown.
        String values = "";
        try {
            JSONArray skuArray = new JSONArray(goods.sku_arr);
            for (int i = 0; i < skuArray.length(); i++) {
                values += skuArray.getJSONObject(i).getString("value") + "   ";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((TextView) convertView.findViewById(R.id.itemshopcart_type)).setText(values);

        // Listeners are set again on every bind, so a recycled row reports its current item and
        // position, not the ones it was first made for.
        checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is changed here before the listener is called, so the listener gets the
                // new value as status.
                goods.ischeck = !goods.ischeck;
                checkView.setImageResource(goods.ischeck ? R.drawable.sel_check : R.drawable.unsel_check);
                report(v, "ischeck", goods.ischeck, position);
            }
        });
        bindAction(convertView, R.id.itemshopcart_jia, "jia", position);
        bindAction(convertView, R.id.itemshopcart_jian, "jian", position);
        bindAction(convertView, R.id.itemshopcart_del, "del", position);
        return convertView;
    }

    private void bindAction(View row, int viewId, final String entry, final int position) {
        row.findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ischeck is read from the list at tap time, so a check made after binding is
                // included.
                report(v, entry, goodsList.get(position).ischeck, position);
            }
        });
    }

    private void report(View view, String entry, boolean status, int position) {
        if (listener != null) {
            listener.onItemAction(view, entry, status, position);
        }
    }
}
