/*
 * Before each test, setup() takes the rc activity through create, start and resume, and keeps the
 * controller and the activity for subclass tests. logs filters the messages logged under tag gbox3
 * by prefix. await polls up to 100 times, idling the main looper and sleeping 50 ms between tries,
 * so it waits about five seconds before failing the test.
 */
package com.android.gbox3;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.rc.rc;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

// Starts rc as the launcher does; the engine's calls are read from its stand-in's log.
@RunWith(RobolectricTestRunner.class)
public abstract class EngineTest {
	ActivityController<rc> controller;
	rc app;

	@Before
	public void start() {
		controller = Robolectric.buildActivity(rc.class).setup();
		app = controller.get();
	}

	// the gbox3 log lines that start with prefix, e.g. "GBox3Lib.step("
	static List<String> logs(String prefix) {
		List<String> l = new ArrayList<>();
		for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("gbox3"))
			if (i.msg.startsWith(prefix))
				l.add(i.msg);
		return l;
	}

	// the last such line, once it came: the engine is called from other threads too
	static String await(String prefix) throws InterruptedException {
		for (int i = 0; i < 100 && logs(prefix).isEmpty(); i++) {
			idle();
			Thread.sleep(50);
		}
		List<String> l = logs(prefix);
		assertTrue(prefix + " not logged", !l.isEmpty());
		return l.get(l.size() - 1);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
