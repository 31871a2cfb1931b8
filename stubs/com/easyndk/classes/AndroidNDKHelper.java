/*
 * Stand-in for the engine's native message bridge. The native side is not rebuilt here: script
 * calls sent to it go to the log under TAG, and a host (a test or the README's run) plays the
 * native side by calling receiveNativeMessage.
 */
package com.easyndk.classes;

import android.util.Log;

import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AndroidNDKHelper {

    public static final String TAG = "AndroidNDKHelper";

    private static Object receiver;

    public static void SetNDKReciever(Object reciever) {
        receiver = reciever;
    }

    /**
     * Hands a script call to the native side, which here is the log.
     */
    public static void SendMessage(String message) {
        Log.i(TAG, message);
    }

    /**
     * The entry the native side calls: runs the receiver's public handler of that name with the
     * given parameters and returns its String reply, or null for a handler without one.
     */
    public static String receiveNativeMessage(String handler, JSONObject params) {
        try {
            Method method = receiver.getClass().getMethod(handler, JSONObject.class);
            Object reply = method.invoke(receiver, params);
            return reply == null ? null : reply.toString();
        } catch (NoSuchMethodException | IllegalAccessException e) {
            throw new IllegalArgumentException("No handler " + handler, e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        }
    }
}
