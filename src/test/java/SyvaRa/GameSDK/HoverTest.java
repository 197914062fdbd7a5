package SyvaRa.GameSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import SyvaRa.GameApp.GameApp;
import SyvaRa.Host.Device;
import SyvaRa.math.mat4;
import SyvaRa.math.vec3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The hover classes that no level places (CHoverVehicle, CAIVehicle), run by hand in the menu level. */
@RunWith(RobolectricTestRunner.class)
public class HoverTest
{
	/** Each row of the rotation stays of unit length and square to the next one. */
	static void Orthonormal(mat4 m)
	{
		vec3[] rows = new vec3[3];
		for (int i = 0; i < 3; i++)
		{
			rows[i] = new vec3(m.Get(i, 0), m.Get(i, 1), m.Get(i, 2));
			assertEquals(1, rows[i].Length(), 0.001f);
		}
		for (int i = 0; i < 3; i++)
			assertEquals(0, rows[i].Dot(rows[(i + 1) % 3]), 0.001f);
	}

	@Test
	public void leftoverHoversKeepTheirRotationInShapeLeanWithinTheLimitAndMoveBothEngines() throws Exception
	{
		Device device = new Device();
		device.Start();
		// Two frames let the menu level load before the hovers are made.
		device.Frames(2);

		// Pitching and turning left for 60 steps; both engine particle systems follow the hover.
		CHoverVehicle hover = new CHoverVehicle();
		hover.SetApp(GameApp.GetApp());
		hover.OnActivate();
		hover.OnActivateLevel();
		hover.leftThrust = true;
		for (int i = 0; i < 60; i++)
		{
			// This is set again before every step, so the spin is driven through all 60 steps.
			hover.m_vAngularMomentum.x = 160000;
			hover.Update(0.05f);
			// As drawn, it leans at most 0.7 about z off its physics rotation: cos(lean) = (drawn^T R^T)[0][0].
			float cos = 0;
			for (int k = 0; k < 3; k++)
				cos += hover.GetTransformMatrix().Get(k, 0) * hover.m_matRotation.Get(0, k);
			// cos(0.7) is about 0.765; the 0.001 allows for float rounding.
			assertTrue(cos > Math.cos(0.7) - 0.001);
		}
		Orthonormal(hover.m_matRotation);
		vec3 left = new vec3(hover.m_PartSilnikLewy.GetPosition());
		// After the turn both engine particle systems are still at the same height.
		assertEquals(left.y, hover.m_PartSilnikPrawy.GetPosition().y, 0.001f);

		CAIVehicle car = new CAIVehicle();
		car.SetApp(GameApp.GetApp());
		car.OnActivate();
		car.leftThrust = true;
		for (int i = 0; i < 60; i++)
		{
			car.m_vAngularMomentum.x = 300;
			car.Update(0.05f);
		}
		Orthonormal(car.m_matRotation);
	}
}
