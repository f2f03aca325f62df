/*
 * Continues a dial once getRoom answers. On success it copies the room fields into the manager,
 * logs them without the password and stores them Base64-encoded in roomInfoJson. It then sets up
 * the media engine, starts the 15-second DialTimer and registers, keeping the returned registerId
 * for processRegisterEvent to match. On failure it posts state 4 through eventHandler and resets
 * the manager.
 */
package com.calvodor.multiVoice.impl;

import com.calvodor.multiVoice.RKCloudMeetingRole;
import com.calvodor.multiVoice.util.HeroBase64;
import com.calvodor.sdkbase.HttpCallback;
import com.calvodor.sdkbase.Progress;
import com.calvodor.sdkbase.RKCloud;
import com.calvodor.sdkbase.RKCloudLog;
import com.calvodor.sdkbase.Result;

import org.json.JSONException;
import org.json.JSONObject;

final class MeetingRoomCallback implements HttpCallback {
	final MeetingCallManagerImpl manager;

	MeetingRoomCallback(MeetingCallManagerImpl manager) {
		this.manager = manager;
	}

	@Override
	public void onThreadResponse(Result result) {
		if (result.getResultCode() == 0) {
			final JSONObject jsonObj = new JSONObject();
			
			// A parse error is only printed, and the steps after this block still run with
			// whatever fields were set before the error.
			try {
				JSONObject jsonObject = new JSONObject(result.getJsonResult());
				
				manager.tlsMode = jsonObject.optInt("tls");
				manager.rsAddress = jsonObject.getString("rs");
				manager.roomPrefix = jsonObject.getString("prefix");
				manager.roomNumber = jsonObject.getString("room");

				// 内部构造呼叫地址
				manager.dialAddress = manager.roomPrefix + manager.roomNumber;
				// The dial address is the prefix plus the room number plus a role suffix: with
				// prefix p and room 123, a guest dials p123_00 and any other role dials p123_01.
				if (manager.role == RKCloudMeetingRole.RKMEETING_ROLE_GUEST) {
					manager.dialAddress += "_00";
				} else {
					manager.dialAddress += "_01";
				}
				// These optional fields fall back to fixed defaults when they are missing.
				manager.tcpPort = jsonObject.optInt("tcp", 3046);
				manager.iceServer = jsonObject.optString("ice", "127.0.0.1:0000");
				manager.authName = jsonObject.optString("authnm", "j");
				manager.authPassword = jsonObject.optString("authpwd", "j");

				jsonObj.put("rs", manager.rsAddress);
				jsonObj.put("ice", manager.iceServer);
				jsonObj.put("authnm", manager.authName);
				jsonObj.put("authpwd", manager.authPassword);
				jsonObj.put("prefix", manager.roomPrefix);
				jsonObj.put("room", manager.roomNumber);
				
				jsonObj.put("tls", manager.tlsMode);
				jsonObj.put("tcp", manager.tcpPort);
				
				jsonObj.put("wss", jsonObject.optInt("wss", 4443));
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// 日志中不输出认证密码
			JSONObject loggedInfo = new JSONObject();
			// Only the logged copy drops authpwd; the encoded roomInfoJson keeps it.
			try {
				loggedInfo = new JSONObject(jsonObj.toString());
				loggedInfo.remove("authpwd");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			RKCloudLog.w(MeetingCallManagerImpl.TAG, "roomInfo : " + loggedInfo.toString());
			manager.roomInfoJson = HeroBase64.encode(jsonObj.toString());
			
			// 内部注册到媒体服务器
			manager.mediaEngine.initMediaServer(
					manager.iceServer, 
					manager.authName, 
					manager.authPassword);
			manager.mediaEngine.rkcall_media_rtcp(false);
			manager.mediaEngine.setcallerid(RKCloud.getUserName(), RKCloud.getUserName());
			
			// The timer starts before register is called, so a registration that never answers is
			// also hung up after 15 seconds.
			manager.dialTimer = manager.new DialTimer();
			manager.dialTimer.start();
			
			// processRegisterEvent compares this id with the id in the engine's register event. A
			// null password falls back to a fixed value.
			manager.registerId = manager.mediaEngine.register(
					manager.sessionId, 
					RKCloud.getUserName(),
					(RKCloud.getPwd() == null ? "12345" : RKCloud.getPwd()), 
					manager.rsAddress + ":" + manager.tcpPort);
		} else {
			// Server code 4008 ends the dial with reason 4006, and any other failure ends it with
			// 1.
			if (result.getResultCode() == 4008) { // 服务失败
				RKCloudLog.w(MeetingCallManagerImpl.TAG, "dial--get room error, errorcode:" + result.getResultCode());
				manager.postCallState(4, 4006);
				manager.resetCallState();
			} else { // 网络异常
				RKCloudLog.w(MeetingCallManagerImpl.TAG, "dial--get room error, errorcode:" + result.getResultCode());
				manager.postCallState(4, 1);
				manager.resetCallState();
			}
		}
	}

	@Override
	public void onThreadProgress(Progress progress) {
	}
}
