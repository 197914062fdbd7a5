/*
 * Builds a skinned mesh from a name that loads nothing, fills in by hand a one-bone skeleton with
 * two keyframes and a one-vertex surface, then checks that the frame count follows the frames
 * list.
 */
package SyvaRa.geometry;

import static org.junit.Assert.assertEquals;

import SyvaRa.geometry.structs.Bone;
import SyvaRa.geometry.structs.Frame;
import SyvaRa.geometry.structs.SSurface;
import SyvaRa.geometry.structs.SVertex;

import org.junit.Test;

public class MeshSkinnedTest
{
	@Test
	public void aMeshMadeByNameTakesItsSkeletonAndAnimation()
	{
		// A .3dm name loads nothing; the skeleton and a surface are filled in as load_smesh does.
		MeshSkinned mesh = new MeshSkinned("enemy1.3dm");
		Bone bone = new Bone();
		// Parent -1 makes the bone a root.
		bone.parent = -1;
		mesh.getBaseAnimation().bones.add(bone);
		mesh.getBaseAnimation().bones_id.add(0);
		for (int i = 0; i < 2; i++)
		{
			Frame f = new Frame();
			// A unit quaternion and unit scale make each keyframe the rest pose.
			f.rot.w = 1;
			f.scale.x = f.scale.y = f.scale.z = 1;
			mesh.getBaseAnimation().frames.add(new Frame[] { f });
		}
		SSurface s = new SSurface();
		s.vertex.add(new SVertex());
		mesh.surfaces.add(s);

		mesh.setAnimation(mesh.getBaseAnimation());
		mesh.calcTotalMatrices();
		assertEquals(2, mesh.getNumFrames());
	}
}
