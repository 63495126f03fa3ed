/*
 * Holds a post's attachments: files, images, audio, video, forwarded posts and a vote. It can be
 * built from a JSON object with one array per kind, or by parseForJsonArray from a flat array of
 * typed items. toJsonString writes the same per-kind layout back and caches the result. Files and
 * media travel as "url,extra" strings that the nested parse and toRawObject methods split and
 * join. Forwards can carry their own Attach, so parsing and writing recurse through nested
 * forwards.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.common.Convert;
import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JSONObjectExtensions;
import com.welnoto.ischool.net.json.JsonCustomFill;
import com.welnoto.ischool.net.json.JsonIgnore;
import com.welnoto.ischool.net.json.JsonMappingManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 贴子的附件信息
 */
@JsonCustomFill
public class Attach implements IJsonModel, Serializable {
	@JsonIgnore
	public List<File> files;// 文件列表
	@JsonIgnore
	public List<String> images;// 图片地址列表
	@JsonIgnore
	public List<Media> audios;// 语音列表
	@JsonIgnore
	public List<Media> videos;// 视频列表
	@JsonIgnore
	public List<Forward> forwards;//转发的贴子列表
	@JsonIgnore
	public VoteInfo vote;//投票信息

	/**
	 * Cached JSON text, shared by onAfterFillJsonModel and toJsonString; once set, toJsonString
	 * returns it without rebuilding from the fields.
	 */
	private String mJsonStr;

	/**
	 * Reads the keys audio, video, file, image, forward and vote from the raw object. A missing or
	 * empty array leaves its list null rather than empty, and a missing vote leaves vote
	 * untouched.
	 */
	private void onAfterFillJsonModel(JSONObject jObj) {
		//音频信息
		audios = Media.parse(jObj.optJSONArray("audio"));
		//视频信息
		videos = Media.parse(jObj.optJSONArray("video"));
		//文件信息
		files = File.parse(jObj.optJSONArray("file"));
		//图片信息
		JSONArray images = jObj.optJSONArray("image");
		if (images != null && images.length() > 0) {
			this.images = new LinkedList<String>();
			for (int i = 0; i < images.length(); i++) {
				this.images.add(images.optString(i));
			}
		}
		//转发信息
		forwards = Forward.parse(jObj.optJSONArray("forward"));
		//vote 信息
		JSONObject json_vote = jObj.optJSONObject("vote");
		if (json_vote != null) {
			vote = VoteInfo.parse(json_vote);
		}
		// Storing the input text means a later toJsonString returns this object's original JSON,
		// so edits made to the lists afterwards are not reflected in it.
		mJsonStr = jObj.toString();
	}

	/**
	 * 转换为json字符串（结果会被缓存）
	 * @return
	 */
	public String toJsonString() {
		// Builds only on the first call; every key is written only when its list is non-empty or
		// vote is set, so an empty Attach gives "{}".
		if (mJsonStr == null) {
			JSONObject jObj = new JSONObject();
			//保存附件中图片信息
			if (images != null && images.size() > 0) {
				JSONArray array = new JSONArray();
				JSONObjectExtensions.putOpt(jObj, "image", array);
				for (String img : images) {
					array.put(img);
				}
			}
			//保存附件中文件信息
			if (files != null && files.size() > 0) {
				JSONArray array = new JSONArray();
				JSONObjectExtensions.putOpt(jObj, "file", array);
				for (File file : files) {
					// Each file becomes one "url,fileName" string, the form File.parse splits
					// again.
					array.put(file.toRawObject());
				}
			}
			//保存附件中音频信息
			if (audios != null && audios.size() > 0) {
				JSONArray array = new JSONArray();
				JSONObjectExtensions.putOpt(jObj, "audio", array);
				for (Media media : audios) {
					array.put(media.toRawObject());
				}
			}
			//保存附件中视频信息
			if (videos != null && videos.size() > 0) {
				JSONArray array = new JSONArray();
				JSONObjectExtensions.putOpt(jObj, "video", array);
				for (Media media : videos) {
					array.put(media.toRawObject());
				}
			}
			//保存附件中forward信息
			if (forwards != null && forwards.size() > 0) {
				JSONArray array = new JSONArray();
				JSONObjectExtensions.putOpt(jObj, "forward",array);
				for (Forward forward : forwards) {
					array.put(forward.toRawObject());
				}
			}
			//保存附件中vote信息
			if (vote != null) {
				// The vote is stored as its toRawObject result, like the other branches.
				JSONObjectExtensions.putOpt(jObj, "vote",vote.toRawObject());
			}
			mJsonStr = jObj.toString();
		}
		return mJsonStr;
	}

	/**
	 * Builds an Attach from a flat array where each element is a JSON object tagged by attachType:
	 * 0 file, 1 image, 2 audio, 3 forward, 4 video. Other codes are skipped. A missing attachType
	 * reads as 0 and so counts as a file. Lists are created only when their first item arrives, so
	 * kinds that never appear stay null. The cached JSON text is not set here, so toJsonString
	 * will build it from the lists.
	 */
	public static Attach parseForJsonArray(JSONArray json) {
		Attach attach = new Attach();
		for (int i = 0; i < json.length(); i++) {
			JSONObject jObj = json.optJSONObject(i);
			//文件类型
			int attachType = jObj.optInt("attachType");
			//文件信息
			if (attachType == 0) {
				if (attach.files == null) {
					attach.files = new LinkedList<File>();
				}
				File file = new File();
				attach.files.add(file);
				file.url = jObj.optString("url");
				file.fileName = jObj.optString("fileName");
			//图片信息
			} else if (attachType == 1) {
				if (attach.images == null) {
					attach.images = new LinkedList<String>();
				}
				attach.images.add(jObj.optString("url"));
			//音频信息
			} else if (attachType == 2) {
				if (attach.audios == null) {
					attach.audios = new LinkedList<Media>();
				}
				Media media = new Media();
				attach.audios.add(media);
				media.url = jObj.optString("url");
				media.duration = jObj.optInt("duration");
			//forward信息
			} else if (attachType == 3) {
				if (attach.forwards == null) {
					attach.forwards = new LinkedList<Forward>();
				}
				Forward forward = new Forward();
				attach.forwards.add(forward);
				forward.id = jObj.optInt("id");
				forward.type = jObj.optString("type");
				forward.title = jObj.optString("title");
				forward.summary = jObj.optString("summary");
				forward.url = jObj.optString("url");
				// A forward item with no "author" object leaves poster null, because optJSONObject
				// returns null for a missing key.
				JSONObject author = jObj.optJSONObject("author");
				// Here the poster comes from a nested author.avatar, while Forward.parse reads a
				// flat author_avatar key.
				forward.poster = author != null ? author.optString("avatar") : null;
			//视频信息
			} else if (attachType == 4) {
				if (attach.videos == null) {
					attach.videos = new LinkedList<Media>();
				}
				Media media = new Media();
				attach.videos.add(media);
				media.url = jObj.optString("url");
				media.duration = jObj.optInt("duration");
			}
		}
		return attach;
	}

	/**
	 * 文件信息类
	 */
	public static class File implements Serializable {
		public String url;// 文件地址
		public String fileName;// 文件名称

		/**
		 * Splits on commas: "a.doc,report" gives url "a.doc" and fileName "report". Text after a
		 * second comma is dropped, so "a.doc,x,y" keeps only "x" as the name.
		 */
		public static File parse(String fileInfo) {
			String[] info = fileInfo.split(",");
			File file = new File();
			if(info.length>0)
				file.url = info[0];
			if(info.length>1)
				file.fileName = info[1];
			return file;
		}

		/**
		 * Returns null, not an empty list, for a null or empty array; each element is turned into
		 * text with toString before splitting.
		 */
		public static List<File> parse(JSONArray jarr) {
			if (jarr != null && jarr.length() > 0) {
				List<File> files = new LinkedList<File>();
				for (int i = 0; i < jarr.length(); i++) {
					try {
						files.add(File.parse(jarr.get(i).toString()));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return files;
			}
			return null;
		}

		public String toRawObject(){
			return url + "," + fileName;
		}
	}

	/**
	 * 多媒体对象信息类
	 */
	public static class Media implements Serializable {
		public String url;// 媒体地址
		public int duration;// 媒体播放时长(秒)

		/**
		 * String.split always returns at least one element, so info[0] is always present;
		 * "v.mp4,30" gives url "v.mp4" and a duration converted from "30".
		 */
		public static Media parse(String mediaInfo) {
			String[] info = mediaInfo.split(",");
			Media media = new Media();
			media.url = info[0];
			if (info.length > 1){
				media.duration = Convert.toInt(info[1]);
			}
			return media;
		}

		public static List<Media> parse(JSONArray jarr) {
			if (jarr != null && jarr.length() > 0) {
				List<Media> medias = new LinkedList<Media>();
				for (int i = 0; i < jarr.length(); i++) {
					try {
						medias.add(Media.parse(jarr.get(i).toString()));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return medias;
			}
			return null;
		}

		/**
		 * Joins with a comma, so a media item with url "v.mp4" and duration 30 becomes "v.mp4,30".
		 */
		public String toRawObject(){
			return url + "," + duration;
		}
	}

	/**
	 * 转发对象信息类
	 */
	public static class Forward implements Serializable {
		public static final String FORWARD_TYPE_VOTE = "7";// 投票
		public static final String FORWARD_TYPE_ASK = "52";// 一元解疑

		public int id;// 转发对象id
		public String type;// 转发对象类型
		public String title;//转发贴子标题
		public String summary;//转发贴子内容
		public String url;//转发贴子地址
		public String urlEx;//分享链接
		public Attach attachs;//转发贴子附件信息
		public String poster;//封面图信息

		/**
		 * A missing type stays null because a null default is passed; the other string keys use
		 * optString's empty-string default. A nested "attach" object is filled into a fresh Attach
		 * through JsonMappingManager.
		 */
		public static Forward parse(JSONObject jobj) {
			Forward forward = new Forward();
			forward.type = jobj.optString("type", null);
			forward.id = jobj.optInt("id");
			forward.title = jobj.optString("title");
			forward.summary = jobj.optString("summary");
			forward.url = jobj.optString("url");
			forward.urlEx = jobj.optString("urlEx");
			forward.poster = jobj.optString("author_avatar");
			JSONObject jattach = jobj.optJSONObject("attach");
			if(jattach != null) {
				forward.attachs = new Attach();
				JsonMappingManager.fillModel(forward.attachs, jattach);
			}
			return forward;
		}

		/**
		 * Each element should be a JSON object; null or empty input gives null.
		 */
		public static List<Forward> parse(JSONArray jarr) {
			if(jarr != null && jarr.length()> 0) {
				List<Forward> forwards = new LinkedList<Forward>();
				for (int i = 0; i < jarr.length(); i++) {
					forwards.add(Forward.parse(jarr.optJSONObject(i)));
				}
				return forwards;
			}
			return null;
		}

		/**
		 * Writes the same keys Forward.parse reads, including author_avatar for poster, so its
		 * output can be parsed back. The nested Attach goes through its cached JSON text and is
		 * re-read as an object. If that text fails to parse, the "attach" key is left out.
		 */
		public JSONObject toRawObject(){
			JSONObject jobj = new JSONObject();
			JSONObjectExtensions.putOpt(jobj, "type", type);
			JSONObjectExtensions.putOpt(jobj, "id", id);
			JSONObjectExtensions.putOpt(jobj, "title", title);
			JSONObjectExtensions.putOpt(jobj, "summary", summary);
			JSONObjectExtensions.putOpt(jobj, "url", url);
			JSONObjectExtensions.putOpt(jobj, "urlEx", urlEx);
			JSONObjectExtensions.putOpt(jobj, "author_avatar", poster);

			if(attachs!=null) {
				try {
					JSONObject jObj = new JSONObject(attachs.toJsonString());
					JSONObjectExtensions.putOpt(jobj, "attach", jObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return jobj;
		}
	}

	public static class VoteInfo implements Serializable{
		public long voteId;//投票id
		public String answer;//投票答案
		public List<Vote.Option> options;//投票选项
		
		/**
		 * Sums participateCount over the options and skips null entries; options with counts 2, 5
		 * and 0 give 7, and a null list gives 0.
		 */
		public int geParticipateCount() {
			int ret = 0;
			if(options!=null) {
				for(Vote.Option item : options) {
					if(item!=null) ret += item.participateCount;
				}
			}
			return ret;
		}
		
		/**
		 * The options list is sized to the array and gets one Option per element. A non-object
		 * element still adds an Option with default values, so positions stay aligned with the
		 * source array.
		 */
		public static VoteInfo parse(JSONObject json_vote) {
			VoteInfo vote = new VoteInfo();
			vote.voteId = json_vote.optLong("voteId");
			vote.answer = json_vote.optString("answer");
			JSONArray options = json_vote.optJSONArray("options");
			if(options!=null) {
				vote.options = new ArrayList<Vote.Option>(options.length());
				for(int i=0; i<options.length(); ++i) {
					Vote.Option item = new Vote.Option();
					if(options.optJSONObject(i)!=null) {
						JsonMappingManager.fillModel(item, options.optJSONObject(i));
					}
					vote.options.add(item);
				}
			}
			return vote;
		}
		
		public static List<VoteInfo> parse(JSONArray jarr) {
			if(jarr != null && jarr.length() > 0) {
				List<VoteInfo> votes = new LinkedList<VoteInfo>();
				for (int i = 0; i < jarr.length(); i++) {
					votes.add(VoteInfo.parse(jarr.optJSONObject(i)));
				}
				return votes;
			}
			return null;
		}
		
		/**
		 * Writes voteId and, when there are options, their id, name, participateCount and
		 * isDeliver; answer is not written.
		 */
		public JSONObject toRawObject() {
			JSONObject ret = new JSONObject();
			JSONObjectExtensions.putOpt(ret, "voteId", voteId);
			if(options!=null && options.size()>0) {
				JSONArray jarr = new JSONArray();
				JSONObjectExtensions.putOpt(ret, "options", jarr);
				for(int idx = 0; idx<options.size(); ++idx) {
					JSONObject job = new JSONObject();
					jarr.put(job);
					
					Vote.Option option = options.get(idx);
					JSONObjectExtensions.putOpt(job, "id", option.id);
					JSONObjectExtensions.putOpt(job, "name", option.name);
					JSONObjectExtensions.putOpt(job, "participateCount", option.participateCount);
					JSONObjectExtensions.putOpt(job, "isDeliver", option.isDeliver);
				}
			}
			return ret;
		}
	}
}
