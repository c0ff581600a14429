package com.valrara.chunyu.activity;

import android.support.v4.view.ViewPager;

class MainPageChangeListener implements ViewPager.e {
	final MainActivity activity;

	MainPageChangeListener(MainActivity activity) {
		this.activity = activity;
	}
	@Override
	public void a(int position, float positionOffset, int positionOffsetPixels) {
	}
	@Override
	public void b(int position) {
		activity.currentIndex = position;
		// position indexes indicatorButtons, so the array needs one button per page, four in
		// MainPagerAdapter.
		activity.indicatorButtons[position].setChecked(true);
	}
	@Override
	public void a(int state) {
	}
}
