/*
 * Robolectric tests for U9GT2_Charger, driven through Launch's helpers. Each test sends a sticky
 * battery broadcast, starts the activity and taps views. Tests that wait use until, which keeps
 * running the main looper until a condition holds. Before each test a security manager records
 * every System.exit status and refuses it, so the test JVM keeps running and the statuses collect
 * in exits. Burn threads are found by their enclosing class, and the wake lock is read through
 * ShadowPowerManager.
 */
package org.calrodor.u9gt2.charger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import java.io.File;
import java.security.Permission;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class U9GT2_ChargerTest {

	/**
	 * Level 45 of scale 50 shows as 90.0% in the asserted battery line; FULL has level equal to
	 * scale.
	 */
	static final String CHARGING = "status=2,level=45,scale=50,voltage=4100,health=2,temperature=310,technology=Li-ion";
	static final String FULL = "status=5,level=50,scale=50,voltage=4200,health=2,temperature=310,technology=Li-ion";

	/**
	 * Exit calls can come from burn threads while the test thread reads the list, so it is a
	 * concurrent list.
	 */
	final List<Integer> exits = new CopyOnWriteArrayList<>();
	SecurityManager old;

	/** Records System.exit and refuses it, so the test JVM lives on. */
	@Before
	public void catchExit() {
		// The previous manager is kept so restore can put it back after each test.
		old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			// An empty check allows every permission other than exit.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exits.add(status);
				// Throwing makes the exit fail in whichever thread called it, after its status is
				// recorded.
				throw new SecurityException("exit " + status);
			}
		});
	}

	@After
	public void restore() {
		System.setSecurityManager(old);
	}

	static String text(U9GT2_Charger app, int id) {
		return ((TextView) app.findViewById(id)).getText().toString();
	}

	/** Whether any of the app's burn threads is still alive. */
	static boolean burning() {
		// A thread counts as a burn thread only if its class is nested inside U9GT2_Charger.
		return Thread.getAllStackTraces().keySet().stream()
				.anyMatch(t -> t.getClass().getEnclosingClass() == U9GT2_Charger.class);
	}

	static void until(BooleanSupplier done) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 60000;
		// Each pass runs the main looper, so work posted by threads is handled; after 60 seconds
		// the loop stops and the assertion below fails the test.
		while (!done.getAsBoolean() && System.currentTimeMillis() < deadline)
			Launch.idle();
		assertTrue(done.getAsBoolean());
	}

	static boolean lockHeld() {
		// The latest wake lock is null until one has been created.
		return ShadowPowerManager.getLatestWakeLock() != null && ShadowPowerManager.getLatestWakeLock().isHeld();
	}

	@Test
	public void opensWithBatteryLine() {
		U9GT2_Charger app = Launch.start(CHARGING);
		assertEquals("is charging, 90.0% (45 of 50), voltage: 4100, health: good, temperature: 310, tech: Li-ion, status: CHARGING",
				text(app, R.id.progressText));
		assertEquals(45, app.progressBar.getProgress());
		assertEquals(50, app.progressBar.getMax());
	}

	@Test
	public void namesOtherStatesAndBurnsNoMoreUnplugged() throws InterruptedException {
		U9GT2_Charger app = Launch.start("level=45,scale=50");
		// Without status or health extras, both fields fall back to their can't-get texts.
		assertTrue(text(app, R.id.progressText).matches("offline, .*, health: can't get info, .*, status: can't get status"));

		app = Launch.start("status=3,level=45,scale=50,health=3");
		assertTrue(text(app, R.id.progressText).matches("offline, .*, health: overheat, .*, status: DISCHARGING"));
		Launch.tap(app, "burnButton");
		// Waits until ten exit attempts are recorded and no burn thread is alive.
		until(() -> exits.size() == 10 && !burning());
		assertEquals(Collections.nCopies(10, -1), exits);
	}

	@Test
	public void burnsUntilFullThenExits() throws InterruptedException {
		U9GT2_Charger app = Launch.start(CHARGING);
		Launch.tap(app, "burnButton");
		assertEquals("burning...", text(app, R.id.main_message));
		until(U9GT2_ChargerTest::lockHeld);
		until(() -> text(app, R.id.main_message).startsWith("Burning at "));
		assertTrue(text(app, R.id.main_message).endsWith(", burn more, i will exit after 100% will be done"));

		// A full battery broadcast is what ends the burn.
		Launch.battery(FULL);
		until(() -> !burning());
		assertTrue(text(app, R.id.main_message).endsWith(", stop, i will exit after 100% will be done"));
		assertFalse(lockHeld());
		assertEquals(Collections.nCopies(10, -1), exits);
	}

	@Test
	public void untickedBurnEndsWithoutExit() throws InterruptedException {
		U9GT2_Charger app = Launch.start(CHARGING);
		Launch.tap(app, "doAfter");
		Launch.tap(app, "burnButton");
		until(() -> text(app, R.id.main_message).startsWith("Burning at "));
		assertTrue(text(app, R.id.main_message).endsWith(", burn more"));

		Launch.battery(FULL);
		until(() -> !burning());
		assertTrue(text(app, R.id.main_message).endsWith(", stop"));
		assertFalse(lockHeld());
		assertTrue(exits.isEmpty());
	}

	@Test
	public void exitButtonExits() {
		U9GT2_Charger app = Launch.start(CHARGING);
		// The refused exit's SecurityException can come back through performClick, so it is caught
		// here.
		try {
			Launch.tap(app, "exitButton");
		} catch (RuntimeException refused) {
		}
		assertEquals(Collections.singletonList(-1), exits);
	}

	@Test
	public void rebootRunsRebootAsRoot() throws InterruptedException {
		File rebooted = new File("target/rebooted");
		// Deleting the marker first means a file left by an earlier run cannot satisfy the wait
		// below.
		rebooted.delete();
		U9GT2_Charger app = Launch.start(CHARGING);
		Launch.tap(app, "rebootButton");
		assertEquals("rebooting... Or you don't have root?", text(app, R.id.main_message));
		until(rebooted::exists);
	}
}
