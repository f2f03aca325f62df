package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import androidx.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.event.ChatVoiceEvent;
import com.elnoren.mobile.chat.ui.ExpressionPanelListener;
import com.elnoren.mobile.clouddisk.CloudDiskCallback;
import com.elnoren.mobile.clouddisk.CloudDiskFileHelper;
import com.elnoren.mobile.clouddisk.CloudDiskIconHelper;
import com.elnoren.mobile.clouddisk.CloudPopupMenu;
import com.elnoren.mobile.clouddisk.CloudUploadTask;
import com.elnoren.mobile.clouddisk.UploadProgressPopup;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.ui.CloudFileListActivity;
import com.elnoren.mobile.clouddisk.ui.FileManagerActivity;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.SelPersonInfo;
import com.elnoren.mobile.forward.ForwardHelper;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.NoteAttachmentFactory;
import com.elnoren.mobile.group.branch.GroupSelector;
import com.elnoren.mobile.group.dao.RecentPictureDao;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteAttachmentHelper;
import com.elnoren.mobile.note.NoteAttachmentHelper.AttachmentConverter;
import com.elnoren.mobile.note.NoteAttachmentHelper.ChangeListener;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.ui.NotePanelFragment;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.NoticeUploadTask;
import com.elnoren.mobile.notify.widget.WordWrapViewReceiver;
import com.elnoren.mobile.pref.AttachVideoHelper;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.gartetor.common.ImageItem;
import com.gartetor.common.JsonParser;
import com.gartetor.task.TaskListener;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtil;
import com.gartetor.util.ToastUtils2;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateNoticeActivity2 extends BaseActivity2 implements View.OnClickListener,
        View.OnFocusChangeListener, ExpressionPanelListener, NotePanelFragment.VoiceRecordListener {

    protected View progressView;

    protected TextView anchorView;

    private TextView hintView;

    private TextView sendView;

    private Button publishButton;

    protected Context context;

    public static final int REQUEST_CODE_SELECT_RESOURCE = 65367;

    public static final int REQUEST_CODE_SELECT_RECEIVER = 65320;

    private Handler mainHandler = new Handler();

    private UserInfo userInfo;

    public static int imageCount;

    protected EditText contentEdit;

    protected EditText titleEdit;

    private View toolbarView;

    private View topView;

    private View bottomView;

    public final static int FLAG_SINGLE_SELECT = 1;

    private SharedPreferences preferences;

    // 最多选取图片的个数,默认为9
    private int maxImageCount = 9;

    private List<ImageItem> selectedImages;

    private List<ImageItem> originalImages;

    private boolean draftRestored = false;

    private boolean allowEdit = true;

    /**
     * 存储添加图片
     */
    private File cameraFile;

    private String sourceUrl;

    private FrameLayout contentContainer;
    protected NoticeInfo noticeInfo;
    private String draftKeySuffix;
    private int noticeType2;
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private int courseIdMode;

    private RelativeLayout notePanelView;

    private TextLengthWatcher leftPanelMenu;
    private TextLengthWatcher attachmentHandler;
    private WordWrapViewReceiver attachWrapReceiver;
    private WordWrapViewReceiver ccWrapView;
    private View attachmentPanel;
    private NoticeInfo editingNotice;
    // 抄送对象
    public static SelPersonInfo receiverListTwo = new SelPersonInfo();

    // 收件对象
    public static SelPersonInfo receiverListOne = new SelPersonInfo();

    private FooterFragment footerFragment;
    private ImageView notePanelToggle;
    private NoteAttachmentHelper attachmentManager;

    private List<ContactPersonInfo> selectedPersons = new ArrayList<>();

    private static final int REQUEST_CODE_WEB_UPLOAD = 65365;
    private int footerState = 100;
    private boolean chatMode = false;
    private boolean chatModeFlag = false;

    private void appendAttachment(Attachment attachment) {
        attachmentManager.append(attachment, new AttachmentConverter<Attachment>() {
            @Override
            public List<Attachment> convert(Attachment source) {
                List<Attachment> result = new ArrayList<>();
                result.add(source);
                return result;
            }

            @Override
            public Class<Attachment> getItemClass() {
                return Attachment.class;
            }
        });
        if (attachment == null) return;
    }

    private void insertAttachment(Attachment attachment) {

        attachmentManager.append(attachment, new AttachmentConverter<Attachment>() {
            @Override
            public List<Attachment> convert(Attachment source) {
                List<Attachment> result = new ArrayList<>();
                result.add(source);
                return result;
            }

            @Override
            public Class<Attachment> getItemClass() {
                return Attachment.class;
            }
        });
        if (attachment == null) return;

    }

    /**
     * Appends one attachment per conversation to the existing attachments.
     */
    private void addConversationsAsAttachments(List<ConversationInfo> list) {
        attachmentManager.appendAll(list, new AttachmentConverter<ConversationInfo>() {
            @Override
            public List<Attachment> convert(ConversationInfo source) {
                Attachment attachment = ForwardHelper.toAttachment(source);
                List<Attachment> result = new ArrayList<>();
                result.add(attachment);
                return result;
            }

            @Override
            public Class<ConversationInfo> getItemClass() {
                return ConversationInfo.class;
            }
        });
        if (list == null) return;

    }

    private Handler uiHandler2 = new Handler();

    /**
     * Uploads an imported file into "/Upload-Files" and shows progress anchored on anchorView.
     * Retry calls execute() again on the same task instance.
     */
    private void uploadImportFile(final ImportFileInfo importInfo) {
        final UploadProgressPopup progressPopup = new UploadProgressPopup(this, anchorView);
        final CloudUploadTask uploadTask = new CloudUploadTask(importInfo, "/Upload-Files", this);
        progressPopup.setListener(new UploadProgressPopup.ProgressActionListener() {

            @Override
            public void onCancelClicked() {
                uploadTask.cancel(true);
            }

            @Override
            public void onReloadClicked() {
                if (uploadTask != null) {
                    uploadTask.execute();
                }
            }
        });
        uploadTask.setUploadListener(new CloudUploadTask.CloudUploadListener() {

            @Override
            public void onUploadStarted() {
                progressPopup.show();
            }

            @Override
            public void onUploadFinished(com.gartetor.loader.Result result) {
                if (isFinishing()) return;
                String json = result.getRawData();
                try {
                    JSONObject obj = new JSONObject(json);
                    // The success popup is shown and dismissed after 1000 ms whatever the status.
                    // Only a status of 1 adds the cloud-disk attachment; any other status also
                    // shows failure and the server's errorMsg.
                    int status = obj.optInt("result");
                    progressPopup.showSuccess();
                    uiHandler2.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressPopup.dismiss();
                        }
                    }, 1000);
                    if (status == 1) {
                        Attachment attachment = new Attachment();
                        attachment.setAtt_clouddisk(CloudDiskIconHelper.buildCloudDiskFile(
                                importInfo,
                                "/Upload-Files",
                                userInfo));
                        attachment.setAttachmentType(18);
                        addSingleAttachment(attachment);
                        refreshAttachmentView();
                    } else {
                        progressPopup.showFailure();
                        uiHandler2.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressPopup.dismiss();
                            }
                        }, 1000);
                        ToastUtils2.showToast(context, obj.optString("errorMsg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onUploadProgress(int current, int total) {
                progressPopup.updateProgress(current, total);
            }
        });
        uploadTask.execute();
    }

    /**
     * Replaces all current attachments with the converted groups, one attachment per group.
     */
    private void addGroupsAsAttachments(List<Group> groups) {
        attachmentManager.replaceAll(groups, new AttachmentConverter<Group>() {
            @Override
            public List<Attachment> convert(Group source) {
                Attachment attachment = ForwardHelper.toAttachment(source);
                List<Attachment> result = new ArrayList<>();
                result.add(attachment);
                return result;
            }

            @Override
            public Class<Group> getItemClass() {
                return Group.class;
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void pickAttachmentFromUri(Uri uri) {
        progressView.setVisibility(View.GONE);
        AttachVideoHelper.parseFromUri(this, uri, new AttachVideoHelper.ResultCallback() {
            @Override
            public void onResult(Attachment attachment) {
                progressView.setVisibility(View.GONE);
                addAttachmentItem(attachment);
                refreshAttachmentView();
            }

            @Override
            public void onError(String errorMsg) {
                progressView.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(errorMsg)) {
                    ToastUtils2.showToast(CreateNoticeActivity2.this, errorMsg);
                }
            }
        }, sendView, true);
    }

    private void addAttachmentItem(Attachment attachment) {
        attachmentManager.append(attachment, new AttachmentConverter<Attachment>() {
            @Override
            public List<Attachment> convert(Attachment source) {
                List<Attachment> result = new ArrayList<>();
                result.add(source);
                return result;
            }

            @Override
            public Class<Attachment> getItemClass() {
                return Attachment.class;
            }
        });
        if (attachment == null) return;
    }

    private void addAttachmentList(List<Attachment> attachmentList) {
        attachmentManager.replaceAll(attachmentList, new AttachmentConverter<Attachment>() {
            @Override
            public List<Attachment> convert(Attachment source) {
                List<Attachment> result = new ArrayList<>();
                result.add(source);
                return result;
            }

            @Override
            public Class<Attachment> getItemClass() {
                return Attachment.class;
            }
        });
    }

    private void addSingleAttachment(Attachment attachment) {
        attachmentManager.append(attachment, new AttachmentConverter<Attachment>() {
            @Override
            public List<Attachment> convert(Attachment source) {
                List<Attachment> result = new ArrayList<>();
                result.add(source);
                return result;
            }

            @Override
            public Class<Attachment> getItemClass() {
                return Attachment.class;
            }
        });
        if (attachment == null) return;

    }

    /**
     * Refreshes the send button on every attachment change, and once now for the current state.
     */
    private void bindAttachmentCallbacks() {
        attachmentManager.setChangeListener(new ChangeListener() {
            @Override
            public void onChanged() {
                refreshSendButton();
            }
        });
        refreshSendButton();
    }

    private void addAttachmentsWithCallback(List<Attachment> attachmentList) {
        attachmentManager.replaceAll(attachmentList, new AttachmentConverter<Attachment>() {
            @Override
            public List<Attachment> convert(Attachment source) {
                List<Attachment> result = new ArrayList<>();
                result.add(source);
                return result;
            }

            @Override
            public Class<Attachment> getItemClass() {
                return Attachment.class;
            }
        });

    }

    /**
     * A null list changes nothing. Otherwise the cloud files replace the current attachments.
     */
    private void addCloudDiskFiles(final ArrayList<com.elnoren.mobile.clouddisk.bean.CloudDiskFile1> files) {
        if (files == null) return;
        attachmentManager.replaceAll(files, new AttachmentConverter<CloudDiskFile1>() {
            @Override
            public List<Attachment> convert(CloudDiskFile1 source) {
                return (ArrayList) CloudDiskFileHelper.toAttachments(files);
            }

            @Override
            public Class<CloudDiskFile1> getItemClass() {
                return CloudDiskFile1.class;
            }
        });
    }

    /**
     * A null attachment is ignored before it reaches the helper.
     */
    private void addAttachmentIfNotNull(Attachment attachment) {
        if (attachment == null) return;
        attachmentManager.append(attachment, new AttachmentConverter<Attachment>() {
            @Override
            public List<Attachment> convert(Attachment source) {
                List<Attachment> result = new ArrayList<>();
                result.add(source);
                return result;
            }

            @Override
            public Class<Attachment> getItemClass() {
                return Attachment.class;
            }
        });
        if (attachment == null) return;
    }

    /**
     * Resources that convert to null are skipped, so one resource may add no attachment.
     */
    private void addResources(ArrayList<Resource> resourceList) {
        attachmentManager.replaceAll(resourceList, new AttachmentConverter<Resource>() {
            @Override
            public List<Attachment> convert(Resource source) {
                Attachment attachment = ForwardHelper.toAttachment(source, LoginManager.getInstance(CreateNoticeActivity2.this).getCurrentUser());
                List<Attachment> result = new ArrayList<>();
                if (attachment != null) {
                    result.add(attachment);
                }
                return result;
            }

            @Override
            public Class<Resource> getItemClass() {
                return Resource.class;
            }
        });
    }

    /**
     * One note may produce several attachments; they are appended to the existing ones rather than
     * replacing them.
     */
    private void addNotes(ArrayList<Note> noteList) {
        attachmentManager.appendAll(noteList, new AttachmentConverter<Note>() {
            @Override
            public List<Attachment> convert(Note source) {
                return NoteAttachmentFactory.createAttachments(CreateNoticeActivity2.this, source, true);
            }

            @Override
            public Class<Note> getItemClass() {
                return Note.class;
            }
        });
    }

    private void addNoteBooks(ArrayList<NoteBook> noteBookList) {
        attachmentManager.appendAll(noteBookList, new AttachmentConverter<NoteBook>() {
            @Override
            public List<Attachment> convert(NoteBook source) {
                Attachment attachment = ForwardHelper.toAttachment(source);
                List<Attachment> result = new ArrayList<>();
                result.add(attachment);
                return result;
            }

            @Override
            public Class<NoteBook> getItemClass() {
                return NoteBook.class;
            }
        });
    }

    /**
     * Each call adds another change listener, and then refreshes the send button at once.
     */
    private void refreshAttachmentView() {
        attachmentManager.addChangeListener(new ChangeListener() {
            @Override
            public void onChanged() {
                refreshSendButton();
            }
        });
        refreshSendButton();
    }

    /**
     * A null list leaves the current attachments untouched. After replacing them, the helper is
     * marked as no longer attaching.
     */
    private void replaceAttachments(List<Attachment> noticeAttachments) {
        if (noticeAttachments == null) return;
        attachmentManager.replaceAll(noticeAttachments, new AttachmentConverter<Attachment>() {
            @Override
            public List<Attachment> convert(Attachment source) {
                List<Attachment> result = new ArrayList<>();
                result.add(source);
                return result;
            }

            @Override
            public Class<Attachment> getItemClass() {
                return Attachment.class;
            }
        });
        attachmentManager.setAttaching(false);
    }

    /**
     * 扫描刚保存的图片
     */
    private void scanSavedImage() {
        // run() is called directly rather than start(), so this work executes on the calling
        // thread before the method returns.
        new Thread() {
            @Override
            public void run() {
                // Only an existing photo file is recorded in recent pictures and broadcast to the
                // media scanner.
                if (cameraFile.exists()) {
                    try {
                        RecentPictureDao recentPictureDao = new RecentPictureDao();
                        recentPictureDao.saveToRecent(
                                CreateNoticeActivity2.this,
                                draftKeySuffix,
                                cameraFile.getAbsolutePath());
                        CreateNoticeActivity2.this.sendBroadcast(
                                new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                                        Uri.fromFile(cameraFile)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.run();
    }

    /**
     * Detaches the callback before cancelling, so a NoticeUploadTask that is already finishing
     * cannot report back to this screen. Tasks that are null or already cancelled are left alone.
     */
    private void cancelTask(AsyncTask task) {
        if (task != null && !task.isCancelled()) {
            if (task instanceof NoticeUploadTask) {
                NoticeUploadTask ut = (NoticeUploadTask) task;
                ut.cancelRequest();
                ut.setCallback((TaskListener) null);
            }
            task.cancel(true);
        }
    }

    /**
     * Releases the state this screen keeps in statics: the image count and both receiver lists are
     * shared by every instance, so a later screen would otherwise start with this one's
     * selections.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //清除临时选取的图片.
        imageCount = 0;
        this.selectedImages.clear();
        this.originalImages.clear();
        receiverListOne.clear();
        receiverListTwo.clear();
        // shutdownNow interrupts any running draft work and drops queued tasks; nothing may be
        // submitted to the executor after this.
        executor.shutdownNow();

        GroupSelector.getInstance().clear();
    }

    /**
     * Writes the current screen state as the draft under the key suffix chosen for this screen's
     * mode.
     */
    protected void restoreDraft() {
        String suffix = getDraftKeySuffix();
        saveDraft(suffix);
    }

    /**
     * Picks the draft key suffix so each mode keeps its own draft. The order sets priority: notice
     * type 1 wins over course mode, which wins over a source URL containing "circleId". Anything
     * else gets an empty suffix, which is the plain keys.
     */
    private String getDraftKeySuffix() {
        String suffix = "";
        if (noticeType2 == 1) {
            suffix = "_noticeType";
        } else if (courseIdMode == 1) {
            suffix = "_courseidType";
        } else if (!StringUtil.isEmpty(sourceUrl) && sourceUrl.indexOf("circleId") != -1) {
            suffix = "_circleIdType";
        }
        return suffix;
    }

    /**
     * Saves nothing while an existing notice is being edited, so a draft never overwrites a
     * published notice.
     */
    protected void saveDraft(String suffixStr) {
        if (editingNotice != null) {
            return;
        }
        final String content = titleEdit.getText().toString().trim();
        final String content2 = contentEdit.getText().toString().trim();
        // Joins the first imageCount image paths with ";" and adds no trailing separator. For
        // example, paths a, b and c give "a;b;c". This assumes imageCount is no larger than
        // selectedImages.size().
        String images = "";
        for (int i = 0; i < imageCount; i++) {
            if (i == imageCount - 1) {
                images += selectedImages.get(i).getImagePath();
                break;
            }
            images += selectedImages.get(i).getImagePath() + ";";
        }
        // Clears the old keys first, so lists that are now empty do not keep values from an
        // earlier save. Empty lists are never written below.
        removeDraftKeys(suffixStr);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("topicTitle" + suffixStr, content);
        editor.putString("topicContent" + suffixStr, content2);
        editor.putString("selectImg" + suffixStr, images);
        editor.putString("userId" + suffixStr, userInfo.getId());

        if (attachmentManager.getItems() != null && !attachmentManager.getItems().isEmpty()) {
            editor.putString("list_attachment" + suffixStr, JsonParser.getInstance().toJson(attachmentManager.getItems()));
        }
        // Receivers are saved only when neither course mode nor a circle URL is active; in those
        // modes only the text, images and attachments are kept.
        if (courseIdMode != 1 && (StringUtil.isEmpty(sourceUrl) || sourceUrl.indexOf("circleId") == -1)) {
            if (!receiverListOne.list_group.isEmpty()) {
                editor.putString("receiver_group" + suffixStr, JsonParser.getInstance().toJson(receiverListOne.list_group));
            }
            if (!receiverListOne.list_dept.isEmpty()) {
                editor.putString("receiver_dept" + suffixStr, JsonParser.getInstance().toJson(receiverListOne.list_dept));
            }
            if (!receiverListOne.list_person.isEmpty()) {
                editor.putString("receiver_contact" + suffixStr, JsonParser.getInstance().toJson(receiverListOne.list_person));
            }
            if (!receiverListOne.list_clazz.isEmpty()) {
                editor.putString("receiver_clazz" + suffixStr, JsonParser.getInstance().toJson(receiverListOne.list_clazz));
            }
            if (!receiverListOne.list_chat_group.isEmpty()) {
                editor.putString("receiver_attchatgroup" + suffixStr, JsonParser.getInstance().toJson(receiverListOne.list_chat_group));
            }
            if (!receiverListTwo.list_group.isEmpty()) {
                editor.putString("receiver_group2" + suffixStr, JsonParser.getInstance().toJson(receiverListTwo.list_group));
            }
            if (!receiverListTwo.list_dept.isEmpty()) {
                editor.putString("receiver_dept2" + suffixStr, JsonParser.getInstance().toJson(receiverListTwo.list_dept));
            }
            if (!receiverListTwo.list_person.isEmpty()) {
                editor.putString("receiver_contact2" + suffixStr, JsonParser.getInstance().toJson(receiverListTwo.list_person));
            }
            if (!receiverListTwo.list_clazz.isEmpty()) {
                editor.putString("receiver_clazz2" + suffixStr, JsonParser.getInstance().toJson(receiverListTwo.list_clazz));
            }
            if (!receiverListTwo.list_chat_group.isEmpty()) {
                editor.putString("receiver_attchatgroup2" + suffixStr, JsonParser.getInstance().toJson(receiverListTwo.list_chat_group));
            }
            editor.commit();
        } else {
            editor.commit();
        }
    }

    private void clearDraft() {
        final String suffixStr = getDraftKeySuffix();
        removeDraftKeys(suffixStr);
    }

    /**
     * Removes every draft key for this suffix, including the receiver_subject keys that saveDraft
     * never writes. commit() writes synchronously, so a save that follows sees the keys already
     * gone.
     */
    private void removeDraftKeys(final String suffixStr) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("topicContent" + suffixStr);
        editor.remove("selectImg" + suffixStr);
        editor.remove("userId" + suffixStr);
        editor.remove("topicTitle" + suffixStr);
        /**
         * 删除存放的数据
         */
        editor.remove("list_attachment" + suffixStr);
        editor.remove("receiver_group" + suffixStr);
        editor.remove("receiver_dept" + suffixStr);
        editor.remove("receiver_contact" + suffixStr);
        editor.remove("receiver_subject" + suffixStr);
        editor.remove("receiver_clazz" + suffixStr);
        editor.remove("receiver_attchatgroup" + suffixStr);

        editor.remove("receiver_group2" + suffixStr);
        editor.remove("receiver_dept2" + suffixStr);
        editor.remove("receiver_contact2" + suffixStr);
        editor.remove("receiver_subject2" + suffixStr);
        editor.remove("receiver_clazz2" + suffixStr);
        editor.remove("receiver_attchatgroup2" + suffixStr);
        editor.commit();
    }

    /**
     * Only applies in course mode. It removes at most the first match; the break stops the loop
     * before the removal shifts the indices.
     */
    private void removeContact(ContactPersonInfo contact) {
        if (courseIdMode != 1) {
            return;
        }
        for (int i = 0; i < selectedPersons.size(); i++) {
            ContactPersonInfo temp = selectedPersons.get(i);
            if (temp.equals(contact.getPuid())) {
                selectedPersons.remove(temp);
                break;
            }
        }
    }

    private void addAttachmentArrayList(ArrayList<Attachment> attachments) {
        if (attachments == null) return;
        attachmentManager.replaceAll(attachments, new AttachmentConverter<Attachment>() {
            @Override
            public List<Attachment> convert(Attachment source) {
                List<Attachment> result = new ArrayList<>();
                result.add(source);
                return result;
            }

            @Override
            public Class<Attachment> getItemClass() {
                return Attachment.class;
            }
        });
    }

    private ArrayList<Attachment> getAttachments() {
        ArrayList<Attachment> attachments = attachmentManager.getItems(Attachment.class, 15);
        return attachments;
    }

    private void clearFirstWrapView() {
        attachWrapReceiver.refreshItems();
    }

    private void clearSecondWrapView() {
        ccWrapView.refreshItems();
    }

    /**
     * Offers three upload sources: the cloud disk list, the web upload page, and local files.
     */
    private void showUploadSourcePicker() {
        CloudPopupMenu mMenu = new CloudPopupMenu(this, anchorView);
        mMenu.setPhoneFileVisible(true);
        mMenu.showMode(1);
        mMenu.setListener(new CloudDiskCallback() {
            @Override
            public void onSelectCloudDisk() {
                openCloudFileList();
            }

            @Override
            public void onSelectWebUpload() {
                openWebAppPage();
            }

            @Override
            public void onSelectLocalFile() {
                openFileManager();
            }
        });

    }

    /**
     * Opens the local file picker in mode 2 with "/Upload-Files" as the destination; the result
     * comes back under request code 61252.
     */
    private void openFileManager() {
        Intent intent = new Intent(this, FileManagerActivity.class);
        intent.putExtra("destination", "/Upload-Files");
        intent.putExtra("mode", 2);
        startActivityForResult(intent, 61252);
    }

    private void openCloudFileList() {
        ArrayList list = new ArrayList();
        CloudFileListActivity.launchEditMode(this, 0, 0, 65347);
    }

    private void openWebAppPage() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getWebAppUrl());
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_CODE_WEB_UPLOAD);
    }

    /**
     * Hides the keyboard first and shows the panel 200 ms later, so the panel does not appear
     * while the keyboard is still closing. footerState 101 marks the panel open and 100 marks it
     * closed.
     */
    private void showNotePanel() {
        ActivityUtils.hideSoftInput(CreateNoticeActivity2.this, getCurrentFocus());
        mainHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                footerFragment.setFooterState(0);
                contentContainer.setVisibility(View.VISIBLE);
                notePanelView.setVisibility(View.VISIBLE);
                notePanelToggle.setImageResource(R.drawable.note_panel_close);
            }
        }, 200);

        footerState = 101;
        hintView.setVisibility(View.GONE);
        // The voice event is posted only in chat mode when chatModeFlag is off.
        if (chatMode && !chatModeFlag) {
            EventBus.getDefault().post(new ChatVoiceEvent(true));
        }
    }

    private void hideNotePanel() {
        footerFragment.setFooterState(0);
        contentContainer.setVisibility(View.GONE);
        notePanelView.setVisibility(View.GONE);
        notePanelToggle.setImageResource(R.drawable.note_panel_open);
        footerState = 100;
        hintView.setVisibility(View.GONE);
        if (chatMode && !chatModeFlag) {
            EventBus.getDefault().post(new ChatVoiceEvent(false));
        }
        // In chat mode with the flag set, the hint is shown again after it was hidden above.
        if (chatMode && chatModeFlag) {
            hintView.setVisibility(View.VISIBLE);
        }

    }
}
