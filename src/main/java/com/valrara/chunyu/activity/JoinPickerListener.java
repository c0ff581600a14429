/*
 * Store picker listener for JoinInfoActivity. Choosing a store reveals the course section, shows
 * the store name, records its id and loads that store's details.
 */
package com.valrara.chunyu.activity;

import android.view.View;

import com.valrara.chunyu.widget.StoreChooseDialog;

/**
 * 门店挑选器监听器
 */
class JoinPickerListener implements StoreChooseDialog.OnStoreSelectedListener {

    final JoinInfoActivity activity;

    JoinPickerListener(JoinInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStoreSelected(String name, String id) {
        activity.courseInfoLayout.setVisibility(View.VISIBLE);
        activity.chooseStoreText.setText(name);
        activity.storeId = id;
        activity.loadStoreInfo(activity.storeId);
    }
}
