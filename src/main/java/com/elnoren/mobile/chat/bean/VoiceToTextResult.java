package com.elnoren.mobile.chat.bean;

/**
 * The text the server recognized in an uploaded voice recording.
 */
public class VoiceToTextResult {

    /**
     * Null until setResult is called; readers should expect null.
     */
    private String result;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
