/*
 * Stand-in for the iFlytek speech SDK's dictation (not served; no microphone or speech service
 * here). startListening recognises the text the run gives in the system property
 * "speech.input" (words split by spaces) and hands it back through the listener in the SDK's
 * result JSON ({"sn","ls","ws":[{"bg","cw":[{"w","sc"}]}]}), one result and then the last one.
 * Without that text it reports error 10118 (no speech), as the SDK does on silence.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    public static final String INPUT_PROPERTY = "speech.input";

    private final Map<String, String> parameters = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean listening;

    private SpeechRecognizer() {
    }

    /**
     * In the SDK this needs SpeechUtility.createUtility first and gives null without it; this stub
     * always returns a recognizer and reports init code 0.
     */
    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        final SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            recognizer.handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        if (value == null) {
            parameters.remove(key);
        } else {
            parameters.put(key, value);
        }
        return true;
    }

    public String getParameter(String key) {
        return parameters.get(key);
    }

    public boolean isListening() {
        return listening;
    }

    public int startListening(final RecognizerListener listener) {
        listening = true;
        final String input = System.getProperty(INPUT_PROPERTY, "").trim();
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBeginOfSpeech();
                if (input.isEmpty()) {
                    listening = false;
                    listener.onError(new SpeechError(10118, "您好像没有说话哦"));
                    return;
                }
                // The SDK reports a volume between 0 and 30; this stub passes the input's length,
                // so a long input goes past that range.
                listener.onVolumeChanged(input.length(), null);
                listener.onResult(new RecognizerResult(toResultJson(input, 1, false)), false);
                listener.onResult(new RecognizerResult(toResultJson("", 2, true)), true);
                listening = false;
                listener.onEndOfSpeech();
            }
        });
        return 0;
    }

    public void stopListening() {
        listening = false;
    }

    /**
     * The SDK's cancel drops the session without delivering results; in this stub the results
     * already posted by startListening still reach the listener.
     */
    public void cancel() {
        listening = false;
    }

    private static String toResultJson(String text, int sentence, boolean last) {
        try {
            JSONObject result = new JSONObject();
            result.put("sn", sentence);
            result.put("ls", last);
            result.put("bg", 0);
            result.put("ed", 0);
            JSONArray ws = new JSONArray();
            if (!text.isEmpty()) {
                for (String word : text.split("\\s+")) {
                    JSONObject cw = new JSONObject().put("w", word).put("sc", 0);
                    ws.put(new JSONObject().put("bg", 0).put("cw", new JSONArray().put(cw)));
                }
            }
            result.put("ws", ws);
            return result.toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
