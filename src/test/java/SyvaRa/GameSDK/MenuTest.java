/*
 * Drives the menu level on a Robolectric Device with taps, presses and keys at fixed screen
 * points. It then checks the state of the CMenuHover found among the app's meshes, the texture
 * names each frame draws, which sounds play, and what reaches the preferences file. Each test gets
 * a fresh Device in start(), so every test begins at the intro. Hit points are given as {x, y} on
 * a 480x320 screen and passed on unchanged.
 */
package SyvaRa.GameSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import SyvaRa.GameApp.CSettings;
import SyvaRa.GameApp.GameApp;
import SyvaRa.Host.Device;
import SyvaRa.scene.CMagMeshObject;

import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MenuTest
{
	// Centres of CMenuHover's hit rectangles on the 480x320 screen.
	static final float[] PLAY = { 240, 72 }, OPTIONS = { 240, 142 }, CREDITS = { 240, 200 }, EXIT = { 240, 260 },
			BACK = { 55, 300 }, LEFT = { 135, 272 }, RIGHT = { 325, 272 }, ACCEPT = { 230, 267 },
			SOUND = { 335, 97 }, VIBRATION = { 335, 170 }, STEERING = { 145, 240 };

	/**
	 * Replaced before each test; Start runs before any frame.
	 */
	Device device;

	@Before
	public void start() throws Exception
	{
		device = new Device();
		device.Start();
	}

	/**
	 * Scans the current mesh list on every call instead of caching, and returns null when no
	 * CMenuHover is in it.
	 */
	static CMenuHover Menu()
	{
		Vector<CMagMeshObject> v = new Vector<CMagMeshObject>();
		GameApp.GetApp().GetMeshsList(v);
		for (CMagMeshObject o : v)
			if (o instanceof CMenuHover)
				return (CMenuHover) o;
		return null;
	}

	void Tap(float[] at)
	{
		device.Tap(at[0], at[1]);
	}

	/** Presses at a hit area and returns what the frame drew while the finger is down. */
	List<String> Press(float[] at)
	{
		// Only the press: the frame run here has the finger down, which is when the highlight
		// shows. The caller does the release.
		device.Touch(MotionEvent.ACTION_DOWN, at[0], at[1]);
		return device.Frame();
	}

	void ToMainMenu()
	{
		// Fails the test if the intro has not reached the main menu within 500 frames.
		assertTrue(device.FramesUntil("main_menu", 500));
	}

	static SharedPreferences Prefs()
	{
		// Reads the same file the settings are saved to, so tests see exactly what was written.
		return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", 0);
	}

	@Test
	public void introShowsLogoTitleSteeringThenMainMenuWithMusic()
	{
		// Each intro stage has a frame bound. Music is off during the logo and has started by the
		// title.
		assertTrue(device.FramesUntil("logorat", 3));
		assertFalse(device.Playing("muzatlo1"));
		assertTrue(device.FramesUntil("tytul", 200));
		assertTrue(device.Playing("muzatlo1"));
		assertTrue(device.FramesUntil("steering", 200));
		assertTrue(device.FramesUntil("main_menu", 200));
		assertEquals(Menu().STATE_MAINMENU, Menu().m_iState);
		assertTrue(device.Playing("muzatlo1"));
	}

	@Test
	public void backDuringTheIntroQuits()
	{
		// Back is pressed partway through the intro; the activity must finish and leave the music
		// off.
		device.Frames(50);
		device.Key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(device.m_Controller.get().isFinishing());
		assertFalse(device.Playing("muzatlo1"));
	}

	@Test
	public void mainMenuButtonsClickAndHighlightWhilePressed()
	{
		ToMainMenu();
		// For each button, the pressed frame draws button_fx and plays the click, the frame after
		// release no longer draws it, and BACK returns to the main menu.
		for (float[] button : new float[][] { PLAY, OPTIONS, CREDITS })
		{
			List<String> drew = Press(button);
			assertTrue(drew.contains("button_fx"));
			assertTrue(device.Playing("sndprzycisk"));
			device.Touch(MotionEvent.ACTION_UP, button[0], button[1]);
			assertFalse(device.Frame().contains("button_fx"));
			Tap(BACK);
			assertEquals(Menu().STATE_MAINMENU, Menu().m_iState);
		}
		// EXIT is only pressed here; its release is covered by exitStopsMusicSavesAndFinishes.
		assertTrue(Press(EXIT).contains("button_fx"));
	}

	@Test
	public void vehicleChoiceCyclesVehiclesAndAcceptsOnlyUnlockedOnes()
	{
		ToMainMenu();
		Tap(PLAY);
		CMenuHover menu = Menu();
		assertEquals(menu.STATE_HOVERCHOISE, menu.m_iState);
		assertTrue(device.Frame().contains("menu_levels"));
		// The choice opens on index 2 of 0..2, which is unlocked, so no locklev overlay is drawn.
		assertEquals(2, menu.m_iCurHover);
		assertTrue(menu.m_Hover3.EnableRendering());
		assertEquals("HCM 2000", menu.tmpname);
		assertTrue(menu.tmpmass.startsWith("mass:"));
		assertFalse(device.Frame().contains("locklev"));

		Tap(LEFT);
		assertEquals(1, menu.m_iCurHover);
		assertTrue(menu.m_Hover2.EnableRendering());
		assertFalse(menu.m_Hover3.EnableRendering());
		// Index 1 is locked: locklev is drawn and ACCEPT leaves the state unchanged.
		assertTrue(device.Frame().contains("locklev"));
		Tap(ACCEPT);
		assertEquals(menu.STATE_HOVERCHOISE, menu.m_iState);

		Tap(RIGHT);
		assertEquals(2, menu.m_iCurHover);
		// Indices wrap both ways, 2 to 0 on RIGHT and 0 to 2 on LEFT.
		Tap(RIGHT);
		assertEquals(0, menu.m_iCurHover);
		assertTrue(menu.m_Hover1.EnableRendering());
		Tap(LEFT);
		assertEquals(2, menu.m_iCurHover);
		Tap(ACCEPT);
		assertEquals(menu.STATE_LEVELCHOISE, menu.m_iState);
		Tap(BACK);
		assertEquals(menu.STATE_HOVERCHOISE, menu.m_iState);
		Tap(BACK);
		assertEquals(menu.STATE_MAINMENU, menu.m_iState);
	}

	@Test
	public void levelChoiceCyclesLevelsAndAcceptLoadsTheOpenOne()
	{
		ToMainMenu();
		Tap(PLAY);
		Tap(ACCEPT);
		CMenuHover menu = Menu();
		assertTrue(device.Frame().contains("menu_mars01"));
		assertEquals("Mine1", menu.tmpname);
		Tap(RIGHT);
		assertEquals(1, menu.m_iCurLevel);
		List<String> drew = device.Frame();
		assertTrue(drew.contains("menu_kopalnia"));
		assertTrue(drew.contains("locklev"));
		// Level 1 is locked, so ACCEPT keeps the level choice.
		Tap(ACCEPT);
		assertEquals(menu.STATE_LEVELCHOISE, menu.m_iState);
		Tap(LEFT);
		Tap(LEFT);
		// Two LEFTs from 1 wrap past 0 to 5, and RIGHT from 5 wraps to 0.
		assertEquals(5, menu.m_iCurLevel);
		assertTrue(device.Frame().contains("menu_kanaly"));
		Tap(RIGHT);
		assertEquals(0, menu.m_iCurLevel);

		// Down and up with no frame between them. Music stops, the level is saved and a reload is
		// requested before any frame runs.
		device.Touch(MotionEvent.ACTION_DOWN, ACCEPT[0], ACCEPT[1]);
		device.Touch(MotionEvent.ACTION_UP, ACCEPT[0], ACCEPT[1]);
		assertFalse(device.Playing("muzatlo1"));
		assertEquals(0, Prefs().getInt("m_iSelectedLevel", -1));
		assertTrue(GameApp.GetApp().IsReload());
		// The first frame draws only the histoty screen; after the next one, CLevelMars1 is the
		// active level.
		assertEquals("[histoty]", device.Frame().toString());
		device.Frame();
		assertTrue(GameApp.GetApp().GetActivateLevel() instanceof CLevelMars1);
	}

	@Test
	public void optionsSwitchesFlipAreSavedAndRestoredOnTheNextStart() throws Exception
	{
		ToMainMenu();
		Tap(OPTIONS);
		CMenuHover menu = Menu();
		assertEquals(menu.STATE_OPTIONS, menu.m_iState);
		assertTrue(device.Frame().contains("optionsmenu"));
		assertTrue(menu.isEnabledPstryk1());
		Tap(SOUND);
		Tap(VIBRATION);
		assertFalse(menu.isEnabledPstryk1());
		assertFalse(menu.isEnabledPstryk2());
		assertFalse(device.Playing("muzatlo1"));
		// Right after the flip the preference still reads true. By the time the steering screen is
		// drawn, it reads false.
		assertTrue(Prefs().getBoolean("m_bSoundEnabled", true));

		Tap(STEERING);
		assertTrue(device.Frame().contains("steering_back"));
		assertFalse(Prefs().getBoolean("m_bSoundEnabled", true));
		Tap(BACK);
		assertTrue(device.Frame().contains("optionsmenu"));
		Tap(BACK);
		assertEquals(menu.STATE_MAINMENU, menu.m_iState);
		// Back to the main menu, vibrations are saved as off as well.
		assertFalse(Prefs().getBoolean("m_bVibrations", true));

		// With sound off a click plays nothing.
		Press(PLAY);
		assertFalse(device.Playing("sndprzycisk"));

		// A second Device acts as the next launch. The app reads the saved preferences, so both
		// settings come back off and the intro music never starts within 200 frames.
		Device later = new Device();
		later.Start();
		later.Frames(2);
		CSettings settings = GameApp.GetApp().GetSettings();
		assertFalse(settings.GetSoundEnabled());
		assertFalse(settings.GetVibrations());
		later.Frames(200);
		assertFalse(later.Playing("muzatlo1"));
	}

	@Test
	public void creditsShowsAndBackReturns()
	{
		ToMainMenu();
		Tap(CREDITS);
		assertEquals(Menu().STATE_CREDITS, Menu().m_iState);
		assertTrue(device.Frame().contains("credits"));
		Tap(BACK);
		assertTrue(device.Frame().contains("main_menu"));
	}

	@Test
	public void exitStopsMusicSavesAndFinishes()
	{
		ToMainMenu();
		assertTrue(device.Playing("muzatlo1"));
		Tap(EXIT);
		assertFalse(device.Playing("muzatlo1"));
		// Any saved key shows the settings were written on exit.
		assertTrue(Prefs().contains("m_bSoundEnabled"));
		assertTrue(device.m_Controller.get().isFinishing());
	}
}
