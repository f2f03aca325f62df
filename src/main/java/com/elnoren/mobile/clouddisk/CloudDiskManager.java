package com.elnoren.mobile.clouddisk;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.subject.audioplayer.AudioPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens cloud files inside the app and remembers which one is open: an audio file plays in the
 * audio player, any other file with a downloaded copy opens in an app that shows its type.
 */
public class CloudDiskManager {

    private static CloudDiskManager instance;

    private List<CloudDiskFile1> files = new ArrayList<>();
    private int index;

    public static synchronized CloudDiskManager getInstance() {
        if (instance == null) {
            instance = new CloudDiskManager();
        }
        return instance;
    }

    public void openFiles(Context context, List<CloudDiskFile1> list, int index) {
        // The list is copied, so later changes by the caller cannot shift the open file.
        this.files = new ArrayList<>(list);
        // The index is not checked. An out-of-range index makes getCurrentFile return null and
        // nothing opens, but the list and index are still replaced.
        this.index = index;
        CloudDiskFile1 file = getCurrentFile();
        if (file == null) {
            return;
        }
        if (CloudDiskFileHelper.isAudioFile(file)) {
            AudioPlayer.getInstance().play(context, AudioPlayer.SOURCE_CLOUD_DISK);
        } else if (!TextUtils.isEmpty(file.getLocal_path())) {
            String name = file.getName();
            // The suffix is the text after the last dot: "a.b.PDF" gives "PDF". A name with no dot
            // gives the whole name.
            CloudDiskIconHelper.open(context, file.getLocal_path(), name.substring(name.lastIndexOf('.') + 1));
        }
    }

    /** The open file, or null when none is. */
    public CloudDiskFile1 getCurrentFile() {
        return index >= 0 && index < files.size() ? files.get(index) : null;
    }
}
