/*
 * Holds in-memory state for the running app: startup and login init flags, the last selected
 * group, unread counts and the current interactive course. None of these values is written to a
 * config file. Callers share a single instance from getInstance(). resetInstance() drops it, so
 * the next call builds a fresh object with every field back at its default. Each field is
 * volatile, so a write on one thread is seen by reads on others, and several setters are also
 * synchronized.
 */
package com.welnoto.ischool.config;

import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.model.NewMessageCount;

import java.util.List;

public class RuntimeConfig {
	private static RuntimeConfig mInstance = null;

	private RuntimeConfig() {
		mBeforeLoginInited = false;
		mAfterLoginInited = false;
	}

	public static RuntimeConfig getInstance() {
		if (mInstance == null) {
			mInstance = new RuntimeConfig();
		}
		return mInstance;
	}

	/**
	 * After a reset, references still held to the old instance keep its old values. Only later
	 * getInstance() calls see the new, default state.
	 */
	public static void resetInstance() {
		mInstance = null;
	}

	private volatile Group mLastSelectedGroup;

	public Group getLastSelectedGroup() {
		return mLastSelectedGroup;
	}

	public void setLastSelectedGroup(Group group) {
		mLastSelectedGroup = group;
	}

	private volatile boolean mBeforeLoginInited = false;

	public boolean getBeforeLoginInited() {
		return mBeforeLoginInited;
	}

	public void setBeforeLoginInited(boolean inited) {
		mBeforeLoginInited = inited;
	}

	private volatile boolean mAfterLoginInited = false;

	public boolean getAfterLoginInited() {
		return mAfterLoginInited;
	}

	public void setAfterLoginInited(boolean inited) {
		mAfterLoginInited = inited;
	}

	private volatile boolean mMainInited = false;

	public boolean getMainInited() {
		return mMainInited;
	}

	public void setMainInited(boolean inited) {
		mMainInited = inited;
	}

	private volatile int mAskNewCount = 0;

	public int getAskNewCount() {
		return mAskNewCount;
	}

	public synchronized void setAskNewCount(int count) {
		mAskNewCount = count;
	}

	/**
	 * The caller's list is stored as is, not copied, so later changes to it show through
	 * getStudentScoreNewMsgs().
	 */
	private volatile List<NewMessageCount.StudInfoMsg> mStudentSocreMsgs = null;

	public List<NewMessageCount.StudInfoMsg> getStudentScoreNewMsgs() {
		return mStudentSocreMsgs;
	}

	public synchronized void setStudentSocreNewMsgs(List<NewMessageCount.StudInfoMsg> studScoreMsgs) {
		mStudentSocreMsgs = studScoreMsgs;
	}

	private volatile int mTabMeNewCount = 0;

	public int getTabMeNewCount() {
		return mTabMeNewCount;
	}

	public synchronized void setTabMeNewCount(int count) {
		mTabMeNewCount = count;
	}
	
	private volatile boolean mIsInInteractiveCourse = false;
	
	public boolean getIsInInteractiveCourse() {
		return mIsInInteractiveCourse;
	}
	
	public synchronized void setInInInteractiveCourse(boolean inInteractive) {
		mIsInInteractiveCourse = inInteractive;
	}
	
	private volatile String mCourseId = "";
	
	public String getCourseId() {
		return mCourseId;
	}
	
	public synchronized void setCourseId(String courseId) {
		mCourseId = courseId;
	}
}
