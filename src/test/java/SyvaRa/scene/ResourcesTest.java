/*
 * Runs through the app's resources. Each drawable is registered with the texture manager and must
 * get a GL name, every raw file starting with the static-mesh marker must load with a textured
 * surface, and a fixed list of sounds must play.
 */
package SyvaRa.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import SyvaRa.GameApp.GameApp;
import SyvaRa.Host.Device;
import SyvaRa.SpeedForge.R;
import SyvaRa.geometry.GLTextures;
import SyvaRa.geometry.structs.Surface;

import android.content.res.Resources;

import java.io.InputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest
{
	@Test
	public void everyDrawableUploadsEveryMeshLoadsTexturedAndEverySoundPlays() throws Exception
	{
		Device device = new Device();
		device.Start();
		device.Frames(2);
		Resources res = RuntimeEnvironment.getApplication().getResources();

		GLTextures textures = GameApp.GetTexturesMgr();
		for (Field f : R.drawable.class.getFields())
			textures.add(f.getName(), f.getInt(null));
		textures.loadTextures();
		for (Field f : R.drawable.class.getFields())
			assertNotEquals(f.getName(), 0, textures.getTexture(f.getInt(null)));

		int meshes = 0;
		for (Field f : R.raw.class.getFields())
		{
			byte[] magic = new byte[6];
			try (InputStream is = res.openRawResource(f.getInt(null)))
			{
				is.read(magic);
			}
			// Raw files that are not static meshes, such as the WAV sounds, are skipped.
			if (!new String(magic).equals("3DMSTC"))
				continue;
			CMagMeshObject mesh = new CMagMeshObject();
			mesh.LoadMesh(f.getName() + ".3dm");
			assertTrue(f.getName(), mesh.m_pMeshStatic.getSurfaces().size() >= 1);
			for (Surface s : mesh.m_pMeshStatic.getSurfaces())
				assertTrue(f.getName() + " " + s.name, s.m_ResourceTexId > 0);
			meshes++;
		}
		// The count pins how many mesh files the raw folder holds, so adding or removing one
		// changes it.
		assertEquals(38, meshes);
		// A mesh name with no raw resource gives an object without a mesh.
		CMagMeshObject none = new CMagMeshObject();
		none.LoadMesh("brak.3dm");
		assertNull(none.m_pMeshStatic);

		for (String sound : new String[] { "muzatlo1", "race1", "sndprzycisk", "startsnd", "explode3", "silniksnd", "sndsilnik", "sndsilnik2" })
		{
			GameApp.GetAudioManager().LoadSound(sound).play();
			// Playing looks through the MediaPlayer shadows that the create listener set in
			// Device.Start recorded.
			assertTrue(sound, device.Playing(sound));
		}
	}
}
