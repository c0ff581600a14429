package com.support.libs.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal paging list: pages come from a {@link android.support.v4.view.PagerAdapter}
 * ({@code setAdapter}), page changes go to {@link #setOnPageChangeListener(OnPageChangeListener)}.
 */
public class HorizontalListView extends ViewPager {

    /** Page events; {@code view} is this list. */
    public interface OnPageChangeListener {
        void onPageScrolled(View view, int position);

        void onPageSelected(View view, int position);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPageChangeListener(final OnPageChangeListener listener) {
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                listener.onPageScrolled(HorizontalListView.this, position);
            }

            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(HorizontalListView.this, position);
            }
        });
    }
}
