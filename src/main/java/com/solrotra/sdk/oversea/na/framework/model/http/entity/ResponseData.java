/*
 * Immutable reply from the API host: a numeric code, a message and a data string, set once by the
 * constructor.
 */
package com.solrotra.sdk.oversea.na.framework.model.http.entity;

public class ResponseData {

    private final int code;
    private final String msg;
    private final String data;

    public ResponseData(int code, String msg, String data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }
}
