// Stand-in for the CC (bokecc) live-class SDK, which can't be had: only the members the app calls.
package com.bokecc.sdk.mobile.live;

import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.pojo.Answer;
import com.bokecc.sdk.mobile.live.pojo.BroadCastMsg;
import com.bokecc.sdk.mobile.live.pojo.ChatMessage;
import com.bokecc.sdk.mobile.live.pojo.PrivateChatInfo;
import com.bokecc.sdk.mobile.live.pojo.QualityInfo;
import com.bokecc.sdk.mobile.live.pojo.Question;
import com.bokecc.sdk.mobile.live.pojo.QuestionnaireInfo;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Events of a live room (status, chat, questions, votes, lottery...), as the SDK reports them.
 */
public interface DWLiveListener {

    void onLiveStatus(DWLive.PlayStatus playStatus);

    void onInitFinished(int currentQualityIndex, List<QualityInfo> qualityInfos);

    void onException(DWLiveException e);

    void onInformation(String s);

    void onLivePlayedTime(int i);

    void onLivePlayedTimeException(Exception e);

    void onStreamEnd(boolean isAutoStop);

    void isPlayedBack(boolean isPlayedBack);

    void onHistoryChatMessage(ArrayList<ChatMessage> arrayList);

    void onHistoryBroadcastMsg(ArrayList<BroadCastMsg> arrayList);

    void onBroadcastMsg(String s);

    void onPublicChatMessage(ChatMessage chatMessage);

    void onPrivateChatSelf(PrivateChatInfo privateChatInfo);

    void onPrivateChat(PrivateChatInfo privateChatInfo);

    void onUserCountMessage(int i);

    void onCustomMessage(String message);

    void onPageChange(String s, String s1, int i, int i1);

    void onQuestionnairePublish(QuestionnaireInfo questionnaireInfo);

    void onExeternalQuestionnairePublish(String s, String s1);

    void onQuestionnaireStop(String s);

    void onPublishQuestion(String questionName);

    void onQuestion(Question question);

    void onAnswer(Answer answer);

    void onAnnouncement(boolean b, String s);

    void onNotification(String s);

    void onKickOut();

    void onBanStream(String s);

    void onUnbanStream();

    void onVoteStart(int i, int i1);

    void onVoteStop();

    void onVoteResult(JSONObject jsonObject);

    void onRollCall(int i);

    void onSilenceUserChatMessage(ChatMessage chatMessage);

    void onPrivateQuestionChatMessage(ChatMessage chatMessage);

    void onPrivateAnswerChatMessage(ChatMessage chatMessage);

    void onStartLottery(String s);

    void onStopLottery(String s);

    void onLotteryResult(boolean b, String s, String s1, String s2);

    void onStatisticsParams(Map<String, String> map);
}
