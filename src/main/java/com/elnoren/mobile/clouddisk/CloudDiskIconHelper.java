package com.elnoren.mobile.clouddisk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.util.ToastUtils2;

import java.io.File;

/**
 * Icons for cloud disk entries (by file suffix, see CloudDiskFileHelper.getFileIconRes), the
 * attachment made for an uploaded local file, and opening a downloaded file in another app.
 */
public class CloudDiskIconHelper {

    public static int getIconResId(Context context, CloudDiskFile1 file) {
        return CloudDiskFileHelper.getFileIconRes(context, file);
    }

    public static int getIconResId(Context context, AttCloudDiskFile file) {
        CloudDiskFile1 cloudFile = new CloudDiskFile1();
        cloudFile.setName(file.getName());
        return CloudDiskFileHelper.getFileIconRes(context, cloudFile);
    }

    public static int getIconRes(Context context, AttCloudDiskFile file) {
        return getIconResId(context, file);
    }

    /** The cloud disk attachment for a local file just uploaded into folder parentPath. */
    public static AttCloudDiskFile buildCloudDiskFile(ImportFileInfo fileInfo, String parentPath, UserInfo userInfo) {
        AttCloudDiskFile file = new AttCloudDiskFile();
        file.setName(fileInfo.getName());
        file.setSize(String.valueOf(fileInfo.length()));
        file.setIsfile(true);
        file.setParentPath(parentPath);
        file.setPuid(userInfo.getPuid());
        return file;
    }

    /** Opens the local file at path with an app that views its type (the file suffix). */
    public static void open(Context context, String path, String type) {
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(type == null ? "" : type.toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
        intent.setDataAndType(uri, mime != null ? mime : "*/*");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils2.show(context, "没有可以打开该文件的应用");
        }
    }
}
