/*
 * Feeds a list with cart goods for order confirmation. Each row shows name, quantity, image, price
 * with the points suffix, and the SKU values parsed from the item's JSON text. Each row's root
 * view is a SlideLayout, and a listener attached on every bind keeps the currently open row in
 * openLayout, closing it when a different row starts to slide. getView reuses recycled views
 * through a holder stored as the view's tag.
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
import com.zalnovio.cjlj.jifenbean.Skucartbean;
import com.zalnovio.cjlj.utils.SlideLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmOrderAdapter extends BaseAdapter {
    private Context context;
    private List<JifenGoodcartlistbean> goodsList;
    /**
     * Shared by the listeners of all rows, and null when no row is open.
     */
    public SlideLayout openLayout = null;

    public ConfirmOrderAdapter(Context context, List<JifenGoodcartlistbean> goodsList) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated and its children are looked up only when nothing is recycled;
        // otherwise the cached holder is reused.
        ConfirmOrderViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_confirmorder, null);
            holder = new ConfirmOrderViewHolder();
            holder.delView = convertView.findViewById(R.id.itemshopcart_del);
            holder.nameView = convertView.findViewById(R.id.itemshopcart_name);
            holder.typeView = convertView.findViewById(R.id.itemshopcart_type);
            holder.jifenView = convertView.findViewById(R.id.itemshopcart_jifen);
            holder.numView = convertView.findViewById(R.id.itemshopcart_num);
            holder.imageView = convertView.findViewById(R.id.itemshopcart_img);
            convertView.setTag(holder);
        }
        else {
            holder = (ConfirmOrderViewHolder) convertView.getTag();
        }

        holder.nameView.setText(goodsList.get(position).goods_name);
        holder.numView.setText(goodsList.get(position).goods_num);
        // img is appended to a fixed host prefix, and Glide loads it asynchronously into the row's
        // image.
        Glide.with(context).load("http://www.pointshop.example" + goodsList.get(position).img).into(holder.imageView);
        holder.jifenView.setText(goodsList.get(position).price + "积分");
        List<Skucartbean> skucartbeans = new ArrayList<>();
        try {
            // sku_arr is a JSON array of objects with attribute_id, attribute_name and value. If
            // parsing fails partway, the entries read before the failure are still shown.
            JSONArray jsonArray = new JSONArray(goodsList.get(position).sku_arr);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Skucartbean skucartbean = new Skucartbean();
                skucartbean.attribute_id = jsonObject.getString("attribute_id");
                skucartbean.attribute_name = jsonObject.getString("attribute_name");
                skucartbean.value = jsonObject.getString("value");
                skucartbeans.add(skucartbean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String s = "";
        // Each value is followed by three spaces, so values "red" and "XL" give "red   XL   ". An
        // empty or unparsable array gives "".
        for (int i = 0; i < skucartbeans.size(); i++) {
            s += skucartbeans.get(i).value + "   ";
        }
        holder.typeView.setText(s);

        // The cast relies on the root of item_confirmorder being a SlideLayout; a listener is
        // attached on every bind.
        SlideLayout item  = (SlideLayout) convertView;
        item.setOnStateChangeListener(new ConfirmOrderSlideListener());
        return convertView;
    }

    // Keeps at most one item slid open at a time
    class ConfirmOrderSlideListener implements SlideLayout.SlideStateListener{

        /**
         * Records the row that has finished opening.
         */
        @Override
        public void onSlideOpened(SlideLayout openView) {
            openLayout = openView;
        }

        /**
         * When a different row begins to slide, the row already open is closed first.
         */
        @Override
        public void onSlideBegin(SlideLayout openView) {
            if (openLayout != null && openLayout != openView) {
                openLayout.closeMenu();
            }
        }

        /**
         * Clears the record only if the closing row is the recorded one, so closing an older row
         * does not lose the row that is open now.
         */
        @Override
        public void onSlideClosed(SlideLayout openView) {
            if (openLayout == openView) {
                openLayout = null;
            }
        }
    }

    /**
     * Caches child views so getView avoids findViewById on recycled rows.
     */
    private static class ConfirmOrderViewHolder {
        private TextView delView;
        private TextView nameView;
        private TextView jifenView;
        private TextView typeView;
        private TextView numView;
        private ImageView imageView;
    }
}
