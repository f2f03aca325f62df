package com.elnoren.mobile.notify.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.common.utils.StringUtils;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.app.BaseActivity;
import com.elnoren.mobile.chat.bean.AttChatGroup;
import com.elnoren.mobile.chat.event.ChatVoiceEvent;
import com.elnoren.mobile.chat.manager.ChatGroupManager;
import com.elnoren.mobile.chat.ui.ExpressionPanelListener;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.ContactsDepartmentInfo;
import com.elnoren.mobile.contacts.SelPersonInfo;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.dao.RecentPictureDao;
import com.elnoren.mobile.group.widget.TopicGridView;
import com.elnoren.mobile.note.NoteAttachmentHelper;
import com.elnoren.mobile.note.ui.NotePanelFragment;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.NoticeUploadParam;
import com.elnoren.mobile.notify.bean.NoticeRemindInfo;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.common.ImageItem;
import com.gartetor.common.JsonParser;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtil;
import com.gartetor.util.ToastUtils2;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.EMGroup;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for composing a notice. Receivers and cc targets live in the static receiverListOne and
 * receiverListTwo, so every instance shares them and their contents outlive the activity until
 * cleared.
 */
public class CreateNoticeActivity2 extends BaseActivity implements
		View.OnClickListener, View.OnFocusChangeListener, ExpressionPanelListener,
		NotePanelFragment.VoiceRecordListener {
	public final static int REQUEST_CODE_IMAGE = 100;

	public final static int REQUEST_CODE_SELECT = 0xff28;

	protected int noticeType;
	private int noticeType2;

	private String courseId;
	private int courseIdMode;

	private String pcode;

	private String sourceUrl;
	private UUID uploadId;

	protected EditText titleEdit;
	protected EditText contentEdit;

	private View toolbarView;

	private View attachmentPanel;

	private TopicGridView attachmentGrid;

	private TextView sendView;

	protected NoticeInfo noticeInfo;

	private List<NoticeInfo> noticeList;

	private RecentPictureDao imageDao;

	private List<ImageItem> selectedImages;

	private List<ImageItem> originalImages;

	private NoticeRemindInfo remindInfo;

	// 接收人
	public static SelPersonInfo receiverListOne = new SelPersonInfo();
	// 抄送人
	public static SelPersonInfo receiverListTwo = new SelPersonInfo();


	private UserInfo userInfo;
	private NoteAttachmentHelper attachmentManager;
	private boolean chatMode = false;
	private boolean chatModeFlag = false;
	private SharedPreferences preferences;

	protected NoticeUploadParam buildUploadParam() {
		NoticeUploadParam data = new NoticeUploadParam();
		String touids = "";
		String tocircles = "";
		String tobbsids = "";
		String toclazzids = "";
		String topuids = "";

		JSONArray toZhuantiIds = new JSONArray();
		JSONArray toDeptIds = new JSONArray();
		// updateData(true) refreshes both selections before they are read, and receiverListOne is
		// refreshed again after the JSON arrays are built.
		receiverListOne.updateData(true);
		receiverListTwo.updateData(true);
		// In course mode (courseIdMode 1) groups are sent by bbsid. Otherwise they go by circle
		// id, and that same string is also set as circleId.
		for (int i = 0; i < receiverListOne.list_group.size(); i++) {
			if (courseIdMode == 1)
				tobbsids += receiverListOne.list_group.get(i).getBbsid() + ",";
			else
				tocircles = tocircles
						+ receiverListOne.list_group.get(i).getId() + ",";
		}

		try {
			// A JSONException stops the remaining dept and person entries. What was already put
			// stays in the arrays, and the build still goes on.
			for (ContactsDepartmentInfo ci : receiverListOne.list_dept) {
				JSONObject param = new JSONObject();
				param.put("deptId", ci.getId());
				param.put("deptName", ci.getName());
				toDeptIds.put(param);

			}
			// Only the first person entries returned by getPersonList(10) go into the zhuanti
			// array.
			for (ContactPersonInfo contactPersonInfo : receiverListOne
					.getPersonList(10)) {
				JSONObject param = new JSONObject();
				param.put("id", contactPersonInfo.getUid());
				param.put("name", contactPersonInfo.getName());
				toZhuantiIds.put(param);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		receiverListOne.updateData(true);

		Set<String> touidList = getToUids();
		Set<String> topuidList = getToPuids();

		for (String uid : touidList) {
			touids += uid + ",";
		}
		for (String puid : topuidList) {
			topuids += puid + ",";
		}

		for (Clazz clazz : receiverListOne.list_clazz) {
			toclazzids += clazz.id + ",";
		}

		// Each id list is built with a comma after every entry, and the last comma is cut here.
		// Three circles 1, 2, 3 become "1,2,3"; an empty list stays "".
		if (tocircles.length() > 0)
			tocircles = tocircles.substring(0, tocircles.length() - 1);

		if (tobbsids.length() > 0)
			tobbsids = tobbsids.substring(0, tobbsids.length() - 1);

		if (touids.length() > 0)
			touids = touids.substring(0, touids.length() - 1);

		if (toclazzids.length() > 0)
			toclazzids = toclazzids.substring(0, toclazzids.length() - 1);

		// The login check comes only after the receiver strings are built. On null it returns
		// null, so callers must handle a null parameter object.
		if (userInfo == null) {
			ToastUtils2.showToast(this, "未登录");
			return null;
		}

		String uid = userInfo.getId();
		String title =  titleEdit.getText().toString().trim();

		// The upload id is made once and kept in the field, so building the parameters again sends
		// the same uuid.
		if (uploadId == null) {
			uploadId = UUID.randomUUID();
		}

		String content = contentEdit.getText().toString();

		data.setUid(uid);
		data.setTouids(touids);
		data.setPuid(ApiUrls.getPuid(this));
		data.setTopuids(topuids);
		data.setUuid(uploadId.toString());
		data.setTocircles(tocircles);
		data.setTobbsids(tobbsids);
		data.setToclazzids(toclazzids);
		data.setTozhuantiids(toZhuantiIds);
		data.setTitle(title);
		data.setContent(content);
		data.setTodeptids(toDeptIds);
		data.setPcode(pcode);
		data.setCircleId(tocircles);
		// Source types 4001 and 4002 carry an approve notice id. getApproveNotice() is expected to
		// be non-null for them.
		if (noticeInfo != null
				&& (noticeInfo.getSourceType() == 4001 || noticeInfo
						.getSourceType() == 4002)) {
			data.setApproveNoticeId(noticeInfo.getApproveNotice().getId());
		}
		data.setTransfer("1");

		StringBuilder replyFloor = new StringBuilder();
		List<String> numbers = new ArrayList<String>();
		for (NoticeInfo noticeInfo : noticeList) {
			numbers.add("" + noticeInfo.getId());
		}
		// Reply floor is the ids of noticeList in reverse order, each followed by a comma,
		// trailing one included. For ids 5, 7, 9 it is "9,7,5,".
		Collections.reverse(numbers);
		for (String number : numbers) {
			replyFloor.append(number);
			replyFloor.append(",");
		}
		data.setReplyFloor(replyFloor.toString());
		if (remindInfo != null) {

			data.setSend_msg_sms(remindInfo.getSend_msg_sms());// 是否发送短信
			data.setSend_msg_email(remindInfo.getSend_msg_email());// 是否发送邮件
			data.setSend_msg_time(remindInfo.getSend_msg_time());// 发送短信时间
			data.setSend_email_time(remindInfo.getSend_email_time());// 发送邮件时间

			data.setSend_msg_voice(remindInfo.getSend_msg_voice());// 是否语音提醒
			data.setSend_voice_time(remindInfo.getSend_voice_time());// 语音提醒时间
			data.setSend_msg_app(remindInfo.getSend_msg_app());// 是否应用提醒
			data.setSend_app_time(remindInfo.getSend_app_time());// 应用提醒时间
		}

		// This loop walks topuidList by index but reads list_person. Entry i pairs with person i
		// only while the two line up, and a person list shorter than the puid set throws
		// IndexOutOfBoundsException.
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (int i = 0; i < topuidList.size(); i++) {
			Map<String, String> map = new HashMap<String, String>();
			if (receiverListOne.list_person.get(i).getEmail() == null
					|| receiverListOne.list_person.get(i).getEmail().length() == 0) {
				map.put("email", "");
			} else {
				map.put("email", receiverListOne.list_person.get(i).getEmail());
			}
			if (receiverListOne.list_person.get(i).getPhone() == null
					|| receiverListOne.list_person.get(i).getPhone().length() == 0) {
				map.put("phone", "");
			} else {
				map.put("phone", receiverListOne.list_person.get(i).getPhone());
			}

			if (receiverListOne.list_person.get(i).getFid() == null
					|| receiverListOne.list_person.get(i).getFid().length() == 0) {
				map.put("fid", "");
			} else {
				map.put("fid", receiverListOne.list_person.get(i).getFid());
			}
			map.put("name", receiverListOne.list_person.get(i).getName());
			map.put("puid", receiverListOne.list_person.get(i).getPuid());
			list.add(map);
		}
		data.setMapList(list);

		// The cc list tags each entry with a type code: person "1", group "2", dept "3", class
		// "4". Entries are added in the order dept, class, group, person.
		List<Map<String, String>> l2 = new ArrayList<Map<String, String>>();
		for (int i = 0; i < receiverListTwo.list_dept.size(); i++) {
			Map<String, String> dept = new HashMap<String, String>();
			dept.put("name", receiverListTwo.list_dept.get(i).getName());
			dept.put("deptId", receiverListTwo.list_dept.get(i).getId());
			dept.put("type", "3");
			l2.add(dept);
		}

		for (int i = 0; i < receiverListTwo.list_clazz.size(); i++) {
			Map<String, String> clazz = new HashMap<String, String>();
			clazz.put("name", receiverListTwo.list_clazz.get(i).name);
			clazz.put("clazzId", receiverListTwo.list_clazz.get(i).id);
			clazz.put("type", "4");
			l2.add(clazz);
		}
		for (int i = 0; i < receiverListTwo.list_group.size(); i++) {
			Map<String, String> group = new HashMap<String, String>();
			group.put("name", receiverListTwo.list_group.get(i).getName());
			group.put("circleId", receiverListTwo.list_group.get(i).getId());
			group.put("type", "2");
			l2.add(group);
		}

		for (int i = 0; i < receiverListTwo.list_person.size(); i++) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("name", receiverListTwo.list_person.get(i).getName());
			param.put("puid", receiverListTwo.list_person.get(i).getPuid());
			param.put("type", "1");
			l2.add(param);
		}

		data.setToccList(l2);
		data.setSource_type(noticeType + "");
		// Source type is taken in order, and each later rule overrides the earlier ones:
		// noticeType, then "1000" unless noticeType2 is 1, then "14" when courseId is set.
		// Otherwise, when sourceUrl mentions circleId, it goes back to noticeType.
		if(noticeType2 != 1){
			data.setSource_type("1000");
		}
		if (!TextUtils.isEmpty(courseId)) {
			data.setTag("courseId" + courseId);
			data.setSource_type("14");
		} else if (!TextUtils.isEmpty(sourceUrl)) {
			data.setTag(sourceUrl);
			if(sourceUrl.indexOf("circleId")!=-1)
			data.setSource_type(noticeType+"");
		}
		data.setMoocUrl(userInfo.getMoocDomain());
		ArrayList<Attachment> attachments = attachmentManager.getAttachments();
		// Attachments are sent only when the helper returns a list. A null list leaves the
		// attachment field unset.
		if(attachments!=null){
			String json = JsonParser.getInstance().toJson(attachments);
			data.setAttachments(json);
		}
		data.setImageItems(selectedImages);
		return data;
	}


	private Set<String> getToUids() {
		Set<String> set = new HashSet<String>();
		List<ContactPersonInfo> personInfo = receiverListOne.getList_person_all();
		for (ContactPersonInfo item : personInfo) {
			// A uid is used only when the person has no puid. Anyone with a puid goes out through
			// getToPuids instead, so nobody is counted in both fields.
			if (!StringUtils.isEmpty(item.getUid())
					&& StringUtils.isEmpty(item.getPuid())) {
				set.add(item.getUid());
			}
		}
		List<AttChatGroup> chatGroups = receiverListOne.list_chat_group;
		for (AttChatGroup item : chatGroups) {
			// Chat groups not found locally, or with no member list, are skipped without a
			// message.
			EMGroup emGroup = ChatGroupManager.getGroup(item.getGroupId());
			if (null == emGroup) {
				continue;
			}
			List<String> memberIds = emGroup.getMembers();
			if (null == memberIds) {
				continue;
			}
			// The owner is added to the list returned by getMembers(), which changes that list in
			// place. Duplicates are harmless because the result is a set.
			memberIds.add(emGroup.getOwner());
			for (String uid : memberIds) {
				set.add(uid);
			}
		}
		return set;
	}

	private Set<String> getToPuids() {
		Set<String> set = new HashSet<String>();
		List<ContactPersonInfo> personInfo = receiverListOne.getList_person_all();
		for (ContactPersonInfo item : personInfo) {
			if (!StringUtils.isEmpty(item.getPuid())) {
				set.add(item.getPuid());
			}
		}
		return set;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The picture DAO is opened on resume and closed and nulled on pause. Any use outside that
		// window finds it null.
		imageDao = new RecentPictureDao();
		imageDao.open(this);
		// In chat mode, voice events are posted in pairs, false on resume and true on pause,
		// unless chatModeFlag is set.
		if (chatMode && !chatModeFlag) {
			EventBus.getDefault().post(new ChatVoiceEvent(false));
		}
		clearFirstWrapView();
		clearSecondWrapView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		imageDao.close();
		imageDao = null;
		if (chatMode && !chatModeFlag) {
			EventBus.getDefault().post(new ChatVoiceEvent(true));
		}
		ActivityUtils.hideSoftInput(this, getCurrentFocus());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	// 与保存的草稿比较，无变化则直接退出，否则提示保存草稿
	@SuppressWarnings("unchecked")
	private void checkChangesBeforeExit() {
		Type groupType = new TypeToken<ArrayList<Group>>() {
		}.getType();
		Type deptType = new TypeToken<ArrayList<ContactsDepartmentInfo>>() {
		}.getType();
		Type contactType = new TypeToken<ArrayList<ContactPersonInfo>>() {
		}.getType();
		Type clazzType = new TypeToken<ArrayList<Clazz>>() {
		}.getType();

		// A missing key reads as "", and isSameList must then treat what the parser returns for it
		// the same as an empty selection, or an untouched form will always prompt.
		ArrayList<Group> list_group_save = (ArrayList<Group>) JsonParser.getInstance()
				.fromJson(preferences.getString("receiver_group_noticeType", ""),
						groupType);
		ArrayList<ContactsDepartmentInfo> list_dept_save = (ArrayList<ContactsDepartmentInfo>) JsonParser.getInstance()
				.fromJson(preferences.getString("receiver_dept_noticeType", ""),
						deptType);
		ArrayList<ContactPersonInfo> list_contact_save = (ArrayList<ContactPersonInfo>) JsonParser.getInstance()
				.fromJson(preferences.getString("receiver_contact_noticeType", ""),
						contactType);
		ArrayList<Clazz> list_clazz_save = (ArrayList<Clazz>) JsonParser.getInstance()
				.fromJson(preferences.getString("receiver_clazz_noticeType", ""),
						clazzType);

		ArrayList<Group> list_group2_save = (ArrayList<Group>) JsonParser.getInstance()
				.fromJson(preferences.getString("receiver_group2_noticeType", ""),
						groupType);
		ArrayList<ContactsDepartmentInfo> list_dept2_save = (ArrayList<ContactsDepartmentInfo>) JsonParser.getInstance()
				.fromJson(preferences.getString("receiver_dept2_noticeType", ""),
						deptType);
		ArrayList<ContactPersonInfo> list_contact2_save = (ArrayList<ContactPersonInfo>) JsonParser.getInstance()
				.fromJson(preferences.getString("receiver_contact2_noticeType", ""),
						contactType);
		ArrayList<Clazz> list_clazz2_save = (ArrayList<Clazz>) JsonParser.getInstance()
				.fromJson(preferences.getString("receiver_clazz2_noticeType", ""),
						clazzType);

		ArrayList<ContactPersonInfo> list_contact_save2 = (ArrayList<ContactPersonInfo>) JsonParser.getInstance()
				.fromJson(preferences.getString("receiver_contact_courseidType", ""),
						contactType);
		ArrayList<Clazz> list_clazz_save2 = (ArrayList<Clazz>) JsonParser.getInstance()
				.fromJson(preferences.getString("receiver_clazz_courseidType", ""),
						clazzType);
		ArrayList<ContactPersonInfo> list_contact2_save2 = (ArrayList<ContactPersonInfo>) JsonParser.getInstance()
				.fromJson(preferences.getString("receiver_contact2_courseidType", ""),
						contactType);
		ArrayList<Clazz> list_clazz2_save2 = (ArrayList<Clazz>) JsonParser.getInstance()
				.fromJson(preferences.getString("receiver_clazz2_courseidType", ""),
						clazzType);
		ArrayList<Group> list_group = (ArrayList<Group>) JsonParser.getInstance().fromJson(
				preferences.getString("receiver_group", ""), groupType);
		ArrayList<ContactsDepartmentInfo> list_dept = (ArrayList<ContactsDepartmentInfo>) JsonParser.getInstance().fromJson(
				preferences.getString("receiver_dept", ""), deptType);
		ArrayList<ContactPersonInfo> list_contact = (ArrayList<ContactPersonInfo>) JsonParser.getInstance().fromJson(
				preferences.getString("receiver_contact", ""), contactType);
		ArrayList<Clazz> list_clazz = (ArrayList<Clazz>) JsonParser.getInstance().fromJson(
				preferences.getString("receiver_clazz", ""), clazzType);

		ArrayList<Group> list_group2 = (ArrayList<Group>) JsonParser.getInstance().fromJson(
				preferences.getString("receiver_group2", ""), groupType);
		ArrayList<ContactsDepartmentInfo> list_dept2 = (ArrayList<ContactsDepartmentInfo>) JsonParser.getInstance().fromJson(
				preferences.getString("receiver_dept2", ""), deptType);
		ArrayList<ContactPersonInfo> list_contact2 = (ArrayList<ContactPersonInfo>) JsonParser.getInstance().fromJson(
				preferences.getString("receiver_contact2", ""), contactType);
		ArrayList<Clazz> list_clazz2 = (ArrayList<Clazz>) JsonParser.getInstance().fromJson(
				preferences.getString("receiver_clazz2", ""), clazzType);

		 if (noticeType2 == 1) {
			// Title and content are trimmed before comparing, so whitespace-only edits do not
			// count as changes. The upload still sends untrimmed content.
			if (titleEdit.getText().toString().trim()
					.equals(preferences.getString("topicTitle_noticeType", ""))
					&& contentEdit
					.getText()
					.toString()
					.trim()
					.equals(preferences.getString(
							"topicContent_noticeType", ""))
					&& isSameList(receiverListOne.list_group, list_group_save)
					&& isSameList(receiverListOne.list_dept, list_dept_save)
					&& isSameList(receiverListOne.list_person,
					list_contact_save)
					&& isSameList(receiverListOne.list_clazz, list_clazz_save)
					&& isSameList(receiverListTwo.list_group, list_group2_save)
					&& isSameList(receiverListTwo.list_dept, list_dept2_save)
					&& isSameList(receiverListTwo.list_person,
					list_contact2_save)
					&& isSameList(receiverListTwo.list_clazz, list_clazz2_save)
					&& !hasDraftChanges()
					&& isSameImages(selectedImages,originalImages) // 是否有图片发生改变
					) {
				finish();
			}
			else {
				showSaveDraftDialog();
			}
		}else if (courseIdMode == 1) {

			if (titleEdit.getText().toString().trim()
					.equals(preferences.getString("topicTitle_courseidType", ""))
					&& contentEdit
					.getText()
					.toString()
					.trim()
					.equals(preferences.getString(
							"topicContent_courseidType", ""))
					&& isSameList(receiverListOne.list_person,
					list_contact_save2)
					&& isSameList(receiverListOne.list_clazz, list_clazz_save2)
					&& isSameList(receiverListTwo.list_person,
					list_contact2_save2)
					&& isSameList(receiverListTwo.list_clazz, list_clazz2_save2)
					&& !hasDraftChanges()
					&& isSameImages(selectedImages,originalImages) // 是否有图片发生改变
					) {
				finish();
			}
			else {
				showSaveDraftDialog();
			}
		} else if (StringUtil.isEmpty(sourceUrl)
				|| sourceUrl.indexOf("circleId") == -1) {
			if (titleEdit.getText().toString().trim()
					.equals(preferences.getString("topicTitle", ""))
					&& contentEdit.getText().toString().trim()
					.equals(preferences.getString("topicContent", ""))
					&& isSameList(receiverListOne.list_group, list_group)
					&& isSameList(receiverListOne.list_dept, list_dept)
					&& isSameList(receiverListOne.list_person, list_contact)
					&& isSameList(receiverListOne.list_clazz, list_clazz)
					&& isSameList(receiverListTwo.list_group, list_group2)
					&& isSameList(receiverListTwo.list_dept, list_dept2)
					&& isSameList(receiverListTwo.list_person, list_contact2)
					&& isSameList(receiverListTwo.list_clazz, list_clazz2)
					&& !hasDraftChanges()
					&& isSameImages(selectedImages,originalImages) // 是否有图片发生改变
					) {
				finish();
			}
			else{
				showSaveDraftDialog();
			}

		} else {

			if (titleEdit.getText().toString().trim()
					.equals(preferences.getString("topicTitle_circleIdType", ""))
					&& contentEdit
					.getText()
					.toString()
					.trim()
					.equals(preferences.getString(
							"topicContent_circleIdType", ""))
					&& !hasDraftChanges()
					&& isSameImages(selectedImages,originalImages) // 是否有图片发生改变
					) {
				finish();
			}
			else {
				showSaveDraftDialog();
			}
		}
	}


}
