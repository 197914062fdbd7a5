package SyvaRa.GameSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import SyvaRa.GameApp.GameApp;
import SyvaRa.Host.Device;
import SyvaRa.math.vec3;
import SyvaRa.scene.CMagMeshObject;

import android.content.Context;
import android.os.Vibrator;
import android.view.MotionEvent;

import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rockets, mines and weapon boxes in a race on mars01lev, fired with touches at CHUD's buttons. */
@RunWith(RobolectricTestRunner.class)
public class WeaponsTest
{
	// Centres of CHUD's Rocket (fire_pressed, 385..449 x 55..119) and Mine (mina_released, 385..449 x 122..186) buttons.
	static final float[] ROCKET = { 417, 87 }, MINE = { 417, 154 };

	final Device device = new Device();
	final Driver driver = new Driver(device);

	/** Level 0 from the menu with sound and vibration as given; returns once the level is active. */
	CHoverVehicle2 Level(boolean sound, boolean vibrations) throws Exception
	{
		// The same prefs file and keys as RaceTest.Settings.
		RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", 0).edit()
				.putBoolean("m_bSoundEnabled", sound).putBoolean("m_bVibrations", vibrations).commit();
		driver.StartLevel(0);
		return Driver.Hover();
	}

	/** Level 0 raced without weapon boxes, so that only firing changes what the hovers carry. */
	CHoverVehicle2 Race(boolean sound, boolean vibrations) throws Exception
	{
		CHoverVehicle2 h = Level(sound, vibrations);
		Boxes().numRockets = 0;
		Boxes().numMines = 0;
		driver.WaitForStart();
		return h;
	}

	static CRocketMgr Boxes()
	{
		return GameApp.GetApp().GetActivateLevel().GetRocketMgr();
	}

	void Tap(float[] at)
	{
		device.Tap(at[0], at[1]);
	}

	/** Cosine between the hover's heading and the way to car, or -1 for a car beyond rocket range (1000). */
	static float Cos(CBaseHover h, CBaseHover car)
	{
		vec3 to = new vec3();
		car.GetPosition().Sub(new vec3(h.GetPosition()), to);
		float len = to.Length();
		// A car 500 straight ahead gives 1 and one beside gives 0. Any car past 1000 gives -1, so
		// a car in range always wins over it.
		return len > 1000 ? -1 : to.Dot(h.GetDirection()) / len;
	}

	/** The car most directly ahead of the player. */
	static CBaseHover Ahead(CHoverVehicle2 h)
	{
		CBaseHover best = null;
		// m_Hovers holds the player too, which is skipped. On a tie the earlier car stays. With no
		// other car the result is null.
		for (CBaseHover car : h.m_Hovers)
			if (car != h && (best == null || Cos(h, car) > Cos(h, best)))
				best = car;
		return best;
	}

	/** Frames until the rocket hits its target, at most max; what the hit frame drew, or null. */
	List<String> UntilHit(CHoverVehicle2 h, int max)
	{
		for (int i = 0; i < max; i++)
		{
			List<String> drew = device.Frame();
			// m_Target cleared is taken as the hit, and that frame's draw list is returned.
			if (h.m_Target == null)
				return drew;
		}
		return null;
	}

	@Test
	public void rocketButtonFiresARocketThatHomesOnTheCarAheadOrFliesStraight() throws Exception
	{
		CHoverVehicle2 h = Race(false, false);
		h.SetNumRockets(2);
		assertTrue(device.Frame().contains("fire_pressed"));

		CBaseHover car = Ahead(h);
		vec3 carHeading = new vec3(car.GetDirection());
		Tap(ROCKET);
		// The lock goes on the car Ahead chose, and one of the two rockets is used.
		assertSame(car, h.m_Target);
		assertEquals(1, h.GetNumRockets());
		vec3 gap = new vec3();
		car.GetPosition().Sub(h.m_pRocketMesh1.GetPosition(), gap);
		float before = gap.Length();
		device.Frames(5);
		car.GetPosition().Sub(h.m_pRocketMesh1.GetPosition(), gap);
		// The gap to the car shrinks over 5 frames: the rocket homes.
		assertTrue(gap.Length() < before);
		List<String> drew = UntilHit(h, 60);
		assertNotNull(drew);
		assertTrue(drew.contains("wybuch1"));
		device.Frames(2);
		// A cos under 0.8 means the hit turned the car more than about 37 degrees.
		assertTrue(car.GetDirection().Dot(carHeading) < 0.8f);

		// Turned away from every car, the last rocket flies straight on along the heading at the hover's speed.
		driver.Throttle(true);
		driver.Steer(1);
		// The button is held while turning until no car is within cos 0.5 (60 degrees). The rocket
		// leaves on release.
		device.Touch(MotionEvent.ACTION_DOWN, ROCKET[0], ROCKET[1]);
		for (int i = 0; i < 60 && Cos(h, Ahead(h)) > 0.5f; i++)
			device.Frame();
		device.Touch(MotionEvent.ACTION_UP, ROCKET[0], ROCKET[1]);
		assertNull(h.m_Target);
		assertEquals(0, h.GetNumRockets());
		vec3 start = new vec3(h.m_pRocketMesh1.GetPosition()), heading = new vec3(h.GetDirection());
		assertTrue(h.m_pRocketMesh1.GetSpeedValue() > 10);
		drew = device.Frame();
		// With no rockets left, the fire button is no longer drawn.
		assertFalse(drew.contains("fire_pressed"));
		device.Frames(9);
		vec3 flown = new vec3();
		h.m_pRocketMesh1.GetPosition().Sub(start, flown);
		assertTrue(flown.Length() > 3);
		// Over 9 frames the flight direction matches the heading to 0.001 in cosine.
		assertEquals(1, flown.Dot(heading) / flown.Length(), 0.001f);
	}

	@Test
	public void rocketsLeaveFromEitherSideOfTheHoverInTurnWithoutMovingIt() throws Exception
	{
		CHoverVehicle2 h = Race(false, false);
		h.SetNumRockets(2);
		device.Frame();
		vec3 at = new vec3(h.GetPosition());
		// Rockets leave 1.1 * sizeX to the side, alternating sides, and the hover's x stays put.
		float side = h.GetPhysicParams().sizeX * 1.1f;
		float[] x = new float[2];
		for (int i = 0; i < 2; i++)
		{
			device.Touch(MotionEvent.ACTION_DOWN, ROCKET[0], ROCKET[1]);
			device.Touch(MotionEvent.ACTION_UP, ROCKET[0], ROCKET[1]);
			assertEquals(at.x, h.m_vPosition.x, 0.001f);
			x[i] = h.m_pRocketMesh1.GetPosition().x - at.x;
		}
		assertEquals(side, Math.abs(x[0]), 0.01f);
		assertEquals(-x[0], x[1], 0.01f);
	}

	@Test
	public void aSecondRocketHomesAfterAFirstOneDid() throws Exception
	{
		CHoverVehicle2 h = Race(false, false);
		h.SetNumRockets(2);
		device.Frame();
		// The first lock is on a car within cos 0.99 of the nose, about 8 degrees.
		assertTrue(Cos(h, Ahead(h)) > 0.99f);
		Tap(ROCKET);
		assertNotNull(h.m_Target);
		assertNotNull(UntilHit(h, 60));

		// Turned until the car most directly ahead is 16-26 degrees off the nose, less direct than the first lock-on.
		driver.Steer(0.5f);
		device.Touch(MotionEvent.ACTION_DOWN, ROCKET[0], ROCKET[1]);
		for (int i = 0; i < 30 && Cos(h, Ahead(h)) > 0.96f; i++)
			device.Frame();
		CBaseHover car = Ahead(h);
		float cos = Cos(h, car);
		// The loop can also stop at 30 frames, so the angle window is asserted here.
		assertTrue(cos > 0.9f && cos < 0.96f);
		device.Touch(MotionEvent.ACTION_UP, ROCKET[0], ROCKET[1]);
		// Straight again before the flight, so the hit comes within 90 frames.
		driver.Steer(0);
		assertSame(car, h.m_Target);
		List<String> drew = UntilHit(h, 90);
		assertNotNull(drew);
		assertTrue(drew.contains("wybuch1"));
	}

	@Test
	public void minesDroppedBehindByThePlayerAndByOpponentsHitTheHoverRunningOverThem() throws Exception
	{
		CHoverVehicle2 h = Race(true, true);
		Vector<SMine> mines = Boxes().m_vMines;
		Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		h.SetNumMines(1);
		assertTrue(device.Frame().contains("mina_released"));
		driver.Throttle(true);
		// 20 frames along the track before dropping, so the mine lands on the road.
		for (int i = 0; i < 20; i++)
		{
			driver.SteerAlongTrack();
			device.Frame();
		}

		device.Touch(MotionEvent.ACTION_DOWN, MINE[0], MINE[1]);
		device.Frame();
		device.Touch(MotionEvent.ACTION_UP, MINE[0], MINE[1]);
		assertEquals(1, mines.size());
		SMine own = mines.get(0);
		assertSame(h, own.pParent);
		assertEquals(h.GetPosition().x, own.pos.x, 0.01f);
		assertEquals(h.GetPosition().z, own.pos.z, 0.01f);
		assertEquals(0, own.pos.y, 0.01f); // on the road of mars01lev
		assertEquals(0, h.GetNumMines());
		List<String> drew = device.Frame();
		assertTrue(drew.contains("mina"));
		assertFalse(drew.contains("mina_released"));
		for (int i = 0; i < 20; i++)
		{
			driver.SteerAlongTrack();
			device.Frame();
		}
		vec3 back = new vec3();
		own.pos.Sub(h.GetPosition(), back);
		// After 20 more frames the mine is over 40 behind along the heading. The player's own mine
		// neither went off nor left the list.
		assertTrue(back.Dot(h.GetDirection()) < -40);
		assertTrue(mines.contains(own));
		assertFalse(device.Playing("explode3"));

		// The car ahead in the player's lane drops one, and the player runs over it.
		CBaseHover car = Ahead(h);
		car.SetNumMines(1);
		driver.SteerAlongTrack();
		device.Frame();
		assertEquals(0, car.GetNumMines());
		SMine dropped = mines.lastElement();
		assertSame(car, dropped.pParent);
		vec3 heading = null;
		for (int i = 0; i < 100 && mines.contains(dropped); i++)
		{
			// The vibrator is cancelled each frame, so after the loop it can only be running from
			// the hit frame. The heading is also taken before each frame, so after the loop it is
			// the one from before the hit.
			vibrator.cancel();
			heading = new vec3(h.GetDirection());
			driver.SteerAlongTrack();
			drew = device.Frame();
		}
		assertFalse(mines.contains(dropped));
		assertTrue(drew.contains("wybuch1"));
		assertTrue(device.Playing("explode3"));
		assertTrue(shadowOf(vibrator).isVibrating());
		device.Frames(2);
		assertTrue(h.GetDirection().Dot(heading) < 0.8f);
	}

	@Test
	public void weaponBoxesStandOnFreeSectorsAndDrivingThroughOneAddsARocketOrAMine() throws Exception
	{
		CHoverVehicle2 h = Level(false, false);
		CRocketMgr boxes = Boxes();
		// The level's numRockets and numMines are the numbers of boxes on the track, the only source of weapons.
		assertEquals(2, boxes.m_vRocketBoxes.length);
		assertEquals(3, boxes.m_vMineBoxes.length);
		OnFreeSectors(boxes);
		List<String> drew = device.Frame();
		assertTrue(drew.contains("rocketbox_2"));
		assertTrue(drew.contains("minabox_1"));

		driver.WaitForStart();
		// On the grid the hover is within reach of a box on sector 0 and may have filled up already.
		h.SetNumRockets(0);
		h.SetNumMines(0);
		driver.Throttle(true);
		CRacecourse rc = Driver.Course();
		int rockets = 0, mines = 0;
		// Stops when both kinds were picked up, when the race ends, or at 2500 frames.
		for (int i = 0; i < 2500 && (rockets == 0 || mines == 0) && rc.m_iState == rc.STATE_Raceing; i++)
		{
			// Box positions are copied before the frame, since a pickup puts the box on another
			// sector.
			vec3[] rocketBoxes = Positions(boxes.m_vRocketBoxes), mineBoxes = Positions(boxes.m_vMineBoxes);
			driver.SteerAlongTrack();
			drew = device.Frame();
			if (h.GetNumRockets() != rockets)
			{
				assertEquals(++rockets, h.GetNumRockets());
				// The pickup happened within 64 of where a box stood before the frame.
				assertTrue(Within(h, rocketBoxes, 64));
				assertTrue(drew.contains("fire_pressed"));
				OnFreeSectors(boxes);
			}
			if (h.GetNumMines() != mines)
			{
				assertEquals(++mines, h.GetNumMines());
				assertTrue(Within(h, mineBoxes, 64));
				assertTrue(drew.contains("mina_released"));
				OnFreeSectors(boxes);
			}
		}
		assertTrue(rockets > 0);
		assertTrue(mines > 0);

		// On a road of several surfaces (the scenery's road, walls and ground) a point beside the track lands on the ground.
		Vector<CMagMeshObject> meshes = new Vector<CMagMeshObject>();
		GameApp.GetApp().GetMeshsList(meshes);
		CRoad road = new CRoad();
		for (CMagMeshObject m : meshes)
			if (m.getClass() == CMagMeshObject.class && m.m_pMeshStatic.m_SurfacesVector.size() == 3)
				road.m_pMeshStatic = m.m_pMeshStatic;
		boxes.m_Roads.set(0, road);
		vec3 ground = new vec3();
		boxes.GetRoadPointAt(new vec3(-200, 0, 0), ground);
		// A point 200 beside the track lands on the ground at y -10.
		assertEquals(-10, ground.y, 0.01f);
	}

	/** Each box stands on the road under the start of its own sector, no two on one sector. */
	static void OnFreeSectors(CRocketMgr boxes)
	{
		Vector<sSector> sectors = Driver.Course().m_veSectors;
		Vector<Integer> taken = new Vector<Integer>();
		for (SWeponBox[] kind : new SWeponBox[][] { boxes.m_vRocketBoxes, boxes.m_vMineBoxes })
			for (SWeponBox box : kind)
			{
				// No box is ever placed on the last sector.
				assertTrue(box.sectorID >= 0 && box.sectorID < sectors.size() - 1);
				// One list for both kinds, so a rocket box and a mine box never share a sector.
				assertFalse(taken.contains(box.sectorID));
				taken.add(box.sectorID);
				vec3 beg = sectors.get(box.sectorID).vCenterBeg;
				assertEquals(beg.x, box.pos.x, 0.01f);
				assertEquals(beg.z, box.pos.z, 0.01f);
				assertEquals(0, box.pos.y, 0.01f);
			}
	}

	static vec3[] Positions(SWeponBox[] boxes)
	{
		vec3[] out = new vec3[boxes.length];
		for (int i = 0; i < boxes.length; i++)
			out[i] = new vec3(boxes[i].pos);
		return out;
	}

	static boolean Within(CBaseHover h, vec3[] points, float reach)
	{
		vec3 d = new vec3();
		for (vec3 p : points)
		{
			h.GetPosition().Sub(p, d);
			if (d.Length() < reach)
				return true;
		}
		return false;
	}
}
