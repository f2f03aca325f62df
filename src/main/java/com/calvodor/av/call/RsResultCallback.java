/*
 * Handles the server's reply to the caller's "get rs" request and either starts SIP registration
 * or ends the call. It acts only while the session is in CALLING_PREPARE. On a good reply it
 * copies the proxy addresses and ICE credentials into the shared CallInfo, configures the media
 * engine, records step results and calls register. A refused status sets fail code 3003, while a
 * transport or JSON error sets 3009; both hang up.
 */
package com.calvodor.av.call;

import com.calvodor.av.model.CallInfo;
import com.calvodor.av.state.CallStates;
import com.calvodor.sdkbase.HttpCallback;
import com.calvodor.sdkbase.Progress;
import com.calvodor.sdkbase.RKCloud;
import com.calvodor.sdkbase.RKCloudLog;
import com.calvodor.sdkbase.Result;

import org.json.JSONException;
import org.json.JSONObject;

/**********************
 * 
 * 服务器回调函数
 * 
 */
final class RsResultCallback implements HttpCallback {
	/**
	 * Session whose call state, CallInfo and engine this callback reads and changes.
	 */
	final CallSession session;

	RsResultCallback(CallSession session) {
		this.session = session;
	}

	/**
	 * Progress updates are ignored; only the final response drives the call.
	 */
	@Override
	public final void onThreadProgress(Progress progress) {
	}

	@Override
	public final void onThreadResponse(Result result) {
		// A reply that arrives after the call has left the prepare state is only logged, so it
		// cannot register or hang up a call that has already moved on.
		if (CallStates.CALLING_PREPARE != session.callStates.getState()) {
			RKCloudLog.i(session.tag, "recive get rs result, but current state : " + session.callStates.getState());
			return;
		}
		if (result.getResultCode() == 0) {
			try {
				// 得到呼叫信息
				JSONObject resultJsonObj = new JSONObject(result.getJsonResult());
				// Defaults to 0, so a reply without "status" is treated as a refusal.
				int canCall = 0;

				if (resultJsonObj.has("status")) {
					String canCallStr = resultJsonObj.getString("status");
					canCall = Integer.parseInt(canCallStr);
				}

				RKCloudLog.d(session.tag, "----------mCallIdmCallIdmCallIdmCallIdmCallId---------->" + session.callStates.getCallInfo().callId);
				// A status of 0 stops here with fail code 3003 and no step record, before any
				// address or credential is read.
				if (canCall == 0) {
					session.callStates.getCallInfo().failCode = 3003;
					session.callStates.getEngine().hangup(-1);
					return;
				}

				CallInfo callInfo = session.callStates.getCallInfo();
				// 查找主叫代理
				String rs = resultJsonObj.has("rs") ? resultJsonObj.getString("rs") : "";
				callInfo.rsAddress = rs;
				callInfo.tcpAddress = resultJsonObj.optString("tcp");
				callInfo.wssAddress = resultJsonObj.optString("wss");
				callInfo.tlsAddress = resultJsonObj.optString("tls");

				// 赋值iceServer及其认证用户名和密码
				callInfo.iceServer = resultJsonObj.getString("ice");
				// "ice", "authnm" and "authpwd" are required; if any is missing, getString throws
				// and the catch below fails the call and hangs up.
				callInfo.authName = resultJsonObj.getString("authnm");
				callInfo.authPassword = resultJsonObj.getString("authpwd");

				// 初始化iceServer相关参数
				session.callStates.getEngine().initMediaServer(callInfo.iceServer, callInfo.authName, callInfo.authPassword);

				// 设置rtcp 是否开启
				session.callStates.getEngine().rkcall_media_rtcp(false);

				// 记录步骤结果
				callInfo.recordStep("caller_getrs", true);

				callInfo.recordStep("caller_sipreg");
				// 开始注册
				callInfo.registerId = session.callStates.getEngine().register(callInfo.callId, RKCloud.getUid(), RKCloud.getPwd(), callInfo.rsAddress + ':' + callInfo.tcpAddress);

				// The password is masked as "******" in this log line.
				RKCloudLog.d(session.tag, String.format("getRs--register info: username=%s, useruid=%s, pwd=%s, callId=%s, rs=%s, regid=%s", RKCloud.getUserName(), RKCloud.getUid(), "******", callInfo.callId, callInfo.rsAddress, callInfo.registerId));

			} catch (JSONException e) {
				e.printStackTrace();
				// A malformed or incomplete reply marks caller_getrs as failed, sets fail code
				// 3009 and hangs up.
				session.callStates.getCallInfo().recordStep("caller_getrs", false);
				session.callStates.getCallInfo().failCode = 3009;
				session.callStates.getEngine().hangup(-1);
			}
		} else {
			// A non-zero result code from the request is handled the same way as a parse failure.
			session.callStates.getCallInfo().recordStep("caller_getrs", false);
			session.callStates.getCallInfo().failCode = 3009;
			session.callStates.getEngine().hangup(-1);
		}
	}
}
