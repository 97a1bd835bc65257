package org.calrodor.u9gt2.charger;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The phone's part under Robolectric: sends the sticky battery broadcast, starts the Activity,
 * taps views and runs the main looper, then prints the screen.
 * mvn -q test -Dtest=Launch -Dbattery=status=2,level=45,... -Dtap=doAfter,burnButton -Dseconds=3
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	/** Sends ACTION_BATTERY_CHANGED, sticky, with BatteryManager's extras as name=value pairs. */
	static void battery(String extras) {
		Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
		for (String pair : extras.split(",")) {
			String[] nv = pair.split("=", 2);
			if (nv.length < 2)
				continue;
			if (nv[1].matches("-?\\d+"))
				intent.putExtra(nv[0], Integer.parseInt(nv[1]));
			else
				intent.putExtra(nv[0], nv[1]);
		}
		RuntimeEnvironment.getApplication().sendStickyBroadcast(intent);
	}

	static U9GT2_Charger start(String extras) {
		battery(extras);
		return Robolectric.buildActivity(U9GT2_Charger.class).setup().get();
	}

	static void tap(U9GT2_Charger app, String id) {
		app.findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName())).performClick();
	}

	/** Runs on the main looper what the threads post to it. */
	static void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(20);
	}

	@Test
	public void launch() throws InterruptedException {
		U9GT2_Charger app = start(System.getProperty("battery",
				"status=2,level=50,scale=100,voltage=4000,health=2,temperature=250,technology=Li-ion"));
		for (String id : System.getProperty("tap", "").split(","))
			if (!id.isEmpty())
				tap(app, id);
		long end = System.currentTimeMillis() + 1000 * Long.parseLong(System.getProperty("seconds", "0"));
		do
			idle();
		while (System.currentTimeMillis() < end);

		ProgressBar bar = app.findViewById(R.id.progressBar);
		System.out.println("main_message: " + ((TextView) app.findViewById(R.id.main_message)).getText());
		System.out.println("progressText: " + ((TextView) app.findViewById(R.id.progressText)).getText());
		System.out.println("progressBar: " + bar.getProgress() + " of " + bar.getMax());
		System.out.println("doAfter: " + (((CheckBox) app.findViewById(R.id.doAfter)).isChecked() ? "ticked" : "unticked"));
	}
}
