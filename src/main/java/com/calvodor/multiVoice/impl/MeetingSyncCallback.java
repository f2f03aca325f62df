/*
 * Hands the getMeetingInfo reply to the main thread. A reply is used only on success and while a
 * call is active. Its result field is parsed as an object and forwarded as code 4 only when that
 * object's own result key is null or absent; parseMeetingInfos then reads it.
 */
package com.calvodor.multiVoice.impl;

import android.os.Message;

import com.calvodor.sdkbase.HttpCallback;
import com.calvodor.sdkbase.Progress;
import com.calvodor.sdkbase.RKCloudLog;
import com.calvodor.sdkbase.Result;

import org.json.JSONException;
import org.json.JSONObject;

final class MeetingSyncCallback implements HttpCallback {
	final MeetingCallManagerImpl manager;

	MeetingSyncCallback(MeetingCallManagerImpl manager) {
		this.manager = manager;
	}

	@Override
	public void onThreadResponse(final Result result) {
		// Non-zero codes and parse errors post nothing, so the attendee list stays as it was.
		if (result.getResultCode() == 0) {
			if (manager.callState == 0) { // 离线
				return;
			} else { // 通话中 记录服务返回的数据
				RKCloudLog.d(MeetingCallManagerImpl.TAG, "syncMeetingInfo-->" + result.getJsonResult());

				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result.getJsonResult());

					JSONObject resultJson = new JSONObject(jsonObject.getString("result"));
					if (resultJson.isNull("result")) {
						Message msg = manager.eventHandler.obtainMessage();
						msg.what = 4;
						msg.obj = jsonObject.getString("result");
						msg.sendToTarget();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onThreadProgress(Progress progress) {
	}
}
