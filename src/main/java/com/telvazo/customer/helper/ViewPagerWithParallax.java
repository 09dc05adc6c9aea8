package com.telvazo.customer.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that draws a background picture behind its pages, which moves by only a part of
 * the pages' scroll: across all pages it moves by its own extra width.
 */
public class ViewPagerWithParallax extends ViewPager {
    private Bitmap background;
    private int maxPages = 1;
    private final Rect dst = new Rect();

    public ViewPagerWithParallax(Context context) {
        super(context);
    }

    public ViewPagerWithParallax(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void set_max_pages(int maxPages) {
        this.maxPages = maxPages;
        invalidate();
    }

    public void setBackgroundAsset(int drawableRes) {
        background = BitmapFactory.decodeResource(getResources(), drawableRes);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (background != null && getWidth() > 0 && getHeight() > 0) {
            // scaled to fill the height (and at least the width)
            float scale = Math.max((float) getHeight() / background.getHeight(), (float) getWidth() / background.getWidth());
            int width = (int) (background.getWidth() * scale);
            float part = maxPages > 1 ? Math.min(1f, getScrollX() / (float) (getWidth() * (maxPages - 1))) : 0;
            // The canvas is already shifted by the scroll; keep the picture on screen, moved by part.
            int left = getScrollX() - (int) (part * (width - getWidth()));
            dst.set(left, 0, left + width, (int) (background.getHeight() * scale));
            canvas.drawBitmap(background, null, dst, null);
        }
        super.onDraw(canvas);
    }
}
