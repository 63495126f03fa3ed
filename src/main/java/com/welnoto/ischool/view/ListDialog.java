/*
 * Builds a dialog holding a title and a list from the dialog_list layout, with the layout's space
 * view hidden. Callers fill the list either from plain strings through setContentList or with
 * their own adapter, and can attach an item click listener.
 */
package com.welnoto.ischool.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.base.BaseListAdapter;
import com.welnoto.ischool.base.BaseListViewHolder;

import java.util.List;

public class ListDialog extends Dialog {

	private Context mContext;
	private TextView titleTv;
	private ListView contentLv;
	private View spaceView;

	public ListDialog(Context context) {
		super(context, R.style.ScoreDialogStyle);
		View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_list, null);
		mContext = context;
		titleTv = (TextView) view.findViewById(R.id.title);
		contentLv = (ListView) view.findViewById(R.id.list);
		spaceView = view.findViewById(R.id.space);
		spaceView.setVisibility(View.GONE);
		setContentView(view);
	}

	/**
	 * This String overload sets the layout's title view, not the window title; a call with a
	 * CharSequence still goes to Dialog.setTitle.
	 */
	public void setTitle(String titleStr) {
		titleTv.setText(titleStr);
	}

	public void setContentList(List<String> list) {
		// Each string is bound into R.id.textView of a layout_item_list row, and this adapter
		// replaces any adapter set earlier.
		contentLv.setAdapter(new BaseListAdapter<String>(mContext, list,R.layout.layout_item_list) {
			@Override
			public void convert(BaseListViewHolder viewHolder, String item, int position) {
				viewHolder.setText(R.id.textView, item);
			}
		});
	}

	public void setContentListAdapter(ListAdapter adapter) {
		contentLv.setAdapter(adapter);
	}

	public void setListItemClickListener(AdapterView.OnItemClickListener listener) {
		contentLv.setOnItemClickListener(listener);
	}

}
