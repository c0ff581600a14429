/*
 * Page listener for GuideFragment's HorizontalListView: every scroll refreshes the adapter, and
 * each selection shifts currentPosition into previousPosition before calling updateDots.
 */
package com.valrara.chunyu.fragment;

import android.view.View;

import com.support.libs.widgets.HorizontalListView;

/**
 * 滑动事件
 */
class GuideListListener implements HorizontalListView.OnPageChangeListener {

    /**
     * GuideFragment对象引用
     */
    final GuideFragment fragment;

    GuideListListener(GuideFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrolled(View view, int position) {
        fragment.adapter.notifyDataSetChanged();
    }

    @Override
    public void onPageSelected(View view, int position) {
        // Copying first keeps the page being left in previousPosition when updateDots runs.
        fragment.previousPosition = fragment.currentPosition;
        fragment.currentPosition = position;
        fragment.updateDots();
    }
}
