/*
 * Starts the device so the renderer has a surface, loads box.3dm, and checks each surface's
 * buffers against its parsed vertices and triangles.
 */
package SyvaRa.geometry;

import static org.junit.Assert.assertEquals;

import SyvaRa.Core.FixedPointUtils;
import SyvaRa.Host.Device;
import SyvaRa.geometry.structs.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeshTest
{
	@Test
	public void loadFillsTheBuffersThatRenderDrawsFrom() throws Exception
	{
		Device device = new Device();
		device.Start();
		device.Frames(2);
		Mesh mesh = new Mesh();
		assertEquals(1, mesh.Load("box.3dm"));
		for (Surface s : mesh.getSurfaces())
		{
			// Render reads these client-side buffers as GL_FIXED and draws GetTriCnt() indices.
			assertEquals(FixedPointUtils.toFixed(s.vertex.get(1).xyz.z), s.mVertexBuffer.get(5));
			// Normals are packed three per vertex like positions, so index 4 is vertex 1's y.
			assertEquals(FixedPointUtils.toFixed(s.vertex.get(1).normal.y), s.mNormalBuffer.get(4));
			// Indices are three per triangle, so index 5 is the third corner of triangle 1.
			assertEquals(s.triangles.get(1).v2, s.mIndexBuffer.get(5));
			assertEquals(s.triangles.size() * 3, s.GetTriCnt());
		}
	}
}
