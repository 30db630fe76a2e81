/*
 * Makes a blurred copy of an image for Glide. It caps the requested size at the source's size,
 * then gets an ARGB_4444 bitmap of that size from the pool or creates one. It blurs the source and
 * draws it at the top-left without scaling. On any exception it returns the source bitmap instead.
 */
package com.pelletro.zhai.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * 高斯模糊
 */

public class GlideBlurTransform extends BitmapTransformation {

    public GlideBlurTransform(Context context) {
        super(context);
    }

    public GlideBlurTransform(BitmapPool pool) {
        super(pool);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {

        if (toTransform == null) {
            return null;
        }

        // 注意，如果只是在大于某一高度才模糊的话，应该在这个地方将类似于 400px * 400px 的图片截断成 400px * 50px
        if (outHeight > toTransform.getHeight()) {
            outHeight = toTransform.getHeight();
        }

        if (outWidth > toTransform.getWidth()) {
            outWidth = toTransform.getWidth();
        }

        Bitmap toReuse;
        try {
            // ARGB_4444 uses half the memory per pixel of ARGB_8888, at the cost of colour depth.
            toReuse = pool.get(outWidth, outHeight, Bitmap.Config.ARGB_4444);
            if (toReuse == null) {
                toReuse = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_4444);
            }

            Canvas canvas = new Canvas(toReuse);

            Paint paint = new Paint();

            toTransform = FastBlurUtil.doBlur(toTransform,25,true);

            // drawBitmap does not scale, so a source larger than the target is cropped to its
            // top-left part. For example, 800x600 drawn into 400x300 keeps the region from 0,0 to
            // 400,300.
            canvas.drawBitmap(toTransform, 0, 0, paint);

        }catch (Exception e){
            // 出错时退回到原图（或已模糊的图）
            toReuse = toTransform;
        }

        return toReuse;
    }

    /**
     * 此变换的唯一标识
     */
    @Override
    public String getId() {
        // Glide uses this ID to key cached results, so it must change whenever the blur output
        // changes.
        return "com.pelletro.zhai.utils.GlideBlurTransform";
    }
}
