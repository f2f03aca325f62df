package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import java.util.List;

/**
 * What is being forwarded: sourceType says which kind, and the matching field holds it.
 */
public class SourceData implements Parcelable {

    private int sourceType;
    private List<ForwardPictureInfo> pictureInfoList;
    private CloudDiskFile1 cloudDiskFile;

    public SourceData() {
    }

    protected SourceData(Parcel in) {
        sourceType = in.readInt();
        pictureInfoList = in.createTypedArrayList(ForwardPictureInfo.CREATOR);
        cloudDiskFile = in.readParcelable(CloudDiskFile1.class.getClassLoader());
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public List<ForwardPictureInfo> getPictureInfoList() {
        return pictureInfoList;
    }

    public void setPictureInfoList(List<ForwardPictureInfo> pictureInfoList) {
        this.pictureInfoList = pictureInfoList;
    }

    public CloudDiskFile1 getCloudDiskFile() {
        return cloudDiskFile;
    }

    public void setCloudDiskFile(CloudDiskFile1 cloudDiskFile) {
        this.cloudDiskFile = cloudDiskFile;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sourceType);
        dest.writeTypedList(pictureInfoList);
        dest.writeParcelable(cloudDiskFile, flags);
    }

    public static final Creator<SourceData> CREATOR = new Creator<SourceData>() {
        @Override
        public SourceData createFromParcel(Parcel in) {
            return new SourceData(in);
        }

        @Override
        public SourceData[] newArray(int size) {
            return new SourceData[size];
        }
    };
}
