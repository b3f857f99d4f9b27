// Stand-in for Banner (com.youth.banner), which no Maven registry serves: only the members this app calls.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/** Loads one banner image into its page's view. */
public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);

    /** The view for one page; returning null makes the banner use a plain fitXY ImageView. */
    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
