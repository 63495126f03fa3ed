// Stand-in for NiceSpinner 1.x (com.github.arcadefire:nice-spinner): shows the selected item of its list;
// a click opens the list in a popup, and picking an item selects it and tells the listener its index.
package org.angmarch.views;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import java.util.Collections;
import java.util.List;

public class NiceSpinner extends AppCompatTextView {

    private final ListPopupWindow mPopup;
    private List<?> mItems = Collections.emptyList();
    private AdapterView.OnItemClickListener mOnItemClickListener;

    public NiceSpinner(Context context) {
        this(context, null);
    }

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPopup = new ListPopupWindow(context);
        mPopup.setAnchorView(this);
        mPopup.setModal(true);
        mPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setSelectedIndex(position);
                mPopup.dismiss();
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mItems.isEmpty()) {
                    mPopup.show();
                }
            }
        });
    }

    public <T> void attachDataSource(List<T> items) {
        mItems = items;
        // The popup lists every item, the selected one included, and positions index items
        // directly; NiceSpinner's own adapter leaves the selected item out and shifts the
        // positions past it.
        mPopup.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, items));
        setSelectedIndex(0);
    }

    public void addOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setSelectedIndex(int index) {
        if (index < mItems.size()) {
            setText(String.valueOf(mItems.get(index)));
        }
    }
}
