/*
 * Shows one page of a shared category list in a grid cell adapter. Each instance gets the whole
 * list plus its own page index and page size, and maps its local positions onto the slice that
 * starts at page * pageSize. Each cell shows the category name and loads its image path, prefixed
 * with a fixed host, through Glide.
 */
package com.zalnovio.cjlj.Hgridview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalnovio.cjlj.R;

import java.util.List;

/** One page's slice of the categories: position 0 is category page * pageSize. */
public class GridPageAdapter extends BaseAdapter {
    private Context context;
    private List<GridCategory> categories;
    private int page;
    private int pageSize;

    public GridPageAdapter(Context context, List<GridCategory> categories, int page, int pageSize) {
        this.context = context;
        this.categories = categories;
        this.page = page;
        this.pageSize = pageSize;
    }

    @Override
    public int getCount() {
        // Gives the items left from this page's start, capped at pageSize. For example, with 10
        // categories and pageSize 8, page 0 shows 8 cells and page 1 shows 2.
        return Math.min(pageSize, categories.size() - page * pageSize);
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position + page * pageSize);
    }

    @Override
    public long getItemId(int position) {
        // The id is the index in the full list, so ids stay distinct across pages.
        return position + page * pageSize;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled view is reused as it is, and the name and image are set again below, so
            // the cell shows the current category.
            convertView = View.inflate(context, R.layout.item_gridcategory, null);
        }
        GridCategory category = (GridCategory) getItem(position);
        ((TextView) convertView.findViewById(R.id.item_grid_name)).setText(category.name);
        Glide.with(context).load("http://www.pointmall.example" + category.img)
                .into((ImageView) convertView.findViewById(R.id.item_grid_img));
        return convertView;
    }
}
