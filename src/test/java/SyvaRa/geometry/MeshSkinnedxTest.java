package SyvaRa.geometry;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import SyvaRa.Host.Device;
import SyvaRa.geometry.structs.Animation;
import SyvaRa.geometry.structs.Bone;
import SyvaRa.geometry.structs.Frame;
import SyvaRa.geometry.structs.SSurface;
import SyvaRa.geometry.structs.SVertex;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeshSkinnedxTest
{
	@Test
	public void blendsEveryWeightKeepsItsKeyframesAndPlaysOnlyBakedFrames() throws Exception
	{
		Device device = new Device();
		device.Start();
		device.Frames(2);

		// Two root bones; in the second and last frame bone 1 stands 2 higher.
		Animation anim = new Animation();
		for (int b = 0; b < 2; b++)
		{
			anim.bones.add(new Bone());
			anim.bones.get(b).parent = -1;
			anim.bones_id.add(b);
		}
		for (int i = 0; i < 2; i++)
		{
			Frame[] frames = { new Frame(), new Frame() };
			for (Frame f : frames)
			{
				f.rot.w = 1;
				f.scale.x = f.scale.y = f.scale.z = 1;
			}
			frames[1].xyz.y = 2 * i;
			anim.frames.add(frames);
		}
		// One vertex at x=1, half on each bone.
		SSurface s = new SSurface();
		SVertex v = new SVertex();
		v.xyz.x = 1;
		v.num_weights = 2;
		v.weights[1].bone = 1;
		v.weights[0].weight = v.weights[1].weight = 0.5f;
		s.vertex.add(v);
		MeshSkinnedx mesh = new MeshSkinnedx();
		mesh.surfaces.add(s);
		mesh.setBaseAnimation(anim);
		mesh.setAnimation(anim);
		mesh.calcAnimationBuffers();

		// Posing half way after baking leaves the last keyframe as it was read.
		mesh.setFrame(0.5f, 0, 2);
		assertEquals(2f, anim.frames.get(1)[1].xyz.y, 0f);

		// Skinning sums both halves: (1,0,0) from bone 0 and (1,2,0) from bone 1.
		mesh.renderSurface(0);
		// 0.5·(1,0,0) + 0.5·(1,2,0) = (1,1,0); dropping either weight would give x 0.5.
		assertEquals(1f, s.tmpVertices[0].x, 1e-5f);
		assertEquals(1f, s.tmpVertices[0].y, 1e-5f);

		// At 10 frames a second, 250 ms on the meter passes the last of the two frames.
		mesh.setFrame2(0, 0, -1, 10, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		mesh.setFrame2(0, 0, -1, 10, 0);
		assertEquals(0, MeshSkinnedx.activeAnimBuffer);
		mesh.Render();
	}
}
