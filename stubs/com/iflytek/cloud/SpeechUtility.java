package com.iflytek.cloud;

import android.content.Context;

/**
 * Stand-in for the iFlytek cloud speech SDK's setup class, which cannot be had here. Not the real SDK: it only takes the setup string.
 */
public class SpeechUtility {
    static String setup;

    /** Takes the setup string ("appid=..."), which the real SDK needs before any other call. */
    public static void createUtility(Context context, String params) {
        // Only stored; the iFlytek SDK also starts its speech service here.
        setup = params;
    }
}
