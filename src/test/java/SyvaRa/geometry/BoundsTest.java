package SyvaRa.geometry;

import static org.junit.Assert.assertEquals;

import SyvaRa.math.vec3;

import java.util.Vector;

import org.junit.Test;

public class BoundsTest
{
	@Test
	public void aSphereGrownByAnotherKeepsItsOwnCentre()
	{
		BoundSphere big = new BoundSphere();
		big.set(new vec3(1, 0, 0), 5);
		BoundSphere far = new BoundSphere();
		far.set(new vec3(10, 0, 0), 1);

		// A valid sphere inside big takes big's bounds, then grows toward far.
		BoundSphere small = new BoundSphere();
		small.set(new vec3(0, 0, 0), 1);
		small.expand(big);
		small.expand(far);
		// Big spans x -4..6 and far 9..11, so the enclosing sphere runs -4..11: centre 3.5, radius
		// 7.5.
		assertEquals(3.5f, small.GetCenter().x, 1e-5f);
		assertEquals(7.5f, small.GetRadius(), 1e-5f);
		// Big must keep its centre, so expand copies it rather than sharing and moving it.
		assertEquals(1f, big.GetCenter().x, 0f);

		// An empty sphere takes big's bounds, then grows toward far.
		BoundSphere empty = new BoundSphere();
		empty.expand(big);
		empty.expand(far);
		assertEquals(3.5f, empty.GetCenter().x, 1e-5f);
		assertEquals(1f, big.GetCenter().x, 0f);

		// Growing by points leaves the centre it was set from where it was.
		vec3 c = new vec3(0, 0, 0);
		BoundSphere s = new BoundSphere();
		s.set(c, 1);
		Vector<vec3> points = new Vector<vec3>();
		points.add(new vec3(3, 0, 0));
		s.expand(points);
		// The span -1..3 gives centre 1 and radius 2, while c stays 0 because set copies it.
		assertEquals(1f, s.GetCenter().x, 1e-5f);
		assertEquals(0f, c.x, 0f);
	}

	@Test
	public void aBoxSetFromTwoCornersKeepsThemWhenTheyChangeLater()
	{
		vec3 lo = new vec3(0, 0, 0), hi = new vec3(1, 1, 1);
		BoundBox b = new BoundBox();
		b.set(lo, hi);
		lo.x = 5;
		hi.x = 6;
		// The corners must be copied, since shared ones would read 5 and 6 here.
		assertEquals(0f, b.min.x, 0f);
		assertEquals(1f, b.max.x, 0f);
	}
}
