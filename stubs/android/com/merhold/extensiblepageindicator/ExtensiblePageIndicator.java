// Stand-in for merhold's ExtensiblePageIndicator: one dot per page, the current one drawn wide, following a ViewPager.
package com.merhold.extensiblepageindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ExtensiblePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dot;
    private ViewPager pager;
    private int current;
    private float offset;

    public ExtensiblePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        dot = 8 * getResources().getDisplayMetrics().density;
        paint.setColor(Color.WHITE);
    }

    public void initViewPager(ViewPager viewPager) {
        pager = viewPager;
        current = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(this);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec), resolveSize((int) (dot * 2), heightSpec));
    }

    /** Dots of size dot, gaps of dot; the current page's dot is 3 dots wide, shifting with the scroll. */
    @Override
    protected void onDraw(Canvas canvas) {
        int n = pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        if (n == 0) return;
        float extra = 2 * dot;
        float x = (getWidth() - (2 * n - 1) * dot - extra) / 2;
        float top = (getHeight() - dot) / 2;
        for (int i = 0; i < n; i++) {
            float share = i == current ? 1 - offset : i == current + 1 ? offset : 0;
            paint.setAlpha((int) (110 + 145 * share));
            float w = dot + extra * share;
            canvas.drawRoundRect(x, top, x + w, top + dot, dot / 2, dot / 2, paint);
            x += w + dot;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        current = position;
        offset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        current = position;
        offset = 0;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
