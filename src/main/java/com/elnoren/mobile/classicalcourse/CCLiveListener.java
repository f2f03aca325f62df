/*
 * Gives every callback of the CC live SDK's DWLiveListener an empty body, so a subclass or
 * anonymous class overrides only the events it handles and the rest are ignored. No state is kept
 * and no call order is required: each method returns at once.
 */
package com.elnoren.mobile.classicalcourse;

import com.bokecc.sdk.mobile.live.DWLive;
import com.bokecc.sdk.mobile.live.DWLiveListener;
import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.pojo.Answer;
import com.bokecc.sdk.mobile.live.pojo.BroadCastMsg;
import com.bokecc.sdk.mobile.live.pojo.ChatMessage;
import com.bokecc.sdk.mobile.live.pojo.PrivateChatInfo;
import com.bokecc.sdk.mobile.live.pojo.QualityInfo;
import com.bokecc.sdk.mobile.live.pojo.Question;
import com.bokecc.sdk.mobile.live.pojo.QuestionnaireInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Empty implementation of {@link DWLiveListener}.
 */
public class CCLiveListener implements DWLiveListener {
    @Override
    public void onLiveStatus(DWLive.PlayStatus playStatus) {

    }

    @Override
    public void onInitFinished(int currentQualityIndex, List<QualityInfo> qualityInfos) {

    }

    /**
     * SDK errors are dropped here, unlike RemoteReplayChatListener, which logs them; override this
     * to surface them.
     */
    @Override
    public void onException(DWLiveException e) {

    }

    @Override
    public void onInformation(String s) {

    }

    @Override
    public void onLivePlayedTime(int i) {

    }

    @Override
    public void onLivePlayedTimeException(Exception e) {

    }

    @Override
    public void onStreamEnd(boolean isAutoStop) {

    }

    @Override
    public void isPlayedBack(boolean isPlayedBack) {

    }

    /**
     * History and live public messages are not copied into ChatMessageStore by this class; a
     * subclass that wants that list filled must add them itself.
     */
    @Override
    public void onHistoryChatMessage(ArrayList<ChatMessage> arrayList) {

    }

    @Override
    public void onHistoryBroadcastMsg(ArrayList<BroadCastMsg> arrayList) {

    }

    @Override
    public void onBroadcastMsg(String s) {

    }

    @Override
    public void onPublicChatMessage(ChatMessage chatMessage) {

    }

    @Override
    public void onPrivateChatSelf(PrivateChatInfo privateChatInfo) {

    }

    @Override
    public void onPrivateChat(PrivateChatInfo privateChatInfo) {

    }

    @Override
    public void onUserCountMessage(int i) {

    }

    /**
     * Custom messages arrive as raw strings; any parsing is left to overrides.
     */
    @Override
    public void onCustomMessage(String message) {

    }

    @Override
    public void onPageChange(String s, String s1, int i, int i1) {

    }

    @Override
    public void onQuestionnairePublish(QuestionnaireInfo questionnaireInfo) {

    }

    @Override
    public void onExeternalQuestionnairePublish(String s, String s1) {

    }

    @Override
    public void onQuestionnaireStop(String s) {

    }

    @Override
    public void onPublishQuestion(String questionName) {

    }

    @Override
    public void onQuestion(Question question) {

    }

    @Override
    public void onAnswer(Answer answer) {

    }

    @Override
    public void onAnnouncement(boolean b, String s) {

    }

    @Override
    public void onNotification(String s) {

    }

    /**
     * A kick-out causes no reaction unless this is overridden.
     */
    @Override
    public void onKickOut() {

    }

    @Override
    public void onBanStream(String s) {

    }

    @Override
    public void onUnbanStream() {

    }

    @Override
    public void onVoteStart(int i, int i1) {

    }

    @Override
    public void onVoteStop() {

    }

    /**
     * Vote results arrive as org.json objects; the default ignores them.
     */
    @Override
    public void onVoteResult(JSONObject jsonObject) {

    }

    @Override
    public void onRollCall(int i) {

    }

    @Override
    public void onSilenceUserChatMessage(ChatMessage chatMessage) {

    }

    @Override
    public void onPrivateQuestionChatMessage(ChatMessage chatMessage) {

    }

    @Override
    public void onPrivateAnswerChatMessage(ChatMessage chatMessage) {

    }

    @Override
    public void onStartLottery(String s) {

    }

    @Override
    public void onStopLottery(String s) {

    }

    @Override
    public void onLotteryResult(boolean b, String s, String s1, String s2) {

    }

    /**
     * Statistics parameters arrive as a string map and are discarded by default.
     */
    @Override
    public void onStatisticsParams(Map<String, String> map) {

    }
}
