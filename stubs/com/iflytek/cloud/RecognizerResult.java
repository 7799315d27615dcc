package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek cloud speech SDK's RecognizerResult. Not the real SDK: it only holds
 * the result JSON.
 */
public class RecognizerResult {
    private final String json;

    public RecognizerResult(String json) {
        this.json = json;
    }

    /** The result as JSON, e.g. {"ws":[{"cw":[{"w":"word"}]}]}. */
    public String getResultString() {
        return json;
    }
}
