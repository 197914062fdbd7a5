package SyvaRa.physics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import SyvaRa.math.vec3;
import SyvaRa.math.vec4;

import java.util.Vector;

import org.junit.Test;

public class CShapeCapsuleTest
{
	private static float[] xyz(vec3 v)
	{
		return new float[] { v.x, v.y, v.z };
	}

	@Test
	public void capsuleReachingPastATriangleEdgeTouchesWithItsRaisedEndToo()
	{
		// The capsule rises from (-3,0.2,5), outside the edge x=0, to (3,2,5) above the triangle.
		CShapeCapsule capsule = new CShapeCapsule();
		capsule.SetRadius(2);
		capsule.SetHeight(2);
		capsule.setCenter(new vec3(0, 1.1f, 5));
		capsule.setAxis(new vec3(3, 0.9f, 0));
		// The triangle lies in the plane y = 0 and has the edge x = 0 from z 0 to 10, with its
		// normal (0,1,0) passed below.
		vec3[] tri = { new vec3(0, 0, 0), new vec3(0, 0, 10), new vec3(10, 0, 0) };
		Vector<Contact> contacts = new Vector<Contact>();
		capsule.capsule_triangle_collision(capsule, tri, new byte[] { 1, 1, 1 }, new vec4(0, 1, 0, 0), 1, 1, 0, contacts);

		// One contact at the edge from the low end, one on the face below the axis point nearest
		// (3,0,5), the far end of the capsule's shadow on the triangle.
		assertEquals(2, contacts.size());
		// At x 2.4495 the axis stands 1.1 + 0.3·2.4495 ≈ 1.835 high, so radius 2 reaches 0.165
		// below the plane, giving both the depth and the point's y.
		assertArrayEquals(new float[] { 2.4495f, -0.1651f, 5 }, xyz(contacts.get(1).point), 1e-3f);
		assertEquals(0.1651f, contacts.get(1).depth, 1e-3f);
	}
}
