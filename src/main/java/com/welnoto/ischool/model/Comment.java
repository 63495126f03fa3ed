/*
 * Reply to a topic, mapped from JSON (keys renamed by aliases) and stored under the primary key
 * cid. After filling, onAfterFillJsonModel builds User objects for the author and, when there is
 * one, the replied-to user from flat keys. The setters keep the id fields in step with those
 * objects.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.db.DbDataPrimaryKey;
import com.welnoto.ischool.db.DbIgnore;
import com.welnoto.ischool.db.IDbModel;
import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;
import com.welnoto.ischool.net.json.JsonCustomFill;
import com.welnoto.ischool.net.json.JsonIgnore;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

/**
 * 回复（评论）
 */
@DbDataPrimaryKey("cid")
@JsonCustomFill
public class Comment implements IJsonModel, IDbModel, Serializable {
	/**
	 * 回复ID
	 */
	@JsonAlias("id")
	public long cid;
	/**
	 * 回复人ID
	 */
	@JsonAlias("uid")
	public long userId;
	/**
	 * 被回复用户ID
	 */
	@JsonAlias("replyto")
	public long replyToUid;
	/**
	 * 回复的话题ID
	 */
	public long topicId;

	/**
	 * 内容
	 */
	@JsonAlias("comment")
	public String content;
	/**
	 * 回复时间
	 */
	@JsonAlias("timestamp")
	public long createTime = new Date().getTime();
	
	@DbIgnore
	@JsonIgnore
	private User mUser;
	@DbIgnore
	@JsonIgnore
	private User mReplyToUser;
	@JsonAlias("user_isVip")
	private boolean userIsVip;
	@JsonAlias("replyto_isVip")
	private boolean replytoIsVip;
	@JsonAlias("user_isVipp")
	private boolean userIsVipp;
	@JsonAlias("replyto_isVipp")
	private boolean replytoIsVipp;
	@JsonAlias("user_vippLevel")
	private int userVippLevel;
	@JsonAlias("replyto_vippLevel")
	private int replytoVippLevel;	
	@JsonAlias("user_vipLevel")
	private int userVipLevel;
	@JsonAlias("replyto_vipLevel")
	private int replytoVipLevel;
	
	public User getUser() {
		return mUser;
	}
	/**
	 * Keeps userId consistent with the User; passing null resets it to 0.
	 */
	public void setUser(User user){
		mUser=user;
		userId=mUser!=null?mUser.uid:0;		
	}
	public User getReplyToUser() {
		return mReplyToUser;
	}
	/**
	 * Same as setUser for the replied-to user; null resets replyToUid to 0.
	 */
	public void setReplyToUser(User user){
		mReplyToUser=user;
		replyToUid=mReplyToUser!=null?mReplyToUser.uid:0;		
	}
	
	/**
	 * The author User is always created, even when userId is 0. The replied-to User is built only
	 * when replyToUid is positive. Of the VIP fields, only the vipp levels are copied onto the
	 * User objects.
	 */
	private void onAfterFillJsonModel(JSONObject json) {
		mUser = new User();
		mUser.uid = userId;
		mUser.userName = json.optString("username");
		mUser.icon = json.optString("avatar");
		mUser.vippLevel = userVippLevel;
		
		if(replyToUid>0) {
			mReplyToUser = new User();
			mReplyToUser.uid = replyToUid;
			mReplyToUser.userName = json.optString("replyto_username");
			mReplyToUser.vippLevel = replytoVippLevel;
		}
	}
}
