/*
 * Image list from the "list" key. Each entry holds an angle code and name, the current image and a
 * history of earlier images, each with a status and timestamp.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;
import com.welnoto.ischool.net.json.JsonList;

import java.io.Serializable;
import java.util.List;

public class IdentifyImageList implements IJsonModel,Serializable{

	@JsonAlias("list")
	@JsonList(itemType=IdentifyImageModel.class)
	public List<IdentifyImageModel> imageModellist;
	
	public static class IdentifyImageModel implements IJsonModel,Serializable{
		public int angle;
		public String angle_name;
		public ImageObject current; 
		
		@JsonList(itemType=ImageObject.class)
		public List<ImageObject> history;
		
		public static class ImageObject implements IJsonModel,Serializable{
			public String image;
			public int status;
			public long ts;
		}
	}

}
