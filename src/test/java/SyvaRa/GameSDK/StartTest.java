/*
 * Robolectric tests of start-up and of loading the menu level. The first test follows a Device
 * from the logo frame, while the app is still reloading, to the active menu level, and checks the
 * menu camera's axes. The second appends an empty chunk to the menu level file through a Resources
 * override. It then builds a GameApp by hand, calling InitializeGL, SetWidthHeight, PreLoadLoad
 * and LoadLevel1 in that order, and checks that the level still activates.
 */
package SyvaRa.GameSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import SyvaRa.GameApp.Camera;
import SyvaRa.GameApp.GameApp;
import SyvaRa.Host.Device;
import SyvaRa.Host.GLStub;
import SyvaRa.SpeedForge.R;
import SyvaRa.math.mat4;
import SyvaRa.math.vec3;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void startShowsLogoThenLoadsAndActivatesTheMenuLevel() throws Exception
	{
		Device device = new Device();
		device.Start();
		// The first frame draws only the logo while the app reloads; by the next frame the menu
		// level is loaded and active.
		assertEquals("[logorat]", device.Frame().toString());
		assertTrue(GameApp.GetApp().IsReload());
		device.Frame();
		assertTrue(!GameApp.GetApp().IsReload());
		assertTrue(GameApp.GetApp().GetActivateLevel() instanceof CLevelMenu);
		assertTrue(device.Frame().contains("logorat"));
		assertTrue(GameApp.GetApp().GetFrameTime() > 0);
		// The menu camera, looking down at the menu from behind: its view direction and right axis.
		Camera cam = GameApp.GetApp().GetActiveCamera();
		vec3 dir = new vec3(), right = new vec3();
		mat4 world = new mat4();
		cam.GetDirection(dir);
		cam.GetRight(right);
		cam.GetTotalTransformMatrix(world);
		// The direction filled in by GetDirection(out) must match the one returned, and the right
		// axis must match column 0 of the total transform; a dot product of 1 means they are equal
		// unit vectors.
		assertEquals(1, dir.Dot(cam.GetDirection()), 1e-4f);
		assertEquals(1, right.Dot(world.getColumn3(0, new vec3())), 1e-4f);
	}

	@Test
	public void aLevelWhoseLastChunkEndsTheFileIsActivatedToo() throws Exception
	{
		Device device = new Device();
		device.Start();
		Context ctx = device.m_Controller.get();
		// menuh with an empty MAX_ID chunk after its last one: ClassID 0, BaseClassID 45, size 0, Next the end
		ByteArrayOutputStream level = new ByteArrayOutputStream();
		ctx.getResources().openRawResource(R.raw.menuh).transferTo(level);
		// The header is 12 bytes, little-endian: two shorts, then two ints. Next is level.size() +
		// 12, taken before the write, so it points just past this header, which is the end of the
		// file.
		level.write(ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 0).putShort((short) 45)
				.putInt(0).putInt(level.size() + 12).array());
		// Only menuh is served from the buffer; every other id goes to the normal resources.
		Resources res = new Resources(ctx.getAssets(), ctx.getResources().getDisplayMetrics(), ctx.getResources().getConfiguration())
		{
			@Override
			public InputStream openRawResource(int id)
			{
				return id == R.raw.menuh ? new ByteArrayInputStream(level.toByteArray()) : super.openRawResource(id);
			}
		};
		// The ContextWrapper gives the GameApp the overridden Resources.
		GameApp app = new GameApp(new ContextWrapper(ctx)
		{
			@Override
			public Resources getResources()
			{
				return res;
			}
		});
		app.InitializeGL(GLStub.Create(device.m_GL));
		app.SetWidthHeight(Device.WIDTH, Device.HEIGHT);
		app.PreLoadLoad();
		app.LoadLevel1("menuh.lev");
		assertTrue(app.GetActivateLevel() instanceof CLevelMenu);
		// A non-null m_Hover3 shows that the menu's content loaded, not only its class.
		assertTrue(MenuTest.Menu().m_Hover3 != null);
	}
}
