/*
 * Derives variant URLs for attachments by adding a suffix segment. Most public getters pass a
 * fixed suffix to getUrlByExtForIschool. That method leaves CDN URLs alone or adds a preview
 * query, sends "attachment/get" URLs to getUrlByExt, and otherwise appends "/suffix" unless it is
 * already there. The remaining getters call getUrlByExt directly, which rewrites only http URLs
 * ending in "..", "./" or "A/". getAttachUri cuts such a URL down to the part after "/get/".
 */
package com.welnoto.ischool.util;

import android.text.TextUtils;

import com.welnoto.ischool.App;
import com.welnoto.ischool.R;

public class AttachHelper {
	private static String CDN_PREFIX = "https?://cdni(.*)";
	private static String CDN_SUFFIX = "?x-oss-process=style/preview";

	private static String getUrlByExt(String url, String ext) {
		if (TextUtils.isEmpty(url)) {
			return "";
		}
		if ( !url.startsWith("http")) {
			return url;
		}
		if (url.endsWith("..") || url.endsWith("./") || url.endsWith("A/")) {	
			int pos = url.indexOf("/get/");
			if (pos > 0 && (pos + "/get/".length() + 52) < url.length()) { // 保留 /get/ 后的52位标识
				url = url.substring(0, pos + "/get/".length() + 52);
			}
			// Logged before the suffix is added.
			LogUtils.a("AttachHelper", "img: "+ url);
			return url + "/" + ext;
		} else {
			return url;
		}
	}
	
	/**
	 * Same as getUrlByExt, except that "A/" endings are left alone and nothing is logged.
	 */
	private static String getUrlReplaceExt(String url, String ext) {
		if (TextUtils.isEmpty(url)) {
			return "";
		}
		if ( !url.startsWith("http")) {
			return url;
		}
		if (url.endsWith("..") || url.endsWith("./")) {	
			int pos = url.indexOf("/get/");
			if (pos > 0 && (pos + "/get/".length() + 52) < url.length()) { // 保留 /get/ 后的52位标识
				url = url.substring(0, pos + "/get/".length() + 52);
			}
			return url + "/" + ext;
		} else {
			return url;
		}
	}

	/**
	 * Each getter forwards one fixed suffix, e.g. getbpicmUrl sends "bpic"; URLs that are neither
	 * CDN nor attachment/get gain "/suffix".
	 */
	public static String getRawUrl(String url) {
		return getUrlByExtForIschool(url, "raw");
	}
	public static String getLogo1Url(String url) {
		return getUrlByExtForIschool(url, "logo1");
	}

	public static String getLogo2Url(String url) {
		return getUrlByExtForIschool(url, "logo2");
	}
	public static String getLogo3Url(String url) {
		return getUrlByExtForIschool(url, "logo3");
	}
	public static String getLogo4Url(String url) {
		return getUrlByExtForIschool(url, "logo4");
	}
	public static String getLogomUrl(String url) {
		return getUrlByExtForIschool(url, "logom");
	}
	public static String getBLogoUrl(String url) {
		return getUrlByExtForIschool(url, "blogo");
	}
	public static String getbpicmUrl(String url) {
		return getUrlByExtForIschool(url, "bpic");
	}
	public static String getSmallUrl(String url) {
		return getUrlByExtForIschool(url, "small");
	}
	public static String getMiddleUrl(String url) {
		return getUrlByExtForIschool(url, "middle");
	}
	public static String getMinUrl(String url) {
		return getUrlByExtForIschool(url, "min");
	}
	public static String getBigUrl(String url) {
		return getUrlByExtForIschool(url, "big");
	}
	public static String getSlideUrl(String url) {
		return getUrlByExtForIschool(url, "slide");
	}
	public static String getBbannerUrl(String url) {
		return getUrlByExtForIschool(url, "bbanner");
	}
	public static String getMbannerUrl(String url) {
		return getUrlByExtForIschool(url, "mbanner");
	}
	public static String getSbannerUrl(String url) {
		return getUrlByExtForIschool(url, "sbanner");
	}
	public static String getWlogoUrl(String url) {
		return getUrlByExtForIschool(url, "wlogo");
	}
	public static String getGlogoUrl(String url) {
		return getUrlByExtForIschool(url, "glogo");
	}
	public static String getMlogoUrl(String url) {
		return getUrlByExtForIschool(url, "mlogo");
	}
	public static String getMmlogoUrl(String url) {
		return getUrlByExtForIschool(url, "mmlogo");
	}
	public static String getMblogoUrl(String url) {
		return getUrlByExtForIschool(url, "mblogo");
	}

	/**
	 * These skip getUrlByExtForIschool, so URLs without the "..", "./" or "A/" ending come back
	 * unchanged.
	 */
	public static String getMmpicUrl(String url) {
		return getUrlByExt(url, "mmpic");
	}

	public static String getMbpicUrl(String url) {
		return getUrlByExt(url, "mbpic");
	}

	public static String getPreviewUrl(String url) {
		return getUrlByExt(url, "preview");
	}
	
	public static String getMp4Url(String url) {
		return getUrlByExt(url, "mp4");
	}
	
	public static String getMp3Url(String url) {
		return getUrlByExt(url, "mp3");
	}
	
	public static String getAmrUrl(String url) {
		return getUrlByExt(url, "amr");
	}

	public static String geHonorUrl(String url) {
		return getUrlByExt(url, "medal");
	}
	
	public static final String IMAGE_LOC_ONE = "image_one";
	public static String getImageUrl(String url, String loc) {
		return getUrlByExt(url, getImageExt(loc));
	}

	/**
	 * For IMAGE_LOC_ONE it returns the first entry of R.array.test1 when App has an instance;
	 * every other case falls through to "mlogo".
	 */
	public static String getImageExt(String loc) {
		switch (loc) {
		case IMAGE_LOC_ONE:
			if (App.getInstance() != null) {
				String[] ids = App.getInstance().getResources().getStringArray(R.array.test1);
				if (ids != null && ids[0] != null) {
					return ids[0];
				}
			}
			break;

		default:
			break;
		}
		return "mlogo";
	}

	public static String getAttachUri(String url) {
		if (TextUtils.isEmpty(url)) {
			return "";
		}
		if ( !url.startsWith("http")) {
			return url;
		}
		if (url.endsWith("..") || url.endsWith("./")) {
			int pos = url.indexOf("/get/");
			return url.substring(pos + "/get/".length());
		} else {
			return url;
		}
	}

	public static String getUrlByExtForIschool(String url, String ext) {
		return getUrlByExtForIschool(url, ext, false);
	}

	public static String getUrlByExtForIschool(String url, String ext, boolean
			isRequestWithLocalhost) {
		if (TextUtils.isEmpty(url)) {
			return "";
		}

		if (isCDNUrl(url)) {
			if(isRequestWithLocalhost) {
				return url + CDN_SUFFIX;
			}else{
				return url;
			}
		}

		if (url.contains("attachment/get")) {//非cdn上传的图片额外处理
			return getUrlByExt(url, ext);
		}

		if(url.endsWith("/" + ext)) {
			return url;
		}else if(url.endsWith("/")){
			return url + ext;
		}else{
			return url + "/" + ext;
		}
	}

	private static boolean isCDNUrl(String url) {
		return url.matches(CDN_PREFIX);
	}

}
