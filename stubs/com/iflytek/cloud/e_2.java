package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek cloud speech SDK's error class (under the name the app calls it). Not the real SDK: a code and a description.
 */
public class e_2 {
    private final int code;
    private final String description;

    public e_2(int code, String description) {
        this.code = code;
        this.description = description;
    }

    /** The description, with the error code when withCode is true. */
    public String a(boolean withCode) {
        return withCode ? description + " (error code:" + code + ")" : description;
    }
}
