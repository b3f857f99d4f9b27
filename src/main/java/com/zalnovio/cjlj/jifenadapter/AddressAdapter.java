/*
 * Binds each AddressBean to a RecyclerView row through CommonAdapter, showing consignee, phone and
 * full address. Tapping the row's edit view opens EditAddressActivity with that address.
 */
package com.zalnovio.cjlj.jifenadapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalnovio.cjlj.R;
import com.zalnovio.cjlj.jifenactivity.EditAddressActivity;
import com.zalnovio.cjlj.jifenbean.AddressBean;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class AddressAdapter extends CommonAdapter<AddressBean> {

    public AddressAdapter(Context context, int layoutId, List<AddressBean> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, final AddressBean address, int position) {

        holder.setText(R.id.txt_name, address.consignee);
        holder.setText(R.id.txt_phone, address.contact_number);
        // The four parts are joined with no separator between them.
        holder.setText(R.id.txt_address, address.province + address.city + address.county + address.detail_address);
        holder.getView(R.id.txt_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle =new Bundle();
                // The bean goes inside a Bundle, which is put as extra "address", so the receiver
                // must read that Bundle first and then its "address" entry.
                bundle.putSerializable("address",address);
                Intent intent = new Intent(mContext, EditAddressActivity.class);
                intent.putExtra("address",bundle);
                mContext.startActivity(intent);

            }
        });
    }
}
