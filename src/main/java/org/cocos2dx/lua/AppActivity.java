/*
 * Game activity that passes every lifecycle callback, activity result, new intent and permission
 * result to the RastarOversea instance. It passes resume, pause and destroy also to a Cocos2dxSdk
 * it creates. Each override calls super first and then the forwarders in a fixed order.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sdk.RastarOversea;

import org.cocos2dx.lib.BatteryReceiver;
import org.cocos2dx.lib.Cocos2dxSdk;

public class AppActivity extends Activity {

    /**
     * Set in onCreate, so it is null before that. onResume, onPause and onDestroy rely on onCreate
     * having run.
     */
    private Cocos2dxSdk mSdk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSdk = new Cocos2dxSdk(this);
        // Battery set-up runs on each activity creation, after the Cocos2dxSdk is built.
        BatteryReceiver.initBattery(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        RastarOversea.getInstance(this).onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        RastarOversea.getInstance(this).onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        RastarOversea.getInstance(this).onResume();
        // RastarOversea is resumed before mSdk. onPause and onDestroy keep the same order.
        mSdk.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        RastarOversea.getInstance(this).onPause();
        mSdk.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        RastarOversea.getInstance(this).onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RastarOversea.getInstance(this).onDestroy();
        mSdk.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        RastarOversea.getInstance(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        RastarOversea.getInstance(this).onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results go only to RastarOversea; mSdk never receives them.
        RastarOversea.getInstance(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
