/*
 * Builds a five-column emoji grid in code whose last cell is a delete key, and reports taps to the
 * OnEmoListener set on it. The adapter and the tap handler share one rule: getItem returns an Emo
 * for each index below the EMOS size and null for the one extra index. Null is what marks the
 * delete key in both getView and onItemClick. The listener is also told in onDestroyView, so it
 * can drop what it holds of the panel.
 */
package com.support.libs.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.support.libs.R;
import com.support.libs.model.Emo;
import com.support.libs.utils.EmoUtils;

/** The emoji panel: a grid of {@link EmoUtils#EMOS} followed by a delete key. */
public class EmoFragment extends Fragment implements AdapterView.OnItemClickListener {

    public interface OnEmoListener {
        void insertEmo(Emo emo);

        void deleteEmo();

        /** The panel's views are gone. */
        void onEmoPanelCleared();
    }

    /**
     * May be null; it is read at call time, so it can be set before or after the views are built.
     */
    private OnEmoListener listener;

    /** @param emoType the panel type of {@link com.support.libs.utils.PanelSwitchHelper}; there is one emoji set */
    public static EmoFragment newInstance(int emoType) {
        // emoType is not read; each call returns a new fragment with no arguments.
        return new EmoFragment();
    }

    public void setOnEmoListener(OnEmoListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cell height of 48 dp in pixels, e.g. 144 px at density 3.0; the icon is drawn at half of
        // that, 72 px square.
        final int size = (int) (48 * getResources().getDisplayMetrics().density);
        GridView grid = new GridView(getActivity());
        grid.setNumColumns(5);
        grid.setOnItemClickListener(this);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // One cell more than there are emojis, for the delete key.
                return EmoUtils.EMOS.size() + 1;
            }

            @Override
            public Object getItem(int position) {
                return position < EmoUtils.EMOS.size() ? EmoUtils.EMOS.get(position) : null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Every property is set again on a recycled view, so a cell that showed the delete
                // word gets its text cleared when it is reused for an emoji.
                TextView view = convertView != null ? (TextView) convertView : new TextView(parent.getContext());
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
                view.setGravity(Gravity.CENTER);
                view.setTextSize(10);
                Emo emo = (Emo) getItem(position);
                Drawable icon = getResources().getDrawable(emo != null ? emo.resId : R.drawable.libs2_emo_delete);
                // setCompoundDrawables draws nothing unless bounds are set, unlike the
                // IntrinsicBounds variant.
                icon.setBounds(0, 0, size / 2, size / 2);
                view.setCompoundDrawables(null, icon, null, null);
                // The delete key's placeholder art has a word under it.
                view.setText(emo != null ? null : "删除");
                return view;
            }
        });
        return grid;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (listener != null) {
            listener.onEmoPanelCleared();
        }
    }

    /** An emoji inserts it; the last key deletes. */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener == null) {
            return;
        }
        // Only the last position yields null, so the else branch is the delete key.
        Emo emo = (Emo) parent.getItemAtPosition(position);
        if (emo != null) {
            listener.insertEmo(emo);
        } else {
            listener.deleteEmo();
        }
    }
}
