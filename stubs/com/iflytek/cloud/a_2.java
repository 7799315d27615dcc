package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek cloud speech SDK's init listener (com.iflytek.cloud.a_2 in the app's
 * obfuscated build). Not the real SDK.
 */
public interface a_2 {
    /** Init finished; 0 means success. */
    void a(int code);
}
