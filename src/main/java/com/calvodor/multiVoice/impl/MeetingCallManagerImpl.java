/*
 * Runs the client side of a voice or video meeting. dial checks its inputs and asks the server for
 * a room over HTTP, and MeetingRoomCallback then registers with the RongKeJNI media engine. Engine
 * events come back through onEvent onto the eventDispatcher thread and move callState from 2
 * (dialing) to 3 (connected) to 4 (ended), after which resetCallState returns it to 0. Results
 * reach the app's RKCloudMeetingStateCallBack either directly or through eventHandler on the main
 * looper. Attendees sit in a MeetingAttendeeDao that getMeetingInfo.do fills and CNF events patch,
 * while close, mute, look and kick are separate HTTP requests.
 */
package com.calvodor.multiVoice.impl;

import android.content.ContentValues;
import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.rongke.jni.RongKeJNI;
import com.calvodor.foundation.common.util.EventDispatcherThread;
import com.calvodor.multiVoice.RKCloudMeetingInfo;
import com.calvodor.multiVoice.RKCloudMeetingInvitedInfoBean;
import com.calvodor.multiVoice.RKCloudMeetingManager;
import com.calvodor.multiVoice.RKCloudMeetingMuteType;
import com.calvodor.multiVoice.RKCloudMeetingRole;
import com.calvodor.multiVoice.RKCloudMeetingType;
import com.calvodor.multiVoice.RKCloudMeetingUserBean;
import com.calvodor.multiVoice.RKCloudVMRslType;
import com.calvodor.multiVoice.RKMeetingCameraDevice;
import com.calvodor.multiVoice.RKVMVideoQuality;
import com.calvodor.multiVoice.db.MeetingAttendeeDao;
import com.calvodor.multiVoice.interfaces.RKCloudMeetingStateCallBack;
import com.calvodor.multiVoice.util.MeetingUtils;
import com.calvodor.sdkbase.HttpCallback;
import com.calvodor.sdkbase.Progress;
import com.calvodor.sdkbase.RKCloud;
import com.calvodor.sdkbase.RKCloudLog;
import com.calvodor.sdkbase.Request;
import com.calvodor.sdkbase.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.SurfaceViewRenderer;

/**
 * Holds one meeting at a time as a process-wide singleton. init must run before dial, hangup or
 * any engine event, because those use audioManager, attendeeManager and eventDispatcher, and only
 * init creates them.
 */
public class MeetingCallManagerImpl extends RKCloudMeetingManager implements RongKeJNI.StatusListener, RKCloud.MessageCallBack {
	/**
	 * Channel id passed to RKCloud.setMessageCallBack in init, so that this object receives
	 * messages through onMessageReceive.
	 */
	final static int CID = 6;

	final static String TAG = "c";

	RongKeJNI mediaEngine = null; // jni媒体对象
	/**
	 * registerId holds the id that mediaEngine.register returned, and register events are matched
	 * against it. callState is 0 when idle, 2 while dialing, 3 once connected and 4 briefly at
	 * hang-up.
	 */
	int registerId = -1, callState = 0; // 注册ID，呼叫状态
	String sessionId; // 会话ID
	/**
	 * Engine call number, taken from each call-state event. It stays -1 before the first event,
	 * and that is the value hangup and the dial timer pass if they fire that early.
	 */
	int callNo = -1; // 呼叫ID
	/**
	 * Set when the call connects and read by getMeetingProgressTime; it is 0 until then.
	 */
	private long callStartTime = 0;// 呼叫开始时间
	/**
	 * Local mute flag. Member-state events for the local user update it, and parseMeetingInfos
	 * copies it into the self entry it adds when the server list lacks one.
	 */
	private boolean selfMuted = false;// 本地音频
	/**
	 * Is -1 without camera hardware. init picks 1 when the device has more than one camera and 0
	 * otherwise, and setCamera replaces it.
	 */
	private int cameraId = -1;// 摄像头ID
	/**
	 * In processRegisterEvent, 1 makes the stored video size taller than wide and any other value
	 * makes it wider than tall; the value is also passed to SetCamera.
	 */
	private int cameraFacing = 1;// 摄像头方向

	/**
	 * Static, so the value is shared at class level; processRegisterEvent reorders width and
	 * height according to cameraFacing.
	 */
	private static int videoWidth;// 视频宽
	private static int videoHeight;// 视频高

	/**
	 * Reason sent with the ended state when the engine reports a hang-up: 0 after a local hangup,
	 * 4003 when the dial timer fires, 1 after a failed registration, and 1 as left by
	 * resetCallState.
	 */
	private int hangupReason = 0;// 挂断原因
	/**
	 * Number taken from the requested RKCloudMeetingType and reported by getMeetingInfo;
	 * dialMeetingType holds the same number for media setup.
	 */
	private int meetingType;// 会议类型
	/**
	 * Room id the caller dialed. syncMeetingInfo and the getRoom request send this id, not the
	 * server's roomNumber.
	 */
	private String roomId;// 房间号

	private long dialStartTime = 0;// 拨打前的时间
	private long lastDialTime = 0;// 上一次拨打的时间

	// 静态变量
	private static MeetingCallManagerImpl instance;

	// 管理类
	private AudioManager audioManager;
	/**
	 * Null until a video meeting registers; getRemoteRenderer returns it as it is.
	 */
	private SurfaceViewRenderer remoteRenderer; // 远端渲染集合
	private MeetingAttendeeDao attendeeManager;

	// 呼叫类型
	private int dialMeetingType;// 呼叫会议,视频会议

	// 会议角色
	RKCloudMeetingRole role = RKCloudMeetingRole.RKMEETING_ROLE_GUEST;

	// 服务回调
	private RKCloudMeetingStateCallBack stateCallBack;
	/**
	 * Single thread that runs engine events, incoming messages, realDial and the engine hang-up
	 * one after another. init replaces it and release quits it.
	 */
	private EventDispatcherThread eventDispatcher;// 事件执行线程
	// 临时参数
	private String meetingExtension; // 临时扩展参数,附带呼叫

	/**
	 * The pending getRoom request, kept so that hangup and the hang-up event can cancel it.
	 */
	private Request dialRequest;

	/**
	 * Connection details that MeetingRoomCallback fills from the getRoom reply. resetCallState
	 * clears the address, prefix, room number and roomInfoJson. An empty roomNumber makes
	 * syncMeetingInfo, realDial and the room control methods do nothing.
	 */
	String dialAddress;
	String rsAddress;
	String roomPrefix;
	String roomNumber;
	String iceServer;
	String authName;
	String authPassword;
	int tcpPort;
	String roomInfoJson;
	int tlsMode;

	// 回调句柄 用于主动通知app
	Handler eventHandler = new Handler(RKCloud.getContext().getMainLooper(), new Handler.Callback() {
		// Runs on the main looper, so every app callback made here is on the UI thread. Message
		// codes: 1 is call state with state in arg1 and reason in arg2, 2 is a member-state map, 3
		// is a resync request, 4 is room JSON from MeetingSyncCallback, 5 is a conference-state
		// map. Other codes match no branch.
		@Override
		public boolean handleMessage(Message msg) {
			/**
			 * 服务回调事件 主要包含: 1.呼叫是否成功 2.被叫方叫状态 3.再次发出同步信令 4.房间信令 5.房间状态通知
			 */
			if (msg.what == 1) {
				if (stateCallBack != null) {
					stateCallBack.onCallStateCallback(msg.arg1, msg.arg2);
				}
			} else if (msg.what == 2) { // 房间成员状态
				@SuppressWarnings("unchecked")
				HashMap<String, String> attendeeState = (HashMap<String, String>) msg.obj;

				String userName = attendeeState.get("userName");
				// Raw states 1 to 4 and 6 keep their values, 5 becomes 7 and 7 becomes 9. So a raw
				// 7 reaches handleAttendeeState as 9 and removes the member. Any other value
				// becomes 0, which handleAttendeeState only reports. parseInt throws on a missing
				// or non-numeric state.
				int state = 0, memberState = Integer.parseInt(attendeeState.get("state"));
				switch (memberState) {
				case 1:
					state = 1;
					break;
				case 2:
					state = 2;
					break;
				case 3:
					state = 3;
					break;
				case 4:
					state = 4;
					break;
				case 5:
					state = 7;
					break;
				case 6:
					state = 6;
					break;
				case 7:
					state = 9;
					break;
				}

				handleAttendeeState(userName, state);
			} else if (msg.what == 3) // 再次发出同步信令
			{
				// A delayed resync is skipped once the call is idle; resetCallState also removes
				// pending code 3 messages.
				if (callState != 0) {
					syncMeetingInfo();
				}

			} else if (msg.what == 4) // 房间信令
			{
				parseMeetingInfos((String) msg.obj);
			} else if (msg.what == 5) // 房间状态通知
			{
				@SuppressWarnings("unchecked")
				HashMap<String, String> userState = (HashMap<String, String>) msg.obj;
				
				int state = 0;
				// Conference states 8, 9 and 10 become 2, 3 and 4; any other value is reported as
				// 0.
				int confState = Integer.parseInt(userState.get("state"));
				switch (confState) {
				case 8:
					state = 2;
					break;
				case 9:
					state = 3;
					break;
				case 10:
					state = 4;
					break;
				}

				if (stateCallBack != null) {
					stateCallBack.onConfStateChangeCallBack(state);
				}
			}
			return false;
		}
	});

	/**
	 * Private, so getInstance creates the only instance. The eventHandler initializer calls
	 * RKCloud.getContext(), so a context must exist before the first getInstance.
	 */
	private MeetingCallManagerImpl() {
		mediaEngine = RongKeJNI.getInstance();
	}

	/**
	 * 单例模式
	 */
	public static synchronized MeetingCallManagerImpl getInstance() {
		if (instance == null) {
			instance = new MeetingCallManagerImpl();
		}
		return instance;
	}

	/*
	 * 初始化
	 * 
	 */
	public void init() {
		// The AudioManager is fetched once and kept across repeated init calls, while the DAO and
		// the dispatcher thread are created anew each time.
		if (audioManager == null) {
			audioManager = (AudioManager) RKCloud.getContext().getSystemService(Context.AUDIO_SERVICE);
		}

		// 初始化
		this.attendeeManager = new MeetingAttendeeDao(RKCloud.getContext());

		// 创建事件执行线程
		if (eventDispatcher != null) {
			// Quit any previous dispatcher before a new one replaces it.
			eventDispatcher.quit();
		}
		eventDispatcher = new EventDispatcherThread();
		eventDispatcher.setName("metting_call_event_dispatcher");
		eventDispatcher.startDispatch();

		if (MeetingUtils.hasCamera()) {
			cameraId = (Camera.getNumberOfCameras() > 1 ? 1 : 0);
		} else {
			cameraId = -1;
		}

		RKCloud.setMessageCallBack(CID, this);
	}

	/**
	 * 资源释放
	 */
	public void release() {
		// After release the dispatcher is null, so init must run again before another dial, hangup
		// or engine event. The reset also clears attendees and restores normal audio mode.
		if (eventDispatcher != null) {
			eventDispatcher.quit();
			eventDispatcher = null;
		}

		resetCallState();
	}

	@Override
	public void onMessageReceive(final ArrayList<String> messages) {
		// The work moves to the dispatcher thread, and null or empty batches are dropped there.
		eventDispatcher.execute(new Runnable() {
			@Override
			public void run() {
				if (null != messages && messages.size() > 0) {
					List<String> msgs = new ArrayList<String>();
					msgs.addAll(messages);
					processReceivedMessages(msgs);
				}
			}
		});
	}

	/**
	 * Parses each message as JSON and builds a bean for every message whose type is INV. A message
	 * that is not valid JSON or has no type is printed and skipped without stopping the loop, and
	 * a null bean is not added.
	 */
	static void processReceivedMessages(List<String> originalMsgs) {
		RKCloudLog.d(TAG, "----------processRecievedMsgs--begin----------");
		int originalMsgsSize = originalMsgs.size();
		ArrayList<RKCloudMeetingInvitedInfoBean> invitedMsgs = new ArrayList<RKCloudMeetingInvitedInfoBean>(
				originalMsgsSize);
		for (int i = 0; i < originalMsgsSize; i++) {
			String receivedMsg = originalMsgs.get(i);
			try {
				JSONObject receivedMsgJson = new JSONObject(receivedMsg);
				String msgType = receivedMsgJson.getString("type");

				if ("INV".equals(msgType)) {
					RKCloudMeetingInvitedInfoBean invitedInfo = RKCloudMeetingInvitedInfoBean.parseJson(receivedMsg);
					if (invitedInfo != null) {
						invitedMsgs.add(invitedInfo);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		RKCloudLog.d(TAG, "----------processRecievedMsgs--end----------");
	}

	@Override
	public void dial(String roomId, final RKCloudMeetingRole role, final RKCloudMeetingType meetingType,
			final RKCloudVMRslType videoType, RKCloudMeetingStateCallBack stateCallBack) {
		// Room ids must be non-empty and at most 50 characters. A bad id is reported as state 4
		// with reason 3. Without a callback there is nowhere to report, so the method just
		// returns.
		if (TextUtils.isEmpty(roomId) || roomId.length() > 50 || null == stateCallBack) {
			RKCloudLog.w(TAG, "dial--some params is error.");
			if (null != stateCallBack) {
				stateCallBack.onCallStateCallback(4, 3);
			}
			return;
		}

		if (!RKCloud.isSDKInitSuccess()) {
			RKCloudLog.w(TAG, "dial--SDK has not been initialized.");
			stateCallBack.onCallStateCallback(4, 4);
			return;
		}

		// A non-negative engine call number means a call is already up. The reason is 9 when it is
		// this manager's meeting (callState not 0), and 8 for another call.
		int activeCallNo = mediaEngine.getCurrentCallno();
		if (activeCallNo >= 0) { // 当前通话
			int reason = 8; // 正在语音通话
			if (callState != 0) { // 正在会议
				reason = 9;
				RKCloudLog.w(TAG, String.format("dial--curr time has meeting, iaxNo=%d, so return.", activeCallNo));
			} else {
				RKCloudLog.w(TAG, String.format("dial--curr time has av call, iaxNo=%d, so return.", activeCallNo));
			}
			stateCallBack.onCallStateCallback(4, reason);
			return;
		}

		// The engine is idle but callState is not, so leftover state from an earlier meeting is
		// cleared before the new dial starts.
		if (callState != 0) {
			RKCloudLog.w(TAG, String.format("dial--iax is idle, but curr call state is %d, " + "so need to reset call infos.",
					callState));
			resetCallState();
		}

		dialMeetingType = meetingType.getMeetingType();
		this.role = role;
		this.stateCallBack = stateCallBack;
		sessionId = MeetingUtils.createSessionId();

		// 主调会议初始化
		callState = 2;
		// The dialing state (2) is reported with reason 4000 synchronously on the caller's thread,
		// before any network work starts.
		this.stateCallBack.onCallStateCallback(callState, 4000);
		dialStartTime = System.currentTimeMillis();

		// Clearing the attendee list here keeps members of a previous meeting from showing in the
		// new one.
		this.attendeeManager.clear();

		// 媒体库注册监听
		mediaEngine.changeListener(this, RKCloud.getContext());
		RKCloudLog.d(TAG, "----------getRoom--begin----------");
		this.roomId = roomId;
		this.meetingType = meetingType.getMeetingType();

		dialRequest = new Request(MeetingRequestType.GET_ROOM, RKCloud.getAPIHost(), "/3.0/getRoom.do");
		dialRequest.params = new HashMap<String, String>();
		dialRequest.params.put("room", roomId);
		dialRequest.params.put("uname", RKCloud.getUserName());

		// Only video meetings send the meeting type and the resolution; voice meetings send just
		// the room and the user name.
		if (meetingType == RKCloudMeetingType.MEETING_TYPE_VIDEO) {
			dialRequest.params.put("type", String.valueOf(meetingType.getMeetingType()));
			dialRequest.params.put("rsltype", String.valueOf(videoType.getRslType()));
		}

		// MeetingRoomCallback continues the dial from the room reply: it registers with the media
		// server and starts the 15-second dial timer.
		dialRequest.mHttpCallback = new MeetingRoomCallback(this);

		RKCloud.multiVoiceRequest(dialRequest);
		RKCloudLog.d(TAG, "----------getRoom--end----------");
	}

	@Override
	public long getMeetingProgressTime() {
		// Counts whole seconds since callStartTime; for example, 90500 ms elapsed gives 90.
		if (callState == 0) {
			return 0;
		} else {
			return (System.currentTimeMillis() - callStartTime) / 1000;
		}
	}

	@Override
	public Map<String, RKCloudMeetingUserBean> getAttendeeInfos() {
		Map<String, RKCloudMeetingUserBean> result;
		// When idle, returns a new empty map instead of asking the DAO.
		if (callState == 0) { // 离线状态
			result = new HashMap<String, RKCloudMeetingUserBean>();
		} else { // 通话中
			result = attendeeManager.getAttendees();
		}
		return result;
	}

	@Override
	public RKCloudMeetingInfo getMeetingInfo() {
		RKCloudLog.d(TAG, "----------getMeetingInfo--begin----------");
		// Returns null when idle, so callers must check before reading fields.
		if (callState == 0) {
			RKCloudLog.d(TAG, "getMeetingInfo--- mCurrCallState has idle");
			return null;
		}

		RKCloudMeetingInfo info = new MeetingInfoImpl();
		info.callState = callState;
		info.extension = meetingExtension;
		info.meetingType = meetingType;
		RKCloudLog.d(TAG, "----------getMeetingInfo--end----------");
		return info;
	}

	/**
	 * Asks getMeetingInfo.do for the member list of roomId. MeetingSyncCallback posts the reply as
	 * code 4, which ends in parseMeetingInfos on the main thread. Does nothing before getRoom has
	 * set roomNumber.
	 */
	void syncMeetingInfo() {
		RKCloudLog.d(TAG, "----------syncMeetingInfo--begin----------");
		if (TextUtils.isEmpty(roomNumber)) {
			return;
		}

		final Request request = new Request(MeetingRequestType.GET_MEETING_INFO, RKCloud.getAPIHost(),
				"/3.0/getMeetingInfo.do");

		request.params = new HashMap<String, String>();
		request.params.put("room", roomId);

		// 请求结果回调
		request.mHttpCallback = new MeetingSyncCallback(this);

		RKCloud.multiVoiceRequest(request);
		RKCloudLog.d(TAG, "----------syncMeetingInfo--end----------");
	}

	/**
	 * Rebuilds the attendee list from the server's mbs array with the local user at index 0,
	 * stores it in the DAO and then signals a sync.
	 */
	void parseMeetingInfos(String result) {
		RKCloudLog.d(TAG, "----------parseMeetingInfos--begin----------");
		List<MeetingAttendee> list = null;

		boolean hasSelf = false;

		try {
			JSONObject obj = new JSONObject(result);
			// A missing mbs key parses an empty string, which throws and lands in the catch, so
			// the list then holds only the local user. An error partway through keeps the entries
			// parsed so far.
			JSONArray mbsArr = new JSONArray(obj.has("mbs") ? obj.getString("mbs") : "");
			int len = mbsArr.length();
			if (len > 0) {
				list = new ArrayList<MeetingAttendee>(len);
				for (int i = 0; i < len; i++) {
					JSONObject mbObj = new JSONObject(mbsArr.getJSONObject(i).toString());

					MeetingAttendee meetingAttendee = new MeetingAttendee();
					meetingAttendee.setAttendeeAccount(mbObj.has("un") ? mbObj.getString("un") : "");
					meetingAttendee.role = mbObj.has("role") ? mbObj.getInt("role") : 0;

					meetingAttendee.memberState = mbObj.has("ste") ? mbObj.getInt("ste") : 0;

					// A nonzero mute sets audio state 1 and reports code 4 for that member, the
					// same code handleAttendeeState uses for muted audio; zero gives state 2 and
					// no report. vmute works the same way for video, with code 7.
					if (mbObj.has("mute")) {
						if (mbObj.getInt("mute") == 0) {
							meetingAttendee.audioState = 2;
						} else {
							meetingAttendee.audioState = 1;
							if (stateCallBack != null) {
								stateCallBack.onConfMemberStateChangeCallBack(meetingAttendee.getAttendeeAccount(), 4);
							}
						}
					}

					if (mbObj.has("vmute")) {
						if (mbObj.getInt("vmute") == 0) {
							meetingAttendee.videoState = 2;
						} else {
							meetingAttendee.videoState = 1;
							if (stateCallBack != null) {
								stateCallBack.onConfMemberStateChangeCallBack(meetingAttendee.getAttendeeAccount(), 7);
							}
						}
					}

					// The local user is matched case-insensitively and moved to the front.
					if (meetingAttendee.getAttendeeAccount().equalsIgnoreCase(RKCloud.getUserName())) {
						hasSelf = true;
						list.add(0, meetingAttendee);
					} else {
						list.add(meetingAttendee);
					}
				}
			}
		} catch (Exception e) {
			RKCloudLog.w(TAG, "parseMeetingInfos--exception info=" + e.getMessage());
		}

		if (null == list) {
			list = new ArrayList<MeetingAttendee>();
		}

		// Self defaults are role 0, member state 1, and audio and video state 2 (the unmuted
		// value), together with the current local mute flag.
		if (!hasSelf) { // 服务未返回本地数据，需要加入
			MeetingAttendee selfData = new MeetingAttendee();
			selfData.setAttendeeAccount(RKCloud.getUserName());
			selfData.role = 0;
			selfData.memberState = 1;
			selfData.audioState = 2;
			selfData.videoState = 2;
			selfData.setMute(selfMuted);
			list.add(0, selfData);
		}

		attendeeManager.setAttendees(list);

		// The app is then told to re-read the attendees.
		if (stateCallBack != null) {
			stateCallBack.onConfStateSYNCallBack();
		}

		RKCloudLog.d(TAG, "----------parseMeetingInfos--end----------");
	}

	/**
	 * Applies one mapped member state to the DAO and then always reports it to the app. States: 1
	 * joins with audio and video state 2; 2 or 9 leaves; 4 or 3 sets audio_state to 1 or 2; 5 sets
	 * audio_state to 3; 7 or 6 sets video_state to 1 or 2; 8 sets video_state to 3.
	 */
	void handleAttendeeState(String userName, int state) {
		if (1 == state) {
			MeetingAttendee attendee = new MeetingAttendee();
			attendee.setAttendeeAccount(userName);
			attendee.memberState = 1;
			attendee.audioState = 2;
			attendee.videoState = 2;
			attendeeManager.addAttendee(attendee);
		} else if (2 == state || 9 == state) { // 离开
			attendeeManager.removeAttendee(userName);
		} else if (4 == state || 3 == state) { // 声音禁言 开启声音
			ContentValues values = new ContentValues();
			values.put("audio_state", 4 == state ? 1 : 2);
			attendeeManager.updateAttendee(userName, values);
			// Only the local user's own audio events change selfMuted, so the self entry that
			// parseMeetingInfos may rebuild keeps the current flag.
			if (userName.equalsIgnoreCase(RKCloud.getUserName())) {
				selfMuted = (4 == state);
			}
		} else if (5 == state) { // 关闭声音
			ContentValues values = new ContentValues();
			values.put("audio_state", 3);
			attendeeManager.updateAttendee(userName, values);
			if (userName.equalsIgnoreCase(RKCloud.getUserName())) {
				selfMuted = (5 == state);
			}
		} else if (7 == state || 6 == state) { // 视频禁言 开启视频
			ContentValues values = new ContentValues();
			values.put("video_state", 7 == state ? 1 : 2);
			attendeeManager.updateAttendee(userName, values);
		} else if (8 == state) { // 关闭视频
			ContentValues values = new ContentValues();
			values.put("video_state", 3);
			attendeeManager.updateAttendee(userName, values);
		}

		if (stateCallBack != null) {
			stateCallBack.onConfMemberStateChangeCallBack(userName, state);
		}
	}

	/**
	 * 状态回调
	 */
	final void postCallState(int state, int reason) {
		// Hands the state and reason to eventHandler as code 1, so the app sees them on the main
		// thread whatever thread calls this.
		Message msg = eventHandler.obtainMessage();
		msg.what = 1;
		msg.arg1 = state;
		msg.arg2 = reason;
		msg.sendToTarget();
	}

	// 重置 清空状态
	final void resetCallState() {
		// Returns to idle. hangupReason becomes 1, so a later engine hang-up with no explicit
		// reason reports 1. Requires init, since attendeeManager and audioManager are used below.
		meetingExtension = null;
		hangupReason = 1;// 挂断原因
		callState = 0;
		callStartTime = 0;
		callNo = -1;

		rsAddress = null;
		dialAddress = null;

		roomNumber = null;
		roomPrefix = null;

		selfMuted = false;
		roomInfoJson = null;

		attendeeManager.clear();

		dialStartTime = 0; // 拨打前的时间
		lastDialTime = 0;
		// Stopping the timer here keeps it from hanging up a later call.
		if (dialTimer != null) {
			dialTimer.stop();
			dialTimer = null;
		}

		setAudioMode(false);

		// Drops any pending resync, so syncMeetingInfo is not requested for a call that has ended.
		eventHandler.removeMessages(3);
	}

	void realDial(String targetAccount, String rsAddress, String authInfo, String roomInfo) {
		RKCloudLog.d(TAG, "----------realDial--begin----------");
		// The work is queued on the dispatcher and roomNumber is checked only when it runs, so a
		// reset in between turns it into a no-op.
		eventDispatcher.execute(new Runnable() {
			@Override
			public void run() {

				RKCloudLog.d(TAG, "----------realDial----called----begin----------");
				if (TextUtils.isEmpty(roomNumber)) {
					RKCloudLog.d(TAG, "realDial  error");
					return;
				}
				
				// When dialMeetingType is 2, stream control is 0 for user names starting with w
				// and 1 otherwise. For other types it follows RKCloud.getCurNetworkType with 2
				// mapped to 1, so 3 stays 3 and 2 becomes 1.
				if (dialMeetingType == 2) {
					if (RKCloud.getUserName().startsWith("w")) {
						mediaEngine.rkcall_Stream_Control(0);
					} else {
						mediaEngine.rkcall_Stream_Control(1);
					}

				} else {
					int nStreamControl = RKCloud.getCurNetworkType();
					if (2 == nStreamControl) {
						nStreamControl = 1;
					}
					mediaEngine.rkcall_Stream_Control(nStreamControl);
				}

				// The offer flag is true only when dialMeetingType is 2.
				mediaEngine.createOffer(dialMeetingType == 2);
			}
		});
		RKCloudLog.d(TAG, "----------realDial--end----------");
	}

	/**
	 * One-shot guard on connecting. It starts once registration has been sent and hangs up after
	 * 15000 ms with reason 4003, unless a connect event or resetCallState stops it first. Each
	 * start creates a new Timer, and stop relies on start having run.
	 */
	final class DialTimer {
		private Timer timer = null;

		public void start() {
			RKCloudLog.d(TAG, "start---dialtimer schedule begin");
			timer = new Timer();
			timer.schedule(new TimerTask() { // 开启指定延迟执行的定时器
				public void run() {
					RKCloudLog.i(TAG, "start---dialtimer schedule run");
					// Set before the hang-up so that the resulting hang-up event reports 4003.
					hangupReason = 4003;
					mediaEngine.hangup(callNo);
				}
			}, 15000); // 设置超过15秒
			RKCloudLog.d(TAG, "start---dialtimer schedule end");
		}

		public void stop() {
			timer.cancel();
			RKCloudLog.d(TAG, "stop---dialtimer cancle");
		}

	}

	/**
	 * Created by MeetingRoomCallback and set back to null when the call connects or is reset.
	 */
	DialTimer dialTimer;

	/**
	 * Cancels the pending getRoom, if any, and forgets it, so a second call does nothing.
	 */
	private void cancelDialRequest() {
		if (null != dialRequest) {
			dialRequest.cancelRequest();
			dialRequest = null;
		}
	}

	@Override
	public void hangup() {
		RKCloudLog.d(TAG, "----------hangup--begin----------");
		// 取消
		cancelDialRequest();

		// The getRoom request is cancelled at once, while the engine hang-up is queued on the
		// dispatcher with reason 0. The engine's hang-up event then posts state 4 with that reason
		// and resets the manager.
		eventDispatcher.execute(new Runnable() {
			@Override
			public void run() {
				RKCloudLog.d(TAG, String.format("hangup--iaxno=%s", callNo));
				hangupReason = 0;
				mediaEngine.hangup(callNo);
			}
		});
		RKCloudLog.d(TAG, "----------hangup--end----------");
	}
	
	@Override
	public void meetingClose(String roomId) {
		RKCloudLog.d(TAG, "----------meetingClose--begin----------");
		if (TextUtils.isEmpty(roomNumber)) {
			return;
		}

		// Room control calls need the roomNumber that a successful getRoom sets, but they send the
		// roomId argument. The result goes straight from onThreadResponse to
		// onConfControlResultCallBack with code 5000: reason 0 on success, 4004 for server code
		// 4007, 1 for any other failure.
		final Request request = new Request(MeetingRequestType.CLOSE_MEETING, RKCloud.getAPIHost(),
				"/3.0/closeMeeting.do");

		request.params = new HashMap<String, String>();
		request.params.put("uname", RKCloud.getUserName());
		request.params.put("room", roomId);

		// 请求结果回调
		request.mHttpCallback = new HttpCallback() {

			@Override
			public void onThreadResponse(Result result) {
				int reason = 0, resultCode = result.getResultCode();
				if (resultCode != 0) {
					if (resultCode == 4007) {
						reason = 4004;
						RKCloudLog.d(TAG, "meetingClose failed-->" + result.getJsonResult());
					} else {
						reason = 1;
						RKCloudLog.d(TAG, "meetingClose failed-->" + result.getJsonResult());
					}
				} else {
					RKCloudLog.d(TAG, "meetingClose success-->" + result.getJsonResult());
				}

				if (stateCallBack != null) {
					stateCallBack.onConfControlResultCallBack(5000, reason);
				}
			}

			@Override
			public void onThreadProgress(Progress progress) {

			}
		};

		RKCloud.multiVoiceRequest(request);
		RKCloudLog.d(TAG, "----------meetingClose--end----------");
	}

	@Override
	public void meetingMute(String roomId, boolean mute) {
		RKCloudLog.d(TAG, "----------meetingMute--begin----------");
		if (TextUtils.isEmpty(roomNumber)) {
			return;
		}

		// mutestate 1 mutes the whole meeting and 0 unmutes it. The result is reported with code
		// 5001; server codes 4007 and 4009 become 4004 and 4005, and other failures become 1.
		final Request request = new Request(MeetingRequestType.MUTE_MEETING, RKCloud.getAPIHost(),
				"/3.0/muteMeeting.do");

		request.params = new HashMap<String, String>();
		request.params.put("uname", RKCloud.getUserName());
		request.params.put("room", roomId);
		if (mute) {
			request.params.put("mutestate", "1");
		} else {
			request.params.put("mutestate", "0");
		}
		// 请求结果回调
		request.mHttpCallback = new HttpCallback() {

			@Override
			public void onThreadResponse(Result result) {
				int reason = 0, resultCode = result.getResultCode();
				if (resultCode != 0) {
					if (resultCode == 4007) {
						reason = 4004;
					} else if (resultCode == 4009) {
						reason = 4005;
					} else {
						reason = 1;
						RKCloudLog.d(TAG, "meetingMute failed-->" + result.getJsonResult());
					}
				} else {
					RKCloudLog.d(TAG, "meetingMute success-->" + result.getJsonResult());
				}

				if (stateCallBack != null) {
					stateCallBack.onConfControlResultCallBack(5001, reason);
				}
			}

			@Override
			public void onThreadProgress(Progress progress) {

			}
		};

		RKCloud.multiVoiceRequest(request);
		RKCloudLog.d(TAG, "----------meetingMute--end----------");
	}

	@Override
	public void lookVideo(String roomId, String userName, boolean close) {
		RKCloudLog.d(TAG, "----------lookVideo--begin----------");
		if (TextUtils.isEmpty(roomNumber)) {
			return;
		}

		// uname is the member acted on and ctluname is the local user; close sends lookstate 1.
		// The result is reported with code 5003; 4007 becomes 4004 and other failures become 1.
		final Request request = new Request(MeetingRequestType.LOOK_MEMBER_VIDEO, RKCloud.getAPIHost(),
				"/3.0/lookMemberVideo.do");

		request.params = new HashMap<String, String>();
		request.params.put("uname", userName);
		request.params.put("room", roomId);
		request.params.put("ctluname", RKCloud.getUserName());
		if (close) {
			request.params.put("lookstate", "1");
		} else {
			request.params.put("lookstate", "0");
		}
		// 请求结果回调
		request.mHttpCallback = new HttpCallback() {

			@Override
			public void onThreadResponse(Result result) {
				int reason = 0, resultCode = result.getResultCode();
				if (resultCode != 0) {
					if (resultCode == 4007) {
						reason = 4004;
					} else {
						reason = 1;
						RKCloudLog.d(TAG, "lookVideo failed-->" + result.getJsonResult());
					}
				} else {
					RKCloudLog.d(TAG, "lookVideo success-->" + result.getJsonResult());
				}

				if (stateCallBack != null) {
					stateCallBack.onConfControlResultCallBack(5003, reason);
				}
			}

			@Override
			public void onThreadProgress(Progress progress) {

			}
		};

		RKCloud.multiVoiceRequest(request);
		RKCloudLog.d(TAG, "----------lookVideo--end----------");
	}

	@Override
	public void kickOut(String roomId, String userName, boolean kick) {
		RKCloudLog.d(TAG, "----------kickOut--begin----------");
		if (TextUtils.isEmpty(roomNumber)) {
			return;
		}

		// kick true sends kickstate 1. The result is reported with code 5004; 4007 becomes 4004,
		// 4002 becomes 4001, and other failures become 1.
		final Request request = new Request(MeetingRequestType.KICK_MEMBER, RKCloud.getAPIHost(),
				"/3.0/kickMember.do");

		request.params = new HashMap<String, String>();
		request.params.put("uname", userName);
		request.params.put("room", roomId);
		request.params.put("ctluname", RKCloud.getUserName());
		if (kick) {
			request.params.put("kickstate", "1");
		} else {
			request.params.put("kickstate", "0");
		}
		// 请求结果回调
		request.mHttpCallback = new HttpCallback() {

			@Override
			public void onThreadResponse(Result result) {
				int reason = 0, resultCode = result.getResultCode();
				if (resultCode != 0) {
					if (resultCode == 4007) {
						reason = 4004;
					} else if (resultCode == 4002) {
						reason = 4001;
					} else {
						reason = 1;
						RKCloudLog.d(TAG, "kickOut failed-->" + result.getJsonResult());
					}
				} else {
					RKCloudLog.d(TAG, "kickOut success-->" + result.getJsonResult());
				}

				if (stateCallBack != null) {
					stateCallBack.onConfControlResultCallBack(5004, reason);
				}
			}

			@Override
			public void onThreadProgress(Progress progress) {

			}
		};

		RKCloud.multiVoiceRequest(request);
		RKCloudLog.d(TAG, "----------kickOut--end----------");
	}

	@Override
	public void mute(String roomId, boolean mute, RKCloudMeetingMuteType type, String account) {
		RKCloudLog.d(TAG, "----------mute--begin----------");
		if (TextUtils.isEmpty(roomNumber)) {
			return;
		}

		// Mutes or unmutes one member's media. The result is reported with code 5002: 4007 becomes
		// 4004, 4002 becomes 4001, 4010 or 4012 becomes 4005, 4011 becomes 4007, and other
		// failures become 1.
		final Request request = new Request(MeetingRequestType.MUTE_MEMBER_MEDIA, RKCloud.getAPIHost(),
				"/3.0/muteMemberMedia.do");

		request.params = new HashMap<String, String>();
		request.params.put("uname", account);
		request.params.put("room", roomId);
		request.params.put("ctluname", RKCloud.getUserName());
		if (mute) {
			request.params.put("mutestate", "1");
		} else {
			request.params.put("mutestate", "0");
		}
		// Only the audio and video types add mediatype (0 or 1); any other type sends no
		// mediatype.
		if (RKCloudMeetingMuteType.MEETING_MUTE_TYPE_AUDIO == type) {
			request.params.put("mediatype", "0");
		} else if (RKCloudMeetingMuteType.MEETING_MUTE_TYPE_VIDEO == type) {
			request.params.put("mediatype", "1");
		}
		// 请求结果回调
		request.mHttpCallback = new HttpCallback() {

			@Override
			public void onThreadResponse(Result result) {
				int reason = 0, resultCode = result.getResultCode();
				if (resultCode != 0) {
					if (resultCode == 4007) {
						reason = 4004;
					} else if (resultCode == 4002) {
						reason = 4001;
					} else if (resultCode == 4010 || resultCode == 4012) {
						reason = 4005;
					} else if (resultCode == 4011) {
						reason = 4007;
					} else {
						reason = 1;
						RKCloudLog.d(TAG, "mute failed-->" + result.getJsonResult());
					}
				} else {
					RKCloudLog.d(TAG, "mute success-->" + result.getJsonResult());
				}

				if (stateCallBack != null) {
					stateCallBack.onConfControlResultCallBack(5002, reason);
				}
			}

			@Override
			public void onThreadProgress(Progress progress) {

			}
		};

		RKCloud.multiVoiceRequest(request);
		RKCloudLog.d(TAG, "----------mute--end----------");
	}

	// 媒体服务器注册
		@Override
		public void onEvent(final int eventType, final String content) {
			// Engine callbacks move onto the dispatcher so they run in order with hangup and
			// realDial. Types: 0 is the registration reply, 1 is call state, 4 is conference info,
			// and 100 triggers realDial; 3 and every other type are ignored.
			eventDispatcher.execute(new Runnable() {
				@Override
				public void run() {
					RKCloudLog.i(TAG, String.format("onEvent--type=%s, json=%s", eventType, content));
					switch (eventType) {
					case 0: // 注册
						processRegisterEvent(content);
						break;
					case 1: // 呼叫状态
						processStateEvent(content);
						break;
					case 3:
						break;
					case 4: // 会议
						processConfEvent(content);
						break;
					case 100:
						realDial(dialAddress, rsAddress + ":" + tcpPort, RKCloud.getUserName() + ":" 
								+ RKCloud.getPwd(), content);
						break;
					default:
						break;
					}
				}
			});
	}

	/**
	 * 呼叫事件
	 */
	private void processRegisterEvent(String eventString) {
		RKCloudLog.d(TAG, "----------processRegisterEvent--begin----------");
		// Ignored when idle. A reply whose id differs from registerId is dropped, so only the
		// reply to the latest register call counts.
		if (callState == 0) {
			RKCloudLog.d(TAG, "procesStateEvent--current call status has idle.");
		} else {
			RKCloudLog.d(TAG, "processRegisterEvent--eventstring=" + eventString);
			try {

				JSONObject jsonObject = new JSONObject(eventString);

				int regid = jsonObject.optInt("id");
				if (regid != registerId) {
					RKCloudLog.w(TAG,
							"recive register event, but register id not equals, recId : " + regid + ", regId : " + registerId);
					return;
				}

				// A non-zero reply ends the dial through an engine hang-up with reason 1.
				int reply = jsonObject.getInt("reply");
				if (reply != 0) {
					RKCloudLog.w(TAG, "register failed.");
					hangupReason = 1;
					mediaEngine.hangup(callNo);
				} else {
					if (dialMeetingType == RKCloudMeetingType.MEETING_TYPE_VIDEO.getMeetingType()) {
						
						// Video only: creates both renderers, hands them to the engine and keeps
						// the remote one for getRemoteRenderer.
						SurfaceViewRenderer localRenderer = new SurfaceViewRenderer(RKCloud.getContext());
						remoteRenderer = new SurfaceViewRenderer(RKCloud.getContext());
						// 设置本地显示摄像头数据
						mediaEngine.setVideoDisplay(localRenderer, remoteRenderer);
						// 配置本地摄象头
						int tempWidth = Math.min(videoWidth, videoHeight);
						// With cameraFacing 1 the width takes the smaller side and the height the
						// larger; otherwise the reverse. For example, 640 and 480 become 480 by
						// 640 for facing 1 and 640 by 480 for any other facing.
						int tempHeight = Math.max(videoWidth, videoHeight);
						// 根据摄像头方向调整宽高
						if (1 == cameraFacing) {
							videoWidth = tempWidth;

							videoHeight = tempHeight;
						} else {
							videoWidth = tempHeight;

							videoHeight = tempWidth;
						}

						// State 1 with reason 4000 is sent directly on the dispatcher thread, not
						// through eventHandler. Video then starts at LOW quality.
						stateCallBack.onCallStateCallback(1, 4000);

						setVideoQuality(RKVMVideoQuality.VIDEO_QUALITY_LOW);
					}

					// 开始sdp协商
					mediaEngine.createOffer(dialMeetingType == 2 ? true
							: false);
				}
			} catch (Exception e) {
				RKCloudLog.e(TAG, "register json error." + e.getMessage(), e);
			}
		}
		RKCloudLog.d(TAG, "----------processRegisterEvent--end----------");
	}

	/**
	 * 处理呼叫通知事件
	 */
	private void processStateEvent(String eventString) {
		RKCloudLog.d(TAG, "----------procesStateEvent--begin----------");
		// Ignored when idle. Every event updates callNo; activity 0 ends the call, 4 connects it,
		// and other activities change nothing more.
		if (callState == 0) {
			RKCloudLog.d(TAG, "procesStateEvent--current call status has idle.");
		} else {
			RKCloudLog.d(TAG, "procesStateEvent--eventcontent=" + eventString);

			// Brackets become ^ and * before parsing, so the parser meets no JSON arrays in the
			// content.
			final String jsonString = eventString.replace("[", "^").replace("]", "*");
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				int activity = jsonObject.getInt("activity");

				callNo = jsonObject.getInt("callNo");

				switch (activity) {
				// On hang-up, cancels any getRoom, posts state 4 with the current hangupReason and
				// resets to idle.
				case 0: // 挂断
					cancelDialRequest();
					callState = 4;
					postCallState(4, hangupReason);
					resetCallState();
					break;
				case 4: // 接通
					// On connect, stops the 15-second timer, switches to call audio mode, starts
					// the call clock, posts state 3 and asks for the member list 500 ms later
					// through code 3.
					if (null != dialTimer) {
						dialTimer.stop();
						dialTimer = null;
					}
					setAudioMode(true);
					hangupReason = 0;
					callStartTime = System.currentTimeMillis();
					callState = 3;
					postCallState(this.callState, 4000);
					this.eventHandler.sendEmptyMessageDelayed(3, 500);

					break;
				default:

					break;
				}
				if (callState == 4) {
					resetCallState();
				}
			} catch (Exception e) {
				// Bad JSON or missing keys end the call with reason 1.
				RKCloudLog.i(TAG, "procesStateEvent--exception info=" + e.getMessage());
				postCallState(4, 1);
				resetCallState();

			}
		}
		RKCloudLog.d(TAG, "----------procesStateEvent--end----------");
	}

	private void processConfEvent(String eventString) {
		RKCloudLog.d(TAG, "----------processConfEvent--begin----------");
		// Only info strings starting with CNF are used. States 1 to 7 go to eventHandler as code 2
		// member updates and states 8 to 10 as code 5 conference updates; with no stateCallBack
		// nothing is sent.
		if (callState == 0) {
			RKCloudLog.d(TAG, "processConfEvent--current call status has idle.");
		} else {
			RKCloudLog.d(TAG, "processConfEvent--content:" + eventString);
			String content = null;

			try {
				JSONObject jsonObject = new JSONObject(eventString);
				content = jsonObject.getString("info");

				if (content.startsWith("CNF")) {
					String[] infoArr = content.split(" ");

					if (stateCallBack != null) {
						// CNF info is a space-separated list in which field 4 is the user name and
						// field 5 is the state. Too few fields, or a non-numeric state, throws an
						// exception that the catch below logs.
						int state = Integer.parseInt(infoArr[5]);
						Message msg = eventHandler.obtainMessage();

						switch (state) {
						case 1:
						case 2:
						case 3:
						case 4:
						case 5:
						case 6:
						case 7: {
							HashMap<String, String> attendeeState = new HashMap<String, String>();
							attendeeState.put("userName", infoArr[4]);
							attendeeState.put("state", infoArr[5]);
							msg.what = 2;
							msg.obj = attendeeState;
							break;
						}
						case 8:
						case 9:
						case 10: {
							HashMap<String, String> state2 = new HashMap<String, String>();
							state2.put("state", infoArr[5]);
							msg.what = 5;
							msg.obj = state2;
							break;
						}
						// Other states leave what at 0, which handleMessage matches to no branch.
						default:
							break;
						}
						eventHandler.sendMessage(msg);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		RKCloudLog.d(TAG, "----------processConfEvent--end----------");
	}

	private void setAudioMode(boolean useSpeaker) {
		// true enters call audio mode, using MODE_IN_COMMUNICATION above SDK 10 and MODE_IN_CALL
		// otherwise, and sets it only if it differs; false restores MODE_NORMAL. The speakerphone
		// is switched off in both cases.
		if (useSpeaker) {
			audioManager.setSpeakerphoneOn(false);
			final int audioMode = android.os.Build.VERSION.SDK_INT > 10 ? AudioManager.MODE_IN_COMMUNICATION
					: AudioManager.MODE_IN_CALL;
			if (audioManager.getMode() != audioMode) {
				audioManager.setMode(audioMode);
			}
		} else {
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setSpeakerphoneOn(false);
		}
	}

	@Override
	public void setVideoQuality(RKVMVideoQuality videoQuality) {
		// Each preset passes a fixed set of arguments to ConfigVideo, and any other value changes
		// nothing.
		switch (videoQuality) {
		case VIDEO_QUALITY_LOW:
			mediaEngine.ConfigVideo(0, 352, 288, 15);
			break;
		case VIDEO_QUALITY_MEDIUM:
			mediaEngine.ConfigVideo(0, 640, 480, 15);
			break;
		case VIDEO_QUALITY_HIGH:
			mediaEngine.ConfigVideo(0, 1280, 720, 25);
			break;
		default:
			break;
		}
	}

	@Override
	public int setCamera(RKMeetingCameraDevice device) {
		RKCloudLog.d(TAG, "----------setCamera--begin----------");
		// Without camera hardware the current cameraId is returned unchanged. Otherwise the engine
		// switches to the device's camera for callNo using the stored cameraFacing, and that id
		// becomes both the new cameraId and the return value.
		if (!MeetingUtils.hasCamera()) {
			RKCloudLog.w(TAG, "setCamera--has not camera hardware.");
			return cameraId;
		}

		RKCloudLog.d(TAG, String.format("setCamera--iaxno=%s,cameraId=%s", callNo, cameraId));
		
		mediaEngine.SetCamera(callNo, device.getCamera(), cameraFacing);
		RKCloudLog.d(TAG, "----------setCamera--end----------");
		return cameraId = device.getCamera();
	}

	@Override
	public SurfaceViewRenderer getRemoteRenderer() {
		return remoteRenderer;
	}

}
