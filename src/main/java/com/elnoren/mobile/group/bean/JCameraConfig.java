/*
 * Camera-screen options passed between screens as a Parcelable. Outside unparcelling,
 * JCameraConfigBuilder creates instances: its setters write straight into one config, and build
 * hands that same object back. CutImageConfig is parcelled inside it and stays null unless
 * setCutImageConfig was called.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How the camera screen opens: how many photos may be taken, which features it offers (and the
 * tip shown when some are disabled), the capture mode and the crop to apply to a photo.
 */
public class JCameraConfig implements Parcelable {

    private int maxCount;
    private int features;
    private String disabledTip;
    private int optMode;
    private CutImageConfig cutImageConfig;

    /**
     * Private, so besides the parcel constructor only the nested builder creates instances; any
     * field the builder leaves unset stays 0 or null.
     */
    private JCameraConfig() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: maxCount, features, disabledTip, optMode,
     * cutImageConfig. A new field must go into both methods at the same place, or every later
     * field is read wrongly.
     */
    protected JCameraConfig(Parcel in) {
        maxCount = in.readInt();
        features = in.readInt();
        disabledTip = in.readString();
        optMode = in.readInt();
        // Passing CutImageConfig's class loader lets the nested Parcelable be found when
        // unparcelling; a null written by writeParcelable comes back as null.
        cutImageConfig = in.readParcelable(CutImageConfig.class.getClassLoader());
    }

    public int getMaxCount() {
        return maxCount;
    }

    public int getFeatures() {
        return features;
    }

    public String getDisabledTip() {
        return disabledTip;
    }

    public int getOptMode() {
        return optMode;
    }

    public CutImageConfig getCutImageConfig() {
        return cutImageConfig;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(maxCount);
        dest.writeInt(features);
        dest.writeString(disabledTip);
        dest.writeInt(optMode);
        dest.writeParcelable(cutImageConfig, flags);
    }

    public static final Creator<JCameraConfig> CREATOR = new Creator<JCameraConfig>() {
        @Override
        public JCameraConfig createFromParcel(Parcel in) {
            return new JCameraConfig(in);
        }

        @Override
        public JCameraConfig[] newArray(int size) {
            return new JCameraConfig[size];
        }
    };

    /** Crop of a taken photo: the aspect ratio and the longest side in pixels. */
    public static class CutImageConfig implements Parcelable {
        /**
         * aspectX:aspectY is the crop ratio, e.g. 4 and 3 for 4:3. The three ints are written and
         * read in the same order in both directions.
         */
        public int aspectX;
        public int aspectY;
        public int maxPx;

        public CutImageConfig() {
        }

        protected CutImageConfig(Parcel in) {
            aspectX = in.readInt();
            aspectY = in.readInt();
            maxPx = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(aspectX);
            dest.writeInt(aspectY);
            dest.writeInt(maxPx);
        }

        public static final Creator<CutImageConfig> CREATOR = new Creator<CutImageConfig>() {
            @Override
            public CutImageConfig createFromParcel(Parcel in) {
                return new CutImageConfig(in);
            }

            @Override
            public CutImageConfig[] newArray(int size) {
                return new CutImageConfig[size];
            }
        };
    }

    public static class JCameraConfigBuilder {
        /**
         * One config per builder: each setter mutates it and build returns it without a copy. A
         * setter called after build therefore changes the config already returned, and a second
         * build returns the same object.
         */
        private final JCameraConfig config = new JCameraConfig();

        public JCameraConfigBuilder setMaxCount(int maxCount) {
            config.maxCount = maxCount;
            return this;
        }

        public JCameraConfigBuilder setFeatures(int features) {
            config.features = features;
            return this;
        }

        public JCameraConfigBuilder setDisabledTip(String disabledTip) {
            config.disabledTip = disabledTip;
            return this;
        }

        public JCameraConfigBuilder setOptMode(int optMode) {
            config.optMode = optMode;
            return this;
        }

        public JCameraConfigBuilder setCutImageConfig(CutImageConfig cutImageConfig) {
            config.cutImageConfig = cutImageConfig;
            return this;
        }

        public JCameraConfig build() {
            return config;
        }
    }
}
