/*
 * Checks that pausing and resuming the activity controller pauses and resumes the activity's
 * GLSurfaceView. A shadow registered through @Config replaces GLSurfaceView's onPause and
 * onResume, and records the most recent call in a static flag for the test to read.
 */
package SyvaRa.SpeedForge;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import SyvaRa.Host.Device;

import android.opengl.GLSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameMainTest.ShadowPausedGLSurfaceView.class)
public class GameMainTest
{
	/** Remembers whether the surface view's GL thread was last paused or resumed. */
	@Implements(GLSurfaceView.class)
	public static class ShadowPausedGLSurfaceView extends ShadowGLSurfaceView
	{
		/**
		 * The flag is static so that the test can read it without a reference to the shadow
		 * instance.
		 */
		static boolean s_bPaused;

		@Implementation
		@Override
		protected void onPause() { s_bPaused = true; }

		@Implementation
		@Override
		protected void onResume() { s_bPaused = false; }
	}

	@Test
	public void pauseAndResumePauseAndResumeTheGLThread() throws Exception
	{
		Device device = new Device();
		device.Start();
		// Pausing the controller must reach the view's onPause, and resuming it must reach
		// onResume.
		device.m_Controller.pause();
		assertTrue(ShadowPausedGLSurfaceView.s_bPaused);
		device.m_Controller.resume();
		assertFalse(ShadowPausedGLSurfaceView.s_bPaused);
	}
}
