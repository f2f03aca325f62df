// Stands in for the chat SDK (Hyphenate/Easemob): a voice message body kept as a local file.
package com.hyphenate.chat;

import java.io.File;

public class EMVoiceMessageBody extends EMMessageBody {
    private final String localUrl;

    public EMVoiceMessageBody(File voiceFile) {
        this.localUrl = voiceFile.getAbsolutePath();
    }

    public String getLocalUrl() {
        return localUrl;
    }
}
