/*
 * setParameter stores values that are never read, whereas the SDK's recognizer is steered by them.
 * startListening always returns 0, while the SDK returns an error code when listening cannot
 * start.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the cloud speech SDK's recognizer; the SDK cannot be had here. Not the real SDK:
 * no audio is taken; what was said is the text of the system property "speech.text", read when
 * listening stops (empty or absent means nothing was said).
 * The results arrive later on the main thread, as the service's answer would.
 */
public class SpeechRecognizer {
    final Map<String, String> parameters = new HashMap<String, String>();
    RecognizerListener listener;

    /** Creates the recognizer and reports init code 0 to the listener. */
    public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        initListener.onInit(0);
        return recognizer;
    }

    /** Sets a parameter (language, accent, vad_bos, ...). */
    public void setParameter(String key, String value) {
        parameters.put(key, value);
    }

    /** Starts listening: reports the begin of speech and returns 0. */
    public int startListening(RecognizerListener listener) {
        this.listener = listener;
        listener.onBeginOfSpeech();
        return 0;
    }

    /**
     * Stops listening: reports the end of speech, then one result per word of "speech.text", the
     * last with isLast true, or error 10118 (no speech) when nothing was said.
     */
    public void stopListening() {
        listener.onEndOfSpeech();
        new Handler(Looper.getMainLooper()).post(this::report);
    }

    private void report() {
        String text = System.getProperty("speech.text", "").trim();
        if (text.isEmpty()) {
            listener.onError(new SpeechError(10118, "No speech detected"));
            return;
        }
        String[] words = text.split(" +");
        for (int i = 0; i < words.length; i++) {
            String w = words[i].replace("\\", "\\\\").replace("\"", "\\\"");
            listener.onResult(new RecognizerResult("{\"ws\":[{\"cw\":[{\"w\":\"" + w + "\"}]}]}"), i == words.length - 1);
        }
    }
}
