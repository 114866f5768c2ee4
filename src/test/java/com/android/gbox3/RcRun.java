/*
 * Each of five one-second sleeps lets other threads work, and then idles the main looper for one
 * second of simulated time so that delayed messages run. The log stream is set before setup so
 * that startup lines appear. Teardown pauses, stops and destroys the activity.
 */
package com.android.gbox3;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.rc.rc;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

// Starts the game under Robolectric with its log on the console: mvn -q test -Dtest=RcRun
@RunWith(RobolectricTestRunner.class)
public class RcRun {
	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		ActivityController<rc> app = Robolectric.buildActivity(rc.class).setup();
		for (int i = 0; i < 5; i++) {
			Thread.sleep(1000);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		app.pause().stop().destroy();
	}
}
