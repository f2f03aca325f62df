// Stands in for the call/meeting SDK (RKCloud meetings): the local camera's quality presets.
package com.calvodor.multiVoice;

public enum RKVMVideoQuality {
    VIDEO_QUALITY_LOW, VIDEO_QUALITY_MEDIUM, VIDEO_QUALITY_HIGH
}
