/*
 * Keeps MainActivity in step with the pager: each selected page index is stored and the matching
 * indicator button is checked.
 */
package com.valrara.chunyu.activity;

import android.support.v4.view.ViewPager;

class MainPageChangeListener implements ViewPager.OnPageChangeListener {
	final MainActivity activity;

	MainPageChangeListener(MainActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}
	@Override
	public void onPageSelected(int position) {
		activity.currentIndex = position;
		// position must be a valid index into indicatorButtons.
		activity.indicatorButtons[position].setChecked(true);
	}
	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
