package SyvaRa.GameSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import SyvaRa.GameApp.GameApp;
import SyvaRa.Host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void startShowsLogoThenLoadsAndActivatesTheMenuLevel() throws Exception
	{
		Device device = new Device();
		device.Start();
		assertEquals("[logorat]", device.Frame().toString());
		assertTrue(GameApp.GetApp().IsReload());
		device.Frame();
		assertTrue(!GameApp.GetApp().IsReload());
		assertTrue(GameApp.GetApp().GetActivateLevel() instanceof CLevelMenu);
		assertTrue(device.Frame().contains("logorat"));
	}
}
