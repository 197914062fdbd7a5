package SyvaRa.geometry;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import SyvaRa.math.mat4;
import SyvaRa.math.vec3;

import org.junit.Test;

public class FrustumTest
{
	static BoundBox Box(float x0, float y0, float z0, float x1, float y1, float z1)
	{
		BoundBox b = new BoundBox();
		b.set(new vec3(x0, y0, z0), new vec3(x1, y1, z1));
		return b;
	}

	@Test
	public void keepsBoxesInsideOrAcrossThePlanesAndCullsThoseWhollyOutsideOne()
	{
		// A camera at the origin looking down -z: near 3, far 2100, 90 degrees wide, as Camera builds it.
		mat4 proj = new mat4();
		proj.Identity();
		proj.Set(0, 0, 1);
		proj.Set(1, 1, 1);
		proj.Set(2, 2, -(2100f + 3) / (2100f - 3));
		proj.Set(2, 3, -2f * 2100 * 3 / (2100f - 3));
		proj.Set(3, 2, -1);
		proj.Set(3, 3, 0);
		mat4 view = new mat4();
		view.Identity();
		// This shifts world z by -50, so a box at z -100 is 150 ahead of the camera.
		view.SetTranslation(new vec3(0, 0, -50));
		Frustum f = new Frustum();
		f.Calculate(view, proj);
		// Calculate keeps its own copy: later edits to the view do not move the planes.
		view.Identity();

		assertTrue(f.BoxIn(Box(-5, -5, -105, 5, 5, -95)));
		// It crosses the plane x = -depth, so it is kept, not culled.
		assertTrue(f.BoxIn(Box(-500, -5, -105, 0, 5, -95)));
		assertFalse(f.BoxIn(Box(-5, -5, 95, 5, 5, 105)));
		assertFalse(f.BoxIn(Box(200, -5, -105, 210, 5, -95)));
		// At a depth of 2950..3050 it lies past the far plane at 2100.
		assertFalse(f.BoxIn(Box(-5, -5, -3000, 5, 5, -2900)));
		assertTrue(f.BoxIn(new BoundBox()));
	}
}
