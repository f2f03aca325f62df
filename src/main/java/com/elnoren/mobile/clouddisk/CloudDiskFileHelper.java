/*
 * Classifies cloud-disk and local files by the text after the last dot of their name, either
 * choosing a drawable icon or answering whether a file is a picture, video, audio, slide or
 * document file. It also converts file records between the cloud-disk bean, YunPan, Attachment,
 * imported-file info and Resource forms. Every method is static and keeps no state; the only
 * outside lookups are drawable ids through ResourceUtils and the current user through
 * LoginManager. Several converters share a parent-path rule: when a record has an object id and
 * its parent path is empty or lacks the text "objectId", the path becomes a JSON object holding
 * that id. parseSelectedFiles turns picker output into beans, which toYunPan, toResource and
 * toAttachments then accept.
 */
package com.elnoren.mobile.clouddisk;

import android.content.Context;

import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.mobile.resource.ResourceUtils;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.forward.ForwardHelper;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.common.JsonParser;
import com.gartetor.util.StringUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields. Apart from the current user read in createFromImport, each result depends only
 * on the arguments and the given Context.
 */
public class CloudDiskFileHelper {

    /**
     * 获取文件图标
     *
     * @param context
     * @param bean
     * @return
     */
    public static int getFileIconRes( Context context,  CloudDiskFile1 bean) {
        String name = bean.getName();
        // lastIndexOf gives -1 when there is no dot, so the substring starts at 0 and the whole
        // name becomes the suffix. For example, "README" yields "README" and ends at the default
        // icon, "photo.JPG" yields "JPG", and a name ending in a dot yields "" and takes the blank
        // branch. A null name throws here.
        String fileSuffix = name.substring(name.lastIndexOf(".") + 1, name.length());
        int icon = 0;
        if (StringUtils2.isBlank(fileSuffix)) {
            icon = ResourceUtils.getDrawableId(context, "ic_default_file");
        } else {
            // Branches are tried top to bottom and the first match wins. The slide, word, archive,
            // pdf, epub, spreadsheet, txt and pdz checks compare the raw suffix, while the
            // picture, video and audio checks lower-case it first. So "a.PNG" gets the picture
            // icon, but "a.PDF" reaches the final else and gets the default icon.
            if (StringUtils2.isEqual("ppt", fileSuffix) || StringUtils2.isEqual("pptx", fileSuffix)) {
                icon = ResourceUtils.getDrawableId(context, "ic_ppt_file");
            } else if (StringUtils2.isEqual("doc", fileSuffix) || StringUtils2.isEqual("docx", fileSuffix)) {
                icon = ResourceUtils.getDrawableId(context, "ic_word_file");
            } else if (StringUtils2.isEqual("rar", fileSuffix) || StringUtils2.isEqual("zip", fileSuffix)) {
                icon = ResourceUtils.getDrawableId(context, "ic_rar_file");
            } else if (StringUtils2.isEqual("jpg", fileSuffix.toLowerCase()) || StringUtils2.isEqual("png", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("jpeg", fileSuffix.toLowerCase()) || StringUtils2.isEqual("psd", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("tiff", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("gif", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("bmp", fileSuffix.toLowerCase())) {
                icon = ResourceUtils.getDrawableId(context, "ic_picture_file");
            } else if (StringUtils2.isEqual("mp4", fileSuffix.toLowerCase()) || StringUtils2.isEqual("3gp", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("avi", fileSuffix.toLowerCase()) || StringUtils2.isEqual("rmvb", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("rm", fileSuffix.toLowerCase()) || StringUtils2.isEqual("asf", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("divx", fileSuffix.toLowerCase()) || StringUtils2.isEqual("mpg", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("mpeg", fileSuffix.toLowerCase()) || StringUtils2.isEqual("mpe", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("mkv", fileSuffix.toLowerCase()) || StringUtils2.isEqual("vob", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("flv", fileSuffix.toLowerCase()) || StringUtils2.isEqual("m4v", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("mov", fileSuffix.toLowerCase()) || StringUtils2.isEqual("f4v", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("wmv", fileSuffix.toLowerCase())) {
                icon = ResourceUtils.getDrawableId(context, "ic_video_file");
            } else if (StringUtils2.isEqual("mp3", fileSuffix.toLowerCase()) || StringUtils2.isEqual("wav", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("ogg", fileSuffix.toLowerCase()) || StringUtils2.isEqual("amr", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("mp3pro", fileSuffix.toLowerCase()) || StringUtils2.isEqual("ra", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("rma", fileSuffix.toLowerCase()) || StringUtils2.isEqual("real", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("midi", fileSuffix.toLowerCase()) || StringUtils2.isEqual("mid", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("mod", fileSuffix.toLowerCase()) || StringUtils2.isEqual("flac", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("ape", fileSuffix.toLowerCase()) || StringUtils2.isEqual("aac", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("aiff", fileSuffix.toLowerCase()) || StringUtils2.isEqual("m4a", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("wav", fileSuffix.toLowerCase()) || StringUtils2.isEqual("wma", fileSuffix.toLowerCase())) {
                icon = ResourceUtils.getDrawableId(context, "ic_audio_file");
            } else if (StringUtils2.isEqual("pdf", fileSuffix)) {
                icon = ResourceUtils.getDrawableId(context, "ic_pdf_file");
            } else if (StringUtils2.isEqual("epub", fileSuffix)) {
                icon = ResourceUtils.getDrawableId(context, "ic_epub_file");
            } else if (StringUtils2.isEqual("xlsx", fileSuffix) || StringUtils2.isEqual("xls", fileSuffix)
                    || StringUtils2.isEqual("xlsm", fileSuffix) || StringUtils2.isEqual("xltm", fileSuffix)
                    || StringUtils2.isEqual("xlsb", fileSuffix)) {
                icon = ResourceUtils.getDrawableId(context, "ic_excel_file");
            } else if (StringUtils2.isEqual("txt", fileSuffix)) {
                icon = ResourceUtils.getDrawableId(context, "ic_txt_file");
            } else if (StringUtils2.isEqual("pdz", fileSuffix)) {
                icon = ResourceUtils.getDrawableId(context, "ic_pdz_file");
            } else {
                // Also reached by names without a dot whose whole text matches no list, and by
                // upper-case forms of the case-sensitive groups.
                icon = ResourceUtils.getDrawableId(context, "ic_default_file");
            }
        }
        // The value is whatever ResourceUtils.getDrawableId returns for the chosen drawable name;
        // this method adds no fallback of its own.
        return icon;
    }

    /**
     * 判断是否是ppt文件
     *
     * @param bean
     * @return
     */
    public static boolean isPptFile( CloudDiskFile1 bean) {
        String name = bean.getName();
        // Only "ppt" and "pptx" in exact lower case count, because the suffix is not lower-cased
        // here, so "deck.PPTX" returns false.
        String fileSuffix = name.substring(name.lastIndexOf(".") + 1, name.length());
        if (!StringUtils2.isBlank(fileSuffix)) {
            if (StringUtils2.isEqual("ppt", fileSuffix) || StringUtils2.isEqual("pptx", fileSuffix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否是图片文件
     *
     * @param bean
     * @return
     */
    public static boolean isImageFile( CloudDiskFile1 bean) {
        String name = bean.getName();
        // The suffix is lower-cased before each comparison, so "IMG.JPG" returns true; only jpg,
        // png, jpeg, gif and bmp are accepted.
        String fileSuffix = name.substring(name.lastIndexOf(".") + 1, name.length());

        if (!StringUtils2.isBlank(fileSuffix)) {
            if (StringUtils2.isEqual("jpg", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("png", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("jpeg", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("gif", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("bmp", fileSuffix.toLowerCase())) {

                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否是图片文件
     *
     * @param bean
     * @return
     */
    public static boolean isImageFile( YunPan bean) {
        String name = bean.getName();
        // Same five-extension, case-insensitive test as the CloudDiskFile1 overload, applied to
        // the YunPan name.
        String fileSuffix = name.substring(name.lastIndexOf(".") + 1, name.length());
        if (!StringUtils2.isBlank(fileSuffix)) {
            if (StringUtils2.isEqual("jpg", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("png", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("jpeg", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("gif", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("bmp", fileSuffix.toLowerCase())) {

                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否是图片文件
     *
     * @param bean
     * @return
     */
    public static boolean isImageFile( AttCloudDiskFile bean) {
        String name = bean.getName();
        // Same five-extension, case-insensitive test, applied to the attachment's name.
        String fileSuffix = name.substring(name.lastIndexOf(".") + 1, name.length());
        if (!StringUtils2.isBlank(fileSuffix)) {
            if (StringUtils2.isEqual("jpg", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("png", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("jpeg", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("gif", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("bmp", fileSuffix.toLowerCase())) {

                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否视频文件
     *
     * @param bean
     * @return
     */
    public static boolean isVideoFile( CloudDiskFile1 bean) {
        String name = bean.getName();
        // Case-insensitive test against the seventeen video extensions also used by the video
        // branch of getFileIconRes, e.g. "clip.MKV" returns true.
        String fileSuffix = name.substring(name.lastIndexOf(".") + 1, name.length());
        if (!StringUtils2.isBlank(fileSuffix)) {
            if (StringUtils2.isEqual("mp4", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("3gp", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("avi", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("rmvb", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("rm", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("asf", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("divx", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("mpg", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("mpeg", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("mpe", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("mkv", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("vob", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("flv", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("m4v", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("mov", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("f4v", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("wmv", fileSuffix.toLowerCase())) {
                return true;
            }
        }

        return false;
    }

    /**
     * 判断是否视频文件
     *
     * @param bean
     * @return
     */
    public static boolean isVideoFile( AttCloudDiskFile bean) {
        String name = bean.getName();
        // Same video list and case handling as the CloudDiskFile1 overload, applied to the
        // attachment's name.
        String fileSuffix = name.substring(name.lastIndexOf(".") + 1, name.length());
        if (!StringUtils2.isBlank(fileSuffix)) {
            if (StringUtils2.isEqual("mp4", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("3gp", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("avi", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("rmvb", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("rm", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("asf", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("divx", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("mpg", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("mpeg", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("mpe", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("mkv", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("vob", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("flv", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("m4v", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("mov", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("f4v", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("wmv", fileSuffix.toLowerCase())) {
                return true;
            }
        }

        return false;
    }

    /**
     * 判断是否视频文件
     *
     * @param file
     * @return
     */
    public static boolean isVideoFile( File file) {
        String name = file.getName();
        // getName returns only the last path segment, so directory names in the path never affect
        // the result.
        String fileSuffix = name.substring(name.lastIndexOf(".") + 1, name.length());
        if (!StringUtils2.isBlank(fileSuffix)) {
            if (StringUtils2.isEqual("mp4", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("3gp", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("avi", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("rmvb", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("rm", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("asf", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("divx", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("mpg", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("mpeg", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("mpe", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("mkv", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("vob", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("flv", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("m4v", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("mov", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("f4v", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("wmv", fileSuffix.toLowerCase())) {
                return true;
            }
        }

        return false;
    }

    /**
     * 判断是否音频文件
     *
     * @param bean
     * @return
     */
    public static boolean isAudioFile( CloudDiskFile1 bean) {
        String name = bean.getName();
        // Case-insensitive test against the list used by the audio branch of getFileIconRes, e.g.
        // "song.FLAC" returns true.
        String fileSuffix = name.substring(name.lastIndexOf(".") + 1, name.length());
        if (!StringUtils2.isBlank(fileSuffix)) {
            if (StringUtils2.isEqual("mp3", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("wav", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("ogg", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("amr", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("mp3pro", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("ra", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("rma", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("real", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("midi", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("mid", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("mod", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("flac", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("ape", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("aac", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("aiff", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("m4a", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("wav", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("wma", fileSuffix.toLowerCase())) {

                return true;
            }
        }

        return false;
    }

    /**
     * 判断是否音频文件
     *
     * @param file
     * @return
     */
    public static boolean isAudioFile( File file) {
        String name = file.getName();
        // Same audio test applied to the last path segment of a local file.
        String fileSuffix = name.substring(name.lastIndexOf(".") + 1, name.length());
        if (!StringUtils2.isBlank(fileSuffix)) {
            if (StringUtils2.isEqual("mp3", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("wav", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("ogg", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("amr", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("mp3pro", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("ra", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("rma", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("real", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("midi", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("mid", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("mod", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("flac", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("ape", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("aac", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("aiff", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("m4a", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("wav", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("wma", fileSuffix.toLowerCase())) {

                return true;
            }
        }

        return false;
    }

    /**
     * 获取文件图标
     * 
     * @param context
     * @param file
     * @return
     */
    public static int getFileIconRes( Context context,  File file) {
        String name = file.getName();
        // Uses the same branch order and case rules as the CloudDiskFile1 overload; both must be
        // edited together so cloud and local files show the same icons.
        String fileSuffix = name.substring(name.lastIndexOf(".") + 1, name.length());
        // Left without an initializer; every branch below assigns it, which the compiler checks
        // before the return.
        int icon;
        if (StringUtils2.isBlank(fileSuffix)) {
            icon = ResourceUtils.getDrawableId(context, "ic_default_file");
        } else {
            if (StringUtils2.isEqual("ppt", fileSuffix) || StringUtils2.isEqual("pptx", fileSuffix)) {
                icon = ResourceUtils.getDrawableId(context, "ic_ppt_file");
            } else if (StringUtils2.isEqual("doc", fileSuffix) || StringUtils2.isEqual("docx", fileSuffix)) {
                icon = ResourceUtils.getDrawableId(context, "ic_word_file");
            } else if (StringUtils2.isEqual("rar", fileSuffix) || StringUtils2.isEqual("zip", fileSuffix)) {
                icon = ResourceUtils.getDrawableId(context, "ic_rar_file");
            } else if (StringUtils2.isEqual("jpg", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("png", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("jpeg", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("psd", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("tiff", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("gif", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("bmp", fileSuffix.toLowerCase())) {
                icon = ResourceUtils.getDrawableId(context, "ic_picture_file");
            } else if (StringUtils2.isEqual("mp4", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("3gp", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("avi", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("rmvb", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("rm", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("asf", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("divx", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("mpg", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("mpeg", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("mpe", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("mkv", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("vob", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("flv", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("m4v", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("mov", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("f4v", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("wmv", fileSuffix.toLowerCase())) {
                icon = ResourceUtils.getDrawableId(context, "ic_video_file");
            } else if (StringUtils2.isEqual("mp3", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("wav", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("ogg", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("amr", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("mp3pro", fileSuffix.toLowerCase()) || StringUtils2.isEqual("ra", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("rma", fileSuffix.toLowerCase()) || StringUtils2.isEqual("real", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("midi", fileSuffix.toLowerCase()) || StringUtils2.isEqual("mid", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("mod", fileSuffix.toLowerCase()) || StringUtils2.isEqual("flac", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("ape", fileSuffix.toLowerCase()) || StringUtils2.isEqual("aac", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("aiff", fileSuffix.toLowerCase()) || StringUtils2.isEqual("m4a", fileSuffix.toLowerCase())
                    || StringUtils2.isEqual("wav", fileSuffix.toLowerCase()) || StringUtils2.isEqual("wma", fileSuffix.toLowerCase())) {
                icon = ResourceUtils.getDrawableId(context, "ic_audio_file");
            } else if (StringUtils2.isEqual("pdf", fileSuffix)) {
                icon = ResourceUtils.getDrawableId(context, "ic_pdf_file");
            } else if (StringUtils2.isEqual("epub", fileSuffix)) {
                icon = ResourceUtils.getDrawableId(context, "ic_epub_file");
            } else if (StringUtils2.isEqual("xlsx", fileSuffix) || StringUtils2.isEqual("xls", fileSuffix)
                    || StringUtils2.isEqual("xlsm", fileSuffix) || StringUtils2.isEqual("xltm", fileSuffix)
                    || StringUtils2.isEqual("xlsb", fileSuffix)) {
                icon = ResourceUtils.getDrawableId(context, "ic_excel_file");
            } else if (StringUtils2.isEqual("txt", fileSuffix)) {
                icon = ResourceUtils.getDrawableId(context, "ic_txt_file");
            } else if (StringUtils2.isEqual("pdz", fileSuffix)) {
                icon = ResourceUtils.getDrawableId(context, "ic_pdz_file");
            } else {
                icon = ResourceUtils.getDrawableId(context, "ic_default_file");
            }
        }
        return icon;
    }

    /**
     * 判断是否文档文件
     * 
     * @param file
     * @return
     */
    public static boolean isDocumentFile( File file) {
        String name = file.getName();
        // Accepts the slide, word, spreadsheet, pdf, epub, txt and pdz groups from getFileIconRes,
        // all compared case-sensitively, so "NOTES.TXT" returns false. Archives, pictures, video
        // and audio never count.
        String fileSuffix = name.substring(name.lastIndexOf(".") + 1, name.length());
        if (!StringUtils2.isBlank(fileSuffix)) {
            if (StringUtils2.isEqual("ppt", fileSuffix) || StringUtils2.isEqual("pptx", fileSuffix)) {
                return true;
            }
            if (StringUtils2.isEqual("doc", fileSuffix) || StringUtils2.isEqual("docx", fileSuffix)) {
                return true;
            }
            if (StringUtils2.isEqual("xlsx", fileSuffix) || StringUtils2.isEqual("xls", fileSuffix)
                    || StringUtils2.isEqual("xlsm", fileSuffix) || StringUtils2.isEqual("xltm", fileSuffix)
                    || StringUtils2.isEqual("xlsb", fileSuffix)) {
                return true;
            }
            if (StringUtils2.isEqual("pdf", fileSuffix)) {
                return true;
            }
            if (StringUtils2.isEqual("epub", fileSuffix)) {
                return true;
            }
            if (StringUtils2.isEqual("txt", fileSuffix)) {
                return true;
            }
            if (StringUtils2.isEqual("pdz", fileSuffix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a bean for an imported file going into the cloud folder described by selectedPan, a
     * JSON string from which only objectId is read. The name is set before parsing, so if
     * selectedPan is not valid JSON, the JSONException is caught and a bean carrying only the name
     * is returned.
     */
    public static CloudDiskFile1 createFromImport( ImportFileInfo fileInfo, String selectedPan, Context context) {
        CloudDiskFile1 file = new CloudDiskFile1();
        try {
            file.setName(fileInfo.getName());
            UserInfo userInfo = LoginManager.getInstance(context).getCurrentUser();

            JSONObject resJson = new JSONObject(selectedPan);
            // optString gives "" for a missing key, in which case no parent path is set.
            String objectId = resJson.optString("objectId");
            file.setObjectId(objectId);
            if(!StringUtils2.isEmpty(objectId)) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("objectId", objectId);

                // The parent path is stored as JSON text; objectId "f1" gives {"objectId":"f1"},
                // the same shape the other converters produce.
                file.setParentPath(jsonObject.toString());
            }
            file.setIsfile(true);
            // The owner puid comes from whichever user LoginManager reports as current when this
            // runs.
            file.setPuid(userInfo.getPuid());

            String name = fileInfo.getName();
            String fileSuffix = name.substring(name.lastIndexOf(".") + 1, name.length());
            file.setSuffix(fileSuffix);

            long length = fileInfo.length();
            // Size is kept as the decimal text of fileInfo.length(), e.g. 2048 becomes "2048".
            file.setSize("" + length);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return file;
    }

    /**
     * Produces one attachment per file in list order through ForwardHelper.toAttachment; an empty
     * input gives an empty list.
     */
    public static List<Attachment> toAttachments( ArrayList<CloudDiskFile1> files) {
        List<Attachment> attachments = new ArrayList<>();
        for(CloudDiskFile1 item:files) {
            attachments.add(ForwardHelper.toAttachment(item));
        }

        return attachments;
    }

    /**
     * 从思云盘选择文件
     *
     * @param selected
     * @param userInfo
     * @return
     */
    public static ArrayList<CloudDiskFile1> parseSelectedFiles( String selected,  UserInfo userInfo) {
        // Expects a JSON object whose typeflag is "CX_SELECT_CLOUDRES" and whose info field holds
        // an array of file objects. It returns null for empty input, for any other typeflag and on
        // any JSONException, and otherwise a list that may be empty, so callers must tell null
        // apart from empty.
        ArrayList<CloudDiskFile1> sfiles = new ArrayList<>();
        if (StringUtils2.isEmpty(selected)) {
            return null;
        }
        try {
            JSONObject resJson = new JSONObject(selected);
            String typeFlag = resJson.optString("typeflag");
            if (!StringUtils2.isEmpty(typeFlag)) {
                if (StringUtils2.isEqual("CX_SELECT_CLOUDRES", typeFlag)) {
                    // optString turns an array value into its JSON text and a missing key into "".
                    // An empty string makes the JSONArray constructor throw, so the method then
                    // returns null.
                    String selectedFiles = resJson.optString("info");
                    JSONArray array = new JSONArray(selectedFiles);
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject cloudFileJson = array.optJSONObject(i);
                            // Each element is mapped onto CloudDiskFile1 by JsonParser from its
                            // JSON text, so field names in the picker output must match that bean.
                            CloudDiskFile1 diskFile = JsonParser.getInstance().fromJson(cloudFileJson.toString(), CloudDiskFile1.class);
                            // When the file has an objectId and its parentPath is empty or lacks
                            // the text "objectId", parentPath is replaced by the file's own id
                            // wrapped as JSON. For example, objectId "a1" with parentPath "/docs"
                            // becomes {"objectId":"a1"}, while a path already containing
                            // "objectId" is kept.
                            if(!StringUtils2.isEmpty(diskFile.getObjectId())) {
                                String parentPath = diskFile.getParentPath();
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("objectId", diskFile.getObjectId());
                                if(!StringUtils2.isEmpty(parentPath)) {
                                    if(!parentPath.contains("objectId")) {
                                        diskFile.setParentPath(jsonObject.toString());
                                    }
                                } else {
                                    diskFile.setParentPath(jsonObject.toString());
                                }
                            }
                            // Whatever puid the picker sent is overwritten with the given user's,
                            // so userInfo must be non-null whenever the array has elements.
                            diskFile.setPuid(userInfo.getPuid());
                            sfiles.add(diskFile);
                        }
                    }
                    // Returning inside the typeflag branch separates a recognised reply, a list
                    // that may be empty, from the null returned below.
                    return sfiles;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies the bean field by field: objectId fills both id and objectId, and filetype is always
     * set to an empty string.
     */
    public static YunPan toYunPan( CloudDiskFile1 selectedFile) {
        YunPan yunPan = new YunPan();
        yunPan.setParentPath(selectedFile.getParentPath());
        yunPan.setFiletype("");
        yunPan.setName(selectedFile.getName());
        yunPan.setId(selectedFile.getObjectId());
        yunPan.setPuid(selectedFile.getPuid());
        String name = selectedFile.getName();
        yunPan.setResid(selectedFile.getResid());
        yunPan.setObjectId(selectedFile.getObjectId());
        // The suffix is derived from the name before the check, so the name must be non-null. It
        // is used only when the bean's own suffix is blank; suffix "" with name "a.mp3" gives
        // "mp3".
        String fileSuffix = name.substring(name.lastIndexOf(".") + 1, name.length());
        if (!StringUtils2.isBlank(selectedFile.getSuffix())) {
            yunPan.setSuffix(selectedFile.getSuffix());
        } else {
            yunPan.setSuffix(fileSuffix);
        }
        yunPan.setCrc(selectedFile.getCrc());
        yunPan.setSize(selectedFile.getSize());
        yunPan.setIsfile(selectedFile.isIsfile());
        yunPan.setThumbnail(selectedFile.getThumbnail());
        return yunPan;
    }

    /**
     * Returns null for a null attachment. The nested cloud-disk record's fileId becomes objectId
     * and its downPath becomes downUrl.
     */
    public static CloudDiskFile1 fromAttachment(Attachment attachment) {
        if (attachment == null) {
            return null;
        }

        CloudDiskFile1 cloudDiskFile = new CloudDiskFile1();
        try {
            AttCloudDiskFile att_clouddisk = attachment.getAtt_clouddisk();
            cloudDiskFile.setSize(att_clouddisk.getSize());
            cloudDiskFile.setName(att_clouddisk.getName());
            cloudDiskFile.setIsfile(att_clouddisk.isfile());
            cloudDiskFile.setObjectId(att_clouddisk.getFileId());
            String parentPath = att_clouddisk.getParentPath();
            // Applies the same parent-path rule as parseSelectedFiles, keyed by the objectId just
            // copied from fileId.
            if(!StringUtils2.isEmpty(cloudDiskFile.getObjectId())) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("objectId", cloudDiskFile.getObjectId());
                if(!StringUtils2.isEmpty(parentPath)) {
                    if(!parentPath.contains("objectId")) {
                        parentPath = jsonObject.toString();
                    }
                } else {
                    parentPath = jsonObject.toString();
                }
            }
            // Set after the rule runs, so an empty objectId leaves the attachment's parent path
            // exactly as received.
            cloudDiskFile.setParentPath(parentPath);
            cloudDiskFile.setPuid(att_clouddisk.getPuid());
            cloudDiskFile.setResid(att_clouddisk.getResid());
            cloudDiskFile.setCrc(att_clouddisk.getCrc());
            cloudDiskFile.setDownUrl(att_clouddisk.getDownPath());
            // A suffix is derived from the attachment's name when the new bean reports none, e.g.
            // "b.docx" gives "docx".
            if (StringUtils2.isEmpty(cloudDiskFile.getSuffix())) {
                String name = att_clouddisk.getName();
                String fileSuffix = name.substring(name.lastIndexOf(".") + 1, name.length());
                cloudDiskFile.setSuffix(fileSuffix);
            } else {
                cloudDiskFile.setSuffix(cloudDiskFile.getSuffix());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return cloudDiskFile;
    }

    /**
     * Builds a bean from a YunPan, preferring its id and falling back to objectId when id is
     * empty.
     */
    public static CloudDiskFile1 fromYunPan(YunPan yunPan) {
        CloudDiskFile1 cloudDiskFile = new CloudDiskFile1();
        try {
            cloudDiskFile.setName(yunPan.getName());
            cloudDiskFile.setIsfile(yunPan.isfile());
            cloudDiskFile.setSize(yunPan.getSize());
            String id = yunPan.getId();
            if (StringUtils2.isEmpty(id)) {
                id = yunPan.getObjectId();
            }
            cloudDiskFile.setObjectId(id);
            cloudDiskFile.setPuid(yunPan.getPuid());
            cloudDiskFile.setResid(yunPan.getResid());
            cloudDiskFile.setCrc(yunPan.getCrc());
            // A stored suffix wins; otherwise it is taken from the name, e.g. "v.mov" gives "mov".
            if (StringUtils2.isEmpty(yunPan.getSuffix())) {
                String name = yunPan.getName();
                String suffix = name.substring(name.lastIndexOf(".") + 1, name.length());
                cloudDiskFile.setSuffix(suffix);
            } else {
                cloudDiskFile.setSuffix(yunPan.getSuffix());
            }
            cloudDiskFile.setDownUrl(yunPan.getDownPath());
            cloudDiskFile.setThumbnail(yunPan.getThumbnail());

            String parentPath = yunPan.getParentPath();
            // The rule checks yunPan.getId() rather than the id chosen above, so a YunPan carrying
            // only objectId keeps its parentPath unchanged.
            if(!StringUtils2.isEmpty(yunPan.getId())) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("objectId", yunPan.getId());
                if(!StringUtils2.isEmpty(parentPath)) {
                    if(!parentPath.contains("objectId")) {
                        parentPath = jsonObject.toString();
                    }
                } else {
                    parentPath = jsonObject.toString();
                }
            }
            cloudDiskFile.setParentPath(parentPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cloudDiskFile;
    }

    /**
     * 将url中的origin---width,height,size
     *
     * @param width
     * @param height
     * @param size
     */
    public static String replaceOriginSize(String url, int width, int height, int size) {
        // A null or empty url yields null rather than an empty string.
        if (StringUtils2.isEmpty(url)) {
            return null;
        }
        if (url.contains("origin")) {
            // replaceFirst takes a regular expression, but "origin" has no special characters and
            // matches literally. Only the first occurrence is replaced, even inside a longer word:
            // ".../origin/p.jpg" with 200, 100, 50 gives ".../200,100,50/p.jpg", and "original"
            // would become "200,100,50al".
            return url.replaceFirst("origin", width + "," + height + "," + size);
        }
        // A url without "origin" is returned unchanged.
        return url;
    }

    /**
     * Returns null when either argument is null. The category id and name are fixed constants, and
     * the content is the JSON form of the YunPan built by toYunPan.
     */
    public static Resource toResource(CloudDiskFile1 file, UserInfo userInfo) {
        if (file == null || userInfo == null) {
            return null;
        }

        Resource resource = new Resource();
        resource.setCataid("100000019");
        resource.setCataName("云盘");
        YunPan yunPan = toYunPan(file);
        resource.setContent(JsonParser.getInstance().toJson(yunPan));
        // Both id and key take the YunPan id, which toYunPan copied from the file's objectId.
        resource.setId(yunPan.getId());
        resource.setKey(yunPan.getId());
        // Owner and unit come from the given user, not from the puid stored on the file.
        resource.setOwner(userInfo.getId());
        resource.setUnitId(userInfo.getUnitId());
        return resource;
    }
}
