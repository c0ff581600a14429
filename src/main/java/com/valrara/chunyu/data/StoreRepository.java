package com.valrara.chunyu.data;

import android.content.Context;
import android.database.Cursor;

import com.valrara.chunyu.model.LinkInfo;
import com.valrara.chunyu.provider.ChunyuContract.Store;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reads the stores that the splash screen saved into the store table.
 */
public class StoreRepository {

    /**
     * Each store as name (value) and store_id (label), in the order they were stored; null when the
     * table cannot be read.
     */
    public static CopyOnWriteArrayList<LinkInfo> getStores(Context context) {
        Cursor cursor = context.getContentResolver().query(Store.CONTENT_URI,
                new String[]{Store.NAME, Store.STORE_ID}, null, null, Store._ID);
        if (cursor == null) {
            return null;
        }
        CopyOnWriteArrayList<LinkInfo> stores = new CopyOnWriteArrayList<>();
        try {
            while (cursor.moveToNext()) {
                LinkInfo info = new LinkInfo();
                info.value = cursor.getString(0);
                info.label = cursor.getString(1);
                stores.add(info);
            }
        } finally {
            cursor.close();
        }
        return stores;
    }
}
