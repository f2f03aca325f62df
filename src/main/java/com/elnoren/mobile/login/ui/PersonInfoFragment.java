/*
 * Shows a user's profile screen, for the signed-in user or someone else, and the actions on it:
 * chat, call, text, mail, follow, remark, hide, report, freeze and forward. The fragment reads uid
 * and puid from its arguments and fetches the profile through loader 1. On success it replaces
 * userProfile with the server object, starts the flower-stats request and, for other users, the
 * follow-state request, and then refreshView paints every row. Each network action runs through
 * LoaderManager under its own id, and every result handler hides the shared waitingView. Screens
 * opened for a result report back through onActivityResult, which updates local state;
 * buildResultIntent later passes relation changes to the previous screen.
 */
package com.elnoren.mobile.login.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.text.ClipboardManager;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.util.DisplayUtil;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.ChatCreator;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.util.ChatLauncher;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.ContactManager;
import com.elnoren.mobile.contacts.PersonGroup;
import com.elnoren.mobile.contacts.SelPersonInfo;
import com.elnoren.mobile.contacts.cache.ContactCache;
import com.elnoren.mobile.contacts.loader.ContactInfoLoader;
import com.elnoren.mobile.contacts.ui.ValidateFriendActivity;
import com.elnoren.mobile.forward.ForwardHelper;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.AvatarUrls;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.group.bean.CommentValudateBean;
import com.elnoren.mobile.group.branch.BranchStore;
import com.elnoren.mobile.group.ui.ContainerFragmentActivity;
import com.elnoren.mobile.group.ui.GroupReportActivity;
import com.elnoren.mobile.group.ui.UserAvatarViewerActivity;
import com.elnoren.mobile.group.widget.UserForwordInfo;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.login.personalInfo.EmailIntents;
import com.elnoren.mobile.login.personalInfo.PersonAboutActivity;
import com.elnoren.mobile.main.Model.CurrentUserAuth;
import com.elnoren.mobile.main.ui.AuthManager;
import com.elnoren.mobile.note.event.UserShieldEvent;
import com.elnoren.mobile.notify.ui.CreateNoticeActivity2;
import com.elnoren.mobile.resource.flower.FlowerManager;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.mobile.resource.ui.CollectionFragment;
import com.elnoren.mobile.unit.UnitInfo;
import com.elnoren.mobile.user.UserInfo;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.MsgLoader;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TMsg;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ToastUtils2;
import com.hyphenate.chat.EMClient;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * A single OnClickListener serves every clickable view. onClick tells views apart by comparing
 * them with the stored fields, so a new clickable view needs both a field and a branch there.
 */
public class PersonInfoFragment extends Fragment implements View.OnClickListener {
	protected static final String EMPTY_TEXT = "";

	public static final int TYPE_ZERO = 0;
	public static final int TYPE_FIVE = 5;
	public static final int TYPE_ONE = 1;
	
	public static final String ACCOUNT_INFO_KEY = "accountInfo";

	private static final int LEVEL_ONE = 1;

	private static final int LEVEL_TWO = 2;

	private static final int LEVEL_THREE = 3;

	private static final int LEVEL_FOUR = 4;

	private static final int REQUEST_CODE_RESERVED = 0x0000FD05;

	/**
	 * These two are loader ids, not activity request codes. They only need to differ from ids 1
	 * and 2, which the profile and shield loaders use.
	 */
	private static final int REQUEST_BAN_STATE = REQUEST_CODE_RESERVED + 2;
	private static final int LOADER_FOLLOW_STATE = REQUEST_CODE_RESERVED + 3;

	private static final int AVATAR_DIAMETER = 180;
	private static final int BUFFER_SIZE = 1024;

	private static final int REQUEST_CODE_A = 0x0000FF01;
	private static final int REQUEST_CODE_B = 0x0000FF02;
	private static final int REQUEST_CODE_C = 0x0000FF03;

	/**
	 * These request codes are for screens started for a result. Each one must be distinct so that
	 * onActivityResult can tell which screen returned.
	 */
	private static final int REQUEST_VALIDATE_FRIEND = REQUEST_CODE_C + 1;

	private static final int REQUEST_REMARK = REQUEST_CODE_C + 2;

	private static final int REQUEST_ABOUT = REQUEST_CODE_C + 3;

	private static final int REQUEST_FREEZE = REQUEST_CODE_C + 4;

	/**
	 * Set from getActivity() in onAttach. It serves as the Context for every intent, dialog, toast
	 * and singleton lookup in this class.
	 */
	private Activity activity;

	private TextView titleText;

	private TextView phoneText;

	private TextView emailText;

	private LoaderManager loaderManager;

	/**
	 * At first this holds only the uid and puid copied from the arguments. handleProfileResult
	 * then replaces the whole object with the server result, so any field set before loading
	 * survives only if the server returns it.
	 */
	private UserProfile userProfile;

	private boolean canEdit; // 表示用户自己可以编辑个人信息

	private ImageSize avatarSize;

	private static final String USER_TYPE_KEY = "user";

	private TextView titleView;

	private Button rightButton;

	private Button leftButton;

	private ImageView emailSendButton;

	private Button startImButton;

	private ImageView phoneCallButton;

	private ImageView phoneMessageButton;

	private ImageView sexImage;

	private TextView realNameText;

	private View waitingView;

	private TextView loadingText;

	private View reloadView;

	private StatisUserDataView dataView;

	private Boolean optionalFlag;

	private RelativeLayout hisActivesLayout;

	private TextView hisActivesText;

	private Button friendButton;

	private View realNameRow;

	private View departmentRow;

	private ContactManager contactGroupStore;

	private Button chatVoiceButton;

	private Button banButton;

	private View hideHimRow;

	private SwitchButton hideSwitch;

	private View reportRow;

	private UserInfo loginUser;

	private FlowerManager flowerManager;

	private UserFlower userFlower;

	private CommentValudateBean validMsg;

	private View remarkRow;

	private TextView remarkText;

	private TextView remarkLabel;

	private TextView userStateTag;

	private RelativeLayout contentLayout;

	private RelativeLayout infoOtherLayout;

	private View infoLayout;

	private TextView focusedTag;

	private View userOperateLayout;

	boolean pendingFlag = false;

	private boolean isShield = false;// 记录回显时屏蔽标志

	private View phoneRow;

	private View emailRow;

	private RelativeLayout schoolRow;

	private Button writeMailButton;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = getActivity();
		this.loaderManager = getLoaderManager();

		this.loginUser = currentLoginUser();

		contactGroupStore = ContactManager.getInstance(activity);
		flowerManager = FlowerManager.getInstance();

		contactCache = ContactCache.getInstance(this.activity);
		this.personGroupStore = ContactManager.getInstance(this.activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.user_detail_info, null);

		userProfile = new UserProfile();

		// Expected arguments are uid and puid (either may be missing, but not both), canEdit,
		// showUnit (read in initViews) and validMsg. validMsg is only handed back through
		// buildResultIntent.
		Bundle extras = getArguments();
		String uid = extras.getString("uid");
		canEdit = extras.getBoolean("canEdit", false);
		String puid = extras.getString("puid");
		CommentValudateBean msg = extras.getParcelable("validMsg");

		// With neither id there is nothing to load. The host is finished and the view is returned
		// before initViews runs, which is why onViewCreated repeats this check before touching any
		// view field.
		if (StringUtils2.isEmpty(uid) && StringUtils2.isEmpty(puid)) {
			ToastUtils2.showLongToast(getActivity(), EMPTY_TEXT);
			getActivity().finish();
			return view;
		}

		// Only non-blank ids are copied. A blank uid therefore stays unset, and later isEmpty
		// checks treat the user as known by puid only.
		if (!StringUtils2.isBlank(uid)) {
			userProfile.setUid(uid);
		}

		if (!StringUtils2.isBlank(puid)) {
			userProfile.setPuid(puid);
		}

		initViews(view);

		this.validMsg = msg;

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The avatar size comes from integer resources. Only loadAvatar uses it, for avatar URLs
		// that are not on the avatar host.
		int aw = getResources().getInteger(R.integer.avatar_width);
		int ah = getResources().getInteger(R.integer.avatar_height);
		avatarSize = new ImageSize(aw, ah);

		if (StringUtils2.isEmpty(userProfile.getUid()) && StringUtils2.isEmpty(userProfile.getPuid())) {
			return;
		}

		loadProfile();
	}

	/**
	 * Binds every view field. The labelled rows reuse one row layout, so each row's labelInfo and
	 * itemInfo children are looked up inside that row and not from the root view.
	 */
	private void initViews(View view) {
		titleView = (TextView) view.findViewById(R.id.tvTitle);
		titleView.setText(R.string.personal_info);

		avatarImage = (ImageView) view.findViewById(R.id.ivAvatar);

		leftButton = (Button) view.findViewById(R.id.btnLeft);
		leftButton.setVisibility(View.VISIBLE);
		rightButton = (Button) view.findViewById(R.id.btnRight);
		startImButton = (Button) view.findViewById(R.id.btnStartIM);

		sexImage = (ImageView) view.findViewById(R.id.ivSex);
		realNameText = (TextView) view.findViewById(R.id.tvRealName);

		realNameRow = view.findViewById(R.id.infoRealName);
		TextView realNameLabel = (TextView) realNameRow.findViewById(R.id.labelInfo);
		realNameLabel.setText(R.string.name_label);
		TextView realNameItem = (TextView) realNameRow.findViewById(R.id.itemInfo);
		realNameItem.setText(EMPTY_TEXT);

		schoolRow = (RelativeLayout) view.findViewById(R.id.infoSchoolName);
		TextView schoolLabel = (TextView) schoolRow.findViewById(R.id.labelInfo);
		schoolLabel.setText(R.string.school_name_label);
		schoolNameText = (TextView) schoolRow.findViewById(R.id.itemInfo);

		departmentRow = view.findViewById(R.id.infoDepartment);
		titleText = (TextView) departmentRow.findViewById(R.id.itemInfo);
		TextView deptLabel = (TextView) departmentRow.findViewById(R.id.labelInfo);
		deptLabel.setText(R.string.department_label);

		phoneRow = view.findViewById(R.id.infoPhone);
		phoneText = (TextView) phoneRow.findViewById(R.id.tv_phone);
		phoneText.setInputType(InputType.TYPE_CLASS_PHONE);
		phoneCallButton = (ImageView) phoneRow.findViewById(R.id.btnPhoneCall);
		phoneMessageButton = (ImageView) phoneRow.findViewById(R.id.btnPhoneMessage);

		emailRow = view.findViewById(R.id.infoEmail);
		emailText = (TextView) emailRow.findViewById(R.id.tv_email);
		emailSendButton = (ImageView) emailRow.findViewById(R.id.btnSendEmail);

		waitingView = view.findViewById(R.id.pbWaiting);
		loadingText = (TextView) view.findViewById(R.id.tvLoading);
		reloadView = view.findViewById(R.id.viewReload);

		dataView = (StatisUserDataView) view.findViewById(R.id.statisDataView);
		dataView.setCompactMode(true);

		bottomButtonLayout = (LinearLayout) view.findViewById(R.id.rlBottomBtn);

		hisActivesLayout = (RelativeLayout) view.findViewById(R.id.rlHisActives);
		hisActivesText = (TextView) hisActivesLayout.findViewById(R.id.tvHisActives);

		hideHimRow = (RelativeLayout) view.findViewById(R.id.rlHideHim);
		hideSwitch = (SwitchButton) hideHimRow.findViewById(R.id.cbHideHim);

		reportRow = view.findViewById(R.id.rlReport);

		friendButton = (Button) view.findViewById(R.id.btnCommon);
		friendButton.setTextColor(getResources().getColor(R.color.account_gray));
		friendButton.setText(R.string.persioninfo_added_friend);
		friendButton.setBackgroundResource(R.drawable.bg_circle_border_ffcccccc);
		chatVoiceButton = (Button) view.findViewById(R.id.btnOperate);
		chatVoiceButton.setText(R.string.persioninfo_chat_voice);
		chatVoiceButton.setVisibility(View.GONE);
		banButton = (Button) view.findViewById(R.id.btnBan);

		remarkRow = view.findViewById(R.id.rlRemark);
		remarkText = (TextView) view.findViewById(R.id.tvRemark);
		remarkLabel = (TextView) view.findViewById(R.id.tvRemarkLabel);
		userStateTag = (TextView) view.findViewById(R.id.tvUserStateTag);

		contentLayout = (RelativeLayout) view.findViewById(R.id.rlContent);
		infoOtherLayout = (RelativeLayout) view.findViewById(R.id.rlInfoOther);
		infoLayout = view.findViewById(R.id.InfoLayout);
		focusedTag = (TextView) view.findViewById(R.id.tvFocusedTag);
		userOperateLayout = view.findViewById(R.id.llUserOperate);
		writeMailButton = (Button) view.findViewById(R.id.btnWriteMail);

		// Views that are always present get their listeners here. startImButton, writeMailButton,
		// reportRow and emailText get theirs later in refreshView, and only when the profile
		// belongs to someone else.
		bindClickListeners();

		bindLongClickListeners();

		// showUnit defaults to 0, including when the arguments are missing, and 0 shows the school
		// and department rows. Any other value hides them. refreshView can still hide these rows
		// later when the profile lacks the value.
		Bundle extras = getArguments();
		int showUnit = extras != null ? extras.getInt("showUnit") : 0;
		if (showUnit == 0) {
			schoolRow.setVisibility(View.VISIBLE);
			departmentRow.setVisibility(View.VISIBLE);
		} else {
			schoolRow.setVisibility(View.GONE);
			departmentRow.setVisibility(View.GONE);
		}
	}

	private void bindClickListeners() {
		avatarImage.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		phoneText.setOnClickListener(this);
		phoneCallButton.setOnClickListener(this);
		phoneMessageButton.setOnClickListener(this);
		emailSendButton.setOnClickListener(this);
		reloadView.setOnClickListener(this);
		hisActivesLayout.setOnClickListener(this);
		chatVoiceButton.setOnClickListener(this);
		banButton.setOnClickListener(this);
		remarkRow.setOnClickListener(this);
		friendButton.setOnClickListener(this);
	}

	/**
	 * Long-pressing these fields copies their text. The string-resource constructor makes the
	 * toast name the copied field, for example the name_label text followed by copy_tip.
	 */
	private void bindLongClickListeners() {
		realNameText.setOnLongClickListener(new CopyLongClickListener(R.string.name_label));
		schoolNameText.setOnLongClickListener(new CopyLongClickListener(R.string.school_name_label));
		titleText.setOnLongClickListener(new CopyLongClickListener(R.string.department_label));
	}

	/**
	 * Copies the view's text with the legacy android.text ClipboardManager and then shows a toast.
	 * EditText is checked first only because it is a subclass of TextView.
	 */
	private void copyToClipboard(View view, String label, int resId) {
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		String value = EMPTY_TEXT;
		if (view instanceof EditText) {
			value = ((EditText) view).getText().toString();
		} else if (view instanceof TextView) {
			value = ((TextView) view).getText().toString();
		}
		clipboard.setText(value);
		String tip = EMPTY_TEXT;
		// getResources needs an attached fragment, hence the isAdded guard. The tip prefers the
		// resource label (resId > 0), then the plain label, and falls back to the bare copy_tip
		// resource.
		if (this.isAdded()) {
			if (resId > 0) {
				tip = getResources().getString(resId) + getResources().getString(R.string.copy_tip);
			} else if (!StringUtils2.isEmpty(label)) {
				tip = label + getResources().getString(R.string.copy_tip);
			}
		}
		if (!StringUtils2.isEmpty(tip)) {
			ToastUtils2.showToast(activity, tip);
		} else {
			ToastUtils2.showToast(activity, R.string.copy_tip);
		}
	}

	/**
	 * Repaints the screen from userProfile. It runs after each successful profile load and from
	 * updateUserInfo. It hides the phone, email, school and department rows as needed but never
	 * makes them visible again.
	 */
	private void refreshView() {
		loadAvatar();

		boolean isSelf = isSelf(userProfile);

		// A sex value of 0 shows the female icon, 1 the male icon, and any other value clears the
		// image. updateAboutText uses the same mapping.
		if (userProfile.getSex() == 0) {
			sexImage.setImageResource(R.drawable.female);
		} else if (userProfile.getSex() == 1) {
			sexImage.setImageResource(R.drawable.male);
		} else {
			sexImage.setImageBitmap(null);
		}
		// When viewing oneself, the chat button, bottom bar, remark row and operation area are
		// hidden. Only the share button and the about row remain.
		if (isSelf) {
			showMessageButton();
			startImButton.setVisibility(View.GONE);
			bottomButtonLayout.setVisibility(View.GONE);
			hisActivesLayout.setVisibility(View.VISIBLE);
			remarkRow.setVisibility(View.GONE);
			userOperateLayout.setVisibility(View.GONE);
		} else {
			remarkRow.setVisibility(View.VISIBLE);
			hisActivesLayout.setVisibility(View.VISIBLE);
			reportRow.setVisibility(View.VISIBLE);
			hideHimRow.setVisibility(View.VISIBLE);
			userOperateLayout.setVisibility(View.VISIBLE);
			rightButton.setVisibility(View.VISIBLE);
			reportRow.setOnClickListener(this);
			// A profile with a puid but no uid has no chat identity. In that case the bottom bar
			// and friend button are hidden and the state tag is shown. With a uid, the chat and
			// mail buttons get listeners and the admin and operate controls are evaluated.
			if (StringUtils2.isEmpty(userProfile.getUid())) {
				bottomButtonLayout.setVisibility(View.GONE);
				userStateTag.setVisibility(View.VISIBLE);
				friendButton.setVisibility(View.GONE);
			} else {
				bottomButtonLayout.setVisibility(View.VISIBLE);
				startImButton.setOnClickListener(this);
				writeMailButton.setOnClickListener(this);
				updateOperateVisibility();
				updateAdminControls();
			}

			showMessageButton();
			// Sets the hide switch from the profile without triggering a shield request (see
			// updateShieldSwitch).
			updateShieldSwitch(userProfile);
		}

		updateAboutText(isSelf);

		if (StringUtils2.isEmpty(userProfile.getName())) {
			realNameRow.setVisibility(View.VISIBLE);
			realNameText.setText(EMPTY_TEXT);
		} else {
			realNameText.setTextColor(Color.parseColor(""));
			realNameText.setText(userProfile.getName());
		}

		// A hiddenPhone value of 1 or a blank number hides the whole row. The call and SMS buttons
		// are enabled only when viewing someone else; for oneself the number can only be copied.
		if (userProfile.getHiddenPhone() == 1) {
			phoneRow.setVisibility(View.GONE);
		} else if (StringUtils2.isBlank(userProfile.getPhone())) {
			phoneRow.setVisibility(View.GONE);
		} else {
			phoneText.setText(userProfile.getPhone());
			phoneText.setOnLongClickListener(new CopyLongClickListener(EMPTY_TEXT));
			if (!isSelf) {
				phoneText.setEnabled(true);
				phoneCallButton.setVisibility(View.VISIBLE);
				phoneMessageButton.setVisibility(View.VISIBLE);
			}
		}

		// The email row follows the same rule as the phone row. For other users, a tap on the
		// address or on the send icon opens a mail composer.
		if (userProfile.getHiddenEmail() == 1) {
			emailRow.setVisibility(View.GONE);
		} else if (StringUtils2.isBlank(userProfile.getEmail())) {
			emailRow.setVisibility(View.GONE);
		} else {
			emailText.setText(userProfile.getEmail());
			emailText.setOnLongClickListener(new CopyLongClickListener(EMPTY_TEXT));
			if (!isSelf) {
				emailText.setEnabled(true);
				emailText.setOnClickListener(this);
				emailSendButton.setVisibility(View.VISIBLE);
			}
		}

		if (!StringUtils2.isEmpty(userProfile.getSchoolname())) {
			schoolNameText.setText(userProfile.getSchoolname());
		} else {
			schoolRow.setVisibility(View.GONE);
			schoolNameText.setHint(EMPTY_TEXT);
		}
		if (!StringUtils2.isEmpty(userProfile.getDept())) {
			titleText.setText(userProfile.getDept());
		} else {
			departmentRow.setVisibility(View.GONE);
		}
	}

	/**
	 * Picks the about-row title: aboutme for oneself, abouther for sex 0, abouthis for sex 1, and
	 * abouthim otherwise. openAbout reuses this text as the next screen's title.
	 */
	private void updateAboutText(boolean isSelf) {
		String aboutText = getString(R.string.something_xuexitong_abouthim);
		if (isSelf) {
			aboutText = getString(R.string.something_xuexitong_aboutme);
		} else if (userProfile.getSex() == 0) {
			aboutText = getString(R.string.something_xuexitong_abouther);
		} else if (userProfile.getSex() == 1) {
			aboutText = getString(R.string.something_xuexitong_abouthis);
		}
		hisActivesText.setText(aboutText);
	}

	private TextView schoolNameText;

	private ContactManager personGroupStore;

	/**
	 * Turns the right title button into an icon-only share button. onClick routes it to
	 * forwardProfile.
	 */
	private void showMessageButton() {
		rightButton.setText(EMPTY_TEXT);
		rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.group_shared, 0, 0, 0);
		rightButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Uses the current user's role. Role LEVEL_ONE gets the freeze button, labelled by sign_ban: 0
	 * shows freeze, 1 shows unfreeze, and other values keep the previous look. Any positive role
	 * also sees the puid added to the title, for example role 1 with puid 42 gives "title(42)". A
	 * null auth returns without changes.
	 */
	private void updateAdminControls() {
		CurrentUserAuth auth = AuthManager.getInstance(activity).getCurrentAuth();
		if (auth == null) {
			return;
		}
		int role = auth.getRole();
		if (role == LEVEL_ONE) {
			int signSate = userProfile.getSign_ban();
			if (signSate == 0) {
				banButton.setBackgroundResource(R.drawable.btn_red_color_bg);
				banButton.setText(R.string.account_freeze);
			} else if (signSate == 1) {
				banButton.setBackgroundResource(R.drawable.btn_gray_bg);
				banButton.setText(R.string.account_unfreeze);
			}
			banButton.setVisibility(View.VISIBLE);
		}
		if (role > 0) {
			titleView.setText(titleView.getText().toString() + "(" + userProfile.getPuid() + ")");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (StringUtils2.isEmpty(userProfile.getUid()) && StringUtils2.isEmpty(userProfile.getPuid())) {
			return;
		}
		userProfile.getIsShield();
	}

	/**
	 * Public entry for callers that already hold a UserInfo and a UnitInfo. It copies their fields
	 * over userProfile and repaints without a network request; unitInfo supplies only the school
	 * name.
	 */
	public void updateUserInfo(UnitInfo unitInfo, UserInfo userInfo) {
		applyUserInfo(userInfo, unitInfo);
		refreshView();
	}

	@Override
	public void onClick(View v) {
		if (v.equals(leftButton)) {
			this.activity.onBackPressed();
		} else if (v.equals(rightButton)) {
			forwardProfile();
		} else if (v.equals(startImButton)) {
			openChat();
		} else if (v.equals(emailSendButton) || v.equals(emailText)) {
			// An empty email makes the tap do nothing, so no composer opens without a recipient.
			if (StringUtils2.isEmpty(userProfile.getEmail())) {
				return;
			}
			sendEmail(userProfile.getEmail());
		} else if (v.equals(phoneCallButton) || v.equals(phoneText)) {
			callPhone(userProfile.getPhone());
		} else if (v.equals(phoneMessageButton)) {
			sendSms(userProfile.getPhone());
		} else if (v.equals(reloadView)) {
			loadProfile();
		} else if (v.equals(avatarImage)) {
			openAvatar();
		} else if (v.equals(hisActivesLayout)) {
			openAbout();
		} else if (v.equals(chatVoiceButton)) {
			// ChatLauncher needs the uid as the IM identity, so a user known only by puid gets a
			// toast instead. Otherwise a confirmation dialog comes first.
			if (!StringUtils2.isEmpty(userProfile.getUid())) {
				ConfirmDialog dialog = new ConfirmDialog(getContext());
				dialog.setMessage("您正尝试与对方语音聊天， 确定继续？");
				dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						ChatLauncher.startVoiceChat(activity, userProfile.getUid());
					}
				});
				dialog.setNegativeButton(android.R.string.cancel, null);
				dialog.show();
			} else {
				ToastUtils2.showToast(activity, R.string.persioninfo_uid_null);
			}
		} else if (v.equals(banButton)) {
			// A sign_ban of 0 opens FreezePersonActivity, whose answer comes back as
			// REQUEST_FREEZE. Any other value sends the unban request (state 0) directly.
			if (userProfile.getSign_ban() == 0) {
				openFreeze();
			} else {
				requestBanState(0);
			}
		} else if (v.equals(remarkRow)) {
			openRemark();
		} else if (v.equals(friendButton)) {
			// Both branches open ValidateFriendActivity with REQUEST_VALIDATE_FRIEND. They differ
			// only in the boolean that validateFriend passes on.
			if (isFollowing) {
				requestAddFriend(userProfile);
			} else {
				requestRemoveFriend(userProfile);
			}
		} else if (v.equals(reportRow)) {
			// The report needs a puid. It is parsed as an int, so a puid that is not numeric makes
			// parseInt throw NumberFormatException.
			if (StringUtils2.isEmpty(userProfile.getPuid())) {
				return;
			}
			openReport("user", Integer.parseInt(userProfile.getPuid()));
		} else if (v.equals(writeMailButton)) {
			openCreateNotice();
		}
	}

	/**
	 * Opens the notice composer with this user preselected as the only recipient.
	 * canChangeReceiver lets the sender still edit the list.
	 */
	private void openCreateNotice() {
		Intent intent = new Intent(activity, CreateNoticeActivity2.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("canChangeReceiver", true);
		bundle.putParcelable("selPersonInfo", buildSelPersonInfo());
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Wraps the profile as a one-person selection for the notice composer. The unit id fid is
	 * stored as the contact's deptID.
	 */
	private SelPersonInfo buildSelPersonInfo() {
		SelPersonInfo selPersonInfo = new SelPersonInfo();
		ContactPersonInfo personInfo = new ContactPersonInfo();
		List<ContactPersonInfo> personInfoList = new ArrayList<ContactPersonInfo>();
		personInfo.setUid(userProfile.getUid());
		personInfo.setPuid(userProfile.getPuid());
		personInfo.setName(userProfile.getName());
		personInfo.setDeptID(userProfile.getFid());
		personInfo.setDept(userProfile.getDept());
		personInfo.setPhone(userProfile.getPhone());
		personInfo.setEmail(userProfile.getEmail());
		personInfoList.add(personInfo);
		selPersonInfo.addPersonList(personInfoList);
		return selPersonInfo;
	}

	/**
	 * Passes both ids inside an "args" bundle. The screen is started through the host activity, so
	 * its REQUEST_FREEZE result reaches onActivityResult here only if the host forwards it.
	 */
	private void openFreeze() {
		Intent intent = new Intent(activity, FreezePersonActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("uid", userProfile.getUid());
		bundle.putString("puid", userProfile.getPuid());
		intent.putExtra("args", bundle);
		activity.startActivityForResult(intent, REQUEST_FREEZE);
	}

	private void requestAddFriend(UserProfile u) {
		validateFriend(u, false);
	}

	private void requestRemoveFriend(UserProfile u) {
		validateFriend(u, true);
	}

	/**
	 * Adding and removing both go through ValidateFriendActivity; the last argument is !delete,
	 * which is true for an add. On RESULT_OK, onActivityResult flips isFollowing locally.
	 */
	private void validateFriend(UserProfile u, boolean delete) {
		ValidateFriendActivity.start(activity, REQUEST_VALIDATE_FRIEND, u.getUid(), u.getPuid(), !delete);
	}

	/**
	 * With a uid the user is reachable by IM, so the chat opens directly with the uid as
	 * imUsername and the nick and pic for display. Without a uid, a chat is created from email,
	 * phone and name.
	 */
	private void openChat() {
		if (!TextUtils.isEmpty(userProfile.getUid())) {
			Intent intent = new Intent(activity, ChattingActivity.class);
			intent.putExtra("imUsername", userProfile.getUid());
			intent.putExtra("showUsername", userProfile.getNick());
			intent.putExtra("avatarUrl", userProfile.getPic());
			startActivity(intent);
		} else {
			startNewChat();
		}
	}

	/**
	 * Builds a one-person selection of type 2 and lets ChatCreator do the work. Its callback shows
	 * the transparent waiting overlay before the work and hides it afterwards.
	 */
	private void startNewChat() {
		SelPersonInfo spi = new SelPersonInfo();
		ContactPersonInfo p = new ContactPersonInfo();
		p.setEmail(userProfile.getEmail());
		p.setPhone(userProfile.getPhone());
		p.setName(userProfile.getName());
		p.setType(2);
		spi.list_person.add(p);

		ChatCreator task = new ChatCreator(activity, spi, new TaskCallback() {
			public void onPreExecute() {
				showWaiting(0);
				loadingText.setText(R.string.common_please_wait);
			}

			public void onPostExecute(Object result) {
				waitingView.setVisibility(View.GONE);
				((Integer) result).intValue();
			}
		});
		task.create();
	}

	/**
	 * ACTION_SENDTO with an smsto: URI opens a messaging app with the number filled in. Nothing is
	 * sent without the user.
	 */
	private void sendSms(String phone) {
		Uri smsToUri = Uri.parse("smsto:" + phone);
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		activity.startActivity(intent);
	}

	/**
	 * ACTION_CALL starts dialing directly and needs the CALL_PHONE permission; without it
	 * startActivity throws SecurityException.
	 */
	private void callPhone(String phone) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("" + phone));
		activity.startActivity(intent);
	}

	/**
	 * The recipient goes into EXTRA_EMAIL as a one-element array. The isAdded guard stops the
	 * launch after detach, and the catch turns a device without a mail handler into a logged
	 * exception instead of a crash.
	 */
	private void sendEmail(String email) {
		Intent data = EmailIntents.createEmailIntent(activity);
		data.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
		if (!this.isAdded()) {
			return;
		}
		try {
			activity.startActivity(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Without a picture, only a toast is shown, worded for oneself or for another user. URLs on
	 * the avatar host are expanded to their full-size form by AvatarUrls; other URLs are passed on
	 * as they are.
	 */
	private void openAvatar() {
		if (StringUtils2.isEmpty(userProfile.getPic())) {
			if (isSelf(userProfile)) {
				ToastUtils2.showToast(activity, R.string.msg_you_haven_t_upload_picture);
			} else {
				ToastUtils2.showToast(activity, "用户还没有上传头像");
			}
			return;
		}

		String avatarUrl = userProfile.getPic().contains("photo.avatar-host.example")
				? AvatarUrls.getFullAvatarUrl(userProfile.getPic()) : userProfile.getPic() + "";

		Intent intent = new Intent(activity, UserAvatarViewerActivity.class);
		Bundle bundle = new Bundle();
		intent.putExtra("args", bundle);
		bundle.putString("imageUrl", avatarUrl);
		activity.startActivity(intent);
	}

	/**
	 * Opens CollectionFragment inside ContainerFragmentActivity, keyed by uid when present and by
	 * puid otherwise.
	 */
	private void openCollection() {
		Intent intent = new Intent(activity, ContainerFragmentActivity.class);
		intent.putExtra("class", CollectionFragment.class.getName());
		Bundle extras = new Bundle();
		extras.putString("name", userProfile.getName());
		extras.putString("commonTitle", getString(R.string.common_collection));
		if (StringUtils2.isEmpty(userProfile.getUid())) {
			extras.putString("puid", userProfile.getPuid());
		} else {
			extras.putString("uid", userProfile.getUid());
		}
		intent.putExtra("data", extras);
		activity.startActivity(intent);
	}

	/**
	 * Wraps the profile as a forward payload with source type 20 and lets ForwardHelper offer the
	 * targets.
	 */
	private void forwardProfile() {
		UserForwordInfo u = UserForwordInfo.castUserInfo(userProfile);
		SourceData data = new SourceData();
		data.setSourceType(20);
		data.setUserForwordInfo(u);
		ForwardHelper.forward(activity, data);
	}

	private ContactCache contactCache;

	private LinearLayout bottomButtonLayout;

	/**
	 * Asks before freezing. Confirming sends state 1 through requestBanState; cancelling only
	 * dismisses the dialog.
	 */
	private void showFreezeConfirm() {
		final ConfirmDialog dialog = new ConfirmDialog(activity);
		dialog.setMessage("确定要冻结吗？");
		dialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface di, int i) {
				dialog.dismiss();
			}
		});
		dialog.setPositiveButton(getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface di, int i) {
				requestBanState(1);
			}
		});
		dialog.show();
	}

	/**
	 * Sends the profile, the current remark and the follow flag. The edited remark comes back as
	 * REQUEST_REMARK under args/remark.
	 */
	private void openRemark() {
		Intent intent = new Intent(activity, UserRemarkActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("userInfo", userProfile);
		bundle.putString("friendMark", friendMark);
		bundle.putBoolean("isMyAttent", isFollowing);
		intent.putExtra("args", bundle);
		activity.startActivityForResult(intent, REQUEST_REMARK);
	}

	/**
	 * Passes the profile, the flower data and the about-row text as the title. The flower data
	 * stays null until loadFlowerData succeeds. The returned profile carries the shield flag back
	 * under REQUEST_ABOUT.
	 */
	private void openAbout() {
		Intent intent = new Intent(activity, PersonAboutActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("user", userProfile);
		bundle.putParcelable("userFlowerData", userFlower);
		bundle.putBoolean("isShowTopBar", true);
		bundle.putString("activityTitle", hisActivesText.getText().toString());
		intent.putExtra("data", bundle);

		activity.startActivityForResult(intent, REQUEST_ABOUT);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK is dropped before routing, and super is not called for
		// it. Each branch reads the "args" bundle written by the screen it opened.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		// The follow relation is toggled locally instead of being fetched again. relationChanged
		// makes buildResultIntent return data, and BranchStore is asked to refresh.
		if (requestCode == REQUEST_VALIDATE_FRIEND) {
			if (!StringUtils2.isEmpty(userProfile.getUid()) || !StringUtils2.isEmpty(userProfile.getPuid())) {
				isFollowing = !isFollowing;
				updateFollowState();
				relationChanged = true;
				BranchStore.getInstance().refresh();
			}
			return;
		} else if (requestCode == REQUEST_REMARK) {
			// A new remark re-renders the label with the user's current groups. Groups present
			// while not following start another ValidateFriendActivity round.
			if (data != null) {
				Bundle bundle = data.getBundleExtra("args");
				if (bundle != null) {
					friendMark = bundle.getString("remark");
					String personGroupNames = buildGroupNames();
					if (!StringUtils2.isEmpty(personGroupNames) && !isFollowing) {
						requestRemoveFriend(userProfile);
					}
					updateGroupLabel(friendMark, personGroupNames);
				}
			}
			return;
		} else if (requestCode == REQUEST_ABOUT) {// 从简介库返回
			if (data != null) {
				Bundle bundle = data.getBundleExtra("args");
				// Only the shield flag is taken from the returned profile; every other field of
				// userProfile stays as loaded.
				UserProfile u = (UserProfile) bundle.getSerializable("userProfile");
				if (userProfile.getIsShield() != u.getIsShield()) {
					userProfile.setIsShield(u.getIsShield());
				}
			}
			return;
		} else if (requestCode == REQUEST_FREEZE) {// 冻结页返回
			if (data != null) {
				Bundle bundle = data.getBundleExtra("args");
				// On success sign_ban is first forced to 0, so toggleBanButton flips it to 1 and
				// shows the unfreeze style. The key "freezeResultu" must match the one the freeze
				// screen writes.
				if (bundle.getBoolean("freezeResultu")) {// 冻结成功
					userProfile.setSign_ban(0);
					toggleBanButton();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 切换解冻、冻结
	 */
	private void toggleBanButton() {
		// Flips sign_ban between 0 and 1 together with the matching button background and text.
		// Any other value changes nothing.
		if (userProfile.getSign_ban() == 0) {
			banButton.setBackgroundResource(R.drawable.btn_gray_bg);
			banButton.setText(R.string.account_unfreeze);
			userProfile.setSign_ban(1);
		} else if (userProfile.getSign_ban() == 1) {
			banButton.setBackgroundResource(R.drawable.btn_red_bg);
			banButton.setText(R.string.account_freeze);
			userProfile.setSign_ban(0);
		}
	}

	/**
	 * Destroying loader 1 first makes initLoader run a new request instead of returning the cached
	 * result. Used both at start and by the reload view. The overlay gets color -1, which as an
	 * ARGB int is opaque white and hides the empty layout; other calls pass 0, which is
	 * transparent.
	 */
	private void loadProfile() {
		loaderManager.destroyLoader(1);
		reloadView.setVisibility(View.GONE);
		rightButton.setVisibility(View.GONE);
		showWaiting(-1);

		// The URL carries the target's uid, the login user's puid and the target's puid; either
		// target id may be null here.
		String url = ApiUrls.getUserProfileUrl(userProfile.getUid(), loginUser.getPuid(), userProfile.getPuid());
		Bundle args = new Bundle();
		args.putString("url", url);
		loaderManager.initLoader(1, args, new ProfileLoaderCallbacks());
	}

	private void loadFlowerData() {
		// Guests and a missing login user get no flower statistics, so dataView keeps its layout
		// state.
		if (loginUser == null || LoginManager.getInstance(activity).isGuest()) {
			return;
		}
		flowerManager.loadUserFlowers(activity, loaderManager, loginUser.getId(), userProfile.getUid(),
				userProfile.getPuid(), new FlowerManager.FlowerCallback() {

					@Override
					public void onError(String errorStr) {

					}

					@Override
					public void onLoaded(List<UserFlower> userFlowerList) {
						// The callback can arrive after the fragment detached, when dataView and
						// the resources are no longer usable.
						if (!isAdded()) {
							return;
						}
						if (userFlowerList != null && !userFlowerList.isEmpty()) {
							// Only the first entry is used. Its counts are bound even when null,
							// but userFlower is kept for openAbout only when counts exist.
							// adjustNameWidth then rechecks the name line because the stats view
							// may have grown.
							UserFlowerData data = userFlowerList.get(0).getCount();
							updateFlowerStats(data);
							if (data != null) {
								userFlower = userFlowerList.get(0);
							}
							adjustNameWidth();
						}
					}
				});
	}

	/**
	 * bindData returns how many items it shows, and 0 hides the stats view entirely.
	 */
	private void updateFlowerStats(UserFlowerData data) {
		int count = dataView.bindData(data, buildUserInfo());
		if (count == 0) {
			dataView.setVisibility(View.GONE);
		} else {
			dataView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Moves the info block below the name when the name line cannot hold it. Worked example on a
	 * 1080 px screen at density 3: avatar 180 and right block 150 give 1080-180-150-36 = 714,
	 * minus 2×30+45 = 105, leaving 609. Name 300 + sex 45 + 30 + stats 250 = 625 exceeds 609, so
	 * infoOtherLayout is placed BELOW rlName. A visible state tag adds its width plus 8 dp.
	 */
	private void adjustNameWidth() {
		RelativeLayout rlName = (RelativeLayout) contentLayout.findViewById(R.id.rlName);
		RelativeLayout rlRight = (RelativeLayout) infoLayout.findViewById(R.id.rlRight);
		int screenWidth = screenWidth();
		int avatarWidth = measureWidth(avatarImage);
		int rlRightWidth = measureWidth(rlRight);
		int nameWidth = measureWidth(realNameText);
		int sexWidth = measureWidth(sexImage);
		int dataWidth = measureWidth(dataView);
		int margins = (screenWidth - avatarWidth - rlRightWidth - DisplayUtil.dp2px(activity, 12F));
		margins -= (DisplayUtil.dp2px(activity, 10F) * 2 + DisplayUtil.dp2px(activity, 15F));
		int totalWidth = nameWidth + sexWidth + DisplayUtil.dp2px(activity, 10F) + dataWidth;
		if (userStateTag.getVisibility() == View.VISIBLE) {
			totalWidth += measureWidth(userStateTag) + DisplayUtil.dp2px(activity, 8F);
		}
		// 名字一行放不下时，其余信息移到名字下方
		if (totalWidth > margins) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.BELOW, rlName.getId());
			// The new params drop any rules the layout file set on infoOtherLayout, keeping only
			// BELOW rlName. The move is never undone.
			infoOtherLayout.setLayoutParams(params);
		}

	}

	/**
	 * UNSPECIFIED in both directions returns the view's natural content size, whatever its current
	 * parent constraints are.
	 */
	private int measureWidth(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int width = view.getMeasuredWidth();
		return width;
	}

	private int screenWidth() {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenWidth = metrics.widthPixels;
		return screenWidth;
	}

	/**
	 * The state is sent as text in the URL. BanLoaderCallbacks flips the local sign_ban on success
	 * and does not read this argument back.
	 */
	private void requestBanState(int state) {
		loaderManager.destroyLoader(REQUEST_BAN_STATE);
		showWaiting(0);
		String url = ApiUrls.getBanUrl(userProfile.getUid(), state + EMPTY_TEXT);
		Bundle args = new Bundle();
		args.putString("apiUrl", url);
		loaderManager.initLoader(REQUEST_BAN_STATE, args, new BanLoaderCallbacks());
	}

	/**
	 * Runs only for other users, after the profile loads. The overlay is transparent so the
	 * painted profile stays visible.
	 */
	private void loadFollowState() {
		loaderManager.destroyLoader(LOADER_FOLLOW_STATE);
		showWaiting(0);
		String url = ApiUrls.getFollowStateUrl(userProfile.getUid(), userProfile.getPuid());
		Bundle args = new Bundle();
		args.putString("apiUrl", url);
		loaderManager.initLoader(LOADER_FOLLOW_STATE, args, new FollowLoaderCallbacks());
	}

	/**
	 * The listener is removed while the switch is set, so a change made by code does not open the
	 * confirmation or send a request. The same method rolls the switch back after a cancel or a
	 * failed request. isShield mirrors the profile's flag.
	 */
	public void updateShieldSwitch(UserProfile u) {
		hideSwitch.setOnCheckedChangeListener(null);
		hideSwitch.setChecked(u.getIsShield() == 1);
		hideSwitch.setOnCheckedChangeListener(new ShieldSwitchListener());

		isShield = (u.getIsShield() == 1);
	}

	/**
	 * Shown when the switch is turned on. By then the switch already displays the checked state,
	 * so the negative button restores it from userProfile.
	 */
	private void confirmHideUser(final int state) {
		ConfirmDialog dialog = new ConfirmDialog(activity);
		dialog.setMessage(R.string.personinfo_tip_hideHim);

		dialog.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				requestHideUser(userProfile.getUid(), state);
				dialog.dismiss();
			}
		});

		dialog.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				updateShieldSwitch(userProfile);
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Uses loader id 2, matching ShieldLoaderCallbacks.onCreateLoader. The URL carries the login
	 * user's id, the target's uid and puid, and the requested state.
	 */
	private void requestHideUser(String toUid, int state) {
		loaderManager.destroyLoader(2);
		showWaiting(0);
		loadingText.setText("正在设置，请稍候");

		String url = ApiUrls.getShieldUrl(loginUser.getId(), toUid, userProfile.getPuid(), state);
		Bundle args = new Bundle();
		args.putString("url", url);
		loaderManager.initLoader(2, args, new ShieldLoaderCallbacks());
	}

	/**
	 * Mirrors the shield state into the Hyphenate IM blacklist on a separate thread so the IM
	 * calls stay off the main thread. A value of 1 adds the user and anything else removes them.
	 * Users without a uid have no IM identity and are skipped. Failures are only logged.
	 */
	private void syncBlacklist(final int isShield) {
		new Thread() {
			@Override
			public void run() {
				try {
					if (StringUtils2.isEmpty(userProfile.getUid())) {
						return;
					}
					if (isShield == 1) {
						EMClient.getInstance().contactManager().addUserToBlackList(userProfile.getUid(), false);
					} else {
						EMClient.getInstance().contactManager().removeUserFromBlackList(userProfile.getUid());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * The reporter is identified by the login user's ids, and sourceId names the reported item,
	 * here the target's puid.
	 */
	private void openReport(String type, int sourceId) {
		Intent intent = new Intent(activity, GroupReportActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("uid", loginUser.getId());
		bundle.putString("puid", loginUser.getPuid());
		bundle.putString("type", type);
		bundle.putInt("sourceId", sourceId);
		intent.putExtra("args", bundle);
		activity.startActivity(intent);
	}

	/**
	 * The overlay also blocks taps on the views under it until a result handler sets it back to
	 * GONE.
	 */
	private void showWaiting(int bgColor) {
		waitingView.setBackgroundColor(bgColor);
		waitingView.setVisibility(View.VISIBLE);
	}

	private void loadAvatar() {
		String pic = userProfile.getPic();
		String imgUrl = null;
		// A null or whitespace-only pic shows the default head icon and skips the image request.
		if (pic == null || pic.trim().equals(EMPTY_TEXT)) {
			avatarImage.setImageResource(R.drawable.icon_user_head_portrait);
			return;
		}
		if (pic.contains("photo.avatar-host.example")) {
			imgUrl = AvatarUrls.getSizedAvatarUrl(activity, pic);
		} else {
			imgUrl = pic + String.format("", avatarSize.getWidth(), avatarSize.getHeight());
		}
		// The URL then passes through ActivityUtils.buildImageUrl with 100 by 100 before loading
		// into avatarImage.
		ActivityUtils.loadImage(activity, ActivityUtils.buildImageUrl(imgUrl, 100, 100, 1), avatarImage);
	}

	private UserInfo currentLoginUser() {
		return LoginManager.getInstance(activity).getCurrentUser();
	}

	/**
	 * A match on either id counts as oneself. This covers profiles known only by uid or only by
	 * puid.
	 */
	private boolean isSelf(UserProfile user) {
		return StringUtils2.isEqual(loginUser.getId(), user.getUid())
				|| StringUtils2.isEqual(loginUser.getPuid(), user.getPuid());
	}

	private boolean msgChanged = false;

	private boolean relationChanged = false;

	/**
	 * Converts the profile into the UserInfo shape that StatisUserDataView.bindData expects. It
	 * returns null only when no profile exists.
	 */
	private UserInfo buildUserInfo() {
		if (userProfile == null) {
			return null;
		}
		UserInfo userInfo = new UserInfo();
		userInfo.setId(userProfile.getUid());
		userInfo.setRealName(userProfile.getName());// 真实姓名,用于显示
		userInfo.setSex(userProfile.getSex());// int 性别，:1男，0女
		userInfo.setAvatarUrl(userProfile.getPic());
		userInfo.setUnitId(userProfile.getFid());// 单位ID
		userInfo.setDepartment(userProfile.getDept());
		userInfo.setRights(userProfile.getRights());
		userInfo.setEmail(userProfile.getEmail());
		userInfo.setPhone(userProfile.getPhone());
		userInfo.setPuid(userProfile.getPuid());
		return userInfo;
	}

	/**
	 * The reverse of buildUserInfo, with two differences: uid is not copied and rights are not
	 * written back, while the unit's name fills schoolname.
	 */
	private void applyUserInfo(UserInfo userInfo, UnitInfo unitInfo) {
		userProfile.setName(userInfo.getRealName());
		userProfile.setSex(userInfo.getSex());
		userProfile.setPic(userInfo.getAvatarUrl());
		userProfile.setFid(userInfo.getUnitId());
		userProfile.setSchoolname(unitInfo.getName());
		userProfile.setDept(userInfo.getDepartment());
		userProfile.setEmail(userInfo.getEmail());
		userProfile.setPhone(userInfo.getPhone());
		userProfile.setPuid(userInfo.getPuid());
	}

	/**
	 * 若果有修改信息或这更改了关系那么就需要给上一界面传递参数
	 */
	public Intent buildResultIntent() {
		// Returns null when neither flag is set. Otherwise the args bundle carries validMsg,
		// msgChanged and the current isFollowing so the previous screen can update its row.
		if (msgChanged || relationChanged) {
			Intent data = new Intent();
			Bundle ags = new Bundle();
			ags.putParcelable("changeMsg", validMsg);
			ags.putBoolean("isMsgChange", msgChanged);
			ags.putBoolean("isMyAttent", isFollowing);
			data.putExtra("args", ags);
			return data;
		}
		return null;
	}

	/**
	 * Both flags are set from the isFollower and isFollowed fields of the follow-state reply.
	 * REQUEST_VALIDATE_FRIEND toggles isFollowing locally.
	 */
	private boolean isFollowing = false;
	private boolean isFollowed = false;
	private String friendMark = EMPTY_TEXT;
	private ImageView avatarImage;

	/**
	 * There are three button states. Both flags true gives the grey "added friend" look with the
	 * remark loaded. isFollowing alone gives the grey "focused" look. Otherwise the button is blue
	 * "unfocus", focusedTag shows when the other user follows back, and the remark is cleared.
	 */
	private void updateFollowState() {
		if (isFollowing && isFollowed) {
			friendButton.setBackgroundResource(R.drawable.bg_circle_border_ffcccccc);
			friendButton.setTextColor(getResources().getColor(R.color.account_gray));
			friendButton.setText(R.string.persioninfo_added_friend);
			friendButton.setVisibility(View.VISIBLE);
			refreshFriendMark(true);
			focusedTag.setVisibility(View.GONE);
		} else if (isFollowing) {
			friendButton.setText(R.string.user_Focused);
			friendButton.setBackgroundResource(R.drawable.bg_circle_border_ffcccccc);
			friendButton.setTextColor(getResources().getColor(R.color.account_gray));
			friendButton.setVisibility(View.VISIBLE);
			refreshFriendMark(true);
		} else {
			friendButton.setText(R.string.user_unFocus);
			friendButton.setBackgroundResource(R.drawable.blue_btn_border_ff0098fe);
			friendButton.setTextColor(getResources().getColor(R.color.user_change_btn));
			friendButton.setVisibility(View.VISIBLE);
			if (isFollowed) {
				focusedTag.setVisibility(View.VISIBLE);
			} else {
				focusedTag.setVisibility(View.GONE);
			}
			refreshFriendMark(false);
		}

		// Users without a uid never show the friend button, whatever the flags are.
		if (StringUtils2.isEmpty(userProfile.getUid())) {
			friendButton.setVisibility(View.GONE);
		}
		// The button text changes its width, so the name line is checked again, and chat and mail
		// visibility depend on the new flags.
		adjustNameWidth();
		updateOperateVisibility();
	}

	private void updateOperateVisibility() {
		// Read as sameUnit || (isFollowing && isFollowed). For example, a different unit with a
		// one-way follow hides both the voice and mail buttons.
		if (StringUtils2.isEqual(loginUser.getUnitId(), userProfile.getFid()) || isFollowing && isFollowed) {
			chatVoiceButton.setVisibility(View.VISIBLE);
			writeMailButton.setVisibility(View.VISIBLE);
		} else {
			chatVoiceButton.setVisibility(View.GONE);
			writeMailButton.setVisibility(View.GONE);
		}
	}

	/**
	 * The remark is looked up in ContactCache by puid only when isFriend is true. Otherwise it is
	 * cleared, and the label is rebuilt either way.
	 */
	private void refreshFriendMark(boolean isFriend) {
		if (isFriend) {
			friendMark = ContactCache.getInstance(activity).getFriendMark(userProfile.getPuid());
		} else {
			friendMark = EMPTY_TEXT;
		}
		String personGroupNames = buildGroupNames();
		updateGroupLabel(friendMark, personGroupNames);
	}

	/**
	 * The uid is preferred over the puid for the group lookup. It returns null when there is no id
	 * or no group, and otherwise the names concatenated in list order.
	 */
	private String buildGroupNames() {
		List<PersonGroup> friendGroups = null;
		if (!StringUtils2.isEmpty(userProfile.getUid())) {
			friendGroups = personGroupStore.getGroupsByUid(userProfile.getUid());
		} else if (!StringUtils2.isEmpty(userProfile.getPuid())) {
			friendGroups = personGroupStore.getGroupsByPuid(userProfile.getPuid());
		}

		if (friendGroups != null && !friendGroups.isEmpty()) {
			String personGroupNames = EMPTY_TEXT;
			int n = friendGroups.size();
			for (int i = 0; i < n; i++) {
				if (i == n - 1) {
					personGroupNames += friendGroups.get(i).getName();
				} else {
					personGroupNames += friendGroups.get(i).getName() + "";
				}
			}
			return EMPTY_TEXT + personGroupNames;
		} else {
			return null;
		}
	}

	private void updateGroupLabel(String mark, String groups) {
		SpannableString spannableString = null;
		String noMark = mark;
		String groupLabel = EMPTY_TEXT;

		// When following, a missing remark and missing groups show the make_group_default hint.
		// Groups without a remark show the groups. A remark without groups leaves spannableString
		// null, so the remark shows as plain text. Both present are joined with part of the text
		// colored.
		if (isFollowing) {
			if (StringUtils2.isEmpty(mark) && StringUtils2.isEmpty(groups)) {
				noMark = getString(R.string.make_group_default);
				spannableString = new SpannableString(noMark);
				spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("")), 0, noMark.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (StringUtils2.isEmpty(mark) || StringUtils2.isEmpty(groups)) {
				if (StringUtils2.isEmpty(mark)) {
					if (!StringUtils2.isEmpty(groups)) {
						noMark = EMPTY_TEXT + groups;
						spannableString = new SpannableString(noMark);
						spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("")), 0,
								6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else {
						noMark = EMPTY_TEXT;
					}
				}

			} else {
				groupLabel = mark + EMPTY_TEXT + groups;
				spannableString = new SpannableString(groupLabel);
				spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("")), mark.length() + 1,
						mark.length() + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				noMark = groupLabel;
			}
		} else {
			// When not following, the remark is ignored. Missing groups show the group_label hint;
			// otherwise the group names are shown with their leading characters colored.
			if (StringUtils2.isEmpty(groups)) {
				noMark = getString(R.string.group_label);
				spannableString = new SpannableString(noMark);
				spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("")), 0, noMark.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				spannableString = new SpannableString(groups);
				spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("")), 0, 3,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				noMark = groups;
			}
		}

		if (spannableString != null) {
			remarkLabel.setText(spannableString);
		} else {
			remarkLabel.setText(noMark);
		}
	}

	/**
	 * A full-screen, transparent, focusable popup offering voice or video. A tap anywhere outside
	 * its buttons reaches the root view's listener and dismisses it.
	 */
	class VoiceCallPopup extends PopupWindow implements View.OnClickListener {
		private Activity activity;

		private Button voiceButton;

		private Button videoButton;

		private Button cancelButton;

		public VoiceCallPopup(Activity activity) {
			super(activity);

			this.activity = activity;

			View view = LayoutInflater.from(activity).inflate(R.layout.personinfo_chat_voice_menu, null);
			voiceButton = (Button) view.findViewById(R.id.btnVoice);
			videoButton = (Button) view.findViewById(R.id.btnVideo);
			cancelButton = (Button) view.findViewById(R.id.btnCancel);

			voiceButton.setOnClickListener(this);
			videoButton.setOnClickListener(this);
			cancelButton.setOnClickListener(this);

			view.setOnClickListener(this);

			setContentView(view);

			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			setFocusable(true);
			setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(
					android.R.color.transparent)));
			setOutsideTouchable(true);
			setAnimationStyle(R.style.popup_window);
		}

		@Override
		public void onClick(View v) {
			// Voice needs a uid for ChatLauncher and dismisses either way. Video only shows a
			// toast and leaves the popup open.
			if (v.equals(voiceButton)) {
				if (!StringUtils2.isEmpty(userProfile.getUid())) {
					ChatLauncher.startVoiceChat(activity, userProfile.getUid());
				} else {
					ToastUtils2.showToast(activity, R.string.persioninfo_uid_null);
				}

				dismiss();
			} else if (v.equals(videoButton)) {
				ToastUtils2.showToast(activity, "");
			} else if (v.equals(cancelButton)) {
				dismiss();
			} else {
				dismiss();
			}
		}
	}

	private class ProfileLoaderCallbacks implements LoaderManager.LoaderCallbacks<TMsg<UserProfile>> {

		@Override
		public Loader<TMsg<UserProfile>> onCreateLoader(int id, Bundle args) {
			// Only id 1 gets a loader. Any other id returns null, so these callbacks must be used
			// with id 1 alone.
			if (id == 1) {
				return new MsgLoader<UserProfile>(activity, args, UserProfile.class, false);
			}

			return null;
		}

		@Override
		public void onLoadFinished(Loader<TMsg<UserProfile>> loader, TMsg<UserProfile> result) {
			handleProfileResult(loader, result);
		}

		@Override
		public void onLoaderReset(Loader<TMsg<UserProfile>> loader) {
		}

		/**
		 * Destroying the loader first makes a later tap on the reload view or another loadProfile
		 * fetch fresh data. A result code of 1 counts as success; anything else shows the error
		 * message and reveals the reload view.
		 */
		public void handleProfileResult(Loader<TMsg<UserProfile>> loader, TMsg<UserProfile> result) {
			loaderManager.destroyLoader(1);
			waitingView.setVisibility(View.GONE);

			int r = result.getResult();
			if (r == 1) {
				final UserProfile user = result.getMsg();
				if (user != null) {
					// Writing to the contact cache runs on its own thread, and the UI update below
					// does not wait for it.
					new Thread(new Runnable() {
						@Override
						public void run() {
							contactCache.save(user);
						}
					}).start();
					// Replacing userProfile before the follow-up calls matters: loadFlowerData,
					// loadFollowState and refreshView all read the server's ids and fields.
					userProfile = user;
					loadFlowerData();
					if (!isSelf(userProfile)) {
						loadFollowState();
					}
					refreshView();
				}
			} else {
				String errorMsg = result.getErrorMsg();
				if (StringUtils2.isEmpty(errorMsg)) {
					errorMsg = EMPTY_TEXT;
				}
				ToastUtils2.showToast(activity, errorMsg);
				reloadView.setVisibility(View.VISIBLE);
			}
		}
	}

	private class BanLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

		@Override
		public Loader<Result> onCreateLoader(int id, Bundle args) {
			// parseResultStatus runs on the loader's background thread and fills the status and
			// message that handleBanResult reads.
			DataLoader loader = new DataLoader(activity, args);
			loader.setOnCompleteListener(new DataLoader.OnCompleteListener() {
				@Override
				public void onCompleteInBackground(Context context, int dataSource, Result result) {
					DataParser.parseResultStatus(context, result);
				}
			});

			return loader;
		}

		@Override
		public void onLoadFinished(Loader<Result> loader, Result result) {
			handleBanResult(loader, result);
		}

		@Override
		public void onLoaderReset(Loader<Result> loader) {
		}

		public void handleBanResult(Loader<Result> loader, Result result) {
			loaderManager.destroyLoader(REQUEST_BAN_STATE);
			waitingView.setVisibility(View.GONE);

			int r = result.getStatus();
			String error = result.getMessage();

			String toast = error;
			// On status 1 the local sign_ban is flipped from its current value, 0 to 1 or 1 to 0,
			// with the matching button style. The server message is toasted in every case.
			if (r == 1) {
				if (userProfile.getSign_ban() == 0) {
					banButton.setBackgroundResource(R.drawable.btn_gray_bg);
					banButton.setText(R.string.account_unfreeze);
					userProfile.setSign_ban(1);
					toast = StringUtils2.isEmpty(error) ? EMPTY_TEXT : error;
				} else if (userProfile.getSign_ban() == 1) {
					banButton.setBackgroundResource(R.drawable.btn_red_bg);
					banButton.setText(R.string.account_freeze);
					userProfile.setSign_ban(0);
					toast = StringUtils2.isEmpty(error) ? EMPTY_TEXT : error;
				}
			} else {
				toast = StringUtils2.isEmpty(error) ? EMPTY_TEXT : error;
			}
			ToastUtils2.showToast(activity, toast);
		}
	}

	private class FollowLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

		@Override
		public Loader<Result> onCreateLoader(int id, Bundle args) {
			// A plain DataLoader without a completion parser; handleFollowResult parses the raw
			// JSON itself.
			return new DataLoader(activity, args);
		}

		@Override
		public void onLoadFinished(Loader<Result> loader, Result result) {
			handleFollowResult(loader, result);
		}

		@Override
		public void onLoaderReset(Loader<Result> loader) {
		}

		public void handleFollowResult(Loader<Result> loader, Result result) {
			loaderManager.destroyLoader(LOADER_FOLLOW_STATE);
			waitingView.setVisibility(View.GONE);

			// Empty raw data leaves the flags unchanged. Only result 1 applies the new flags. A
			// reply without a data object makes j2 null, and the resulting exception is caught and
			// printed.
			String data = result.getRawData();
			if (!StringUtils2.isEmpty(data)) {
				try {
					JSONObject j = new JSONObject(data);
					int r = j.optInt("result");
					if (r == 1) {
						JSONObject j2 = j.optJSONObject("data");
						isFollowing = j2.optBoolean("isFollower");
						isFollowed = j2.optBoolean("isFollowed");
						updateFollowState();
						// Keeps the local contact stores in line with the server: following
						// updates the friend entry, not following removes it. ContactInfoLoader
						// gets both flags.
						if (isFollowing) {
							personGroupStore.updateFriend(userProfile.getUid(), isFollowed);
						} else {
							personGroupStore.removeFriend(userProfile.getUid(), userProfile.getPuid());
						}
						ContactInfoLoader.getInstance(activity).updateRelation(userProfile.getUid(),
								userProfile.getPuid(), isFollowing, isFollowed);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private class ShieldLoaderCallbacks implements LoaderManager.LoaderCallbacks<TMsg<String>> {

		@Override
		public Loader<TMsg<String>> onCreateLoader(int id, Bundle args) {
			// Only id 2 gets a loader, matching requestHideUser.
			if (id == 2) {
				return new MsgLoader<String>(activity, args, String.class, false);
			}
			return null;
		}

		@Override
		public void onLoadFinished(Loader<TMsg<String>> loader, TMsg<String> result) {
			handleShieldResult(loader, result);
		}

		@Override
		public void onLoaderReset(Loader<TMsg<String>> loader) {
		}

		public void handleShieldResult(Loader<TMsg<String>> loader, TMsg<String> result) {
			loaderManager.destroyLoader(2);
			waitingView.setVisibility(View.GONE);

			int r = result.getResult();
			if (r == 1) {
				// On success the stored flag is flipped, not set from the requested state. The
				// switch already shows the new position, then the IM blacklist and EventBus
				// subscribers are updated. On failure the switch is put back to match userProfile.
				int state = userProfile.getIsShield();
				userProfile.setIsShield(state == 1 ? 0 : 1);
				syncBlacklist(userProfile.getIsShield());
				EventBus.getDefault().post(new UserShieldEvent(userProfile.getUid(), userProfile.getPuid()));
			} else {
				updateShieldSwitch(userProfile);

				String errorMsg = result.getErrorMsg();
				if (StringUtils2.isEmpty(errorMsg)) {
					errorMsg = EMPTY_TEXT;
				}
				ToastUtils2.showToast(activity, errorMsg);
			}
		}
	}

	/**
	 * Exactly one of the two fields is set, by whichever constructor was used. The other keeps its
	 * default of null or 0, and copyToClipboard chooses the tip from them.
	 */
	private class CopyLongClickListener implements View.OnLongClickListener {

		private String label;

		private int labelRes;

		public CopyLongClickListener(String label) {
			this.label = label;
		}

		public CopyLongClickListener(int labelRes) {
			this.labelRes = labelRes;
		}

		@Override
		public boolean onLongClick(View v) {
			// Empty text copies nothing. Returning true consumes the long press either way, so no
			// click follows it.
			if (v instanceof TextView) {
				if (!StringUtils2.isEmpty(((TextView) v).getText().toString())) {
					copyToClipboard(v, label, labelRes);
				}
			}
			return true;
		}

	}

	private class ShieldSwitchListener implements CompoundButton.OnCheckedChangeListener {

		public ShieldSwitchListener() {
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Turning the switch on asks for confirmation before sending state 1. Turning it off
			// sends state 0 at once without a dialog.
			if (isChecked) {
				confirmHideUser(isChecked ? 1 : 0);
			} else {
				requestHideUser(userProfile.getUid(), isChecked ? 1 : 0);
			}
		}
	}
}
