package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek cloud speech SDK's init listener (under the name the app calls it). Not the real SDK.
 */
public interface a_2 {
    /** Init finished; 0 means success. */
    void a(int code);
}
