/*
 * Stores one user's settings in a file named "user_config_" plus that user's id, so each account's
 * values stay separate. The single instance exists only once AppService reports a logged-in user.
 * It is then reused until resetInstance() clears it. Accessors pair fixed keys with defaults,
 * mostly 0, "" or true. The valid time is stored one hour after the time passed in.
 */
package com.welnoto.ischool.config;

import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.ConfigFileBase;

import java.util.Calendar;

public class UserConfig extends ConfigFileBase {
	private static final String FILE_PATH = "user_config_";
	private static UserConfig mInstance = null;

	private static final String CONTACT_VERSION = "contact_version";
	private static final String LAST_SELECTED_GROUP_ID = "last_selected_group_id";
	private static final String VALID_TIME = "valid_time";
	private static final String USER_RPROFILE = "user_profile";
	private static final String LAST_HOMEWORK = "last_homework";
	private static final String LAST_SELECTED_SCHOOL_ID = "last_selected_school_id";
	private static final String USER_LIMIT = "user_limit";	

	private long mUserId;

	/**
	 * Returns null while nobody is logged in. Once created, the instance keeps pointing at the
	 * first user's file, even if another user logs in, until resetInstance() runs.
	 */
	public static UserConfig getCurrentUserInstance() {
		if (mInstance == null) {
			AppService appService = AppService.getInstance();

			if (appService.isLogined()) {
				mInstance = new UserConfig(appService.getCurrentUser().uid);
			}
		}
		return mInstance;
	}

	public static void resetInstance() {
		mInstance = null;
	}

	/**
	 * mUserId is set before init() because getConfigFilePath() builds the file name from it.
	 */
	private UserConfig(long uid) {
		mUserId = uid;
		this.init();
	}

	@Override
	protected String getConfigFilePath() {
		// For example, uid 42 gives the file name "user_config_42".
		return FILE_PATH + mUserId;
	}

	public long getContactVersion() {
		return getProperty(CONTACT_VERSION, 0L);
	}

	public void setContactVersion(long newVersion) {
		setProperty(CONTACT_VERSION, newVersion);
	}

	public long getLastSelectedGroupId() {
		return getProperty(LAST_SELECTED_GROUP_ID, 0L);
	}

	public void setLastSelectedGroupId(long groupId) {
		setProperty(LAST_SELECTED_GROUP_ID, groupId);
	}

	public long getLastSelectedSchoolId() {
		return getProperty(LAST_SELECTED_SCHOOL_ID, 0L);
	}

	public void setLastSelectedSchoolId(long schoolId) {
		setProperty(LAST_SELECTED_SCHOOL_ID, schoolId);
	}

	public String getUserProfile() {
		return getProperty(USER_RPROFILE, "");
	}

	public void setUserProfile(String profile) {
		setProperty(USER_RPROFILE, profile);
	}
	
	public boolean getUserLimit() {
		return getProperty(USER_LIMIT, true);
	}
	
	public void setUserLimit(boolean b){
		setProperty(USER_LIMIT, b);
	}
	

	/**
	 * With nothing stored, the default is the current time, so an unset valid time reads as now.
	 */
	public long getValidTime() {
		return getProperty(VALID_TIME, System.currentTimeMillis());
	}

	public void setLastHomework(String homework) {
		setProperty(LAST_HOMEWORK, homework);
	}

	public String getLastHomework() {
		return getProperty(LAST_HOMEWORK, "");
	}

	/**
	 * Stores the given time plus one hour; for example, 10:00 is saved as 11:00. Calendar rolls
	 * the date over when the hour passes midnight.
	 */
	public void setValidTime(long vaildTime) {

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(vaildTime);
		cal.add(Calendar.HOUR, 1);
		setProperty(VALID_TIME, cal.getTimeInMillis());
	}
}
