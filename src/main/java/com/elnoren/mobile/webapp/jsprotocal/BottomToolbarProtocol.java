/*
 * Presents a bottom toolbar of attachment tools for a web page and sends what the user picks back
 * to that page as JavaScript calls. The page's JSON config goes through parseConfig, which stores
 * the tool list and camera mode and then shows or hides the popup. Each tool click opens a picker
 * screen, either for an activity result (tagged with one of the REQUEST_ codes below) or through a
 * callback registered on a shared holder. onActivityResult and the callback fields turn each
 * result into a MediaDispatcher send or an invokeJs call. cameraMode, photoFile and selectedImages
 * are set when a tool opens and read again when its result arrives.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.elnoren.fanya.common.api.CourseUrls;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.ActivityLauncher;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.chat.ui.MyChatGroupsActivity;
import com.elnoren.mobile.clouddisk.CloudDiskCallback;
import com.elnoren.mobile.clouddisk.CloudPopupMenu;
import com.elnoren.mobile.clouddisk.ThirdCloudData;
import com.elnoren.mobile.clouddisk.ui.CloudFileListActivity;
import com.elnoren.mobile.clouddisk.ui.FileManagerActivity;
import com.elnoren.mobile.common.ExtraConstants;
import com.elnoren.mobile.downloadspecial.bean.ChildrenBean;
import com.elnoren.mobile.editor.widget.ActionItemDialog;
import com.elnoren.mobile.fanya.ui.SelectionHolder;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.branch.GroupSelector;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.note.ui.AudioRecordActivity;
import com.elnoren.mobile.note.ui.NoteLinkerActivity;
import com.elnoren.mobile.note.ui.NoteListFragment;
import com.elnoren.mobile.resource.ChapterCallback;
import com.elnoren.mobile.resource.ChapterSelectActivity;
import com.elnoren.mobile.resource.ChapterSelectionHolder;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.webapp.BottomTool;
import com.elnoren.mobile.webapp.BottomToolPopup;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.mobile.webapp.ToolInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.util.AppPaths;
import com.gartetor.util.DigestUtil;
import com.gartetor.common.ImageItem;
import com.gartetor.common.JsonParser;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ToastUtils2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 底部附件工具栏协议：按网页配置展示工具，并把所选内容回传给网页
 */
@JsProtocol(name = "CLIENT_SELECT_OPTION_BAR")
public class BottomToolbarProtocol extends BaseProtocol {

    /**
     * Request codes that onActivityResult tells apart by equality, so each must stay distinct from
     * the others and from any code the host activity uses itself.
     */
    public static final int REQUEST_NOTE = 65061;
    public static final int REQUEST_RESOURCE = 65062;
    private static final int REQUEST_CAMERA = 65057;
    private static final int REQUEST_ALBUM = 65058;
    private static final int REQUEST_CLOUD = 65063;
    private static final int REQUEST_WEB_VIEWER = 65064;
    private static final int REQUEST_WEB_LINK = 65065;
    private static int REQUEST_FILE_PICK = 65072;
    private static int REQUEST_VIDEO_CAPTURE = 65073;
    public static int REQUEST_IMAGE_CROP = 65074;
    private static final int REQUEST_UPLOAD_FILE = 65076;
    private static final int REQUEST_RECORD = 65077;
    private static final int REQUEST_GROUP = 65080;
    private static final int REQUEST_LINKER = 65079;
    private static final int REQUEST_CHAT_GROUP = 65078;


    /**
     * cameraMode values that change behaviour: 3 sends picked or shot images through the editor
     * first and allows up to imageMaxCount album picks; 7 uses the JCamera screen instead of the
     * system camera.
     */
    private static int CAMERA_MODE_SINGLE = 3;
    private static int CAMERA_MODE_JCAMERA = 7;
    /**
     * Timestamp-based name of the pending system-camera photo, set in openCamera.
     */
    private String photoFileName;
    /**
     * Output file handed to the system camera; the non-JCamera branch of the camera result reads
     * its path, so openCamera must run before that result arrives.
     */
    private File photoFile;
    /**
     * The popup from the latest showToolBar call; parseConfig dismisses it when the config does
     * not ask to show the bar.
     */
    private BottomToolPopup bottomToolPopup;
    /**
     * Album selection limit: imageMinCount (1) normally, imageMaxCount (9) only in camera mode 3.
     */
    private int imageMinCount = 1;
    private int imageMaxCount = 9;
    private int cameraMode;

    /**
     * Images of the current pick: passed to the album as its preselection, refilled by each camera
     * or album result, and cleared on a new config and after edited images are uploaded.
     */
    private ArrayList<ImageItem> selectedImages = new ArrayList<>();
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Tools from the last config that contained a "tools" array; when empty, showToolBar falls
     * back to defaultTools.
     */
    private List<BottomTool> toolList = new ArrayList<>();

    // 录音结果来源：1 为云空间
    private int cloudSourceMode = 0;


    public BottomToolbarProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * Reads the page's config JSON: "show" (1 shows the bar, anything else dismisses it), "camera"
     * (defaults to 0) and an optional "tools" array parsed with Gson. Empty config is ignored; any
     * parse failure is printed and leaves the earlier state.
     */
    @Override
    public void parseConfig(String config) {
        if (StringUtils2.isEmpty(config)) return;
        // A new config starts a fresh image selection, so the album's preselection never carries
        // over from an earlier page state.
        selectedImages.clear();
        try {
            JSONObject jSonObject = new JSONObject(config);
            int show = jSonObject.optInt("show");
            // Read before the tools are built, because createTool copies this value into the
            // default image and camera tools.
            cameraMode = jSonObject.optInt("camera", 0);
            JSONArray array = jSonObject.optJSONArray("tools");
            // Without a "tools" key the previous toolList is kept as it is, not cleared.
            if (array != null) {
                List<BottomTool> proList = JsonParser.getInstance().fromJson(array.toString(), new
                        com.google.gson.reflect.TypeToken<List<BottomTool>>() {
                        }.getType());
                toolList.clear();
                toolList.addAll(proList);
            }
            // For example, {"show":0} with an open popup just dismisses it, and {"show":1} with no
            // "tools" shows the earlier tools or the defaults.
            if (show == 1) {
                showToolBar();
            } else {
                if (bottomToolPopup != null)
                    bottomToolPopup.dismiss();
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * Builds the visible tool list, creates a new popup whose click listener routes each tool by
     * its name to an opener, and shows it over the web client.
     */
    protected void showToolBar() {
        List<BottomTool> mixTool = new ArrayList<>();
        // An empty configured list means the default eight tools; otherwise only configured names
        // this class recognises survive buildToolsFromConfig.
        if (toolList.isEmpty()) {
            mixTool = defaultTools();
        } else {
            mixTool = buildToolsFromConfig();
        }
        // A config whose tools all have unknown names yields an empty list, and then no popup is
        // created.
        if (mixTool == null || mixTool.isEmpty()) return;
        bottomToolPopup = new BottomToolPopup(false, true);
        bottomToolPopup.setToolClickListener(new BottomToolPopup.ToolClickListener() {
            @Override
            public void onToolClick(BottomTool bottomTool) {
                // Tool names are compared with the ToolType enum constant names, so a config name
                // must match a constant exactly to do anything.
                if (StringUtils2.isEqual(bottomTool.getName(), BottomTool.ToolType.cx_image.name())) {
                    // The clicked tool's own camera setting replaces the config-wide one; the
                    // album and the later result handling both read cameraMode.
                    cameraMode = bottomTool.getInfo().getCamera();
                    openAlbum();
                } else if (StringUtils2.isEqual(bottomTool.getName(), BottomTool.ToolType.cx_camera.name())) {
                    cameraMode = bottomTool.getInfo().getCamera();
                    // Mode 7 opens JCamera with a limit of 9 under REQUEST_CAMERA; every other
                    // mode opens the system camera, which saves to photoFile.
                    if (cameraMode == CAMERA_MODE_JCAMERA) {
                        mediaDispatcher.openJCamera(activity, 9, REQUEST_CAMERA);
                    } else {
                        openCamera();
                    }
                } else if (StringUtils2.isEqual(bottomTool.getName(), BottomTool.ToolType.cx_note.name())) {
                    openNotes();
                } else if (StringUtils2.isEqual(bottomTool.getName(), BottomTool.ToolType.cx_subscribe.name())) {
                    openLocalSelector();
                } else if (StringUtils2.isEqual(bottomTool.getName(), BottomTool.ToolType.cx_cloud.name())) {
                    openCloudFileList(bottomTool);
                } else if (StringUtils2.isEqual(bottomTool.getName(), BottomTool.ToolType.cx_video.name())) {
                    MediaDispatcher.chooseVideo(activity, REQUEST_FILE_PICK, REQUEST_VIDEO_CAPTURE);
                } else if (StringUtils2.isEqual(bottomTool.getName(), BottomTool.ToolType.cx_file.name())) {
                    openCloudDisk(bottomTool);
                } else if (StringUtils2.isEqual(bottomTool.getName(), BottomTool.ToolType.cx_record.name())) {
                    openRecorder(bottomTool);
                } else if (StringUtils2.isEqual(bottomTool.getName(), BottomTool.ToolType.cx_group.name())) {
                    openGroupSelector(bottomTool);
                } else if (StringUtils2.isEqual(bottomTool.getName(), BottomTool.ToolType.cx_organization_chat.name())) {
                    openChatGroups(bottomTool);
                } else if (StringUtils2.isEqual(bottomTool.getName(), BottomTool.ToolType.cx_copy_link.name())) {
                    openLinker();
                } else if (StringUtils2.isEqual(bottomTool.getName(), BottomTool.ToolType.cx_chapter.name())) {
                    dispatchTool(bottomTool);
                } else if (StringUtils2.isEqual(bottomTool.getName(), BottomTool.ToolType.cx_web.name())) {
                    // The default cx_web tool is recognised by its title, the localized
                    // attach_resource string, and opens the resource library; any other cx_web
                    // tool opens its own configured URL.
                    if (StringUtils2.isEqual(bottomTool.getInfo().getTitle(), activity.getString(R.string.attach_resource))) {
                        openDefaultWeb();
                    } else {
                        openWebViewer(bottomTool);
                    }
                }
                // Closes the bar after every click, whatever tool it was, unless the activity is
                // already finishing.
                if (activity != null && !activity.isFinishing())
                    bottomToolPopup.dismiss();

            }
        });
        // Without a web client the popup is built but never shown.
        if (webClient != null)
            bottomToolPopup.show(activity, webClient, mixTool);
    }

    /**
     * Chapter tool routing by info.showType: 1 opens the resource selector, 2 opens the course
     * chapter picker, any other value or missing info shows a dialog offering both.
     */
    private void dispatchTool(BottomTool bottomTool) {
        if (bottomTool.getInfo() != null) {
            if (bottomTool.getInfo().getShowType() == 1) {
                openResourceSelector();
            } else if (bottomTool.getInfo().getShowType() == 2) {
                openChapterPicker();
            } else {
                showEditorDialog();
            }
        } else {
            showEditorDialog();
        }
    }

    /**
     * The result of this picker comes back through SelectionHolder, not onActivityResult, so the
     * callback is set on the shared holder before the screen starts.
     */
    protected void openChapterPicker() {
        SelectionHolder.getInstance().setCallback(new SelectionHolder.SelectionCallback() {
            @Override
            public void onSelected(Course course, ArrayList<Knowledge> knowledges) {
                sendChapters(course, knowledges);
            }
        });
        Intent intent = new Intent(getContext(), ChapterSelectActivity.class);
        Bundle args = new Bundle();
        // Marks the launch as coming from the toolbar; "mode" is passed on to
        // ChapterSelectActivity unchanged.
        args.putInt("toolBar", 1);
        args.putInt("mode", 26929);
        intent.putExtras(args);
        ActivityLauncher.start(getContext(), intent);
    }

    /**
     * Builds the course JSON (id, imageurl, name, chapterList), where each chapter gets a
     * knowledge URL from CourseUrls, then sends it to the page as CLIENT_LESSON_CHOOSECHPATER.
     */
    private void sendChapters(Course course, ArrayList<Knowledge> knowledges) {
        try {
            JSONObject json = new JSONObject();
            JSONObject result = new JSONObject();
            json.put("id", course.id);
            json.put("imageurl", course.imageurl);
            json.put("name", course.name);
            JSONArray jsonArray = new JSONArray();
            // With null or empty knowledges the page still gets the course, with an empty
            // chapterList.
            if (knowledges != null && !knowledges.isEmpty()) {
                for (Knowledge knowledge : knowledges) {
                    JSONObject kJson = new JSONObject();
                    String urlAll = CourseUrls.getKnowledgeUrl("", course.id, knowledge.id,
                            0, 1, "false");
                    kJson.put("id", knowledge.id);
                    kJson.put("name", knowledge.name);
                    kJson.put("label", knowledge.label);
                    kJson.put("url", urlAll);
                    jsonArray.put(kJson);
                }
            }
            json.put("chapterList", jsonArray);
            // selectInfo holds the course JSON as a string, so the page must parse it a second
            // time.
            result.put("selectInfo", json.toString());
            invokeJs("CLIENT_LESSON_CHOOSECHPATER", result.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the resource selector in special-chapter mode for two fixed catalogue ids; its picks
     * arrive through chapterCallback.
     */
    public void openResourceSelector() {
        List<String> cataIds = new ArrayList<>();
        cataIds.add("100000001");
        cataIds.add("100000017");
        Intent intent = ResourceSelectorFragment.createChapterIntent(activity,
                ResourceSelectorFragment.OPEN_MODE.SPECIAL_CHAPTER.ordinal(), false, cataIds,
                null, 0, false);
        // startActivity gives no result code, so the shared ChapterSelectionHolder callback is the
        // only path back to this class and must be set before the launch.
        ChapterSelectionHolder.getInstance().setCallback(chapterCallback);
        activity.startActivity(intent);
    }


    /**
     * Lets the user choose between the special-chapter selector and the course chapter picker;
     * cancel does nothing.
     */
    private void showEditorDialog() {
        ActionItemDialog actionDialog = new ActionItemDialog(webClient, activity);
        actionDialog.setOnActionListener(new ActionItemDialog.OnActionListener() {
            @Override
            public void onSpecialChapter() {
                openResourceSelector();
            }

            @Override
            public void onCourseChapter() {
                openChapterPicker();
            }

            @Override
            public void onCancel() {

            }
        });
        actionDialog.show();
    }

    /**
     * Maps configured tools to display tools: each known name gets its fixed localized title and
     * icon name, overwriting any title or logo sent by the page, while other info fields such as
     * camera, limits and URL are kept.
     */
    private List<BottomTool> buildToolsFromConfig() {
        List<BottomTool> bottomTools = new ArrayList<>();
        for (BottomTool bottomTool : toolList) {
            if (StringUtils2.isEqual(bottomTool.getName(), BottomTool.ToolType.cx_camera.name())) {
                bottomTools.add(fillTool(bottomTool, bottomTool.getName(), activity.getString(R.string.attach_take_pic), "photograph_icon"));
            } else if (StringUtils2.isEqual(bottomTool.getName(), BottomTool.ToolType.cx_image.name())) {
                bottomTools.add(fillTool(bottomTool, bottomTool.getName(), activity.getString(R.string.attach_picture), "image_icon"));
            } else if (StringUtils2.isEqual(bottomTool.getName(), BottomTool.ToolType.cx_cloud.name())) {
                bottomTools.add(fillTool(bottomTool, bottomTool.getName(), activity.getString(R.string.attach_yun_pan), "item_att_cloud_file"));
            } else if (StringUtils2.isEqual(bottomTool.getName(), BottomTool.ToolType.cx_file.name())) {
                bottomTools.add(fillTool(bottomTool, bottomTool.getName(), activity.getString(R.string.attach_file), "item_att_file"));
            } else if (StringUtils2.isEqual(bottomTool.getName(), BottomTool.ToolType.cx_record.name())) {
                bottomTools.add(fillTool(bottomTool, bottomTool.getName(), activity.getString(R.string.attach_voice), "item_voice"));
            } else if (StringUtils2.isEqual(bottomTool.getName(), BottomTool.ToolType.cx_video.name())) {
                bottomTools.add(fillTool(bottomTool, bottomTool.getName(), activity.getString(R.string.attach_video), "item_chat_video"));
            } else if (StringUtils2.isEqual(bottomTool.getName(), BottomTool.ToolType.cx_subscribe.name())) {
                bottomTools.add(fillTool(bottomTool, bottomTool.getName(), activity.getString(R.string.attach_my), "item_chat_my"));
            } else if (StringUtils2.isEqual(bottomTool.getName(), BottomTool.ToolType.cx_note.name())) {
                bottomTools.add(fillTool(bottomTool, bottomTool.getName(), activity.getString(R.string.attach_note), "item_chat_note"));
            } else if (StringUtils2.isEqual(bottomTool.getName(), BottomTool.ToolType.cx_group.name())) {
                bottomTools.add(fillTool(bottomTool, bottomTool.getName(), activity.getString(R.string.attach_grouplist), "item_wechat"));
            } else if (StringUtils2.isEqual(bottomTool.getName(), BottomTool.ToolType.cx_organization_chat.name())) {
                bottomTools.add(fillTool(bottomTool, bottomTool.getName(), activity.getString(R.string.attach_chat_group), "item_chat_chat_group"));
            } else if (StringUtils2.isEqual(bottomTool.getName(), BottomTool.ToolType.cx_copy_link.name())) {
                bottomTools.add(fillTool(bottomTool, bottomTool.getName(), activity.getString(R.string.attach_linker), "item_chat_linkers"));
            } else if (StringUtils2.isEqual(bottomTool.getName(), BottomTool.ToolType.cx_chapter.name())) {
                bottomTools.add(fillTool(bottomTool, bottomTool.getName(), activity.getString(R.string.attach_select_chapter),
                        "item_zj_tools"));
            } else if (StringUtils2.isEqual(bottomTool.getName(), BottomTool.ToolType.cx_web.name())) {
                // cx_web tools are kept exactly as configured, so their title, logo and URL come
                // from the page.
                bottomTools.add(bottomTool);
            }
        }
        return bottomTools;
    }

    /**
     * Used when no tools are configured; cx_web here carries the attach_resource title, which is
     * what the click listener checks to open the default library.
     */
    protected List<BottomTool> defaultTools() {
        List<BottomTool> bottomTools = new ArrayList<>();
        bottomTools.add(createTool(BottomTool.ToolType.cx_subscribe.name(), activity.getString(R.string.attach_my), "item_chat_my"));
        bottomTools.add(createTool(BottomTool.ToolType.cx_cloud.name(), activity.getString(R.string.attach_yun_pan), "item_att_cloud_file"));
        bottomTools.add(createTool(BottomTool.ToolType.cx_file.name(), activity.getString(R.string.attach_file), "item_att_file"));
        bottomTools.add(createTool(BottomTool.ToolType.cx_image.name(), activity.getString(R.string.attach_picture), "image_icon"));
        bottomTools.add(createTool(BottomTool.ToolType.cx_camera.name(), activity.getString(R.string.attach_take_pic), "photograph_icon"));
        bottomTools.add(createTool(BottomTool.ToolType.cx_video.name(), activity.getString(R.string.attach_video), "item_chat_video"));
        bottomTools.add(createTool(BottomTool.ToolType.cx_note.name(), activity.getString(R.string.attach_note), "item_chat_note"));
        bottomTools.add(createTool(BottomTool.ToolType.cx_web.name(), activity.getString(R.string.attach_resource), "item_att_reslib"));
        return bottomTools;
    }

    /**
     * Builds a fresh tool; only image and camera tools take the current cameraMode, which is the
     * config's "camera" value when called from showToolBar.
     */
    private BottomTool createTool(String name, String title, String logo) {
        BottomTool bt = new BottomTool();
        bt.setName(name);
        ToolInfo toolInfo = new ToolInfo();
        toolInfo.setLogo(logo);
        toolInfo.setTitle(title);
        bt.setInfo(toolInfo);
        // Other tools keep whatever camera value a new ToolInfo has.
        if (StringUtils2.isEqual(name, BottomTool.ToolType.cx_image.name()) || StringUtils2.isEqual(name, BottomTool.ToolType.cx_camera.name())) {
            toolInfo.setCamera(cameraMode);
        }
        return bt;
    }

    /**
     * Changes the passed tool in place and returns it; a null tool yields an empty BottomTool with
     * no name, so the click listener ignores it.
     */
    private BottomTool fillTool(BottomTool bottomTool, String name, String title, String logo) {
        // Creates info only when it is missing, so page-supplied settings survive.
        if (bottomTool == null) return new BottomTool();
        bottomTool.setName(name);
        ToolInfo toolInfo = bottomTool.getInfo();
        if (toolInfo == null) toolInfo = new ToolInfo();
        toolInfo.setLogo(logo);
        toolInfo.setTitle(title);
        bottomTool.setInfo(toolInfo);
        return bottomTool;
    }

    /**
     * Opens the link screen; its result is turned into a web-share resource by sendWebShare.
     */
    private void openLinker() {
        Intent intent = new Intent(activity, NoteLinkerActivity.class);
        startForResult(intent, REQUEST_LINKER);
    }

    /**
     * Opens the chat group list in choice mode, with the tool's maxSelectLimitCount as "maxcount"
     * when info is present.
     */
    private void openChatGroups(BottomTool bottomTool) {
        Intent intent = new Intent(activity, MyChatGroupsActivity.class);
        intent.putExtra(ExtraConstants.EXTRA_FROM, ExtraConstants.FROM_CHAT_GROUPS);
        intent.putExtra("choiceModel", true);
        if (bottomTool.getInfo() != null) {
            intent.putExtra("maxcount", bottomTool.getInfo().getMaxSelectLimitCount());
        }
        startForResult(intent, REQUEST_CHAT_GROUP);
    }

    /**
     * The group selector returns through the groupCallback registered on the shared GroupSelector
     * before it opens.
     */
    private void openGroupSelector(BottomTool bottomTool) {
        GroupSelector.getInstance().setCallback(groupCallback);
        GroupSelector.open(activity, null, bottomTool.getInfo().getMaxSelectLimitCount());
    }

    /**
     * Forwards the chosen groups to MediaDispatcher, which sends them to the page with this
     * protocol.
     */
    private GroupSelector.GroupCallback groupCallback = new GroupSelector.GroupCallback() {
        @Override
        public void onGroupsSelected(List<Group> selectedGroups) {
            mediaDispatcher.sendGroups(selectedGroups, BottomToolbarProtocol.this);
        }
    };

    /**
     * 录音
     */
    private void openRecorder(BottomTool bottomTool) {
        // Passes the tool's "from" value to the recorder when the tool has info; the result comes
        // back under REQUEST_RECORD.
        Intent intent = new Intent(activity, AudioRecordActivity.class);
        Bundle bundle = new Bundle();
        if (bottomTool.getInfo() != null) {
            bundle.putInt("from", bottomTool.getInfo().getFrom());
        }
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, REQUEST_RECORD);
        // Turns off the transition animation when the recorder opens.
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Does the sending, uploading and editing for most results, always given this protocol for the
     * JavaScript reply.
     */
    private MediaDispatcher mediaDispatcher = new MediaDispatcher();

    /**
     * Opens the album with the current selection preselected and original-image choice enabled.
     */
    private void openAlbum() {
        Intent intent = new Intent();
        intent.setClass(activity, AlbumActivity.class);
        intent.putExtra("selectedBmp", selectedImages);
        intent.putExtra("canChooseOriginalImg", 1);
        // For example cameraMode 3 gives imgMaxSize 9, while cameraMode 0 or 7 gives 1.
        int maxSize = imageMinCount;
        if (cameraMode == CAMERA_MODE_SINGLE) {
            maxSize = imageMaxCount;
        }
        intent.putExtra("imgMaxSize", maxSize);
        activity.startActivityForResult(intent, REQUEST_ALBUM);
    }

    /**
     * Starts the system camera writing to a new file under the app root's topicimg folder; without
     * mounted external storage it shows a toast and stops.
     */
    private void openCamera() {
        // Written as getExternalStorageState().equals, so the state string is the receiver of the
        // comparison.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtils2.showToast(activity, R.string.msg_no_sdcard);
            return;
        }
        File appDir = new File(AppPaths.ROOT_PATH + "/topicimg/");
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //根据当前时间生成图片的名称
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String date = formatter.format(new Date());
        // The pattern gives 17 digits down to milliseconds, so two shots in the same millisecond
        // would share a name.
        photoFileName = date + ".jpg";
        //新建文件来保存图片
        photoFile = new File(appDir, photoFileName);
        Uri cameraUri = Uri.fromFile(photoFile);
        intent.putExtra("orientation", 0);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * Opens the note list in choice mode with up to 10 notes; the picks come back as
     * "listSelectedNote".
     */
    private void openNotes() {
        Intent intent = new Intent(activity, FragmentContainerActivity.class);
        intent.putExtra("fragment", NoteListFragment.class.getName());
        intent.putExtra("choiceModel", true);
        intent.putExtra("limitCount", 10);
        intent.putExtra(ExtraConstants.EXTRA_FROM, ExtraConstants.FROM_NOTES);
        activity.startActivityForResult(intent, REQUEST_NOTE);
    }

    /**
     * The selector intent can be null, and then nothing starts.
     */
    private void openLocalSelector() {
        Intent intent = ResourceSelectorFragment.createIntent(activity,
                ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT.ordinal(), false);
        if (intent != null)
            activity.startActivityForResult(intent, REQUEST_RESOURCE);
    }

    /**
     * Shows a menu with three sources: cloud disk list, web upload help page, and local files
     * through the file manager.
     */
    private void openCloudDisk(BottomTool bottomTool) {
        CloudPopupMenu cloudPopupMenu = new CloudPopupMenu(getContext(), webClient.getWebView());
        cloudPopupMenu.setPhoneFileVisible(true);
        cloudPopupMenu.showMode(1);
        cloudPopupMenu.setListener(new CloudDiskCallback() {
            @Override
            public void onSelectCloudDisk() {
                openCloudFileList(bottomTool);
            }

            @Override
            public void onSelectWebUpload() {
                openHelpWeb();
            }

            @Override
            public void onSelectLocalFile() {
                openFileManager();
            }
        });
    }

    /**
     * Mode 2 file manager with "/Upload-Files" as destination; the picked files come back as a
     * "data" parcelable list.
     */
    private void openFileManager() {
        Intent intent = new Intent(activity, FileManagerActivity.class);
        intent.putExtra("destination", "/Upload-Files");
        intent.putExtra("mode", 2);
        startForResult(intent, REQUEST_UPLOAD_FILE);
    }

    /**
     * Without tool info the cloud list opens with fixed limits and an empty supported-type list;
     * otherwise the limits, folder and title options and supported types come from the info.
     */
    private void openCloudFileList(BottomTool bottomTool) {
        if (bottomTool.getInfo() == null) {
            ArrayList<String> support = new ArrayList<>();
            CloudFileListActivity.launchWithFolder(getContext(), 1, 1, 0, support, REQUEST_CLOUD);
        } else {
            CloudFileListActivity.launchWithSupports(getContext(), 1, bottomTool.getInfo().getMaxSize(),
                    bottomTool.getInfo().getFolderEnable(), bottomTool.getInfo().getTitleClick(),
                    bottomTool.getInfo().getSupports(), REQUEST_CLOUD);
        }
    }

    /**
     * Opens the cloud disk web page without client tools; its "value" result is forwarded to the
     * page as CLIENT_WEB_EXTRAINFO.
     */
    private void openHelpWeb() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getCloudDiskWebUrl());
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        activity.startActivityForResult(intent, REQUEST_WEB_VIEWER);
    }

    /**
     * Needs a non-empty info URL, otherwise the click does nothing; the viewer gets the tool's
     * title and toolbar type.
     */
    private void openWebViewer(BottomTool bottomTool) {
        if (bottomTool.getInfo() == null || StringUtils2.isEmpty(bottomTool.getInfo().getUrl())) {
            return;
        }
        WebViewerParams params = new WebViewerParams();
        params.setUrl(bottomTool.getInfo().getUrl());
        params.setUseClientTool(1);
        params.setTitle(bottomTool.getInfo().getTitle());
        params.setToolbarType(bottomTool.getInfo().getToolbarType());
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        activity.startActivityForResult(intent, REQUEST_WEB_LINK);
    }

    /**
     * Passes url and useClientTool as plain extras rather than a WebViewerParams object, and
     * shares REQUEST_WEB_LINK with openWebViewer.
     */
    private void openDefaultWeb() {
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("url", ApiUrls.getResourceLibraryUrl());
        intent.putExtra("useClientTool", 1);
        activity.startActivityForResult(intent, REQUEST_WEB_LINK);
    }

    /**
     * Wraps a shared link's title, text, image and URL in a ResWeb, stores its JSON in a Resource
     * with a fixed catalogue id, and sends it like any other picked resource.
     */
    private void sendWebShare(Intent data) {
        String title = data.getStringExtra("title");
        String text = data.getStringExtra("text");
        String img = data.getStringExtra("img");
        String linker = data.getStringExtra("linker_url");
        ResWeb res = new ResWeb();
        res.setResTitle(title + "");
        res.setResContent(text + "");
        res.setResLogo(img + "");
        res.setResUrl(linker + "");
        res.setToolbarType(2);

        List<Resource> resources = new ArrayList<>();
        Resource r = new Resource();
        r.setCataid("100000015");
        // The key is a digest of the link with one trailing slash removed, so "a/b/" and "a/b" get
        // the same key.
        r.setKey(linker.lastIndexOf("/") == (linker.length() - 1) ? DigestUtil.digest(linker.substring(0,
                linker.length() - 1)) : DigestUtil.digest(linker));
        r.setContent(JsonParser.getGson().toJson(res, ResWeb.class));
        resources.add(r);

        mediaDispatcher.sendResources(resources, this);
    }

    /**
     * Routes each result by request code to the matching send; every branch does nothing unless
     * resultCode is RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base protocol sees every result first.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                selectedImages.clear();
                // Which branch runs depends on cameraMode as set at the last tool click, so a
                // cameraMode change between launch and result changes the handling.
                if (cameraMode == CAMERA_MODE_JCAMERA) {
                    JCameraResult jCameraResult = data.getParcelableExtra("data");
                    if (jCameraResult != null) {
                        // optMode 1 means JCamera returned images, which all go to the editor; any
                        // other value sends the recorded video.
                        if (jCameraResult.getOptMode() == 1) {
                            List<Uri> imageUris = jCameraResult.getImageUris();
                            if (imageUris == null || imageUris.isEmpty()) return;
                            for (Uri imageUri : imageUris) {
                                // Each image path is the URI's scheme-specific part, which is what
                                // ImageItem receives.
                                String path = imageUri.getSchemeSpecificPart();
                                ImageItem ii = new ImageItem();
                                ii.setImagePath(path);
                                selectedImages.add(ii);
                            }
                            // Edited images come back under REQUEST_IMAGE_CROP and are uploaded
                            // there.
                            mediaDispatcher.editImages(activity, selectedImages, REQUEST_IMAGE_CROP);
                        } else {
                            Uri videoUri = jCameraResult.getVideoUri();
                            mediaDispatcher.sendCameraVideo(activity, videoUri, CAMERA_MODE_JCAMERA, 0L,
                                    this);
                        }
                    }
                } else {
                    // System camera result: the single saved photo becomes the whole selection.
                    ImageItem image = new ImageItem();
                    image.setImagePath(photoFile.getPath());
                    selectedImages.add(image);
                    // Mode 3 edits before upload; other modes upload the photo straight away.
                    if (cameraMode == CAMERA_MODE_SINGLE) {
                        mediaDispatcher.editImages(activity, selectedImages, REQUEST_IMAGE_CROP);
                    } else {
                        mediaDispatcher.uploadImages(selectedImages, this);
                    }
                }
            }
        } else if (requestCode == REQUEST_ALBUM) {
            if (resultCode == Activity.RESULT_OK) {
                selectedImages.clear();
                // The album returns the full new selection, which replaces the old one; an empty
                // return in a mode other than 3 uploads an empty list.
                ArrayList<ImageItem> imageItems = (ArrayList<ImageItem>) data.getSerializableExtra("selectedBmp");
                if (imageItems != null && !imageItems.isEmpty()) {
                    selectedImages.addAll(imageItems);
                }
                // Same split as the camera: mode 3 goes through the editor, others upload at once.
                if (cameraMode == CAMERA_MODE_SINGLE) {
                    mediaDispatcher.editImages(activity, selectedImages, REQUEST_IMAGE_CROP);
                } else {
                    mediaDispatcher.uploadImages(selectedImages, this);
                }
            }
        } else if (requestCode == REQUEST_NOTE) {
            // Notes are sent even when none were picked, as an empty list.
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<Parcelable> selected = data.getParcelableArrayListExtra("listSelectedNote");
                ArrayList<Parcelable> noteIds = new ArrayList<>();
                if (selected != null && !selected.isEmpty()) {
                    noteIds.addAll(selected);
                }
                mediaDispatcher.sendNotes(activity, noteIds, this);
            }
        } else if (requestCode == REQUEST_RESOURCE) {
            // Resources are read from the "selectedResource" list inside the "data" bundle; a
            // missing bundle sends an empty list.
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle result = data.getBundleExtra("data");
                ArrayList<Resource> selected = new ArrayList<>();
                if (result != null) {
                    ArrayList<Resource> resources = result.getParcelableArrayList("selectedResource");
                    if (resources != null && !resources.isEmpty()) {
                        selected.addAll(resources);
                    }
                }
                mediaDispatcher.sendResources(selected, this);
            }
        } else if (requestCode == REQUEST_CLOUD) {
            // Cloud files come from "selectedCloudList" in the "data" bundle, with the same
            // empty-list fallback.
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle result = data.getBundleExtra("data");
                ArrayList<Parcelable> selected = new ArrayList<>();
                if (result != null) {
                    ArrayList<Parcelable> cloudFiles = result.getParcelableArrayList("selectedCloudList");
                    if (cloudFiles != null && !cloudFiles.isEmpty()) {
                        selected.addAll(cloudFiles);
                    }
                }
                mediaDispatcher.sendCloudFiles(selected, this);
            }
        } else if (requestCode == REQUEST_UPLOAD_FILE) {
            // Unlike the cloud list, an empty local-file result sends nothing and shows a failure
            // toast.
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<Parcelable> selected = data.getParcelableArrayListExtra("data");
                if (selected != null && !selected.isEmpty()) {
                    mediaDispatcher.sendCloudFiles(selected, this);
                } else {
                    ToastUtils2.showText(getContext(), "选择文件失败!");
                }
            }
        } else if (requestCode == REQUEST_WEB_VIEWER) {
            // The help web page's "value" string is passed to the page unchanged.
            if (resultCode == Activity.RESULT_OK) {
                invokeJs("CLIENT_WEB_EXTRAINFO", data.getStringExtra("value"));
            }
        } else if (requestCode == REQUEST_WEB_LINK) {
            if (resultCode == Activity.RESULT_OK) {
                invokeJs("CLIENT_WEB_EXTRAINFO", data.getStringExtra("value"));
            }
        } else if (requestCode == REQUEST_FILE_PICK) {
            // A gallery video arrives as the intent's data URI.
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = data.getData();
                mediaDispatcher.sendVideo(activity, uri, this);
            }
        } else if (requestCode == REQUEST_VIDEO_CAPTURE) {
            if (resultCode == Activity.RESULT_OK) {
                // A recorded video arrives as a URI string in "video_uri" and is parsed back to a
                // Uri.
                Uri uri = Uri.parse(data.getStringExtra("video_uri"));
                mediaDispatcher.sendVideo(activity, uri, this);
            }
        } else if (requestCode == REQUEST_IMAGE_CROP) {
            // The editor returns the edited images as one string; cameraMode tells
            // uploadEditedImages how to treat them.
            if (resultCode == Activity.RESULT_OK && data != null) {
                String stringExtra = data.getStringExtra("images");
                mediaDispatcher.uploadEditedImages(stringExtra, cameraMode, this);
                // Cleared after the upload starts, so the next album opens with nothing
                // preselected.
                selectedImages.clear();
            }
        } else if (requestCode == REQUEST_RECORD) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Mode 1 reads a cloud-disk audio item from "resultData"; any other value reads an
                // Attachment and sends it as JSON.
                if (cloudSourceMode == 1) {//云空间录音返回
                    ThirdCloudData audio = (ThirdCloudData) data.getExtras().getParcelable("resultData");
                    if (audio != null) {
                        mediaDispatcher.sendCloudAudio(audio, this);
                    }
                } else {//其他普通录音
                    // A missing attachment sends nothing.
                    Attachment audio = data.getParcelableExtra("attachment");
                    if (audio != null) {
                        String audioJson = JsonParser.getInstance().toJson(audio);
                        mediaDispatcher.sendAudio(audioJson, this);
                    }
                }
            }
        } else if (requestCode == REQUEST_CHAT_GROUP) {
            // A null list counts as zero and is still passed to sendChatGroups.
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<Parcelable> selectedItems = data.getParcelableArrayListExtra("selectedItems");
                int sizes = 0;
                if (selectedItems != null) {
                    sizes = selectedItems.size();
                }
                // Up to 10 groups are accepted; 11 or more show a toast and nothing is sent.
                if (sizes > 10) {
                    ToastUtils2.showText(activity, "选择群聊数最多为10");
                    return;
                }
                mediaDispatcher.sendChatGroups(selectedItems, this);
            }
        } else if (requestCode == REQUEST_LINKER) {
            // The link screen's extras are read by sendWebShare.
            if (resultCode == Activity.RESULT_OK && data != null) {
                sendWebShare(data);
            }
        }
    }

    /**
     * Receives picks from the special-chapter selector and sends them to the page as
     * CLIENT_OUTPUT_CHAPTER; an empty or null list sends nothing.
     */
    private ChapterCallback chapterCallback = new ChapterCallback() {
        @Override
        public void onChaptersSelected(List<ChildrenBean> chapterList, String ztid, String appInfo) {
            // Nothing is sent on an empty pick, so the page gets no reply in that case.
            if (null == chapterList || chapterList.isEmpty()) {
                return;
            }
            List<String> chapterIds = new ArrayList<>();
            for (int i = 0; i < chapterList.size(); i++) {
                chapterIds.add(chapterList.get(i).getId() + "");
            }
            try {
                // knowledgeids holds the chapter ids as a JSON array string, for example
                // ["12","15"], not as a nested array.
                String ids = JsonParser.getInstance().toJson(chapterIds);
                // appInfo must be JSON text; if parsing fails the exception is printed and nothing
                // is sent.
                JSONObject appJson = new JSONObject(appInfo);
                JSONObject result = new JSONObject();
                JSONObject jJsonObject = new JSONObject();
                jJsonObject.put("knowledgeids", ids);
                jJsonObject.put("ztid", ztid);
                // The page gets the same ztid under both "ztid" and "id".
                jJsonObject.put("id", ztid);
                jJsonObject.put("name", appJson.optString("appname"));
                jJsonObject.put("url", appJson.optString("appurl"));
                jJsonObject.put("logo", appJson.optString("logopath"));
                JSONArray chapterJsonArray = new JSONArray();
                for (ChildrenBean c : chapterList) {
                    JSONObject chapter = new JSONObject();
                    chapter.put("id", c.getId());
                    chapter.put("downUrl", c.getDownUrl());
                    chapter.put("name", c.getName());
                    chapter.put("chapterUrl", c.getChapterUrl());
                    chapterJsonArray.put(chapter);
                }
                jJsonObject.put("chapterList", chapterJsonArray);
                // As in sendChapters, selectInfo is a JSON string, not an object.
                result.put("selectInfo", jJsonObject.toString());
                invokeJs("CLIENT_OUTPUT_CHAPTER", result.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
}
