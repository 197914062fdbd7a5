/*
 * Builds a ten-particle system and checks that life times and speeds are spread, that short
 * updates keep the base colour, that the point size stays small, and that rendering leaves fog
 * off. GL calls are intercepted by swapping GameApp's static GL11Ext, which is restored in
 * finally.
 */
package SyvaRa.scene;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import SyvaRa.GameApp.GameApp;
import SyvaRa.Host.Device;
import SyvaRa.Host.GLStub;
import SyvaRa.math.vec4;

import java.lang.reflect.Method;
import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11Ext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParticleSystemTest
{
	@Test
	public void explosionSpreadsLifeAndSpeedKeepsColoursShrinksFromBeginSizeAndLeavesFogOff() throws Exception
	{
		Device device = new Device();
		device.Start();
		device.Frames(2);
		ParticleSystem ps = new ParticleSystem("silnik", 10, 0, 0, 0, 1);
		ps.SetLifeTime(1, 2);
		ps.SetPointSize(4, 200);
		ps.SetBaseColor(new vec4(0.2f, 0.4f, 0.6f, 0.8f));
		ps.ResetAll();
		float longest = 0, fastest = 0;
		for (int i = 0; i < 10; i++)
		{
			// With life times set from 1 to 2, a maximum above 1.1 over ten particles shows they
			// are not all given the minimum.
			longest = Math.max(longest, ps.m_totalLifeTime[i]);
			fastest = Math.max(fastest, ps.m_vVelocity[i].Length());
		}
		assertTrue(longest > 1.1f);
		assertTrue(fastest > 0.1f);

		// Three short updates: every particle still has nearly all its life, in the one colour.
		for (int f = 0; f < 3; f++)
			ps.UpdateParticles(0.01f);
		// m_color holds four floats per particle, so 36 to 40 is the tenth and last particle.
		assertArrayEquals(new float[] { 0.2f, 0.4f, 0.6f, 0.8f }, Arrays.copyOfRange(ps.m_color, 36, 40), 1e-5f);
		// After 0.03 s of updates the size is still under 10, even though the end size is 200.
		assertTrue(ps.m_PointSize < 10);

		// The menu has no fog, so drawing the particles leaves it off.
		boolean[] fog = { false };
		GL11Ext gl = GameApp.m_gl11Ext;
		GameApp.m_gl11Ext = GLStub.Create(new GLStub()
		{
			@Override
			public Object invoke(Object proxy, Method method, Object[] args)
			{
				String name = method.getName();
				// Only the last glEnable or glDisable of GL_FOG sets the flag, so enabling and
				// then disabling fog still passes.
				if ((name.equals("glEnable") || name.equals("glDisable")) && args[0].equals(GL10.GL_FOG))
					fog[0] = name.equals("glEnable");
				return super.invoke(proxy, method, args);
			}
		});
		try
		{
			ps.OnRender(0.033f);
		}
		finally
		{
			GameApp.m_gl11Ext = gl;
		}
		assertFalse(fog[0]);
	}
}
