/*
 * Forwards battery level changes to the native side as a script call string through
 * AndroidNDKHelper.SendMessage. initBattery creates one shared instance bound to an Activity, and
 * it must run before registerBattery or unRegisterBattery, which both dereference that instance.
 * All state is static, so a later initBattery returns the first instance and keeps the first
 * Activity. registerBattery registers the receiver once; later calls resend the last cached level
 * instead of registering again.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import com.easyndk.classes.AndroidNDKHelper;

public class BatteryReceiver {
	private static BatteryChangedReceiver batteryChangedReceiver;
	private static IntentFilter batteryLevelFilter;
	private static int batteryLevel;
	private static BatteryReceiver batteryReceiver; 
	/**
	 * Guards against registering the receiver twice; set on successful registration and cleared by
	 * unRegisterBattery.
	 */
	private static boolean isRegister;
	private Activity m_registActivity;
	public BatteryReceiver(Activity context){
		m_registActivity = context;
		// Calling this public constructor directly replaces the shared receiver and filter without
		// replacing batteryReceiver.
		batteryChangedReceiver = new BatteryChangedReceiver();
		batteryLevelFilter = new IntentFilter();
		batteryLevelFilter.addAction("android.intent.action.BATTERY_CHANGED");
        batteryLevelFilter.addAction("android.intent.action.BATTERY_LOW");
        batteryLevelFilter.addAction("android.intent.action.BATTERY_OKAY");
	}
	
	public static BatteryReceiver initBattery(Activity context){
		if (batteryReceiver == null) {
			batteryReceiver = new BatteryReceiver(context);
		}
		return batteryReceiver;
	}
	
	public static void registerBattery(){
		try {
			if(!isRegister){
				batteryReceiver.m_registActivity.registerReceiver(batteryChangedReceiver,batteryLevelFilter);
				isRegister = true;
			}else{
				// Already registered: resend the last known level
				String message = String.format("FUNCLIB.onBatteryChange(%d)",batteryLevel);
				AndroidNDKHelper.SendMessage(message);
				
			}
		} catch (Exception e) {
			Toast.makeText(batteryReceiver.m_registActivity, "register battery receiver erro ----------", Toast.LENGTH_SHORT).show();
		}
	}
	public static void unRegisterBattery(){
		try {
			batteryReceiver.m_registActivity.unregisterReceiver(batteryChangedReceiver);
			isRegister = false;
			
		} catch (Exception e) {
			Toast.makeText(batteryReceiver.m_registActivity, "unregister err receiver erro ----------", Toast.LENGTH_SHORT).show();
		}	
	}
	/**
	 * Inner class, but it writes the static batteryLevel so registerBattery can resend it later.
	 */
	public class BatteryChangedReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equalsIgnoreCase("android.intent.action.BATTERY_CHANGED")) {
                // The "level" extra falls back to -1 when absent; a level of 57 is sent as
                // "FUNCLIB.onBatteryChange(57)". The low and okay actions are received but do
                // nothing.
                batteryLevel = intent.getIntExtra("level", -1);

                String message = String.format("FUNCLIB.onBatteryChange(%d)",batteryLevel);
				AndroidNDKHelper.SendMessage(message);

            }else if (action.equalsIgnoreCase("android.intent.action.BATTERY_LOW")) {
            }else if (action.equalsIgnoreCase("android.intent.action.BATTERY_OKAY")) {
            }
		}
	}
}
