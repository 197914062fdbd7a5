/*
 * Two tests of scene mesh objects. One renders an object holding an empty skinned mesh with no
 * animation played. The other finds the menu floor, object ID 2, among the app's meshes and
 * collides a capsule with it.
 */
package SyvaRa.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import SyvaRa.GameApp.GameApp;
import SyvaRa.Host.Device;
import SyvaRa.geometry.MeshSkinnedx;
import SyvaRa.math.vec3;
import SyvaRa.physics.CShapeCapsule;
import SyvaRa.physics.Contact;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CMagMeshObjectTest
{
	@Test
	public void skinnedObjectRendersAndIsNotPlayingBeforePlayAnim() throws Exception
	{
		// Start alone gives the renderer its surface; no frames are played before rendering.
		new Device().Start();
		CMagMeshObject obj = new CMagMeshObject();
		obj.m_MeshSkinned = new MeshSkinnedx();
		assertFalse(obj.IsPlaying("Walk"));
		obj.OnRender(0.033f);
	}

	@Test
	public void capsuleMeetsTheMenuFloorWhereTheFloorStands() throws Exception
	{
		Device device = new Device();
		device.Start();
		device.Frames(2);
		Vector<CMagMeshObject> meshes = new Vector<CMagMeshObject>();
		// After two frames the listed objects are the menu's, which is where the floor is looked
		// up.
		GameApp.GetApp().GetMeshsList(meshes);
		vec3 floor = null;
		for (CMagMeshObject o : meshes)
			if (o.GetObjectID() == 2)
				floor = new vec3(o.GetPosition());

		// An object at the origin whose capsule lies 0.5 deep in the floor, 10 units off its
		// centre; the floor stands about 2.4 below the origin, away from the other menu meshes.
		CMagMeshObject obj = new CMagMeshObject();
		obj.m_BndBoxLocal.set(new vec3(-1000, -1000, -1000), new vec3(1000, 1000, 1000));
		CShapeCapsule capsule = obj.m_Capsule;
		capsule.setDynObj(obj);
		capsule.SetRadius(1);
		capsule.SetHeight(2);
		capsule.setAxis(new vec3(1, 0, 0));
		// Radius 1 with the centre 0.5 above the floor puts the capsule's lowest point 0.5 below
		// it, the depth checked below; an axis along x keeps the capsule level.
		capsule.setCenter(new vec3(floor.x + 10, floor.y + 0.5f, floor.z + 10));
		Vector<Contact> contacts = new Vector<Contact>();
		capsule.getCollision(contacts);

		assertFalse(contacts.isEmpty());
		for (Contact c : contacts)
		{
			assertEquals(0.5f, c.depth, 1e-3f);
			// The normal must point straight up or down; its sign is not pinned.
			assertEquals(1, Math.abs(c.normal.y), 1e-3f);
		}
	}
}
