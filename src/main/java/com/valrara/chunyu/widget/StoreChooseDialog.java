/*
 * Dialog docked at the bottom, full width and three fifths of the screen high, that lists the
 * stores from StoreRepository and reports the chosen one. The constructor preselects the first
 * store. StoreItemClickListener updates the selected index, name and id together with the
 * adapter's highlight. The right button passes name and id to the OnStoreSelectedListener, and
 * both buttons close the dialog.
 */
package com.valrara.chunyu.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.support.libs.adapter.BaseRecyclerAdapter;
import com.support.libs.widgets.MyRecyclerView;
import com.valrara.chunyu.R;
import com.valrara.chunyu.data.StoreRepository;
import com.valrara.chunyu.model.LinkInfo;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 选择门店弹出框
 */
public class StoreChooseDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private OnStoreSelectedListener selectionListener;
    /**
     * Row last tapped; starts at 0, matching the preselection of the first store.
     */
    int selectedIndex;
    StoreAdapter storeAdapter;
    /**
     * Taken from LinkInfo.value, while selectedStoreId comes from label; both stay null when the
     * list is empty.
     */
    String selectedStoreName;
    String selectedStoreId;
    /**
     * Shared with the adapter and StoreItemClickListener, so all three read the same list.
     */
    CopyOnWriteArrayList<LinkInfo> stores;
    MyRecyclerView storeRecycler;

    public StoreChooseDialog(Context context, OnStoreSelectedListener selectionListener) {
        super(context, R.style.Theme_Dialog_From_Bottom);
        this.context = context;
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        this.selectionListener = selectionListener;
        stores = StoreRepository.getStores(this.context);
        // A null list calls dismiss and leaves nothing selected.
        if (stores == null) {
            dismiss();
        } else if (stores.size() > 0) {
            selectedStoreName = stores.get(0).value;
            selectedStoreId = stores.get(0).label;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose_store_layout);
        applyWindowLayout();
        initViews();
    }

    private void applyWindowLayout() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        params.width = metrics.widthPixels;
        // Dividing first rounds down, e.g. a 1921 pixel screen gives 3 * 384 = 1152 pixels.
        params.height = 3 * (metrics.heightPixels / 5);
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    private void initViews() {
        findViewById(R.id.btn_left).setOnClickListener(this);
        findViewById(R.id.btn_right).setOnClickListener(this);
        storeRecycler = (MyRecyclerView) findViewById(R.id.choose_store_right_recycle);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        storeRecycler.setLayoutManager(manager);
        storeAdapter = new StoreAdapter(context, stores);
        storeRecycler.setAdapter(storeAdapter);
        // Taps go to StoreItemClickListener, which writes the selection fields back into this
        // dialog.
        storeRecycler.setOnItemClickListener(new StoreItemClickListener(this));
    }

    @Override
    public void onClick(View v) {
        // Dismisses for either button; only the right one reports.
        dismiss();
        // If no row was tapped, the listener gets whatever was preselected.
        if (v.getId() == R.id.btn_right && selectionListener != null) {
            selectionListener.onStoreSelected(selectedStoreName, selectedStoreId);
        }
    }


    public class StoreAdapter extends BaseRecyclerAdapter {

        /**
         * Same list as the dialog's stores field, indexed by adapter position.
         */
        private CopyOnWriteArrayList<LinkInfo> stores;
        /**
         * Defaults to 0, so the first row is highlighted before any tap.
         */
        private int selectedPosition;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Delegates to the typed helper so the holder is always a StoreItemHolder, which
            // onBindViewHolder casts to.
            return StoreAdapter.this.createItemHolder(viewGroup, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            StoreAdapter.this.bindItemHolder((StoreItemHolder) holder, position);
        }

        public StoreAdapter(Context context, CopyOnWriteArrayList<LinkInfo> list) {
            super(context, list);
            this.stores = list;
        }

        public StoreItemHolder createItemHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.choose_store_item_layout, parent, false);
            return new StoreItemHolder(itemView);
        }

        public void bindItemHolder(StoreItemHolder holder, int position) {
            LinkInfo info = stores.get(position);
            holder.nameView.setText(info.value);
            // Only the row at selectedPosition is marked selected; every other row is cleared when
            // it is rebound.
            holder.itemView.setSelected(selectedPosition == position);
        }

        /**
         * Does not redraw by itself; the caller must notify the adapter.
         */
        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        public class StoreItemHolder extends RecyclerView.ViewHolder {
            private TextView nameView;

            public StoreItemHolder(View itemView) {
                super(itemView);
                // The row layout must contain a TextView with id choose_store_tv.
                nameView = (TextView) itemView.findViewById(R.id.choose_store_tv);
            }
        }
    }

    /**
     * Called with the store name and id only when the right button is pressed.
     */
    public interface OnStoreSelectedListener {

        void onStoreSelected(String name, String id);

    }
}
