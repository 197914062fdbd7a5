/*
 * Starts a ViewAnimator on a Robolectric view, runs one queued main-looper task, and checks that
 * the next task is timed after the current uptime rather than due at once.
 */
package SyvaRa.Core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ViewAnimatorTest
{
	@Test
	public void theDefaultAnimatorSchedulesEachNextFrameAPeriodAhead()
	{
		ViewAnimator animator = new ViewAnimator(new View(RuntimeEnvironment.getApplication()));
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		animator.start();
		// Runs only the first queued task, leaving the task it schedules pending.
		looper.runOneTask();
		assertTrue(looper.getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis());
	}
}
