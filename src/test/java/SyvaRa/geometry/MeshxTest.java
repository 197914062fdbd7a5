/*
 * Checks that a cloned static mesh issues the same draw calls, with the same bound textures, as
 * the mesh it was cloned from.
 */
package SyvaRa.geometry;

import static org.junit.Assert.assertEquals;

import SyvaRa.Host.Device;
import SyvaRa.scene.CMagMeshObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeshxTest
{
	@Test
	public void aCloneDrawsAsItsSourceDoes() throws Exception
	{
		Device device = new Device();
		device.Start();
		device.Frames(2);
		CMagMeshObject obj = new CMagMeshObject();
		obj.LoadMesh("rocketbox.3dm");
		Meshx clone = obj.m_pMeshStatic.Clone();

		// Clearing before each render keeps only that render's draws; the source list is copied
		// because the next clear empties the shared one.
		device.m_GL.m_FrameDraws.clear();
		obj.m_pMeshStatic.RenderGL11();
		List<Integer> source = new ArrayList<Integer>(device.m_GL.m_FrameDraws);
		device.m_GL.m_FrameDraws.clear();
		clone.RenderGL11();
		assertEquals(1, source.size());
		assertEquals(source, device.m_GL.m_FrameDraws);
	}
}
