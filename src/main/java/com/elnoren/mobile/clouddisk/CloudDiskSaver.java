/*
 * Copies an attachment (a cloud-disk file, a video or a voice clip) into a chosen cloud-disk entry
 * over HTTP and reports the outcome as text. saveAttachment picks a save method by attachment
 * type. Each method starts a new thread that fetches a token; for video and voice it may also look
 * the file up to fill objectId2. It then posts a multipart form to the save URL. Results go
 * through the shared static Handler, so SaveResultListener.onResult runs on that handler's thread,
 * not on the worker.
 */
package com.elnoren.mobile.clouddisk;

import android.content.Context;
import android.os.Handler;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.note.bean.AttVideo;
import com.elnoren.mobile.note.bean.AttVoice;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.util.FileDownloader;
import com.gartetor.util.StringUtils2;

import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class CloudDiskSaver {
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that loads
     * this class, and every result callback runs there.
     */
    private static Handler handler = new Handler();
    private static CloudDiskSaver instance;
    
    /**
     * Builds the shared instance on first use. The second null check inside the lock stops a
     * thread that waited on the lock from building another one.
     */
    public static CloudDiskSaver getInstance(Context context){
        if(instance == null){
            synchronized (CloudDiskSaver.class) {
                if(instance == null){
                    instance = new CloudDiskSaver();
                }
            }
        }
        return instance;
    }
    
    /**
     * The user is read from LoginManager before the type check, and its puid goes into every save
     * form. A null attachment, a null payload for the matched type, or any type other than 18, 29
     * or 26 returns without a callback, so the caller hears nothing in those cases. The call does
     * not block, because the network work runs on the thread the chosen save method starts.
     */
    public void saveAttachment(Context context, Attachment att, CloudDiskFile1 cloudDiskFile, SaveResultListener listener){
        UserInfo user = LoginManager.getInstance(context).getCurrentUser();
        
        if(att != null){
            // Type 18 reads an AttCloudDiskFile from att_clouddisk, 29 reads an AttVideo and 26
            // reads an AttVoice. cloudDiskFile is the target, and its resid is sent as fldid.
            if(18 == att.getAttachmentType()){//附件保存到云盘
                AttCloudDiskFile cloudDisk = att.getAtt_clouddisk();
                if(cloudDisk == null){
                    return;
                }
                saveCloudDiskFile(user, cloudDisk, cloudDiskFile, listener);
                
            }else if(29 == att.getAttachmentType()){//视频保存到云盘
                AttVideo video = att.getAtt_video();
                if(video == null){
                    return;
                }
                saveVideoFile(user, video, cloudDiskFile, listener);
            }else if(26 == att.getAttachmentType()){//音频保存到云盘
                AttVoice voice = att.getAtt_voice();
                if(voice == null){
                    return;
                }
                saveVoiceFile(user, voice, cloudDiskFile, listener);
            }
        }
    }
    
    /**
     * Runs the voice save on a fresh thread in three steps: token request, optional lookup of the
     * stored object, then the multipart save. listener must be non-null, because every outcome,
     * exceptions included, is reported through it without a check.
     */
    private void saveVoiceFile(final UserInfo user, final AttVoice voice, final CloudDiskFile1 cloudDiskFile, final SaveResultListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The token reply must be JSON with a true "result" and a non-empty "_token".
                    // That token is passed to the lookup URL builder and also sent as the _token
                    // form part.
                    String verifyUserUrl = ApiUrls.getTokenUrl();
                    String verifyUserStr = FileDownloader.getString(verifyUserUrl);
                    // Each failure posts a message, but only the empty-reply branch stops here. A
                    // false "result" posts the same message.
                    if(StringUtils2.isEmpty(verifyUserStr)){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onResult("验证用户信息出错！");
                            }
                        });
                    }else{
                        JSONObject verifyResultJson = new JSONObject(verifyUserStr);
                        // optBoolean gives false when "result" is missing or not a boolean, which
                        // sends control to the verification-error branch at the end.
                        final boolean verifyResult = verifyResultJson.optBoolean("result");
                        if(verifyResult){
                            final String token = verifyResultJson.optString("_token");
                            if(StringUtils2.isEmpty(token)){
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onResult("验证用户信息出错！");
                                    }
                                });
                            }
                            
                            // The lookup runs only while objectId2 is empty. When the server
                            // reports the file as existing, its objectId is stored on this
                            // AttVoice object, so a later save of the same object skips the
                            // request.
                            if(StringUtils2.isEmpty(voice.getObjectId2())){
                                //查询文件是否存在
                                String objectid = voice.getObjectId();
                                String queryFileUrl = ApiUrls.getFileQueryUrl(user.getPuid(), objectid, token);
                                String queryFileStr = FileDownloader.getString(queryFileUrl);
                                // A null or non-JSON reply makes this constructor throw, which
                                // ends in the catch below with the generic save-failure message.
                                JSONObject queryFileResultJson = new JSONObject(queryFileStr);
                                boolean queryFileResult = queryFileResultJson.optBoolean("result");
                                if(queryFileResult){
                                    boolean exist = queryFileResultJson.optBoolean("exist");
                                    if(exist){
                                        String newObjectid = queryFileResultJson.optString("objectId");
                                        // optString gives "" when the reply has no objectId, and
                                        // that empty value then becomes objectId2.
                                        voice.setObjectId2(newObjectid);
                                    }else{
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                listener.onResult("文件不存在！");
                                            }
                                        });
                                    }
                                }
                            }
                            
                            String url = ApiUrls.getSaveToCloudUrl();
                            MultipartEntity mpe = new MultipartEntity();
                            // Form parts, all UTF-8 text: the user's puid, the target's resid as
                            // fldid, objectId2 as objectid, an optional fn and the token.
                            mpe.addPart("puid", new StringBody(user.getPuid(),
                                    Charset.forName("UTF-8")));
                            mpe.addPart("fldid", new StringBody(cloudDiskFile.getResid(),
                                    Charset.forName("UTF-8")));
                            mpe.addPart("objectid", new StringBody(voice.getObjectId2(),
                                    Charset.forName("UTF-8")));
                            String fileName = voice.getFileTitle();
                            if(!StringUtils2.isEmpty(fileName)){
                                // Appends the type only when the title has no dot anywhere. Title
                                // "memo" with type "amr" becomes "memo.amr", while "memo.mp3" or
                                // "v1.2 notes" are sent unchanged. An empty title leaves out the
                                // fn part.
                                if(fileName.lastIndexOf(".") == -1){
                                    fileName = fileName + "." + voice.getType();
                                }
                                mpe.addPart("fn", new StringBody(fileName,
                                        Charset.forName("UTF-8")));
                            }
                            // The token goes into the form here, while the lookup above got it as
                            // an argument of getFileQueryUrl.
                            mpe.addPart("_token", new StringBody(token,
                                    Charset.forName("UTF-8")));
                            
                            // The save reply must also be JSON, or the constructor throws into the
                            // catch.
                            String saveResult = FileDownloader.post(url, mpe);
                            JSONObject jsonSaveResult = new JSONObject(saveResult);
                            // A missing "result" reads as false and a missing "msg" as "". On
                            // success msg is passed on even when empty, while a failed save with
                            // no msg reports the generic save-failure text.
                            final boolean result = jsonSaveResult.optBoolean("result");
                            String msg = jsonSaveResult.optString("msg");
                            if(result){
                                final String finalMsg = msg;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onResult(finalMsg);
                                    }
                                });
                            }else{
                                if(StringUtils2.isEmpty(msg))
                                    msg = "保存文件失败";
                                final String finalMsg = msg;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onResult(finalMsg);
                                    }
                                });
                            }
                        }else{
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onResult("验证用户信息出错！");
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    // Any exception from the requests, JSON parsing or form building is only
                    // logged and reported as the generic save-failure message, not its cause.
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult("保存文件失败");
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Same flow as the voice save, with two differences: the lookup is skipped when the video
     * already has a resid, and that resid is sent as an extra fleid part.
     */
    private void saveVideoFile(final UserInfo user, final AttVideo video, final CloudDiskFile1 cloudDiskFile, final SaveResultListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String verifyUserUrl = ApiUrls.getTokenUrl();
                    String verifyUserStr = FileDownloader.getString(verifyUserUrl);
                    if(StringUtils2.isEmpty(verifyUserStr)){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onResult("验证用户信息出错！");
                            }
                        });
                    }else{
                        JSONObject verifyResultJson = new JSONObject(verifyUserStr);
                        final boolean verifyResult = verifyResultJson.optBoolean("result");
                        if(verifyResult){
                            final String token = verifyResultJson.optString("_token");
                            if(StringUtils2.isEmpty(token)){
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onResult("验证用户信息出错！");
                                    }
                                });
                            }
                            
                            // Both ids must be empty for the lookup. A video with a resid but no
                            // objectId2 skips it and is identified through fleid in the form.
                            if(StringUtils2.isEmpty(video.getObjectId2()) && StringUtils2.isEmpty(video.getResid())){
                                //查询文件是否存在
                                String objectid = video.getObjectId();
                                String queryFileUrl = ApiUrls.getFileQueryUrl(user.getPuid(), objectid, token);
                                String queryFileStr = FileDownloader.getString(queryFileUrl);
                                JSONObject queryFileResultJson = new JSONObject(queryFileStr);
                                boolean queryFileResult = queryFileResultJson.optBoolean("result");
                                if(queryFileResult){
                                    boolean exist = queryFileResultJson.optBoolean("exist");
                                    if(exist){
                                        // objectId2 set here is the field VideoPlayUrlTask reads
                                        // to poll conversion status when a video has no resid.
                                        String newObjectid = queryFileResultJson.optString("objectId");
                                        video.setObjectId2(newObjectid);
                                    }else{
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                listener.onResult("文件不存在！");
                                            }
                                        });
                                    }
                                }
                            }
                            
                            String url = ApiUrls.getSaveToCloudUrl();
                            MultipartEntity mpe = new MultipartEntity();
                            mpe.addPart("puid", new StringBody(user.getPuid(),
                                    Charset.forName("UTF-8")));
                            mpe.addPart("fldid", new StringBody(cloudDiskFile.getResid(),
                                    Charset.forName("UTF-8")));
                            mpe.addPart("objectid", new StringBody(video.getObjectId2(),
                                    Charset.forName("UTF-8")));
                            // fleid is added only when the video has a resid. objectid is always
                            // added.
                            if(!StringUtils2.isEmpty(video.getResid()))
                                mpe.addPart("fleid", new StringBody(video.getResid(),
                                        Charset.forName("UTF-8")));
                            String fileName = video.getFileTitle();
                            if(!StringUtils2.isEmpty(fileName)){
                                // Same dot rule as for voice: a title without any dot gets "." and
                                // the video type appended.
                                if(fileName.lastIndexOf(".") == -1){
                                    fileName = fileName + "." + video.getType();
                                }
                                mpe.addPart("fn", new StringBody(fileName,
                                        Charset.forName("UTF-8")));
                            }
                            mpe.addPart("_token", new StringBody(token,
                                    Charset.forName("UTF-8")));
                            
                            String saveResult = FileDownloader.post(url, mpe);
                            JSONObject jsonSaveResult = new JSONObject(saveResult);
                            final boolean result = jsonSaveResult.optBoolean("result");
                            String msg = jsonSaveResult.optString("msg");
                            if(result){
                                final String finalMsg = msg;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onResult(finalMsg);
                                    }
                                });
                            }else{
                                if(StringUtils2.isEmpty(msg))
                                    msg = "保存文件失败";
                                final String finalMsg = msg;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onResult(finalMsg);
                                    }
                                });
                            }
                        }else{
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onResult("验证用户信息出错！");
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult("保存文件失败");
                        }
                    });
                }
            }
        }).start();
        
    }

    /**
     * Saves a file that already lives on the cloud disk, so no lookup is made. fileId goes out as
     * objectid. The attachment's own puid, resid and name are added as sarepuid, fleid and fn,
     * each only when non-empty. Token handling, result reporting and exception handling match the
     * other two save methods.
     */
    private void saveCloudDiskFile(final UserInfo user, final AttCloudDiskFile cloudFile, final CloudDiskFile1 cloudDiskFile, final SaveResultListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String verifyUserUrl = ApiUrls.getTokenUrl();
                    String verifyUserStr = FileDownloader.getString(verifyUserUrl);
                    if(StringUtils2.isEmpty(verifyUserStr)){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onResult("验证用户信息出错！");
                            }
                        });
                    }else{
                        JSONObject verifyResultJson = new JSONObject(verifyUserStr);
                        final boolean verifyResult = verifyResultJson.optBoolean("result");
                        if(verifyResult){
                            final String token = verifyResultJson.optString("_token");
                            if(StringUtils2.isEmpty(token)){
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onResult("验证用户信息出错！");
                                    }
                                });
                            }

                            String url = ApiUrls.getSaveToCloudUrl();
                            MultipartEntity mpe = new MultipartEntity();
                            mpe.addPart("puid", new StringBody(user.getPuid(),
                                    Charset.forName("UTF-8")));
                            mpe.addPart("fldid", new StringBody(cloudDiskFile.getResid(),
                                    Charset.forName("UTF-8")));
                            // sarepuid carries the attachment's puid, sent alongside the current
                            // user's puid above.
                            if(!StringUtils2.isEmpty(cloudFile.getPuid()))
                                mpe.addPart("sarepuid", new StringBody(cloudFile.getPuid(),
                                        Charset.forName("UTF-8")));
                            mpe.addPart("objectid", new StringBody(cloudFile.getFileId(),
                                    Charset.forName("UTF-8")));
                            if(!StringUtils2.isEmpty(cloudFile.getResid()))
                                mpe.addPart("fleid", new StringBody(cloudFile.getResid(),
                                        Charset.forName("UTF-8")));
                            if(!StringUtils2.isEmpty(cloudFile.getName()))
                                mpe.addPart("fn", new StringBody(cloudFile.getName(),
                                        Charset.forName("UTF-8")));
                            mpe.addPart("_token", new StringBody(token,
                                    Charset.forName("UTF-8")));

                            // As in the other methods, a missing result counts as failure, and a
                            // failure with an empty msg becomes the generic save-failure text.
                            String saveResult = FileDownloader.post(url, mpe);
                            JSONObject jsonSaveResult = new JSONObject(saveResult);
                            final boolean result = jsonSaveResult.optBoolean("result");
                            String msg = jsonSaveResult.optString("msg");
                            if(result){
                                final String finalMsg = msg;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onResult(finalMsg);
                                    }
                                });
                            }else{
                                if(StringUtils2.isEmpty(msg))
                                    msg = "保存文件失败";
                                final String finalMsg = msg;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onResult(finalMsg);
                                    }
                                });
                            }
                        }else{
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onResult("验证用户信息出错！");
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    // The listener gets only the fixed failure text, never the exception or its
                    // cause.
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult("保存文件失败");
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Receives text on the Handler's thread: the server's msg, or fixed text for a failed token
     * check, a file the lookup did not find, or an exception.
     */
    public interface SaveResultListener{
        public void onResult(String message);
    }
}
