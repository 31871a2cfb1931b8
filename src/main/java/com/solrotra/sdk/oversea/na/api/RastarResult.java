/*
 * Result handed to a RastarCallback, holding a status code, a data text and a message.
 */
package com.solrotra.sdk.oversea.na.api;

public class RastarResult {

    public int code;
    public String data;
    public String msg;

    public RastarResult(int code, String data, String msg) {
        this.code = code;
        this.data = data;
        this.msg = msg;
    }

    /**
     * Calls back only when a callback is given.
     */
    public static void onResult(RastarCallback callback, int code, String msg, String data) {
        // The arguments come as msg then data, the reverse of the constructor's order; this method
        // puts them into the constructor's order.
        if (callback != null) {
            callback.onResult(new RastarResult(code, data, msg));
        }
    }

    @Override
    public String toString() {
        return "RastarResult{code=" + code + ", data='" + data + "', msg='" + msg + "'}";
    }
}
