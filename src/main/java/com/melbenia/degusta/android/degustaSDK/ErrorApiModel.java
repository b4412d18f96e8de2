package com.melbenia.degusta.android.degustaSDK;

/**
 * Body of an API error. A dialog shows user_msg when user_error is above 0; no_fabric 1 means the
 * error is not reported.
 */
public class ErrorApiModel {
    String user_msg;
    int user_error;
    int no_fabric;
    String error_code;

    /**
     * "" when the body has none (410 and unlisted codes get a body without it); callers test
     * isEmpty() on it directly.
     */
    public String getUser_msg() {
        return user_msg == null ? "" : user_msg;
    }

    public int getUser_error() {
        return user_error;
    }

    public int getNo_fabric() {
        return no_fabric;
    }

    public String getError_code() {
        return error_code;
    }
}
