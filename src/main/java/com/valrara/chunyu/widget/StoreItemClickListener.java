/*
 * Records a tapped store row in StoreChooseDialog. It stores the index, moves the adapter
 * highlight and copies that store's name and id, then redraws the list.
 */
package com.valrara.chunyu.widget;

import android.view.View;

import com.support.libs.adapter.ItemClickSupport;

class StoreItemClickListener implements ItemClickSupport.OnItemClickListener {
    final StoreChooseDialog dialog;


    StoreItemClickListener(StoreChooseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(View view, int position) {
        dialog.selectedIndex = position;
        dialog.storeAdapter.setSelectedPosition(dialog.selectedIndex);
        if (dialog.stores != null && dialog.stores.size() >= 0) {
            dialog.selectedStoreName = dialog.stores.get(dialog.selectedIndex).value;
            dialog.selectedStoreId = dialog.stores.get(dialog.selectedIndex).label;
        }
        // Rebinding every row clears the old highlight and marks the new one.
        dialog.storeRecycler.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }
}
