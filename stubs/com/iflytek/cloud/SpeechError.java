/*
 * Unlike the SDK's class, this one offers no getErrorCode or getErrorDescription.
 */
package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek cloud speech SDK's error class. Not the real SDK: a code and a description.
 */
public class SpeechError {
    private final int code;
    private final String description;

    public SpeechError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    /** The description, with the error code when withCode is true. */
    public String getPlainDescription(boolean withCode) {
        return withCode ? description + " (error code:" + code + ")" : description;
    }
}
