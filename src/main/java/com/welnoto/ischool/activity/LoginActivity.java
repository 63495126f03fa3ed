/*
 * Drives the sign-in screen: it pre-fills and automatically submits the last stored credentials,
 * or submits what the user types. After a successful login it chains an optional upgrade prompt,
 * the profile and class-list fetches, a merge of that list into the per-user database, saving the
 * credentials and choosing the current class, then opens either the home screen or a once-per-day
 * activation notice. Each network step reports through an IAsyncCallback. The autoLogin flag
 * carried down the chain decides whether progress is shown by the shared loading indicator or by
 * an IndexDialog, and each error branch closes whichever one was opened. The callbacks share
 * mAsyncResult, activatedNotice, mCurrentGroup and groups.
 */
package com.welnoto.ischool.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.tencent.bugly.crashreport.CrashReport;
import com.welnoto.ischool.App;
import com.welnoto.ischool.R;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.biz.StateManager;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.IAsyncResult;
import com.welnoto.ischool.common.Toasty;
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.config.UserConfig;
import com.welnoto.ischool.db.DataSyncService;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.model.LoginUser;
import com.welnoto.ischool.model.UserProfile;
import com.welnoto.ischool.mvp.module.home.HomeActivity;
import com.welnoto.ischool.util.ContactsHelper;
import com.welnoto.ischool.util.DownloadFile;
import com.welnoto.ischool.util.IMMLeaks;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.LogUtils;
import com.welnoto.ischool.util.StatusBarHelper;
import com.welnoto.ischool.util.TimeUtils;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.util.UpdateUtil;
import com.welnoto.ischool.util.ViewUtil;
import com.welnoto.ischool.view.IndexDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LoginActivity extends ActivityBase {

	private static final String TAG = "LoginActivity";

	@BindView(R.id.edit_username)EditText mUsername;
	@BindView(R.id.edit_password)EditText mPassword;
	/**
	 * Handle of the login request, kept so onDestroy can cancel it; it stays null until login has
	 * run once, and the group and profile requests are not stored here.
	 */
	public IAsyncResult mAsyncResult;


	/**
	 * Request code for GuideActivity; when that result arrives, onActivityResult runs autoLogin
	 * again.
	 */
	public static final int EXTRA_CODE_START_GUIDE_RESULT = 100;

	/**
	 * 是不是初次启动APP
	 */
	private boolean isFirstShow = true;


	/**
	 * Same value as the literal extra key that onCreate reads.
	 */
	public static final String ISFIRSTSHOW_FLAG = "isfirst";


	/**
	 * 未发激活通知时，当天首次登录成功跳转到激活提示页
	 */
	private boolean activatedNotice = false;

	private Group mCurrentGroup;

	/**
	 * Working copy of the class list, refilled by hasGroup or getGroupListAsync; it is cleared
	 * before each refill so entries don't pile up.
	 */
	private List<Group> groups = new ArrayList<>();

	@Override
    protected int setStatusBarColor() {
        // Asks each vendor helper and the generic one for dark status-bar icons, then returns the
        // bar's background color.
        StatusBarHelper.MIUISetStatusBarLightMode(this.getWindow(), true);
        StatusBarHelper.FlymeSetStatusBarLightMode(this.getWindow(), true);
        StatusBarHelper.SetStatusBarLightMode6(this);
        return getResourceColor(R.color.main_bg_color);
    }


	@Override
	protected int getContentViewLayoutID() {
		return R.layout.activity_login_new;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate and cleared in onDestroy, so it stays true for the activity's
		// whole life.
		StateManager.setLoginViewVisibled(true);
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if(intent!=null){
			// Defaults to true, so a launch without the extra shows the intro overlay.
			isFirstShow = intent.getBooleanExtra("isfirst", true);
		}

		if (!RuntimeConfig.getInstance().getBeforeLoginInited()) {
			RuntimeConfig.getInstance().setBeforeLoginInited(true);
		}

		if (isFirstShow) {//每次启动只显示一次过度动画,且到登录页显示第一版本引导页
			IndexDialog indexDialog = new IndexDialog(this);
			indexDialog.show();
			indexDialog.delayDismiss(3000);

			// 判断显示第一版本启动引导页
			if (AppConfig.getInstance().getLastIntroduceVersionCode() < 73) {
				// The handler is created on the main thread, so the guide opens on the UI thread
				// after 3000 ms, the same delay at which the overlay dismisses itself.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						IntentUtil.newIntentForResult(LoginActivity.this, GuideActivity.class ,EXTRA_CODE_START_GUIDE_RESULT);
					}
				}, 3000);
			}

		}

		// Runs whether or not the overlay was shown; with nothing stored it leaves the fields
		// empty.
		autoLogin();

	}

	@Override
	protected void init(Bundle savedInstanceState) {

	}

	@Override
	protected void onDestroy() {
		IMMLeaks.fixFocusedViewLeak(App.getInstance());
		StateManager.setLoginViewVisibled(false);
		super.onDestroy();
		// Cancels the login request after the base teardown; the null check covers screens that
		// never started a login.
		if (mAsyncResult != null)
			mAsyncResult.cancel();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// 权限相关
	private static final int PERMISSION_REQUEST_STORAGE = 1;
	private static final int PERMISSION_REQUEST_PHONE_STATE = 2;
	private static final int PERMISSION_REQUEST_FINE_LOCATION = 3;


	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Chains permission requests: a storage result requests phone state if it is missing, and
		// a phone-state result requests fine location, so each dialog waits for the previous one
		// to close. Only whether the next permission is already granted is checked, not
		// grantResults.
		if (requestCode == PERMISSION_REQUEST_STORAGE) {
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.READ_PHONE_STATE},
						PERMISSION_REQUEST_PHONE_STATE);
			}

		} else if (requestCode == PERMISSION_REQUEST_PHONE_STATE) {
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
						PERMISSION_REQUEST_FINE_LOCATION);
			}
		}

	}



	/**
	 * 自动登录 以及 数据初始化
	 */
	private void autoLogin() {
		// A login is sent only when both a stored name and a stored password are non-empty; a name
		// alone is just filled in, with the cursor placed by ViewUtil.
		String lastLoginUserName = AppConfig.getInstance().getLastLoginUserName();
		String lastLoginUserPwd = AppConfig.getInstance().getLastLoginUserPwd();

		if (!TextUtils.isEmpty(lastLoginUserName)) {
			mUsername.setText(lastLoginUserName);
			ViewUtil.setCursorLocation(mUsername);
			if (!TextUtils.isEmpty(lastLoginUserPwd)) {
				mPassword.setText(lastLoginUserPwd);
				ViewUtil.setCursorLocation(mPassword);
				login(lastLoginUserName,lastLoginUserPwd,true);
			}
		}
	}

	/**
	 * The autoLogin flag picks the progress UI: the shared loading indicator for a typed login, a
	 * fresh IndexDialog for an automatic one. Every later callback repeats the same choice so that
	 * the matching indicator is the one closed.
	 */
	private void login(final String username, final String password, final boolean autoLogin) {

		final IndexDialog indexDialog = new IndexDialog(this);
		if (!autoLogin) {
			showLoading(LoginActivity.this);
		} else {
			indexDialog.show();
		}


		// The first-login flag is looked up per username and sent with the request.
		mAsyncResult = AppService.getInstance().loginAsync(username, password, AppConfig.getInstance().getUserIsFirstLogin(username),new IAsyncCallback<ApiResult>() {
			@Override
			public void onError(IAsyncCallback.ErrorInfo info) {
				// Once the activity is finishing, nothing is touched; otherwise the error only
				// closes the progress UI, with no message shown.
				if (!LoginActivity.this.isFinishing()) {
					if (!autoLogin) {
						stopLoading();
					} else {
						indexDialog.delayDismiss(1000);
					}
				}
			}

			@Override
			public void onComplete(ApiResult result) {
				if (!LoginActivity.this.isFinishing()) {
					// Code 0 means success; any other code closes the progress UI and shows
					// resultMsg, or a fixed fallback text when resultMsg is null.
					if (result.resultCode == 0) {
						final LoginUser user = AppService.getInstance().getCurrentUser();
						// Stored in a field because the class-list callback reads it later to
						// choose between the activation notice and the home page.
						activatedNotice = user.activatedNotice;

						// When an upgrade is offered, the login continues only through the
						// dialog's cancel listener; otherwise it continues at once.
						if (user.update != null && user.update.hasUpgrade()) {
							UpdateUtil.showUpDateDialog(user.update, LoginActivity.this, false, new DownloadFile.CancelListenter() {
								@Override
								public void cancel() {
									isActivated(autoLogin, indexDialog, username, password);
								}
							});
						} else {
							isActivated(autoLogin, indexDialog, username, password);
						}


					} else {
						if (!autoLogin) {
							stopLoading();
						} else {
							indexDialog.delayDismiss(1000);
						}

						// 获取错误消息
						String msg = result.resultMsg != null ? result.resultMsg : "未知错误,登录失败";
						ToastyUtil.showError(msg);
					}
				}
			}
		});

	}

	/**
	 * Continues after login. It starts the profile fetch without waiting for it, then fetches the
	 * class list. On success the list is merged locally, credentials are saved, hasGroup picks the
	 * current class and the user is routed onward. Both a transport error and a failed or empty
	 * response close the progress UI and warn that no class data was received.
	 */
	private void isActivated(final boolean autoLogin, final IndexDialog indexDialog, final String username, final String password) {

			getUserProfile();

			AppService.getInstance().getGroupListAsync(new IAsyncCallback<ApiDataResult<List<Group>>>() {
				@Override
				public void onError(IAsyncCallback.ErrorInfo info) {
					if (!autoLogin) {
						stopLoading();
					} else {
						indexDialog.delayDismiss(1000);
					}
					Toasty.warning(LoginActivity.this,"没有获取到班级数据",Toast.LENGTH_SHORT,true).show();

				}

				@Override
				public void onComplete(ApiDataResult<List<Group>> groupData) {
					if (groupData != null && groupData.data != null && groupData.resultCode == 0) {
						saveGroupList(groupData.data, username, password, new LoginFinishListenter() {
							@Override
							public void finish() {
								hasGroup();
								// Without the activation flag, the first successful login of each
								// day per username opens ActivatedNoticeActivity and stores the
								// time; later logins that day go home. Example: stored 23:00
								// yesterday, now 08:00 gives different days, so the notice opens
								// and 08:00 is saved. An absent entry reads as 0.
								if (!activatedNotice) {
									final SharedPreferences sp = getSharedPreferences("IS_DAY_FIRST_LOGIN", Activity.MODE_PRIVATE);
									long LoginDay = sp.getLong(username, 0);
									long currentTime = System.currentTimeMillis();

									if (TimeUtils.isEqualDay(LoginDay, currentTime)) {
										toHomePage(autoLogin, indexDialog);
									} else {
										sp.edit().putLong(username, currentTime).apply();
										IntentUtil.newIntent(LoginActivity.this, ActivatedNoticeActivity.class);
										LoginActivity.this.finish();
									}
								} else {
									toHomePage(autoLogin, indexDialog);
								}


							}
						});
					} else {
						if (!autoLogin) {
							stopLoading();
						} else {
							indexDialog.delayDismiss(1000);
						}
						Toasty.warning(LoginActivity.this,"没有获取到班级数据",Toast.LENGTH_SHORT,true).show();
					}

				}
			});

	}

	/**
	 * Both modes open HomeActivity. A typed login closes the loading indicator and finishes at
	 * once, while an automatic one keeps the IndexDialog up for 1000 ms and finishes only when
	 * that dialog is dismissed.
	 */
	private void toHomePage(boolean autoLogin, IndexDialog indexDialog) {
		if (!autoLogin) {
			IntentUtil.newIntent(this, HomeActivity.class);
			stopLoading();
			finish();
		} else {
			IntentUtil.newIntent(this, HomeActivity.class);
			indexDialog.delayDismiss(1000);
			indexDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			});
		}
	}

	private void activated(LoginUser user) {
		Intent intent = new Intent(this, EditPasswordActivity.class);
		intent.putExtra("com.welnoto.ischool.activity.EditPasswordActivity.IS_FORM_ACTIVATED", true);
		startActivityForResult(intent, 0 /* requestCode */);
	}

 	private void showActivatedDialog(final LoginUser user, final boolean autoLogin, final IndexDialog indexDialog, final String username, final String password) {
		final Dialog dialog = new Dialog(this, R.style.Dialog_Fullscreen);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_activited_new, null, false);
		dialog.setContentView(view);

		Button btnLimit = (Button) view.findViewById(R.id.activate_now);
		Button btnCancel = (Button) view.findViewById(R.id.activate_later);

		btnLimit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activated(user);
				dialog.dismiss();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginActivity.this.isActivated(autoLogin, indexDialog, username, password);
				ToastyUtil.showInfo("尝试登陆中，请稍后...");
				new Thread(){
					@Override
					public void run() {
						super.run();
						try {
							sleep(2000);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (!LoginActivity.this.isFinishing() && dialog.isShowing()) {
										dialog.dismiss();
									}
								}
							});
						} catch (InterruptedException e) {
							e.printStackTrace();
							dialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
		});

		dialog.show();
	}

	/**
	 * 确认此账号是否已有班级
	 */
	public void hasGroup() {
		// Prefers the class list cached in the per-user database and falls back to the server when
		// there is no database instance or the read fails. An empty cached list neither falls back
		// nor changes the current class.
		UserDbService instance = UserDbService.getCurrentUserInstance();
		if (instance != null) {
			instance.getGroupListAsync(new IAsyncCallback<List<Group>>() {
				@Override
				public void onComplete(List<Group> GroupData) {
					if (GroupData != null && GroupData.size() != 0) {
						groups.clear();
						groups.addAll(GroupData);
						LogUtils.a("chunchuner",GroupData.toString());
						getCurrent(groups);
					}
				}

				@Override
				public void onError(ErrorInfo errorInfo) {
					getGroupListAsync();
				}
			});
		} else {
			getGroupListAsync();
		}

	}

	private void getGroupListAsync() {
		// Server fallback for hasGroup; errors get AsyncCallbackWrapper's handling, and an empty
		// list leaves groups untouched.
		AppService.getInstance().getGroupListAsync(new AsyncCallbackWrapper<ApiDataResult<List<Group>>>() {
			@Override
			public void onComplete(ApiDataResult<List<Group>> groupData) {
				super.onComplete(groupData);
				if (groupData != null && groupData.data != null && groupData.data.size() != 0) {
					groups.clear();
					groups.addAll(groupData.data);
					getCurrent(groups);
				}
			}
		});
	}
	/**
	 * Picks the class whose gid equals the last selected id in the user config, else the first in
	 * the list; without a user config, the first is used. Because the loop doesn't stop, the last
	 * match wins. Example: gids 5 and 9 with stored id 9 select 9; stored id 7 falls back to 5.
	 */
	private void getCurrent(List<Group> groups) {
		UserConfig userconfig = UserConfig.getCurrentUserInstance();
		LogUtils.a("chunchuner", String.valueOf(userconfig));
	    if (groups != null && groups.size() > 0) {
		    if (userconfig != null) {
			    for (Group gp: groups) {
				    if (gp.gid == userconfig.getLastSelectedGroupId()) {
					    mCurrentGroup = gp;
				    }
			    }
			    if (mCurrentGroup == null) {
				    mCurrentGroup = groups.get(0);
			    }
		    }else {
			    mCurrentGroup = groups.get(0);
		    }
		    if (mCurrentGroup != null) {
			    // Stores both the gid and the school id so the next login selects the same class,
			    // then publishes the choice through RuntimeConfig.
			    if (UserConfig.getCurrentUserInstance() != null) {
				    UserConfig.getCurrentUserInstance().setLastSelectedGroupId(mCurrentGroup.gid);
				    UserConfig.getCurrentUserInstance().setLastSelectedSchoolId(mCurrentGroup.schoolid);
				    UserConfig.getCurrentUserInstance().save();
			    }
			    LogUtils.a("chunchuner","设置组的信息成功！"+mCurrentGroup);
			    RuntimeConfig.getInstance().setLastSelectedGroup(mCurrentGroup);
			    LogUtils.a("chunchuner", RuntimeConfig.getInstance().getLastSelectedGroup());
		    }
	    }

	}

	/**
	 * Merges the server list into the per-user database with DataSyncService.syncForFull. The
	 * comparison is against the cached list, or against an empty list when the cache can't be read
	 * or no database instance exists. Each branch then calls succeed once, so the finish listener
	 * fires once per call.
	 */
	private void saveGroupList(final List<Group> groups, final String username, final String password, final LoginFinishListenter finishListenter) {
		UserDbService instance = UserDbService.getCurrentUserInstance();
		if (instance != null) {
			instance.getGroupListAsync(new IAsyncCallback<List<Group>>() {
				@Override
				public void onComplete(List<Group> GroupData) {
					DataSyncService.syncForFull(GroupData, groups,true,UserDbService.getCurrentUserInstance(),-1);
					succeed(username, password, finishListenter);
				}

					@Override
					public void onError(ErrorInfo errorInfo) {
						DataSyncService.syncForFull(new ArrayList<Group>(), groups,true,UserDbService.getCurrentUserInstance(),-1);
						succeed(username, password, finishListenter);
					}
				});
			} else {
				DataSyncService.syncForFull(new ArrayList<Group>(), groups,true,UserDbService.getCurrentUserInstance(),-1);
				succeed(username, password, finishListenter);
			}
		}





	/**
	 * Static and not awaited: it stores the raw profile in the current user config only when the
	 * call succeeds with data and a config exists, so later login steps may run before it is
	 * saved.
	 */
	public static void getUserProfile() {
		AppService.getInstance().getUserProfileAsync(new AsyncCallbackWrapper<ApiDataResult<UserProfile>>() {
			@Override
			public void onComplete(ApiDataResult<UserProfile> result) {
				if (result.resultCode == 0) {
					UserProfile user = result.data;
					if (user != null && user.raw != null && UserConfig.getCurrentUserInstance() != null) {
						UserConfig.getCurrentUserInstance().setUserProfile(user.raw);
						UserConfig.getCurrentUserInstance().save();
					}
				}
			}
		});
	}

	/**
	 * Tags crash reports with the username, marks post-login init as done and starts a contact
	 * sync. It then saves the credentials so the next launch can log in automatically, and finally
	 * hands control to the listener.
	 */
	private void succeed(String username, String password, LoginFinishListenter finishListenter) {
		CrashReport.setUserId(username);
		if (!RuntimeConfig.getInstance().getAfterLoginInited()) {
			RuntimeConfig.getInstance().setAfterLoginInited(true);
		}
		// 同步通讯录
		ContactsHelper.syncContacts(null);
		// 保存登录信息到本地
		AppConfig config = AppConfig.getInstance();
		config.setLastLoginUserName(username);
		config.setLastLoginUserPwd(password);
		config.save();

		finishListenter.finish();

	}

	/**
	 * Invoked by succeed once the login data has been saved.
	 */
	public interface LoginFinishListenter {
		void finish();
	}

	private void login() {
		// Typed logins are trimmed; if either field is empty, a warning is shown and nothing is
		// sent.
		String username = mUsername.getText().toString().trim();
		String password = mPassword.getText().toString().trim();
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			Toasty.warning(this,"喂喂，帐号密码没输完就想进去？",Toast.LENGTH_SHORT,true).show();

			return;
		}

		login(username, password, false);
	}

	/**
	 * Request code for ResetPwdActivity; onActivityResult matches it to copy back the returned
	 * phone number and password.
	 */
	public static final int RESULT_CODE_RESET_PASSWORD = 1001;

	@OnClick({R.id.btn_login, R.id.btn_forgot_pwd})
	public void onClick(View v) {


		switch (v.getId()) {
			case R.id.btn_login:
				login();
				break;
			case R.id.btn_forgot_pwd:
				// The typed username is passed as the phone number for the reset screen; only this
				// call passes RESULT_CODE_RESET_PASSWORD, and the empty-field branch just opens
				// the screen.
				String strMobile = mUsername.getText().toString();
				if (!TextUtils.isEmpty(strMobile)) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("EXTRA_DATA_Mobile", strMobile);
					IntentUtil.newIntent(LoginActivity.this, ResetPwdActivity.class, map, RESULT_CODE_RESET_PASSWORD, true);
				} else {
					IntentUtil.newIntent(LoginActivity.this, ResetPwdActivity.class);
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case RESULT_CODE_RESET_PASSWORD:
				if (resultCode == Activity.RESULT_OK & data != null) {
					// Fills the fields from the reset screen's extras. An empty value leaves a
					// field as it is, and a returned password moves focus to the password field.
					Bundle bundle = data.getExtras();
					if (mUsername != null) {
						String mobile = bundle.getString("EXTRA_DATA_Mobile");
						if (!TextUtils.isEmpty(mobile)) {
							mUsername.setText(mobile);
						}
					}
					if(mPassword!=null){
						String password = bundle.getString("EXTRA_DATA_Password");
						if (!TextUtils.isEmpty(password)) {
							mPassword.setText(password);
							mPassword.setFocusable(true);
							mPassword.setFocusableInTouchMode(true);
							mPassword.requestFocus();
						}

					}

				}
				break;
			// Returning from the guide retries the stored-credential login.
			case EXTRA_CODE_START_GUIDE_RESULT:
				autoLogin();
				break;
		}

	}
}
