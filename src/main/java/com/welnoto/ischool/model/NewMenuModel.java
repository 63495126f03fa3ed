/*
 * Titled menu group of items, each with a url, icon, title, red-dot flag and uid; every menu read
 * from JSON starts folded.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonCustomFill;
import com.welnoto.ischool.net.json.JsonIgnore;
import com.welnoto.ischool.net.json.JsonList;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

@JsonCustomFill
public class NewMenuModel implements Serializable,IJsonModel{
	
	public String title;
	
	@JsonList(itemType=NewMenuItem.class)
	public List<NewMenuItem> list;
	
	@JsonIgnore
	public boolean isFold;//文件夹是否闭合(默认闭合)
	public static class NewMenuItem implements Serializable,IJsonModel{
		public String url;
		public String icon;
		public String title;
		public boolean showRed;
		public long uid;
	}
	

	/**
	 * Sets isFold to true after every fill, since the flag is not read from JSON.
	 */
	private void onAfterFillJsonModel(JSONObject json) {
		isFold=true;//标记为true
	}
}
