package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the cloud speech SDK's recognizer, under the name the app calls it; the SDK cannot
 * be had here. Not the real SDK: no audio is taken; what was said is the text of the system
 * property "speech.text", read when listening stops (empty or absent means nothing was said).
 * The results arrive later on the main thread, as the service's answer would.
 */
public class g {
    final Map<String, String> parameters = new HashMap<String, String>();
    b_2 listener;

    /** Creates the recognizer and reports init code 0 to the listener. */
    public static g a(Context context, a_2 initListener) {
        g recognizer = new g();
        initListener.a(0);
        return recognizer;
    }

    /** Sets a parameter (language, accent, vad_bos, ...). */
    public void a(String key, String value) {
        parameters.put(key, value);
    }

    /** Starts listening: reports the begin of speech and returns 0. */
    public int startListening(b_2 listener) {
        this.listener = listener;
        listener.a();
        return 0;
    }

    /**
     * Stops listening: reports the end of speech, then one result per word of "speech.text", the
     * last with isLast true, or error 10118 (no speech) when nothing was said.
     */
    public void stopListening() {
        listener.b();
        new Handler(Looper.getMainLooper()).post(this::report);
    }

    private void report() {
        String text = System.getProperty("speech.text", "").trim();
        if (text.isEmpty()) {
            listener.a(new e_2(10118, "No speech detected"));
            return;
        }
        String[] words = text.split(" +");
        for (int i = 0; i < words.length; i++) {
            String w = words[i].replace("\\", "\\\\").replace("\"", "\\\"");
            listener.a(new RecognizerResult("{\"ws\":[{\"cw\":[{\"w\":\"" + w + "\"}]}]}"), i == words.length - 1);
        }
    }
}
