/*
 * Runs one round of note synchronisation off the main thread and reports the outcome through
 * EventBus: a sticky start event before the work and a sticky result event after it. The
 * background step checks network and login, then pulls the server's version list page by page,
 * pushes each locally edited note, and finally downloads the notes that are newer on the server in
 * batches. The shared success field collects failures from every step, and the saved last-update
 * time only moves forward when the whole round succeeded. Media uploads are handed to the upload
 * managers through a Handler, and pending media keep a note from being committed this round.
 */
package com.elnoren.mobile.note;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import androidx.annotation.RequiresApi;
import android.text.TextUtils;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.chat.manager.ChatSyncManager;
import com.elnoren.mobile.chat.manager.VideoUploadManager;
import com.elnoren.mobile.chat.manager.VoiceUploadManager;
import com.elnoren.mobile.common.ExtraConstants;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.UploadAttachment;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.dao.NoteDao;
import com.elnoren.mobile.note.dao.NoteImageDao;
import com.elnoren.mobile.note.event.NoteBookChangedEvent;
import com.elnoren.mobile.note.event.NoteStatusEvent;
import com.elnoren.mobile.note.event.NoteSyncResultEvent;
import com.elnoren.mobile.note.event.NoteSyncStartEvent;
import com.elnoren.mobile.note.ui.NoteConstants;
import com.elnoren.mobile.common.PrefsUtil;
import com.elnoren.mobile.pref.ProgressMultipartEntity2;
import com.elnoren.video.log.Logger2;
import com.gartetor.cache.ImageCache;
import com.gartetor.common.JsonParser;
import com.gartetor.util.BitmapUtil;
import com.gartetor.util.FileDownloader;
import com.gartetor.util.StringUtil;
import com.gartetor.util.ActivityUtils;
import com.tencent.smtt.sdk.CookieManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 笔记同步线程
 */
public class NoteSyncTask extends AsyncTask<String, Void, String> {

    public static final String COMMIT_NOTE_TYPE = "type_commit_note";
    public static final String COMMIT_NOTEBOOK_TYPE = "type_commit_notebook";

    public static boolean syncing = false;

    private Context context;
    private NoteDao noteDao;
    private NoteImageDao noteImageDao;
    private NoteBookDao notebookDao;

    private static final int MAX_IMAGE_SIZE = 1920;
    private static final String LAST_UPDATE_TIME_KEY = "note_last_update_time";
    private static final int PAGE_SIZE = 10;
    /**
     * Server-side high-water mark for the version query; loaded from preferences at the start of
     * pullNotes, replaced by the last page's value, and written back only on full success.
     */
    private long lastUpdateTime;
    /**
     * Starts true and is only ever cleared by the steps below (paging, pushNote, fetchNotesByCids,
     * fetchInBatches), so one failure anywhere makes the whole round report false.
     */
    private boolean success = true;

    /**
     * Bound to the looper of the thread that constructs the task; pushNote posts media enqueue
     * calls to it so they run there rather than on the background thread.
     */
    private Handler handler = new Handler();

    /**
     * DAO instances are fetched once here and reused by every sync step of this task.
     */
    public NoteSyncTask(Context context) {
        this.context = context;
        noteDao = NoteDao.getInstance(context);
        noteImageDao = NoteImageDao.getInstance(context);
        notebookDao = NoteBookDao.getInstance(context);
    }

    /**
     * Posted sticky so a screen that subscribes after the sync has started still learns that it is
     * running; showResult removes it again.
     */
    @Override
    protected void onPreExecute() {
        EventBus.getDefault().postSticky(new NoteSyncStartEvent(System.currentTimeMillis()));
    }

    @Override
    protected String doInBackground(String... params) {
        // Locking on the Context means two tasks built with the same Context object run their
        // syncs one after the other, not side by side; the params are not used.
        synchronized (context) {
            return trySync();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        showResult(result);
    }

    /**
     * Turns the string result into a boolean for subscribers: only the exact text "true" counts as
     * success, so null, empty or "false" all post a failed result.
     */
    protected void showResult(String result) {
        if (StringUtil.isEmpty(result)) {
            Logger2.log("结果异常");
        } else {
            Logger2.log(result);
        }
        EventBus.getDefault().postSticky(new NoteSyncResultEvent(null, System.currentTimeMillis(), TextUtils.equals("true", result)));
        // Clearing the sticky start event after posting the result keeps late subscribers from
        // seeing a sync that has already ended.
        EventBus.getDefault().removeStickyEvent(NoteSyncStartEvent.class);
    }


    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    /**
     * Returns the text "true" or "false"; a missing network or a guest or empty user id fails at
     * once without any request.
     */
    private String trySync() {
        if (!FileDownloader.isNetworkAvailable(context)) {
            return "false";
        }
        String userId = ApiUrls.getUserId(context);
        if (TextUtils.isEmpty(userId) || "guest".equals(userId)) {
            return "false";
        }

        if (!pullNotes()) {
            return "false";
        }

        return "true";
    }

    /**
     * Same guest test as trySync, repeated between network steps so that a logout during the sync
     * stops the remaining requests.
     */
    private boolean isLoggedIn() {
        String userId = ApiUrls.getUserId(context);
        return !(TextUtils.isEmpty(userId) || "guest".equals(userId));
    }

    /**
     * Filters the server's version list in place and returns the cids that must be downloaded. A
     * cid that is also in the local pending-upload list is dropped, because pushNote will send the
     * local edit. A server deletion drops the entry and removes any stored copy. What remains is
     * compared with the stored notes and dropped when the server version is not newer. Example:
     * versions [A v3, B deleted, C v5], pending [A], stored C at v5 gives A dropped, B dropped and
     * deleted locally, C added then removed since 5 <= 5, so nothing is fetched.
     */
    private List<String> collectCidsToFetch(List<NoteVersion> versions, List<Note> localNotes) {
        List<String> comparedCids = new ArrayList<>();
        for (int i = 0; i < versions.size(); i++) {
            NoteVersion version = versions.get(i);

            boolean notSaved = true;
            for (Note localNote : localNotes) {
                if (TextUtils.equals(version.getNoteCid(), localNote.getCid())) {
                    notSaved = false;
                    // Removing from the list being walked shifts the later entries down one place,
                    // so the index is stepped back to avoid skipping the next version.
                    versions.remove(version);
                    i--;
                    break;
                }
            }

            if (notSaved) {
                // A deleted flag of 1 means the note is gone on the server; it is not fetched, and
                // the local row, if any, is removed right here.
                if (1 == version.getDeleted()) {
                    versions.remove(version);
                    i--;
                    // 本地有没有需要删除的，删除之
                    Note n = noteDao.getNote(version.getNoteCid());
                    if (n != null) noteDao.deleteNote(n);
                } else {
                    comparedCids.add(version.getNoteCid());
                }
            }
        }

        // Notes with these cids that are already in the local store; cids with no stored note stay
        // in the returned list and will be downloaded.
        List<Note> comparedNotes = noteDao.getNotesByCids(comparedCids);
        if (!comparedNotes.isEmpty()) {
            for (int i = 0; i < versions.size(); i++) {
                NoteVersion version = versions.get(i);
                for (Note comparedNote : comparedNotes) {
                    if (TextUtils.equals(version.getNoteCid(), comparedNote.getCid())) {
                        // Equal or older server versions need no download; the cid is taken out of
                        // both lists so only strictly newer versions remain.
                        if (version.getVersion() <= comparedNote.getVersion()) {
                            versions.remove(version);
                            comparedCids.remove(version.getNoteCid());
                            i--;
                        }
                        break;
                    }
                }
            }
        }
        return comparedCids;
    }

    /**
     * Stores a note received from the server, then records its images through cacheImages.
     */
    private void saveNote(Note note) {
        if (note == null) return;
        noteDao.saveNote(note);
        //保存图片
        cacheImages(note);
    }

    /**
     * Writes the notes downloaded by fetchNotesByCids into the local store; a null or empty list
     * counts as success.
     */
    private boolean uploadNotes(List<Note> notes) {
        if (notes == null || notes.isEmpty()) return true;
        return noteDao.saveNotes(notes);
    }

    /**
     * Drives the whole round in a fixed order: page through server versions, push local edits,
     * then fetch newer server notes. The pending list is read before paging because
     * collectCidsToFetch uses it to skip notes with local edits. The time mark is saved only if
     * every step left success set, so a failed round repeats the same query next time.
     */
    private boolean pullNotes() {
        List<Note> toUploadedNotes = noteDao.getLocalNotes();
        List<String> toFetchedCids = new ArrayList<>();
        // The preference key ends with the puid, so each account keeps its own time mark; 0 on the
        // first sync asks for every version.
        lastUpdateTime = (Long) PrefsUtil.get(context, LAST_UPDATE_TIME_KEY + LoginManager.getInstance(context).getPuid(), 0L);
        boolean flag = true;
        // Starts at one page and is replaced by the server's page count after each good response,
        // so the loop runs as long as the server reports more pages.
        int pageCount = 1;
        for (int i = 0; i < pageCount; i++) {
            if (!isLoggedIn()) {
                flag = false;
                break;
            }
            // Asks for versions changed since lastUpdateTime, page i + 1, with up to 500 entries
            // per page.
            String url = ApiUrls.getNoteVersionsUrl(context, lastUpdateTime + "", (i + 1) + "", "500");
            try {
                String s = FileDownloader.getString(url);
                if (!TextUtils.isEmpty(s)) {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.optInt("result", 0) != 0) {
                        Type type = parameterizedType(TNoteListData.class, NoteVersion.class);
                        TNoteListData<NoteVersion> listData = (TNoteListData<NoteVersion>) JsonParser.getInstance().fromJson(jsonObject.optString("data"), type);
                        if (listData != null) {
                            if (listData.getList() != null) {
                                List<String> list = collectCidsToFetch(listData.getList(), toUploadedNotes);
                                if (!list.isEmpty()) toFetchedCids.addAll(list);
                            }
                            // Example: a first response with pageCount 3 lets the loop go on to i
                            // = 1 and i = 2.
                            pageCount = listData.getPageCount();
                            // Only the final page carries the time mark that is kept; a failed
                            // page leaves the earlier value in place.
                            if (i + 1 == pageCount) {
                                lastUpdateTime = listData.getLastUpdateTime();
                            }
                            continue;
                        }
                    }
                    // Reached when the body has a zero result or no parsable data; the loop still
                    // moves on to the next index instead of stopping.
                    flag = false;
                } else {
                    flag = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                flag = false;
            }

        }
        // A failure while paging does not stop the push and fetch steps below; it only makes the
        // round report false.
        success = success && flag;

        // 上传数据
        for (Note note : toUploadedNotes) {
            // Each pending note is pushed one at a time; a logout stops the loop and fails the
            // round.
            if (!isLoggedIn()) {
                success = false;
                break;
            }
            pushNote(note);
        }

        // check notes
        fetchInBatches(toFetchedCids);

        // Saving the mark only on success means notes that failed to sync are offered again by the
        // next version query.
        if (success)
            PrefsUtil.put(context, LAST_UPDATE_TIME_KEY + LoginManager.getInstance(context).getPuid(), lastUpdateTime);
        return success;
    }

    /**
     * Splits the cids into groups of PAGE_SIZE and downloads each group with one request. Example:
     * 23 cids gives 3 groups of 10, 10 and 3.
     */
    private void fetchInBatches(List<String> cids) {
        if (cids == null || cids.isEmpty()) return;
        List<String> batches = new ArrayList<>();
        int size = cids.size();
        // Ceiling division, so a partly filled last group still gets its own request.
        int pageCount = (size % PAGE_SIZE == 0) ? size / PAGE_SIZE : size / PAGE_SIZE + 1;
        for (int i = 0; i < pageCount; i++) {
            StringBuilder sb = new StringBuilder();
            int index = i + 1;
            int endi = index * PAGE_SIZE > size ? size : index * PAGE_SIZE;
            for (int j = i * PAGE_SIZE; j < endi; j++) {
                // Each group becomes one comma-separated string with a trailing comma, such as
                // "a,b,c,".
                sb.append(cids.get(j)).append(",");
            }
            if (sb.length() > 0) {
                batches.add(sb.toString());
            }
        }
        for (String batch : batches) {
            // Checked before each group so a logout stops further downloads and fails the round.
            if (!isLoggedIn()) {
                success = false;
                break;
            }
            fetchNotesByCids(batch);
        }
    }

    /**
     * Posts one comma-separated cid group as the noteCids form field and saves the returned notes.
     * An empty reply or missing data clears success at once; a zero result or bad JSON clears it
     * through flag.
     */
    private void fetchNotesByCids(String cids) {
        String url = ApiUrls.getNoteListUrl(context, "", "", 1, 10, 1000);
        List<BasicNameValuePair> paramList = new ArrayList<>();
        BasicNameValuePair pair = new BasicNameValuePair("noteCids", cids);
        paramList.add(pair);
        String ret = FileDownloader.post(url, paramList);
        boolean flag = true;
        if (TextUtils.isEmpty(ret)) {
            success = false;
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(ret);
            if (jsonObject.optInt("result", 0) != 0) {
                Type type = parameterizedType(TNoteListData.class, Note.class);
                TNoteListData<Note> listData = (TNoteListData<Note>) JsonParser.getInstance().fromJson(jsonObject.optString("data"), type);
                if (listData == null) {
                    success = false;
                    return;
                }
                // Success of this group now depends on the local save of the returned list.
                flag = uploadNotes(listData.getList());
            } else {
                flag = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            flag = false;
        }
        success = flag && success;
    }

    /**
     * Sends one locally edited note to the server and applies the server's answer to the local
     * store. Status 0 is what an accepted commit sets, so those notes are in step and are skipped,
     * as are status 5, the excluded cid and guests. Status 2 is a deletion: only puid, cid and
     * delete=1 are sent. Any voice or video attachment still waiting for upload postpones the
     * commit.
     */
    private void pushNote(Note note) {
        int status = note.getEditStatus();
        if (5 == status) return;
        if (0 == status) return;
        String cid = note.getCid();
        if (TextUtils.equals(cid, NoteConstants.EXCLUDED_NOTE_CID)) return;
        if (LoginManager.getInstance(context).isGuest()) return;

        // 不存在的note，修复关联
        if (!TextUtils.isEmpty(note.getRelationId()) || cid.length() != 36) {
            note.setRelationId("");
            if (cid.length() != 36) {
                noteDao.deleteNote(note);
                note.setCid(UUID.randomUUID().toString());
                cid = note.getCid();
            }
            noteDao.saveNote(note);
        }

        // Status 0 on the event marks the note as syncing; code 1 or 2 is posted after the commit.
        ChatSyncManager.getInstance().onSyncStart(note.getCid());
        EventBus.getDefault().post(new NoteStatusEvent(note.getCid(), 0));

        // 语音视频附件上传
        boolean hasPendingMedia = false;
        ArrayList<Attachment> attachments = note.getAttachment();
        if (attachments != null && !attachments.isEmpty()) {
            for (final Attachment attachment : attachments) {
                // Type 26 holds a voice attachment; it is skipped when it already has an object id
                // or has no local file to send.
                if (attachment.getAttachmentType() == 26) {
                    if (!TextUtils.isEmpty(attachment.getAtt_voice().getObjectId2())
                            || TextUtils.isEmpty(attachment.getAtt_voice().getLocal_Path())) {
                        continue;
                    }
                    final UploadAttachment upload = new UploadAttachment();
                    upload.setAttachment(attachment);
                    upload.setIsUploaded(0);
                    upload.setId(note.getCid());
                    upload.setFrom(ExtraConstants.FROM_NOTE);
                    upload.setAttachmentType(26);
                    // The enqueue runs on the handler's thread, not on this background thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            VoiceUploadManager.getInstance(context).enqueue(upload);
                        }
                    });
                } else if (attachment.getAttachmentType() == 29) {
                    // Type 29 holds a video attachment, checked the same way against its object id
                    // and file path.
                    if (!TextUtils.isEmpty(attachment.getAtt_video().getObjectId2())
                            || TextUtils.isEmpty(attachment.getAtt_video().getFile_path())) {
                        continue;
                    }
                    final UploadAttachment upload = new UploadAttachment();
                    upload.setAttachment(attachment);
                    upload.setIsUploaded(0);
                    upload.setId(note.getCid());
                    upload.setFrom(ExtraConstants.FROM_NOTE);
                    upload.setAttachmentType(29);
                    handler.post(new Runnable() {
                        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                        @Override
                        public void run() {
                            // The network type is read when the runnable runs; on a mobile network
                            // the video is not queued.
                            if (!FileDownloader.isMobileNetwork(context))
                                VideoUploadManager.getInstance(context).enqueueUpload(upload);
                        }
                    });
                } else {
                    continue;
                }
                // Set for every voice or video upload posted above; attachments of other types
                // never reach this line.
                hasPendingMedia = true;
            }
        }

        // 待语音视频上传完毕，不发布该同步任务
        if (hasPendingMedia) {
            // The note stays pending and the round reports false, so it is offered again in a
            // later sync once its media carry object ids.
            success = false;
            return;
        }

        // 图片上传
        boolean uploadSucess = uploadPictures(note);
        // Images are uploaded before the commit so their server URLs can be sent with the note;
        // the result is kept on the note as 1 or 0.
        note.setPicture_uploaded(uploadSucess ? 1 : 0);

        ApiUrls.getUserId(context);
        String puid = LoginManager.getInstance(context).getPuid();
        String notebookCid = note.getNotebookCid();
        String title = note.getTitle();
        String content = note.getContent();
        int top = note.getTop();

        // The content is parsed again here to split its images into those with a server URL and
        // those without.
        ContentItems contentItems = new ContentItems(context);
        contentItems.setContentText(note.getContent());
        List<NoteImage> imgs4Url = contentItems.getNoteImages();
        List<NoteImage> imgs4Upload;

        HttpPost httpPost;
        HttpResponse httpResponse;
        DefaultHttpClient httpClient;
        HttpParams httpParams;
        int statusCode;
        // Starts at 2, the failure code; only a result of 1 in the reply moves it to 1.
        int code = 2;

        // Connect timeout is 18 seconds and read timeout 30 seconds.
        httpClient = new DefaultHttpClient();
        httpParams = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 18000);
        HttpConnectionParams.setSoTimeout(httpParams, 30000);
        HttpProtocolParams.setUserAgent(httpParams, FileDownloader.USER_AGENT);

        HttpContext httpContext = new BasicHttpContext();
        String  url = ApiUrls.getNoteCommitUrl();
        ProgressMultipartEntity2 ms = new ProgressMultipartEntity2(new ProgressMultipartEntity2.ProgressListener() {
            @Override
            public void onProgress(long num) {

            }
        });

        // These names and values go into the URL query; title, content, attachment and files_url
        // go in the multipart body as UTF-8 text.
        List<String> params = new ArrayList<>();
        List<String> values = new ArrayList<>();
        if (!StringUtil.isEmpty(puid)) {
            params.add("puid");
            values.add(puid);
        }
        if (!StringUtil.isEmpty(cid)) {
            params.add("cid");
            values.add(cid);
        }

        // Field values are only sent for edits; a deletion carries just puid, cid and the delete
        // flag.
        if (status != 2) {
            params.add("version");
            values.add(note.getVersion() + "");
            if (!StringUtil.isEmpty(notebookCid)) {
                params.add("notebookCid");
                values.add(notebookCid);
            } else {
                // A note without a notebook is sent with notebook cid "0".
                params.add("notebookCid");
                values.add("0");
            }
            if (!StringUtil.isEmpty(title)) {
                ms.addPart("title", textPart(title));
            } else {
                ms.addPart("title", textPart(""));
            }
            if (!StringUtil.isEmpty(content)) {
                ms.addPart("content", textPart(content));
            } else {
                ms.addPart("content", textPart(""));
            }
            if (note.getAttachments() != null) {
                ms.addPart("attachment", textPart(note.getAttachments()));
            } else {
                ms.addPart("attachment", textPart(""));
            }
            params.add("top");
            values.add(top + "");
            params.add("sort");
            values.add(note.getSort() + "");
        }
        // 1 for a deletion (status 2), otherwise 0.
        params.add("delete");
        values.add(note.getEditStatus() == 2 ? 1 + "" : 0 + "");

        url = url + ActivityUtils.buildQuery(params.toArray(new String[params.size()]), values.toArray(new Object[values.size()]));
        httpPost = new HttpPost(url);
        FileDownloader.addHeaders(httpPost);
        try {

            CookieManager cookieManager = CookieManager.getInstance();
            // The cookie is read from the Tencent X5 WebView cookie store for the commit URL and
            // sent on the request.
            String cookieUIC = cookieManager.getCookie(url);
            httpPost.addHeader("Cookie", cookieUIC);
            String cookie_CX = cookieManager.getCookie(ApiUrls.getCookieDomainUrl());

            if (status != 2) {
                imgs4Upload = new ArrayList<>();
                if (imgs4Url != null && imgs4Url.size() > 0) {
                    // Maps each image code to its server URL; images that have no URL yet are set
                    // aside instead of being put in this map.
                    JSONObject imgsJson = new JSONObject();
                    for (NoteImage imgObj : imgs4Url) {
                        if (TextUtils.isEmpty(imgObj.getImgUrl())) {
                            imgs4Upload.add(imgObj);
                            continue;
                        }
                        imgsJson.put(imgObj.getCode(), imgObj.getImgUrl());
                    }
                    ms.addPart("files_url", textPart(imgsJson.toString()));
                } else {
                    ms.addPart("files_url", textPart(""));
                }
            }
            httpPost.setEntity(ms);

            httpResponse = httpClient.execute(httpPost, httpContext);
            statusCode = httpResponse.getStatusLine().getStatusCode();

            // A non-200 reply posts failure code 2 and returns at once, so the status event and
            // sync callback at the end of the method are not sent again.
            if (statusCode != HttpStatus.SC_OK) {
                code = 2;
                if (statusCode != 200)
                    Logger2.log(getClass().toString(), "url:" + url + " status:" + httpResponse.getStatusLine());
                success = false;
                EventBus.getDefault().post(new NoteStatusEvent(note.getCid(), code));// 这里应该反馈上传失败
                ChatSyncManager.getInstance().onSyncFailed("");
                return;
            }
            String result = EntityUtils.toString(httpResponse.getEntity());
            // An empty body is a failure, but the sync manager is told the note finished, not that
            // it failed.
            if (TextUtils.isEmpty(result)) {
                success = false;
                EventBus.getDefault().post(new NoteStatusEvent(note.getCid(), 2));
                ChatSyncManager.getInstance().onSyncFinish(note.getCid());
                return;
            }
            JSONObject noteObj = new JSONObject(result);
            // Only a result of 1 is an acceptance; the reply's action then says how the local copy
            // must change.
            if (noteObj.optInt("result", 0) == 1) {
                code = 1;
                JSONObject data = noteObj.optJSONObject("data");

                // No action means the commit was taken as sent; the note takes the server's
                // version and update time, and the returned image list is recorded.
                String action = data.optString("action");
                if (TextUtils.isEmpty(action)) {
                    int version = data.optInt("version");
                    long lastUpdateTime = data.optLong("updateTime");
                    note.setVersion(version);
                    note.setUpdateTime(lastUpdateTime);
                    saveNoteImages(data.optJSONArray("imgs"));
                    // An accepted note is in step with the server; an accepted deletion leaves the store.
                    if (status == 2) {
                        // Marking edit status 0 on the saved copy is what makes the next round
                        // skip this note in pushNote.
                        noteDao.deleteNote(note);
                    } else {
                        note.setEditStatus(0);
                        noteDao.saveNote(note);
                    }
                } else if ("update".equals(action)) {
                    // "update" means the server holds a different copy; it replaces the local one
                    // through saveNote, which stores it and records its images.
                    String noteStr = data.optString("note");
                    Note noteObj2 = JsonParser.getInstance().fromJson(noteStr, Note.class);
                    if (noteObj2 != null && !TextUtils.isEmpty(noteObj2.getCid())) {
                        // The upload flag from this round is kept on the server's copy.
                        noteObj2.setPicture_uploaded(note.getPicture_uploaded());
                        saveNote(noteObj2);
                    }
                } else if ("delete".equals(action)) {
                    noteDao.deleteNote(note);
                } else if ("check".equals(action)) {
                    String nbCid = note.getNotebookCid();
                    if (!notebookDao.notebookExists(nbCid)) {
                        noteDao.deleteNote(note);
                    }
                }
            } else {
                String errorMsg = noteObj.optString("errorMsg");
                code = 2;
            }
            // Sent for any parsed reply, accepted or not, so notebook views can refresh the count
            // and contents for this note.
            NoteBookChangedEvent event = new NoteBookChangedEvent();
            event.setNoteCid(note.getCid());
            EventBus.getDefault().postSticky(event);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            // Aborting the request releases its connection.
            httpPost.abort();
            success = false;
        } catch (IOException e) {
            e.printStackTrace();
            httpPost.abort();
            success = false;
        } catch (JSONException e) {
            e.printStackTrace();
            success = false;
        }

        // Final status for the note: 1 when accepted, 2 otherwise, with the matching finish or
        // failed callback.
        EventBus.getDefault().post(new NoteStatusEvent(note.getCid(), code));
        if (code == 1) {
            ChatSyncManager.getInstance().onSyncFinish(note.getCid());
        } else {
            ChatSyncManager.getInstance().onSyncFailed("");
        }
        // A reply that parsed but was not accepted still fails the round.
        success = success && code == 1;
    }

    /**
     * Parses each entry of a server image array into a NoteImage and passes it to cacheImage,
     * which records it in the image store; an empty or null array does nothing.
     */
    private void saveNoteImages(JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() == 0) return;
        List<NoteImage> imgs = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject imgJson = jsonArray.optJSONObject(i);
            NoteImage noteImg = JsonParser.getInstance().fromJson(imgJson.toString(), NoteImage.class);
            noteImg = cacheImage(noteImg);
            if (noteImg != null) imgs.add(noteImg);
        }
    }

    /**
     * Uploads, one request each, every content image that has no server URL but does have a local
     * path. Returns true when there is nothing to upload or the note is a deletion; a failed image
     * sets the result false while the remaining images are still tried. Images the server accepts
     * are recorded through saveNoteImages.
     */
    private boolean uploadPictures(Note note) {
        ContentItems contentItems = new ContentItems(context);
        contentItems.setContentText(note.getContent());
        List<NoteImage> imgs4Url = contentItems.getNoteImages();
        if (imgs4Url.isEmpty()) return true;
        List<NoteImage> imgs4Upload;
        boolean suc = true;

        if (note.getEditStatus() != 2) {
            imgs4Upload = new ArrayList<>();
            if (imgs4Url != null && imgs4Url.size() > 0) {
                for (NoteImage imgObj : imgs4Url) {
                    if (TextUtils.isEmpty(imgObj.getImgUrl())) {
                        imgs4Upload.add(imgObj);
                    }
                }
            }
            if (imgs4Upload.isEmpty()) return true;

            while (imgs4Upload.size() > 0) {
                NoteImage img = imgs4Upload.get(0);
                imgs4Upload.remove(0);
                // An image with neither URL nor local path cannot be sent and is dropped without
                // counting as a failure.
                if (TextUtils.isEmpty(img.getLocalPath())) continue;

                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpParams httpParams = httpClient.getParams();
                HttpConnectionParams.setConnectionTimeout(httpParams, 18000);
                HttpConnectionParams.setSoTimeout(httpParams, 30000);
                HttpProtocolParams.setUserAgent(httpParams, FileDownloader.USER_AGENT);
                HttpContext httpContext = new BasicHttpContext();

                String puid = LoginManager.getInstance(context).getPuid();
                StatusLine statusLine;
                HttpResponse httpResponse;
                int statusCode;
                String url = ApiUrls.getNoteImageUploadUrl();
                ProgressMultipartEntity2 ms = new ProgressMultipartEntity2(new ProgressMultipartEntity2.ProgressListener() {
                    @Override
                    public void onProgress(long num) {

                    }
                });

                List<String> params = new ArrayList<>();
                List<String> values = new ArrayList<>();
                if (!StringUtil.isEmpty(puid)) {
                    params.add("puid");
                    values.add(puid);
                }

                // Only puid goes into the query; the image itself is the multipart "files" part.
                url = url + ActivityUtils.buildQuery(params.toArray(new String[params.size()]), values.toArray(new Object[values.size()]));
                HttpPost httpPost = new HttpPost(url);
                FileDownloader.addHeaders(httpPost);

                try {
                    CookieManager cookieManager = CookieManager.getInstance();
                    String cook = cookieManager.getCookie(url);
                    httpPost.addHeader("Cookie", cook);

                    ContentBody body;
                    // An original upload sends the file bytes as they are, labelled JPEG and named
                    // by the image code; otherwise imagePart decodes, shrinks, rotates and
                    // re-encodes it.
                    if (img.isUploadOriginal()) {
                        body = new FileBody(new File(img.getLocalPath()), img.getCode(), "image/jpeg", null);
                    } else {
                        body = imagePart(img.getCode(), img.getLocalPath());
                    }
                    // A null body comes from imagePart when decoding fails or runs out of memory;
                    // that image is marked failed and the loop moves on.
                    if (body != null) {
                        ms.addPart("files", body);
                    } else {
                        suc = false;
                        continue;
                    }

                    httpPost.setEntity(ms);
                    httpResponse = httpClient.execute(httpPost, httpContext);
                    statusLine = httpResponse.getStatusLine();
                    statusCode = statusLine.getStatusCode();
                    if (statusCode == HttpStatus.SC_OK) {
                        String result = EntityUtils.toString(httpResponse.getEntity());
                        if (!TextUtils.isEmpty(result)) {
                            JSONObject noteObj = new JSONObject(result);
                            // A result of 1 carries the stored image records, which are saved so
                            // later parses of the content find their URLs.
                            if (noteObj.optInt("result", 0) == 1) {
                                JSONArray json = noteObj.optJSONArray("data");
                                saveNoteImages(json);
                            } else {
                                suc = false;
                            }
                        } else {
                            suc = false;
                        }
                    } else if (statusCode == 200) {

                    } else {
                        Logger2.log(getClass().toString(), "url:" + url + " status:" + statusLine);
                        suc = false;
                    }
                } catch (IOException e) {
                    suc = false;
                    e.printStackTrace();
                } catch (JSONException e) {
                    suc = false;
                    e.printStackTrace();
                }
            }
        }
        return suc;
    }

    /**
     * Builds a ParameterizedType by hand so JsonParser can deserialize a generic wrapper such as
     * TNoteListData<NoteVersion>, which a plain Class object cannot express. A null owner type
     * marks a top-level class.
     */
    static ParameterizedType parameterizedType(final Class raw, final Type... args) {
        return new ParameterizedType() {
            public Type getRawType() {
                return raw;
            }
            public Type[] getActualTypeArguments() {
                return args;
            }
            public Type getOwnerType() {
                return null;
            }
        };
    }

    // 有没有从内容中解析出没有上传过的图片
    public boolean hasUnloadedImages(Note n) {
        // True as soon as one image parsed from the content lacks a server URL; a null list gives
        // false.
        List<NoteImage> imgs = n.getAllImgsFromContent(context);
        if (imgs != null) {
            for (NoteImage noteImg : imgs) {
                if (TextUtils.isEmpty(noteImg.getImgUrl()))
                    return true;
            }
        }
        return false;
    }

    /**
     * Records each image listed on the note through cacheImage; a null note or list does nothing.
     */
    public void cacheImages(Note note) {
        if (note == null) return;
        List<NoteImage> imgList = note.getImgs();
        if (imgList != null) {
            for (NoteImage img : imgList) {
                cacheImage(img);
            }
        }
    }

    /**
     * Saves an image record under its code and returns it when its file still has to be
     * downloaded, or null when a local file already exists. Example: a new code with URL U and no
     * stored record takes the cache path for U, is saved, and is returned unless a file is already
     * at that path. A null image or empty code returns null without saving.
     */
    private NoteImage cacheImage(NoteImage img) {
        if (img == null || TextUtils.isEmpty(img.getCode())) return null;
        NoteImage noteImg = noteImageDao.getByCode(img.getCode());
        if (noteImg != null) {
            // When the URL has changed, the incoming record keeps the stored local path and
            // replaces the stored record.
            if (!TextUtils.equals(img.getImgUrl(), noteImg.getImgUrl())) {
                img.setLocalPath(noteImg.getLocalPath());
                noteImageDao.saveImage(img);
            } else {
                // With the same URL the stored record is used, so its saved local path is what
                // gets checked below.
                img = noteImg;
            }
            String localPath = img.getLocalPath();
            if (!TextUtils.isEmpty(localPath)) {
                File f = new File(localPath);
                // An existing file at the recorded path means nothing has to be downloaded.
                if (f.isFile()) return null;
            }
        }
        // Otherwise the path is derived from the image URL by ImageCache, and the record is saved
        // with that path.
        String localPath = ImageCache.getCachePath(img.getImgUrl());
        img.setLocalPath(localPath);
        File f = new File(localPath);
        noteImageDao.saveImage(img);
        if (!f.isFile()) {
            return img;
        }
        return null;
    }

    /**
     * Wraps text as a UTF-8 multipart body; if the charset is rejected the exception is printed
     * and null is returned.
     */
    private ContentBody textPart(String data) {
        StringBody stringBody = null;
        try {
            stringBody = new StringBody(data, Charset.forName("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return stringBody;
    }

    /**
     * Turns a local image into a JPEG body named by its code: decode at reduced size, cap the
     * shorter side, rotate upright by the EXIF angle, compress. Returns null when decoding runs
     * out of memory or yields no bitmap.
     */
    private ContentBody imagePart(String imageCode, String localPath) {
        Bitmap bitmap;
        try {
            bitmap = decodeSampledBitmap(localPath);
        } catch (OutOfMemoryError e) {
            // On running out of memory the error is logged, a garbage collection is requested and
            // no body is returned, so the caller marks this image failed.
            Logger2.log("TopicUploadTask", "out of memory");
            System.gc();
            return null;
        }

        // Caps the shorter side at MAX_IMAGE_SIZE; null passes through and ends the method.
        bitmap = scaleBitmap(bitmap);
        if (bitmap == null) {
            return null;
        }

        // Pixels are turned by the EXIF angle so the uploaded JPEG no longer depends on the
        // orientation tag.
        int rotation = readExifRotation(localPath);
        if (rotation > 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // The unrotated bitmap is recycled once the rotated copy exists, so only one full-size
            // bitmap is kept.
            bitmap.recycle();
            bitmap = rotateBitmap;
        }
        // The bytes are copied into the body before the bitmap is recycled.
        ByteArrayOutputStream baos = compressToJpeg(bitmap);
        ByteArrayBody bab = new ByteArrayBody(baos.toByteArray(), imageCode);
        bitmap.recycle();
        try {
            baos.flush();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bab;
    }

    /**
     * Maps the EXIF orientation tag to a clockwise angle of 90, 180 or 270 degrees; a normal or
     * any other tag value, a missing file, or a read error gives 0.
     */
    public static int readExifRotation(String path) {
        int exifRotation = 0;
        try {
            File f = new File(path);
            if (f != null && f.isFile() && f.exists()) {
                ExifInterface exifInterface = new ExifInterface(path);
                // A photo without the tag reads as normal orientation and so gets 0.
                int ot = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch (ot) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        exifRotation = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        exifRotation = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        exifRotation = 270;
                        break;
                    default:
                        exifRotation = 0;
                        break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return exifRotation;
    }

    /**
     * Decodes the image at a reduced size chosen from its shorter side. Example: 6000 by 4000
     * gives 4000 / 1920 = 2 and decodes at 3000 by 2000; 4000 by 3000 gives 3000 / 1920 = 1, so it
     * decodes at full size. A square image takes the width branch.
     */
    public Bitmap decodeSampledBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the width and height and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int width = options.outWidth;
        int height = options.outHeight;
        int inSimpleSize = 1;
        // The factor comes from the shorter side by integer division, so a shorter side up to 3839
        // pixels is decoded at full size and left to scaleBitmap.
        if (height < width) {
            if (height > MAX_IMAGE_SIZE) {
                inSimpleSize = (int) height / MAX_IMAGE_SIZE;
            }
        } else {
            if (width > MAX_IMAGE_SIZE) {
                inSimpleSize = (int) width / MAX_IMAGE_SIZE;
            }
        }

        options.inJustDecodeBounds = false;
        // The second pass decodes real pixels with the chosen factor.
        options.inSampleSize = inSimpleSize;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return BitmapFactory.decodeFile(path, options);
    }


    /**
     * Shrinks the bitmap so its shorter side is at most MAX_IMAGE_SIZE: landscape by height,
     * portrait or square by width. Example: 3000 by 2000 is scaled to a height of 1920; a smaller
     * bitmap is returned as it is.
     */
    private Bitmap scaleBitmap(Bitmap bitmap) {
        if (bitmap == null)
            return null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        if (height < width) {//横屏
            if (height > MAX_IMAGE_SIZE) {
                bitmap = BitmapUtil.scaleByHeight(bitmap, MAX_IMAGE_SIZE);
            }
        } else {

            if (width > MAX_IMAGE_SIZE) {
                bitmap = BitmapUtil.scaleByWidth(bitmap, MAX_IMAGE_SIZE);
            }
        }
        return bitmap;
    }

    /**
     * Encodes as JPEG at quality 80 into memory; imagePart copies the bytes into the upload body
     * and closes the stream.
     */
    private ByteArrayOutputStream compressToJpeg(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        return baos;
    }
}
