package com.support.libs.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/** Picks one value from a list: a tap on a row hands it to the listener as {@code picked[0]} and closes. */
public class PickerDialog extends AlertDialog implements AdapterView.OnItemClickListener {

    public interface OnPickListener {
        void onPick(DialogInterface dialog, String[] picked);
    }

    private final OnPickListener listener;
    private final ListView listView;
    private ArrayList<String> data;

    /** @param cancelOnTouchOutside whether a touch outside the dialog closes it */
    public PickerDialog(Context context, OnPickListener listener, boolean cancelOnTouchOutside) {
        super(context);
        this.listener = listener;
        setCanceledOnTouchOutside(cancelOnTouchOutside);
        listView = new ListView(context);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(this);
        setView(listView);
    }

    /**
     * @param data     the values
     * @param second   a second column; only one column is supported, so it must be null
     * @param selected the value checked at first
     */
    public void setData(ArrayList<String> data, ArrayList<String> second, String selected) {
        this.data = data;
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, data));
        listView.setItemChecked(data.indexOf(selected), true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismiss();
        listener.onPick(this, new String[]{data.get(position)});
    }
}
