/*
 * Listens to the gyroscope and stores the latest rotation rates, following the enabled flag across
 * pause and resume. setSensorEnabled turns listening on or off. The owning activity must call
 * onPause and onResume, which drop and restore the listener without changing the flag.
 */
package com.util;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 陀螺仪: keeps the latest rotation rates around X and Y while enabled.
 */
public class DeviceSensor implements SensorEventListener {

    private final SensorManager mSensorManager;
    private final Sensor mSensor;
    private boolean mEnabled = false;
    private float mRotationX;
    private float mRotationY;

    public DeviceSensor(Activity context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // With no sensor service or no gyroscope, mSensor is null and every register and
        // unregister call does nothing.
        mSensor = mSensorManager == null ? null : mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
    }

    public boolean isSensorAvailable() {
        return mSensor != null;
    }

    public void setSensorEnabled(boolean enabled) {
        mEnabled = enabled;
        if (enabled) {
            register();
        } else {
            unregister();
        }
    }

    public void onPause() {
        if (mEnabled) {
            unregister();
        }
    }

    public void onResume() {
        if (mEnabled) {
            register();
        }
    }

    public float getRotationX() {
        return mRotationX;
    }

    public float getRotationY() {
        return mRotationY;
    }

    private void register() {
        if (mSensor != null) {
            mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    private void unregister() {
        if (mSensor != null) {
            mSensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Gyroscope values are rates in radians per second around the device's x and y axes, not
        // angles. After unregistering, the last reading stays.
        mRotationX = event.values[0];
        mRotationY = event.values[1];
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
