/*
 * Bound Android service that owns the login flow per account type and spreads login and logout
 * events to the rest of the app. Clients bind and receive AccountBinder; its checkLoginState
 * decides whether the user is already usable, or whether to open the login screen or the
 * auto-login screen. The binder's login and loginWithUrl start at most one unfinished LoginTask
 * per account type. The task's result goes to LoginTaskListener, which copies server fields into
 * the caller's user and unit objects, hands success to LoginDispatcher and then fetches the
 * invite-unit list. Logout runs through LogoutDispatcher, which clears caches, alarms and the
 * session. Shared state is the listener lists, loginTasks and the invite retry counters.
 */
package com.elnoren.mobile.login.ui;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.email.util.EmailManager;
import com.elnoren.fanya.aphone.ui.chapter.ChapterCache;
import com.elnoren.fanya.common.CommonFlags;
import com.elnoren.fanya.common.CommonUrls;
import com.elnoren.fanya.common.DeviceIdHelper;
import com.elnoren.fanya.common.api.CourseApi;
import com.elnoren.fanya.common.model.User;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.account.LoginLauncher;
import com.elnoren.mobile.audioplayer.AudioPlayerManager;
import com.elnoren.mobile.chat.manager.ChatGroupManager;
import com.elnoren.mobile.chat.manager.ChatUserManager;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.elnoren.mobile.contacts.ContactsCache;
import com.elnoren.mobile.fanya.ui.HomeworkListFragment;
import com.elnoren.mobile.fanya.ui.OtherHomeworkListFragment;
import com.elnoren.mobile.group.GroupCache;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.login.AccountBindInfo;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.login.LoginResponseParser;
import com.elnoren.mobile.login.LoginResult;
import com.elnoren.mobile.login.PhoneBindHelper;
import com.elnoren.mobile.login.cache.LoginDataCache;
import com.elnoren.mobile.mobileoa.schedule.ScheduleNavigator;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.dao.NoteDao;
import com.elnoren.mobile.push.PushBindCallback;
import com.elnoren.mobile.push.PushManager;
import com.elnoren.mobile.resource.InviteUnit;
import com.elnoren.mobile.resource.LoginGate;
import com.elnoren.mobile.unit.UnitInfo;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.reminder.util.ReminderHelper;
import com.elnoren.util.PreferenceUtil;
import com.gartetor.common.JsonParser;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.task.TaskListener;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.AppUtil;
import com.gartetor.util.FileDownloader;
import com.gartetor.util.KeyboardUtils;
import com.gartetor.util.StringUtil;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ToastUtils2;
import com.gartetor.util.UserIdStore;
import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountService extends Service {
	public static final String SERVICE_CLASS_NAME = AccountService.class.getName();
	private Context context;
	private Handler handler;
	/**
	 * Signalled after a failed login finishes and when an invite-unit request completes, whether
	 * it succeeded or retries stopped; a successful login reaches these listeners only through
	 * that invite request.
	 */
	private List<StateListener> listeners;
	private AccountBinder binder;
	private LoginResponseParser loginResponseParser;
	private LoginDispatcher loginDispatcher;
	private LogoutDispatcher logoutDispatcher;
	/**
	 * Keyed by account type. A finished task stays in the map until the next login for that type
	 * replaces it, so isLoginPending checks isFinished as well as presence.
	 */
	private Map<Integer, LoginTask> loginTasks;
	private LoginManager loginManager;
	/**
	 * Counts consecutive failed invite-unit requests. It is reset to 0 only on a successful
	 * response.
	 */
	private int failCount;
	/**
	 * Set before an invite-unit request starts and cleared in its onPostExecute, so a second call
	 * made while one request is in flight returns at once.
	 */
	private boolean inviteRunning; //防止邀请码重复请求

	/**
	 * Android constructs services on the main thread, so this Handler posts its delayed work to
	 * the main looper.
	 */
	public AccountService() {
		handler = new Handler();
		listeners = new ArrayList<StateListener>();
		failCount = 0;
		inviteRunning = false;
	}	

	@Override
	public IBinder onBind(Intent intent) {
		// onCreate runs before onBind in the service lifecycle, so the binder created there is
		// what clients receive.
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Inner classes use this field as their Context; it is the service itself, while some
		// calls deliberately pass the application context instead.
		context = this;
		binder = new AccountBinder();
		loginResponseParser = new LoginResponseParser();
		loginDispatcher = new LoginDispatcher();
		logoutDispatcher = new LogoutDispatcher();
		loginManager = LoginManager.getInstance(getApplicationContext());
		loginTasks = new HashMap<Integer, LoginTask>();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Carries no data; listeners must read whatever state they need themselves after the signal.
	 */
	public interface StateListener {
		void onStateChanged();
	}

	/**
	 * Fans login events out to LoginCallbacks registered through the binder. On success it also
	 * persists the user and starts per-user subsystems before any callback runs.
	 */
	private class LoginDispatcher implements LoginListener {
		private List<LoginCallback> callbacks;

		public LoginDispatcher() {
			callbacks = new ArrayList<LoginCallback>();
		}

		public void addCallback(LoginCallback callback) {
			callbacks.add(callback);
		}

		public void removeCallback(LoginCallback callback) {
			callbacks.remove(callback);
		}
		
		@Override
		public void onLoginStart(int accountType) {
			// Iterates over a copy so a callback may add or remove callbacks during notification
			// without a ConcurrentModificationException on the live list.
			ArrayList<LoginCallback> callbacks2 = new ArrayList<LoginCallback>();
			callbacks2.addAll(callbacks);
			for (LoginCallback callback : callbacks2) {
				callback.onLoginStart();
			}
			callbacks2.clear();
		}

		@Override
		public void onLoginSuccess(UnitInfo unitInfo, UserInfo userInfo, int accountType) {
	        // The user is marked with login state 1 and saved, and the current unit is set, before
	        // callbacks are notified, so callbacks reading LoginManager see the new account.
	        userInfo.setLoginState(1);
	        userInfo.replaceFanYaDomain();
	        loginManager.saveUser(userInfo);
			loginManager.setCurrentUnit(unitInfo);
	        UserIdStore.save(context, userInfo.getId());

			// The first call only creates the singleton. The refresh is posted 1000 ms later to
			// the main-thread handler, after the callbacks below have run.
			ChatGroupManager.getInstance(getApplicationContext());
			PushManager pushManager = PushManager.getInstance();
			pushManager.refreshBinding(getApplicationContext(), new PushBindCallback());

			NoteBookDao.getInstance(AccountService.this).onLogin();
			NoteDao.getInstance(AccountService.this).onLogin();

			ArrayList<LoginCallback> callbacks2 = new ArrayList<LoginCallback>();
			callbacks2.addAll(callbacks);
			for (LoginCallback callback : callbacks2) {
				callback.onLoginSuccess(unitInfo, userInfo);
			}
			callbacks2.clear();

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					ChatGroupManager.getInstance(getApplication()).refresh();

				}
			}, 1000);

			// Switches the chat user on a separate thread, so this method continues before the
			// switch completes.
			syncChatAccount(userInfo);

			// getAccountJson returns null when no bind info exists for type 2, so parseUser may
			// receive null here.
			User elnorenUser = CourseApi.parseUser(getAccountJson(), context);
			DeviceIdHelper.setUser(context, elnorenUser);

			ReminderHelper.schedule(context, userInfo.getId());
			ScheduleNavigator.rescheduleAlarms(context, userInfo.getId());

			EmailManager.getInstance().start(context, userInfo.getId());

			PhoneBindHelper.checkPhoneBinding(getApplicationContext(), null);
		}

		/**
		 * Within this class it is called only for results that were not a success, because
		 * LoginTaskListener returns early on success; each callback receives it as onLoginError.
		 */
		@Override
		public void onLoginFinished(LoginResult loginResult, int accountType) {
			ArrayList<LoginCallback> callbacks2 = new ArrayList<LoginCallback>();
			callbacks2.addAll(callbacks);
			for (LoginCallback callback : callbacks2) {
				callback.onLoginError(loginResult);
			}
			callbacks2.clear();
		}
	}

	/**
	 * Implements LogoutCallback itself so the binder can hand it out through getLogoutCallbacks
	 * and callers can trigger the full teardown as if it were one callback.
	 */
	private class LogoutDispatcher implements LogoutCallback {
		private List<LogoutCallback> callbacks;

		public LogoutDispatcher() {
			callbacks = new ArrayList<LogoutCallback>();
		}

		public void addCallback(LogoutCallback callback) {
			callbacks.add(callback);
		}

		public void removeCallback(LogoutCallback callback) {
			callbacks.remove(callback);
		}

		@Override
		public void onLogout() {
			// If any step in the try throws, the rest of the try is skipped and the throwable is
			// only printed. The finally block still cancels reminders, clears the invite
			// preferences, resets AppUtil and clears the session.
			try {
				LoginGate.getInstance().clear(context);
				LoginDataCache.clear(context);
				CourseChatActivity.sessionCache.clear();

				DeviceIdHelper.setUser(context, null);

				//清除邀请码缓存
				SharedPreferences inviteUnit = context.getSharedPreferences("inviteUnit", Context.MODE_PRIVATE);
				// The try only blanks the json key; the finally block then clears the whole
				// preferences file, including the list key written by requestInviteCode.
				inviteUnit.edit().putString("json", "").commit();

				AudioPlayerManager.getInstance().release(context.getApplicationContext());
				ReminderHelper.cancel(context);
				ScheduleNavigator.cancelAllAlarms(context);
				EmailManager.getInstance().stop(context);
				ContactsCache.current = null;

				HomeworkListFragment.cachedCount = 0;
				OtherHomeworkListFragment.cachedCount = 0;
				GroupManager.getInstance(context).clear();
				GroupCache.getInstance().clear();

				KeyboardUtils.onLogout(context);

				// Registered callbacks run after the service's own caches are cleared but before
				// the chapter cache, the common flags and the domains are reset.
				ArrayList<LogoutCallback> callbacks2 = new ArrayList<LogoutCallback>();
				callbacks2.addAll(callbacks);
				for (LogoutCallback callback : callbacks2) {
					callback.onLogout();
				}
				callbacks2.clear();
				ChapterCache.clear();
				
				CommonFlags.initialized = false;
				CommonUrls.setDomains(null, null, null, null, null, null);
				clearChatCache();
			} catch (Throwable cause) {
				cause.printStackTrace();
			} finally {
				// Repeated here so reminders are cancelled even if the try failed before reaching
				// its own cancel call.
				ReminderHelper.cancel(context);
				SharedPreferences inviteUnit = context.getSharedPreferences("inviteUnit", Context.MODE_PRIVATE);
				inviteUnit.edit().clear().commit();
				AppUtil.reset();
				LoginManager.getInstance(context).clearSession();
			}
		}
	}

	/**
	 * Keeps the same unit and user objects the task was created with. On success they are updated
	 * in place, so anyone holding those references sees the server's values.
	 */
	private class LoginTaskListener implements TaskListener {
		private UnitInfo unitInfo;
		private UserInfo userInfo;
		private int accountType;

		public LoginTaskListener(UnitInfo unitInfo, UserInfo userInfo, int accountType) {
			this.unitInfo = unitInfo;
			this.userInfo = userInfo;
			this.accountType = accountType;
		}

		@Override
		public void onPreExecute() {
			loginDispatcher.onLoginStart(accountType);
		}

		@Override
		public void onUpdateProgress(Object progInfo) {
		}

		@Override
		public void onPostExecute(Object result) {
			LoginResult loginResult = null;
			if (result != null && result instanceof LoginResult) {
				loginResult = (LoginResult) result;
				// A result code of 1 means success. The account-type check reads the caller's
				// value before the copy below overwrites it with the server's.
				if (loginResult.getResult() == 1) {
					if (userInfo.getAccountType() == 0) {
						KeyboardUtils.onLogin(context);
					}
					// Copies field by field into the existing object rather than replacing it.
					// Fields not listed here, such as the login state, keep their previous values
					// until onLoginSuccess sets them.
					UserInfo resultUserInfo = loginResult.getUserInfo();
					userInfo.setId(resultUserInfo.getId());
					userInfo.setPuid(resultUserInfo.getPuid());
					userInfo.setCxId(resultUserInfo.getCxId());
					userInfo.setRoleId(resultUserInfo.getRoleId());
					userInfo.setRealName(resultUserInfo.getRealName());
					userInfo.setEmail(resultUserInfo.getEmail());
					userInfo.setPhone(resultUserInfo.getPhone());
					userInfo.setNickName(resultUserInfo.getNickName());
					userInfo.setDepartment(resultUserInfo.getDepartment());
					userInfo.setSex(resultUserInfo.getSex());
					userInfo.setAccountType(resultUserInfo.getAccountType());
					userInfo.setAvatarUrl(resultUserInfo.getAvatarUrl());
					userInfo.setUnitId(resultUserInfo.getUnitId());
					userInfo.setBoundAccount(resultUserInfo.getBoundAccount());
					userInfo.setRights(resultUserInfo.getRights());
					userInfo.setType(resultUserInfo.getType());
					userInfo.setJsonString(resultUserInfo.getJsonString());
					int mainType = resultUserInfo.getMainType();
					userInfo.setMainType(mainType);
					// With main type 1 the display name comes from the email; any other value, for
					// example 0 or 2, uses the phone number.
					if (mainType == 1) {
						userInfo.setName(resultUserInfo.getEmail());
					} else {
						userInfo.setName(resultUserInfo.getPhone());
					}
					userInfo.setInvitecode(resultUserInfo.getInvitecode());
					userInfo.setCodeInfo(resultUserInfo.getCodeInfo());
					userInfo.setUnitConfig(resultUserInfo.getUnitConfig());
					userInfo.setCodeInfos(resultUserInfo.getCodeInfos());  //代码册
					userInfo.setUnitConfigInfo(resultUserInfo.getUnitConfigInfo());
					userInfo.setuName(resultUserInfo.getuName());
					userInfo.setNeedInputCode(resultUserInfo.getNeedInputCode());
					userInfo.setIsNewUser(resultUserInfo.getIsNewUser());
					userInfo.setNeedIntruction(resultUserInfo.getNeedIntruction());
					userInfo.setCopyRight(resultUserInfo.getCopyRight());
					userInfo.setControlinfo(resultUserInfo.getControlinfo());
					userInfo.setAccountInfo(resultUserInfo.getAccountInfo());
					userInfo.setIsCertify(resultUserInfo.getIsCertify());

					UnitInfo resultUnitInfo = loginResult.getUnitInfo();
					unitInfo.setDxfid(resultUnitInfo.getDxfid());
					unitInfo.setId(resultUnitInfo.getId());
					unitInfo.setName(resultUnitInfo.getName());

					// Success path: the dispatcher persists and notifies first, then the
					// invite-unit request starts. The return skips the failure cleanup and the
					// state-listener loop below.
					loginDispatcher.onLoginSuccess(unitInfo, userInfo, accountType);
					
					requestInviteCode(userInfo, unitInfo, accountType);
					return;
				}
				// On failure, the attempted unit and user are attached to the result so error
				// callbacks and LoginManager can see which account failed.
				loginResult.setUnitInfo(unitInfo);
				loginResult.setUserInfo(userInfo);
			}
			// For every error code except -65535, the session, reminders and invite preferences
			// are cleared. With -65535 they are left as they were.
			if(loginResult.getErrorCode() != -65535) {
				loginManager.clearSession();
				ReminderHelper.cancel(context);
				SharedPreferences inviteUnit = context.getSharedPreferences("inviteUnit", Context.MODE_PRIVATE);
				inviteUnit.edit().clear().commit();
			}
			
			loginDispatcher.onLoginFinished(loginResult, accountType);

			// Stored so checkLoginState can read it later; an error code of 601 there forces the
			// full login screen instead of auto-login.
			loginManager.setLoginResult(loginResult);
			for (StateListener observer : listeners) {
				if (observer != null) {
					observer.onStateChanged();
				}
			}
		}
	}	

	/**
	 * Has two modes. The unit/user/flag constructor builds a result from credentials, and the
	 * response constructor parses a response that was already fetched; login picks the mode by
	 * whether response is blank.
	 */
	private class LoginTask extends MyAsyncTask {
		private UnitInfo unitInfo;
		private UserInfo userInfo;
		private String response;
		private int flag;
		private LoginTaskListener listener;
		private int accountType;

		/**
		 * Routes the result through onLoginResult, which runs the superclass onPostExecute before
		 * notifying the listener.
		 */
		@Override
		protected void onPostExecute(Object result) {
			onLoginResult((LoginResult) result);
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return login((Void[]) params);
		}
		
		public int getAccountType() {
			return accountType;
		}
		
		public void setAccountType(int accountType) {
			this.accountType = accountType;
		}

		public LoginTask(UnitInfo unitInfo, UserInfo userInfo, int flag, int accountType) {
			this.unitInfo = unitInfo;
			this.userInfo = userInfo;
			this.flag = flag;
			this.accountType = accountType;
			listener = new LoginTaskListener(unitInfo, userInfo, accountType);
		}

		/**
		 * Uses the current user and unit from LoginManager and leaves flag at 0. If the response
		 * turns out blank, login falls back to buildLoginResult with flag 0.
		 */
		public LoginTask(String response, int accountType) {
			this.response = response;
			unitInfo = loginManager.getCurrentUnit();
			userInfo = loginManager.getCurrentUser();
			this.accountType = accountType;
			listener = new LoginTaskListener(unitInfo, userInfo, accountType);
		}

		/**
		 * Runs on the background thread via doInBackground, so the parser calls here must not
		 * touch views.
		 */
		protected LoginResult login(Void... params) {
			if (StringUtils2.isBlank(response)) {
				return loginResponseParser.buildLoginResult(unitInfo, userInfo, flag);
			}
			return loginResponseParser.parseResponse(response);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			listener.onPreExecute();
		}

		protected void onLoginResult(LoginResult result) {
			super.onPostExecute(result);
			listener.onPostExecute(result);
		}
	}

	/**
	 * API handed to bound clients. The ensureLoggedIn overloads fill in defaults: showLogin true,
	 * requestCode Integer.MIN_VALUE and account type 0.
	 */
	public class AccountBinder extends Binder {
		/**
		 * Worked chain: ensureLoggedIn(ctx) becomes ensureLoggedIn(ctx, true), then
		 * ensureLoggedIn(ctx, true, Integer.MIN_VALUE), then checkLoginState(ctx, true, null,
		 * Integer.MIN_VALUE, 0).
		 */
		public boolean ensureLoggedIn(Context context) {
			return ensureLoggedIn(context, true);
		}

		public boolean ensureLoggedIn(Context context, int requestCode) {
			return ensureLoggedIn(context, true, requestCode);
		}

		public boolean ensureLoggedIn(Context context, int requestCode, int accountType) {
			return checkLoginState(context, true, null, requestCode, accountType);
		}
		
		public boolean ensureLoggedIn(Context context, int requestCode, int accountType, String description) {
			return checkLoginState(context, true, description, requestCode, accountType);
		}

		public boolean ensureLoggedIn(Context context, boolean showLogin) {
			return ensureLoggedIn(context, showLogin, Integer.MIN_VALUE);
		}

		public boolean ensureLoggedIn(Context context, boolean showLogin, int requestCode) {
			return checkLoginState(context, showLogin, null, requestCode, 0);
		}

		/**
		 * Returns false only when a user is logged in and already holds the requested account
		 * type. True means a login flow is pending or was started, or would be if showLogin were
		 * set.
		 */
		public boolean checkLoginState(Context context, boolean showLogin, String description, int requestCode, int accountType) {
			if (StringUtils2.isBlank(description)) {
				description = getString(R.string.no_authority_please_login);
			}
			// Account type 0 uses the string resource; any other type shows a fixed Chinese
			// literal.
			String loadingMsg = accountType == 0 ? getString(R.string.logining) : "连接中，请稍候...";
			// A running task for this type takes priority: the auto-login screen is opened to wait
			// for it instead of starting another task.
			if (isLoginPending(accountType)) {
				if (showLogin) {
					startAutoLogin(context, loadingMsg, requestCode, accountType);
				}
				return true;
			} 
			// Login state 0 means not logged in. Either the full login screen opens for account
			// type 0, or auto-login runs with the stored user.
			if (loginManager.getLoginState() == 0) {
				LoginResult loginResult = loginManager.getLoginResult();
				if (loginManager.isLoginRequired() || (loginResult != null && loginResult.getErrorCode() == 601)) {
					if (showLogin) {
						launchLogin(context, description, requestCode, 0);
					}
				} else {
					if (showLogin) {
						UserInfo userInfo = loginManager.getCurrentUser();
						UnitInfo unitInfo = loginManager.getCurrentUnit();
						// This changes the user object LoginManager returned, forcing account type
						// 0 before it is passed to auto-login.
						userInfo.setAccountType(0);
						startAutoLoginWithUser(context, loadingMsg, requestCode, unitInfo, userInfo);
					}
				}
				return true;
			} else {
				UserInfo userInfo = loginManager.getCurrentUser();
				// Recorded before the checks, so it is set even when a login flow is started
				// below.
				loginManager.setCurrentAccountType(accountType);
				// Account types are treated as bit flags. With bound accounts 6 (binary 110) and
				// type 2, 6 & 2 == 2, so the type counts as bound; type 1 gives 0, so it does not.
				// Type 0 passes both checks and returns false.
				if ((userInfo.getBoundAccount() & accountType) == accountType) {
					if ((userInfo.getAccountType() & accountType) == accountType) {
						return false;
					} else {
						AccountBindInfo bindInfo = loginManager.getBindInfo(accountType);
						if (showLogin) {
							startAutoLoginWithUrl(context, loadingMsg, requestCode, accountType, bindInfo.getLoginUrl());
						}
						return true;
					}
				} else {
					// This branch opens the account login screen whatever the value of showLogin.
					LoginLauncher.startForAccount(context, accountType, requestCode);

					return true;			
				}
			}
		}
		
		/**
		 * The context must be an Activity because of the cast; the result comes back under
		 * requestCode.
		 */
		private void startInvitationCode(Context context, int accountType, int requestCode) {
			Intent intent = new Intent(context, InvitationCodeActivity.class);
			intent.putExtra("accountType", accountType);
			((Activity) context).startActivityForResult(intent, requestCode);
		}

		public void openWebViewer(Context context, LoginResult loginResult) {
			Intent intent = new Intent(context, WebAppCommonViewer.class);
			WebViewerParams params = new WebViewerParams();
			params.setTitle("");
			params.setUseClientTool(loginResult.isUseClientTool());
			params.setUrl(loginResult.getUrl());
			intent.putExtra("webViewerParams", params);
			context.startActivity(intent);
		}

		/**
		 * Pending means a task exists for this type and has not finished.
		 */
		public boolean isLoginPending(int accountType) {
			LoginTask task = loginTasks.get(accountType);
			if (task == null || task.isFinished()) {
				return false;
			}
			return true;
		}

		/**
		 * Checks the network first. If a task for the user's account type is still running, this
		 * call does nothing and its unit, user and flag are dropped.
		 */
		public void login(Context context, UnitInfo unitInfo, UserInfo userInfo, int flag) {
			if (!FileDownloader.isNetworkAvailable(context)) {
				ToastUtils2.showNoNetwork(context);
				return;
			}
			LoginTask task = loginTasks.get(userInfo.getAccountType());
			if (task == null || task.isFinished()) {
				task = new LoginTask(unitInfo, userInfo, flag, userInfo.getAccountType());
				loginTasks.put(userInfo.getAccountType(), task);
				task.execute(new Void[0]);
			}
		}
		
		public void loginWithUrl(Context context, String response, int accountType) {
			if (!FileDownloader.isNetworkAvailable(context)) {
				ToastUtils2.showNoNetwork(context);
				return ;
			}
			LoginTask task = loginTasks.get(accountType);
			if (task == null || task.isFinished()) {
				task = new LoginTask(response, accountType);
				loginTasks.put(accountType, task);
				task.execute(new Void[0]);
			}
		}

		/**
		 * A push binding refresh is requested with a callback that ignores the result, and then
		 * the full logout teardown runs.
		 */
		public void logout() {
			PushManager pushManager = PushManager.getInstance();
			pushManager.refreshBinding(getApplicationContext(), new TaskCallback() {
				@Override
				public void onPostExecute(Object result) {
				}
			});
			if (logoutDispatcher != null) {
				logoutDispatcher.onLogout();
			}
		}

		public void addLoginCallback(LoginCallback callback) {
			loginDispatcher.addCallback(callback);
		}

		public LoginListener getLoginCallbacks() {
			return loginDispatcher;
		}
		
		public void removeLoginCallback(LoginCallback callback) {
			loginDispatcher.removeCallback(callback);
		}

		public void addLogoutCallback(LogoutCallback callback) {
			logoutDispatcher.addCallback(callback);
		}

		public LogoutCallback getLogoutCallbacks() {
			return logoutDispatcher;
		}
		
		public void removeLogoutCallback(LogoutCallback callback) {
			logoutDispatcher.removeCallback(callback);
		}

		public void addStateListener(StateListener listener) {
			listeners.add(listener);
		}

		public void removeStateListener(StateListener listener) {
			listeners.remove(listener);
		}

		/**
		 * The parser is shared by every LoginTask, so this value affects all later logins.
		 */
		public void setResultCode(int resultCode) {
			loginResponseParser.setResultCode(resultCode);
		}

		/** The server refused the user's unit invite code: forget it. */
		public void onInviteCodeRejected() {
			UserInfo user = LoginManager.getInstance(AccountService.this).getCurrentUser();
			user.setInvitecode(null);
			LoginManager.getInstance(AccountService.this).updateUser(user);
		}
	}
	
	/**
	 * Tapping yes dismisses the dialog and opens the login screen for the given account type; the
	 * message is forwarded as loadingMsg.
	 */
	private void showRetryDialog(final Context context, final String message, final int requestCode, final int accountType) {
		ConfirmDialog dialog = new ConfirmDialog(context);  
		dialog.setMessage(message)
		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				launchLogin(context, message, requestCode, accountType);
			}
				
		})	
		.setNegativeButton(R.string.no, null)
		.show();
	}
	
	/**
	 * Account type 0 opens the general login screen; any other value opens the account-specific
	 * one.
	 */
	private void launchLogin(Context context, String loadingMsg, int requestCode,int accountType) {
		if(accountType==0){
			LoginLauncher.startLogin(context, requestCode);
		}else{
			LoginLauncher.startForAccount(context, accountType, requestCode);
		}
	}
	
	/**
	 * The context must be an Activity or the cast throws. AutoLoginActivity receives only the
	 * account type and the message, so it has to find the running task itself.
	 */
	private void startAutoLogin(Context context, String loadingMsg, int requestCode, int accountType) {
		Intent intent = new Intent(context, AutoLoginActivity.class);
		intent.putExtra("accountType", accountType);
		intent.putExtra("loadingMsg", loadingMsg);
		((Activity) context).startActivityForResult(intent, requestCode);
	}
	
	private void startAutoLoginWithUrl(Context context, String loadingMsg, int requestCode, int accountType, String loginUrl) {
		Intent intent = new Intent(context, AutoLoginActivity.class);
		intent.putExtra("accountType", accountType);
		intent.putExtra("loginUrl", loginUrl);
		intent.putExtra("loadingMsg", loadingMsg);
		((Activity) context).startActivityForResult(intent, requestCode);
	}
	
	private void startAutoLoginWithUser(Context context, String loadingMsg, int requestCode, UnitInfo unitInfo, UserInfo userInfo) {
		Intent intent = new Intent(context, AutoLoginActivity.class);
		intent.putExtra("accountType", userInfo.getAccountType());
		intent.putExtra("unitInfo", unitInfo);
		intent.putExtra("userInfo", userInfo);
		intent.putExtra("loadingMsg", loadingMsg);
		((Activity) context).startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Fetches the invite-unit list in the background and caches it in the inviteUnit preferences
	 * file. On failure it retries through itself, up to three requests per failure run.
	 */
	private void requestInviteCode(final UserInfo userInfo, final UnitInfo unitInfo, final int accountType) {
		if (inviteRunning) {
			return;
		}
		inviteRunning = true;
		AsyncTask<String, Integer, TData<InviteCodeData>> task = new AsyncTask<String, Integer, TData<InviteCodeData>>() {

			@Override
			protected TData<InviteCodeData> doInBackground(String... params) {
				
				TData<InviteCodeData> result = null;
				try {
					String json = FileDownloader.getString(params[0]);

					if (StringUtil.isEmpty(json)) {
						result = new TData<InviteCodeData>();
						result.setErrorMsg(context.getString(R.string.exception_data_get_error));
						return result;
					}
					
		            // Passes the full generic type TData<InviteCodeData> to the parser instead of
		            // the erased TData class.
		            ParameterizedType type = parameterizedType(TData.class, InviteCodeData.class);
		            result = (TData<InviteCodeData>) JsonParser.getInstance().fromJson(json, type);
		            // A null data object or list is replaced with an empty one so onPostExecute
		            // can read the list without null checks.
		            if (result.getData() == null) {
		            	result.setData(new InviteCodeData());
		            }
		            if (result.getData().getList() == null) {
		            	result.getData().setList(new ArrayList<InviteUnit>());
		            }
				} catch (Exception e) {
					e.printStackTrace();
					result = new TData<InviteCodeData>();
					result.setErrorMsg(ActivityUtils.getErrorMessage(context, e));
				}
				return result;		
			}

			protected void onPostExecute(final TData<InviteCodeData> result) {
				// Cleared first so the retry call below gets past the guard.
				inviteRunning = false;
				JSONObject obj = new JSONObject();
				SharedPreferences inviteUnit = context.getSharedPreferences("inviteUnit", Context.MODE_PRIVATE);
				try {
					if (result.getResult() == 1) {
						failCount = 0;
						UserInfo userInfo = LoginManager.getInstance(context).getCurrentUser();
						// Stored per user under a preference name built from the current user's
						// puid, read from LoginManager rather than from the captured userInfo.
						PreferenceUtil.put(context, "invite_code_d_" + userInfo.getPuid(), "hasUnithp", result.getData().getHasUnithp());
						
						// The full list is saved as JSON under list. The summary saved under json
						// holds the size and the fields of the first active unit. For example,
						// with three units where only the second is active, it gets size 3 plus
						// that unit's name, code and URL; with none active, only the size.
						ArrayList<InviteUnit> list = (ArrayList<InviteUnit>) result.getData().getList();
						String result_json = new Gson().toJson(list);
						inviteUnit.edit().putString("list", result_json).commit();
						obj.put("size", list.size());
						for (InviteUnit u : list) {
							if (u.getIsActive() == 1) {
								obj.put("displayname", u.getDisplayname());
								obj.put("dwcode", u.getDwcode());
								obj.put("weburl", u.getWeburl());
								break;
							}
						}
						inviteUnit.edit().putString("json", obj.toString()).commit();
					} else {
						// 失败时最多请求三次
						failCount++;
						// Trace: the first failure gives 1 and the second gives 2, and both retry;
						// the third gives 3 and falls through to notify listeners. The count is
						// not reset on this path.
						if (failCount < 3) {
							requestInviteCode(userInfo, unitInfo, accountType);
							return;
						}
					}
					// Reached after a success or after retries stop. The retry path returns above
					// without notifying.
					for (StateListener observer : listeners) {
						if (observer != null) {
							observer.onStateChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}	
		};
		// The URL is built from the user's id and arrives as params[0] in doInBackground.
		task.execute(ApiUrls.getInviteUnitUrl(userInfo.getId()));
	}

	/**
	 * Minimal ParameterizedType with no owner type, suitable for top-level generic classes such as
	 * TData.
	 */
	static ParameterizedType parameterizedType(final Class<?> raw, final Type... args) {
		return new ParameterizedType() {
			public Type getRawType() {
				return raw;
			}

			public Type[] getActualTypeArguments() {
				return args;
			}

			public Type getOwnerType() {
				return null;
			}

		};
	}
	
	/**
	 * Result code 0; a non-null exception's message takes precedence over errorMessage.
	 */
	protected TDataList<InviteUnit> buildErrorResult(Context context, Exception e, String errorMessage) {
		TDataList<InviteUnit> result = new TDataList<InviteUnit>();
		result.setResult(0);
		if (e != null) {
			result.setErrorMsg(ActivityUtils.getErrorMessage(context, e));
		} else {
			result.setErrorMsg(errorMessage);
		}
		return result;
	}

	/**
	 * 同步会话用户
	 *
	 * @param userInfo 当前登录用户
	 */
	private void syncChatAccount(final UserInfo userInfo) {
		final Context appContext = context.getApplicationContext();
		// An empty user id clears the chat user; otherwise the chat user is switched to that id,
		// on its own thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(userInfo.getId())) {
					ChatUserManager.getInstance(appContext).clearUser();
				} else {
					ChatUserManager.getInstance(appContext).switchUser(userInfo.getId());
				}
			}
		}).start();
	}

	/**
	 * Runs the clear on a new thread, so logout continues before the chat user is cleared.
	 */
	private void clearChatCache() {
		final Context appContext = context.getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				ChatUserManager.getInstance(appContext).clearUser();
			}
		}).start();
	}

	/**
	 * Looks up the bind info for account type 2 and returns its JSON, or null when there is no
	 * such binding.
	 */
	private String getAccountJson() {
		LoginManager loginManager = LoginManager.getInstance(context);
		AccountBindInfo phoneBindInfo = loginManager.getBindInfo(2);
		if (phoneBindInfo != null) {
			return phoneBindInfo.getJsonString();
		}
		return null;
	}
}
