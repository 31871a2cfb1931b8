/*
 * Stand-in for the engine's Cocos2dxHelper: only the call Cocos2dxSoundRecorder makes, which the
 * engine would pass on to the game; here it is logged under TAG.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxHelper {

    public static final String TAG = "Cocos2dxHelper";

    public static void onMediaPlayStop() {
        Log.i(TAG, "onMediaPlayStop");
    }
}
