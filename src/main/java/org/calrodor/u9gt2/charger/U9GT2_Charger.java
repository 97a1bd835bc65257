/*
 * Shows the battery's charge state and, on request, keeps the CPU busy while the device charges
 * until the battery is full. setCurrentLevel reads the battery broadcast, updates the text and
 * progress bar, and recomputes isNeedBurn, the only stop condition the worker threads from doBurn
 * check. Those workers post updater to the handler made in onCreate, so onCreate must run before
 * doBurn. When a worker sees isNeedBurn false it releases its wake lock and, if exitOnDone is set,
 * ends the whole process.
 */
package org.calrodor.u9gt2.charger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Date;

public class U9GT2_Charger extends Activity {

	TextView messages = null;
	TextView progressText = null;
	ProgressBar progressBar = null;
	Handler handler = null;
	PowerManager power = null;
	/**
	 * Written by setCurrentLevel and read by every worker thread; it stays false until the first
	 * battery reading.
	 */
	boolean isNeedBurn = false;
	/**
	 * Starts true to match the default exit behaviour, and is changed only by changeExitMode.
	 */
	boolean exitOnDone = true;
	/**
	 * Runs on the main thread through the handler because it touches views, and each run refreshes
	 * the battery reading and so the stop flag.
	 */
	Runnable updater = new Runnable() {

        @Override
        public void run() {
            setCurrentLevel();
            messages.setText("Burning at " + new Date().toString() + ", " + (isNeedBurn ? "burn more" : "stop") + 
            		(exitOnDone ? ", i will exit after 100% will be done" : ""));
        }
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_u9_gt2__charger);
		progressBar = findViewById(R.id.progressBar);
		progressText = findViewById(R.id.progressText);
		messages = findViewById(R.id.main_message);
		handler = new Handler();
		power = (PowerManager)getSystemService(Context.POWER_SERVICE);

		// Get the battery status and charge level
		setCurrentLevel();
	}

	/**
	 * For check/uncheck "Exit after done" check box
	 * @param view
	 */
	public void changeExitMode(View view)
	{
		CheckBox c = (CheckBox)view;
        exitOnDone = c.isChecked();
	}
	
	/**
	 * Call this on click burn button
	 * 
	 * @param view
	 */
	public void doBurn(View view) {
		// Starts ten identical workers, so around each second change up to ten updater posts land
		// on the main thread.
		for (int i = 0; i < 10; i++) {
			new Thread() {

				@Override
				public void run() {
					/* to prohibit charge deep sleep */
					PowerManager.WakeLock wl = ((PowerManager) getSystemService(Context.POWER_SERVICE))
							.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Tag");
					wl.acquire();

					// If the device is not charging or already full when burn is pressed, the loop
					// never runs, the lock is released at once and the app may exit straight away.
					while (isNeedBurn) {
						// busy-wait until the wall-clock second changes
						int m1 = new Date().getSeconds();
						// Spins until the wall-clock second changes, e.g. m1 is 5 and the loop
						// keeps reading until it gets 6, keeping a core busy for up to one second.
						int m2 = new Date().getSeconds();
						while (m1 == m2)
							m2 = new Date().getSeconds();

						handler.post(updater);
						try {
							yield();
							Thread.sleep(1L);
						} catch (InterruptedException e) {

						}
					}

					wl.release();
					// Each worker reaches this on its own, so the first one to finish ends the
					// process for all.
					if (exitOnDone)
					    System.exit(-1); // burn complete!
				}

			}.start();
		}

		messages.setText("burning...");
	}

	public void doReboot(View view) {
		try {
			// exec returns without waiting for the command, so the message below appears whether
			// or not root was granted.
			Runtime.getRuntime().exec(new String[] { "su", "-c", "reboot" });
			messages.setText("rebooting... Or you don't have root?");
		} catch (Exception e) {
			messages.setText("Can't reboot: " + e.toString());
		}
	}

	public void doExit(View view) {
		System.exit(-1);
	}

	public void setCurrentLevel() {
		// Get the battery status and charge level
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// With a null receiver this returns the sticky battery intent without registering
		// anything.
		Intent batteryStatus = registerReceiver(null, ifilter);
		int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
		int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		int volts = batteryStatus.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
		int temperature = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
		String _status = "";

		switch (status) {
		case BatteryManager.BATTERY_STATUS_CHARGING:
			_status = "CHARGING";
			break;
		case BatteryManager.BATTERY_STATUS_DISCHARGING:
			_status = "DISCHARGING";
			break;
		case BatteryManager.BATTERY_STATUS_FULL:
			_status = "FULL";
			break;
		case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
			_status = "NOT CHARGING";
			break;
		case BatteryManager.BATTERY_STATUS_UNKNOWN:
			_status = "UNKNOWN";
			break;
		default:
			_status = "can't get status";
		}

		String health = "";
		int h = batteryStatus.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);
		switch (h) {
		case BatteryManager.BATTERY_HEALTH_COLD:
			health = "cold";
			break;
		case BatteryManager.BATTERY_HEALTH_DEAD:
			health = "dead";
			break;
		case BatteryManager.BATTERY_HEALTH_GOOD:
			health = "good";
			break;
		case BatteryManager.BATTERY_HEALTH_OVERHEAT:
			health = "overheat";
			break;
		case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
			health = "over voltage";
			break;
		case BatteryManager.BATTERY_HEALTH_UNKNOWN:
			health = "unknown";
			break;
		case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
			health = "UNSPECIFIED FAILURE";
			break;
		default:
			health = "can't get info";
			break;
		}

		// For example level 45 and scale 100 give 45.0.
		float prcnt = level / (float) scale * 100;
		progressText.setText((isCharging ? "is charging" : "offline") 
		      + ", " + prcnt + "% (" + level + " of " + scale + ")" 
		      + ", voltage: " + volts + ", health: " + health 
		      + ", temperature: " + temperature 
		      + ", tech: " + batteryStatus.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY) 
		      + ", status: " + _status);

		progressBar.setMax(scale);
		progressBar.setProgress(level);

		// Level 80 of 100 while charging gives true; 100 of 100, or any level while unplugged,
		// gives false.
		isNeedBurn = scale != level && isCharging;
	}
}
