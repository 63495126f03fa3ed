/*
 * Keeps app-wide settings in one config store named "app_config", reached through a single lazily
 * created instance. Each accessor maps a fixed key to a typed value and passes the default to use
 * when nothing is stored. These cover login history, push and alert switches, location, update
 * version, device id and SSO token. Coordinates and timestamps are stored as text and parsed back
 * on read, so a stored value that is not a number makes the getter throw NumberFormatException.
 * Guide flags use the flag number itself as the key.
 */
package com.welnoto.ischool.config;

import com.welnoto.ischool.base.ConfigFileBase;
import com.welnoto.ischool.common.Environment;
import com.welnoto.ischool.common.LongitudeLatitude;

import java.util.HashSet;
import java.util.Set;

public class AppConfig extends ConfigFileBase {
	private static final String FILE_PATH = "app_config";
	private static AppConfig mInstance = null;

	private static final String LAST_LOGIN_USER_NAME = "last_login_user_name";
	private static final String LAST_LOGIN_USER_PWD = "last_login_user_pwd";
	private static final String HISTORY_LOGIN_USERS = "history_login_users";

	private static final String NETTY_PUSHSERVICE_STOP = "netty_pushservice_stop";
	private static final String HEART_BEAT_COUNT = "heart_beat_count";
	private static final String INTRODUCE_VERSION_CODE = "introduce_version_code";
	public static final int CURRENT_INTRODUCE_VERSION_CODE = 73;

	private static final String SERVICE_TEL = "service_tel";

	private static final String ALERTING = "alerting";
	private static final String SHAKE = "shake";
	private static final String SmsSignType = "smssigntype";

	private static final String LOCATION_LONGITUDE = "longitude";
	private static final String LOCATION_LATITUDE = "latitude";
	private static final String SET_LOCATION_PROMPT_DATE = "prompt_date";

	private static final String UPDATE_VERSION = "update_version";
	private static final String DEVICE_ID = "device_id";
	private static final String SSO_TOKEN = "sso_token";
	private static final String TIME_STAMP = "ts";


	/**
	 * Builds the instance on the first call and returns that same object on every later call.
	 */
	public static AppConfig getInstance() {
		if (mInstance == null) {
			mInstance = new AppConfig();
		}
		return mInstance;
	}

	/**
	 * Private, so instances only come from getInstance(); init() is inherited from ConfigFileBase.
	 */
	private AppConfig() {
		this.init();
	}

	@Override
	protected String getConfigFilePath() {
		return FILE_PATH;
	}

	public String getLastLoginUserName() {
		return getProperty(LAST_LOGIN_USER_NAME, null);
	}

	public void setLastLoginUserName(String username) {
		this.setProperty(LAST_LOGIN_USER_NAME, username);
	}

	/**
	 * Reads the stored set, or starts an empty HashSet when none exists, adds the name, and writes
	 * the whole set back. A name already present leaves the set unchanged, but the set is still
	 * rewritten.
	 */
	public void setUserNameToSet(String username) {
		Set<String> users = this.getHistoryLoginUsers();
		if (users == null) {
			users = new HashSet<String>();
		}
		users.add(username);
		setProperty(HISTORY_LOGIN_USERS, users);
	}

	public Set<String> getHistoryLoginUsers() {
		// The cast types the null default as Set<String>, so the call returns a set rather than a
		// string.
		return getProperty(HISTORY_LOGIN_USERS, (Set<String>) null);
	}

	/**
	 * True when no history is stored or the name is absent. For example, with history {"a","b"},
	 * "c" gives true and "a" gives false.
	 */
	public boolean getUserIsFirstLogin(String username) {
		Set<String> usernames = getHistoryLoginUsers();
		if (usernames == null)
			return true;

		return !usernames.contains(username);
	}

	public void setLastLoginUserPwd(String pwd) {
		this.setProperty(LAST_LOGIN_USER_PWD, pwd);
	}

	public String getLastLoginUserPwd() {
		return getProperty(LAST_LOGIN_USER_PWD, null);
	}

	public void setNettyPushServiceStop(boolean stop) {
		setProperty(NETTY_PUSHSERVICE_STOP, stop);
	}

	public boolean getNettyPushServiceStop() {
		// Defaults to true, so the push service counts as stopped until false is stored.
		return getProperty(NETTY_PUSHSERVICE_STOP, true);
	}

	public void setHeartBeatCount(int count) {
		setProperty(HEART_BEAT_COUNT, count);
	}

	public int getHeartBeatCount() {
		return getProperty(HEART_BEAT_COUNT, 0);
	}

	public int getLastIntroduceVersionCode() {
		return getProperty(INTRODUCE_VERSION_CODE, 0);
	}

	public String getServiceTel() {
		return getProperty(SERVICE_TEL, "4000000000");
	}

	public void setServiceTel(String tel) {
		this.setProperty(SERVICE_TEL, tel);
	}

	public void setAlerting(Boolean b) {
		this.setProperty(ALERTING, b);
	}

	public Boolean getAlerting() {
		return this.getProperty(ALERTING, true);
	}

	public void setVibrate(Boolean vibrate) {
		this.setProperty(SHAKE, vibrate);
	}

	public Boolean getVibrate() {
		return this.getProperty(SHAKE, true);
	}

	public void setSmsSignType(int type) {
		this.setProperty(SmsSignType, type);
	}

	public int getSmsSignType() {
		return this.getProperty(SmsSignType, 3);
	}

	/**
	 * The flag's decimal text is the key. For example, flag 5 reads key "5", which stays false
	 * until setNewGuideFlag(5) stores true.
	 */
	public boolean isNewGuideFlag(int flag) {
		return getProperty("" + flag, false);
	}

	public void setNewGuideFlag(int flag) {
		setProperty("" + flag, true);
	}

	/**
	 * Both coordinates are saved as strings, for example 116.4 becomes "116.4"; getLocation()
	 * parses them back.
	 */
	public void setLocation(LongitudeLatitude ll) {
		this.setProperty(LOCATION_LONGITUDE, "" + ll.longitude);
		this.setProperty(LOCATION_LATITUDE, "" + ll.latitude);
	}

	/**
	 * Missing keys parse from "0", giving a location of 0.0/0.0.
	 */
	public LongitudeLatitude getLocation() {
		LongitudeLatitude ll = new LongitudeLatitude();
		ll.longitude = Double.parseDouble(this.getProperty(LOCATION_LONGITUDE,
				"0"));
		ll.latitude = Double.parseDouble(this.getProperty(LOCATION_LATITUDE,
				"0"));
		return ll;
	}

	public void setLocationPromptDate(long ms) {
		this.setProperty(SET_LOCATION_PROMPT_DATE, "" + ms);
	}

	/**
	 * An unset value reads as 0 because the default string "0" is parsed.
	 */
	public long getLocationPromptDate() {
		return Long.parseLong(this.getProperty(SET_LOCATION_PROMPT_DATE, "0"));
	}

	public void setUpdateVersion(String version) {
		this.setProperty(UPDATE_VERSION, version);
	}

	/**
	 * When no version is stored, the installed package version name from Environment is returned
	 * instead.
	 */
	public String getUpdateVersion() {
		String defualtVersion = Environment.getPackageVersionName();
		return this.getProperty(UPDATE_VERSION, defualtVersion);
	}

	public void setDeviceId(String id) {
		this.setProperty(DEVICE_ID, id);
	}
	
	public String getDeviceId() {
		return this.getProperty(DEVICE_ID, "");
	}
	
	public void setSSOToken(String token) {
		this.setProperty(SSO_TOKEN, token);
	}
	
	public String getSSOToken() {
		return this.getProperty(SSO_TOKEN, "");
	}
	
	public void setTsInfo(long ts) {
		this.setProperty(TIME_STAMP, "" + ts);
	}

	public long getTsInfo() {
		return Long.parseLong(getProperty(TIME_STAMP,"0"));
	}
	/**
	 * Records the compiled-in constant, so getLastIntroduceVersionCode() returns
	 * CURRENT_INTRODUCE_VERSION_CODE until that constant changes.
	 */
	public void updateLastIntroduceVersionCode() {
		setProperty(INTRODUCE_VERSION_CODE, AppConfig.CURRENT_INTRODUCE_VERSION_CODE);
	}
}
