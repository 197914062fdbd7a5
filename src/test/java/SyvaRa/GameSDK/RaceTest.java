/*
 * Robolectric tests that play races through a Device and a Driver. The Device steps frames and
 * returns the names each frame drew, feeds touches and keys, and reports playing sounds. The
 * Driver taps through the menus, starts levels, waits out the countdown, throttles and steers.
 * Each test first saves the sound and vibration preferences, then starts a level and checks the
 * active level's racecourse, hover, camera and settings. GameApp.GetApp() is read again after
 * every load instead of being held, because a restart or a second Device changes what it returns.
 */
package SyvaRa.GameSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import SyvaRa.GameApp.CHoverCamera;
import SyvaRa.GameApp.CSettings;
import SyvaRa.GameApp.GameApp;
import SyvaRa.Host.Device;
import SyvaRa.math.vec3;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.view.KeyEvent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RaceTest
{
	// Main menu clear of the mine button (385..449 x 122..186), which a box picked up after the finish can bring back.
	static final float[] RESTART = { 110, 172 }, MAIN_MENU = { 360, 172 };

	/**
	 * Each test runs on a new instance of this class, so each test gets its own Device and a
	 * Driver bound to it.
	 */
	final Device device = new Device();
	final Driver driver = new Driver(device);

	/** Sound and vibration as saved by Options; a looping sound and the vibrator slow Robolectric down, so most races run without. */
	static void Settings(boolean sound, boolean vibration)
	{
		// commit() writes at once, so the flags are stored before the Device or Driver starts the
		// game that reads them.
		Prefs().edit().putBoolean("m_bSoundEnabled", sound).putBoolean("m_bVibrations", vibration).commit();
	}

	static SharedPreferences Prefs()
	{
		// Mode 0 is MODE_PRIVATE; the finish test also reads the saved best times from this same
		// file.
		return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", 0);
	}

	@Test
	public void eachLevelLoadsBehindItsPictureActivatesWithItsLapsSkyAndHudAndRunsToTheResults() throws Exception
	{
		// The arrays share the index i, which is also the level passed to ChooseLevel and
		// GetLevelDesc, so entry i of each array describes the same level.
		Class<?>[] classes = { CLevelMars1.class, CLevelKopalnia2.class, CLevelBaza.class, CLevelFabryka.class,
				CLevelColony.class, CLevelKanaly.class };
		String[] pictures = { "histoty", "loading_kopalnia", "loading_baza", "loading_fabryka", "loading_colony", "loading_kanaly" };
		// 1 marks the levels that enable a skybox (0, 3 and 4), each with its own sky texture; for
		// the other levels the check below only asserts that the colony sky is not drawn.
		int[] sky = { 1, 0, 0, 1, 1, 0 };
		Settings(false, false);
		device.Start();
		// Only the first pass waits for the menu; each later pass starts from the menu that Back
		// returns to at the end of the loop.
		device.FramesUntil("main_menu", 500);
		for (int i = 0; i < 6; i++)
		{
			driver.Tap(MenuTest.PLAY);
			driver.Tap(MenuTest.ACCEPT);
			driver.ChooseLevel(i);
			driver.Click(MenuTest.ACCEPT);
			// The first frame after accepting draws only the loading picture, and the level is
			// active after the next frame.
			assertEquals("[" + pictures[i] + "]", device.Frame().toString());
			device.Frame();
			assertEquals(classes[i], GameApp.GetApp().GetActivateLevel().getClass());
			assertEquals(GameApp.GetApp().GetSettings().GetLevelDesc(i).numLaps, GameApp.GetApp().GetActivateLevel().m_iMaxLaps);
			assertEquals(sky[i], GameApp.GetApp().IsSkyBoxEnabled());
			List<String> drew = device.Frame();
			assertTrue(drew.contains("hud"));
			assertEquals(sky[i] == 1, drew.contains(i == 0 ? "sky01" : i == 3 ? "fabryka_sky01" : "niebo_colony01"));
			// Two hovers of radius 15 put 15 apart end 30 apart, the car of three times the mass moved a quarter of it.
			CHoverVehicle2 hover = Driver.Hover();
			CCar car = Driver.Course().m_veVehicles.get(0).pVehicle;
			// The car's own mass is kept and restored after the push, so the race that follows
			// uses the car's normal physics.
			float mass = car.GetPhysicParams().mass;
			car.GetPhysicParams().mass = 3 * hover.GetPhysicParams().mass;
			vec3 at = new vec3(hover.GetPosition());
			car.SetPosition(new vec3(at.x + 15, at.y, at.z));
			device.Frame();
			// With a 3:1 mass ratio the 15 of overlap splits 3/4 to the hover and 1/4 to the car,
			// so the hover goes back 11.25 and the car on to 15 + 3.75 = 18.75.
			assertEquals(at.x - 11.25f, hover.GetPosition().x, 0.5f);
			assertEquals(at.x + 18.75f, car.GetPosition().x, 0.5f);
			car.GetPhysicParams().mass = mass;
			// A one-lap race round it ends on the results.
			GameApp.GetApp().GetActivateLevel().m_iMaxLaps = 1;
			driver.m_iTarget = 0;
			driver.WaitForStart();
			// DriveToFinish is given a limit of 2000, and the test fails if it reports no finish.
			assertTrue(driver.DriveToFinish(2000));
			assertTrue(device.Frame().contains("race_info"));
			// Back on the results returns to the menu level within two frames, which is where the
			// next pass expects to start.
			device.Key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
			device.Frames(2);
			assertTrue(GameApp.GetApp().GetActivateLevel() instanceof CLevelMenu);
		}
	}

	@Test
	public void countdownShowsThreeTwoOneGoWithItsSoundThenTheRaceMusicLoops() throws Exception
	{
		// Sound is on because both the start sound and the race music are checked.
		Settings(true, false);
		driver.StartLevel(4);
		// Each step of the count must show up within its frame limit: 200 frames for the load and
		// "3", then 60 frames for each of the other steps.
		assertTrue(device.FramesUntil("start3", 200));
		assertTrue(device.Playing("startsnd"));
		assertEquals(Driver.Course().STATE_CountDown, Driver.Course().m_iState);
		assertTrue(device.FramesUntil("start2", 60));
		assertTrue(device.FramesUntil("start1", 60));
		assertTrue(device.FramesUntil("startgo", 60));
		// Once "go" is drawn the course is racing and the game is not paused.
		assertEquals(Driver.Course().STATE_Raceing, Driver.Course().m_iState);
		assertFalse(GameApp.GetApp().GetGamePaused());
		assertTrue(device.Playing("race1"));
	}

	@Test
	public void tiltSteersThrottleDrivesTheRoadCarriesBarriersStopAndTheCameraFollows() throws Exception
	{
		// Vibration is on because the wall hit at the end checks the vibrator.
		Settings(false, true);
		driver.StartLevel(0);
		driver.WaitForStart();
		CHoverVehicle2 hover = Driver.Hover();
		vec3 start = new vec3(hover.GetPosition());
		device.Frames(30);
		// Without throttle the hover holds its place on the grid to within 0.5.
		assertEquals(start.z, hover.GetPosition().z, 0.5f);

		driver.Throttle(true);
		device.Frames(60);
		// Forward on level 0's first straight is toward negative z, so in 60 frames the hover
		// covers more than 100 and stays within 2 of its height.
		assertTrue(hover.GetPosition().z < start.z - 100);
		assertEquals(start.y, hover.GetPosition().y, 2);
		assertTrue(GameApp.GetApp().GetActiveCamera() instanceof CHoverCamera);
		vec3 cam = GameApp.GetApp().GetActiveCamera().GetPosition();
		// The hover camera sits behind the hover (greater z) and above it.
		assertTrue(cam.z > hover.GetPosition().z && cam.y > hover.GetPosition().y);

		driver.Steer(1);
		device.Frames(15);
		assertTrue(hover.GetDirection().x > 0.2f);
		driver.Steer(0);
		// Straight on into the outer wall of the first corner (the road ends at z -975 there).
		device.Frames(150);
		assertTrue(hover.GetPosition().z > -975);
		Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		// The 100 ms vibration from the wall hit may already be over when this is checked, so its
		// recorded length is accepted too.
		assertTrue(shadowOf(vibrator).isVibrating() || shadowOf(vibrator).getMilliseconds() == 100);
	}

	@Test
	public void turningAtSpeedLeansTheHoverNoFurtherThanItsMaximumEitherWay() throws Exception
	{
		Settings(false, false);
		driver.StartLevel(0);
		driver.WaitForStart();
		CHoverVehicle2 hover = Driver.Hover();
		driver.Throttle(true);
		device.Frames(60);
		// lean keeps the largest |m_zAngle| over 20 frames of full left steering and then 20 of
		// full right, checked against maxZAngle on every frame.
		float max = hover.GetPhysicParams().maxZAngle, lean = 0;
		for (float s : new float[] { -1, 1 })
		{
			driver.Steer(s);
			for (int i = 0; i < 20; i++)
			{
				device.Frame();
				assertTrue(Math.abs(hover.m_zAngle) <= max);
				lean = Math.max(lean, Math.abs(hover.m_zAngle));
			}
		}
		// A lean of more than half the maximum shows that the turns did lean, so the bound above
		// is not met merely by staying level.
		assertTrue(lean > max / 2);
	}

	@Test
	public void aHoverSlidingAlongABarrierLosesSpeedToItsFriction() throws Exception
	{
		Settings(false, false);
		driver.StartLevel(0);
		for (Vehicle v : Driver.Course().m_veVehicles)
			v.pVehicle.m_fSpeedFactor = 0;
		driver.WaitForStart();
		CHoverVehicle2 hover = Driver.Hover();
		// Down the first straight (x -75..75) at 600 without throttle: in the middle, then grazing its wall.
		float[] speed = new float[2];
		for (int i = 0; i < 2; i++)
		{
			// Pass 0 starts at x 0 with no sideways speed. Pass 1 starts at x 63 moving +10 in x,
			// so it reaches the wall at 75 and slides along it.
			hover.m_vPosition.x = i * 63;
			hover.m_vPosition.z = -100;
			// m_vPosition is edited in place and then passed to SetPosition, so the hover is
			// actually moved there.
			hover.SetPosition(hover.m_vPosition);
			hover.GetLinearVelocity().x = i * 10;
			hover.GetLinearVelocity().z = -600;
			device.Frames(20);
			// Forward speed is -z here; the grazing pass must end more than 20 slower than the
			// free one.
			speed[i] = -hover.GetLinearVelocity().z;
		}
		assertTrue(speed[1] < speed[0] - 20);
	}

	@Test
	public void leavingTheRoadPutsTheHoverBackAtItsSectorStartWithoutMovingTheTrack() throws Exception
	{
		Settings(false, false);
		driver.StartLevel(0);
		driver.WaitForStart();
		driver.Throttle(true);
		device.Frames(40);
		sSector sector = Driver.Course().m_veSectors.get(0);
		// The sector start is copied first, so the last two checks can show that the reset left
		// the sector where it was.
		vec3 begin = new vec3(sector.vCenterBeg);
		Driver.Hover().SetPosition(new vec3(5000, 14, 5000));
		device.Frames(2);
		// From far off the track (5000, 14, 5000) the hover is back within 30 of the sector start
		// after two frames, then drives on with the throttle still held.
		assertEquals(begin.z, Driver.Hover().GetPosition().z, 30);
		device.Frames(40);
		assertTrue(Driver.Hover().GetPosition().z < begin.z - 100);
		assertEquals(begin.z, sector.vCenterBeg.z, 0);
		assertEquals(begin.x, sector.vCenterBeg.x, 0);
	}

	@Test
	public void opponentsRaceRoundTheirLanesAndDropMines() throws Exception
	{
		Settings(false, false);
		driver.StartLevel(4);
		driver.WaitForStart();
		CRacecourse rc = Driver.Course();
		// A car with mines (from a box) drops one every 3 s.
		CCar dropper = rc.m_veVehicles.get(0).pVehicle;
		dropper.SetNumMines(2);
		CRocketMgr weapons = GameApp.GetApp().GetActivateLevel().GetRocketMgr();
		int dropped = 0;
		for (int i = 0; i < 1500; i++)
		{
			int before = weapons.m_vMines.size();
			device.Frame();
			if (weapons.m_vMines.size() > before)
				dropped++;
		}
		// Level 4 has three opponents, and in 1500 frames each of them completes at least one lap.
		assertEquals(3, rc.m_veVehicles.size());
		for (Vehicle v : rc.m_veVehicles)
		{
			assertTrue(v.iLaps >= 1);
		}
		assertTrue(dropped >= 2);
	}

	@Test
	public void lapsPositionsAndSignsFollowTheRace() throws Exception
	{
		Settings(false, false);
		driver.StartLevel(1);
		driver.WaitForStart();
		CRacecourse rc = Driver.Course();
		driver.Throttle(true);
		boolean lastLapShown = false;
		float lapStart = 0;
		while (rc.m_iState == rc.STATE_Raceing)
		{
			int laps = rc.m_iPlayerLaps;
			driver.SteerAlongTrack();
			List<String> drew = device.Frame();
			lastLapShown |= drew.contains("lastlap");
			// Each finished car and each car further round the track is ahead (clear gaps only: the
			// cars move on after the position is taken).
			int ahead = 1;
			// Positions are checked only after the first second, since the cars leave the grid
			// close together.
			boolean clear = rc.m_fCurRacerTime > 1;
			for (Vehicle v : rc.m_veVehicles)
			{
				// The position counts from 1 and adds each finished car and each car with more
				// total distance; one car ahead and one behind gives position 2.
				if (v.pVehicle.m_bEndRace1 || v.fTotalDist > rc.fPlayerTotalDist)
					ahead++;
				clear &= Math.abs(v.fTotalDist - rc.fPlayerTotalDist) > 50;
			}
			if (clear)
				assertEquals(ahead, rc.m_iPlayerPos);
			// A slow second lap: the third starts its own time all the same.
			driver.Throttle(rc.m_iPlayerLaps != 1 || rc.m_fCurBestLapTime > 3);
			if (rc.m_iPlayerLaps > laps)
			{
				// Each lap's time counts from that lap's start, whether or not it was the best.
				assertTrue(rc.m_fCurBestLapTime < 0.1f);
				// The best lap is no longer than the lap just finished; a lap from 40 to 75 allows
				// a best of at most 35.1.
				assertTrue(rc.m_fBestLapTime <= rc.m_fCurRacerTime - lapStart + 0.1f);
				lapStart = rc.m_fCurRacerTime;
			}
		}
		// The race stops being in the racing state after three laps.
		assertEquals(3, rc.m_iPlayerLaps);
		assertTrue(lastLapShown);

		// Turned round, the wrong-way sign comes up.
		Device again = new Device();
		Driver turned = new Driver(again);
		turned.StartLevel(4);
		turned.WaitForStart();
		turned.Throttle(true);
		turned.Steer(1);
		assertTrue(again.FramesUntil("wrongway", 300));
	}

	@Test
	public void finishShowsResultsKeepsBestTimesUnlocksOnFirstPlaceAndMainMenuShowsThem() throws Exception
	{
		Settings(false, false);
		driver.StartLevel(1);
		// Every car's m_fSpeedFactor is zeroed before the start, and the test then asserts first
		// place.
		for (Vehicle v : Driver.Course().m_veVehicles)
			v.pVehicle.m_fSpeedFactor = 0;
		driver.WaitForStart();
		assertTrue(driver.DriveToFinish(3000));
		CRacecourse rc = Driver.Course();
		assertEquals(1, rc.m_iPlayerPos);
		// Past the line the hover brakes: it runs on the way it went, a little slower each frame.
		vec3 v = new vec3(Driver.Hover().GetLinearVelocity());
		assertTrue(device.Frame().contains("race_info"));
		// The velocity after the results frame must keep over 80% of the old velocity's squared
		// length along the old direction; for (0, 0, -100) the dot product must exceed 8000.
		assertTrue(Driver.Hover().GetLinearVelocity().Dot(v) > 0.8f * v.Dot(v));
		CSettings settings = GameApp.GetApp().GetSettings();
		assertEquals(1, settings.GetVehicleDesc().unlockedLevels[2]);
		assertTrue(settings.GetVehicleDesc(1).unlocked);
		float bestLap = rc.m_fBestLapTime, bestRace = rc.m_fEndRaceTime;
		// Best times are saved under keys that end in the level index, 1 here.
		assertEquals(bestLap, Prefs().getFloat("bestLapTime1", 0), 0.001f);
		assertEquals(bestRace, Prefs().getFloat("bestRaceTime1", 0), 0.001f);

		// A slower race leaves the level's best times as they were.
		Driver.Hover().GetHUD().EndRace(2, bestLap + 5, bestRace + 5);
		assertEquals(bestLap, Prefs().getFloat("bestLapTime1", 0), 0.001f);
		assertEquals(bestRace, Prefs().getFloat("bestRaceTime1", 0), 0.001f);

		// Main menu goes back to the menu without the intro; the level choice shows the best times.
		driver.Click(MAIN_MENU);
		// Main menu draws the title picture on its first frame and reaches the main menu two
		// frames later.
		assertEquals("[tytul]", device.Frame().toString());
		device.Frame();
		assertTrue(device.Frame().contains("main_menu"));
		driver.Tap(MenuTest.PLAY);
		driver.Tap(MenuTest.ACCEPT);
		CMenuHover menu = MenuTest.Menu();
		// The level choice opens on level 1, the level just raced, with its best lap formatted by
		// GetFormatedTimeString after two spaces.
		assertEquals(1, menu.m_iCurLevel);
		assertEquals("Best lap:  " + new String(menu.GetFormatedTimeString(bestLap)), menu.tmpbestLapTime);

		// All of it is restored on the next start.
		Device later = new Device();
		later.Start();
		later.Frames(2);
		settings = GameApp.GetApp().GetSettings();
		assertEquals(bestLap, settings.GetLevelDesc(1).bestLapTime, 0.001f);
		assertEquals(1, settings.GetVehicleDesc(2).unlockedLevels[2]);
		assertTrue(settings.GetVehicleDesc(1).unlocked);
	}

	@Test
	public void restartReloadsTheLevelWithOneRaceMusic() throws Exception
	{
		Settings(true, false);
		driver.StartLevel(4);
		for (Vehicle v : Driver.Course().m_veVehicles)
			v.pVehicle.m_fSpeedFactor = 0;
		// One lap is enough to reach the results, where the Restart point is tapped.
		GameApp.GetApp().GetActivateLevel().m_iMaxLaps = 1;
		driver.WaitForStart();
		assertTrue(driver.DriveToFinish(1500));
		driver.Click(RESTART);
		assertEquals("[loading_colony]", device.Frame().toString());
		device.Frame();
		assertEquals(CLevelColony.class, GameApp.GetApp().GetActivateLevel().getClass());
		// The reloaded colony level starts over in STATE_PreCountDown.
		assertEquals(Driver.Course().STATE_PreCountDown, Driver.Course().m_iState);
		device.Frame();
		// Every media player that is really playing the race1 raw resource is counted; exactly one
		// shows that the restart does not leave the old race music running beside the new one.
		int playing = 0;
		for (org.robolectric.shadows.ShadowMediaPlayer p : device.m_Players)
			if (p.isReallyPlaying() && p.getSourceResId() == RuntimeEnvironment.getApplication().getResources()
					.getIdentifier("race1", "raw", "SyvaRa.SpeedForge"))
				playing++;
		assertEquals(1, playing);
	}

	@Test
	public void backInARaceReturnsToTheMenuAndStopsTheRaceMusic() throws Exception
	{
		Settings(true, false);
		driver.StartLevel(0);
		driver.WaitForStart();
		assertTrue(device.Playing("race1"));
		device.Key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The race music stops as soon as Back is pressed, before any frame runs.
		assertFalse(device.Playing("race1"));
		assertEquals("[tytul]", device.Frame().toString());
		device.Frame();
		assertTrue(GameApp.GetApp().GetActivateLevel() instanceof CLevelMenu);
		assertTrue(device.Frame().contains("main_menu"));
		// After the title frame the menu level is active and the menu music plays.
		assertTrue(device.Playing("muzatlo1"));
	}
}
