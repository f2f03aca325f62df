// Stands in for the call/meeting SDK (RKCloud meetings): its Base64 text encoder (UTF-8, no line breaks).
package com.calvodor.multiVoice.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class HeroBase64 {
    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
