package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek cloud speech SDK's init listener. Not the real SDK.
 */
public interface InitListener {
    /** Init finished; 0 means success. */
    void onInit(int code);
}
