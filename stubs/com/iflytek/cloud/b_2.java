package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek cloud speech SDK's recognizer listener (under the name the app calls it). Not the real SDK.
 */
public interface b_2 {
    /** Begin of speech. */
    void a();

    /** End of speech. */
    void b();

    /** Volume changed (this stand-in never calls it). */
    void a(int volume);

    /** One recognition result; isLast marks the final one. */
    void a(RecognizerResult result, boolean isLast);

    /** Other events (this stand-in never calls it). */
    void a(int eventType, int arg1, int arg2, String data);

    /** Recognition failed. */
    void a(e_2 error);
}
