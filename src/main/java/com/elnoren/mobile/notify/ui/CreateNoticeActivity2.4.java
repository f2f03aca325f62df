package com.elnoren.mobile.notify.ui;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.app.BaseActivity;
import com.elnoren.mobile.chat.AttRedPacket;
import com.elnoren.mobile.chat.bean.AttChatGroup;
import com.elnoren.mobile.chat.manager.ChatMessageSender;
import com.elnoren.mobile.chat.ui.ExpressionPanelListener;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.ContactsDepartmentInfo;
import com.elnoren.mobile.contacts.SelPersonInfo;
import com.elnoren.mobile.forward.ForwardHelper;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.NoteAttachmentFactory;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.note.NoteAttachmentHelper;
import com.elnoren.mobile.note.RedpacketAttchResult;
import com.elnoren.mobile.note.bean.AttRemind;
import com.elnoren.mobile.note.ui.NotePanelFragment;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.NoticeUploadParam;
import com.elnoren.mobile.notify.NotifyHistory;
import com.elnoren.mobile.notify.manager.NotifyHistoryLoader;
import com.elnoren.mobile.notify.model.ValueHolder;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.reminder.bean.RemindBean;
import com.elnoren.reminder.util.ReminderHelper;
import com.gartetor.common.ImageItem;
import com.gartetor.common.JsonParser;
import com.gartetor.task.JsonPostTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TMsg;
import com.gartetor.util.FileDownloader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateNoticeActivity2 extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener,
        ExpressionPanelListener, NotePanelFragment.VoiceRecordListener {

    public static final int REQUEST_CODE_SELECT_PERSON = 0xff28;
    public static final int REQUEST_CODE_SELECT_CLASS_PERSON = 0xff57;
    public final static int REQUEST_CODE_CONTACT = 0xff42;

    static public SelPersonInfo receiverListOne = new SelPersonInfo();
    static public SelPersonInfo receiverListTwo = new SelPersonInfo();
    protected NoticeInfo noticeInfo;
    protected View progressView;

    public String noticeLabel = "\u901a\u77e5";
    private NotifyHistoryLoader historyDao;
    private NoteAttachmentHelper attachmentManager;
    private List<ImageItem> originalImages;
    private SharedPreferences preferences;
    private AttachmentHandler attachmentHandler;

    private boolean popupVisible = false;
    private boolean editMode = false;


    private boolean allowEdit = true;

    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private List<ContactPersonInfo> selectedPersons = new ArrayList<>();
    private List<Clazz> selectedClasses = new ArrayList<>();

    class FanyaNoticeMissionItemModle implements Serializable {
        private String cid, stuid;

        public FanyaNoticeMissionItemModle(String cid, String stuid) {
            this.cid = cid;
            this.stuid = stuid;
        }


    }

    /**
     * Builds the payload that pairs each class with its selected students plus the message object,
     * and returns null if message is not valid JSON.
     */
    private String buildNoticeJson(String message) {
        Map<String, String> map = new HashMap<String, String>();

        List<FanyaNoticeMissionItemModle> noticeItems = new ArrayList<FanyaNoticeMissionItemModle>();
        // group the selected persons' puids by class id
        for (int i = 0; selectedPersons.size() > i; i++) {
            ContactPersonInfo cpi = selectedPersons.get(i);
            String classId = cpi.getClassId();
            // Persons without a class id are dropped from the payload.
            if (!TextUtils.isEmpty(classId)) {
                if (map.containsKey(classId))
                    map.put(classId, map.get(classId) + "," + cpi.getPuid());
                else
                    map.put(classId, cpi.getPuid());
            }
        }
        Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> item = iterator.next();
            noticeItems.add(new FanyaNoticeMissionItemModle(item.getKey(), item.getValue()));
        }
        // A class selected as a whole gets an empty stuid, which sets it apart from an entry that
        // lists students.
        for (Clazz clazz : selectedClasses) {
            noticeItems.add(new FanyaNoticeMissionItemModle(clazz.id, ""));
        }
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray(JsonParser.getInstance().toJson(noticeItems));
            jsonObject.put("classes", jsonArray);
            jsonObject.put("message", new JSONObject(message));
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends nothing unless type 19 attachments exist; every red packet is linked to the same
     * source id, title and stype "5".
     */
    private void sendRedPackets(String id, NoticeUploadParam param) {
        ArrayList<Attachment> attaches = attachmentManager.getAttachmentsByType(Attachment.class, 19);
        if (attaches == null || attaches.isEmpty()) return;

        RedPaperParam redPaperParam = new RedPaperParam();
        redPaperParam.setSid(id);
        redPaperParam.setName(getUploadTitle(param));
        redPaperParam.setStype("5");

        JSONArray redArray = new JSONArray();
        try {
            for (Attachment attach : attaches) {
                AttRedPacket att = attach.getAtt_red_packet();
                JSONObject json = new JSONObject();
                json.put("id", att.getId());
                // Each entry carries the serialized RedPaperParam as a string value, not a nested
                // object.
                json.put("attachs", JsonParser.getInstance().toJson(redPaperParam));
                redArray.put(json);
            }
            if (redArray.length() > 0) {
                String url = ApiUrls.getRedPacketAttachUrl();
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("redpacketAttach", redArray.toString()));
                JsonPostTask task = new JsonPostTask(getApplicationContext(), url, params,
                        RedpacketAttchResult.class, new TaskCallback() {
                });
                // After the executor has been shut down, the task is silently not posted.
                if (!executor.isShutdown()) {
                    task.executeOnExecutor(executor);
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Falls back in order: title, content, image label, attachment label, red packet label, then
     * noticeLabel.
     */
    private String getUploadTitle(NoticeUploadParam param) {
        String title = param.getTitle();
        if (!TextUtils.isEmpty(title)) return title;

        if (!TextUtils.isEmpty(param.getContent())) {
            // Content longer than 30 characters is cut to 28 plus "...", so the title is at most
            // 31 characters.
            if (param.getContent().length() > 30)
                return param.getContent().substring(0, 28) + "...";
            else
                return param.getContent();
        }

        if (param.getImageItems() != null && param.getImageItems().size() > 0) {
            return "[\u56fe\u7247]";
        }

        ArrayList<Attachment> att = attachmentManager.getAllAttachments();
        if (att != null && !att.isEmpty()) {
            // A red packet label is returned only when every attachment is a red packet; any other
            // attachment gives the attachment label.
            for (Attachment attach : att) {
                if (attach.getAtt_red_packet() == null) {
                    return "[\u9644\u4ef6]";
                }
            }
            return "[\u7ea2\u5305]";
        }
        return noticeLabel;
    }

    private void saveSelectionHistory(SelPersonInfo info) {
        String puid = LoginManager.getInstance(this).getCurrentUser().getId();
        ArrayList<Group> groupList = info.list_group;
        ArrayList<Clazz> clazzList = info.list_clazz;
        ArrayList<ContactsDepartmentInfo> departmentList = info.list_dept;
        ArrayList<ContactPersonInfo> personList = info.list_person;
        ArrayList<AttChatGroup>  chatGroupList=info.list_chat_group;
        List<NotifyHistory> histories = new ArrayList<>();
        if (groupList != null) {
            for (Group group : groupList) {
                if (group != null) {
                    NotifyHistory history = new NotifyHistory();
                    history.setUserId(puid);
                    history.setId(group.getId());
                    history.setTargetType(1);
                    history.setJson(JsonParser.getInstance().toJson(group));
                    history.setUpdateTime(System.currentTimeMillis());
                    histories.add(history);
                }
            }
        }
        if (clazzList != null) {
            for (Clazz clazz : clazzList) {
                if (clazz != null) {
                    NotifyHistory history = new NotifyHistory();
                    history.setUserId(puid);
                    history.setId(clazz.id);
                    history.setTargetType(4);
                    history.setJson(JsonParser.getInstance().toJson(clazz));
                    history.setUpdateTime(System.currentTimeMillis());
                    histories.add(history);
                }
            }
        }
        if (departmentList != null) {
            for (ContactsDepartmentInfo dept : departmentList) {
                if (dept != null) {
                    NotifyHistory history = new NotifyHistory();
                    history.setUserId(puid);
                    history.setId(dept.getId());
                    history.setTargetType(2);
                    history.setJson(JsonParser.getInstance().toJson(dept));
                    history.setUpdateTime(System.currentTimeMillis());
                    histories.add(history);
                }
            }
        }
        if (personList != null) {
            for (ContactPersonInfo person : personList) {
                if (person != null) {
                    NotifyHistory history = new NotifyHistory();
                    history.setUserId(puid);
                    history.setId(person.getPuid());
                    history.setTargetType(3);
                    history.setJson(JsonParser.getInstance().toJson(person));
                    history.setUpdateTime(System.currentTimeMillis());
                    histories.add(history);
                }
            }
        }
        if (chatGroupList != null) {
            for (AttChatGroup cg : chatGroupList) {
                if (cg != null) {
                    NotifyHistory history = new NotifyHistory();
                    history.setUserId(puid);
                    history.setId(cg.getGroupId());
                    history.setTargetType(5);
                    history.setJson(JsonParser.getInstance().toJson(cg));
                    history.setUpdateTime(System.currentTimeMillis());
                    histories.add(history);
                }
            }
        }

        if(histories.isEmpty())
            return;

        // A single receiver is saved under its own id and target type so it can be picked again
        // directly; more than one is merged into a type 6 group entry.
        if(histories.size()==1)
        {
            historyDao.saveHistory(histories.get(0));
        } else{
            // several receivers are stored together as one receiver group entry
            NotifyHistory history = new NotifyHistory();
            history.setUserId(puid);
            history.setTargetType(6);
            history.setListReceverGroup(histories);
            // The group id must be created after the member list is set.
            history.createReceverGroupId();
            history.setJson(JsonParser.getInstance().toJson(histories));
            history.setUpdateTime(System.currentTimeMillis());
            historyDao.saveHistory(history);
        }

        // Trimming runs after the save so the new entry counts toward the limit of 30.
        trimNotifyHistory();
    }

    /**
     * Keeps at most 30 history rows per user by deleting the first rows returned by the loader;
     * this removes the oldest only if the loader returns rows oldest first.
     */
    private void trimNotifyHistory() {
        String puid = LoginManager.getInstance(this).getCurrentUser().getId();
        List<NotifyHistory> histories = historyDao.getHistories(puid);
        int maxCount = 30;
        if (histories.size() > maxCount) {
            // With 34 rows stored, the first 4 are deleted and 30 remain.
            int size = histories.size() - maxCount;
            for (int i = 0; i < size; i++) {
                NotifyHistory nh = histories.get(i);
                if (nh != null)
                    historyDao.deleteHistory(nh.getUserId(), nh.getId(), nh.getTargetType());
            }
        }
    }

    protected void finishWithResult(int type) {
        // Both static receiver lists are recorded before finishing, so each selection lands in
        // history independently; a list with nothing selected adds no entry.
        saveSelectionHistory(receiverListOne);
        saveSelectionHistory(receiverListTwo);

        // When noticeInfo is null, subscribers receive 0 as the notice id rather than a missing
        // value.
        int noticeId = noticeInfo != null ? noticeInfo.getId() : 0;
        EventBus.getDefault().post(new ValueHolder(noticeId));

        setResult(RESULT_OK);
        finish();
    }

    private void publishNoticeWithReminders(final int requestCode, final boolean handleReminder,
                                            final List<Attachment> attachList) {
        progressView.setVisibility(View.VISIBLE);
        int noticeType = 1;
        String uploadUrl = ApiUrls.getNoticeUrl(this, requestCode, noticeType);

        JsonPostTask<NoticeInfo> task = new JsonPostTask<NoticeInfo>(this, uploadUrl, NoticeInfo.class, null) {

            @Override
            protected TMsg<NoticeInfo> request(String... params) {
                TMsg<NoticeInfo> result = super.request(params);
                if (result.getResult() == 1) {
                    String statUrl = ApiUrls.getStudyControlUrl();
                    // The request code is sent as the notice id for the activity link.
                    List<NameValuePair> parLis = buildActiveParams("" + requestCode);
                    if (null != parLis && !parLis.isEmpty()) {
                        String str = FileDownloader.post(statUrl, parLis);
                        Log.d("CreateNoticeActivity2", "publishStudyControl:" + str);
                    }
                }
                return result;
            }

            @Override
            protected void onResult(TMsg<NoticeInfo> result) {
                // Reminders are linked only when the upload succeeds; the activity finishes either
                // way.
                if (result.getResult() == 1) {
                    final NoticeInfo data = result.getMsg();
                    if (!attachList.isEmpty()) {
                        String relation = null;
                        List<RemindBean> remindBeans = new ArrayList<>();
                        List<Attachment> newRemindAttachments = new ArrayList<>();
                        for (Attachment attachment : attachList) {
                            // The relation JSON is built once from the returned notice and shared
                            // by every reminder.
                            if (relation == null) {
                                Attachment att = ForwardHelper.createAttachment(data);
                                relation = JsonParser.getInstance().toJson(att);
                            }

                            AttRemind attRemind = attachment.getAtt_remind();
                            if (attRemind == null) continue;

                            // A remind id of 0 marks a reminder not stored yet; an existing one
                            // only has its relation updated, keyed by creation time.
                            if (attRemind.getRemindId() == 0) {
                                if (attRemind.getRemindBean() != null) {
                                    newRemindAttachments.add(attachment);
                                    remindBeans.add(attRemind.getRemindBean());
                                }
                            } else {
                                ReminderHelper.updateRemindRelation(CreateNoticeActivity2.this,
                                        attachment.getAtt_remind().getCreatTime(), relation);
                            }
                        }

                        if (!remindBeans.isEmpty()) {
                            List<RemindBean> revertBeans = ReminderHelper.addReminds(CreateNoticeActivity2.this, remindBeans, relation);
                            for (Attachment attachment : newRemindAttachments) {
                                AttRemind attRemind = attachment.getAtt_remind();
                                for (RemindBean bean : revertBeans) {
                                    // Returned beans are matched by identity, so addReminds must
                                    // return the same instances it was given.
                                    if (bean == attRemind.getRemindBean()) {
                                        attRemind.setRemindId(bean.getId());
                                        // The bean is cleared once its id is known, so the
                                        // attachment then holds only the reference.
                                        attRemind.setRemindBean(null);
                                    }
                                }
                            }
                        }
                    }
                }
                finishWithResult(requestCode);
            }
        };
        task.execute();
    }

    private void publishNotice(final int requestCode) {
        progressView.setVisibility(View.VISIBLE);
        int noticeType = 1;
        String uploadUrl = ApiUrls.getNoticeUrl(this, requestCode, noticeType);

        JsonPostTask<NoticeInfo> task = new JsonPostTask<NoticeInfo>(this, uploadUrl, NoticeInfo.class, null) {


            @Override
            protected TMsg<NoticeInfo> request(String... params) {
                TMsg<NoticeInfo> result = super.request(params);
                if (result.getResult() == 1) {
                    String statUrl = ApiUrls.getStudyControlUrl();
                    List<NameValuePair> parLis = buildActiveParams("" + requestCode);
                    if (null != parLis && !parLis.isEmpty()) {
                        String str = FileDownloader.post(statUrl, parLis);
                        Log.d("CreateNoticeActivity2", "publishStudyControl:" + str);
                    }
                }
                return result;
            }

            @Override
            protected void onResult(TMsg<NoticeInfo> result) {
                if (result.getResult() == 1) {
                    final NoticeInfo data = result.getMsg();
                    // When classes were selected, finishing is left to the chat send callback; an
                    // empty attachment list there returns without finishing.
                    if (data != null && !receiverListOne.list_clazz.isEmpty()) {
                        sendNoticeToChats(data);
                        return;
                    }
                }
                finishWithResult(requestCode);
            }
        };
        task.execute();
    }

    private List<NameValuePair> buildActiveParams(String requestCode) {
        ArrayList<Attachment> attachments = getAttachments();
        // Returning null skips the activity post entirely.
        if (attachments.isEmpty()) return null;

        List<NameValuePair> parameters = new ArrayList<>();
        try {
            JSONObject jTag = new JSONObject();
            jTag.put("noticeid", requestCode);
            JSONArray jTxt = new JSONArray();
            for (Attachment attachment : attachments) {
                JSONObject jt = new JSONObject();
                jt.put("activeid", attachment.getId());
                jTxt.put(jt);
            }
            jTag.put("activeids", jTxt);
            parameters.add(new BasicNameValuePair("data", jTag.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return parameters;
    }

    private void sendNoticeToChats(final NoticeInfo noticeInfo) {
        List<Attachment> atts = NoteAttachmentFactory.createAttachments(this, noticeInfo);
        if (atts == null || atts.isEmpty())
            return;

        ChatMessageSender chatManager = new ChatMessageSender(this);

        for (Clazz clazz : receiverListOne.list_clazz) {
            // Classes without a chat id are skipped.
            String cid = clazz.chatid;
            if (!TextUtils.isEmpty(cid))
                chatManager.addChatId(cid);
        }
        chatManager.sendAttachments(atts, new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                // The id passed here is the notice id, not a request code.
                finishWithResult(noticeInfo.getId());
            }
        });
    }


    private void setSaving(boolean saving) {
        this.popupVisible = saving;
    }

    private void setUploading(boolean uploading) {
        this.editMode = uploading;
    }

}
