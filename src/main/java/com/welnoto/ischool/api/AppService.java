/*
 * Turns the school app's HTTP API into one process-wide object with one method per server call.
 * Each method builds a URL from DeployHelper's current base address, adds query or form
 * parameters, passes them to a request helper inherited from AppClient, and wraps the returned
 * handle in an AsyncResult; results reach callers only through IAsyncCallback. Login state is
 * shared: loginAsync fills mCurrentUser and mInterfaceConfig, can point DeployHelper at other
 * hosts, and saves both fields through the nested SessionConfig, which the constructor reads back
 * so a restarted process resumes the session. logoutAsync clears that state, and the upload
 * methods read the current user's uid and the config's suid, so they need a finished login or a
 * restored session first. A few methods parse raw JSON keyed by ids into model lists themselves
 * instead of relying on the generic mappers.
 */
package com.welnoto.ischool.api;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.welnoto.ischool.App;
import com.welnoto.ischool.base.ConfigFileBase;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.Convert;
import com.welnoto.ischool.common.Environment;
import com.welnoto.ischool.common.IAction;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.IAsyncResult;
import com.welnoto.ischool.common.ProjectVersion;
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.im.model.ChatGroup;
import com.welnoto.ischool.im.model.IMPack;
import com.welnoto.ischool.im.model.PublishAccount;
import com.welnoto.ischool.interactive.model.Message;
import com.welnoto.ischool.interactive.model.Metadata;
import com.welnoto.ischool.interactive.module.P2PCourseInfo;
import com.welnoto.ischool.model.ActionModel;
import com.welnoto.ischool.model.ActivitysModel;
import com.welnoto.ischool.model.ActivitysResultModel;
import com.welnoto.ischool.model.Ad;
import com.welnoto.ischool.model.AdV2;
import com.welnoto.ischool.model.AskCategory;
import com.welnoto.ischool.model.AskDailyList;
import com.welnoto.ischool.model.AskNewMessageList;
import com.welnoto.ischool.model.AttendanceSignInModel;
import com.welnoto.ischool.model.AuditedRecord;
import com.welnoto.ischool.model.AuditingRecord;
import com.welnoto.ischool.model.CameraServerModel;
import com.welnoto.ischool.model.ChargeHistoryModel;
import com.welnoto.ischool.model.ChildInfo;
import com.welnoto.ischool.model.ChildInfoDetailModel;
import com.welnoto.ischool.model.ChildList;
import com.welnoto.ischool.model.ChildRadar;
import com.welnoto.ischool.model.ChildSchoolServer;
import com.welnoto.ischool.model.ChildSemesterInfo;
import com.welnoto.ischool.model.ChildTags;
import com.welnoto.ischool.model.ClassCourse;
import com.welnoto.ischool.model.ClassHonorItem;
import com.welnoto.ischool.model.ClassInfoModel;
import com.welnoto.ischool.model.ClassListModel;
import com.welnoto.ischool.model.ClassMemberListInfo;
import com.welnoto.ischool.model.Comment;
import com.welnoto.ischool.model.CommentV2List;
import com.welnoto.ischool.model.ConfigInfo;
import com.welnoto.ischool.model.CreateTopicResult;
import com.welnoto.ischool.model.CreateVoteResult;
import com.welnoto.ischool.model.DiscoverInfo;
import com.welnoto.ischool.model.DiscoverInfoNew;
import com.welnoto.ischool.model.DiscoverService;
import com.welnoto.ischool.model.EventList;
import com.welnoto.ischool.model.FindClassResult;
import com.welnoto.ischool.model.FindClassResultNew;
import com.welnoto.ischool.model.FindSchoolResult;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.model.Honor;
import com.welnoto.ischool.model.HonorCategory;
import com.welnoto.ischool.model.HonorTemplate;
import com.welnoto.ischool.model.IdentifyImageList;
import com.welnoto.ischool.model.IschoolNotify;
import com.welnoto.ischool.model.IschoolRegInfo;
import com.welnoto.ischool.model.IscoolLiveVidioItem;
import com.welnoto.ischool.model.LearnBagModel;
import com.welnoto.ischool.model.LoginUser;
import com.welnoto.ischool.model.MeMenuGroup;
import com.welnoto.ischool.model.MicroCourse;
import com.welnoto.ischool.model.MicroCourseList;
import com.welnoto.ischool.model.MyInviteInfo;
import com.welnoto.ischool.model.NewAdModel;
import com.welnoto.ischool.model.NewChildInfo;
import com.welnoto.ischool.model.NewMenuModel;
import com.welnoto.ischool.model.NewMessage;
import com.welnoto.ischool.model.NewMessageCount;
import com.welnoto.ischool.model.NoviceTaskBase;
import com.welnoto.ischool.model.PopupAd;
import com.welnoto.ischool.model.Praise;
import com.welnoto.ischool.model.PraiseList;
import com.welnoto.ischool.model.PraiseUserList;
import com.welnoto.ischool.model.Question;
import com.welnoto.ischool.model.QuestionAnswer;
import com.welnoto.ischool.model.QuestionAnswerList;
import com.welnoto.ischool.model.QuestionList;
import com.welnoto.ischool.model.QuestionOtherList;
import com.welnoto.ischool.model.RedPackAmountList;
import com.welnoto.ischool.model.RedPackPay;
import com.welnoto.ischool.model.RedpackInfo;
import com.welnoto.ischool.model.SSOModel;
import com.welnoto.ischool.model.School;
import com.welnoto.ischool.model.Score;
import com.welnoto.ischool.model.ScoreBasicReport;
import com.welnoto.ischool.model.ScoreCommentTemplate;
import com.welnoto.ischool.model.ScoreGroup;
import com.welnoto.ischool.model.ScoreLevelSummary;
import com.welnoto.ischool.model.ScoreReport;
import com.welnoto.ischool.model.ScoreReportList;
import com.welnoto.ischool.model.ServiceChatMessage;
import com.welnoto.ischool.model.SetAvatarResult;
import com.welnoto.ischool.model.SigninHomeAd;
import com.welnoto.ischool.model.SigninInfo;
import com.welnoto.ischool.model.SigninMood;
import com.welnoto.ischool.model.SigninRecord;
import com.welnoto.ischool.model.SigninTaskInfo;
import com.welnoto.ischool.model.StudentHonorInfo;
import com.welnoto.ischool.model.StudentHonorListItem;
import com.welnoto.ischool.model.StudentScoreMsgList;
import com.welnoto.ischool.model.SwitchStatusModel;
import com.welnoto.ischool.model.TagScales;
import com.welnoto.ischool.model.TeacherComment;
import com.welnoto.ischool.model.TeacherSchoolListModel;
import com.welnoto.ischool.model.TopCharts;
import com.welnoto.ischool.model.TopSignIn;
import com.welnoto.ischool.model.Topic;
import com.welnoto.ischool.model.TopicSubjectList;
import com.welnoto.ischool.model.TopicV2;
import com.welnoto.ischool.model.TopicV2List;
import com.welnoto.ischool.model.UpgradeInfo;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.model.UserActivity;
import com.welnoto.ischool.model.UserActivityInfo;
import com.welnoto.ischool.model.UserBase;
import com.welnoto.ischool.model.UserHomeInfo;
import com.welnoto.ischool.model.UserInfoList;
import com.welnoto.ischool.model.UserProfile;
import com.welnoto.ischool.model.UserSelHonor;
import com.welnoto.ischool.model.UserSignin;
import com.welnoto.ischool.model.UserTaskAward;
import com.welnoto.ischool.model.UserVisitorInfo;
import com.welnoto.ischool.model.VerifyInfo;
import com.welnoto.ischool.model.Visitor;
import com.welnoto.ischool.model.Vote;
import com.welnoto.ischool.model.VoteCommentList;
import com.welnoto.ischool.model.VoteList;
import com.welnoto.ischool.model.VoteOtherList;
import com.welnoto.ischool.net.json.JsonMappingManager;
import com.welnoto.ischool.net.volley.PersistentCookieStore;
import com.welnoto.ischool.net.volley.WebFormData;
import com.welnoto.ischool.util.DeployHelper;
import com.welnoto.ischool.util.OSUtil;
import com.welnoto.ischool.util.SerializableUtil;
import com.welnoto.ischool.util.StringUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppService extends AppClient {
	private static final String TAG = "AppService";
	/**
	 * Sent as the device_type login parameter, so every login reports the same fixed platform
	 * family whatever the build variant.
	 */
	public static final String DEVICE_TYPE = "android";

	/**
	 * Configuration returned alongside the login response; its suid is put into every attachment
	 * upload URL, so it must be non-null before uploadAttachAsync or uploadAttachForSchoolAsync
	 * runs.
	 */
	private ConfigInfo mInterfaceConfig;
	/**
	 * The logged-in user; isLogined() is true exactly when this is non-null, and its uid is put
	 * into upload URLs. It can come from a live login or from the session file read by the
	 * constructor.
	 */
	private LoginUser mCurrentUser;
	/**
	 * Lazily created by getInstance() and dropped by resetInstance(); each new instance reloads
	 * cookies and the saved session from disk.
	 */
	private static AppService mInstance;
	/**
	 * Holds the handle that the four-argument loginAsync returns. In the SSO branch it is assigned
	 * inside the SSO callbacks rather than directly, so its value at return time depends on
	 * whether that callback has already run.
	 */
	private IAsyncResult loginResult = null;
	/**
	 * Same role as loginResult, but for autoLoginByLastUserAsync.
	 */
	private IAsyncResult autoLoginResult = null;

	/**
	 * Chooses the platform tag from the build flags, checking parent before teacher, so a build
	 * flagged as both reports the parent value and one flagged as neither falls through to the
	 * last value. The tag goes out with login, logout, push-token registration and the upgrade
	 * check, so the server tells the app variants apart by it.
	 */
	public static String getAppPlatform() {
		if (ProjectVersion.isParent()) {
			return "android_v2";
		}else if (ProjectVersion.isTeacher()) {
			return "android_v2_teacher";
		}
		return "android_v2_master";
	}

	private AppService()
	{
		// Cookies persist under their own store name, so a server session cookie survives a
		// process restart along with the session file read below.
		setCookieStore(new PersistentCookieStore(App.getAppContext(), "app_service"));
		// Sends the deploy channel as a header on later requests; login can change the channel and
		// then resets this header to match.
		setHeader("Channel-Type",DeployHelper.getChannel()+"");

		// readSession assigns both fields from disk even when it returns false, so a file holding
		// only one of them still leaves that one set; the return value only controls whether the
		// restore is logged.
		SessionConfig config = new SessionConfig();
		if (config.readSession(this)) {
			Log.i(TAG, "已通过文件恢复了session");
		}
	}

	/**
	 * Synchronized so two threads calling at once cannot each build an instance with its own
	 * cookie store and session.
	 */
	public static synchronized AppService getInstance() {
		if (mInstance == null) {
			mInstance = new AppService();
		}
		return mInstance;
	}
	
	/**
	 * Not synchronized and touches no stored data: it only forgets the reference, so the next
	 * getInstance() builds a fresh object that reads the same cookie store and session file again.
	 */
	public static void resetInstance() {
		mInstance = null;
	}

	/**
	 * Reports only whether a user object is held in memory, which may come from the restored
	 * session file rather than a confirmed server session.
	 */
	public boolean isLogined() {
		return mCurrentUser != null;
	}

	public ConfigInfo getInterfaceConfig() {
		return mInterfaceConfig;
	}

	public LoginUser getCurrentUser() {
		return mCurrentUser;
	}

	/**
	 * Picks the login route from the build. Ordinary builds send username and password straight to
	 * the app login. The CM build first logs in to SSO, stores the SSO token, then calls the
	 * six-argument loginAsync with the SSO access token in place of the credentials. Both routes
	 * end in complete, but in the SSO route the first-stage failures are reported here with
	 * resultCode -1.
	 */
	public synchronized IAsyncResult loginAsync(final String username, final String password, final boolean isFirstLogin, final IAsyncCallback<ApiResult> complete) {
		loginResult = null;
		// isFirstLogin is passed through on both routes; silent is always false here, so the
		// from=silent flag is never sent from this overload.
		if(!ProjectVersion.isCMHSCHOOL()){
			loginResult = loginAsync(username,password,isFirstLogin,false,null,complete);
		}else {
			loginSSOAsync(username, password, new IAsyncCallback<ApiDataResult<SSOModel>>() {
				@Override
				public void onError(ErrorInfo error) {
					// A transport error from SSO is reported to the caller as an ordinary
					// ApiResult with code -1 rather than through onError, so callers handle both
					// kinds of failure in onComplete.
					if (complete != null) {
						complete.onComplete(new ApiResult(-1, "手机网络不佳,请检查后尝试"));
					}
					loginResult = new AsyncResult();
				}

				@Override
				public void onComplete(ApiDataResult<SSOModel> result) {
					// The SSO stage counts as failed on a null result, a missing data object or
					// any non-zero result code; only a zero code with data moves on to the app
					// login.
					if (result == null || result.data == null || result.resultCode != 0) {
						if (complete != null) {
							// A response with a non-zero code shows the server's own message; a
							// null result, or a zero code with no data, falls back to the fixed
							// network message.
							if (result != null && result.resultCode != 0) {
								complete.onComplete(new ApiResult(-1, result.resultMsg));
							} else {
								complete.onComplete(new ApiResult(-1, "手机网络不佳,请检查后尝试"));
							}
						}
						loginResult = new AsyncResult();
					} else {
						// The SSO token is written and saved before the second stage, so
						// getSSOTokenAsync can use it later even if the app login then fails.
						AppConfig.getInstance().setSSOToken(result.data.sso);
						AppConfig.getInstance().save();
						// Username and password are passed as null because the non-empty token
						// makes the next method send token instead of credentials.
						loginResult = loginAsync(null, null, isFirstLogin, false,result.data.token,complete);
					}
				}
			});
		}
		return loginResult;
	}

	/**
	 * Logs in to the app server with either credentials or an SSO token, then, for activated
	 * accounts, loads the full profile into the same user object before reporting. On success the
	 * user and interface config become current, any deploy overrides returned by the server are
	 * applied to DeployHelper, and the session is written to disk. The returned handle belongs to
	 * the login request only, not the follow-up profile request.
	 */
	public synchronized IAsyncResult loginAsync(final String username, final String password, final boolean isFirstLogin, final boolean silent, String token,
												final IAsyncCallback<ApiResult> complete) {
		// Final step shared by both success paths: when the last result has code 0, the session is
		// saved before the caller sees it, so a caller that reads the session file inside its
		// callback finds the new user.
		IAsyncCallback<ApiResult> cHandle = new AsyncCallbackWrapper<ApiResult>(complete) {
			@Override
			public void onComplete(ApiResult result) {
				// resultCode is read without a null check, so the request helper must always
				// deliver a non-null ApiResult here.
				if (result.resultCode == 0) {
					SessionConfig config = new SessionConfig();
					config.saveSession(AppService.this);
				}
				if (complete != null)
					complete.onComplete(result);
			}
		};

		Map<String, String> param = new HashMap<String, String>();
		param.put("app_platform", getAppPlatform());
		param.put("app_version", Environment.getPackageVersionName());
		param.put("device_type", DEVICE_TYPE);
		param.put("device_version", Build.VERSION.RELEASE);
		// A non-empty token replaces the credentials entirely; with an empty or null token,
		// username and password are sent even when they are null.
		if (TextUtils.isEmpty(token)){
			param.put("username", username);
			param.put("password", password);
		}else{
			param.put("token", token);
		}
		param.put("first_login", isFirstLogin ? "1" : "0");
		// Any Chinese locale, whatever the region, is sent as zh-cn; every other language is sent
		// as english.
		param.put("language", "zh".equals(Locale.getDefault().getLanguage()) ? "zh-cn" : "english");
		// Only the overload callers that pass silent=true add this marker; the auto-login path can
		// set it, the four-argument loginAsync cannot.
		if(silent)
			param.put("from","silent");
		param.put("deviceId", OSUtil.getDeviceId());
		param.put("deviceManuf", Build.MANUFACTURER);
		param.put("deviceModel", Build.MODEL);

		String url = DeployHelper.getAPI()+"/mapi/login";
		// Both objects start empty and are filled in place by fillModel from the response; they
		// are only moved into the fields on success, so a failed login never replaces the previous
		// user or config.
		final LoginUser myInfo = new LoginUser();
		final ConfigInfo configInfo = new ConfigInfo();
		
		// Cookies are cleared before the request, so the login is sent without any earlier session
		// cookie. This happens even if the login then fails, while the in-memory user is left as
		// it was.
		clearCookieStore();
		
		// fillModel maps the same JSON response onto both myInfo and configInfo, then calls this
		// wrapper; the wrapper decides whether a second request is needed before cHandle reports.
		return new AsyncResult(fillModel(url, param, new AsyncCallbackWrapper<ApiResult>(cHandle) {
			@Override
			public void onComplete(ApiResult result) {
				if (result.resultCode == 0) {
					mCurrentUser = myInfo;
					mInterfaceConfig = configInfo;
					// Each deploy field only overrides DeployHelper when the server sends a
					// non-empty value, so a partial deploy block changes only the hosts it names
					// and every later request in this class uses the new base.
					if(mCurrentUser.deploy != null){
						if(!TextUtils.isEmpty(mCurrentUser.deploy.api)){
							DeployHelper.setAPI(mCurrentUser.deploy.api);
						}
						if(!TextUtils.isEmpty(mCurrentUser.deploy.att)){
							DeployHelper.setATT(mCurrentUser.deploy.att);
						}
						if(!TextUtils.isEmpty(mCurrentUser.deploy.app)){
							DeployHelper.setAPP(mCurrentUser.deploy.app);
						}

						if(!TextUtils.isEmpty(mCurrentUser.deploy.domain)){
							DeployHelper.setDomain(mCurrentUser.deploy.domain);
						}

						// Channel 0 or negative leaves the channel untouched; a positive channel
						// is stored and the Channel-Type header is reset to it straight away.
						if(mCurrentUser.deploy.channel>0){
							DeployHelper.setChannel(mCurrentUser.deploy.channel);
							setHeader("Channel-Type", DeployHelper.getChannel()+"");
						}
					}

					// For an activated account the profile endpoint fills the same myInfo that is
					// already mCurrentUser, and cHandle runs on that second result. If the profile
					// request fails, the fields stay set in memory but the session is not saved,
					// because cHandle saves only on code 0.
					if(myInfo.activated){
						String url = DeployHelper.getAPI() + "/mapi/getUserInfoV2?uid="+myInfo.uid;
						AppService.this.fillModel(url, null, cHandle, myInfo);
					}else{
						cHandle.onComplete(result);
					}
				}else {
					cHandle.onComplete(result);
				}
			}
		}, myInfo, configInfo));
	}

	/**
	 * Logs in again with the credentials AppConfig kept from the last login, using the same two
	 * routes as loginAsync but with first_login always 0. With no stored name or password it
	 * reports code 2 at once, sends nothing and returns an empty AsyncResult.
	 */
	public IAsyncResult autoLoginByLastUserAsync(final boolean silent, final IAsyncCallback<ApiResult> complete) {
		autoLoginResult = null;
		String userName = AppConfig.getInstance().getLastLoginUserName();
		String userPassword = AppConfig.getInstance().getLastLoginUserPwd();
		// Both values must be non-empty; a saved name with an empty password counts as nothing
		// saved.
		if(TextUtils.isEmpty(userName) || TextUtils.isEmpty(userPassword)){
			if(complete!=null){
				complete.onComplete(new ApiResult(2, "没有保存的用户信息"));
			}
			return new AsyncResult();
		}
		if (!ProjectVersion.isCMHSCHOOL()){
			return loginAsync(userName, userPassword, false, silent,null,complete);
		}else {
			loginSSOAsync(userName, userPassword, new IAsyncCallback<ApiDataResult<SSOModel>>() {
			@Override
			public void onError(ErrorInfo error) {
				if (complete != null) {
					complete.onComplete(new ApiResult(-1, "手机网络不佳,请检查后尝试"));
				}
				autoLoginResult = new AsyncResult();
			}

			@Override
			public void onComplete(ApiDataResult<SSOModel> result) {
				// Unlike loginAsync, this branch tests only for a null result or null data, so an
				// SSO response with a non-zero code but a data object still goes on to the app
				// login.
				if (result == null || result.data == null) {
					if (complete != null) {
						if (result != null && result.resultCode != 0) {
							complete.onComplete(new ApiResult(-1, result.resultMsg));
						} else {
							complete.onComplete(new ApiResult(-1, "手机网络不佳,请检查后尝试"));
						}
					}
					autoLoginResult = new AsyncResult();
				} else {
					AppConfig.getInstance().setSSOToken(result.data.sso);
					AppConfig.getInstance().save();
					autoLoginResult = loginAsync(null, null, false, silent, result.data.token, complete);
				}
			}
		});
		}
		return autoLoginResult;
	}

	/**
	 * Logs out on the server and always clears local state, whether the server call succeeds or
	 * fails.
	 */
	public synchronized IAsyncResult logoutAsync(final IAsyncCallback<ApiResult> complete) {
		// Shared cleanup: drops the user and config, empties and saves the session file, and
		// clears cookies. It runs before the caller's callback in both outcomes, so the callback
		// already sees isLogined() as false.
		IAction<Void, Void> aClean = new IAction<Void, Void>() {
			@Override
			public Void execute(Void object) {
				mCurrentUser = null;
				mInterfaceConfig = null;
				SessionConfig config = new SessionConfig();
				config.clear();
				config.save();
				clearCookieStore();
				return null;
			}
		};

		String url = DeployHelper.getAPI()+"/mapi/logout";
		Map<String, String> param = new HashMap<String, String>();
		// Platform and device id go along so the server can tell which device's registration ends.
		param.put("app_platform", getAppPlatform());
		param.put("deviceId", OSUtil.getDeviceId());
		return new AsyncResult(getApiResult(url, param, new IAsyncCallback<ApiResult>() {
			@Override
			public void onComplete(ApiResult result) {
				aClean.execute(null);
				if (complete != null)
					complete.onComplete(result);
			}

			@Override
			public void onError(ErrorInfo error) {
				aClean.execute(null);
				if (complete != null)
					complete.onError(error);
			}
		}));
	}

	/**
	 * Registers a push token for this device and platform; the service parameter depends on which
	 * push channel the device supports.
	 */
	public IAsyncResult setPushToken(final String token, final IAsyncCallback<ApiResult> callback) {
		String url = DeployHelper.getAPI()+"/mapi/setPushToken";
		Map<String, String> param = new HashMap<String, String>();
		param.put("token", token);
		param.put("app_platform", AppService.getAppPlatform());
		param.put("deviceId", OSUtil.getDeviceId());

		//华为系统走华为推送通道
		if(OSUtil.isEmUi()) {
			// OSUtil.isEmUi() picks this service value; every other device reports the second one.
			param.put("service", "huawei");
		}else{//mipush
			param.put("service", "mipush");
		}

		return new AsyncResult(getApiResult(url, param, callback));
	}

	/**
	 * Reports the device id at startup; the response's ts field is returned as a Long.
	 */
	public IAsyncResult initDevice(IAsyncCallback<ApiDataResult<Long>> callback) {
		String url = DeployHelper.getAPI()+"/mapi/init";
		Map<String, String> param = new HashMap<String, String>();
		param.put("deviceId", OSUtil.getDeviceId());
		return new AsyncResult(getSimpleApiDataResult(url, param, "ts", Long.class, callback));
	}

	/**
	 * Single-file upload with the default module and type used by the list overload.
	 */
	public IAsyncResult uploadAttachAsync(File attachFile, IAsyncCallback<ApiDataResult<UploadAttachResult>> callback) {
		return uploadAttachAsync(attachFile, "open", "project", callback);
	}

	/**
	 * Uploads one file through the list version and unwraps the array. The new result carries only
	 * data, which is the first entry, or null when the array is missing or empty.
	 */
	public IAsyncResult uploadAttachAsync(File attachFile, String module, String type, final IAsyncCallback<ApiDataResult<UploadAttachResult>> complete) {
		List<File> files = new ArrayList<File>(1);
		files.add(attachFile);
		return uploadAttachAsync(files, module, type, new AsyncCallbackWrapper<ApiDataResult<UploadAttachResult[]>>(complete) {
			@Override
			public void onComplete(ApiDataResult<UploadAttachResult[]> result) {
				ApiDataResult<UploadAttachResult> newResult = new ApiDataResult<UploadAttachResult>();
				newResult.data = (result.data != null && result.data.length > 0 ? result.data[0] : null);
				complete.onComplete(newResult);
			}
		});
	}

	/**
	 * List upload with the default module open and type project.
	 */
	public IAsyncResult uploadAttachAsync(Iterable<File> attachFiles, IAsyncCallback<ApiDataResult<UploadAttachResult[]>> callback) {
		return uploadAttachAsync(attachFiles,"open","project", callback);
	}
	
	/**
	 * Uploads files as one multipart form with fields attach1, attach2 and so on, in iteration
	 * order, to the attachment host. The URL holds module, type, the current user's uid and the
	 * interface config's suid, so both must be set before calling. The server's data array is read
	 * position by position into UploadAttachResult entries.
	 */
	public IAsyncResult uploadAttachAsync(Iterable<File> attachFiles, String module, String type, final IAsyncCallback<ApiDataResult<UploadAttachResult[]>> complete) {
		WebFormData form = new WebFormData();
		int i = 0;
		for (File file : attachFiles) {
			form.setField("attach" + (++i), file);
		}
		// count is the number of files sent; it sizes the result array, so entries stay aligned
		// with the input order whatever the server returns.
		final int count = i;
		
		String url = String.format("%s/attachment/put/%s/%s/%s?suid=%s", DeployHelper.getATT(),
				module, type, getCurrentUser().uid, getInterfaceConfig().suid);
		return new AsyncResult(getJsonObjectAsync(url, form, new AsyncCallbackWrapper<JSONObject>(complete) {
			@Override
			public void onComplete(JSONObject json) {
				ApiDataResult<UploadAttachResult[]> result = new ApiDataResult<UploadAttachResult[]>();
				// Only a ret of OK, in any letter case, with a data array counts as a response to
				// parse; everything else goes to onError with the raw JSON in the message.
				if ("OK".equalsIgnoreCase(json.optString("ret"))) {
					JSONArray array = json.optJSONArray("data");
					if (array != null) {
						result.data = new UploadAttachResult[count];
						// Reads no more than count entries and no more than the server sent. Each
						// entry is an array whose index 1 is the success flag and index 8 the
						// failure message. For three files with the second failing, data is [r0,
						// null, r2], resultCode is 0 and resultMsg holds the second entry's
						// message.
						for (int i = 0; i < count && i < array.length(); i++) {
							JSONArray item = array.optJSONArray(i);
							if (item.optBoolean(1)) {
								// resultCode is set to 0 once any entry succeeds; failed or
								// missing slots stay null, so callers must check each slot rather
								// than relying on the code alone.
								result.resultCode = 0;
								result.data[i] = new UploadAttachResult(item);
							}else {
								result.resultMsg = item.optString(8);
							}
						}
						complete.onComplete(result);
						return;
					}
				}
				complete.onError(new ErrorInfo(new RuntimeException("上传失败："+json.toString())));
			}
		}));
	}


	/**
	 * Same upload as uploadAttachAsync but returns the whole response JSON as data instead of
	 * building UploadAttachResult objects, and treats the batch as all-or-nothing.
	 */
	public IAsyncResult uploadAttachForSchoolAsync(Iterable<File> attachFiles, String module, String type, final IAsyncCallback<ApiDataResult<JSONObject>> complete) {
		WebFormData form = new WebFormData();
		int i = 0;
		for (File file : attachFiles) {
			form.setField("attach" + (++i), file);
		}
		final int count = i;

		String url = String.format("%s/attachment/put/%s/%s/%s?suid=%s", DeployHelper.getATT(),
				module, type, getCurrentUser().uid, getInterfaceConfig().suid);
		return new AsyncResult(getJsonObjectAsync(url, form, new AsyncCallbackWrapper<JSONObject>(complete) {
			@Override
			public void onComplete(JSONObject json) {
				ApiDataResult<JSONObject> result = new ApiDataResult<JSONObject>();
				if ("OK".equalsIgnoreCase(json.optString("ret"))) {
					JSONArray array = json.optJSONArray("data");
					if (array != null) {
						result.data = json;
						// Stops at the first failed entry and marks the result -1 with that
						// entry's message; the code is 0 only when every checked entry reported
						// success.
						for (int i = 0; i < count && i < array.length(); i++) {
							JSONArray item = array.optJSONArray(i);
							if (item.optBoolean(1)) {
								result.resultCode = 0;
							}else {
								result.resultCode = -1;
								result.resultMsg = item.optString(8);
								break;
							}
						}
						complete.onComplete(result);
						return;
					}
				}
				complete.onError(new ErrorInfo(new RuntimeException("上传失败："+json.toString())));
			}
		}));
	}


	/**
	 * Creates a post in one or more groups and returns the server's CreateTopicResult. When
	 * receivers per group are supplied, they replace the groupids argument entirely: the map is
	 * sent as JSON and its keys become the group list. With no groups at all, the post goes to the
	 * last group selected in RuntimeConfig.
	 */
	public synchronized IAsyncResult createTopicAsync(List<Long> groupids, int topicType,
													  long subject, String title, String content, Iterable<UploadAttachResult> attachs,
													  String award, boolean toHomepage, boolean toUpGroup,
													  long activityId, long honorId, int signType, String msgSendTime, HashMap<Long,List<Long>> msgReceiverUIds,
													  IAsyncCallback<ApiDataResult<CreateTopicResult>> callback) {

		StringBuilder groupid = new StringBuilder();
		String msgReceiverUIdsjson="";
		// The group order then follows the HashMap's key order, not the order the caller built the
		// map in.
		if(null!=msgReceiverUIds&&msgReceiverUIds.size()!=0){
			msgReceiverUIdsjson=new Gson().toJson(msgReceiverUIds);
			groupids = new ArrayList<Long>(msgReceiverUIds.keySet());
		}

		if(null==groupids||groupids.size()==0){
			// Needs RuntimeConfig to have a last selected group; its gid becomes the only target.
			groupid.append(""+RuntimeConfig.getInstance().getLastSelectedGroup().gid);
		}else {
			// Ids are joined with commas and the trailing comma is then removed, so [12, 34]
			// becomes "12,34".
			for(Long g: groupids){
				groupid.append(g+",");
			}
			groupid.deleteCharAt(groupid.length()-1);
		}

		Map<String, String> param = new HashMap<String, String>();
		param.put("groupid", groupid.toString());
		param.put("topictype", ""+topicType);
		param.put("subject", ""+subject);
		param.put("title", title);
		param.put("content", content);
		param.put("award", award);
		param.put("toHomePage", toHomepage ? "1" : "0");
		param.put("toUpGroup", toUpGroup ? "1" : "0");
		// activityid and honorId are sent only when positive; 0 or a negative value leaves the key
		// out rather than sending 0.
		if (activityId>0) {
			param.put("activityid", ""+activityId);
		}
		if(honorId>0){
			param.put("honorId", ""+honorId);
		}
		param.put("signType",""+signType);
		// A null send time goes out as an empty string, and the receiver JSON is empty when no
		// receivers were given, so both keys are always present.
		param.put("msgSendTime",msgSendTime==null?"":msgSendTime);
		param.put("msgReceiverUIds",msgReceiverUIdsjson);
		if (attachs != null) {
			StringBuilder attach = new StringBuilder();
			// rawInfo values are joined with the *** separator. A null entry adds nothing, and
			// while the builder is still empty the next value gets no separator, so [a, null, b]
			// gives "a***b" and [null, a] gives "a".
			for (UploadAttachResult r : attachs) {
				if (attach.length() <= 0) {
					if(r!=null)
						attach.append(r.rawInfo);
					else
						attach.append("");
				} else {
					if(r!=null)
						attach.append("***"+r.rawInfo);
					else
						attach.append("");
				}
			}
			param.put("attach", attach.toString());
		}

		String url = DeployHelper.getAPI()+"/mapi/createTopic";
		return new AsyncResult(getApiDataResult(url, param, CreateTopicResult.class, callback));
	}
	
	/**
	 * Single-group form: wraps the id in a list and sends signType 0, no send time and no
	 * per-group receivers, so the groupids list is used as given.
	 */
	public synchronized IAsyncResult createTopicAsync(long groupId, int topicType,
			long subject, String title, String content, Iterable<UploadAttachResult> attachs,
			String award, boolean toHomepage, boolean toUpGroup,
			long activityId, long honorId, IAsyncCallback<ApiDataResult<CreateTopicResult>> callback) {
		List<Long> groupIds= new ArrayList<Long>();
		groupIds.add(groupId);
		return createTopicAsync(groupIds,topicType,subject,title,content,attachs,award,toHomepage,toUpGroup,activityId,honorId,0,null, null, callback);
	}

	/**
	 * Sends the platform tag and the installed version name; the server decides whether an
	 * UpgradeInfo applies.
	 */
	public IAsyncResult checkUpgradeAsync(IAsyncCallback<ApiDataResult<UpgradeInfo>> callback) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("platform", getAppPlatform());
		param.put("version", Environment.getPackageVersionName());
		String url = DeployHelper.getAPI()+"/mapi/checkUpdate";
		return new AsyncResult(getApiDataResult(url, param, UpgradeInfo.class, callback));
	}

	public IAsyncResult getUserProfileAsync(IAsyncCallback<ApiDataResult<UserProfile>> callback) {
		String url = DeployHelper.getAPI()+"/mapi/profile";
		return new AsyncResult(getApiDataResult(url, null, UserProfile.class, callback));
	}

	/**
	 * Fetches one user with the same endpoint loginAsync uses to fill the logged-in user's
	 * profile.
	 */
	public IAsyncResult getUserInfoAsync(long userId, IAsyncCallback<ApiDataResult<User>> callback) {
		String url = DeployHelper.getAPI()+"/mapi/getUserInfoV2?uid=" + userId;
		return new AsyncResult(getApiDataResult(url, null, User.class, callback));
	}

	/**
	 * userIds is sent exactly as passed, so the caller forms the id list; users come back from the
	 * list key.
	 */
	public IAsyncResult getUsersInfoAsync(String userIds, IAsyncCallback<ApiDataResult<List<User>>> callback) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("uids", userIds);
		String url = DeployHelper.getAPI()+"/mapi/getUserInfoBatchV2";
		return new AsyncResult(getListApiDataResult(url, param, "list", User.class, callback));
	}

	/**
	 * Loads public accounts from a JSON object keyed by account id rather than an array, so the
	 * parsing is done here. The list is only built when the generic fields report code 0.
	 */
	public IAsyncResult getServiceUserListAsync(final IAsyncCallback<ApiDataResult<List<PublishAccount>>> complete) {
		String url = DeployHelper.getAPI() + "/mapi/pubAccounts";
		return new AsyncResult(getJsonObjectAsync(url, new AsyncCallbackWrapper<JSONObject>(complete) {
			@Override
			public void onComplete(JSONObject json) {
				ApiDataResult<List<PublishAccount>> result = new ApiDataResult<List<PublishAccount>>();
				AppService.this.fillModel(json, result);
				if (result.resultCode == 0) {
					result.data = new LinkedList<PublishAccount>();
					JSONObject listJson = json.optJSONObject("list");
					// Order follows the JSON object's key iteration, not a server-side sort; each
					// key is turned into the account's pid through Convert.toLong.
					Iterator<String> it = listJson.keys();
					while (it.hasNext()) {
						String pid = it.next();
						JSONObject obj = listJson.optJSONObject(pid);
						PublishAccount account = new PublishAccount();
						account.pid = Convert.toLong(pid);
						account.name = obj.optString("name");
						account.logo = obj.optString("logo");
						// The introduction is read from the key spelled intraduction, which is how
						// the response names it.
						account.introduction = obj.optString("intraduction");
						result.data.add(account);
					}
				}
				complete.onComplete(result);
			}
		}));
	}

	/**
	 * Loads the students of one group. The response nests users under list, then under the group
	 * id as a string, then under each uid, so only the requested group's entry is read. A missing
	 * group entry gives an empty list with code 0.
	 */
	public IAsyncResult getStudentListAsync(long groupId, boolean optFields, final IAsyncCallback<ApiDataResult<List<UserBase>>> complete) {
		final String groupIds = groupId + "";

		IAsyncCallback<JSONObject> handle = new IAsyncCallback<JSONObject>() {
			@Override
			public void onComplete(JSONObject json) {
				ApiDataResult<List<UserBase>> result = new ApiDataResult<List<UserBase>>();
				fillModel(json, result);
				if (result.resultCode == 0) {
					result.data = new LinkedList<UserBase>();

					JSONObject listJson = json.optJSONObject("list");
					JSONObject students = listJson.optJSONObject(groupIds);
					if (students != null) {
						Iterator<String> it = students.keys();
						while (it.hasNext()) {
							String uid = it.next();
							UserBase user = new UserBase();
							user.uid = Convert.toLong(uid);
							user.userName = students.optJSONObject(uid).optString("uname");
							user.icon = students.optJSONObject(uid).optString("avatar");
							result.data.add(user);
						}
					}
				}
				complete.onComplete(result);
			}

			@Override
			public void onError(ErrorInfo error) {
				complete.onError(error);
			}
		};

		// optFields is sent as 1 or 0.
		String url = DeployHelper.getAPI()+"/mapi/getGroupStudent?gids="+groupId+"&optFields="+(optFields ? 1 : 0);
		return new AsyncResult(getJsonObjectAsync(url, handle));
	}

	public IAsyncResult getGroupListAsync(IAsyncCallback<ApiDataResult<List<Group>>> callback) {
		String url = DeployHelper.getAPI()+"/mapi/getGroupList";
		return new AsyncResult(getListApiDataResult(url, null, "list", Group.class, callback));
	}

	/**
	 * Gathers recent activity for a group since ts. The response has three JSON objects,
	 * recommends, comments and praises, each keyed by topic id; they are merged into one Topic per
	 * id through the topics map. A topic present in several sections ends up with the recommended
	 * fields, its comments and its praises together.
	 */
	public IAsyncResult getGroupUpdateInfoAsync(long groupId, long ts, final IAsyncCallback<ApiDataResult<List<Topic>>> complete) {
		IAsyncCallback<JSONObject> handle = new AsyncCallbackWrapper<JSONObject>(complete) {
			@SuppressLint("UseSparseArrays")
			@Override
			public void onComplete(JSONObject json) {
				ApiDataResult<List<Topic>> result = new ApiDataResult<List<Topic>>();
				AppService.this.fillModel(json, result);
				if (result.resultCode == 0) {
					// A HashMap keyed by topic id, so the final list follows hash order rather
					// than the server's order.
					Map<Long, Topic> topics = new HashMap<Long, Topic>();
					JSONObject recommends = json.optJSONObject("recommends");
					JSONObject comments = json.optJSONObject("comments");
					JSONObject praises = json.optJSONObject("praises");

					// recommends
					if (recommends != null) {
						Iterator<String> keys = recommends.keys();
						while (keys.hasNext()) {
							String tidStr = keys.next();
							// Keys are parsed with Long.parseLong, so every key in these objects
							// must be a plain decimal id.
							long tid = Long.parseLong(tidStr);
							Topic topic = topics.get(tid);
							if (topic == null) {
								topic = new Topic();
								topics.put(tid, topic);
								topic.tid = tid;
							}

							// The recommend entry is mapped field by field onto the same Topic
							// that the comments and praises sections later extend.
							JsonMappingManager.fillModel(topic, recommends.optJSONObject(tidStr));
						}
					}

					// comments
					if (comments != null) {
						Iterator<String> keys = comments.keys();
						while (keys.hasNext()) {
							String tidStr = keys.next();
							long tid = Long.parseLong(tidStr);
							Topic topic = topics.get(tid);
							if (topic == null) {
								topic = new Topic();
								topics.put(tid, topic);
								topic.tid = tid;
							}

							JSONArray array = comments.optJSONArray(tidStr);
							// The counts are taken from the items received, not from any total the
							// server sent. A topic whose comment array is empty has a null
							// comments list, and its count is then 0.
							for (int i = 0; i < array.length(); i++) {
								if (topic.comments == null) {
									topic.comments = new LinkedList<Comment>();
								}
								// A Comment is added for every array element, even one that is not
								// a JSON object; such an item then carries only its topicId.
								Comment item = new Comment();
								item.topicId = tid;
								topic.comments.add(item);
								if (array.optJSONObject(i) != null) {
									JsonMappingManager.fillModel(item, array.optJSONObject(i));
								}
							}
							topic.commentCount = topic.comments == null ? 0 : topic.comments.size();
						}
					}

					// praises
					if (praises != null) {
						Iterator<String> keys = praises.keys();
						while (keys.hasNext()) {
							String tidStr = keys.next();
							long tid = Long.parseLong(tidStr);
							Topic topic = topics.get(tid);
							if (topic == null) {
								topic = new Topic();
								topics.put(tid, topic);
								topic.tid = tid;
							}

							JSONArray array = praises.optJSONArray(tidStr);
							// Praises follow the same rule as comments: one item per array
							// element, and the count equals the items received. With praises
							// {"5":[{…}]} and two comments for topic 5, the result has a single
							// Topic 5 with commentCount 2 and praiseCount 1.
							for (int i = 0; i < array.length(); i++) {
								if (topic.praises == null) {
									topic.praises = new LinkedList<Praise>();
								}
								Praise item = new Praise();
								item.topicId = tid;
								topic.praises.add(item);
								if (array.optJSONObject(i) != null) {
									JsonMappingManager.fillModel(item, array.optJSONObject(i));
								}
							}
							topic.praiseCount = topic.praises == null ? 0 : topic.praises.size();
						}
					}
					result.data = new ArrayList<Topic>(topics.values());
				}
				complete.onComplete(result);
			}
		};

		String url = String.format("%s/mapi/getGroupUpdate?groupid=%s&ts=%s",
                DeployHelper.getAPI(), groupId, ts);
		// The cast chooses the getJsonObjectAsync overload that takes a body argument, here empty,
		// with the query string carrying the parameters.
		return new AsyncResult(getJsonObjectAsync(url, (Object) null, handle));
	}

	/**
	 * Returns only topic ids, not topics: the first page with a fixed offset of 0 and ts=1,
	 * holding up to pageSize ids from the list key.
	 */
	public IAsyncResult getTopicIdListAsync(long groupId, int type, int pageSize, IAsyncCallback<ApiDataResult<List<Long>>> callback) {
		String url = String.format("%s/mapi/getTopicList?groupid=%s&type=%s&ts=1&offset=0&size=%s",
                DeployHelper.getAPI(), groupId, type, pageSize);
		return new AsyncResult(getListApiDataResult(url, null, "list", Long.class, callback));
	}

	/**
	 * Reuses the list endpoint for one id and keeps the first topic; code and message are copied
	 * over, and data stays null when the call fails or the list is empty.
	 */
	public IAsyncResult getTopicByIdAsync(long tid, IAsyncCallback<ApiDataResult<Topic>> complete) {
		String url = DeployHelper.getAPI()+"/mapi/getTopicInfo?topic="+tid;
		return new AsyncResult(getListApiDataResult(url, null, "list", Topic.class, new AsyncCallbackWrapper<ApiDataResult<List<Topic>>>(complete) {
			@Override
			public void onComplete(ApiDataResult<List<Topic>> result) {
				ApiDataResult<Topic> newResult = new ApiDataResult<Topic>();
				newResult.resultCode = result.resultCode;
				newResult.resultMsg = result.resultMsg;
				if (result.resultCode == 0) {
					if (result.data != null && result.data.size() > 0) {
						newResult.data = result.data.get(0);
					}
				}
				complete.onComplete(newResult);
			}
		}));
	}

	/**
	 * tids is sent as given, so the caller builds any separator. Each returned topic gets the
	 * given groupId stamped on it, since the caller needs it and it is set here rather than read
	 * from the response, before the wrapper's own onComplete passes the result on.
	 */
	public IAsyncResult getTopicsInfoListAsync(String tids, final long groupId, IAsyncCallback<ApiDataResult<List<Topic>>> callback) {
		String url = DeployHelper.getAPI()+"/mapi/getTopicInfo?topic="+tids;
		return new AsyncResult(getListApiDataResult(url, null, "list", Topic.class, new AsyncCallbackWrapper<ApiDataResult<List<Topic>>>(callback) {
			@Override
			public void onComplete(ApiDataResult<List<Topic>> result) {
				if (result.resultCode == 0 && result.data != null) {
					for (Topic item : result.data) {
						item.groupId = groupId;
					}
				}
				super.onComplete(result);
			}
		}));
	}

	/**
	 * Paged topics of one user; pageIndex and pageSize go as form fields.
	 */
	public IAsyncResult getUserTopicListAsync(long uid, int pageIndex, int pageSize, IAsyncCallback<ApiDataResult<List<Topic>>> callback) {
		String url = DeployHelper.getAPI()+"/mapi/getUserTopicList";
		Map<String, String> param = new HashMap<String, String>();
		param.put("uid", uid + "");
		param.put("pageIndex", pageIndex + "");
		param.put("pageSize", pageSize + "");
		return new AsyncResult(getListApiDataResult(url, param, "list", Topic.class, callback));
	}

	/**
	 * The topic id is a path segment, with no body.
	 */
	public IAsyncResult deleteTopicAsync(long topicId, IAsyncCallback<ApiResult> callback) {
		String url = DeployHelper.getAPI()+"/mapi/deleteTopic/"+topicId;
		return new AsyncResult(getApiResult(url, callback));
	}

	/**
	 * Each destination flag is sent as 1 or 0.
	 */
	public IAsyncResult recommendTopicAsync(long topicId, boolean toHomePage, boolean toUpGroup, IAsyncCallback<ApiResult> callback) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("topicid", ""+topicId);
		param.put("toHomePage", toHomePage ? "1" : "0");
		param.put("toUpGroup", toUpGroup ? "1" : "0");
		String url = DeployHelper.getAPI()+"/mapi/recommend/";
		return new AsyncResult(getApiResult(url, param, callback));
	}

	/**
	 * Always praises; it delegates with isPraise set to true.
	 */
	public IAsyncResult praiseTopicAsync(long topicId, IAsyncCallback<ApiResult> callback) {
		String url = DeployHelper.getAPI()+"/mapi/praise/"+topicId;
		return praiseTopicAsync(topicId, true, callback);
	}

	/**
	 * The same endpoint both adds and removes a praise; isPraise goes in the query as 1 or 0.
	 */
	public IAsyncResult praiseTopicAsync(long topicId, boolean isPraise, IAsyncCallback<ApiResult> callback) {
		String praiseStr = isPraise ? "1" : "0";

		String url = DeployHelper.getAPI()+"/mapi/praise/"+topicId + "?isPraise=" + praiseStr;
		return new AsyncResult(getApiResult(url, callback));
	}

	/**
	 * Page index and size are path segments after the topic id.
	 */
	public IAsyncResult getTopicPraiseUserListAsync(long topicId, int pageIndex, int pageSize, IAsyncCallback<ApiDataResult<List<User>>> callback) {
		String url = DeployHelper.getAPI()+"/mapi/getTopicPraises/"+topicId+"/" + pageIndex + "/" + pageSize;
		return new AsyncResult(getListApiDataResult(url, null, "list", User.class, callback));
	}

    /**
     * Adds an optional field selector to the path: /avatar, /sign, or /avatar,sign when both flags
     * are set. With neither flag the URL is the same as the overload above.
     */
    public IAsyncResult getTopicPraiseUserListAsync(long topicId, int pageIndex, int pageSize, boolean hasAvatar, boolean hasSign, IAsyncCallback<ApiDataResult<List<User>>> callback) {
        String url = DeployHelper.getAPI()+"/mapi/getTopicPraises/"+topicId+"/" + pageIndex + "/" + pageSize;
        if(hasAvatar && !hasSign){
        	url += "/avatar";
        }else if(!hasAvatar && hasSign){
        	url += "/sign";
        }else if(hasAvatar && hasSign){
        	url += "/avatar,sign";
        }
        return new AsyncResult(getListApiDataResult(url, null, "list", User.class, callback));
    }

    /**
     * Posts a comment on a topic, as a reply when replyTo points at another comment or user.
     * Attachments are joined with *** by the same rule as createTopicAsync, so null entries add
     * nothing and produce no stray separator.
     */
    public IAsyncResult commentTopicAsync(long topicId, long replyTo, String content, Iterable<UploadAttachResult> attachs, IAsyncCallback<ApiResult> callback) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("replyto", replyTo+"");
		param.put("comment", content);
		if (attachs != null) {
			StringBuilder builder = new StringBuilder();
			for (UploadAttachResult temp : attachs) {
				if (builder.length() <= 0) {
					if(temp!=null)
						builder.append(temp.rawInfo);
					else
						builder.append("");
				} else {
					if(temp!=null)
						builder.append("***" + temp.rawInfo);
					else
						builder.append("");
				}
			}
			param.put("attach", builder.toString());
		}

		String url = DeployHelper.getAPI()+"/mapi/comment/"+topicId;
		return new AsyncResult(getApiResult(url, param, callback));
	}

	/**
	 * Paged comments, with page and size passed in the query string.
	 */
	public IAsyncResult getTopicCommentListAsync(long topicId, int pageIndex, int pageSize, IAsyncCallback<ApiDataResult<List<Comment>>> callback) {
		String url = String.format("%s/mapi/getTopicComments?topicid=%s&page=%s&size=%s",
                DeployHelper.getAPI(), topicId, pageIndex, pageSize);
		return new AsyncResult(getListApiDataResult(url, null, "list", Comment.class, callback));
	}

	public IAsyncResult getContactListAsync(IAsyncCallback<ApiDataResult<List<User>>> callback) {
		String url = DeployHelper.getAPI()+"/mapi/getContacts";
		return new AsyncResult(getListApiDataResult(url, null, "list", User.class, callback));
	}

	/**
	 * Second version of the contact list; the response shape matches the first.
	 */
	public IAsyncResult getContactV2ListAsync(IAsyncCallback<ApiDataResult<List<User>>> callback) {
		String url = DeployHelper.getAPI()+"/mapi/getContactsV2";
		return new AsyncResult(getListApiDataResult(url, null, "list", User.class, callback));
	}

	/**
	 * Returns only the version number, which lets callers skip a full contact download when it has
	 * not changed.
	 */
	public IAsyncResult getContactsVersionAsync(IAsyncCallback<ApiDataResult<Long>> callback) {
		String url = DeployHelper.getAPI()+"/mapi/getContactsVersion";
		return new AsyncResult(getSimpleApiDataResult(url, null, "version", Long.class, callback));
	}

	/**
	 * An empty or null mobile is left out, so the server chooses the target number itself.
	 */
	public IAsyncResult getSmsVerifyCodeAsync(String mobile, IAsyncCallback<ApiResult> callback) {
		Map<String, String> param = new HashMap<String, String>();
		if (!TextUtils.isEmpty(mobile)) {
			param.put("mobile", mobile);
		}

		String url = DeployHelper.getAPI()+"/mapi/getSMSVerifyCode";
		return new AsyncResult(getApiResult(url, param, callback));
	}

	/**
	 * Updates any mix of profile fields in one call; empty or null fields are left out so the
	 * server keeps their values. A mobile always goes with smsCode as verifycode. A new password
	 * sends both old and new, and an old password alone is still sent. sex is sent only when
	 * non-null, so 0 is a real value here.
	 */
	public IAsyncResult setUserInfoAsync(String realName, String mobile, String passwordOld, String passwordNew, Integer sex, String sign, String smsCode, IAsyncCallback<ApiResult> callback) {
		Map<String, String> param = new HashMap<String, String>();
		if (!TextUtils.isEmpty(realName)) {
			param.put("realname", realName);
		}

		if (!TextUtils.isEmpty(mobile)) {
			param.put("mobile", mobile);
			param.put("verifycode", smsCode);
		}

		if (!TextUtils.isEmpty(passwordNew)) {
			param.put("passwordOld", passwordOld);
			param.put("passwordNew", passwordNew);
		}else if (!TextUtils.isEmpty(passwordOld)) {
			param.put("passwordOld", passwordOld);
		}

		if (sex != null) {
			param.put("sex", sex.toString());
		}

		if (!TextUtils.isEmpty(sign)) {
			param.put("sign", sign);
		}

		String url = DeployHelper.getAPI()+"/mapi/setUserInfo";
		return new AsyncResult(getApiResult(url, param, callback));
	}

	/**
	 * The setters below each fill exactly one slot of setUserInfoAsync and pass null for the rest.
	 */
	public IAsyncResult setRealNameAsync(String realName, IAsyncCallback<ApiResult> callback) {
		return setUserInfoAsync(realName, null ,null, null, null, null, null, callback);
	}

	public IAsyncResult setMobileAsync(String mobile, String smsCode, IAsyncCallback<ApiResult> callback) {
		return setUserInfoAsync(null, mobile, null, null, null, null, smsCode, callback);
	}

	public IAsyncResult setPasswordAsync(String oldPassword, String newPassword, IAsyncCallback<ApiResult> callback) {
		return setUserInfoAsync(null, null, oldPassword, newPassword, null, null, null, callback);
	}

	public IAsyncResult setGenderAsync(int gender, IAsyncCallback<ApiResult> callback) {
		return setUserInfoAsync(null, null, null, null, gender, null, null, callback);
	}

	public IAsyncResult setSignAsync(String sign, IAsyncCallback<ApiResult> callback) {
		return setUserInfoAsync(null, null, null, null, null, sign, null, callback);
	}

	/**
	 * Uploads a new avatar file as the request body. On code 0 the response gives the new avatar
	 * URL and, when present, a userTaskAward object mapped into the result.
	 */
	public IAsyncResult setIconAsync(File iconFile, IAsyncCallback<ApiDataResult<SetAvatarResult>> complete) {
		IAsyncCallback<JSONObject> handle = new IAsyncCallback<JSONObject>() {
			@Override
			public void onComplete(JSONObject json) {
				ApiDataResult<SetAvatarResult> result = new ApiDataResult<SetAvatarResult>();
				fillModel(json, result);
				if (result.resultCode == 0) {
					result.data = new SetAvatarResult();
					result.data.avatar = json.optString("avatar");
					JSONObject award = json.optJSONObject("userTaskAward");
					if(award != null){
						result.data.userTaskAward = new UserTaskAward();
						fillModel(award, result.data.userTaskAward);
					}
				}
				complete.onComplete(result);
			}

			@Override
			public void onError(ErrorInfo error) {
				complete.onError(error);
			}
		};

		String url = DeployHelper.getAPI()+"/mapi/setAvatar";
		return new AsyncResult(getJsonObjectAsync(url, iconFile, handle));
	}

	/**
	 * Loads the popup shown after login for a group. The content object becomes a PopupAd marked
	 * type 1; closeButton is read as a boolean and autoClose as the close-button delay.
	 */
	public IAsyncResult getLoginAfterAdAsync(long groupId, final IAsyncCallback<ApiDataResult<PopupAd>> complete) {
		IAsyncCallback<JSONObject> handle = new AsyncCallbackWrapper<JSONObject>(complete) {
			@Override
			public void onComplete(JSONObject json) {
				ApiDataResult<PopupAd> result = new ApiDataResult<PopupAd>();
				AppService.this.fillModel(json, result);
				if (result.resultCode == 0) {
					PopupAd ad = new PopupAd();
					result.data = ad;

					JSONObject content = json.optJSONObject("content");
					AppService.this.fillModel(content, ad);
					// type 1 marks this source; getGroupPopupAdAsync uses 3 and the discover
					// banners use 2.
					ad.type = 1;
					ad.showCloseButton = content.optBoolean("closeButton");
					ad.showCloseButtonTime = content.optInt("autoClose");
				}
				complete.onComplete(result);
			}
		};

		String url = DeployHelper.getAPI()+"/mapi/adv/login?groupid=" +groupId;
		return new AsyncResult(getJsonObjectAsync(url, (Object) null, handle));
	}

	/**
	 * Loads a group's popup ads from a JSON object keyed by ad id. Each ad is typed 3, and
	 * closeButton is read as a number instead of a boolean.
	 */
	public IAsyncResult getGroupPopupAdAsync(long groupId, final IAsyncCallback<ApiDataResult<List<PopupAd>>> complete) {
		IAsyncCallback<JSONObject> handle = new AsyncCallbackWrapper<JSONObject>(complete) {
			@Override
			public void onComplete(JSONObject json) {
				ApiDataResult<List<PopupAd>> result = new ApiDataResult<List<PopupAd>>();
				AppService.this.fillModel(json, result);
				if (result.resultCode == 0) {
					List<PopupAd> list = new LinkedList<PopupAd>();
					result.data = list;

					JSONObject adList = json.optJSONObject("list");
					Iterator<String> it = adList.keys();
					while (it.hasNext()) {
						String aidStr = it.next();
						JSONObject content = adList.optJSONObject(aidStr);
						PopupAd ad = new PopupAd();
						AppService.this.fillModel(content, ad);
						// The key becomes the ad id after field mapping, so it overrides any aid
						// mapped from the content.
						ad.aid = Long.parseLong(aidStr);
						ad.type = 3;
						// A closeButton of 0 or more shows the button and sets the delay to that
						// value; a negative value hides it. So -1 hides the button, while 0 and 5
						// both show it, with showCloseButtonTime 0 and 5.
						ad.showCloseButtonTime = content.optInt("closeButton");
						ad.showCloseButton = ad.showCloseButtonTime >= 0;
						list.add(ad);
					}
				}
				complete.onComplete(result);
			}
		};

		String url = DeployHelper.getAPI()+"/mapi/adv/classlist?groupid="+groupId;
		return new AsyncResult(getJsonObjectAsync(url, (Object) null, handle));
	}

	/**
	 * optFields=1 asks for the extended fields; the AdV2 comes from the startup key rather than
	 * the default data location.
	 */
	public IAsyncResult getAdsAsync(long groupId, IAsyncCallback<ApiDataResult<AdV2>> callback) {
		String url = DeployHelper.getAPI()+"/mapi/getAds?groupid=" + groupId + "&optFields=1";
		return new AsyncResult(getApiDataResult(url, null, "startup", AdV2.class, callback));
	}

	/**
	 * Builds the discover page from two JSON objects keyed by id: discover holds banner ads,
	 * marked type 2, and service holds service entries. A missing section leaves its list null
	 * rather than empty.
	 */
	public IAsyncResult getDiscoverInfoAsync(final IAsyncCallback<ApiDataResult<DiscoverInfo>> complete) {
		IAsyncCallback<JSONObject> handle = new IAsyncCallback<JSONObject>() {
			@Override
			public void onComplete(JSONObject json) {
				ApiDataResult<DiscoverInfo> result = new ApiDataResult<DiscoverInfo>();
				fillModel(json, result);
				if (result.resultCode == 0) {
					result.data = new DiscoverInfo();
					JSONObject bannerJson = json.optJSONObject("discover");
					if (bannerJson != null) {
						result.data.bannerAds = new LinkedList<Ad>();
						Iterator<String> it = bannerJson.keys();
						while (it.hasNext()) {
							String aid = it.next();
							JSONObject adJson = bannerJson.optJSONObject(aid);
							Ad ad = new Ad();
							fillModel(adJson, ad);
							ad.type = 2;
							result.data.bannerAds.add(ad);
						}
					}

					JSONObject serviceJson = json.optJSONObject("service");
					if (serviceJson != null) {
						result.data.services = new LinkedList<DiscoverService>();
						Iterator<String> it = serviceJson.keys();
						while (it.hasNext()) {
							String aid = it.next();
							JSONObject serviceItemJson = serviceJson.optJSONObject(aid);
							DiscoverService service = new DiscoverService();
							fillModel(serviceItemJson, service);
							result.data.services.add(service);
						}
					}
				}
				complete.onComplete(result);
			}

			@Override
			public void onError(ErrorInfo error) {
				complete.onError(error);
			}
		};

		String url = DeployHelper.getAPI()+"/mapi/discover";
		return new AsyncResult(getJsonObjectAsync(url, handle));
	}

	/**
	 * Newer discover endpoint, mapped directly into DiscoverInfoNew with no hand parsing.
	 */
	public IAsyncResult getDiscoverInfoNewAsync(IAsyncCallback<ApiDataResult<DiscoverInfoNew>> callback) {
		String url = DeployHelper.getAPI()+"/mapi_app/getDiscoverInfo";
		return new AsyncResult(getApiDataResult(url, null, DiscoverInfoNew.class, callback));
	}

	/**
	 * The phone number comes back as a String from the number key.
	 */
	public IAsyncResult getServiceTelAsync(IAsyncCallback<ApiDataResult<String>> callback) {
		String url = DeployHelper.getAPI()+"/mapi/cs400";
		return new AsyncResult(getSimpleApiDataResult(url, null, "number", String.class, callback));
	}

	/**
	 * Asks for a password-reset SMS and returns its id, which resetPasswordAsync needs as smsId,
	 * so the two calls must run in that order. CM builds also send type 1 for teacher or 2 for
	 * parent; other builds send no type.
	 */
	public IAsyncResult getResetPasswordSmsAsync(String mobile, IAsyncCallback<ApiDataResult<String>> callback) {
		String url = DeployHelper.getAPI()+"/mapi/resetPasswordSMS?mobile="+mobile;
		if(ProjectVersion.isCMHSCHOOL()){
			if(ProjectVersion.isTeacher()){
				url += "&type=1";
			}else if(ProjectVersion.isParent()){
				url += "&type=2";
			}
		}
		return new AsyncResult(getSimpleApiDataResult(url, null, "id", String.class, callback));
	}

	/**
	 * Completes the reset with the id from getResetPasswordSmsAsync, the code the user received
	 * and the new password.
	 */
	public IAsyncResult resetPasswordAsync(String smsId, String smsCode, String newPassword, IAsyncCallback<ApiResult> callback) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("id", smsId);
		param.put("code", smsCode);
		param.put("newPassword", newPassword);

		String url = DeployHelper.getAPI()+"/mapi/resetPassword";
		return new AsyncResult(getApiResult(url, param, callback));
	}

	/**
	 * Activates an account. username and email are optional and left out when empty; mobile,
	 * password and verifycode are always sent, even when null.
	 */
	public IAsyncResult activeAsync(String username, String mobile, String email, String password, String smsCode, IAsyncCallback<ApiResult> callback) {
		Map<String, String> param = new HashMap<String, String>();
		if (!TextUtils.isEmpty(username)) {
			param.put("username", username);
		}

		param.put("mobile", mobile);

		if (!TextUtils.isEmpty(email)) {
			param.put("email", email);
		}

		param.put("password", password);
		param.put("verifycode", smsCode);
		String url = DeployHelper.getAPI()+"/mapi/active";
		return new AsyncResult(getApiResult(url, param, callback));
	}

	/**
	 * The credit balance comes from the credits key.
	 */
	public IAsyncResult getCreditCountAsync(IAsyncCallback<ApiDataResult<Long>> callback) {
		String url = DeployHelper.getAPI()+"/mapi/credits";
		return new AsyncResult(getSimpleApiDataResult(url, null, "credits", Long.class, callback));
	}

	/**
	 * Count request with every optional section turned off.
	 */
	public IAsyncResult getNewMessageCountAsync(IAsyncCallback<ApiDataResult<NewMessageCount>> callback) {
		return getNewMessageCountAsync(false, false, false, false, callback);
	}

	/**
	 * The flags are formatted with %s, so they go out as true and false, as in needAsks=true, not
	 * as 1 and 0.
	 */
	public IAsyncResult getNewMessageCountAsync(boolean needAsks, boolean needBbCourse, boolean needSsm, boolean needHm, IAsyncCallback<ApiDataResult<NewMessageCount>> callback) {
		String url = String.format("%s/mapi/getNotifyCount?needAsks=%s&needBbCourse=%s&needSsm=%s&needHm=%s",
                DeployHelper.getAPI(), needAsks, needBbCourse, needSsm, needHm);
		return new AsyncResult(getApiDataResult(url, null, NewMessageCount.class, callback));
	}
	
	/**
	 * Same as above with the current group id added between the flags.
	 */
	public IAsyncResult getNewMessageCountAsync(boolean needAsks, boolean needBbCourse, long curGroupId, boolean needSsm, boolean needHm, 
			IAsyncCallback<ApiDataResult<NewMessageCount>> callback) {
		String url = String.format("%s/mapi/getNotifyCount?needAsks=%s&needBbCourse=%s&groupId=%s&needSsm=%s&needHm=%s",
                DeployHelper.getAPI(), needAsks, needBbCourse, curGroupId, needSsm, needHm);
		return new AsyncResult(getApiDataResult(url, null, NewMessageCount.class, callback));
	}

	/**
	 * Always requests the newest notifications from offset 0; size caps how many come back.
	 */
	public IAsyncResult getNewMessageListAsync(IAsyncCallback<ApiDataResult<List<NewMessage>>> callback, int size) {
		String url = String.format("%s/mapi/getNotifyList?offset=%s&size=%s",
                DeployHelper.getAPI(), 0, size);
		return new AsyncResult(getListApiDataResult(url, null, "list", NewMessage.class, callback));
	}

	/**
	 * Fetches service messages by id; mids is sent as passed and retver is fixed at 1.
	 */
	public IAsyncResult getServiceMessagesByMidsAsync(String mids, IAsyncCallback<ApiDataResult<List<ServiceChatMessage>>> callback) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("mids", mids);
		param.put("retver", "1");
		String url = DeployHelper.getAPI()+"/mapi/pubMessageBatch";
		return new AsyncResult(getListApiDataResult(url, param, "list", ServiceChatMessage.class, callback));
	}

	/**
	 * Loads one public account's messages from a JSON object keyed by message id, where each value
	 * is an array that ServiceChatMessage.fillModel reads by position. mid and fromUserId are set
	 * afterwards, so the map key and the requested account always win over anything mapped.
	 */
	public IAsyncResult getServiceMessageListAsync(final long serviceUserId, int pageSize, final IAsyncCallback<ApiDataResult<List<ServiceChatMessage>>> complete) {
		IAsyncCallback<JSONObject> handle = new IAsyncCallback<JSONObject>() {
			@Override
			public void onComplete(JSONObject json) {
				ApiDataResult<List<ServiceChatMessage>> result = new ApiDataResult<List<ServiceChatMessage>>();
				fillModel(json, result);
				if (result.resultCode == 0) {
					result.data = new LinkedList<ServiceChatMessage>();
					JSONObject listJson = json.optJSONObject("list");
					Iterator<String> it = listJson.keys();
					while (it.hasNext()) {
						String mid = it.next();
						JSONArray array = listJson.optJSONArray(mid);
						ServiceChatMessage message = new ServiceChatMessage();
						ServiceChatMessage.fillModel(message, array);
						message.mid = mid;
						message.fromUserId = serviceUserId;
						result.data.add(message);
					}
				}
				complete.onComplete(result);
			}

			@Override
			public void onError(ErrorInfo error) {
				complete.onError(error);
			}
		};

		String url = DeployHelper.getAPI()+"/mapi/pubAccountMessages";
		Map<String, String> param = new HashMap<String, String>();
		param.put("account", serviceUserId + "");
		// mid is sent empty, so this requests the account's messages without a starting message
		// id, size limited by pageSize.
		param.put("mid", "");
		param.put("size", pageSize + "");
		return new AsyncResult(getJsonObjectAsync(url, param, handle));
	}

	/**
	 * Forwards a service message into a group with an added note; the id of the new topic comes
	 * back from topicid.
	 */
	public IAsyncResult forwardServiceMessageAsync(String mid, long groupId, String message, IAsyncCallback<ApiDataResult<Long>> callback) {
		String url = DeployHelper.getAPI()+"/mapi/pubMessageForward";
		Map<String, String> param = new HashMap<String, String>();
		param.put("mid", mid);
		param.put("groupid", groupId + "");
		param.put("message", message);
		return new AsyncResult(getSimpleApiDataResult(url, param, "topicid", Long.class, callback));
	}

	/**
	 * The profile-related calls that follow all send the user id as a form field and map the
	 * response into their own model type.
	 */
	public IAsyncResult getHomePageInfoAsync(long uid, IAsyncCallback<ApiDataResult<UserHomeInfo>> callback) {
		String url = DeployHelper.getAPI()+"/mapi/getUserHomeInfo";
		Map<String, String> param = new HashMap<String, String>();
		param.put("uid", uid + "");
		return new AsyncResult(getApiDataResult(url, param, UserHomeInfo.class, callback));
	}

	public IAsyncResult getInvolvedInfoAsync(long uid, IAsyncCallback<ApiDataResult<UserActivityInfo>> callback) {
		String url = DeployHelper.getAPI()+"/mapi/getUserActivityInfo";
		Map<String, String> param = new HashMap<String, String>();
		param.put("uid", uid + "");
		return new AsyncResult(getApiDataResult(url, param, UserActivityInfo.class, callback));
	}

	/**
	 * Page index and size are longs here and go out as their decimal strings.
	 */
	public IAsyncResult getInvolvedListAsync(long uid, long pageIndex, long pageSize, IAsyncCallback<ApiDataResult<List<UserActivity>>> callback) {
		String url = DeployHelper.getAPI()+"/mapi/getUserActivityList";
		Map<String, String> param = new HashMap<String, String>();
		param.put("uid", uid + "");
		param.put("pageIndex", pageIndex + "");
		param.put("pageSize", pageSize + "");
		return new AsyncResult(getListApiDataResult(url, param, "list", UserActivity.class, callback));
	}

	public IAsyncResult getVisitorInfoAsync(long uid, IAsyncCallback<ApiDataResult<UserVisitorInfo>> callback) {
		String url = DeployHelper.getAPI()+"/mapi/getUserVisitorInfo";
		Map<String, String> param = new HashMap<String, String>();
		param.put("uid", uid + "");
		return new AsyncResult(getApiDataResult(url, param, UserVisitorInfo.class, callback));
	}

	public IAsyncResult getVisitorListAsync(long uid, long pageIndex, long pageSize, IAsyncCallback<ApiDataResult<List<Visitor>>> callback) {
		String url = DeployHelper.getAPI()+"/mapi/getUserVisitorList";
		Map<String, String> param = new HashMap<String, String>();
		param.put("uid", uid + "");
		param.put("pageIndex", pageIndex + "");
		param.put("pageSize", pageSize + "");
		return new AsyncResult(getListApiDataResult(url, param, "list", Visitor.class, callback));
	}

	/**
	 * The menu groups are read from the groupList key instead of list.
	 */
	public IAsyncResult getMeMenuGroupListAsync(IAsyncCallback<ApiDataResult<List<MeMenuGroup>>> callback) {
		String url = DeployHelper.getAPI()+"/mapi/getMeMenuList";
		return new AsyncResult(getListApiDataResult(url, null, "groupList", MeMenuGroup.class, callback));
	}

	/**
	 * Counts a user action. Only data is URL-encoded, through the inherited getUrlEncoderString;
	 * type and id go into the query as they are, so they must already be URL-safe.
	 */
	public IAsyncResult behaviorTrackAsync(String type, long id, String data, IAsyncCallback<ApiResult> callback) {
		String url = String.format("%s/client/counter?d=%s&id=%s&m=%s",
                DeployHelper.getAPI(), type, id, getUrlEncoderString(data));
		return new AsyncResult(getApiResult(url, null, callback));
	}

	/**
	 * The registration steps share one endpoint and differ only by the action field: send code,
	 * verify code, sign up and avatar upload each use their own action value.
	 */
	public IAsyncResult sendRegisterVerifyCodeAsync(String mobile, IAsyncCallback<ApiResult> callback) {
		String url = DeployHelper.getAPI()+"/moregister/classApply";
		Map<String, String> param = new HashMap<String, String>();
		param.put("action", "mobile_code_send");
		param.put("mobile", mobile);
		return new AsyncResult(getApiResult(url, param, callback));
	}

	public IAsyncResult verifyRegisterVerifyCodeAsync(String mobile, String verifyCode, IAsyncCallback<ApiResult> callback) {
		String url = DeployHelper.getAPI()+"/moregister/classApply";
		Map<String, String> param = new HashMap<String, String>();
		param.put("action", "mobile_code_vertify_new");
		param.put("mobile", mobile);
		param.put("code", verifyCode);
		return new AsyncResult(getApiResult(url, param, callback));
	}

	/**
	 * Sends an SMS code for open registration, guarded by a captcha, a timestamp and a signature.
	 * ts is a boxed Long, and string concatenation turns null into the text null.
	 */
	public IAsyncResult sendVerifyCodeAsync(String mobile, String captcha, Long ts, String sign, IAsyncCallback<ApiDataResult<VerifyInfo>> callback) {
		String url = DeployHelper.getAPI()+"/mapi_sms/sendForOpenReg";
		Map<String, String> param = new HashMap<String, String>();
		param.put("mobile", mobile);
		param.put("captcha", captcha);
		param.put("ts", ts+"");
		param.put("sign", sign);
		return new AsyncResult(getApiDataResult(url, param, VerifyInfo.class, callback));
	}

	/**
	 * Fetches the captcha image as a String from the captchaImg key.
	 */
	public IAsyncResult getVerifyCaptchaCodeAsync(IAsyncCallback<ApiDataResult<String>> callback) {
		String url = DeployHelper.getAPI()+"/vcode/b64";
		return new AsyncResult(getSimpleApiDataResult(url, null, "captchaImg", String.class, callback));
	}

	/**
	 * Same parameters as sendVerifyCodeAsync, for the other registration endpoint, with ts as a
	 * primitive long.
	 */
	public IAsyncResult sendWechatReg(String mobile, String captcha, long ts, String sign, IAsyncCallback<ApiDataResult<VerifyInfo>> callback) {
		String url = DeployHelper.getAPI()+"/mapi_sms/sendForWechatReg";
		Map<String, String> param = new HashMap<String, String>();
		param.put("mobile", mobile);
		param.put("captcha", captcha);
		param.put("ts", ts+"");
		param.put("sign", sign);
		return new AsyncResult(getApiDataResult(url, param, VerifyInfo.class, callback));
	}

	/**
	 * city is optional; realname and password are always sent.
	 */
	public IAsyncResult registerUserAsync(String realName, String password, String city, IAsyncCallback<ApiResult> callback) {
		String url = DeployHelper.getAPI()+"/moregister/classApply";
		Map<String, String> param = new HashMap<String, String>();
		param.put("action", "user_data_signup");
		param.put("realname", realName);
		param.put("password", password);
		if (city!=null) {
			param.put("city", city);
		}
		return new AsyncResult(getApiResult(url, param, callback));
	}

	/**
	 * Uploads the avatar as Filedata in a multipart form and reads the resulting address from the
	 * key path data/avatar as given to getSimpleApiDataResult.
	 */
	public IAsyncResult uploadIconForRegisterAsync(File iconFile, IAsyncCallback<ApiDataResult<String>> callback) {
		String url = DeployHelper.getAPI()+"/moregister/classApply";
		WebFormData form = new WebFormData();
		form.setField("action", "user_avatar_set");
		form.setField("Filedata", iconFile);
		return new AsyncResult(getSimpleApiDataResult(url, form, "data/avatar", String.class, callback));
	}

	/**
	 * Looks up a class by its number together with a mobile; the model is read from the data key.
	 */
	public IAsyncResult findClassAsync(String classNum, String mobile, IAsyncCallback<ApiDataResult<FindClassResult>> callback) {
		String url = DeployHelper.getAPI()+"/moregister_join/classApply";
		Map<String, String> param = new HashMap<String, String>();
		param.put("action", "class_data_get");
		param.put("class_id", classNum);
		param.put("mobile", mobile);
		return new AsyncResult(getApiDataResult(url, param, "data", FindClassResult.class, callback));
	}

	/**
	 * Lists every class tied to a mobile number.
	 */
	public IAsyncResult findClassListAsync(String mobile, IAsyncCallback<ApiDataResult<List<FindClassResultNew>>> callback) {
		String url = DeployHelper.getAPI()+"/mapi_openreg/findClassByCmMobile";
		Map<String, String> param = new HashMap<String, String>();
		param.put("mobile", mobile);
		return new AsyncResult(getListApiDataResult(url, param, "list", FindClassResultNew.class, callback));
	}

	/**
	 * relationShip is sent as its number under relation, and realName goes under studentName.
	 */
	public IAsyncResult joinClassAsync(long groupId, String realName, int relationShip, IAsyncCallback<ApiResult> callback) {
		String url = DeployHelper.getAPI()+"/mapi_openreg/joinClass";
		Map<String, String> param = new HashMap<String, String>();
		param.put("groupId", groupId + "");
		param.put("studentName", realName);
		param.put("relation", relationShip + "");
		return new AsyncResult(getApiResult(url, param, callback));
	}

	/**
	 * Converts a zero-based page into an offset: pageIndex 2 with pageSize 20 sends start=40 and
	 * length=20.
	 */
	public IAsyncResult getAuditingUserListAsync(int pageIndex, int pageSize, IAsyncCallback<ApiDataResult<List<AuditingRecord>>> callback) {
		String url = DeployHelper.getAPI()+"/moregister_approve";
		Map<String, String> param = new HashMap<String, String>();
		param.put("action", "waiting_list_data");
		param.put("start", pageIndex*pageSize+"");
		param.put("length", pageSize + "");
		return new AsyncResult(getListApiDataResult(url, param, "list", AuditingRecord.class, callback));
	}

	/**
	 * Same offset rule as the waiting list, for already audited records.
	 */
	public IAsyncResult getAuditedUserListAsync(int pageIndex, int pageSize, IAsyncCallback<ApiDataResult<List<AuditedRecord>>> callback) {
		String url = DeployHelper.getAPI()+"/moregister_approve";
		Map<String, String> param = new HashMap<String, String>();
		param.put("action", "approved_list_data");
		param.put("start", pageIndex*pageSize+"");
		param.put("length", pageSize + "");
		return new AsyncResult(getListApiDataResult(url, param, "list", AuditedRecord.class, callback));
	}

	/**
	 * One endpoint handles both outcomes; isPassed only picks the action name.
	 */
	public IAsyncResult setAuditResultAsync(long auditId, boolean isPassed, IAsyncCallback<ApiResult> callback) {
		String url = DeployHelper.getAPI()+"/moregister_approve";
		Map<String, String> param = new HashMap<String, String>();
		param.put("action", isPassed ? "agree_approve_action" : "disagree_approve_action");
		param.put("id", auditId + "");
		return new AsyncResult(getApiResult(url, param, callback));
	}

	/**
	 * Submits a class application with a certificate image and school placement, all sent as a
	 * multipart form. A teacherType of -1 leaves the field out; every other value is sent.
	 */
	public IAsyncResult applyClassAsync(File idCardFrontImage, long areaId, int schoolType, long schoolId,
			int gradeId, int classId, int teacherType, String referrerMobile, final IAsyncCallback<ApiResult> callback) {
		WebFormData form = new WebFormData();
		form.setField("teacherCert", idCardFrontImage);
		form.setField("areaId", areaId+"");
		form.setField("schoolType", schoolType+"");
		form.setField("schoolId", schoolId+"");
		form.setField("gradeId", gradeId+"");
		form.setField("classId", classId+"");
		if(teacherType != -1)
			form.setField("teacherType", teacherType+"");
		form.setField("referrerMobile", referrerMobile);
		String url = DeployHelper.getAPI()+"/mapi_openreg/applyClass";
		return new AsyncResult(getApiResult(url, form, callback));
	}

	/**
	 * Finds schools by area and school type.
	 */
	public IAsyncResult findSchoolAsync(long areaId, int schoolType, IAsyncCallback<ApiDataResult<FindSchoolResult>> callback) {
		String url = DeployHelper.getAPI()+"/mapi_openreg/findSchool";
		Map<String, String> param = new HashMap<String, String>();
		param.put("areaId", areaId + "");
		param.put("schoolType", schoolType + "");
		return new AsyncResult(getApiDataResult(url, param, FindSchoolResult.class, callback));
	}

	/**
	 * Creates a school and returns its new id from the schoolId key.
	 */
	public IAsyncResult createSchoolAsync(int schoolType, String schoolName, long areaId, IAsyncCallback<ApiDataResult<Long>> callback) {
		String url = DeployHelper.getAPI()+"/mapi_openreg/createSchool";
		Map<String, String> param = new HashMap<String, String>();
		param.put("schoolType", schoolType + "");
		param.put("schoolName", schoolName);
		param.put("areaId", areaId + "");
		return new AsyncResult(getSimpleApiDataResult(url, param, "schoolId", Long.class, callback));
	}

	/**
	 * Sends a report about a user with a free-text description.
	 */
	public IAsyncResult reportUserAsync(long uid, String description, IAsyncCallback<ApiResult> callback) {
		String url = DeployHelper.getAPI()+"/mapi_user/discloseUser";
		Map<String, String> param = new HashMap<String, String>();
		param.put("userId", uid + "");
		param.put("content", description);
		return new AsyncResult(getApiResult(url, param, callback));
	}

	/**
	 * Class roster for one group, mapped into ClassMemberListInfo.
	 */
	public IAsyncResult getClassMemberListAsync(long groupId, IAsyncCallback<ApiDataResult<ClassMemberListInfo>> callback) {
		String url = DeployHelper.getAPI()+"/mcmanage/getClassMemberList?groupId=" + groupId;
		return new AsyncResult(getApiDataResult(url, null, ClassMemberListInfo.class, callback));
	}

	/**
	 * Both ids go in the query string; the request has no body.
	 */
	public IAsyncResult sendJoinClassInviteAsync(long groupId, long memberId, IAsyncCallback<ApiResult> callback) {
		String url = String.format("%s/mcmanage/sendJoinClassInvite?groupId=%s&memberId=%s", DeployHelper.getAPI(), groupId, memberId);
		return new AsyncResult(getApiResult(url, null, callback));
	}

	public IAsyncResult removeClassMemberAsync(long groupId, long memberId, IAsyncCallback<ApiResult> callback) {
		String url = String.format("%s/mcmanage/removeClassMember?groupId=%s&memberId=%s", DeployHelper.getAPI(), groupId, memberId);
		return new AsyncResult(getApiResult(url, null, callback));
	}

	/**
	 * The class setters each fill one slot of setClassInfoAsync and pass null for the rest.
	 */
	public IAsyncResult setClassAvatar(long groupId, File avatarFile,  IAsyncCallback<ApiDataResult<String>> callback) {
		return setClassInfoAsync(groupId, avatarFile, null, null, null, null, null, callback);
	}

	public IAsyncResult setClassName(long groupId, String className, IAsyncCallback<ApiDataResult<String>> callback) {
		return setClassInfoAsync(groupId, null, className, null, null, null, null, callback);
	}

	public IAsyncResult setClassSign(long groupId, String classSign, IAsyncCallback<ApiDataResult<String>> callback) {
		return setClassInfoAsync(groupId, null, null, classSign, null, null, null, callback);
	}

	public IAsyncResult setClassPoem(long groupId, String poemName, String poemContent, IAsyncCallback<ApiDataResult<String>> callback) {
		return setClassInfoAsync(groupId, null, null, null, poemName, poemContent, null, callback);
	}

	public IAsyncResult setClassVow(long groupId, String classVow, IAsyncCallback<ApiDataResult<String>> callback) {
		return setClassInfoAsync(groupId, null, null, null, null, null, classVow, callback);
	}

	/**
	 * Updates class details in one multipart form. Only null fields are left out, so an empty
	 * string is still sent and clears that value, unlike the TextUtils checks elsewhere. The
	 * response's avatar key is returned as data, whichever field changed.
	 */
	public IAsyncResult setClassInfoAsync(long groupId, File avatarFile, String className, String classSign, String poemName,
								String poemContent, String classVow, IAsyncCallback<ApiDataResult<String>> callback) {
		WebFormData form = new WebFormData();
		form.setField("groupId", groupId + "");
		if (avatarFile != null) {
			form.setField("avatar", avatarFile);
		}
		if (className != null) {
			form.setField("className", className);
		}
		if (classSign != null) {
			form.setField("classSign", classSign);
		}
		if (poemName != null) {
			form.setField("classPoemName", poemName);
		}
		if (poemContent != null) {
			form.setField("classPoemContent", poemContent);
		}
		if (classVow != null) {
			form.setField("classVow", classVow);
		}
		String url = DeployHelper.getAPI()+"/mapi_cmanage/setClassInfo";
		return new AsyncResult(getSimpleApiDataResult(url, form, "avatar", String.class,  callback));
	}

	/**
	 * 用户请假
	 * @param classId 班级id
	 * @param start 请假时间
	 * @param stop 销假时间
	 * @param type 请假类型编号
	 * @param comment 留言
	 */
	public IAsyncResult attendanceAskForLeave(long classId, long start,long stop,int type,String comment, IAsyncCallback<ApiResult> callback) {
		// The times are sent as decimal longs without conversion, and the comment goes under the
		// key Comment with a capital C, unlike the other keys.
		Map<String, String> param = new HashMap<String, String>();
		param.put("classid",classId+"");
		param.put("start",start+"");
		param.put("stop",stop+"");
		param.put("type",type+"");
		param.put("Comment",comment);
		String url = DeployHelper.getAPI()+"/ischoolsignin/askForLeave";
		return new AsyncResult(getApiResult(url, param, callback));
	}

	/**
	 * 获取班级考勤列表
     */
	public IAsyncResult getAttendanceClassList(long groupId, String date, IAsyncCallback<ApiDataResult<List<AttendanceSignInModel>>> callback) {
		// A numeric group id is sent as classid; the String overload sends classSid instead.
		Map<String, String> param = new HashMap<String, String>();
		param.put("classid",groupId+"");
		param.put("date",date);
		String url = DeployHelper.getAPI()+"/ischoolsignin/getClassSignin";
		return new AsyncResult(getListApiDataResult(url, param, "list", AttendanceSignInModel.class, callback));
	}

	public IAsyncResult getAttendanceClassList(String groupId, String date, IAsyncCallback<ApiDataResult<List<AttendanceSignInModel>>> callback) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("classSid",groupId);
		param.put("date",date);
		String url = DeployHelper.getAPI()+"/ischoolsignin/getClassSignin";
		return new AsyncResult(getListApiDataResult(url, param, "list", AttendanceSignInModel.class, callback));
	}

	/**
	 * isSid picks which of the two keys carries the id, so one method covers both overloads above.
	 */
	public IAsyncResult getAttendanceClassList(String groupId, String date, boolean isSid, IAsyncCallback<ApiDataResult<List<AttendanceSignInModel>>> callback) {
		Map<String, String> param = new HashMap<String, String>();
		if(isSid)
			param.put("classSid",groupId);
		else
			param.put("classid",groupId);
		param.put("date",date);
		String url = DeployHelper.getAPI()+"/ischoolsignin/getClassSignin";
		return new AsyncResult(getListApiDataResult(url, param, "list", AttendanceSignInModel.class, callback));
	}

	/**
	 * 获取班级成员考勤详细
     */
	public IAsyncResult getAttendanceMemberList(long groupId, String month, int uid, IAsyncCallback<ApiDataResult<List<AttendanceSignInModel>>> callback) {
		// Monthly records of one member; uid is an int here, while getAttendanceInfoList takes a
		// long.
		Map<String, String> param = new HashMap<String, String>();
		param.put("classid",groupId+"");
		param.put("month",month);
		param.put("uid",uid+"");
		String url = DeployHelper.getAPI()+"/ischoolsignin/getMemberSignin";
		return new AsyncResult(getListApiDataResult(url, param, "list", AttendanceSignInModel.class, callback));
	}

	/**
	 * 获取自己孩子班级考勤记录
     */
	public IAsyncResult getAttendanceChildList(long groupId, String month, IAsyncCallback<ApiDataResult<List<AttendanceSignInModel>>> callback) {
		// The logged-in parent's child in that class; no uid is sent, so the server decides which
		// child.
		Map<String, String> param = new HashMap<String, String>();
		param.put("classid",groupId+"");
		param.put("month",month);
		String url = DeployHelper.getAPI()+"/ischoolsignin/getChildSignin";
		return new AsyncResult(getListApiDataResult(url, param, "list", AttendanceSignInModel.class, callback));
	}

	/**
	 * 获取个人考勤详细
     */
	public IAsyncResult getAttendanceMineList(long groupId, String month,
			IAsyncCallback<ApiDataResult<List<AttendanceSignInModel>>> callback) {
		// The caller's own monthly records.
		Map<String, String> param = new HashMap<String, String>();
		param.put("classid",groupId+"");
		param.put("month",month);
		String url = DeployHelper.getAPI()+"/ischoolsignin/getMySignin";
		return new AsyncResult(getListApiDataResult(url, param, "list", AttendanceSignInModel.class, callback));
	}

	/**
	 * Picks one of the three monthly endpoints: own records by default, the child's when isChild
	 * is true, and a member's whenever uid is non-zero, which also sends uid. With isChild true
	 * and uid 7, the member endpoint is used with uid=7.
	 */
	public IAsyncResult getAttendanceInfoList(long groupId, String month,long uid,boolean isChild,
											  IAsyncCallback<ApiDataResult<List<AttendanceSignInModel>>> callback) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("classid",groupId+"");
		param.put("month",month);
		String url = DeployHelper.getAPI()+"/ischoolsignin/getMySignin";
		if(isChild)
			url = DeployHelper.getAPI()+"/ischoolsignin/getChildSignin";
		if(uid != 0){
			param.put("uid",uid+"");
			url = DeployHelper.getAPI()+"/ischoolsignin/getMemberSignin";
		}
		return new AsyncResult(getListApiDataResult(url, param, "list", AttendanceSignInModel.class, callback));
	}

	/**
	 * Class list of a school for the attendance screens.
	 */
	public IAsyncResult getClassListAsync(int schoolId, IAsyncCallback<ApiDataResult<List<ClassInfoModel>>> callback) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("schoolid",schoolId+"");
		String url = DeployHelper.getAPI()+"/ischoolsignin/getClassList";
		return new AsyncResult(getListApiDataResult(url, param, "list", ClassInfoModel.class, callback));
	}

	/**
	 * 获取权限列表
     */
	public IAsyncResult getUserLimitList(int group, IAsyncCallback<ApiDataResult<List<String>>> callback) {
		// Permission names for a group come back as plain strings.
		String url = DeployHelper.getAPI()+"/rightsapi/getRights?group="+group;
		return new AsyncResult(getListApiDataResult(url, null, "list", String.class, callback));
	}

	/**
	 * Same as above with group fixed at 1.
	 */
	public IAsyncResult getUserLimitList(IAsyncCallback<ApiDataResult<List<String>>> callback) {
		String url = DeployHelper.getAPI()+"/rightsapi/getRights?group=1";
		return new AsyncResult(getListApiDataResult(url, null, "list", String.class, callback));
	}

	/**
	 * Camera servers are listed without parameters.
	 */
	public IAsyncResult getCameraServerList(IAsyncCallback<ApiDataResult<List<CameraServerModel>>> callback) {
		String url = DeployHelper.getAPI()+"/ischoolapi/getCameraServer";
		return new AsyncResult(getListApiDataResult(url, null, "list", CameraServerModel.class, callback));
	}

	/**
	 * 获取签到首页基础信息
     */
	public IAsyncResult getSigninInfoAsync(IAsyncCallback<ApiDataResult<SigninInfo>> callback) {
		// Base data for the sign-in home screen.
		String url = DeployHelper.getAPI()+"/mapi_user/getSigninInfo";
		return new AsyncResult(getApiDataResult(url, null, SigninInfo.class, callback));
	}

	public IAsyncResult getSigninHomeAdListAsync(IAsyncCallback<ApiDataResult<List<SigninHomeAd>>> callback) {
		String url = DeployHelper.getAPI()+"/mapi_user/getSigninHomeAdList";
		return new AsyncResult(getListApiDataResult(url, null, "list", SigninHomeAd.class, callback));
	}

	/**
	 * 获取签到任务列表
     */
	public IAsyncResult getSigninTaskListAsync(IAsyncCallback<ApiDataResult<List<SigninTaskInfo>>> callback) {
		// Available sign-in tasks; receiveSigninTaskAsync claims one by its id.
		String url = DeployHelper.getAPI()+"/mapi_user/getSigninTaskList";
		return new AsyncResult(getListApiDataResult(url, null, "list", SigninTaskInfo.class, callback));
	}

	public IAsyncResult receiveSigninTaskAsync(long taskId, IAsyncCallback<ApiResult> callback) {
		String url = DeployHelper.getAPI()+"/mapi_user/receiveSigninTask?taskId="+taskId;
		return new AsyncResult(getApiResult(url, null, callback));
	}

	public IAsyncResult getSigninMoodListAsync(IAsyncCallback<ApiDataResult<List<SigninMood>>> callback) {
		String url = DeployHelper.getAPI()+"/mapi_user/getSigninMoodList";
		return new AsyncResult(getListApiDataResult(url, null, "list", SigninMood.class, callback));
	}

	/**
	 * Sign-in with a mood id; the overload below adds a day number.
	 */
	public IAsyncResult userSigninAsync(int moodId, IAsyncCallback<ApiResult> callback) {
		String url = DeployHelper.getAPI()+"/mapi_user/UserSignin?moodId="+moodId;
		return new AsyncResult(getApiResult(url, null, callback));
	}


	public IAsyncResult userSigninAsync(int day, int moodId, IAsyncCallback<ApiResult> callback) {
		String url = DeployHelper.getAPI()+"/mapi_user/UserSignin?day="+day+"&moodId="+moodId;
		return new AsyncResult(getApiResult(url, null, callback));
	}


	/**
	 * Newer sign-in with mood text, answered with a UserSignin. UTF-8 is a charset every Java
	 * platform must support, so the catch branch does not run in practice.
	 */
	public IAsyncResult userSigninAsync(String mood,IAsyncCallback<ApiDataResult<UserSignin>> callback){
		String url = null;
		try {
			// The mood text is URL-encoded here, as in the day overload below.
			url = DeployHelper.getAPI()+"/mapi_user/userSignin2?mood="+URLEncoder.encode(mood, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return new AsyncResult(getApiDataResult(url, null, UserSignin.class, callback));
	}

	/**
	 * Same as above, with the day in the query before the mood.
	 */
	public IAsyncResult userSigninAsync(int day,String mood,IAsyncCallback<ApiDataResult<UserSignin>> callback){
		String url = null;
		try {
			url = DeployHelper.getAPI()+"/mapi_user/userSignin2?day="+day+"&mood="+URLEncoder.encode(mood, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return new AsyncResult(getApiDataResult(url, null, UserSignin.class, callback));
	}

	/**
	 * 获取签到记录列表
     */
	public IAsyncResult getSigninRecordListAsync(String dates, IAsyncCallback<ApiDataResult<SigninRecord>> callback) {
		// dates is placed into the query without encoding, so the caller must pass a URL-safe
		// value.
		String url = DeployHelper.getAPI()+"/mapi_user/getSigninRecordList?dates="+dates;
		return new AsyncResult(getApiDataResult(url, null, SigninRecord.class, callback));
	}

	/**
	 * 获取签到排名列表
     */
	public IAsyncResult getSigninRankingAsync(long groupId, int rType, IAsyncCallback<ApiDataResult<List<TopSignIn>>> callback) {
		// Ranking for one group; rType picks the ranking kind.
		String url = String.format("%s/mapi_user/getSigninRanking?groupId=%s&rType=%s",
				DeployHelper.getAPI(),groupId+"",rType+"");
		return new AsyncResult(getListApiDataResult(url, null, "list", TopSignIn.class, callback));
	}

	/**
	 * Creates a vote. The title goes as content, attachments are joined with ***, and the options
	 * are sent as a JSON array string, so ["A","B"] goes out as ["A","B"] in one field. The result
	 * reuses CreateVoteResult.
	 */
	public IAsyncResult createVoteAsync(String groupIds, String title,
							  Iterable<UploadAttachResult> attachs,
							  Iterable<String> options, String answer, int categoryId,
							  IAsyncCallback<ApiDataResult<CreateVoteResult>> callback) {
		Map<String, String> param = new HashMap<>();
		param.put("groupIds", groupIds);
		param.put("content", title);
		if (attachs != null) {
			StringBuilder attach = new StringBuilder();
			// Unlike createTopicAsync, entries are not checked for null here, so every item must
			// be non-null.
			for (UploadAttachResult r : attachs) {
				if (attach.length() <= 0) {
					attach.append(r.rawInfo);
				}else {
					attach.append("***"+r.rawInfo);
				}
			}
			param.put("attach", attach.toString());
		}
		JSONArray array = new JSONArray();
		for (String option : options) {
			array.put(option);
		}
		param.put("options", array.toString());
		// The answer is sent only when it holds at least one non-space character: "  " is left out
		// and " B" is sent unchanged.
		if (answer != null && !TextUtils.isEmpty(answer) && !TextUtils.isEmpty(answer.replace(" ", ""))) {
			param.put("answer", answer);
		}
		param.put("categoryId", categoryId+"");

		String url = DeployHelper.getAPI()+"/mapi_asks/createVote";
		return new AsyncResult(getApiDataResult(url, param, CreateVoteResult.class, callback));
	}

	/**
	 * Deletes a vote by id.
	 */
	public IAsyncResult deleteVoteAsync(long voteId, IAsyncCallback<ApiResult> callback){
		Map<String,String> param = new HashMap<>();
		param.put("voteId",voteId+"");
		String url = DeployHelper.getAPI()+"/mapi_asks/deleteVote";
		return new AsyncResult(getApiResult(url, param, callback));
	}

	/**
	 * Casts the user's choice for one option.
	 */
	public IAsyncResult participateVoteAsync(long voteId, long optionId, IAsyncCallback<ApiResult> callback) {
		Map<String,String> param = new HashMap<>();
		param.put("voteId",voteId+"");
		param.put("optionId",optionId+"");
		String url = DeployHelper.getAPI()+"/mapi_asks/participateVote";
		return new AsyncResult(getApiResult(url, param, callback));
	}

	/**
	 * optFields goes out as needOther, and the class id is taken from the last selected group in
	 * RuntimeConfig, so a group must be selected first.
	 */
	public IAsyncResult getAsksCategoryListAsync(int optFields, IAsyncCallback<ApiDataResult<List<AskCategory>>> callback) {
		Map<String,String> param = new HashMap<>();
		param.put("needOther",optFields+"");
		param.put("classid",RuntimeConfig.getInstance().getLastSelectedGroup().gid+"");
		String url = DeployHelper.getAPI()+"/mapi_asks/getAsksCategoryList";
		return new AsyncResult(getListApiDataResult(url, param, "list", AskCategory.class, callback));
	}
	/**
	 * Shorthand that passes -1 for category, hot type and time type.
	 */
	public IAsyncResult getAsksListAsync(int pageIndex, int pageSize, long userId, int userRecordType,
										 IAsyncCallback<ApiDataResult<VoteList>> callback) {
		return getAsksListAsync(pageIndex, pageSize, userId, userRecordType, -1, -1, -1, callback);
	}

	/**
	 * All filters are always sent, including -1 values, so the server sees every key.
	 */
	public IAsyncResult getAsksListAsync(int pageIndex, int pageSize, long userId, int userRecordType,
										 int categoryId, int hotType, int timeType, IAsyncCallback<ApiDataResult<VoteList>> callback) {
		Map<String,String> param = new HashMap<>();
		param.put("pageIndex", pageIndex + "");
		param.put("pageSize", pageSize + "");
		param.put("userId", userId + "");
		param.put("userRecordType", userRecordType + "");
		param.put("categoryId", categoryId+"");//-1
		param.put("hotType", hotType+"");//-1
		param.put("timeType", timeType+"");//-1
		String url = DeployHelper.getAPI()+"/mapi_asks/getWenwenList";
		return new AsyncResult(getApiDataResult(url, param, VoteList.class, callback));
	}

	/**
	 * Follows a vote using the follow2Vote endpoint.
	 */
	public IAsyncResult followVoteAsync(long voteId, IAsyncCallback<ApiResult> callback) {
		Map<String,String> param = new HashMap<>();
		param.put("voteId",voteId+"");
		String url = DeployHelper.getAPI()+"/mapi_asks/follow2Vote";
		return new AsyncResult(getApiResult(url, param, callback));
	}

	/**
	 * Forwards a vote into a group via the followVote endpoint and returns the new topic id. desc
	 * is concatenated with an empty string, so null goes out as the text null.
	 */
	public IAsyncResult forwareVoteAsync(long voteId, long groupId, String desc, IAsyncCallback<ApiDataResult<Long>> callback) {
		Map<String,String> param = new HashMap<>();
		param.put("voteId",voteId+"");
		param.put("forwardGid",groupId+"");
		param.put("forwardMsg",desc+"");
		String url = DeployHelper.getAPI()+"/mapi_asks/followVote";
		return new AsyncResult(getSimpleApiDataResult(url, param, "topicid", Long.class, callback));
	}

	/**
	 * Full vote details by id.
	 */
	public IAsyncResult getVoteDetailsAsync(long voteId, IAsyncCallback<ApiDataResult<Vote>> callback) {
		Map<String,String> param = new HashMap<>();
		param.put("voteId",voteId+"");
		String url = DeployHelper.getAPI()+"/mapi_asks/getVoteInfo";
		return new AsyncResult(getApiDataResult(url, param, Vote.class, callback));
	}

	/**
	 * Paged vote comments, mapped into VoteCommentList.
	 */
	public IAsyncResult getVoteCommentsAsync(long voteId, int pageIndex, int pageSize, IAsyncCallback<ApiDataResult<VoteCommentList>> callback) {
		Map<String,String> param = new HashMap<>();
		param.put("voteId",voteId+"");
		param.put("pageIndex", pageIndex + "");
		param.put("pageSize", pageSize + "");
		String url = DeployHelper.getAPI()+"/mapi_asks/getVoteCommentList";
		return new AsyncResult(getApiDataResult(url, param, VoteCommentList.class, callback));
	}

	/**
	 * 评论投票
	 * @param voteId 投票id
	 * @param replyUid 回复用户
     */
	public IAsyncResult commentVoteAsync(long voteId,String content,long replyUid, IAsyncCallback<ApiResult> callback) {
		// replyUid is always sent, so a caller posting a top-level comment passes its own chosen
		// value, often 0.
		Map<String,String> param = new HashMap<>();
		param.put("voteId",voteId+"");
		param.put("content",content);
		param.put("replyUid",replyUid+"");
		String url = DeployHelper.getAPI()+"/mapi_asks/commentVote";
		return new AsyncResult(getApiResult(url, param, callback));
	}


	/**
	 * Creates a question with the same content and attachment rules as createVoteAsync, minus
	 * options and answer; every attachment entry must be non-null.
	 */
	public IAsyncResult createQuestionAsync(String groupIds, String title,
			Iterable<UploadAttachResult> attachs, int categoryId,
			IAsyncCallback<ApiDataResult<CreateVoteResult>> callback) {
		Map<String, String> param = new HashMap<>();
		param.put("groupIds", groupIds);
		param.put("content", title);
		if (attachs != null) {
			StringBuilder attach = new StringBuilder();
			for (UploadAttachResult r : attachs) {
				if (attach.length() <= 0) {
					attach.append(r.rawInfo);
				} else {
					attach.append("***" + r.rawInfo);
				}
			}
			param.put("attach", attach.toString());
		}
		param.put("categoryId", categoryId + "");
		String url = DeployHelper.getAPI() + "/mapi_asks/createQuestion";
		return new AsyncResult(getApiDataResult(url, param, CreateVoteResult.class, callback));
	}

	/**
	 * Paged daily list.
	 */
	public IAsyncResult getDailyListAsync(int pageIndex, int pageSize, IAsyncCallback<ApiDataResult<AskDailyList>> callback) {
		Map<String, String> param = new HashMap<>();
		param.put("pageIndex", pageIndex + "");
		param.put("pageSize", pageSize + "");
		String url = DeployHelper.getAPI() + "/mapi_asks/getDailyList";
		return new AsyncResult(getApiDataResult(url, param, AskDailyList.class, callback));
	}

	/**
	 * All filters are sent, and classid comes from RuntimeConfig's last selected group, as in
	 * getAsksCategoryListAsync.
	 */
	public IAsyncResult getQuestionListAsync(int pageIndex, int pageSize, int categoryId, int hotType,
											 int timeType, IAsyncCallback<ApiDataResult<QuestionList>> callback) {
		Map<String, String> param = new HashMap<>();
		param.put("pageIndex", pageIndex + "");
		param.put("pageSize", pageSize + "");
		param.put("categoryId", categoryId + "");
		param.put("hotType", hotType + "");
		param.put("timeType", timeType + "");
		param.put("classid", RuntimeConfig.getInstance().getLastSelectedGroup().gid + "");
		String url = DeployHelper.getAPI() + "/mapi_asks/getQuestionList";
		return new AsyncResult(getApiDataResult(url, param, QuestionList.class, callback));
	}

	/**
	 * Shorthand with every filter set to -1.
	 */
	public IAsyncResult getQuestionListAsync(int pageIndex, int pageSize,
			IAsyncCallback<ApiDataResult<QuestionList>> callback) {
		return getQuestionListAsync(pageIndex, pageSize, -1, -1, -1, callback);
	}

	/**
	 * recordType picks which of the caller's own questions are listed.
	 */
	public IAsyncResult getMyQuestionListAsync(int pageIndex, int pageSize, int recordType,
			IAsyncCallback<ApiDataResult<QuestionList>> callback) {
		Map<String, String> param = new HashMap<>();
		param.put("pageIndex", pageIndex + "");
		param.put("pageSize", pageSize + "");
		param.put("recordType", recordType + "");
		String url = DeployHelper.getAPI() + "/mapi_asks/getMyQuestionList";
		return new AsyncResult(getApiDataResult(url, param, QuestionList.class, callback));
	}

	/**
	 * Question details; the id goes under the key id.
	 */
	public IAsyncResult getQuestionDetailsAsync(long questionId, IAsyncCallback<ApiDataResult<Question>> callback) {
		Map<String, String> param = new HashMap<>();
		param.put("id", questionId + "");
		String url = DeployHelper.getAPI() + "/mapi_asks/getQuestionInfo";
		return new AsyncResult(getApiDataResult(url, param, Question.class, callback));
	}

	/**
	 * Paged answers to one question.
	 */
	public IAsyncResult getQuestionAnswerListAsync(long questionId, int pageIndex, int pageSize,
			IAsyncCallback<ApiDataResult<QuestionAnswerList>> callback) {
		Map<String, String> param = new HashMap<>();
		param.put("questionId", questionId + "");
		param.put("pageIndex", pageIndex + "");
		param.put("pageSize", pageSize + "");
		String url = DeployHelper.getAPI() + "/mapi_asks/getQuestionAnswerList";
		return new AsyncResult(getApiDataResult(url, param, QuestionAnswerList.class, callback));
	}

	/**
	 * One answer by its id, which goes in the query string.
	 */
	public IAsyncResult getQuestionAnswerDetails(long answerId, IAsyncCallback<ApiDataResult<QuestionAnswer>> callback) {
		String url = String.format("%s/mapi_asks/getQuestionAnswerInfo?id=%s", DeployHelper.getAPI(), answerId + "");
		return new AsyncResult(getApiDataResult(url, null, QuestionAnswer.class, callback));
	}

	/**
	 * Posts an answer; the response is read as NoviceTaskBase, which carries any task reward.
	 */
	public IAsyncResult answerQuestionAsync(long questionId, String content, long answerUid,
                                            IAsyncCallback<ApiDataResult<NoviceTaskBase>> callback) {
		Map<String, String> param = new HashMap<>();
		param.put("questionId", questionId + "");
		param.put("content", content);
		param.put("replyUid", answerUid + "");
		String url = DeployHelper.getAPI() + "/mapi_asks/answerQuestion";
		return new AsyncResult(getApiDataResult(url, param, NoviceTaskBase.class, callback));
	}

	/**
	 * Follows a question for the current user.
	 */
	public IAsyncResult followQuestionAsync(long questionId, IAsyncCallback<ApiResult> callback) {
		Map<String, String> param = new HashMap<>();
		param.put("questionId", questionId + "");
		String url = DeployHelper.getAPI() + "/mapi_asks/followQuestion";
		return new AsyncResult(getApiResult(url, param, callback));
	}

	/**
	 * Forwards a question into a group and returns the new topic id; a null desc goes out as the
	 * text null.
	 */
	public IAsyncResult forwardQuestionAsync(long questionId, long groupId, String desc, IAsyncCallback<ApiDataResult<Long>> callback) {
		Map<String, String> param = new HashMap<>();
		param.put("questionId", questionId + "");
		param.put("forwardGid", groupId + "");
		param.put("forwardMsg", desc + "");
		String url = DeployHelper.getAPI() + "/mapi_asks/forwardQuestion";
		return new AsyncResult(getSimpleApiDataResult(url, param, "topicid", Long.class, callback));
	}

	/**
	 * Deletes a question by id via the query string.
	 */
	public IAsyncResult deleteQuestionAsync(long questionId, IAsyncCallback<ApiResult> callback) {
		String url = String.format("%s/mapi_asks/deleteQuestion?id=%s", DeployHelper.getAPI(), questionId + "");
		return new AsyncResult(getApiResult(url, null, callback));
	}

	/**
	 * Follows an answer; the id goes under answerId.
	 */
	public IAsyncResult followQuestionAnswerAsync(long QuestionAnswerId, IAsyncCallback<ApiResult> callback) {
		Map<String,String> param = new HashMap<>();
		param.put("answerId",QuestionAnswerId+"");
		String url = DeployHelper.getAPI()+"/mapi_asks/followQuestionAnswer";
		return new AsyncResult(getApiResult(url, param, callback));
	}

	/**
	 * Paged notifications for the asks section.
	 */
	public IAsyncResult getAskNotifyListAsync(int pageIndex, int pageSize, IAsyncCallback<ApiDataResult<AskNewMessageList>> callback) {
		Map<String,String> param = new HashMap<>();
		param.put("pageIndex", pageIndex + "");
		param.put("pageSize", pageSize + "");
		String url = DeployHelper.getAPI()+"/mapi_asks/getNotifyList";
		return new AsyncResult(getApiDataResult(url, param, AskNewMessageList.class, callback));
	}

	/**
	 * rankType selects which ranking the top list is built from.
	 */
	public IAsyncResult getTop10ChartsAsync(IAsyncCallback<ApiDataResult<TopCharts>> callback, int rankType) {
		String url = String.format("%s/mapi_asks/getUserRankingInfo?rankType=%s",
                DeployHelper.getAPI(), rankType);
		return new AsyncResult(getApiDataResult(url, null, TopCharts.class, callback));
	}

	/**
	 * totalRecordCount is passed back to the server, presumably a total the caller got from an
	 * earlier page.
	 */
	public IAsyncResult getUserQuestionList(long userId, int pageIndex, int pageSize, int totalRecordCount,
                                            IAsyncCallback<ApiDataResult<QuestionOtherList>> callback) {
		String url = String.format("%s/mapi_asks/getUserQuestionList?uid=%s&pageIndex=%s&pageSize=%s&totalRecordCount=%s",
                DeployHelper.getAPI(), userId + "", pageIndex + "", pageSize + "",
				totalRecordCount + "");
		return new AsyncResult(getApiDataResult(url, null, QuestionOtherList.class, callback));
	}

	/**
	 * Same paging scheme as getUserQuestionList, for votes.
	 */
	public IAsyncResult getUserVoteList(long userId, int pageIndex, int pageSize, int totalRecordCount,
                                        IAsyncCallback<ApiDataResult<VoteOtherList>> callback) {
		String url = String.format("%s/mapi_asks/getUserVoteList?uid=%s&pageIndex=%s&pageSize=%s&totalRecordCount=%s",
                DeployHelper.getAPI(), userId + "", pageIndex + "", pageSize + "",
				totalRecordCount + "");
		return new AsyncResult(getApiDataResult(url, null, VoteOtherList.class, callback));
	}

	/**
	 * 获取孩子列表
     */
	public IAsyncResult getChildInfoListAsync(IAsyncCallback<ApiDataResult<List<ChildInfo>>> callback) {
		// Children of the logged-in user.
		String url = DeployHelper.getAPI()+"/mapi_user/getChildInfoList";
		return new AsyncResult(getListApiDataResult(url, null, "list", ChildInfo.class, callback));
	}

	/**
	 * Same endpoint with singleInfo in the query, mapped into the NewChildInfo model.
	 */
	public IAsyncResult newGetChildInfoListAsync(int singleInfo, IAsyncCallback<ApiDataResult<List<NewChildInfo>>> callback) {
		String url = DeployHelper.getAPI()+"/mapi_user/getChildInfoList?singleInfo="+singleInfo;
		return new AsyncResult(getListApiDataResult(url, null, "list", NewChildInfo.class, callback));
	}

	/**
	 * Updates a child's name and/or avatar; an empty name and a null file are each left out, while
	 * uid is always sent.
	 */
	public IAsyncResult setChildInfoAsync(long uid, String realName, File avatar,
										  IAsyncCallback<ApiResult> callback) {
		WebFormData form = new WebFormData();
		form.setField("uid", uid+"");
		if (!TextUtils.isEmpty(realName))
			form.setField("realName", realName);
		if (avatar != null)
			form.setField("avatar", avatar);

		String url = DeployHelper.getAPI()+"/mapi_user/setChildInfo";
		return new AsyncResult(getApiResult(url, form, callback));
	}

	/**
	 * 获取邀请广告
     */
	public IAsyncResult getInviteAdAsync(IAsyncCallback<ApiDataResult<List<Ad>>> callback) {
		// Ads for the invite screen, from the cm-invite placement.
		String url = DeployHelper.getAPI()+"/mapi/adv/cm-invite";
		return new AsyncResult(getListApiDataResult(url, null, "list", Ad.class, callback));
	}

	/**
	 * 邀请成员加入班级
     */
	public IAsyncResult cmInviteJoinClassAsync(long groupId, int userType,
			String realName, String mobile,int courseType,IAsyncCallback<ApiResult> callback) {
		// realName and mobile are optional and left out when empty; groupId, userType and
		// courseType are always sent.
		WebFormData form = new WebFormData();
		form.setField("groupId", groupId+"");
		form.setField("userType", userType+"");
		if (!TextUtils.isEmpty(realName))
			form.setField("realName", realName);
		if (!TextUtils.isEmpty(mobile))
			form.setField("mobile", mobile);
		form.setField("courseType", courseType+"");
		String url = DeployHelper.getAPI()+"/mapi_cmanage/cmInviteJoinClass";
		return new AsyncResult(getApiResult(url, form, callback));
	}

	/**
	 * Invite overview for the current user.
	 */
	public IAsyncResult getCmGetMyInviteInfoAsync(IAsyncCallback<ApiDataResult<MyInviteInfo>> callback) {
		String url = DeployHelper.getAPI()+"/mapi_cmanage/cmGetMyInviteInfo";
		return new AsyncResult(getApiDataResult(url, null, MyInviteInfo.class, callback));
	}

	/**
	 * Sends an earlier invite again by its record id.
	 */
	public IAsyncResult cmReInviteJoinClassAsync(long recordId, IAsyncCallback<ApiResult> callback) {
		WebFormData form = new WebFormData();
		form.setField("recordId", recordId+"");
		String url = DeployHelper.getAPI()+"/mapi_cmanage/cmReInviteJoinClass";
		return new AsyncResult(getApiResult(url, form, callback));
	}

	/**
	 * Claims the reward for an invite.
	 */
	public IAsyncResult cmReceiveRewardAsync(long inviteId, IAsyncCallback<ApiResult> callback) {
		String url = DeployHelper.getAPI()+"/mapi_cmanage/cmReceiveReward?inviteId="+inviteId;
		return new AsyncResult(getApiResult(url, null,callback));
	}

	/**
	 * Removes memberId from the group through the exit endpoint.
	 */
	public IAsyncResult exitClassAsync(long groupId,long memberId,IAsyncCallback<ApiResult> callback){
		WebFormData form = new WebFormData();
		form.setField("groupId", groupId+"");
		form.setField("memberId",memberId+"");
		String url = DeployHelper.getAPI()+"/mapi_user/exitClass";
		return new AsyncResult(getApiResult(url,form,callback));
	}

	/**
	 * Honor types defined by the system.
	 */
	public IAsyncResult getSystemHonorListAsync(IAsyncCallback<ApiDataResult<List<Honor>>> callback) {
		String url = DeployHelper.getAPI()+"/mapi_user/getSystemHonorList";
		return new AsyncResult(getListApiDataResult(url, null, "list", Honor.class, callback));
	}

	/**
	 * @param targetUserType 用户类型
     */
	public IAsyncResult getUserSelHonorListAsync(int targetUserType,IAsyncCallback<ApiDataResult<UserSelHonor>> callback) {
		// targetUserType is sent as its number and selects whose honors are offered.
		String url = DeployHelper.getAPI()+"/mapi_user/getUserSelHonorList";
		Map<String, String> param = new HashMap<String, String>();
		param.put("targetUserType", targetUserType + "");

		return new AsyncResult(getApiDataResult(url, param, UserSelHonor.class, callback));
	}

	/**
	 * Shorthand that sends empty strings for the date range.
	 */
	public IAsyncResult getClassHonorListAsync(long groupId, int awardType, int awardTime, int pageIndex, int pageSize,
											   IAsyncCallback<ApiDataResult<List<ClassHonorItem>>> callback) {
		return getClassHonorListAsync(groupId, awardType,awardTime,"","",pageIndex, pageSize, callback);
	}

	/**
	 * Paged class honors for a group. The range goes under actStart and actEnd; since each is
	 * concatenated with an empty string, a null date goes out as the text null rather than being
	 * left out.
	 */
	public IAsyncResult getClassHonorListAsync(long groupId, int awardType, int awardTime, String beDate, String endDate, int pageIndex, int pageSize,
											   IAsyncCallback<ApiDataResult<List<ClassHonorItem>>> callback) {
		String url = DeployHelper.getAPI()+"/mapi_user/getClassHonorList";
		Map<String, String> param = new HashMap<String, String>();
		param.put("awardType", awardType + "");
		param.put("awardTime", awardTime + "");
		param.put("actStart", beDate + "");
		param.put("actEnd", endDate + "");
		param.put("pageIndex", pageIndex + "");
		param.put("pageSize", pageSize + "");
		param.put("groupId",groupId+"");

		return new AsyncResult(getListApiDataResult(url, param, "list", ClassHonorItem.class, callback));
	}

	/**
	 * Honor summary of one student.
	 */
	public IAsyncResult getStudentHonorInfoAsync(long uid,IAsyncCallback<ApiDataResult<StudentHonorInfo>> callback) {
		String url = DeployHelper.getAPI()+"/mapi_user/getStudentHonorInfo";
		Map<String, String> param = new HashMap<String, String>();
		param.put("uid", uid + "");

		return new AsyncResult(getApiDataResult(url, param, StudentHonorInfo.class, callback));
	}
	
	/**
	 * Paged honors of one student, with the same filters as the class list but no date range.
	 */
	public IAsyncResult getStudentHonorListAsync(long uid, int awardType, int awardTime, int pageIndex, int pageSize,
			IAsyncCallback<ApiDataResult<List<StudentHonorListItem>>> callback) {
		String url = DeployHelper.getAPI()+"/mapi_user/getStudentHonorList";
		Map<String, String> param = new HashMap<String, String>();
		param.put("awardType", awardType + "");
		param.put("awardTime", awardTime + "");
		param.put("pageIndex", pageIndex + "");
		param.put("pageSize", pageSize + "");
		param.put("uid",uid+"");
		return new AsyncResult(getListApiDataResult(url, param, "list", StudentHonorListItem.class, callback));
	}
	
	/**
	 * Accepts an honor; the topic id goes under topicId.
	 */
	public IAsyncResult receiveHonorAsync(long topic,IAsyncCallback<ApiResult> callback) {
		String url = DeployHelper.getAPI()+"/mapi_user/receiveHonor";
		Map<String, String> param = new HashMap<String, String>();
		param.put("topicId",topic+"");
		return new AsyncResult(getApiResult(url, param, callback));
	}

	/**
	 * Main categories use optFields 0.
	 */
	public IAsyncResult getHonorMainCategoryListAsync(IAsyncCallback<ApiDataResult<List<HonorCategory>>> callback) {
		return getHonorCategoryListAsync(0,callback);
	}

	/**
	 * Sub-categories use optFields 1.
	 */
	public IAsyncResult getHonorSubCategoryListAsync(IAsyncCallback<ApiDataResult<List<HonorCategory>>> callback) {
		return getHonorCategoryListAsync(1,callback);
	}

	/**
	 * @param optFields 0:主分类; 1:子分类
     */
	public IAsyncResult getHonorCategoryListAsync(int optFields, IAsyncCallback<ApiDataResult<List<HonorCategory>>> callback) {
		// Both category levels share this request; only optFields differs.
		String url = String.format("%s/mapi_user/getHonorCategoryList?optFields=%s",
                DeployHelper.getAPI(), optFields);
		return new AsyncResult(getListApiDataResult(url, null, "list", HonorCategory.class, callback));
	}

	/**
	 * All three filters go into the query string as decimal text.
	 */
	public IAsyncResult getMyHonorListAsync(int type, int impressId, int ownerType,
			IAsyncCallback<ApiDataResult<List<Honor>>> callback) {
		String url = String.format("%s/mapi_user/getMyHonorList?type=%s&impressId=%s&ownerType=%s",
                DeployHelper.getAPI(), type+"", impressId+"", ownerType+"");
		return new AsyncResult(getListApiDataResult(url, null, "list", Honor.class, callback));
	}

	/**
	 * impressId is sent as type; the endpoint path is spelled getHonorTempateList on the server.
	 */
	public IAsyncResult getHonorTemplateListAsync(int impressId, IAsyncCallback<ApiDataResult<List<HonorTemplate>>> callback) {
		String url = String.format("%s/mapi_user/getHonorTempateList?type=%s", DeployHelper.getAPI(), impressId+"");
		return new AsyncResult(getListApiDataResult(url, null, "list", HonorTemplate.class, callback));
	}

	/**
	 * Deletes an honor by id.
	 */
	public IAsyncResult deleteHonorAsync(long id, IAsyncCallback<ApiResult> callback) {
		String url = DeployHelper.getAPI()+"/mapi_user/deleteHonor";
		Map<String, String> param = new HashMap<String, String>();
		param.put("id", id+"");
		return new AsyncResult(getApiResult(url, param, callback));
	}

	/**
	 * Creates a honor and returns its id. impressId is sent as type, and two special values add a
	 * value field: -1 adds value 1 and -2 adds value -1. Any other impressId sends no value.
	 */
	public IAsyncResult createHonorAsync(int impressId, int tmpletId, int categoryId, String name,
			IAsyncCallback<ApiDataResult<Long>> callback) {
		String url = DeployHelper.getAPI()+"/mapi_user/createHonor";
		Map<String, String> param = new HashMap<String, String>();
		param.put("type", impressId+"");
		param.put("tmpletId", tmpletId+"");
		param.put("categoryId", categoryId+"");
		param.put("name", name);
		
		if (impressId == -1) {
			param.put("value", 1+"");
		} else if (impressId == -2) {
			param.put("value", -1+"");
		}
		return new AsyncResult(getSimpleApiDataResult(url, param, "id", Long.class, callback));
	}

	/**
	 * Paged active activities, mapped into ActivitysResultModel.
	 */
	public IAsyncResult getActivitysSxAsync(int pageNo, int pageCount, IAsyncCallback<ApiDataResult<ActivitysResultModel>> callback) {
		String url = String.format("%s/mapi_user/getActiveSxActivityList?pageIndex=%s&pageSize=%s",
                DeployHelper.getAPI(), pageNo, pageCount);
		return new AsyncResult(getApiDataResult(url, null, ActivitysResultModel.class, callback));
	}

	/**
	 * Paged activities with the total passed back, mapped into EventList.
	 */
	public IAsyncResult getSxActivitysAsync(int pageNo, int pageCount, int totalRecordCount, IAsyncCallback<ApiDataResult<EventList>> callback) {
		String url = String.format("%s/mapi_user/getSxActivityList?pageIndex=%s&pageSize=%s&totalRecordCount=%s",
                DeployHelper.getAPI(), pageNo, pageCount, totalRecordCount);
		return new AsyncResult(getApiDataResult(url, null, EventList.class, callback));
	}
	
	/**
	 * Active courses of one group.
	 */
	public IAsyncResult getActivitysBbAsync(long groupId, int pageNo, int pageCount, IAsyncCallback<ApiDataResult<List<ActivitysModel>>> callback) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("groupId", groupId+"");
		param.put("pageIndex", pageNo + "");
		param.put("pageSize", pageCount + "");
		String url = DeployHelper.getAPI()+"/mapi_user/getActiveBbCourseList";
		return new AsyncResult(getListApiDataResult(url, param, "list", ActivitysModel.class, callback));
	}

	/**
	 * Creates a class course from a multipart form; the poster file is optional, every other field
	 * is always sent, and times go as decimal longs.
	 */
	public IAsyncResult createBbCourseAsync(long groupId, String name, File poster, String intro, long start, long end,
			int categoryId, IAsyncCallback<ApiDataResult<ClassCourse>> callback) {
		WebFormData form = new WebFormData();
		form.setField("groupId", groupId+"");
		form.setField("name", name);
		if(poster != null)
			form.setField("poster", poster);
		form.setField("intro", intro);
		form.setField("startTime", start+"");
		form.setField("endTime", end+"");
		form.setField("categoryId", categoryId+"");

		String url = DeployHelper.getAPI()+"/mapi_user/createBbCourse";
		return new AsyncResult(getApiDataResult(url, form, ClassCourse.class, callback));
	}

	/**
	 * Same form as createBbCourseAsync, but keyed by the course id instead of the group id.
	 */
	public IAsyncResult updateBbCourseAsync(long id, String name, File poster, String intro, long start, long end,
											int categoryId, IAsyncCallback<ApiDataResult<ClassCourse>> callback) {
		WebFormData form = new WebFormData();
		form.setField("id", id+"");
		form.setField("name", name);
		if(poster != null)
			form.setField("poster", poster);
		form.setField("intro", intro);
		form.setField("startTime", start+"");
		form.setField("endTime", end+"");
		form.setField("categoryId", categoryId+"");

		String url = DeployHelper.getAPI()+"/mapi_user/updateBbCourse";
		return new AsyncResult(getApiDataResult(url, form, ClassCourse.class, callback));
	}

	/**
	 * Stops a course by id.
	 */
	public IAsyncResult stopBbCourseAsync(long id, IAsyncCallback<ApiResult> callback) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("id", id+"");
		String url = DeployHelper.getAPI()+"/mapi_user/stopBbCourse";
		return new AsyncResult(getApiResult(url, param, callback));
	}

	/**
	 * Shorthand with category 0 and orderbyType 0.
	 */
	public IAsyncResult getBbCourseListAsync(long groupId, int pageIndex, int pageCount, IAsyncCallback<ApiDataResult<List<ClassCourse>>> callback) {
		return getBbCourseListAsync(groupId, pageIndex, pageCount, 0, 0, callback);
	}

	/**
	 * Every filter is sent, including zeros.
	 */
	public IAsyncResult getBbCourseListAsync(long groupId, int pageIndex, int pageCount, int categoryId, int orderbyType,
			IAsyncCallback<ApiDataResult<List<ClassCourse>>> callback) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("groupId", groupId+"");
		param.put("pageIndex", pageIndex + "");
		param.put("pageSize", pageCount + "");
		param.put("categoryId", categoryId+"");
		param.put("orderbyType", orderbyType+"");
		String url = DeployHelper.getAPI()+"/mapi_user/getBbCourseList";
		return new AsyncResult(getListApiDataResult(url, param, "list", ClassCourse.class, callback));
	}

	/**
	 * One course by id.
	 */
	public IAsyncResult getBbCourseInfoAsync(long id, IAsyncCallback<ApiDataResult<ClassCourse>> callback) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("id", id+"");
		String url = DeployHelper.getAPI()+"/mapi_user/getBbCourseInfo";
		return new AsyncResult(getApiDataResult(url, param, ClassCourse.class, callback));
	}

	/**
	 * Paged topics inside one course.
	 */
	public IAsyncResult getBbCourseTopicListAsync(long id, int pageIndex, int pageCount, IAsyncCallback<ApiDataResult<List<Topic>>> callback) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("id", id+"");
		param.put("pageIndex", pageIndex + "");
		param.put("pageSize", pageCount + "");
		String url = DeployHelper.getAPI()+"/mapi_user/getBbCourseTopicList";
		return new AsyncResult(getListApiDataResult(url, param, "list", Topic.class, callback));
	}

	/**
	 * Course categories reuse the AskCategory model.
	 */
	public IAsyncResult getBbCourseCategoryList(IAsyncCallback<ApiDataResult<List<AskCategory>>> callback) {
		String url = DeployHelper.getAPI()+"/mapi_user/getBbCourseCategoryList";
		return new AsyncResult(getListApiDataResult(url, null, "list", AskCategory.class, callback));
	}

	/**
	 * Schools of the current user.
	 */
	public IAsyncResult getSchoolListAsync(IAsyncCallback<ApiDataResult<List<School>>> callback) {
		String url = DeployHelper.getAPI()+"/mapi_school/getSchoolList";
		return new AsyncResult(getListApiDataResult(url, null, "list", School.class, callback));
	}

	/**
	 * The group id is sent under the key id.
	 */
	public IAsyncResult getMicroCourseListAsync(long groupId, int pageIndex, int pageCount, IAsyncCallback<ApiDataResult<MicroCourseList>> callback) {
		String url = String.format("%s/mapi_res/getMicroCourseList?id=%s&pageIndex=%s&pageSize=%s",
                DeployHelper.getAPI(), groupId+"", pageIndex+"", pageCount+"");
		return new AsyncResult(getApiDataResult(url, null, MicroCourseList.class, callback));
	}

	/**
	 * One micro course by id.
	 */
	public IAsyncResult getMicroCourseInfoAsync(long id, IAsyncCallback<ApiDataResult<MicroCourse>> callback) {
		String url = String.format("%s/mapi_res/getMicroCourseInfo?id=%s",
                DeployHelper.getAPI(), id+"");
		return new AsyncResult(getApiDataResult(url, null, MicroCourse.class, callback));
	}

	/**
	 * Paged praises of a micro course.
	 */
	public IAsyncResult getMicroCoursePraiseListAsync(long id, int pageIndex, int pageSize, IAsyncCallback<ApiDataResult<PraiseList>> callback) {
		String url = String.format("%s/mapi_res/getMicroCoursePraiseList?id=%s&pageIndex=%s&pageSize=%s",
                DeployHelper.getAPI(), id+"", pageIndex + "", pageSize + "");
		return new AsyncResult(getApiDataResult(url, null, PraiseList.class, callback));
	}

	/**
	 * Paged comments of a micro course, reusing VoteCommentList.
	 */
	public IAsyncResult getMicroCourseCommentListAsync(long id, int pageIndex, int pageSize, IAsyncCallback<ApiDataResult<VoteCommentList>> callback) {
		String url = String.format("%s/mapi_res/getMicroCourseCommentList?id=%s&pageIndex=%s&pageSize=%s",
                DeployHelper.getAPI(), id+"", pageIndex + "", pageSize + "");
		return new AsyncResult(getApiDataResult(url, null, VoteCommentList.class, callback));
	}

	/**
	 * Praises a micro course.
	 */
	public IAsyncResult praiseMicroCourseAsync(long id, IAsyncCallback<ApiResult> callback) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("id",id+"");
		String url = DeployHelper.getAPI()+"/mapi_res/praiseMicroCourse";
		return new AsyncResult(getApiResult(url, param, callback));
	}

	/**
	 * replyUid is sent only when positive, so 0 posts a top-level comment.
	 */
	public IAsyncResult commentMicroCourseAsync(long id,String content, long replayUid, IAsyncCallback<ApiResult> callback) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("id",id+"");
		param.put("content",content);
		if(replayUid > 0){
			param.put("replyUid",replayUid+"");
		}
		String url = DeployHelper.getAPI()+"/mapi_res/commentMicroCourse";
		return new AsyncResult(getApiResult(url, param, callback));
	}

	/**
	 * Paged report collections, listed as ScoreGroup items.
	 */
	public IAsyncResult getScoreReportCollectListAsync(int pageIndex, int pageSize, IAsyncCallback<ApiDataResult<List<ScoreGroup>>> callback) {
		String url = String.format("%s/mapi_score/getReportCollectList?pageIndex=%s&pageSize=%s",
                DeployHelper.getAPI(), pageIndex+"", pageSize+"");
		return new AsyncResult(getListApiDataResult(url, null, "list", ScoreGroup.class, callback));
	}

	/**
	 * Creates or saves a score report and returns its id. id is always sent; groupId is left out
	 * when 0. examType goes under testType, the level definitions go as a Gson JSON array, and
	 * joinAnaly is sent only when non-empty.
	 */
	public IAsyncResult createScoreReportAsync(long id, long groupId,String name, int maxScore,
											   long date, int courseType, int examType, List<ScoreBasicReport.ScoreLevel> levelDef,
											   String joinAnaly, IAsyncCallback<ApiDataResult<Long>> callback) {
		Gson gson = new Gson();
		Map<String, String> param = new HashMap<String, String>();
		param.put("id",id+"");
		if(groupId != 0)
			param.put("groupId", groupId+"");
		param.put("name",name);
		param.put("maxScore",maxScore+"");
		param.put("date",date+"");
		param.put("courseType",courseType+"");
		param.put("testType",examType+"");
		param.put("levelDef",gson.toJson(levelDef));
		if(!TextUtils.isEmpty(joinAnaly))
			param.put("joinAnaly",joinAnaly);
		String url = DeployHelper.getAPI()+"/mapi_score/ceReport";
		return new AsyncResult(getSimpleApiDataResult(url, param, "id", Long.class, callback));
	}

	/**
	 * Uploads scores as a Gson JSON array; isComplete goes out as 1 or 0.
	 */
	public IAsyncResult setScoreOfReportAsync(long id, List<Score> scores, boolean isComplete, IAsyncCallback<ApiResult> callback) {
		Gson gson = new Gson();
		Map<String, String> param = new HashMap<String, String>();
		param.put("reportId",id+"");
		param.put("scores",gson.toJson(scores));
		if(isComplete)
			param.put("isComplete","1");
		else
			param.put("isComplete","0");
		String url = DeployHelper.getAPI()+"/mapi_score/setScoreOfReport";
		return new AsyncResult(getApiResult(url, param, callback));
	}

	/**
	 * report为空时提交空的info
     */
	public IAsyncResult setUnfinishedReportInfoAsync(ScoreReport report, IAsyncCallback<ApiResult> callback) {
		// With a null report the info key is still put into the map, but with a null value; how a
		// null value is sent depends on the inherited request helper.
		Gson gson = new Gson();
		Map<String, String> param = new HashMap<String, String>();
		if (report != null)
			param.put("info", gson.toJson(report));
		else
			param.put("info", null);
		String url = DeployHelper.getAPI()+"/mapi_score/setUnfinishedReportInfo";
		return new AsyncResult(getApiResult(url, param, callback));
	}

	/**
	 * Unfinished report of a group, if the server holds one.
	 */
	public IAsyncResult getUnifinishedReportInfoAsync(long groupId, IAsyncCallback<ApiDataResult<ScoreReport>> callback) {
		String url = String.format("%s/mapi_score/getUnfinishedReportInfo?groupId=%s",
                DeployHelper.getAPI(), groupId);
		return new AsyncResult(getApiDataResult(url, null, ScoreReport.class, callback));
	}

	/**
	 * Deletes a report by id through the deleteReport endpoint.
	 */
	public IAsyncResult deleteUnifinishedReportAsync(long id, IAsyncCallback<ApiResult> callback) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("id",id+"");
		String url = DeployHelper.getAPI()+"/mapi_score/deleteReport";
		return new AsyncResult(getApiResult(url, param, callback));
	}

	/**
	 * @param id reportId
     */
	public IAsyncResult checkIsAuthAsync(long id, IAsyncCallback<ApiResult> callback) {
		// Asks whether the current user may act on that report; the answer is the result code.
		Map<String, String> param = new HashMap<String, String>();
		param.put("id",id+"");
		String url = DeployHelper.getAPI()+"/mapi_score/checkIsAuth";
		return new AsyncResult(getApiResult(url, param, callback));
	}

	/**
	 * Full detail of one report.
	 */
	public IAsyncResult getScoreReportDetailAsync(long id, IAsyncCallback<ApiDataResult<ScoreReport>> callback) {
		String url = String.format("%s/mapi_score/getReportDetail?id=%s",
                DeployHelper.getAPI(), id+"");
		return new AsyncResult(getApiDataResult(url, null, ScoreReport.class, callback));
	}

	/**
	 * The argument names differ from the query keys: subject goes as courseType, reportType as
	 * testType and orderByType as filterSType.
	 */
	public IAsyncResult getScoreReportListAsync(long groupId,int subject, int reportType, int orderByType,
												int pageIndex,int pageSize,int totalRecordCount,IAsyncCallback<ApiDataResult<ScoreReportList>> callback) {
		String url = String.format("%s/mapi_score/getReportList?groupId=%s&courseType=%s&testType=%s&filterSType=%s&pageIndex=%s&pageSize=%s&totalRecordCount=%s",
                DeployHelper.getAPI(),groupId+"",subject+"", reportType+"", orderByType+"",pageIndex+"",pageSize+"",totalRecordCount+"");
		return new AsyncResult(getApiDataResult(url, null, ScoreReportList.class, callback));
	}

	/**
	 * The reports are read from the reports key.
	 */
	public IAsyncResult getScoreReportCollectDetailAsync(long id,long scoreGroup, IAsyncCallback<ApiDataResult<List<ScoreReport>>> callback) {
		String url = String.format("%s/mapi_score/getReportCollectDetail?id=%s&groupId=%s",
                DeployHelper.getAPI(), id+"",scoreGroup+"");
		return new AsyncResult(getListApiDataResult(url, null, "reports", ScoreReport.class, callback));
	}

	/**
	 * studentIds is sent as given under uids, so the caller builds the id list.
	 */
	public IAsyncResult sendStudentScoreAsync(long reportId, String studentIds, int sendType, String comment,
											  IAsyncCallback<ApiResult> callback) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("reportId", reportId+"");
		param.put("uids", studentIds);
		param.put("sendType", sendType+"");
		param.put("comment", comment);
		String url = DeployHelper.getAPI()+"/mapi_score/sendScore";
		return new AsyncResult(getApiResult(url, param, callback));
	}

	/**
	 * Comment templates for score messages.
	 */
	public IAsyncResult getCommentTemplateListAsync(IAsyncCallback<ApiDataResult<List<ScoreCommentTemplate>>> callback) {
		String url = String.format("%s/mapi_score/getCommentTemplateList",
                DeployHelper.getAPI());
		return new AsyncResult(getListApiDataResult(url, null, "list", ScoreCommentTemplate.class, callback));
	}

	/**
	 * Level summaries are read from the levels key.
	 */
	public IAsyncResult getStudentScoreSummaryAsync(long uid, IAsyncCallback<ApiDataResult<List<ScoreLevelSummary>>> callback) {
		String url = String.format("%s/mapi_score/getStudentScoreSummary?uid=%s",
                DeployHelper.getAPI(), uid+"");
		return new AsyncResult(getListApiDataResult(url, null, "levels", ScoreLevelSummary.class, callback));
	}

	/**
	 * Paged score messages of one student, with the total passed back.
	 */
	public IAsyncResult getStudentScoreMsgListAsync(long uid, int pageIndex,int pageSize, int totalRecordCount,
													IAsyncCallback<ApiDataResult<StudentScoreMsgList>> callback) {
		String url = String.format("%s/mapi_score/getStudentScoreMsgList?uid=%s&pageIndex=%s&pageSize=%s&totalRecordCount=%s",
                DeployHelper.getAPI(), uid+"",pageIndex+"", pageSize+"",totalRecordCount+"");
		return new AsyncResult(getApiDataResult(url, null, StudentScoreMsgList.class, callback));
	}


	/**
	 * Topic details from the newer topic endpoint, mapped into TopicV2.
	 */
	public IAsyncResult getTopicInfoAsync(long topicId, IAsyncCallback<ApiDataResult<TopicV2>> callback) {
		String url = String.format("%s/mapi_topic/getTopicInfo?tid=%s",
                DeployHelper.getAPI(), topicId+"");
		return new AsyncResult(getApiDataResult(url, null, TopicV2.class, callback));
	}

	/**
	 * Every argument goes into the query string as decimal text, in the order the format string
	 * lists them.
	 */
	public IAsyncResult getTopicListAsync(long groupId, int type, int pageIndex,
										  int pageSize, int totalRecordCount, int isMy, int newVersion, int isHonour,
										  IAsyncCallback<ApiDataResult<TopicV2List>> callback) {
		String url = String.format("%s/mapi_topic/getTopicInfoList?groupId=%s&type=%s&pageIndex=%s&pageSize=%s&totalRecordCount=%s&isMy=%s&newVersion=%s&isHonour=%s",
				DeployHelper.getAPI(), groupId+"",type+"", pageIndex+"",pageSize+"",totalRecordCount+"",isMy+"",newVersion+"",isHonour+"");
		return new AsyncResult(getApiDataResult(url, null, TopicV2List.class, callback));
	}

	/**
	 * Paged comments from the newer topic endpoint.
	 */
	public IAsyncResult getTopicCommentListAsync(long topicId, int pageIndex, int pageSize, int totalRecordCount, IAsyncCallback<ApiDataResult<CommentV2List>> callback) {
		String url = String.format("%s/mapi_topic/getTopicCommentList?topicId=%s&pageIndex=%s&pageSize=%s&totalRecordCount=%s",
                DeployHelper.getAPI(),topicId+"",pageIndex+"",pageSize+"",totalRecordCount);
		return new AsyncResult(getApiDataResult(url, null, CommentV2List.class, callback));
	}

	/**
	 * Shares an item into a group and returns the new topic id. The item id is already a String,
	 * so the appended empty string changes nothing except turning null into the text null.
	 */
	public IAsyncResult shareToCircleAsync(long groupId, String title,int type,
										   String tid,IAsyncCallback<ApiDataResult<Long>> callback) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("groupid", groupId+"");
		param.put("message", title);
		param.put("type", type+"");
		param.put("id", tid+"");
        String url = DeployHelper.getAPI()+"/mapi_circle/shareToCircle";
		return new AsyncResult(getSimpleApiDataResult(url, param, "topicid", Long.class, callback));
	}

	/**
	 * 获取学期列表
     */
	public IAsyncResult getSemesterListAsync(
			IAsyncCallback<ApiDataResult<List<ChildSemesterInfo>>> callback) {
		// Semesters come back under the childs key.
		String url = String.format("%s/mapi_growup/getSemesterList",
				DeployHelper.getAPI());
		return new AsyncResult(getListApiDataResult(url, null, "childs", ChildSemesterInfo.class, callback));
	}

	/**
	 * 获取成长报告表征
     */
	public IAsyncResult getChildsImpressAsync(long childId,String endTs,
                                              IAsyncCallback<ApiDataResult<ChildRadar>> callback) {
		// endTs is inserted as given, without encoding.
		String url = String.format("%s/mapi_growup/getChildsImpress?childId=%s&endTs=%s",
                DeployHelper.getAPI(), childId+"",endTs);
		return new AsyncResult(getApiDataResult(url, null, ChildRadar.class, callback));
	}

	/**
	 * Tags of one child for one impression.
	 */
	public IAsyncResult getChildTagsAsync(long childId, int impressId,
                                          IAsyncCallback<ApiDataResult<ChildTags>> callback) {
		String url = String.format("%s/mapi_growup/getChildTags?childId=%s&impressId=%s",
                DeployHelper.getAPI(), childId+"",impressId+"");
		return new AsyncResult(getApiDataResult(url, null, ChildTags.class, callback));
	}

	/**
	 * Tags of all children of the given parent, read from childs.
	 */
	public IAsyncResult getChildsTagsAsync(long uid,
                                           IAsyncCallback<ApiDataResult<List<ChildTags>>> callback) {
		String url = String.format("%s/mapi_growup/getChildsTags?parentId=%s",
                DeployHelper.getAPI(), uid+"");
		return new AsyncResult(getListApiDataResult(url, null, "childs", ChildTags.class, callback));
	}

	public IAsyncResult getTagStatisticAsync(long tagId, long groupId,String enTs,
											 IAsyncCallback<ApiDataResult<List<TagScales>>> callback) {
		// Scales come back under the scales key; enTs is sent as endTs without encoding.
		String url = String.format("%s/mapi_growup/getTagStatistic?id=%s&groupId=%s&endTs=%s", DeployHelper.getAPI(), tagId+"",groupId+"", enTs);
		return new AsyncResult(getListApiDataResult(url, null, "scales", TagScales.class, callback));
	}

	/**
	 * Ids are joined with commas by TextUtils.join, so [3, 8] becomes "3,8".
	 */
	public IAsyncResult getGroupChatInfoByIDAsync(List<Long> gids,
			IAsyncCallback<ApiDataResult<List<ChatGroup>>> callback) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("gids", TextUtils.join(",", gids));
		String url = DeployHelper.getAPI()+"/sxim/getGroupChatInfoByID";
		return new AsyncResult(getListApiDataResult(url, param, "data", ChatGroup.class, callback));
	}

	/**
	 * Sends an empty parameter map; the chat groups are read from the data key.
	 */
	public IAsyncResult getGroupsAsync(
			IAsyncCallback<ApiDataResult<List<ChatGroup>>> callback) {
		Map<String, String> param = new HashMap<String, String>();
		String url = DeployHelper.getAPI()+"/sxim/getGroups";
		return new AsyncResult(getListApiDataResult(url, param, "data", ChatGroup.class, callback));
	}

	/**
	 * Same id joining as getGroupChatInfoByIDAsync, returning version data per group.
	 */
	public IAsyncResult getGroupChatVersionByID(List<Long> gids,
			IAsyncCallback<ApiDataResult<List<ChatGroup>>> callback) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("gids", TextUtils.join(",", gids));
		String url = DeployHelper.getAPI()+"/sxim/getGroupChatVersionByID";
		return new AsyncResult(getListApiDataResult(url, param, "data", ChatGroup.class, callback));
	}

	/**
	 * Public account ids are joined with commas and sent as pids.
	 */
	public IAsyncResult getPubAccountInfoByIDAsync(List<Long> pids, IAsyncCallback<ApiDataResult<List<PublishAccount>>> callback) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("pids", TextUtils.join(",", pids));
		String url = DeployHelper.getAPI()+"/sxim/getPubAccountInfoByID";
		return new AsyncResult(getListApiDataResult(url, param, "data", PublishAccount.class, callback));
	}

	/**
	 * A beginId of -1 leaves id out, so the server picks the starting point; any other value,
	 * including 0, is sent.
	 */
	public IAsyncResult getMessageListAsync(long sessionId, long beginId, int size,
			IAsyncCallback<ApiDataResult<List<IMPack>>> callback) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("sessionid", sessionId + "");
		if (beginId != -1) {
			param.put("id", beginId + "");
		}
		param.put("size", size + "");
		String url = DeployHelper.getAPI()+"/sxim/getMessageList";
		return new AsyncResult(getListApiDataResult(url, param, "data", IMPack.class, callback));
	}

	/**
	 * Sessions of the current user, read from data.
	 */
	public IAsyncResult getSessionsAsync(IAsyncCallback<ApiDataResult<List<IMPack>>> callback) {
		Map<String, String> param = new HashMap<String, String>();
		String url = DeployHelper.getAPI()+"/sxim/getSessions";
		return new AsyncResult(getListApiDataResult(url, param, "data", IMPack.class, callback));
	}

	/**
	 * Uploads a group chat icon with module im and type glogo. The wrapper is built without a
	 * delegate, so onError is forwarded by hand and only the first result entry, or null, is
	 * passed on.
	 */
	public IAsyncResult uploadGroupChatIconAsync(File iconFile, final IAsyncCallback<ApiDataResult<UploadAttachResult>> complete) {
		List<File> files = new ArrayList<File>();
		files.add(iconFile);
		return uploadAttachAsync(files, "im", "glogo", new AsyncCallbackWrapper<ApiDataResult<UploadAttachResult[]>>() {
			@Override
			public void onComplete(ApiDataResult<UploadAttachResult[]> result) {
				ApiDataResult<UploadAttachResult> newResult = new ApiDataResult<UploadAttachResult>();
				newResult.data = result.data != null && result.data.length > 0 ? result.data[0] : null;
				complete.onComplete(newResult);
			}

			@Override
			public void onError(ErrorInfo error) {
				complete.onError(error);
			}
		});
	}

	/**
	 * Creates a group chat; name and image are sent only when non-empty, and members always go as
	 * a Gson JSON array.
	 */
	public IAsyncResult createGroupChatAsync(String name, String image, List<ChatGroup.ChatGroupMember> members,
			IAsyncCallback<ApiDataResult<ChatGroup>> callback) {
		Gson gson = new Gson();
		Map<String, String> param = new HashMap<String, String>();
		if (!TextUtils.isEmpty(name)) {
			param.put("name", name);
		}
		if (!TextUtils.isEmpty(image)) {
			param.put("image", image + "");
		}
		param.put("members", gson.toJson(members));

		String url = DeployHelper.getAPI()+"/sxim/createGroupChat";
		return new AsyncResult(getApiDataResult(url, param, "data", ChatGroup.class, callback));
	}

	/**
	 * Deletes a group chat by gid.
	 */
	public IAsyncResult dropGroupChatAsync(long gid, IAsyncCallback<ApiResult> callback) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("gid", gid + "");

		String url = DeployHelper.getAPI()+"/sxim/dropGroupChat";
		return new AsyncResult(getApiResult(url, param, callback));
	}

	/**
	 * Renames or re-images a group chat; empty values are left out, so the server keeps the old
	 * ones.
	 */
	public IAsyncResult setGroupChatAsync(long gid, String name, String image,
			IAsyncCallback<ApiDataResult<ChatGroup>> callback) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("gid", gid + "");
		if (!TextUtils.isEmpty(name)) {
			param.put("name", name);
		}
		if (!TextUtils.isEmpty(image)) {
			param.put("image", image);
		}

		String url = DeployHelper.getAPI()+"/sxim/setGroupChat";
		return new AsyncResult(getApiDataResult(url, param, "data", ChatGroup.class, callback));
	}

	/**
	 * Members to add go as a Gson JSON array.
	 */
	public IAsyncResult groupChatAddMemberAsync(long gid, List<ChatGroup.ChatGroupMember> members,
			IAsyncCallback<ApiDataResult<ChatGroup>> callback) {
		Gson gson = new Gson();
		Map<String, String> param = new HashMap<String, String>();
		param.put("gid", gid + "");
		param.put("members", gson.toJson(members));

		String url = DeployHelper.getAPI()+"/sxim/groupChatAddMember";
		return new AsyncResult(getApiDataResult(url, param, "data", ChatGroup.class, callback));
	}

	/**
	 * Members to remove go as a Gson JSON array.
	 */
	public IAsyncResult groupChatRemoveMemberAsync(long gid, List<ChatGroup.ChatGroupMember> members,
			IAsyncCallback<ApiDataResult<ChatGroup>> callback) {
		Gson gson = new Gson();
		Map<String, String> param = new HashMap<String, String>();
		param.put("gid", gid + "");
		param.put("members", gson.toJson(members));

		String url = DeployHelper.getAPI()+"/sxim/groupChatRemoveMember";
		return new AsyncResult(getApiDataResult(url, param, "data", ChatGroup.class, callback));
	}

	/**
	 * Sets one member's nickname in a group chat.
	 */
	public IAsyncResult groupChatSetMemberNameAsync(long gid, long uid, String chatMemberName,
			IAsyncCallback<ApiDataResult<ChatGroup>> callback) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("gid", gid + "");
		param.put("uid", uid + "");
		param.put("nickname", chatMemberName);

		String url = DeployHelper.getAPI()+"/sxim/groupChatSetMember";
		return new AsyncResult(getApiDataResult(url, param, "data", ChatGroup.class, callback));
	}

	public IAsyncResult getInteractiveMetadataAsync(String dcid,
			IAsyncCallback<ApiDataResult<List<Metadata>>> callback) {
		// dcid is inserted as given into the query string.
		String url = String.format("%s/mapi_wecourse/getCourse?id=%s", DeployHelper.getAPI(), dcid);
		return new AsyncResult(getListApiDataResult(url, null, "list", Metadata.class, callback));
	}

	/**
	 * The caller supplies the complete URL; it is not prefixed with the API base.
	 */
	public IAsyncResult getReplayDataAsync(String url,
			IAsyncCallback<ApiDataResult<List<Message>>> callback) {
		return new AsyncResult(getListApiDataResult(url, null, "list", Message.class, callback));
	}

	/**
	 * Also takes a complete URL from the caller; requestId goes under sender and message under
	 * msg.
	 */
	public IAsyncResult uploadUserBehaviorAsync(String url, long type, long requestId, long position, String message, IAsyncCallback<ApiResult> callback) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("type", type + "");
		param.put("sender", requestId + "");
		param.put("position", position + "");
		param.put("msg", message);
		return new AsyncResult(getApiResult(url, param, callback));
	}

	/**
	 * Complete URL from the caller; only position and text are sent.
	 */
	public IAsyncResult uploadChatAsync(String url, long position, String content, IAsyncCallback<ApiResult> callback) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("position", position + "");
		param.put("msg", content);
		return new AsyncResult(getApiResult(url, param, callback));
	}

	/**
	 * Complete URL from the caller; json is sent as one string field named data.
	 */
	public IAsyncResult uploadInteractiveResult(String url, String id, String json, IAsyncCallback<ApiResult> callback) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("id", id);
		param.put("data", json);
		return new AsyncResult(getApiResult(url, param, callback));
	}

	/**
	 * Looks up the master side of a peer-to-peer course by its uuid.
	 */
	public IAsyncResult getP2pMasterAsync(String masterUuid, IAsyncCallback<ApiDataResult<P2PCourseInfo>> callback) {
		Map<String, String> param=new HashMap<>();
		param.put("master_uuid", masterUuid);
		String url = String.format("%s/mapi_wecourse/p2pGetMaster", DeployHelper.getAPI());
		return new AsyncResult(getApiDataResult(url, param, "data", P2PCourseInfo.class, callback));
	}

	/**
	 * Binds a TV using the token it showed.
	 */
	public IAsyncResult bindTvAsync(String token, IAsyncCallback<ApiResult> callback) {
		Map<String, String> param=new HashMap<>();
		param.put("token", token);
		String url = String.format("%s/api_tv/bindTV", DeployHelper.getAPI());
		return new AsyncResult(getApiResult(url, param, callback));
	}

	/**
	 * dcid and slave_uuid are inserted into the query string without encoding.
	 */
	public IAsyncResult getInteractiveMetadataAsync(String dcid, String slave_uuid,
			IAsyncCallback<ApiDataResult<List<Metadata>>> callback) {
		String url = String.format("%s/mapi_wecourse/getCourse?id=%s&slave_uuid=%s", DeployHelper.getAPI(), dcid, slave_uuid);
		return new AsyncResult(getListApiDataResult(url, null, "list", Metadata.class, callback));
	}

	public IAsyncResult exitCourseAsync(String dcid, String slave_uuid, IAsyncCallback<ApiResult> callback) {
		// A null or empty uuid becomes "", so the URL ends in slave_uuid= instead of
		// slave_uuid=null.
		if (TextUtils.isEmpty(slave_uuid)) {
			slave_uuid = "";
		}

		String url = String.format("%s/mapi_wecourse/exitCourse?id=%s&slave_uuid=%s", DeployHelper.getAPI(), dcid, slave_uuid);
		return new AsyncResult(getApiResult(url, null, callback));
	}

	/**
	 * @param sceneInfo 场景说明
     */
	public IAsyncResult getRedpackAmountsAsync(int scene, String sceneInfo, IAsyncCallback<ApiDataResult<RedPackAmountList>> callback) {
		// sceneInfo is URL-encoded; scene is a number and goes as is.
		String url = String.format("%s/api_account/getRedpackAmounts?scene=%s&sceneInfo=%s",
                DeployHelper.getAPI(), scene+"", getUrlEncoderString(sceneInfo));
		return new AsyncResult(getApiDataResult(url, null, "data", RedPackAmountList.class, callback));
	}

	/**
	 * Sends a red packet payment. money goes through double-to-string, so 5 becomes "5.0";
	 * clientType is fixed at 1.
	 */
	public IAsyncResult getRedpackTransferAsync(String toUidlist, double money,int payChannel, int scene,
			String sceneInfo, String remarkMessage, IAsyncCallback<ApiDataResult<RedPackPay>> callback) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("toUid", toUidlist);
		param.put("amount", money+"");
		param.put("payChannel", payChannel+"");
		param.put("clientType", "1");
		param.put("scene", scene+"");
		param.put("sceneInfo", sceneInfo);
		param.put("remark", remarkMessage);
        String url = DeployHelper.getAPI()+"/api_account/redpackTransfer";
		return new AsyncResult(getApiDataResult(url, param, "data", RedPackPay.class, callback));
	}

	public IAsyncResult getIschoolNotifyListAsync(int offset, int size, String scene,
			IAsyncCallback<ApiDataResult<List<IschoolNotify>>> callback) {
		// Offset and size are path segments; scene goes under classify without encoding.
		String url = String.format("%s/ischoolapi/getNotify/%s/%s?classify=%s", DeployHelper.getAPI(), offset, size, scene);
		return new AsyncResult(getListApiDataResult(url, null, "list", IschoolNotify.class, callback));
	}

	public IAsyncResult getIschoolRegisterAvatarAsync(
			IAsyncCallback<ApiDataResult<List<IschoolRegInfo>>> callback) {
		// Registration records of the current user.
		String url = String.format("%s/ischoolapi/getRegister", DeployHelper.getAPI());
		return new AsyncResult(getListApiDataResult(url, null, "list", IschoolRegInfo.class, callback));
	}

	public IAsyncResult getIschoolLiveVidioListAsync(
			IAsyncCallback<ApiDataResult<List<IscoolLiveVidioItem>>> callback) {
		// Camera list for live video.
		String url = String.format("%s/ischoolapi/getCameraList", DeployHelper.getAPI());
		return new AsyncResult(getListApiDataResult(url, null, "list", IscoolLiveVidioItem.class, callback));
	}

	/**
	 * image, stuNum and cardnum are left out when empty; String.isEmpty is called on each, so all
	 * three must be non-null.
	 */
	public IAsyncResult setIschoolRegisterAvatarAsync(long uid, long sid, String image,String stuNum,String cardnum, IAsyncCallback<ApiResult> callback) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("uid", uid+"");
		param.put("sid", sid + "");
		if(!image.isEmpty())
			param.put("image", image);
		if(!stuNum.isEmpty())
			param.put("stuNum", stuNum);
		if(!cardnum.isEmpty())
			param.put("cardnum", cardnum);
		String url = String.format("%s/ischoolapi/setRegister", DeployHelper.getAPI());
		return new AsyncResult(getApiResult(url, param, callback));
	}

	public IAsyncResult getDiscoverInfoV2NewAsync(
			IAsyncCallback<ApiDataResult<DiscoverInfoNew>> callback) {
		// Newer discover endpoint whose model sits under the data key.
		String url = DeployHelper.getAPI() + "/mapi_app/getDiscoverInfoV2";
		return new AsyncResult(getApiDataResult(url, null, "data", DiscoverInfoNew.class, callback));
	}

	public IAsyncResult getTopicPraiseUsersAsync(long topicId, boolean sortAsc,
												 IAsyncCallback<ApiDataResult<PraiseUserList>> callback) {
		// Locale.CHINA fixes the digits used by %d. reverse is 0 when sortAsc is true and 1
		// otherwise.
		String url = String.format(Locale.CHINA, "%s/mapi_topic/getTopicPraise?topicId=%s&reverse=%d",
				DeployHelper.getAPI(), topicId, sortAsc ? 0 : 1);
		return new AsyncResult(getApiDataResult(url, null, "data", PraiseUserList.class, callback));
	}

	public IAsyncResult getTopicSubjectListAsync(long groupId,
			IAsyncCallback<ApiDataResult<TopicSubjectList>> callback) {
		// Subjects of topics in one group.
		String url = String.format("%s/mapi_topic/getTopicSubjectList?groupId=%s",
                DeployHelper.getAPI(), groupId);
		return new AsyncResult(getApiDataResult(url, null, "data", TopicSubjectList.class, callback));
	}

	public IAsyncResult getClassChildInfoListAsync(long groupId,
			IAsyncCallback<ApiDataResult<ChildList>> callback) {
		// Children of one class.
		String url = String.format("%s/mapi_user/getClassChildInfoList?groupId=%s", DeployHelper.getAPI(), groupId);
		return new AsyncResult(getApiDataResult(url, null, "data", ChildList.class, callback));
	}

	public IAsyncResult getClassListAsync(IAsyncCallback<ApiDataResult<ClassListModel>> callback) {
		// Classes of a teacher, mapped into ClassListModel.
		String url = String.format("%s/api_group/getTeacherClassList", DeployHelper.getAPI());
		return new AsyncResult(getApiDataResult(url, null, "data", ClassListModel.class, callback));
	}

	public IAsyncResult setSwitchStatus(String deviceId,String isChoolStatus,IAsyncCallback<ApiResult> callback) {
		Map<String, String> param = new HashMap<>();
		// Stores a switch value for a device id given by the caller, not read from OSUtil.
		param.put("deviceId", deviceId);
		param.put("ischool", isChoolStatus);
		String url = String.format("%s/ischoolapi/setSwitchStatus", DeployHelper.getAPI());
		return new AsyncResult(getApiResult(url, param, callback));
	}

	public IAsyncResult getSwitchStatus(String deviceId,IAsyncCallback<ApiDataResult<SwitchStatusModel>> callback) {
		Map<String, String> param = new HashMap<>();
		// Reads the switch value for the given device id.
		param.put("deviceId", deviceId);
		String url = String.format("%s/ischoolapi/getSwitchStatus", DeployHelper.getAPI());
		return new AsyncResult(getApiDataResult(url, param, "data", SwitchStatusModel.class, callback));
	}

    /*
     * 获取手写数据
     * */
    public IAsyncResult getHandwritingImageAsync(String url, IAsyncCallback<ApiDataResult<Message>> callback) {
        // url is a path appended to the API base, so it must start with a slash.
        String url2 = DeployHelper.getAPI()+url;
		return new AsyncResult(getApiDataResult(url2, null, "data", Message.class, callback));
    }

    public IAsyncResult grabRedpacketAsync(String url, int id, IAsyncCallback<ApiDataResult<Integer>> callback) {
	    // url is a path appended to the API base; the packet id goes under rpId and an Integer
	    // comes back from result.
	    String url2 = DeployHelper.getAPI() + url;
		Map<String, String> param = new HashMap<String, String>();
		param.put("rpId", id+"");
		return new AsyncResult(getSimpleApiDataResult(url2, param, "result", Integer.class, callback));
    }

    public IAsyncResult getMyRedpacketGrabDetailAsync(int id, IAsyncCallback<ApiDataResult<RedpackInfo>> callback) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("rpId", id+"");
		String url = String.format("%s/api_redpacket/getMyRedpacketGrabDetail",
                DeployHelper.getAPI());
		// Passes null as the data key, which tells getApiDataResult where to read the model from;
		// its handling of null is not visible here.
		return new AsyncResult(getApiDataResult(url, param, null, RedpackInfo.class,callback));
    }

    public IAsyncResult getChildInfoDetail(long userId, IAsyncCallback<ApiDataResult<ChildInfoDetailModel>> callback){
		// Detail of one child by user id.
		String url = DeployHelper.getAPI()+"/mapi_user/getChildInfoDetail?userId="+userId;
		return new AsyncResult(getApiDataResult(url, null, ChildInfoDetailModel.class, callback));
	}

    /**
     * Paged payment history of a child at one school.
     */
    public IAsyncResult getChildChargeHistory(long userId,long schoolId,int pageIndex,int pageSize,
                                              IAsyncCallback<ApiDataResult<ChargeHistoryModel>> callback){
        String url = DeployHelper.getAPI()+"/mapi_user/getChildChargeHistory";
        Map<String, String> param = new HashMap<String, String>();
        param.put("userId", userId + "");
		param.put("schoolId",schoolId+"");
		param.put("pageIndex", pageIndex + "");
		param.put("pageSize", pageSize + "");
        return new AsyncResult(getApiDataResult(url, param, ChargeHistoryModel.class, callback));
    }

    public IAsyncResult setIdentifyImage(String uid,String imageUrl,int angle,IAsyncCallback<ApiResult> callback){
    	String url = DeployHelper.getAPI()+"/ischoolapi/setIdentifyImage";
		Map<String, String> param = new HashMap<String, String>();
		// uid arrives as a String and is sent unchanged; angle goes as its decimal text.
		param.put("uid",uid);
		param.put("image",imageUrl);
		param.put("angle",angle+"");
		return new AsyncResult(getApiResult(url, param, callback));
	}

	public IAsyncResult getIdentifyImage(String uid,IAsyncCallback<ApiDataResult<IdentifyImageList>> callback){
		String url = DeployHelper.getAPI()+"/ischoolapi/getIdentifyImage";
		Map<String, String> param = new HashMap<String, String>();
		// Identify images of one user, read from data.
		param.put("uid",uid);
		return new AsyncResult(getApiDataResult(url, param, "data", IdentifyImageList.class, callback));
	}

	public IAsyncResult getTeacherCommentAsync(long archive_id,long student_id,IAsyncCallback<ApiDataResult<List<TeacherComment>>> callback){
		String url = DeployHelper.getAPI()+"/mapi_score/getArchiveTeacherComment";
		Map<String, String> param = new HashMap<String, String>();
		// Teacher comments for one archive and student.
		param.put("archive_id",archive_id+"");
		param.put("student_id",student_id+"");
		return new AsyncResult(getListApiDataResult(url, param, "data", TeacherComment.class, callback));
	}

	public IAsyncResult getTeacherSchoolListAsync(IAsyncCallback<ApiDataResult<TeacherSchoolListModel>> callback) {
		// Schools of a teacher.
		String url = String.format("%s/api_group/getTeacherSchoolList", DeployHelper.getAPI());
		return new AsyncResult(getApiDataResult(url, null, "data", TeacherSchoolListModel.class, callback));
	}

	public IAsyncResult getChildSchoolServerAsync(String sid, IAsyncCallback<ApiDataResult<ChildSchoolServer>> callback) {
		String url = String.format("%s/ischoolapi/childGetSchoolServer", DeployHelper.getAPI());
		Map<String, String> param = new HashMap<String, String>();
		// School server of a child's school, by sid.
		param.put("sid", sid);
		return new AsyncResult(getApiDataResult(url, param, "data", ChildSchoolServer.class, callback));
	}

	/**
	 * Looks up users of a school. The uid list is joined with commas after removing the trailing
	 * one, so [4, 9] becomes "4,9", and an empty or null list sends an empty string.
	 */
	public IAsyncResult getUserInfoAsync(List<Long> uid,String sid,IAsyncCallback<ApiDataResult<List<UserInfoList.UserInfoModel>>> callback) {
		String url = String.format("%s/ischoolapi/getUserInfo", DeployHelper.getAPI());
		StringBuilder userId = new StringBuilder();
		if (null == uid || uid.size() == 0) {
			userId.append("");
		} else {
			for (Long u : uid) {
				userId.append(u + ",");
			}
			userId.deleteCharAt(userId.length() - 1);
		}
		Map<String, String> param = new HashMap<String, String>();
		param.put("uid", userId.toString());
		param.put("sid", sid);
		return new AsyncResult(getListApiDataResult(url, param, "list", UserInfoList.UserInfoModel.class, callback));
	}

	/**
	 * Same endpoint with the uid list already joined by the caller.
	 */
	public IAsyncResult getUsersInfoAsync(String uid,String sid,IAsyncCallback<ApiDataResult<List<UserInfoList.UserInfoModel>>> callback) {
		String url = String.format("%s/ischoolapi/getUserInfo", DeployHelper.getAPI());
		Map<String, String> param = new HashMap<String, String>();
		param.put("uid", uid);
		param.put("sid", sid);
		return new AsyncResult(getListApiDataResult(url, param, "list", UserInfoList.UserInfoModel.class, callback));

	}

	/**
	 * 人脸识别
	 */
	public IAsyncResult getFaceRecognitionAsync(File attachFile,String sid, IAsyncCallback<JSONObject> callback) {
		// Sends an image to the face recognition server at the address set by setAddress, over
		// plain HTTP, with sid as the first path segment. An empty address is only logged, and the
		// URL is built from it as it is; the raw JSON reply goes to the callback.
		if(TextUtils.isEmpty(address)){
			Log.e(TAG, "getFaceRecognitionAsync: 人脸识别服务器地址为空");
		}
		String url = "http://"+address +"/" + sid +"/0/recong.do";
		WebFormData form = new WebFormData();
		form.setField("image", attachFile);
		return new AsyncResult(getJsonObjectAsync(url, form, callback));
	}

	/**
	 * 人脸识别服务器的地址
     */
	public String getAddress() {
		// Host, and port if included, of the face recognition server; set from outside, not loaded
		// from any config.
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
	/**
	 * Stays null until setAddress is called, and is not saved with the session.
	 */
	private String address;

	public IAsyncResult getUserSchoolListAsync(IAsyncCallback<ApiDataResult<List<TeacherSchoolListModel.SchoolInfo>>> callback) {
		// Schools linked to the current user.
		String url = DeployHelper.getAPI() + "/api_group/getUserSchoolList";
		return new AsyncResult(getListApiDataResult(url, null, "list", TeacherSchoolListModel.SchoolInfo.class, callback));
	}

	public IAsyncResult getActionListAsync(String uid,String sid, int type, int start,IAsyncCallback<ApiDataResult<List<ActionModel.ActionItem>>> callback) {
		String url = DeployHelper.getAPI() + "/api_actions/getActions";
		Map<String, String> param = new HashMap<String, String>();
		// uid and sid are Strings and are sent unchanged; type and start go as decimal text.
		param.put("uid", uid);
		param.put("sid", sid);
		param.put("type", type + "");
		param.put("start", start + "");
		return new AsyncResult(getListApiDataResult(url, param, "list", ActionModel.ActionItem.class, callback));
	}

	public IAsyncResult getMyAppObjectAsync(long groupId, IAsyncCallback<ApiDataResult<List<NewMenuModel>>> callback) {
		String url = DeployHelper.getAPI() + "/api_app_object/getMyAppObject";
		Map<String, String> param = new HashMap<String, String>();
		// The group id goes under gid.
		param.put("gid", groupId+"");
		return new AsyncResult(getListApiDataResult(url, param, "list", NewMenuModel.class, callback));
	}

	public IAsyncResult getNewAdAsync(String type, long groupId, IAsyncCallback<ApiDataResult<List<NewAdModel>>> callback) {
		// type becomes a path segment, so it must be a plain placement name; retver is fixed at 1.
		String url = DeployHelper.getAPI() + "/mapi/adv/"+type+"?groupid="+groupId+"&retver=1";
		return new AsyncResult(getListApiDataResult(url, null, "list", NewAdModel.class, callback));
	}

	/**
	 * @param sessionId 会话ID
	 * @param messageId 消息ID
     */
	public IAsyncResult deleteSession(String sessionId, long messageId,IAsyncCallback<ApiResult> callback){
		// Deletes a chat session up to the given message id.
		String url = DeployHelper.getAPI() + "/sxim/deleteSession";
		Map<String, String> param = new HashMap<String, String>();
		param.put("sessionId", sessionId);
		param.put("messageId", messageId+"");
		return new AsyncResult(getApiResult(url, param,  callback));
	}

	/**
	 * First stage of the CM login on the SSO host. The password is passed through
	 * StringUtils.encryptionBase64 and confuse carries the current time in milliseconds. type is 2
	 * for parent builds and 1 for all others, including the master build, unlike getAppPlatform,
	 * which gives each build its own tag.
	 */
	public IAsyncResult loginSSOAsync(String userName, String userPassword,
									  IAsyncCallback<ApiDataResult<SSOModel>> callback){

		// The host is the www subdomain of DeployHelper's domain, which a successful login can
		// change through the deploy block.
		String url = "https://www."+DeployHelper.getDomain()+"/sso/app/login";
		Map<String, String> param = new HashMap<String, String>();
		param.put("username", userName);
		param.put("password",StringUtils.encryptionBase64(userPassword));

		//添加时间戳
		param.put("confuse",System.currentTimeMillis()+"");

		if (ProjectVersion.isParent()) {
			param.put("type", "2");
		}else {
			param.put("type", "1");
		}
		return new AsyncResult(getApiDataResult(url, param, "data", SSOModel.class, callback));
	}

	/**
	 * Exchanges the SSO token saved by the login flow for a fresh SSOModel, so it needs an earlier
	 * SSO login that stored the token in AppConfig.
	 */
	public IAsyncResult getSSOTokenAsync(IAsyncCallback<ApiDataResult<SSOModel>> callback) {
		String url = "https://sso."+DeployHelper.getDomain()+"/sso/app/token";
		Map<String, String> param = new HashMap<String, String>();
		param.put("ssotoken", AppConfig.getInstance().getSSOToken());
		return new AsyncResult(getApiDataResult(url, param, "data", SSOModel.class, callback));
	}

	/**
	 * Reads the study list from the tv host for an account name; pageNo is sent as decimal text.
	 */
	public IAsyncResult getLearnBagAsync(String userName, int pageNo, IAsyncCallback<ApiDataResult<LearnBagModel>> callback) {
		String url = "https://tv."+DeployHelper.getDomain()+"/Mainbo/Studybag/getStudyList";
		Map<String, String> param = new HashMap<String, String>();
		param.put("account", userName);
		param.put("pageNo",pageNo+"");
		return new AsyncResult(getApiDataResult(url, param, "data", LearnBagModel.class, callback));
	}

	/**
	 * Keeps the logged-in user and interface config in the config file named app_session. Each is
	 * stored as one string property made by SerializableUtil, so both model classes must be
	 * serializable by it.
	 */
	private static class SessionConfig extends ConfigFileBase {
		private static final String CURRENT_USER = "current_user";
		private static final String INTERFACE_CONFIG = "interface_config";
		/**
		 * init() from ConfigFileBase runs here so the file is loaded before readSession reads any
		 * property.
		 */
		public SessionConfig() {
			init();
		}

		@Override
		protected String getConfigFilePath() {
			return "app_session";
		}

		/**
		 * Writes both fields, including nulls, then saves the file. It is called only after a
		 * successful login, while logout clears the file instead.
		 */
		public void saveSession(AppService self) {
			setProperty(CURRENT_USER, SerializableUtil.objectToString(self.mCurrentUser));
			setProperty(INTERFACE_CONFIG, SerializableUtil.objectToString(self.mInterfaceConfig));
			save();
		}

		/**
		 * Overwrites both fields from the file; a missing property deserializes to whatever
		 * stringToObject returns for null. It returns true only when both the user and the config
		 * came back non-null.
		 */
		public boolean readSession(AppService self) {
			self.mCurrentUser = (LoginUser) SerializableUtil.stringToObject(getProperty(CURRENT_USER, (String) null));
			self.mInterfaceConfig = (ConfigInfo) SerializableUtil.stringToObject(getProperty(INTERFACE_CONFIG, (String) null));

			return self.mCurrentUser != null && self.mInterfaceConfig != null;
		}
	}
}
