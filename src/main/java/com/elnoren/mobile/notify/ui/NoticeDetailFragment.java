/*
 * Shows one notice with its praise state, read count and paged reply thread, and carries out the
 * actions on it: praising, replying, pinning and deleting replies, recalling, approving,
 * forwarding, re-sending and editing recipients. The notice comes from the fragment arguments or
 * is fetched by loadNotice. showNotice then rebuilds the body header view, a reply adapter chosen
 * by source type, and a header wrapper around that adapter. Reply pages of 20 arrive through
 * loaders keyed by the integer IDs below. Loader callbacks change the shared notice and replies
 * fields and then notify the adapters, while most activity results simply reload the notice.
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.common.utils.CommonUtils;
import com.elnoren.core.util.DialogManager;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseAppFragment;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.common.ExtraConstants;
import com.elnoren.mobile.contacts.ContactManager;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.ContactsDepartmentInfo;
import com.elnoren.mobile.contacts.SelPersonInfo;
import com.elnoren.mobile.contacts.ui.ValidateFriendActivity;
import com.elnoren.mobile.fanya.LookStatusChecker;
import com.elnoren.mobile.forward.ForwardHelper;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupTask;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.PraiseReplyResult;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.group.ReplyPosition;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.TopicReplyOrder;
import com.elnoren.mobile.group.dao.ReplyDraftDao;
import com.elnoren.mobile.group.module.HeaderAdapterWrapper;
import com.elnoren.mobile.group.ui.TopicReplyAdapter;
import com.elnoren.mobile.group.ui.TopicReplyListFooterView;
import com.elnoren.mobile.group.widget.TopicListView;
import com.elnoren.mobile.live.LiveStatusListener;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.mobileoa.schedule.ScheduleNavigator;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.NoticeNotificationHelper;
import com.elnoren.mobile.notify.NoticeReplyTopResult;
import com.elnoren.mobile.notify.bean.NoticeDetailsPersonnel;
import com.elnoren.mobile.notify.bean.NoticePersonnelInfo;
import com.elnoren.mobile.notify.bean.NoticeReadResult;
import com.elnoren.mobile.notify.model.NoticeOperEvent;
import com.elnoren.mobile.notify.widget.NoticeBodyView;
import com.elnoren.mobile.pref.ObjectCopier;
import com.elnoren.mobile.common.PrefsUtil;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.resource.flower.UserFlowerManager;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.common.JsonParser;
import com.gartetor.loader.DataListLoader;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.loader.MsgLoader;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.task.HttpTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.task.TaskListener;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TMsg;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.FileDownloader;
import com.gartetor.util.ScreenUtil;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.PullToRefreshListView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

/**
 * 通知详情
 */
public class NoticeDetailFragment extends BaseAppFragment implements View.OnClickListener, NoticeReplyMenu.OnReplyTopListener {
    private static final int UNUSED_CODE_8 = 8;
    private static final int UNUSED_CODE_9 = 9;
    /**
     * LoaderManager slot IDs. Every caller destroys its slot before calling initLoader. Without
     * that, initLoader would reuse a loader still held in the slot, and its cached result would
     * stand in for the request built from the new Bundle and callback.
     */
    private static final int REQUEST_LOADER_PRAISE_REPLY = 13;
    private static final int LOADER_TOP_REPLY = 14;
    /**
     * Request codes that onActivityResult matches on. Several are started through
     * getActivity().startActivityForResult, so the hosting activity receives those results first,
     * and they reach this fragment when that activity dispatches them here.
     */
    private static final int REQUEST_REPLY_EDITOR = 65285;
    private static final int REQUEST_SELECT_PERSONS = 65286;
    private static final int REQUEST_NOTICE_READERS = 65287;
    private static final int LOADER_RECALL_NOTICE = 15;
    private static final int LOADER_REPLY_POSITION = 12;
    private static final int LOADER_APPROVE_NOTICE = 20;
    private static final int REQUEST_EDIT_NOTICE = 16; // 编辑重发
    private static final int REQUEST_EDIT_RECIPIENTS = 17; // 编辑收件人
    private static final int REQUEST_FORWARD_NOTICE = 18; // 转发通知
    private static final int REQUEST_APPROVE_NOTICE = 19; // 发起新的审批
    private static final int UNUSED_CODE_20 = 20;

    private static final int REQUEST_LOGIN_INFO = 65281;
    private static final int UNUSED_CODE_65282 = 65282;
    private static final int UNUSED_CODE_65283 = 65283;
    private static final int REQUEST_VALIDATE_FRIEND = 65446;

    private static final int LOADER_NOTICE = 1;
    private static final int LOADER_REPLY_LIST = 2;
    private static final int UNUSED_CODE_3 = 3;
    private static final int UNUSED_CODE_4 = 4;
    private static final int UNUSED_CODE_5 = 5;
    private static final int LOADER_DELETE_REPLY = 6;
    private static final int UNUSED_CODE_7 = 7;

    private Activity activity;
    private Bundle arguments;
    private String title;
    /**
     * Read from ExtraConstants.EXTRA_FROM in onAttach. It picks the title word, hides sharing and
     * blocks editing for homework, and switches on the jump-to-reply flow for reply messages.
     */
    private int fromType;
    /**
     * Read from EXTRA_FROM2. In this class it is only passed to the body view through setFrom2.
     */
    private int sourceFrom;
    private LoaderManager loaderManager;
    protected ChatManager chatManager;
    private Handler handler;
    private LiveStatusListener liveHelper;
    private UserFlowerManager flowerManager;
    private InputMethodManager inputMethodManager;
    protected ShowNoticeAdapter noticeAdapter;
    /**
     * When true, the next reply request asks for page 1, and its result clears replies before
     * adding the page. Pull-to-refresh sets it, and so does a successful pin when editReply is
     * already null.
     */
    private boolean forceFirstPage = false;
    /**
     * Target reply taken from the launching intent when the screen opens from a reply message.
     * findReplyIndex looks for it, and resetReplies sets it back to 0.
     */
    private int replyId;
    private int msgId;
    private ReplyDraftDao replyDao;
    private String clazzId;
    /**
     * Server record index of the target reply. getPageOffset turns it into the number of replies
     * skipped before the first loaded page, so paging and completeness checks add that offset to
     * replies.size().
     */
    private int replyPosition;
    private LiveRefreshListener liveListener = new LiveRefreshListener();
    /**
     * Pull-to-refresh reloads the notice and the first reply page as separate loads. This flag,
     * with the two flags below, lets whichever load finishes last call onRefreshComplete.
     */
    private boolean refreshing = false;
    // Is notice loaded already?
    private boolean noticeLoaded = false;
    // Is reply list loaded already?
    private boolean repliesLoaded = false;
    private TextView imageCountView;

    private String typeStr;
    private int noticeId;
    private String noticeStrId;
    private UserInfo userInfo;
    private NoticeInfo notice;
    /**
     * Deep copy of an approval notice, taken by insertOriginalReply before the notice is stripped.
     * onSubmitOpinion forwards this copy in place of the stripped notice.
     */
    private NoticeInfo originalNotice;
    /**
     * The list the reply adapter shows. showNotice swaps in a new list and passes it to
     * createAdapter, so code must read this field each time and must not keep an older reference.
     */
    private List<TopicReply> replies;
    private HeaderAdapterWrapper replyAdapter;
    private NoticeBodyView noticeBodyView;
    /**
     * Single background thread used only for the read-count request. onDestroy shuts it down, and
     * loadReadStatus skips the request once it has been shut down.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Set in PraiseNoticeCallback.onPreExecute and cleared at the end of onPostExecute.
     * togglePraise returns early while it is set, so a second tap cannot send a second request
     * before the first one answers.
     */
    private boolean praiseInProgress;
    private TextView titleView;
    private Button leftButton;
    private Button rightButton;
    private View loadingView;
    private View reloadView;
    public TextView replyInput;
    private LinearLayout dealtLayout;
    private LinearLayout replyLayout;
    private LinearLayout buttonLayout;

    private ViewGroup loadAllLayout;
    private Button praiseButton;
    public Button shareButton;
    private ImageView selectImageButton;
    private Button smiliesButton;

    private TopicListView topicListView;
    private TopicReplyListFooterView replyFooterView;
    /**
     * Returned by getResultIntent. ReplyPositionLoaderCallback fills it with isDelete, replyId and
     * msgId when the server reports that the target reply is gone.
     */
    private Intent resultIntent = new Intent();

    /**
     * Reply that the next editor result attaches to. It is null for a top-level reply.
     * startReplyTo sets it, and it is cleared after every editor result.
     */
    private TopicReply parentReply;
    private boolean editingReply;
    /**
     * Used in two ways. It holds the reply being edited in the editor, and onReplyClick also
     * stores the reply being pinned here so that TopReplyLoaderCallback can flip its top flag
     * locally.
     */
    private TopicReply editReply;

    private View bottomBar;
    private NoticeActionPopup replyPopup;
    private NoticeDetailsPersonnel noticePersonnel;
    private String noticeTitle;
    private ImageView toTopButton;
    private View lineView;
    /**
     * Built in onCreateView for the notice id. orders 0 sorts replies oldest first and 1 sorts
     * them newest first (see sortReplies), and the value is sent with each reply page request.
     */
    private TopicReplyOrder replyOrder;
    public TextView headerView;
    /**
     * Screen width minus 24 dp, sent with the notice request so the server can size images.
     * resultImageWidth is screen width minus 70 dp and is used for reply images.
     */
    private int imageWidth;
    private int resultImageWidth;
    private TextView praiseCountView;
    /**
     * Total reply count reported by the server. It is taken from a page result only while replies
     * is empty, and it moves up or down by one as top-level replies are added or deleted locally.
     */
    private int replyTotalCount;
    /**
     * Makes sure the jump to the target reply happens once, on the first page that contains
     * replies, and not again on later pages.
     */
    private boolean scrolledToReply;

    /**
     * Receives actions from NoticeBodyView, and from ApprovalReplyAdapter when one is used. Each
     * action either starts a loader or task, or opens another activity.
     */
    private NoticeBodyView.NoticeBodyListener noticeBodyListener = new NoticeBodyView.NoticeBodyListener() {
        @Override
        public void onReaderCountClick() {
            // Opens the readers list. A RESULT_OK from it reloads the notice so the read counts
            // are current.
            Intent intent = new Intent(getActivity(), NoticeReadersActivity.class);
            intent.putExtra("notice", notice);
            startActivityForResult(intent, REQUEST_NOTICE_READERS);
        }

        @Override
        public void onReplyOrder() {
            toggleReplyOrder();
        }

        @Override
        public void onPraise() {
            togglePraise();
        }

        @Override
        public void onEdit() {
            // Editing is offered only to the notice creator, whose puid must match the current
            // user, and only for source types up to 4002. Homework notices return here without
            // opening anything. Topic discussions open their own editor, and every other origin
            // opens CreateNoticeActivity2.
            if (userInfo.getPuid().equals(notice.getCreaterPuid() + "") && notice.getSourceType() <= 4002) {
                if (fromType == ExtraConstants.FROM_HOMEWORK) {
                    return;
                }
                Intent intent = null;
                if (fromType == ExtraConstants.FROM_TOPIC_DISCUSSION) {
                    intent = new Intent(activity, TopicDiscussionActivity.class);
                } else {
                    intent = new Intent(activity, CreateNoticeActivity2.class);
                }
                SelPersonInfo storingSel = new SelPersonInfo();
                SelPersonInfo storingSel2 = new SelPersonInfo();
                if (notice != null) {
                    if (notice.getReceiverArray() != null) {
                        List<ContactPersonInfo> personList = new ArrayList<ContactPersonInfo>();
                        List<Group> groupsList = new ArrayList<Group>();
                        List<ContactsDepartmentInfo> deparmentList = new ArrayList<ContactsDepartmentInfo>();
                        List<Clazz> clazzlist = new ArrayList<Clazz>();
                        // Converts each receiver entry into a selection by its type: 1 becomes a
                        // contact and is skipped when its name or puid is null, 2 becomes a group
                        // keyed by circle id, 3 a department, and 4 a class. Any other type is
                        // dropped.
                        for (int j = 0; j < notice.getReceiverArray().size(); j++) {
                            NoticePersonnelInfo info = notice.getReceiverArray().get(j);
                            String pname = info.getName();
                            String puid = info.getPuid();
                            int type = info.getType();
                            String cid = info.getCircleId();
                            String deptId = info.getDeptId();
                            String clazzId = info.getClazzId();
                            if (StringUtils2.isBlank("" + type)) {//过滤非法数据
                                continue;
                            }
                            if (type == 1) {//联系人
                                if (pname == null || puid == null) {
                                    continue;
                                }
                                ContactPersonInfo cp = new ContactPersonInfo();
                                cp.setName(pname);
                                cp.setPuid(puid);
                                personList.add(cp);
                            } else if (type == 2) {//群
                                Group group = new Group();
                                group.setName(pname);
                                group.setId(cid);
                                groupsList.add(group);
                            } else if (type == 3) {//部门
                                ContactsDepartmentInfo department = new ContactsDepartmentInfo();
                                department.setName(pname);
                                department.setId(deptId);
                                deparmentList.add(department);
                            } else if (type == 4) {//班级
                                Clazz clazz = new Clazz();
                                clazz.name = pname;
                                clazz.id = clazzId;
                                clazzlist.add(clazz);
                            }
                        }
                        storingSel.list_person.addAll(personList);
                        storingSel.list_group.addAll(groupsList);
                        storingSel.list_dept.addAll(deparmentList);
                        storingSel.list_clazz.addAll(clazzlist);
                    }
                }

                // Same conversion for the cc list. The cc entries go into storingSel2 so the
                // editor can keep recipients and cc apart.
                if (notice != null && notice.getTocc() != null) {
                    List<ContactPersonInfo> personList = new ArrayList<ContactPersonInfo>();
                    List<Group> groupsList = new ArrayList<Group>();
                    List<ContactsDepartmentInfo> deparmentList = new ArrayList<ContactsDepartmentInfo>();
                    List<Clazz> clazzlist = new ArrayList<Clazz>();
                    for (int j = 0; j < notice.getTocc().size(); j++) {
                        NoticePersonnelInfo info = notice.getTocc().get(j);
                        String pname = info.getName();
                        String puid = info.getPuid();
                        int type = info.getType();
                        String cid = info.getCircleId();
                        String deptId = info.getDeptId();
                        String clazzId = info.getClazzId();
                        if (StringUtils2.isBlank("" + type)) { //过滤非法数据
                            continue;
                        }
                        if (type == 1) {//联系人
                            if (pname == null || puid == null) {
                                continue;
                            }
                            ContactPersonInfo cp = new ContactPersonInfo();
                            cp.setName(pname);
                            cp.setPuid(puid);
                            personList.add(cp);
                        } else if (type == 2) {//群
                            Group group = new Group();
                            group.setName(pname);
                            group.setId(cid);
                            groupsList.add(group);
                        } else if (type == 3) {//部门
                            ContactsDepartmentInfo department = new ContactsDepartmentInfo();
                            department.setName(pname);
                            department.setId(deptId);
                            deparmentList.add(department);
                        } else if (type == 4) {//班级
                            Clazz clazz = new Clazz();
                            clazz.name = pname;
                            clazz.id = clazzId;
                            clazzlist.add(clazz);
                        }
                    }
                    storingSel2.list_person.addAll(personList);
                    storingSel2.list_group.addAll(groupsList);
                    storingSel2.list_dept.addAll(deparmentList);
                    storingSel2.list_clazz.addAll(clazzlist);
                }

                // Recipients and cc are prefilled, but canChangeReceiver is false, so the editor
                // opens with the receivers locked. A RESULT_OK reloads the notice.
                intent.putExtra("selPersonInfo", storingSel);
                intent.putExtra("selPersonInfo1", storingSel2);
                intent.putExtra("notice", notice);
                intent.putExtra("canChangeReceiver", false);
                intent.putExtra("isShowCs", 1);
                getActivity().startActivityForResult(intent, REQUEST_SELECT_PERSONS);
            }
        }

        @Override
        public void onRetract() {
            // Every branch shows the same confirm dialog. Confirming it calls recallNotice, which
            // sends the recall request and closes the screen on success.
            if (notice.getSourceType() == 1000) {
                ConfirmDialog cd = new ConfirmDialog(getActivity());
                cd.setMessage(getString(R.string.message_notice_recall_message)).setPositiveButton(getString(R.string.message_notice_recall), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        recallNotice();
                    }
                }).setNegativeButton(getString(R.string.comment_cancle), null);
                cd.show();
                DialogManager.getInstance().add(cd);
            } else if (notice.getSourceType() == 4000 || notice.getSourceType() == 4001 || notice.getSourceType() == 4002) {
                ConfirmDialog cd = new ConfirmDialog(getActivity());
                cd.setMessage(getString(R.string.message_notice_recall_message)).setPositiveButton(getString(R.string.message_notice_recall), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        recallNotice();
                    }
                }).setNegativeButton(getString(R.string.comment_cancle), null);
                cd.show();
                DialogManager.getInstance().add(cd);
            } else {
                ConfirmDialog cd = new ConfirmDialog(getActivity());
                cd.setMessage(getString(R.string.message_notice_recall_message)).setPositiveButton(getString(R.string.message_notice_recall), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        recallNotice();
                    }
                }).setNegativeButton(getString(R.string.comment_cancle), null);
                cd.show();
                DialogManager.getInstance().add(cd);
            }
        }

        @Override
        public void onLoadAll() {
            // Drops the jump-to-reply state and reloads replies from the first page, so replies
            // before the target become visible.
            resetReplies();
        }

        @Override
        public void onUnreadReminder() {
            // Opens the unread-readers list with read set to false. No result is expected back.
            Intent intent = new Intent(activity, NoticeUnreadActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("notice", notice);
            bundle.putBoolean("read", false);
            intent.putExtras(bundle);
            startActivity(intent);
        }

        @Override
        public void onApprove(NoticeInfo notice, int status, String remark) {
            // The slot is destroyed first so the new status and remark URL is used. The callback
            // is bound to the notice passed in, which can be a reply entry of an approval, not the
            // fragment's notice. The keyboard is hidden afterwards.
            loaderManager.destroyLoader(LOADER_APPROVE_NOTICE);
            String subUrl = ApiUrls.getApproveUrl(getContext(), notice.getId() + "", notice.getSourceType(), status, remark);
            Bundle bundle = new Bundle();
            bundle.putString("apiUrl", subUrl);
            loaderManager.initLoader(LOADER_APPROVE_NOTICE, bundle, new ApproveLoaderCallback(notice));
            toggleSoftInput2();
        }

        // Same flow as onApprove. The outcome differs only by the status value the caller passes
        // into the approve URL.
        @Override
        public void onReject(NoticeInfo notice, int status, String remark) {
            loaderManager.destroyLoader(LOADER_APPROVE_NOTICE);
            String subUrl = ApiUrls.getApproveUrl(getContext(), notice.getId() + "", notice.getSourceType(), status, remark);
            Bundle bundle = new Bundle();
            bundle.putString("apiUrl", subUrl);
            loaderManager.initLoader(LOADER_APPROVE_NOTICE, bundle, new ApproveLoaderCallback(notice));
            toggleSoftInput2();
        }

        @Override
        public void onSubmitOpinion(NoticeInfo notice, int status, String remark) {
            //跳转去发送审批通知页面
            SelPersonInfo manager = new SelPersonInfo();

            ContactPersonInfo contactPerson = new ContactPersonInfo();
            ArrayList<ContactPersonInfo> persons = new ArrayList<ContactPersonInfo>();
            // The notice creator is always added as a recipient. It comes from the fragment's
            // notice, not from the parameter, which shadows the field here.
            contactPerson.setName(ContactManager.getInstance(activity).getShowName(NoticeDetailFragment.this.notice.getCreaterPuid() + "", NoticeDetailFragment.this.notice.getCreaterName()));
            contactPerson.setPuid(NoticeDetailFragment.this.notice.getCreaterPuid() + "");
            persons.add(contactPerson);

            // Only type 1 cc entries of the passed notice are carried over. Unlike onEdit, entries
            // with a null name or puid are kept. They are added before the creator, so the creator
            // ends up last.
            if (notice != null && notice.getTocc() != null) {
                List<ContactPersonInfo> cruceList = new ArrayList<ContactPersonInfo>();
                for (int j = 0; j < notice.getTocc().size(); j++) {
                    NoticePersonnelInfo info = notice.getTocc().get(j);
                    String pname = info.getName();
                    String puid = info.getPuid();
                    int type = info.getType();
                    if (type == 1) {//联系人
                        ContactPersonInfo cp = new ContactPersonInfo();
                        cp.setName(pname);
                        cp.setPuid(puid);
                        cruceList.add(cp);
                    }
                }
                manager.list_person.addAll(cruceList);
            }
            manager.list_person.addAll(persons);

            Intent intent = new Intent(activity, ForwardNoticeApproveActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt(ExtraConstants.EXTRA_FROM, ExtraConstants.FROM_FORWARD_NOTICE);
            // insertOriginalReply stripped the content from the fragment's notice, so the full
            // copy is sent when there is one. Its approve status is reset to 0 before it is
            // forwarded.
            if (originalNotice != null) {
                originalNotice.setApproveStatus(0);
                bundle.putParcelable("replyNotice", originalNotice);
            } else {
                bundle.putParcelable("replyNotice", NoticeDetailFragment.this.notice);
            }
            bundle.putBoolean("canChangeReceiver", true);
            bundle.putString("title", NoticeDetailFragment.this.notice.getTitle());
            bundle.putParcelable("selPersonInfo2", manager);
            bundle.putString("remark", remark);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_APPROVE_NOTICE);
        }

        @Override
        public void onOpinionEditTouch(final EditText editText) {
            // Focus is requested first. The keyboard is forced open only if it is not already
            // showing, and focus is requested again 300 ms later, after the keyboard toggle.
            editText.requestFocus();
            if (!isSoftInputShowing()) {
                InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        editText.requestFocus();
                    }
                }, 300);
            }
        }
    };

    /**
     * Arguments must carry EXTRA_FROM and either a notice parcel or noticeId, with optional
     * noticetitle and s_noticeId. onAttach and onCreateView read them without null checks.
     */
    public static NoticeDetailFragment newInstance(Bundle bundle) {
        NoticeDetailFragment fragment = new NoticeDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        chatManager = ChatManager.getInstance(activity);
        loaderManager = getLoaderManager();
        handler = new Handler();
        arguments = getArguments();
        userInfo = LoginManager.getInstance(activity).getCurrentUser();
        inputMethodManager = (InputMethodManager) this.activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Reply drafts are stored per logged-in uid. restoreReplyDraft reads them under the key
        // notice_ plus the notice id.
        replyDao = ReplyDraftDao.getInstance(activity, LoginManager.getInstance(activity).getUid());
        fromType = arguments.getInt(ExtraConstants.EXTRA_FROM);
        sourceFrom = arguments.getInt(ExtraConstants.EXTRA_FROM2);
        clazzId = arguments.getString("clazzId");
        if (fromType == ExtraConstants.FROM_HOMEWORK) {
            typeStr = "作业通知";
        } else if (fromType == ExtraConstants.FROM_TOPIC_DISCUSSION) {
            typeStr = TopicDiscussionActivity.TYPE_NAME;
        } else {
            typeStr = activity.getString(R.string.pcenter_contents_Notice);
        }
        liveHelper = new LiveStatusListener(activity, liveListener);
        replies = new ArrayList<TopicReply>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        notice = arguments.getParcelable("notice");
        if (notice != null) {
            noticeId = notice.getId();
        } else {
            noticeTitle = arguments.getString("noticetitle");
            noticeId = arguments.getInt("noticeId");
            noticeStrId = arguments.getString("s_noticeId");
        }
        NoticeNotificationHelper.getInstance().cancel(noticeId + "");
        PrefsUtil.putString(activity, "noticeId_s", noticeId + "");
        title = arguments.getString("title");
        // Default ordering is newest first (orders 1). initViews switches it to oldest first for
        // reply-message launches before any replies are requested.
        replyOrder = new TopicReplyOrder();
        replyOrder.setId(noticeId);
        replyOrder.setType(0);
        replyOrder.setOrders(1);
        View rootView = inflater.inflate(R.layout.fragment_note_body, container, false);
        initViews(rootView);
        return rootView;
    }

    /**
     * Binds the views and listeners only. Loading starts later, in onActivityCreated.
     */
    public void initViews(View rootView) {
        toTopButton = (ImageView) rootView.findViewById(R.id.to_top);
        toTopButton.setOnClickListener(this);

        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        leftButton = (Button) rootView.findViewById(R.id.btnLeft);
        rightButton = (Button) rootView.findViewById(R.id.btnRight);

        dealtLayout = (LinearLayout) rootView.findViewById(R.id.iv_dealt);
        replyLayout = (LinearLayout) rootView.findViewById(R.id.iv_reply);
        dealtLayout.setOnClickListener(this);
        replyLayout.setOnClickListener(this);

        buttonLayout = (LinearLayout) rootView.findViewById(R.id.ll_btn);

        bottomBar = rootView.findViewById(R.id.bottomBar);
        replyInput = (TextView) rootView.findViewById(R.id.etReplyText);
        replyInput.setHint(getString(R.string.topic_review));
        //分割线
        lineView = rootView.findViewById(R.id.line);
        imageCountView = (TextView) rootView.findViewById(R.id.tvImageCount);
        shareButton = (Button) rootView.findViewById(R.id.btnShare);
        praiseButton = (Button) rootView.findViewById(R.id.btnPraise);

        replyInput.setOnClickListener(new ButtonClickListener());
        praiseButton.setOnClickListener(new ButtonClickListener());
        shareButton.setOnClickListener(new ButtonClickListener());
        shareButton.setVisibility(View.VISIBLE);
        if (fromType == ExtraConstants.FROM_HOMEWORK) {
            shareButton.setVisibility(View.GONE);
        }
        // For reply-message launches, the target reply and message ids come from the activity
        // intent, not from the fragment arguments. Ordering switches to oldest first to match the
        // server record position used for paging.
        if (fromType == ExtraConstants.FROM_REPLY_MESSAGE) {
            replyId = activity.getIntent().getIntExtra("replyId", 0);
            msgId = activity.getIntent().getIntExtra("msgId", 0);
            replyOrder.setOrders(0);
        }
        //点赞和回复的listview
        topicListView = (TopicListView) rootView.findViewById(R.id.lvTopic);

        //listview底部加载
        replyFooterView = new TopicReplyListFooterView(activity);
        replyFooterView.setTopicReplyListFooterListener(new TopicReplyListFooterView.FooterListener() {
            @Override
            public void onLoadMore() {
                loadMoreReplies();
            }
        });
        //滑动停止时决定是否显示回到顶部按钮，并在到底时加载更多
        topicListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView listView, int scrollState) {
                // Work happens only when scrolling stops. The to-top button appears once the first
                // visible row is 50 or more. Reaching the last row while the footer is idle (state
                // 0) and can load more starts the next page through onLoadMore.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (topicListView.getFirstVisiblePosition() >= 50) {
                        toTopButton.setVisibility(View.VISIBLE);
                    } else {
                        toTopButton.setVisibility(View.GONE);
                    }

                    if (listView.getLastVisiblePosition() == listView.getCount() - 1) {
                        if (replyFooterView.getState() == 0) {
                            if (replyFooterView.canLoadMore()) {
                                replyFooterView.loadMore();
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        topicListView.addFooterView(replyFooterView);
        topicListView.hideRefreshHeader();
        // Source type 1000 never fetches a reply list, so its reply half is marked done at once.
        // forceFirstPage makes the reply load that follows showNotice restart from page 1.
        topicListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (notice != null && notice.getSourceType() == 1000) {
                    repliesLoaded = true;
                }
                refreshing = true;
                loadNotice();
                forceFirstPage = true;
            }
        });
        //正在加载的动画，默认隐藏
        loadingView = rootView.findViewById(R.id.viewLoading);
        loadingView.setVisibility(View.GONE);

        reloadView = rootView.findViewById(R.id.viewReload);
        reloadView.setVisibility(View.GONE);

        loadAllLayout = (ViewGroup) rootView.findViewById(R.id.rlLoadAll);
        loadAllLayout.setOnClickListener(new ButtonClickListener());

        reloadView.setOnClickListener(new ButtonClickListener());

        selectImageButton = (ImageView) rootView.findViewById(R.id.btnSelectImage);
        selectImageButton.setOnClickListener(new ButtonClickListener());

        praiseCountView = (TextView) rootView.findViewById(R.id.tv_praise_count);

        smiliesButton = (Button) bottomBar.findViewById(R.id.btn_smilies);//表情
        smiliesButton.setVisibility(View.GONE);
        smiliesButton.setOnClickListener(new ButtonClickListener());
    }

    /**
     * Stores the isShowReply preference. The loop leaves type holding the last receiver's type. A
     * single type-1 receiver with no cc writes 1 when send_sign is 0 and 2 otherwise, but only for
     * source types 1000 and 4000. Any other receiver set writes 0, and a null receiver array
     * writes nothing.
     */
    private void updateShowReplySetting() {
        if (notice != null) {
            if (notice.getReceiverArray() != null) {
                int type = 0;
                for (int i = 0; i < notice.getReceiverArray().size(); i++) {
                    type = notice.getReceiverArray().get(i).getType();
                }
                if (notice.getReceiverArray().size() == 1 && type == 1 && notice.getTocc() == null) {
                    if (notice.getSourceType() == 1000 || notice.getSourceType() == 4000) {
                        if (notice.getSend_sign() == 0) {
                            PrefsUtil.putString(getContext(), "isShowReply", "1");
                        } else {
                            PrefsUtil.putString(getContext(), "isShowReply", "2");
                        }
                    }
                } else {
                    PrefsUtil.putString(getContext(), "isShowReply", "0");
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reply-message launches must look up the target reply's position before anything is
        // shown, because that position sets the first page to fetch.
        if (fromType == ExtraConstants.FROM_REPLY_MESSAGE) {
            loadReplyPosition();
        } else {
            if (notice != null) {
                showNotice();
            } else {
                if (!StringUtils2.isBlank(noticeTitle)) {
                    titleView.setText(noticeTitle);
                } else {
                    titleView.setText(typeStr);
                }
                loadNotice();
            }
        }

        // The right button always gets the share icon here, and updateActionButtons later decides
        // whether it is visible.
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);
        rightButton.setBackgroundResource(R.drawable.group_shared);
        rightButton.setOnClickListener(this);
    }

    /**
     * The request uses the parceled notice's id when there is one, otherwise the id from the
     * arguments. The result lands in ReplyPositionLoaderCallback.
     */
    private void loadReplyPosition() {
        loaderManager.destroyLoader(LOADER_REPLY_POSITION);
        reloadView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        int id = notice == null ? noticeId : notice.getId();
        String url = ApiUrls.getReplyPositionUrl(userInfo.getPuid(), id + "", replyId);
        Bundle data = new Bundle();
        data.putString("url", url);

        loaderManager.initLoader(LOADER_REPLY_POSITION, data, new ReplyPositionLoaderCallback());
    }

    /**
     * Enabling and triggering the footer starts the first reply page through loadMoreReplies,
     * which does nothing for source types 1000 and 4000 to 4002. For 4001 and 4002, sharing is
     * shown when the first reply entry was proposed (proposer 1) by the current user, or when the
     * current user created the approve notice.
     */
    private void updateActionButtons() {
        replyFooterView.setLoadMoreEnable(true);
        replyFooterView.loadMore();
        if (noticeAdapter.bodyView != null) {
            noticeAdapter.bodyView.setReplyOrderEnable(true);
        }
        if (notice.getSourceType() == 4000 || notice.getSourceType() == 1000) {
            buttonLayout.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);
        } else if (notice.getSourceType() == 4002 || notice.getSourceType() == 4001) {
            // get(0) relies on insertOriginalReply, which always leaves at least one entry in the
            // reply list for 4001 and 4002. buttonLayout is left unchanged in this branch.
            if ((notice.getReply() != null && notice.getReply().get(0).getProposer() == 1 && userInfo.getPuid().equals(notice.getReply().get(0).getCreaterPuid() + "")) ||
                    (notice.getApproveNotice() != null && userInfo.getPuid().equals(notice.getApproveNotice().getCreaterPuid() + ""))) {
                rightButton.setVisibility(View.VISIBLE);
            } else {
                rightButton.setVisibility(View.GONE);
            }
        } else {
            buttonLayout.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
        }
    }

    /**
     * Forgets the target reply and its offset, empties the list, and loads from page 1. The
     * load-all row hides because the full thread is now being paged from the start.
     */
    private void resetReplies() {
        replyPosition = 0;
        replyId = 0;
        replies.clear();
        replyAdapter.notifyDataSetChanged();
        replyFooterView.setLoadMoreEnable(true);
        replyFooterView.loadMore();
        loadAllLayout.setVisibility(View.GONE);
        noticeAdapter.setLoadAllVisibility(View.GONE);
        if (noticeAdapter.bodyView != null) {
            noticeAdapter.bodyView.setReplyOrderEnable(true);
        }
    }

    /**
     * Rounds the target record down to the start of its 20-reply page. For example, replyPosition
     * 45 gives (44 / 20) * 20 = 40, so paging begins at page 3. A replyPosition of 0 or 1 gives 0.
     */
    private int getPageOffset() {
        if (replyPosition - 1 > 0) {
            return (replyPosition - 1) / 20 * 20;
        }
        return 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        chatManager.onResume();
        restoreReplyDraft();
        liveHelper.onResume();

        if (inputMethodManager.isActive()) {
            lineView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        chatManager.onPause();
        liveHelper.onPause();
        hideSoftInput();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        chatManager.onDestroy();
        liveHelper.onDestroy();
        executor.shutdownNow();
    }

    @Override
    public void onClick(View v) {
        if (v == leftButton) {
            toggleSoftInput2();

            getActivity().onBackPressed();
        } else if (v == rightButton) {
            shareNotice();
        } else if (v == loadAllLayout) {
            resetReplies();
        } else if (v == toTopButton) {
            if (topicListView != null) {
                topicListView.setSelection(0);
                toTopButton.setVisibility(View.GONE);
            }
        } else if (v == dealtLayout) {
            addToSchedule();
        } else if (v == replyLayout) {
            updateShowReplySetting();
            showReplyPopup();
        }
    }

    /**
     * Turns the notice into forward content, serializes it with fastjson, and opens the schedule
     * editor prefilled with it, passing 1 as the second argument.
     */
    private void addToSchedule() {
        String content = JSON.toJSONString(ForwardHelper.toForwardContent(notice));
        ScheduleNavigator.openDetailWithContent(activity, 1, content);
    }

    /**
     * The popup is created once and reused. Its three actions go to resend, edit recipients and
     * forward.
     */
    private void showReplyPopup() {
        if (replyPopup == null) {
            replyPopup = new NoticeActionPopup(activity);
            replyPopup.setOnActionListener(new NoticeActionPopup.OnActionListener() {
                @Override
                public void onResend() {
                    startEditNotice();//编辑
                }

                @Override
                public void onEditReceiver() {
                    onEditNoticeAction();//编辑收件人
                }

                @Override
                public void onForward() {
                    startForwardNotice();
                }

                @Override
                public void onCancel() {
                }
            });
        }
        replyPopup.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Forwarding always allows changing receivers. The result comes back under
     * REQUEST_FORWARD_NOTICE and reloads the notice.
     */
    private void startForwardNotice() {
        Intent intent = new Intent(activity, CreateNoticeActivity2.class);
        Bundle bundle = new Bundle();
        bundle.putInt(ExtraConstants.EXTRA_FROM, ExtraConstants.FROM_FORWARD_NOTICE);
        bundle.putParcelable("replyNotice", notice);
        bundle.putBoolean("canChangeReceiver", true);
        bundle.putString("title", notice.getTitle());
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, REQUEST_FORWARD_NOTICE);
    }

    /**
     * 重新编辑收件人
     */
    private void onEditNoticeAction() {
        startEditNoticeRecipients();
    }

    /**
     * 重新编辑发送
     */
    private void startEditNotice() {
        if (LoginManager.getInstance(getContext()).getCurrentUser() == null) {
            ToastUtils2.showText(getContext(), "未登录");
            return;
        }

        final SelPersonInfo storingSel = new SelPersonInfo();//联系人
        final SelPersonInfo storingSel2 = new SelPersonInfo();//抄送人
        String url = ApiUrls.getNoticePersonnelUrl(userInfo.getPuid(), notice.getId());
        new HttpTask<NoticeDetailsPersonnel>(getContext(), url, NoticeDetailsPersonnel.class, new TaskCallback() {

            @Override
            public void onPostExecute(Object tdata) {
                TData<NoticeDetailsPersonnel> tData = (TData<NoticeDetailsPersonnel>) tdata;
                if (tData.getResult() == 1) {
                    // send_sign 0 takes a short path. The creator is the only prefilled recipient,
                    // and the personnel response is not kept.
                    if (notice.getSend_sign() == 0) {
                        ContactPersonInfo contactPerson = new ContactPersonInfo();
                        ArrayList<ContactPersonInfo> persons = new ArrayList<ContactPersonInfo>();
                        contactPerson.setName(ContactManager.getInstance(activity).getShowName(notice.getCreaterPuid() + "", notice.getCreaterName()));
                        contactPerson.setPuid(notice.getCreaterPuid() + "");
                        persons.add(contactPerson);
                        storingSel.list_person.addAll(persons);

                        Intent intent = new Intent(activity, CreateNoticeActivity2.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt(ExtraConstants.EXTRA_FROM, ExtraConstants.FROM_RESEND_NOTICE);
                        bundle.putInt("sourceType", notice.getSourceType());
                        bundle.putBoolean("canChangeReceiver", true);
                        bundle.putParcelable("selPersonInfo", storingSel);
                        bundle.putString("title", notice.getTitle());
                        bundle.putParcelable("replyNotice", notice);
                        intent.putExtras(bundle);
                        activity.startActivityForResult(intent, REQUEST_EDIT_NOTICE);
                    } else {
                        // Stored in the field so both recipient and cc loops can read it, and
                        // removing the current user below changes this stored response.
                        noticePersonnel = tData.getData();
                        if (noticePersonnel != null) {
                            List<ContactPersonInfo> personList = new ArrayList<ContactPersonInfo>();
                            List<Group> groupsList = new ArrayList<Group>();
                            List<ContactsDepartmentInfo> deparmentList = new ArrayList<ContactsDepartmentInfo>();
                            List<Clazz> clazzlist = new ArrayList<Clazz>();

                            // Only group, department and class entries are read from datas. People
                            // come from getUsers below, which also carries email, fid and phone.
                            if (noticePersonnel.getDatas() != null) {
                                for (int i = 0; i < noticePersonnel.getDatas().size(); i++) {
                                    NoticePersonnelInfo info = noticePersonnel.getDatas().get(i);
                                    String pname = info.getName();
                                    int type = info.getType();
                                    String cid = info.getCircleId();
                                    String deptId = info.getDeptId();
                                    String clazzId = info.getClazzId();
                                    if (type <= 0) {//过滤非法数据
                                        continue;
                                    }

                                    if (type == 2) {//群
                                        Group group = new Group();
                                        group.setName(pname);
                                        group.setId(cid);
                                        groupsList.add(group);
                                    } else if (type == 3) {//部门
                                        ContactsDepartmentInfo department = new ContactsDepartmentInfo();
                                        department.setName(pname);
                                        department.setId(deptId);
                                        deparmentList.add(department);
                                    } else if (type == 4) {//班级
                                        Clazz clazz = new Clazz();
                                        clazz.name = pname;
                                        clazz.id = clazzId;
                                        clazzlist.add(clazz);
                                    }
                                }
                            }

                            if (noticePersonnel.getUsers() != null) {
                                for (int i = 0; i < noticePersonnel.getUsers().size(); i++) {
                                    ContactPersonInfo info = noticePersonnel.getUsers().get(i);
                                    String pname = info.getName();
                                    String puid = info.getPuid();
                                    String email = info.getEmail();
                                    String fid = info.getFid();
                                    String phone = info.getPhone();
                                    ContactPersonInfo cp = new ContactPersonInfo();
                                    cp.setName(pname);
                                    cp.setPuid(puid);
                                    cp.setEmail(email);
                                    cp.setFid(fid);
                                    cp.setPhone(phone);
                                    // The current user is removed from the response list, and i is
                                    // stepped back so the next entry is not skipped. puid must be
                                    // non-null here.
                                    if (puid.equals(userInfo.getPuid())) {//自己排除在外
                                        noticePersonnel.getUsers().remove(i);
                                        i--;
                                    } else {
                                        personList.add(cp);
                                    }
                                }
                            }
                            storingSel.list_person.addAll(personList);
                            storingSel.list_group.addAll(groupsList);
                            storingSel.list_dept.addAll(deparmentList);
                            storingSel.list_clazz.addAll(clazzlist);
                        }
                        //抄送人
                        if (noticePersonnel != null && noticePersonnel.getTocc() != null) {
                            List<ContactPersonInfo> tpersonList = new ArrayList<ContactPersonInfo>();
                            List<Group> tgroupsList = new ArrayList<Group>();
                            List<ContactsDepartmentInfo> tdeparmentList = new ArrayList<ContactsDepartmentInfo>();
                            List<Clazz> tclazzlist = new ArrayList<Clazz>();
                            // Type 1 cc entries that match the current user are removed the same
                            // way, with j stepped back. Types 2 to 4 are kept whoever they are.
                            for (int j = 0; j < noticePersonnel.getTocc().size(); j++) {
                                NoticePersonnelInfo info = noticePersonnel.getTocc().get(j);
                                String pname = info.getName();
                                String puid = info.getPuid();
                                int type = info.getType();
                                String cid = info.getCircleId();
                                String deptId = info.getDeptId();
                                String clazzId = info.getClazzId();

                                if (type <= 0) {//过滤非法数据
                                    continue;
                                }
                                if (type == 1) {
                                    ContactPersonInfo cp = new ContactPersonInfo();
                                    cp.setName(pname);
                                    cp.setPuid(puid);
                                    if (puid.equals(userInfo.getPuid())) {
                                        noticePersonnel.getTocc().remove(j);
                                        j--;
                                    } else {
                                        tpersonList.add(cp);
                                    }

                                } else if (type == 2) {//群
                                    Group group = new Group();
                                    group.setName(pname);
                                    group.setId(cid);
                                    tgroupsList.add(group);
                                } else if (type == 3) {//部门
                                    ContactsDepartmentInfo department = new ContactsDepartmentInfo();
                                    department.setName(pname);
                                    department.setId(deptId);
                                    tdeparmentList.add(department);
                                } else if (type == 4) {//班级
                                    Clazz clazz = new Clazz();
                                    clazz.name = pname;
                                    clazz.id = clazzId;
                                    tclazzlist.add(clazz);
                                }
                            }
                            storingSel2.list_person.addAll(tpersonList);
                            storingSel2.list_group.addAll(tgroupsList);
                            storingSel2.list_dept.addAll(tdeparmentList);
                            storingSel2.list_clazz.addAll(tclazzlist);
                        }

                        // Recipients and cc go to the resend editor. A RESULT_OK under
                        // REQUEST_EDIT_NOTICE reloads the notice.
                        Intent intent = new Intent(activity, CreateNoticeActivity2.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt(ExtraConstants.EXTRA_FROM, ExtraConstants.FROM_RESEND_NOTICE);
                        bundle.putInt("sourceType", notice.getSourceType());
                        bundle.putBoolean("canChangeReceiver", true);
                        bundle.putParcelable("selPersonInfo", storingSel);
                        bundle.putParcelable("selPersonInfo1", storingSel2);
                        bundle.putString("title", notice.getTitle());
                        bundle.putParcelable("replyNotice", notice);
                        intent.putExtras(bundle);
                        activity.startActivityForResult(intent, REQUEST_EDIT_NOTICE);
                    }

                } else {
                    ToastUtils2.showText(activity, tData.getErrorMsg());
                }
            }
        }).execute();
    }

    /**
     * 编辑收件人
     */
    private void startEditNoticeRecipients() {
        if (LoginManager.getInstance(getContext()).getCurrentUser() == null) {
            ToastUtils2.showText(getContext(), "未登录");
            return;
        }
        String url = ApiUrls.getNoticePersonnelUrl(userInfo.getPuid(), notice.getId());
        new HttpTask<NoticeDetailsPersonnel>(getContext(), url, NoticeDetailsPersonnel.class, new TaskCallback() {
            @Override
            public void onPostExecute(Object tdata) {
                TData<NoticeDetailsPersonnel> tData = (TData<NoticeDetailsPersonnel>) tdata;
                // On any result other than 1, the server error message is shown and no editor
                // opens.
                if (tData.getResult() == 1) {
                    noticePersonnel = tData.getData();
                    final SelPersonInfo storingSel = new SelPersonInfo();//联系人
                    final SelPersonInfo storingSel2 = new SelPersonInfo();//抄送人
                    if (noticePersonnel != null) {
                        List<ContactPersonInfo> personList = new ArrayList<ContactPersonInfo>();
                        List<Group> groupsList = new ArrayList<Group>();
                        List<ContactsDepartmentInfo> deparmentList = new ArrayList<ContactsDepartmentInfo>();
                        List<Clazz> clazzlist = new ArrayList<Clazz>();
                        if (noticePersonnel.getDatas() != null) {
                            for (int i = 0; i < noticePersonnel.getDatas().size(); i++) {
                                NoticePersonnelInfo info = noticePersonnel.getDatas().get(i);
                                String pname = info.getName();
                                int type = info.getType();
                                String cid = info.getCircleId();
                                String deptId = info.getDeptId();
                                String clazzId = info.getClazzId();
                                if (type <= 0) {//过滤非法数据
                                    continue;
                                }

                                if (type == 2) {//群
                                    Group group = new Group();
                                    group.setName(pname);
                                    group.setId(cid);
                                    groupsList.add(group);
                                } else if (type == 3) {//部门
                                    ContactsDepartmentInfo department = new ContactsDepartmentInfo();
                                    department.setName(pname);
                                    department.setId(deptId);
                                    deparmentList.add(department);
                                } else if (type == 4) {//班级
                                    Clazz clazz = new Clazz();
                                    clazz.name = pname;
                                    clazz.id = clazzId;
                                    clazzlist.add(clazz);
                                }
                            }
                        }

                        if (noticePersonnel.getUsers() != null) {
                            for (int i = 0; i < noticePersonnel.getUsers().size(); i++) {
                                ContactPersonInfo info = noticePersonnel.getUsers().get(i);
                                String pname = info.getName();
                                String puid = info.getPuid();
                                String email = info.getEmail();
                                String fid = info.getFid();
                                String phone = info.getPhone();
                                ContactPersonInfo cp = new ContactPersonInfo();
                                cp.setName(pname);
                                cp.setPuid(puid);
                                cp.setEmail(email);
                                cp.setFid(fid);
                                cp.setPhone(phone);
                                if (puid.equals(userInfo.getPuid())) {//自己排除在外
                                    noticePersonnel.getUsers().remove(i);
                                    i--;
                                } else {
                                    personList.add(cp);
                                }
                            }
                        }
                        storingSel.list_person.addAll(personList);
                        storingSel.list_group.addAll(groupsList);
                        storingSel.list_dept.addAll(deparmentList);
                        storingSel.list_clazz.addAll(clazzlist);
                    }
                    //抄送人
                    if (noticePersonnel != null && noticePersonnel.getTocc() != null) {
                        List<ContactPersonInfo> tpersonList = new ArrayList<ContactPersonInfo>();
                        List<Group> tgroupsList = new ArrayList<Group>();
                        List<ContactsDepartmentInfo> tdeparmentList = new ArrayList<ContactsDepartmentInfo>();
                        List<Clazz> tclazzlist = new ArrayList<Clazz>();
                        for (int j = 0; j < noticePersonnel.getTocc().size(); j++) {
                            NoticePersonnelInfo info = noticePersonnel.getTocc().get(j);
                            String pname = info.getName();
                            String puid = info.getPuid();
                            int type = info.getType();
                            String cid = info.getCircleId();
                            String deptId = info.getDeptId();
                            String clazzId = info.getClazzId();

                            if (type <= 0) {//过滤非法数据
                                continue;
                            }
                            if (type == 1) {
                                ContactPersonInfo cp = new ContactPersonInfo();
                                cp.setName(pname);
                                cp.setPuid(puid);
                                if (puid.equals(userInfo.getPuid())) {
                                    noticePersonnel.getTocc().remove(j);
                                    j--;
                                } else {
                                    tpersonList.add(cp);
                                }

                            } else if (type == 2) {//群
                                Group group = new Group();
                                group.setName(pname);
                                group.setId(cid);
                                tgroupsList.add(group);
                            } else if (type == 3) {//部门
                                ContactsDepartmentInfo department = new ContactsDepartmentInfo();
                                department.setName(pname);
                                department.setId(deptId);
                                tdeparmentList.add(department);
                            } else if (type == 4) {//班级
                                Clazz clazz = new Clazz();
                                clazz.name = pname;
                                clazz.id = clazzId;
                                tclazzlist.add(clazz);
                            }
                        }
                        storingSel2.list_person.addAll(tpersonList);
                        storingSel2.list_group.addAll(tgroupsList);
                        storingSel2.list_dept.addAll(tdeparmentList);
                        storingSel2.list_clazz.addAll(tclazzlist);
                    }

                    Intent intent = new Intent(activity, CreateNoticeActivity2.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt(ExtraConstants.EXTRA_FROM, ExtraConstants.FROM_EDIT_RECEIVER);
                    bundle.putParcelable("replyNotice", notice);
                    bundle.putBoolean("canChangeReceiver", true);
                    bundle.putInt("sourceType", notice.getSourceType());
                    bundle.putParcelable("selPersonInfo", storingSel);
                    bundle.putParcelable("selPersonInfo1", storingSel2);
                    bundle.putString("title", notice.getTitle());
                    intent.putExtras(bundle);
                    activity.startActivityForResult(intent, REQUEST_EDIT_RECIPIENTS);
                } else {
                    ToastUtils2.showText(activity, tData.getErrorMsg());
                }
            }
        }).execute();
    }

    /**
     * Hands the notice to the forward flow with source type 8.
     */
    private void shareNotice() {
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(8);
        sourceData.setNoticeInfo(notice);
        ForwardHelper.forward(activity, sourceData);
    }

    /**
     * Replaces any pending notice load. The result goes to NoticeLoaderCallback, which sets notice
     * and calls showNotice.
     */
    private void loadNotice() {
        loaderManager.destroyLoader(LOADER_NOTICE);

        // For example, on a screen 1080 px wide at 3 px per dp, the width is 1080 - 72 = 1008.
        imageWidth = ScreenUtil.getScreenWidth(activity) - ScreenUtil.dp2px(activity, 24.0f);
        String url = "";
        // The string-id URL variant is used whenever an s_noticeId argument was given.
        if (StringUtils2.isEmpty(noticeStrId)) {
            url = ApiUrls.getNoticeDetailUrl(getActivity(), noticeId, imageWidth);
        } else {
            url = ApiUrls.getNoticeDetailUrl(getActivity(), noticeId, noticeStrId, imageWidth);
        }

        Bundle args = new Bundle();
        args.putString("url", url);

        reloadView.setVisibility(View.GONE);

        // During pull-to-refresh the list header shows progress, so the full-screen loading view
        // stays hidden.
        if (!refreshing) {
            loadingView.setVisibility(View.VISIBLE);
        }

        loaderManager.initLoader(LOADER_NOTICE, args, new NoticeLoaderCallback());
    }

    @Override
    public void onReplyClick(TopicReply reply) {
        if (CommonUtils.isFastClick())
            return;
        loaderManager.destroyLoader(LOADER_TOP_REPLY);

        loadingView.setVisibility(View.VISIBLE);
        Bundle data = new Bundle();
        if (reply.getTop() == 1) {
            //取消置顶
            data.putString("url", ApiUrls.getCancelTopReplyUrl(reply.getId(), ApiUrls.getUid(activity)));
        } else {
            data.putString("url", ApiUrls.getTopReplyUrl(reply.getId(), ApiUrls.getUid(activity)));
        }

        editReply = reply;
        loaderManager.initLoader(LOADER_TOP_REPLY, data, new TopReplyLoaderCallback(reply));
    }

    /**
     * Rebuilds the whole view from the current notice. It can run more than once, after a reload
     * or a position lookup, so the old body header is removed before a new one is added.
     */
    private void showNotice() {
        if (notice == null) {
            return;
        }
        // Must run before anything reads notice, because for approval types it strips the notice
        // and moves a full copy into its reply list.
        insertOriginalReply();
        // For source type 14 with send_sign 0, a look check runs for the current user.
        if (notice.getSourceType() == 14 && notice.getSend_sign() == 0) {
            LookStatusChecker checker = new LookStatusChecker(getActivity());
            checker.checkLookById(userInfo.getPuid(), notice.getId());
        }
        // These source types have no paged reply list, so the load-more footer is taken off the
        // list.
        if (notice.getSourceType() == 1000 || notice.getSourceType() == 4000 || notice.getSourceType() == 4001 || notice.getSourceType() == 4002) {
            topicListView.removeFooterView(replyFooterView);
        }
        // An unread notice fetches its read count, and that update posts the event. A read notice
        // posts it right away.
        if (notice.getIsread() == 0) {
            loadReadStatus();
        } else {
            EventBus.getDefault().post(new NoticeOperEvent(notice, 2));
        }

        if (notice.getSourceType() == 1000) {
            titleView.setText(R.string.pcenter_letter);
        } else if (notice.getSourceType() == 4000 || notice.getSourceType() == 4001 || notice.getSourceType() == 4002) {
            titleView.setText(R.string.pcenter_notice_shenpi);
        } else {
            titleView.setText(R.string.message_notice);
        }

        if (noticeBodyView != null && replyAdapter != null) {
            replyAdapter.removeHeaderView(noticeBodyView);
        }

        // A new body view each time, so the old one never keeps listeners or data from a previous
        // notice.
        noticeBodyView = new NoticeBodyView(activity);
        noticeBodyView.setFrom2(sourceFrom);
        noticeBodyView.setNoticeBodyListener(noticeBodyListener);
        noticeBodyView.setData(notice);
        noticeBodyView.setReplyOrder(replyOrder.getOrders());

        if (notice.getIsPraise() == 0) {
            praiseButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.group_unpraise), null, null, null);
        } else {
            praiseButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.group_praised), null, null, null);
        }

        // The same four source types also hide the bottom reply bar.
        if (notice.getSourceType() == 1000 || notice.getSourceType() == 4000 || notice.getSourceType() == 4001 || notice.getSourceType() == 4002) {
            bottomBar.setVisibility(View.GONE);
        } else {
            bottomBar.setVisibility(View.VISIBLE);
        }

        // A new list, not a cleared one, because the new adapter created next must own it.
        replies = new ArrayList<TopicReply>();

        // Reply delete rights are granted when send_sign is 1.
        OperationAuth auth = new OperationAuth();
        if (notice.getSend_sign() == 1) {
            auth.setDelete(1);
        }

        createAdapter(activity, replies, auth);

        noticeAdapter.setNotice(notice);
        noticeAdapter.setOnReplyClickListener(this);
        noticeAdapter.setNoticeBodyListener(noticeBodyListener);
        noticeAdapter.setReplyOrder(replyOrder);
        noticeAdapter.bodyView = noticeBodyView;

        // The body view goes in as a header, so it sits ahead of the replies in the list.
        replyAdapter = new HeaderAdapterWrapper(noticeAdapter);
        replyAdapter.addHeaderView(noticeBodyView);

        topicListView.setAdapter(replyAdapter);

        // Reply item actions from the adapter. Several of the callbacks are intentionally left
        // empty.
        noticeAdapter.setReplyItemListener(new TopicReplyAdapter.ReplyItemListener() {
            @Override
            public void onUserClick(String uid, String puid) {
                toggleSoftInput2();
                openLoginInfo(uid, puid);
            }

            @Override
            public void onReplyToReply(TopicReply reply, int position) {
                startReplyTo(reply);
            }

            @Override
            public void onReply(TopicReply reply) {
                startReplyTo(reply);
            }

            @Override
            public void onDelete(TopicReply reply) {
                deleteReply(reply);
            }

            @Override
            public void onEdit(TopicReply reply, int position) {
                openReplyEditorForReply(reply, position);
            }

            @Override
            public void onPraise(TopicReply reply) {
                praiseReply(reply);
            }

            @Override
            public UserFlower getFlower(TopicReply reply) {
                return getUserFlower(reply.getCreater_id());
            }

            @Override
            public void onAddFriend(TopicReply reply) {
                openValidateFriend(reply.getCreater_id() + "", false);
            }

            @Override
            public void onExpand() {
            }

            @Override
            public void onSubReplyClick(TopicReply reply, TopicReply subReply) {
            }

            @Override
            public void onLongClick(TopicReply reply) {
            }

            @Override
            public void onMoreAction(TopicReply reply, int position) {
            }
        });

        // Posted so that the footer load happens on a later main-thread turn, after setAdapter has
        // attached the new adapter.
        handler.post(new Runnable() {

            @Override
            public void run() {
                loadingView.setVisibility(View.GONE);
                updateActionButtons();
            }
        });
        if (notice.getIsread() == 0) {
            notice.getSend_sign();
        }
        // The praise count badge is refreshed from the notice as loaded.
        updatePraiseCount(notice.getPraise_count());
    }

    /**
     * Only for source types 4001 and 4002. It keeps a full copy in originalNotice, empties the
     * notice's content, attachments, images and approve status, and adds a second full copy to its
     * reply list.
     */
    private void insertOriginalReply() {
        if (notice.getSourceType() == 4001 || notice.getSourceType() == 4002) {
            // For proposer other than 1, the existing replies are reversed and the copy goes last.
            // For proposer 1 the order is kept and the copy goes first.
            if (notice.getProposer() != 1) {
                originalNotice = (NoticeInfo) ObjectCopier.deepCopy(notice);
                NoticeInfo replayNotice = (NoticeInfo) ObjectCopier.deepCopy(notice);
                notice.setContent(null);
                notice.setApproveStatus(0);
                notice.setAttachment(null);
                notice.setImgs(null);
                ArrayList<NoticeInfo> reply = notice.getReply();
                if (reply == null) {
                    reply = new ArrayList<NoticeInfo>();
                    notice.setReply(reply);
                }
                Collections.reverse(reply);
                reply.add(replayNotice);
            } else {
                originalNotice = (NoticeInfo) ObjectCopier.deepCopy(notice);
                NoticeInfo replayNotice = (NoticeInfo) ObjectCopier.deepCopy(notice);
                notice.setContent(null);
                notice.setApproveStatus(0);
                notice.setAttachment(null);
                notice.setImgs(null);
                ArrayList<NoticeInfo> reply = notice.getReply();
                if (reply == null) {
                    reply = new ArrayList<NoticeInfo>();
                    notice.setReply(reply);
                }
                reply.add(0, replayNotice);
            }
        }
    }

    /**
     * Protected so subclasses can supply their own adapters. It reads the notice field, so notice
     * must be set before this is called.
     */
    protected void createAdapter(Activity activity, List<TopicReply> replies, OperationAuth auth) {
        // Approval types 4001 and 4002 use ApprovalReplyAdapter. All other types use ShowNoticeAdapter.
        if (notice.getSourceType() != 4001 && notice.getSourceType() != 4002) {
            noticeAdapter = new ShowNoticeAdapter(activity, replies, auth);
        } else {
            noticeAdapter = new ApprovalReplyAdapter(activity, replies, auth);
            noticeAdapter.setNoticeBodyListener(noticeBodyListener);
        }
    }

    /**
     * 点赞或取消点赞
     */
    private void togglePraise() {
        if (praiseInProgress || notice == null) {
            return;
        }
        String url = ApiUrls.getPraiseUrl(activity, 0, noticeId + "", notice.getIsPraise() == 1 ? -1 : 1);
        GroupTask task = new GroupTask(getActivity());
        task.setTaskListener(new PraiseNoticeCallback());
        task.startTask(new String[]{url});
    }

    /**
     * 加载回复
     */
    private void loadMoreReplies() {
        if (notice.getSourceType() != 1000 && notice.getSourceType() != 4000 && notice.getSourceType() != 4001 && notice.getSourceType() != 4002) {
            loaderManager.destroyLoader(LOADER_REPLY_LIST);

            int page = (replies.size() + getPageOffset()) / 20 + 1;
            if (forceFirstPage) {
                page = 1;
            }
            // Reply images are sized to the screen width minus 70 dp. The same width is passed to
            // the reply editor.
            resultImageWidth = ScreenUtil.getScreenWidth(activity) - ScreenUtil.dp2px(activity, 70.0f);
            String url = ApiUrls.getNoticeReplyListUrl(noticeId, userInfo.getPuid(), page, 20, replyOrder.getOrders(), resultImageWidth);

            Bundle args = new Bundle();
            args.putString("url", url);

            loaderManager.initLoader(LOADER_REPLY_LIST, args, new ReplyListLoaderCallback(page));
        }
    }

    /**
     * Registers each new reply's attachments with the live status helper, which then calls
     * LiveRefreshListener to redraw the list.
     */
    private void preloadAttachments(List<TopicReply> replies) {
        if (replies != null) {
            for (TopicReply reply : replies) {
                liveHelper.addAttachments(reply.getAttachment());
            }
        }
    }

    /**
     * Returns the index of the top-level reply that is the target, or that holds the target among
     * its second-level replies, so jumping to a sub-reply lands on its parent. Returns -1 when the
     * target is not in the list.
     */
    private int findReplyIndex(List<TopicReply> replies) {
        for (int i = 0; i < replies.size(); i++) {
            TopicReply reply = replies.get(i);
            if (reply.getId() == replyId) {
                return i;
            }
            // second reply level
            List<TopicReply> secondReplies = reply.getSecond_data();
            for (int j = 0; secondReplies != null && j < secondReplies.size(); j++) {
                if (secondReplies.get(j).getId() == replyId) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * 加载已读人数
     */
    private void loadReadStatus() {
        String url = ApiUrls.getNoticeReadUrl(getActivity(), notice.getId());
        HttpTask<NoticeReadResult> task = new HttpTask<NoticeReadResult>(activity, url, NoticeReadResult.class, new TaskCallback() {

            @Override
            public void onPostExecute(Object tdata) {
                if (ActivityUtils.isDestroyed(getActivity())) {
                    return;
                }
                TData<NoticeReadResult> tData = (TData<NoticeReadResult>) tdata;
                if (tData.getResult() == 1) {
                    NoticeReadResult readResult = tData.getData();
                    if (readResult != null && readResult.getCount_read() > 0) {
                        updateReadCount(readResult.getCount_read());
                    }
                }
                loadingView.setVisibility(View.GONE);
            }
        });
        if (!executor.isShutdown()) {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * The new count is written into the notice. Both body view and adapter are given the notice
     * again, and an event carries the change to other listeners.
     */
    private void updateReadCount(int readCount) {
        notice.setCount_read(readCount);
        noticeBodyView.setData(notice);//刷新状态
        noticeAdapter.setNotice(notice);
        EventBus.getDefault().post(new NoticeOperEvent(notice, 2));
    }

    private void openReplyEditor() {
        openReplyEditorWithType(0);
    }

    /**
     * inputType tells the editor which panel to open. 1 is used for replies with images, 2 for
     * replies with attachments, 3 from the smilies button, and 0 otherwise. The current
     * parentReply and editReply pass through, and the result returns under REQUEST_REPLY_EDITOR.
     */
    private void openReplyEditorWithType(int type) {
        Bundle b = new Bundle();
        b.putParcelable("parentReply", parentReply);
        b.putParcelable("editReply", editReply);
        b.putParcelable("noticeInfo", notice);
        b.putInt("resultImageWidth", resultImageWidth);
        b.putInt("inputType", type);
        b.putString("typeStr", typeStr);
        b.putInt("canChooseOriginalImg", 1);
        Intent intent = new Intent(activity, NoticeReplyEditorActivity.class);
        intent.putExtra("animType", -1);
        intent.putExtra("args", b);
        getActivity().startActivityForResult(intent, REQUEST_REPLY_EDITOR);
    }

    /**
     * SHOW_FORCED on a keyboard that is already showing toggles it off, so this only hides the
     * keyboard and never opens it.
     */
    public void toggleSoftInput2() {
        if (isSoftInputShowing()) {
            InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * Replaces any pending delete. DeleteReplyLoaderCallback removes the reply locally only after
     * the server confirms.
     */
    public void deleteReply(TopicReply reply) {
        try {
            loaderManager.destroyLoader(LOADER_DELETE_REPLY);
            loadingView.setVisibility(View.VISIBLE);
            String url = ApiUrls.getDeleteReplyUrl(notice.getId(), reply.getId(), ApiUrls.getUid(activity));
            Bundle args = new Bundle();
            args.putString("url", url);

            loaderManager.initLoader(LOADER_DELETE_REPLY, args, new DeleteReplyLoaderCallback(reply));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 撤销通知
     */
    private void recallNotice() {
        if (!FileDownloader.isNetworkAvailable(activity)) {
            ToastUtils2.showNoNetwork(activity);
            return;
        }

        if (LoginManager.getInstance(activity).getCurrentUser() == null) {
            ToastUtils2.showText(activity, "未登录");
            return;
        }

        try {
            loaderManager.destroyLoader(LOADER_RECALL_NOTICE);
            reloadView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            String url = ApiUrls.getRecallNoticeUrl(activity, noticeId);
            Bundle args = new Bundle();
            args.putString("url", url);

            loaderManager.initLoader(LOADER_RECALL_NOTICE, args, new RecallLoaderCallback());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The manager is created lazily, once. Every call asks for flowers for the current reply
     * authors, and the list redraws when they arrive.
     */
    private void refreshFlowers() {
        if (flowerManager == null) {
            flowerManager = new UserFlowerManager(activity, loaderManager);
            flowerManager.setOnFlowerLoadedListener(new UserFlowerManager.OnFlowerLoadedListener() {

                @Override
                public void onFlowerLoaded() {
                    replyAdapter.notifyDataSetChanged();
                }
            });
        }
        flowerManager.loadFlowers(getReplyUserIds());
    }

    /**
     * Top-level authors only, with duplicates kept. A null list gives an empty result.
     */
    private List<String> getReplyUserIds() {
        List<String> uids = new ArrayList<String>();
        if (replies == null) {
            return uids;
        }
        for (TopicReply reply : replies) {
            uids.add(reply.getCreater_id() + "");
        }
        return uids;
    }

    /**
     * Returns null until refreshFlowers has created the manager.
     */
    private UserFlower getUserFlower(int uid) {
        if (flowerManager == null) {
            return null;
        }
        return flowerManager.getUserFlower(uid + "");
    }

    private void openValidateFriend(String puid, boolean friend) {
        ValidateFriendActivity.startByPuid(activity, REQUEST_VALIDATE_FRIEND, puid, friend);
    }

    /**
     * The adapter locks user clicks while the profile is open, and onActivityResult unlocks them
     * on return whatever the result code.
     */
    protected void openLoginInfo(String uid, String puid) {
        Intent intent = new Intent(activity, LoginInfoActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("puid", puid);
        getActivity().startActivityForResult(intent, REQUEST_LOGIN_INFO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOGIN_INFO) {
            if (noticeAdapter != null) {
                noticeAdapter.setUserClickLocked(false);
            }
        } else if (requestCode == REQUEST_REPLY_EDITOR) {
            if (resultCode == Activity.RESULT_OK) {
                // A RESULT_OK without a reply extra returns early, and parentReply and editReply
                // are left as they were.
                TopicReply reply = data.getParcelableExtra("reply");
                if (reply == null) {
                    return;
                }
                if (editReply == null) {
                    // reply to topic or reply
                    if (parentReply != null) {
                        // Finds the top-level reply r that is the parent or holds the parent as a
                        // sub-reply. The new reply always goes into r's second-level list.
                        // Answering a sub-reply also records its author as replyTo.
                        for (TopicReply r : replies) {
                            TopicReply t = null;
                            if (r.getId() == parentReply.getId()) {
                                t = r;
                            } else {
                                List<TopicReply> secondReplies = r.getSecond_data();
                                if (secondReplies != null) {
                                    for (TopicReply tmp : secondReplies) {
                                        if (tmp.getId() == parentReply.getId()) {
                                            t = tmp;
                                            break;
                                        }
                                    }
                                }
                            }
                            if (t != null) {
                                if (!t.equals(r)) {
                                    TopicReply replyTo = new TopicReply();
                                    replyTo.setReplyToUid(parentReply.getCreater_id());
                                    replyTo.setReplyToPuid(parentReply.getCreaterPuid());
                                    replyTo.setReplyToName(parentReply.getCreater_name());
                                    reply.setReplyTo(replyTo);
                                }
                                if (r.getSecond_data() == null) {
                                    r.setSecond_data(new ArrayList<TopicReply>());
                                }
                                r.getSecond_data().add(reply);
                                break;
                            }
                        }
                    } else {
                        // A top-level reply is appended and then sorted into place by pin state
                        // and the current order.
                        replies.add(reply);
                        sortReplies();
                    }
                    // Only top-level replies change the totals. Sub-replies leave replyTotalCount
                    // and the notice reply count as they were.
                    if (parentReply == null) {
                        replyTotalCount++;
                        notice.setReply_count(notice.getReply_count() + 1);
                    }
                    replyAdapter.notifyDataSetChanged();
                    parentReply = null;
                    replyInput.setHint(getString(R.string.topic_review));
                    // When all replies are loaded, with the jump offset counted, the footer stops
                    // loading and shows either the empty text or the end text.
                    if (replies.size() + getPageOffset() >= replyTotalCount) {
                        replyFooterView.setLoadMoreEnable(false);
                        if (replies.size() == 0) {
                            replyFooterView.setEndText(getString(R.string.something_xuexitong_NoCommentsFound));
                            noticeAdapter.setReplyCountVisibility(View.GONE);
                            {
                                List<PraiseUser> praiseUsers = notice.getPraise_users();
                                if (praiseUsers == null || praiseUsers.isEmpty())
                                    noticeAdapter.setDividerVisibility(View.GONE);
                            }
                        } else {
                            replyFooterView.setEndText(getString(R.string.topiclist_code_thatall));
                            // After 200 ms, the footer hides when every row already fits on
                            // screen, meaning the child count reaches the adapter count.
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    if (topicListView.getChildCount() >= topicListView.getCount()) {
                                        replyFooterView.setVisibility(View.GONE);
                                    } else {
                                        replyFooterView.setVisibility(View.VISIBLE);
                                    }
                                }

                            }, 200);
                            noticeAdapter.setDividerVisibility(View.VISIBLE);
                            if (noticeAdapter.bodyView != null) {
                                if (replies.size() > 1) {
                                    noticeAdapter.bodyView.setReplyOrderVisiable(View.VISIBLE);
                                } else {
                                    noticeAdapter.bodyView.setReplyOrderVisiable(View.GONE);
                                }
                            }
                        }
                    } else {
                        replyFooterView.setLoadMoreEnable(true);
                    }
                } else {
                    // Text, images, update text and mentions are always replaced. Attachments are
                    // replaced only when the edited reply has some, so an empty result keeps the
                    // old ones.
                    editReply.setContent(reply.getContent());
                    editReply.setImg_data(reply.getImg_data());
                    editReply.setUpdateText(reply.getUpdateText());
                    editReply.setAtTo(reply.getAtTo());
                    if (reply.getAttachment() != null && reply.getAttachment().size() > 0) {
                        editReply.setAttachment(reply.getAttachment());
                    }
                    replyAdapter.notifyDataSetChanged();
                    replyInput.setHint(getString(R.string.topic_review));
                    editReply = null;
                    parentReply = null;
                }
                // Flowers are reloaded so a new reply's author gets one.
                refreshFlowers();

            } else {
                // Any result code other than RESULT_OK counts as a cancel and clears the reply
                // target and edit state.
                replyInput.setHint(getString(R.string.topic_review));
                editReply = null;
                parentReply = null;
            }

        } else if (requestCode == REQUEST_VALIDATE_FRIEND && resultCode == Activity.RESULT_OK) {
            replyAdapter.notifyDataSetChanged();
        } else if (requestCode == REQUEST_SELECT_PERSONS && resultCode == Activity.RESULT_OK) {
            // Each of these successful results reloads the notice from the server, and that
            // rebuilds the view through showNotice.
            loadNotice();
        } else if (requestCode == REQUEST_NOTICE_READERS && resultCode == Activity.RESULT_OK) {
            loadNotice();
        } else if (requestCode == REQUEST_EDIT_NOTICE && resultCode == Activity.RESULT_OK) {
            // 重新编辑发送 成功
            loadNotice();
        } else if (requestCode == REQUEST_EDIT_RECIPIENTS && resultCode == Activity.RESULT_OK) {
            // 编辑收件人 成功
            loadNotice();
        } else if (requestCode == REQUEST_FORWARD_NOTICE && resultCode == Activity.RESULT_OK) {
            loadNotice();
        } else if (requestCode == REQUEST_APPROVE_NOTICE && resultCode == Activity.RESULT_OK) {
            // 发起新的审批成功
            loadNotice();
        }
    }

    /**
     * Flips between orders 0 and 1. If the list is empty or only partly loaded, it is cleared and
     * reloaded from the start in the new order, and replyTotalCount is zeroed so the first page
     * sets it again. A fully loaded list is just sorted again.
     */
    private synchronized void toggleReplyOrder() {
        if (noticeAdapter.bodyView != null) {
            replyOrder.setOrders(replyOrder.getOrders() == 0 ? 1 : 0);
            noticeAdapter.bodyView.setReplyOrderEnable(false);
            noticeAdapter.bodyView.setReplyOrder(replyOrder.getOrders());
            // The completeness test adds the jump offset, the same way the paging code does.
            if (replies == null || replies.isEmpty() || replies.size() + getPageOffset() < replyTotalCount) {
                replies.clear();
                replyTotalCount = 0;
                replyAdapter.notifyDataSetChanged();
                replyFooterView.setLoadMoreEnable(true);
                replyFooterView.loadMore();
                noticeAdapter.bodyView.setReplyOrderEnable(true);
            } else {
                sortReplies();
                replyAdapter.notifyDataSetChanged();
                noticeAdapter.bodyView.setReplyOrderEnable(true);
            }
        }
    }

    /**
     * Pinned replies come first (higher top first), then replies are ordered by create_time. For
     * example, with A pinned at time 5, B at time 9 and C at time 3, orders 1 gives A, B, C and
     * orders 0 gives A, C, B.
     */
    private void sortReplies() {
        if (replies == null) {
            return;
        }
        Comparator<TopicReply> comparator = new Comparator<TopicReply>() {
            @Override
            public int compare(TopicReply lhs, TopicReply rhs) {
                int lhstop = lhs.getTop();
                int rhstop = rhs.getTop();
                if (lhstop == rhstop) {
                    if (replyOrder.getOrders() == 0) {
                        return (lhs.getCreate_time() < rhs.getCreate_time()) ? -1 : ((lhs.getCreate_time() > rhs.getCreate_time()) ? 1 : 0);
                    } else {
                        return (lhs.getCreate_time() < rhs.getCreate_time()) ? 1 : ((lhs.getCreate_time() > rhs.getCreate_time()) ? -1 : 0);
                    }
                } else {
                    if (lhs.getTop() > rhs.getTop()) {
                        return -1;
                    } else {
                        return 1;
                    }
                }
            }
        };
        Collections.sort(replies, comparator);
    }

    /**
     * Type 1 targets a reply. It adds a praise when isPraise is 0 and removes one otherwise, and
     * fast repeat clicks are ignored.
     */
    private void praiseReply(TopicReply reply) {
        if (CommonUtils.isFastClick()) {
            return;
        }
        loaderManager.destroyLoader(REQUEST_LOADER_PRAISE_REPLY);

        String url = ApiUrls.getPraiseUrl(activity, 1, reply.getId() + "", reply.getIsPraise() == 0 ? 1 : -1);

        Bundle args = new Bundle();
        args.putString("url", url);

        loaderManager.initLoader(REQUEST_LOADER_PRAISE_REPLY, args, new PraiseLoaderCallback(reply));
    }

    /**
     * Chooses the editor panel from the reply's content. Images win over attachments, and
     * editingReply is set so a later startReplyTo can clear the edit state.
     */
    private void openReplyEditorForReply(TopicReply reply, int position) {
        setEditingReply(true);
        editReply = reply;
        List<TopicImage> imageData = reply.getImg_data();
        if (imageData != null && imageData.size() > 0) {
            openReplyEditorWithType(1);
        } else {
            if (reply.getAttachment() != null && !reply.getAttachment().isEmpty()) { // with topic attachment
                openReplyEditorWithType(2);
            } else { // no image, no attachment
                openReplyEditorWithType(0);
            }
        }
    }

    /**
     * The hint names the reply's author. A pending edit is dropped so the editor opens as a new
     * reply to this one, not as an edit.
     */
    private void startReplyTo(TopicReply reply) {
        parentReply = reply;
        replyInput.setHint(getString(R.string.topic_review) + reply.getCreater_name());
        if (editingReply) {
            setEditingReply(false);
            editReply = null;
        } else {
            lineView.setVisibility(View.GONE);
        }

        openReplyEditor();
    }

    private void setEditingReply(boolean editingReply) {
        this.editingReply = editingReply;
    }

    /**
     * 回复草稿
     */
    private void restoreReplyDraft() {
        String key = "notice_" + noticeId;
        //从数据库中取草稿数据
        Map<String, String> draft = replyDao.getDraft(key);
        if (draft != null) {
            String replyContent = draft.get("replyContent");
            if (StringUtils2.isBlank(replyContent)) {
                replyInput.setHint(getString(R.string.topic_review));
            } else {
                replyInput.setHint(replyContent);
            }
            String picsStr = draft.get("images");
            int count = 0;
            if (!StringUtils2.isEmpty(picsStr)) {
                try {
                    List<String> pics = (List<String>) JsonParser.getInstance().fromJson(picsStr, new TypeToken<List<String>>() {
                    }.getType());
                    if (pics != null && !pics.isEmpty()) {
                        for (String pic : pics) {
                            if (StringUtils2.isEmpty(pic)) {
                                continue;
                            }
                            count++;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (count > 0) {
                imageCountView.setText(count + "");//显示图片个数
                imageCountView.setVisibility(View.VISIBLE);
            } else {
                imageCountView.setVisibility(View.GONE);
                imageCountView.setText("");
            }
        } else {
            replyInput.setHint(getString(R.string.topic_review));
            imageCountView.setVisibility(View.GONE);
            imageCountView.setText("");
        }
    }

    /**
     * Counts above 999 show as 999+. A count of 0 or below hides the badge.
     */
    private void updatePraiseCount(int modeCount) {
        if (modeCount > 0) {
            if (modeCount > 999) {
                praiseCountView.setText("999+");
            } else {
                praiseCountView.setText(modeCount + "");
            }
            praiseCountView.setVisibility(View.VISIBLE);
        } else {
            praiseCountView.setVisibility(View.GONE);
        }
    }

    /**
     * Despite the name, true only for reply-message launches.
     */
    public boolean isFromTopic() {
        return fromType == ExtraConstants.FROM_REPLY_MESSAGE;
    }

    /**
     * The hosting activity can read this, and it carries the deletion extras set in
     * ReplyPositionLoaderCallback.
     */
    public Intent getResultIntent() {
        return resultIntent;
    }

    public void onTopicUpdated(boolean succeeded) {
    }

    /**
     * Any live status change redraws the reply list.
     */
    class LiveRefreshListener implements LiveStatusListener.OnLiveChangedListener {
        @Override
        public void onLiveChanged() {
            replyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 审批处理模块
     */
    private final class ApproveLoaderCallback implements LoaderManager.LoaderCallbacks, DataLoader.OnCompleteListener {
        private NoticeInfo notice;

        @Override
        public void onLoadFinished(@NonNull Loader loader, Object o) {
            handleApproveResult(loader, (Result) o);
        }

        public ApproveLoaderCallback(NoticeInfo notice) {
            this.notice = notice;
        }

        @NonNull
        @Override
        public Loader<Result> onCreateLoader(int id, @Nullable Bundle args) {
            // The loading view is shown when the loader is created, and handleApproveResult hides
            // it again.
            loadingView.setVisibility(View.VISIBLE);
            DataLoader loader = new DataLoader(getContext(), args);
            loader.setOnCompleteListener(this);
            return loader;
        }

        public void handleApproveResult(@NonNull Loader<Result> loader, Result result) {
            loadingView.setVisibility(View.GONE);
            // Any message, whether a success message or a server error, is toasted and closes the
            // activity. The updates below still run on the finishing screen.
            if (!TextUtils.isEmpty(result.getMessage())) {
                ToastUtils2.showText(getContext(), result.getMessage());
                activity.finish();
            }

            // Status 1 means the request succeeded. The target's approve status resets to 0, and
            // the view redraws from the body view when the target is the fragment's own notice, or
            // from the adapter when it is a reply entry.
            if (result.getStatus() == 1) {
                notice.setApproveStatus(0);
            }
            if (notice == NoticeDetailFragment.this.notice) {
                noticeBodyView.setData(NoticeDetailFragment.this.notice);
            } else {
                noticeAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            Type type = new TypeToken<TData<String>>() {
            }.getType();
            TData<String> data = (TData<String>) JsonParser.getInstance().fromJson(result.getRawData(), type);
            if (data != null) {
                if (data.getResult() == 1) {
                    result.setStatus(1);
                    result.setData(data);
                    result.setMessage(data.getMsg());
                } else {
                    result.setMessage(data.getErrorMsg());
                }
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader loader) {
        }
    }

    /**
     * The reply is flipped locally only after the server confirms. The praise count moves by one
     * in the same direction.
     */
    private final class PraiseLoaderCallback implements LoaderManager.LoaderCallbacks {
        TopicReply reply;

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            TData<PraiseReplyResult> result = (TData<PraiseReplyResult>) data;
            handlePraiseResult(loader, result);
        }

        PraiseLoaderCallback(TopicReply reply) {
            this.reply = reply;
        }

        @Override
        public Loader<TData<PraiseReplyResult>> onCreateLoader(int loaderId, Bundle args) {
            // Each callback creates a loader only for its own slot ID and returns null for any
            // other ID.
            if (loaderId == REQUEST_LOADER_PRAISE_REPLY) {
                return new DepDataLoader<PraiseReplyResult>(activity, args, PraiseReplyResult.class, false);
            }
            return null;
        }

        /**
         * The slot is destroyed after the result so the next praiseReply creates a new loader. A
         * failure changes nothing and shows no message.
         */
        public void handlePraiseResult(Loader<TData<PraiseReplyResult>> loader, TData<PraiseReplyResult> data) {
            loaderManager.destroyLoader(REQUEST_LOADER_PRAISE_REPLY);
            if (data.getResult() == 1) {
                if (reply.getIsPraise() == 0) {
                    reply.setIsPraise(1);
                    reply.setPraiseCount(reply.getPraiseCount() + 1);
                    replyAdapter.notifyDataSetChanged();
                } else {
                    reply.setIsPraise(0);
                    reply.setPraiseCount(reply.getPraiseCount() - 1);
                    replyAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }
    }

    /**
     * Searches the top-level replies. A top-level match is removed and the total and footer are
     * updated. Otherwise the sub-replies of each entry are searched, and a sub-reply match is
     * removed without changing any count.
     */
    private class DeleteReplyLoaderCallback implements LoaderManager.LoaderCallbacks {
        private TopicReply reply;

        @Override
        public void onLoadFinished(Loader loader, Object objectr) {
            TData<String> result = (TData<String>) objectr;
            handleDeleteResult(loader, result);
        }

        public DeleteReplyLoaderCallback(TopicReply reply) {
            this.reply = reply;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int loaderId, Bundle args) {
            if (loaderId == LOADER_DELETE_REPLY) {
                return new DepDataLoader<String>(activity, args, String.class, false);
            }
            return null;
        }

        public void handleDeleteResult(Loader<TData<String>> loader, TData<String> result) {
            loaderManager.destroyLoader(LOADER_DELETE_REPLY);
            loadingView.setVisibility(View.GONE);
            if (result.getResult() == 1) {
                ToastUtils2.showText(activity, result.getMsg());
                // The loop returns as soon as it removes a match, so only the first reply with
                // that id is removed.
                for (int i = 0; i < replies.size(); i++) {
                    TopicReply tReply = replies.get(i);
                    if (tReply.getId() == reply.getId()) {
                        replies.remove(i);
                        replyTotalCount--;
                        // Uses the same completeness test as the paging code. The reply count row
                        // shows only while more than one reply remains.
                        if (replies.size() + getPageOffset() >= replyTotalCount) {
                            replyFooterView.setLoadMoreEnable(false);
                            if (replies.size() == 0) {
                                noticeAdapter.setReplyCountVisibility(View.GONE);
                                replyFooterView.setEndText("");
                                {
                                    List<PraiseUser> praiseUsers = notice.getPraise_users();
                                    if (praiseUsers == null || praiseUsers.isEmpty())
                                        noticeAdapter.setDividerVisibility(View.GONE);
                                }
                            } else {
                                if (replies.size() > 1) {
                                    noticeAdapter.setReplyCountVisibility(View.VISIBLE);
                                } else {
                                    noticeAdapter.setReplyCountVisibility(View.GONE);
                                }
                                replyFooterView.setEndText(getString(R.string.topiclist_code_thatall));
                                handler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (topicListView.getChildCount() >= topicListView.getCount()) {
                                            replyFooterView.setVisibility(View.GONE);
                                        } else {
                                            replyFooterView.setVisibility(View.VISIBLE);
                                        }
                                    }

                                }, 200);
                            }
                        } else {
                            replyFooterView.setLoadMoreEnable(true);
                        }
                        replyAdapter.notifyDataSetChanged();
                        return;
                    }
                    List<TopicReply> subReplies = tReply.getSecond_data();
                    for (int j = 0; subReplies != null && j < subReplies.size(); j++) {
                        if (subReplies.get(j).getId() == reply.getId()) {
                            subReplies.remove(j);
                            replyAdapter.notifyDataSetChanged();
                            return;
                        }
                    }
                }
            } else {
                // The server message is used when there is one. Otherwise a fixed failure text is
                // shown.
                String msg = result.getErrorMsg();
                if (StringUtils2.isEmpty(msg)) {
                    msg = "抱歉，回复删除失败~~(>_<)~~，请稍后再试";
                }
                ToastUtils2.showText(activity, msg);
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }
    }

    /**
     * Back and reload are matched by view id. The rest are matched by view reference, because they
     * belong to the bottom bar and the reply input.
     */
    private final class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            final int id = v.getId();
            if (id == R.id.btnLeft) {
                activity.onBackPressed();
            } else if (id == R.id.viewReload) {
                reloadView.setVisibility(View.GONE);
                loadNotice();
            } else {
                if (v == praiseButton) {
                    togglePraise();
                } else if (v == shareButton) {
                    shareNotice();
                } else if (v == replyInput) {
                    lineView.setVisibility(View.GONE);
                    openReplyEditor();
                } else if (v == selectImageButton) {
                    openReplyEditorWithType(1);
                } else if (v == smiliesButton) {
                    openReplyEditorWithType(3);
                }
            }
        }
    }

    /**
     * Remembers which page it asked for. In reply-message mode, any page other than 1 means
     * earlier replies were skipped, so the load-all row is shown.
     */
    private class ReplyListLoaderCallback implements LoaderManager.LoaderCallbacks {
        int page;

        @Override
        public void onLoadFinished(Loader loader, Object arg1) {
            TDataList<TopicReply> result = (TDataList<TopicReply>) arg1;
            handleReplyListResult(loader, result);
        }

        public ReplyListLoaderCallback(int page) {
            this.page = page;
        }

        @Override
        public Loader<TDataList<TopicReply>> onCreateLoader(int loaderId, Bundle args) {
            if (loaderId == LOADER_REPLY_LIST) {
                return new DataListLoader<TopicReply>(activity, args, TopicReply.class, false);
            }
            return null;
        }

        /**
         * Clears the slot and stops the footer spinner. It merges the page into replies, updates
         * the footer end state, and settles its half of a pull-to-refresh.
         */
        public void handleReplyListResult(Loader<TDataList<TopicReply>> loader, TDataList<TopicReply> result) {
            loaderManager.destroyLoader(LOADER_REPLY_LIST);
            replyFooterView.stopLoading();
            if (result.getResult() == 1) {
                if (fromType == ExtraConstants.FROM_REPLY_MESSAGE) {
                    if (page == 1) {
                        noticeAdapter.setLoadAllVisibility(View.GONE);
                    } else {
                        noticeAdapter.setLoadAllVisibility(View.VISIBLE);
                    }
                }
                List<TopicReply> list = result.getData().getList();
                if (list != null) {
                    // A forced first page replaces the list and does not append to it.
                    // forceFirstPage is cleared so later pages append as usual.
                    if (forceFirstPage) {
                        forceFirstPage = false;
                        replies.clear();
                    }
                    // The server total is taken only when the list starts empty, so later pages do
                    // not overwrite local changes to the count.
                    if (replies.isEmpty()) {
                        replyTotalCount = result.getData().getAllCount();
                    }
                    // Incoming replies that are already in the list are removed from the page
                    // before it is added. For example, existing ids 5 and 6 with an incoming page
                    // of 6 and 7 adds only 7.
                    for (int i = 0; i < replies.size(); i++) {
                        TopicReply reply = replies.get(i);
                        for (int j = 0; j < list.size(); j++) {
                            TopicReply topicReply = list.get(j);
                            if (reply.getId() == topicReply.getId()) {
                                list.remove(j);
                                break;
                            }
                        }
                    }
                    preloadAttachments(list);
                    replies.addAll(list);
                    replyAdapter.notifyDataSetChanged();
                    refreshFlowers();
                    // 定位到指定的回复
                    if (fromType == ExtraConstants.FROM_REPLY_MESSAGE && replyId != 0) {
                        // The jump is tried once, on the first page that has replies. If the
                        // target is not on that page, no jump happens.
                        if (replies.size() > 0 && !scrolledToReply) {
                            scrolledToReply = true;
                            final int replyIndex = findReplyIndex(replies);
                            if (replyIndex >= 0 && replyIndex < topicListView.getAdapter().getCount()) {
                                handler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        // The index is shifted by 2 to skip the rows in front of
                                        // the replies, one of which is the body header added in
                                        // showNotice. The 200 ms delay lets the list lay out the
                                        // new rows first.
                                        topicListView.setSelection(replyIndex + 2);
                                    }
                                }, 200);
                            }
                        } else {
                            replies.isEmpty();
                        }
                    }
                }
                // Once everything up to the total is loaded, there is nothing earlier left to
                // load, so the load-all entries hide.
                if (replies.size() >= replyTotalCount) {
                    loadAllLayout.setVisibility(View.GONE);
                    noticeAdapter.setLoadAllVisibility(View.GONE);
                }
                // When loading is complete and the list is empty, the order toggle and end text
                // hide, and the divider goes only when nobody has praised. A non-empty list shows
                // the end text, and the order toggle only when there are at least two replies.
                if (replies.size() + getPageOffset() >= replyTotalCount) {
                    replyFooterView.setLoadMoreEnable(false);//不再加载
                    if (replies.size() == 0) {
                        if (noticeAdapter.bodyView != null) {
                            noticeAdapter.bodyView.setReplyOrderVisiable(View.GONE);
                        }
                        replyFooterView.setEndText("");
                        {
                            List<PraiseUser> praiseUsers = notice.getPraise_users();
                            if (praiseUsers == null || praiseUsers.isEmpty())
                                noticeAdapter.setDividerVisibility(View.GONE);
                        }
                    } else {
                        noticeAdapter.setDividerVisibility(View.VISIBLE);
                        if (replies.size() > 1) {
                            if (noticeAdapter.bodyView != null) {
                                noticeAdapter.bodyView.setReplyOrderVisiable(View.VISIBLE);
                            }
                        } else {
                            if (noticeAdapter.bodyView != null) {
                                noticeAdapter.bodyView.setReplyOrderVisiable(View.GONE);
                            }
                        }
                        replyFooterView.setEndText(getString(R.string.topiclist_code_thatall));
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (topicListView.getChildCount() >= topicListView.getCount()) {
                                    replyFooterView.setVisibility(View.GONE);
                                } else {
                                    replyFooterView.setVisibility(View.VISIBLE);
                                }
                            }

                        }, 200);
                    }
                } else {
                    replyFooterView.setLoadMoreEnable(true);
                }
            } else {
                String msg = result.getMsg();
                if (StringUtils2.isEmpty(msg)) {
                    msg = "评论加载失败";
                }
                ToastUtils2.showText(activity, msg);
            }
            // Marks the reply half of a refresh done. The refresh completes here only if the
            // notice half has already finished.
            if (refreshing) {
                repliesLoaded = true;
                if (noticeLoaded && repliesLoaded) {
                    refreshing = false;
                    noticeLoaded = false;
                    repliesLoaded = false;

                    topicListView.onRefreshComplete();
                }
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }
    }

    /**
     * 通知点赞处理
     */
    private class PraiseNoticeCallback implements TaskListener {

        /**
         * Marks the praise request in flight before it is sent. togglePraise checks this flag.
         */
        @Override
        public void onPreExecute() {
            praiseInProgress = true;
        }

        @Override
        public void onPostExecute(Object o) {
            // A result that arrives after the fragment is detached is dropped.
            if (!isAdded()) {
                return;
            }
            TData<String> result = (TData<String>) o;
            if (result.getResult() == 1) {
                // Adding a praise increments the count and puts the current user at the front of
                // the praisers. The puid must parse as an int.
                if (notice.getIsPraise() == 0) {
                    notice.setIsPraise(1);//1表示已赞
                    notice.setPraise_count(notice.getPraise_count() + 1);
                    PraiseUser praiseUser = new PraiseUser();
                    praiseUser.setPuid(Integer.parseInt(userInfo.getPuid()));
                    praiseUser.setUname(userInfo.getRealName());
                    List<PraiseUser> users = notice.getPraise_users();
                    if (users == null) {
                        users = new ArrayList<PraiseUser>();
                        notice.setPraise_users(users);
                    }
                    users.add(0, praiseUser);
                } else {
                    // Removing a praise decrements the count and takes out the first praiser whose
                    // puid matches the current user.
                    notice.setIsPraise(0);
                    notice.setPraise_count(notice.getPraise_count() - 1);
                    List<PraiseUser> users = notice.getPraise_users();

                    if (users != null) {
                        for (int i = 0; i < users.size(); i++) {
                            PraiseUser user = users.get(i);
                            if ((user.getPuid() + "").equals(userInfo.getPuid())) {
                                users.remove(i);
                                break;
                            }
                        }
                    }
                }
                if (notice.getIsPraise() == 0) {
                    praiseButton.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.group_unpraise), null, null, null);
                } else {
                    praiseButton.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.group_praised), null, null, null);
                }
                noticeBodyView.setPraiseUsers(notice);
                replyAdapter.notifyDataSetChanged();
                {
                    List<PraiseUser> praiseUsers = notice.getPraise_users();
                    if ((praiseUsers == null || praiseUsers.isEmpty()) && (replies == null || replies.isEmpty())) {
                        noticeAdapter.setDividerVisibility(View.VISIBLE);
                    }
                }
                noticeBodyView.setPraiseState(notice.getIsPraise());
                noticeBodyView.setPraiseCount(notice.getPraise_count());
                updatePraiseCount(notice.getPraise_count());
            } else {
                // Without a server message, the fallback text depends on the praise state, which
                // is unchanged after a failure.
                String msg = result.getErrorMsg();
                if (StringUtils2.isEmpty(msg)) {
                    if (notice.getIsPraise() == 0) {
                        msg = "点赞失败了";
                    } else {
                        msg = "取消点赞失败了";
                    }
                }
                ToastUtils2.showText(activity, msg);
            }
            praiseInProgress = false;
        }

        @Override
        public void onUpdateProgress(Object progress) {
        }
    }

    /**
     * 通知撤回处理
     */
    private final class RecallLoaderCallback implements LoaderManager.LoaderCallbacks {

        /**
         * Handles the recall result. On success it marks the notice recalled, hands it back to the
         * caller, and closes the screen.
         */
        @Override
        public void onLoadFinished(Loader loader, Object arg1) {
            TData<NoticeInfo> result = (TData<NoticeInfo>) arg1;
            handleRecallResult(loader, result);
        }

        @Override
        public Loader<TData<NoticeInfo>> onCreateLoader(int loaderId, Bundle args) {
            if (loaderId == LOADER_RECALL_NOTICE) {
                return new DepDataLoader<NoticeInfo>(activity, args, NoticeInfo.class, false);
            }
            return null;
        }

        public void handleRecallResult(Loader<TData<NoticeInfo>> loader, TData<NoticeInfo> result) {
            loaderManager.destroyLoader(LOADER_RECALL_NOTICE);
            loadingView.setVisibility(View.GONE);
            if (result.getResult() == 1) {
                NoticeInfo msg = result.getData();
                // Status is set to 1 locally. The logo is copied only when the response carries a
                // non-empty one.
                notice.setStatus(1);
                if (msg != null) {
                    if (!TextUtils.isEmpty(msg.getLogo()))
                        notice.setLogo(msg.getLogo());
                }
                Intent intent = new Intent();
                intent.putExtra("notice", notice);
                // The updated notice goes back as RESULT_OK, so the caller can update its list
                // without a reload.
                activity.setResult(Activity.RESULT_OK, intent);
                // 通知撤回成功后，关闭通知详情页面
                activity.finish();
                ToastUtils2.showText(activity, result.getMsg());
            } else {
                ToastUtils2.showText(activity, result.getErrorMsg());
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }
    }

    /**
     * Loads the notice through MsgLoader, where the payload is read from getMsg, not getData. A
     * loaded notice replaces the field and rebuilds the view.
     */
    private class NoticeLoaderCallback implements LoaderManager.LoaderCallbacks {

        @Override
        public void onLoadFinished(Loader loader, Object arg1) {
            TMsg<NoticeInfo> result = (TMsg<NoticeInfo>) arg1;
            handleNoticeResult(loader, result);
        }

        @Override
        public Loader<TMsg<NoticeInfo>> onCreateLoader(int loaderId, Bundle args) {
            if (loaderId == LOADER_NOTICE) {
                return new MsgLoader<NoticeInfo>(activity, args, NoticeInfo.class, false);
            }
            return null;
        }

        public void handleNoticeResult(Loader<TMsg<NoticeInfo>> loader, TMsg<NoticeInfo> result) {
            loaderManager.destroyLoader(LOADER_NOTICE);
            loadingView.setVisibility(View.GONE);
            if (result.getResult() == 1) {
                NoticeInfo loadedNotice = result.getMsg();
                if (loadedNotice != null) {
                    notice = loadedNotice;
                    showNotice();
                }
            } else {
                // Result -20 shows the reload view so the user can retry. Any other failure hides
                // the bottom bar. Both show a message.
                if (result.getResult() == -20) {
                    reloadView.setVisibility(View.VISIBLE);
                } else {
                    bottomBar.setVisibility(View.GONE);
                }
                String msg = result.getErrorMsg();
                if (StringUtils2.isEmpty(msg)) {
                    msg = typeStr + "内容加载失败了";
                }
                ToastUtils2.showText(activity, msg);
            }
            // While refreshing, it returns before ending the refresh if there is still no notice.
            // For source types without a reply list, or once replies have already arrived, both
            // flags reset and the refresh completes.
            if (refreshing) {
                noticeLoaded = true;
                if (notice == null) {
                    return;
                }
                if (notice.getSourceType() == 1000 || notice.getSourceType() == 4000 || repliesLoaded
                        || notice.getSourceType() == 4001 || notice.getSourceType() == 4002) {
                    refreshing = false;
                    noticeLoaded = false;
                    repliesLoaded = false;
                    topicListView.onRefreshComplete();
                }
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }
    }

    /**
     * Handles the pin toggle result. It flips the stored reply's top flag and sorts again, or
     * requests page 1 on the next load when the stored reply was already cleared.
     */
    private final class TopReplyLoaderCallback implements LoaderManager.LoaderCallbacks {
        TopicReply reply;

        @Override
        public void onLoadFinished(Loader loader, Object object) {
            TData<NoticeReplyTopResult> result = (TData<NoticeReplyTopResult>) object;
            handleTopResult(loader, result);
        }

        TopReplyLoaderCallback(TopicReply reply) {
            this.reply = reply;
        }

        @Override
        public Loader<TData<NoticeReplyTopResult>> onCreateLoader(int loaderId, Bundle args) {
            if (loaderId == LOADER_TOP_REPLY) {
                return new DepDataLoader<NoticeReplyTopResult>(activity, args, NoticeReplyTopResult.class, false);
            }
            return null;
        }

        public void handleTopResult(Loader<TData<NoticeReplyTopResult>> loader, TData<NoticeReplyTopResult> result) {
            loaderManager.destroyLoader(LOADER_TOP_REPLY);
            if (result.getResult() == 1) {
                // editReply is set just before the request and can be cleared in the meantime by
                // an editor result. In that case the next reply load restarts from page 1.
                if (editReply == null) {
                    forceFirstPage = true;
                } else {
                    // 1 - top flips 0 and 1, matching the pin or unpin request that was sent.
                    // Sorting moves the reply into or out of the pinned group.
                    editReply.setTop(1 - editReply.getTop());
                    sortReplies();
                    replyAdapter.notifyDataSetChanged();
                }
            } else {
                ToastUtils2.showText(activity, result.getErrorMsg());
            }
            loadingView.setVisibility(View.GONE);
            editReply = null;
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }
    }

    /**
     * Handles the target reply position lookup that runs before a reply-message launch shows
     * anything.
     */
    private final class ReplyPositionLoaderCallback implements LoaderManager.LoaderCallbacks {

        @Override
        public void onLoadFinished(Loader loader, Object arg1) {
            TData<ReplyPosition> result = (TData<ReplyPosition>) arg1;
            handlePositionResult(loader, result);
        }

        @Override
        public Loader<TData<ReplyPosition>> onCreateLoader(int loaderId, Bundle args) {
            if (loaderId == LOADER_REPLY_POSITION) {
                return new DepDataLoader<ReplyPosition>(activity, args, ReplyPosition.class, false);
            }
            return null;
        }

        public void handlePositionResult(Loader<TData<ReplyPosition>> loader, TData<ReplyPosition> result) {
            loaderManager.destroyLoader(LOADER_REPLY_POSITION);
            loadingView.setVisibility(View.GONE);
            if (result.getResult() == 1) {
                ReplyPosition replyPosition = result.getData();
                // The record sets the jump offset through getPageOffset. The notice is shown
                // directly if it was parceled, and fetched otherwise.
                NoticeDetailFragment.this.replyPosition = replyPosition.getRecord();
                if (notice != null) {
                    showNotice();
                } else {
                    loadNotice();
                }
            } else if (result.getResult() == -1) {
                // Result -1 means the target reply cannot be loaded. The deletion extras are
                // stored for the caller and the screen goes back.
                Bundle bundle = new Bundle();
                bundle.putBoolean("isDelete", true);
                bundle.putInt("replyId", replyId);
                bundle.putInt("msgId", msgId);
                resultIntent.putExtras(bundle);
                String msg = result.getErrorMsg();
                if (StringUtils2.isEmpty(msg)) {
                    msg = "加载失败";
                }
                ToastUtils2.showText(activity, msg);
                getActivity().onBackPressed();
            } else {
                reloadView.setVisibility(View.VISIBLE);

                // Replaces the reload view's usual listener, so a retry repeats the position
                // lookup, not a plain notice load.
                reloadView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        loadReplyPosition();
                    }
                });
                String msg = result.getErrorMsg();
                if (StringUtils2.isEmpty(msg)) {
                    msg = "加载失败";
                }
                ToastUtils2.showText(activity, msg);
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }
    }
}
