/*
 * Renders an initialised sky box through an intercepting GL and checks that every client array it
 * enables is disabled again before Render returns.
 */
package SyvaRa.scene;

import static org.junit.Assert.assertTrue;

import SyvaRa.GameApp.GameApp;
import SyvaRa.Host.Device;
import SyvaRa.Host.GLStub;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.khronos.opengles.GL11Ext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SkyBoxTest
{
	@Test
	public void renderLeavesNoClientArrayOn() throws Exception
	{
		Device device = new Device();
		device.Start();
		device.Frames(2);
		SkyBox sky = new SkyBox();
		sky.Init();

		Set<Object> arrays = new HashSet<Object>();
		GL11Ext gl = GameApp.m_gl11Ext;
		// GameApp.m_gl11Ext is static and shared, so it is swapped only around Render and put back
		// in finally even if Render throws.
		GameApp.m_gl11Ext = GLStub.Create(new GLStub()
		{
			@Override
			public Object invoke(Object proxy, Method method, Object[] args)
			{
				// The set holds the array kinds still enabled: enabling adds one, disabling
				// removes it, and disabling one that was never enabled changes nothing.
				if (method.getName().equals("glEnableClientState"))
					arrays.add(args[0]);
				else if (method.getName().equals("glDisableClientState"))
					arrays.remove(args[0]);
				return super.invoke(proxy, method, args);
			}
		});
		try
		{
			sky.Render();
		}
		finally
		{
			GameApp.m_gl11Ext = gl;
		}
		assertTrue(arrays.toString(), arrays.isEmpty());
	}
}
