// Stands in for the call/IM SDK's one-to-one message (MMS): the fields ChatMessage2.parse fills.
package com.calvodor.chat.message;

public class OfflineMessage extends ChatMessage2 {
    public String messageId;
    public String sourceId;
    public long time;
    public String sourceName;
    public String ext;
    public String destId;
    public String summary;
    public String mimeType;
    public String text;
    public long fileId;
    public long fileSize;
    public String fileName;
    public int width;
    public int height;
    public int duration;
    public long thumbnailId;

    @Override
    public String getType() {
        return MMS;
    }
}
