/*
 * Like on a topic; after filling, the liker's id, username and avatar are gathered into a User.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;
import com.welnoto.ischool.net.json.JsonCustomFill;
import com.welnoto.ischool.net.json.JsonIgnore;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

/**
 * 点赞
 */
@JsonCustomFill
public class Praise implements IJsonModel, Serializable {
	/**
	 * 点赞者ID
	 */
	@JsonAlias("uid")
	public long userId;
	/**
	 * 点赞的话题ID
	 */
	public long topicId;
	/**
	 * 点赞时间
	 */
	@JsonIgnore
	public long createTime = new Date().getTime();

	@JsonIgnore
	public User user;

	private void onAfterFillJsonModel(JSONObject json) {
		user = new User();
		user.uid = userId;
		user.userName = json.optString("username");
		user.icon = json.optString("avatar");
	}
}
