package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek cloud speech SDK's recognizer listener. Not the real SDK.
 */
public interface RecognizerListener {
    /** Begin of speech. */
    void onBeginOfSpeech();

    /** End of speech. */
    void onEndOfSpeech();

    /** Volume changed (this stand-in never calls it). */
    void onVolumeChanged(int volume);

    /** One recognition result; isLast marks the final one. */
    void onResult(RecognizerResult result, boolean isLast);

    /** Other events (this stand-in never calls it). */
    void onEvent(int eventType, int arg1, int arg2, String data);

    /** Recognition failed. */
    void onError(SpeechError error);
}
