/*
 * Glide calls transform for each load, which passes the bitmap to circleCrop. That method returns
 * null for a null input, stretches a source narrower or shorter than widthX by heightY to exactly
 * that size, and otherwise returns the source unchanged. The outWidth and outHeight that Glide
 * passes in are ignored. getDensity reads the display density through the activity given to the
 * constructor.
 */
package com.telvazo.customer.utils.croppingutility;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.DisplayMetrics;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.telvazo.customer.utils.ExceptionHandler;

/**
 * Glide transformation that fits an image to a fixed width and height.
 */
public class RectTransform extends BitmapTransformation {
    /**
     * Target size in pixels; it is also part of the cache id.
     */
    int widthX;
    int heightY;
    Activity ctx;

    public RectTransform(Activity context, int widthX, int heightY) {
        super(context);
        this.widthX=widthX;
        this.heightY=heightY;
        this.ctx=context;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
      return  circleCrop(pool,toTransform);

    }

    private Bitmap circleCrop(BitmapPool pool, Bitmap source) {
        if (source == null) return null;
        // The result is always built from source; a pooled bitmap would hold none of its pixels.
        Bitmap result = null;
        //noinspection ConstantConditions
        if (result == null) {

                // Images smaller than the target are scaled up, others are kept as they are
                if (source != null && (source.getWidth() < widthX || source.getHeight() < heightY)) {
                    // With a 400x300 target, a 500x200 source is too short, so it comes here and
                    // returns as 400x300; an 800x600 source takes the branch below instead.
                    result = getScaledBitMapBaseOnScreenSize(source);
                } else if (source != null) {
                    result = source;
                }

        }
        return result;
    }

    @Override
    public String getId() {
        // Glide uses this id in its cache key; it includes widthX and heightY.
        return getClass().getName() + widthX + "x" + heightY;
    }

    private Bitmap getScaledBitMapBaseOnScreenSize(Bitmap selectedBitmap) {
        Bitmap scaledBitmap = null;
        try {
            int originalWidth = selectedBitmap.getWidth();
            int originalHeight = selectedBitmap.getHeight();
            int outWidth;
            int outHeight;
            outWidth=widthX;
            outHeight= heightY;

            float mWidth = 0;
            float mHeight = 0;

            if (outWidth > getDensity() || outHeight > getDensity()) {
                if (outWidth > originalWidth) {
                    mWidth = Math.abs(outWidth / (float) originalWidth);


                } else if (originalWidth > 1200) {
                    mWidth = Math.abs((originalWidth / 1200f));

                }
                if (outHeight > originalHeight) {
                    mHeight = Math.abs(outHeight / (float) originalHeight);


                } else if (originalHeight > 1200) {
                    mHeight = Math.abs((originalHeight / 1200f));

                }


            }
            Matrix matrix = new Matrix();
            matrix.postScale(mWidth, mHeight);
            // The output is always exactly widthX by heightY, filtered, so the aspect ratio is not
            // kept: 500x200 becomes 400x300.
            scaledBitmap = Bitmap.createScaledBitmap(selectedBitmap, widthX,
                    heightY, true);

        } catch (Exception e) {
            // The exception is logged, and null goes back through circleCrop to Glide.
            ExceptionHandler.printStackTrace(e);
        }
        return scaledBitmap;
    }

    public int getDensity() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // ctx must be an Activity with a window, because the display is read through its
        // WindowManager.
        ctx.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The cast drops the fraction, so a density of 2.75 gives 2 and 0.75 gives 0.
        return (int) displayMetrics.density;
    }
    public int getScaleDensity() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ctx.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Same truncation as getDensity, applied to scaledDensity, which also reflects the user's
        // font scale.
        return (int) displayMetrics.scaledDensity;
    }
}
