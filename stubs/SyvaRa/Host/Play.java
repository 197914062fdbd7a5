/*
 * The start: GameMain under Robolectric through the stand-ins of this folder, playing a number
 * of frames (-Dframes, 450 by default) and printing the game's own log and what each frame drew.
 */
package SyvaRa.Host;

import SyvaRa.GameApp.GameApp;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class Play
{
	@Test
	public void play() throws Exception
	{
		ShadowLog.stream = System.out;
		Device device = new Device();
		device.Start();
		System.out.println("GameMain created");
		Field level = GameApp.class.getDeclaredField("m_sLevel");
		level.setAccessible(true);
		String last = null;
		boolean loadScreen = true;
		for (int i = 0, n = Integer.getInteger("frames", 450); i < n; i++)
		{
			GameApp app = GameApp.GetApp();
			String phase = !app.IsReload() ? "GameApp.OnIdle"
					: loadScreen ? "loading screen" : "GameApp.LoadLevel1 " + level.get(app);
			if (app.IsReload())
				loadScreen = !loadScreen;
			String drew = phase + " drew " + device.Frame();
			if (!drew.equals(last))
				System.out.println("frame " + device.m_iFrame + ": " + drew);
			last = drew;
		}
		System.out.println(device.m_iFrame + " frames played");
	}
}
