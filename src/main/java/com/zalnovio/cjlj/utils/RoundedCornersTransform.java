/*
 * Glide bitmap transformation that redraws an image with rounded corners. The corner radius is
 * converted from dp to pixels once, in the constructor.
 */
package com.zalnovio.cjlj.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/** Rounds a bitmap's corners by the given radius (dp). */
public class RoundedCornersTransform extends BitmapTransformation {
    private final float radius;

    public RoundedCornersTransform(Context context, float radiusDp) {
        super(context);
        // Example: 8 dp on a screen with density 2.0 gives a radius of 16 px.
        radius = radiusDp * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Reuses a free ARGB_8888 bitmap of the source's size from Glide's pool, or allocates one
        // if there is none. The output keeps the source size and does not use outWidth or
        // outHeight.
        Bitmap result = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The clamping shader paints the source pixels into the rounded rectangle, so the area
        // outside the corners stays transparent.
        paint.setShader(new BitmapShader(toTransform, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        new Canvas(result).drawRoundRect(new RectF(0, 0, result.getWidth(), result.getHeight()), radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        // The id includes the pixel radius, so Glide caches each radius separately.
        return "RoundedCornersTransform" + radius;
    }
}
