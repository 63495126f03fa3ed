/*
 * Pop-up window of full screen width and content height that shows a title and a list. The
 * constructor inflates dialog_list and lets ButterKnife fill titleTv and listLv through
 * ListPopWindow_ViewBinding. It then makes the window focusable and outside-touchable, calls
 * update, and finally sets a color background drawable. Callers fill the list from strings or
 * their own adapter and can add a click listener.
 */
package com.welnoto.ischool.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnoto.ischool.R;
import com.welnoto.ischool.base.BaseListAdapter;
import com.welnoto.ischool.base.BaseListViewHolder;

import java.util.List;

public class ListPopWindow extends PopupWindow  {

	private Context mContext;
	/**
	 * Package-visible rather than private, so the binding class can assign it.
	 */
	@BindView(R.id.title)
	TextView titleTv;
	@BindView(R.id.list)
	ListView listLv;
	private View conentView;

	public ListPopWindow(Activity context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.dialog_list, null);
		mContext = context;
		ButterKnife.bind(this, conentView);
		setContentView(conentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		update();
		ColorDrawable dw = new ColorDrawable(Integer.MIN_VALUE);
		this.setBackgroundDrawable(dw);

	}

	public void setTitle(String titleStr) {
		titleTv.setText(titleStr);
	}

	public void setContentList(List<String> list) {
		listLv.setAdapter(new BaseListAdapter<String>(mContext, list,R.layout.layout_item_list) {
			@Override
			public void convert(BaseListViewHolder viewHolder, String item, int position) {
				viewHolder.setText(R.id.textView,item);
			}
		});
	}

	/**
	 * Lowers the alpha of the given activity's whole window and adds the dim-behind flag; a value
	 * of 1.0 leaves the window opaque.
	 */
	private void setBackgroundAlpha(float bgAlpha, Activity context) {
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		context.getWindow().setAttributes(lp);
	}


	public void setContentListAdapter(ListAdapter adapter) {
		listLv.setAdapter(adapter);
	}

	public void setListItemClickListener(AdapterView.OnItemClickListener listener) {
		listLv.setOnItemClickListener(listener);
	}

}
