package SyvaRa.GameSDK;

import SyvaRa.GameApp.GameApp;
import SyvaRa.Host.Device;
import SyvaRa.math.vec3;

import android.view.KeyEvent;
import android.view.MotionEvent;

/** Plays the race side as a player would: starts a level from the menu and drives with tilt and throttle. */
class Driver
{
	final Device device;

	Driver(Device device)
	{
		this.device = device;
	}

	static CRacecourse Course()
	{
		return GameApp.GetApp().GetActivateLevel().GetRacecourse();
	}

	static CHoverVehicle2 Hover()
	{
		return GameApp.GetApp().GetHoverVehicle();
	}

	/** From the start: through the menu to level i with the default vehicle, the level opened first; returns once the level is active. */
	void StartLevel(int level) throws Exception
	{
		device.Start();
		device.FramesUntil("main_menu", 500);
		Tap(MenuTest.PLAY);
		Tap(MenuTest.ACCEPT);
		ChooseLevel(level);
		Tap(MenuTest.ACCEPT);
		// Two frames let the chosen level load and become active.
		device.Frames(2);
	}

	/** On the level choice: opens level i for the selected vehicle and browses to it with Right. */
	void ChooseLevel(int level)
	{
		// The level is opened directly in the settings, so accept takes it whatever the saved
		// progress is.
		GameApp.GetApp().GetSettings().GetVehicleDesc().unlockedLevels[level] = 1;
		// Right wraps from the last level to 0 (see MenuTest), so every index is reached.
		while (MenuTest.Menu().m_iCurLevel != level)
			Tap(MenuTest.RIGHT);
	}

	void Tap(float[] at)
	{
		device.Tap(at[0], at[1]);
	}

	/** A press and release between two frames: the next frame is the first after the release. */
	void Click(float[] at)
	{
		device.Touch(MotionEvent.ACTION_DOWN, at[0], at[1]);
		// No frame runs between the down and the up.
		device.Touch(MotionEvent.ACTION_UP, at[0], at[1]);
	}

	/** Frames until the countdown has run and the race is on. */
	void WaitForStart()
	{
		while (Course().m_iState != Course().STATE_Raceing)
			device.Frame();
	}

	void Throttle(boolean on)
	{
		// DPAD_CENTER works as the throttle key.
		device.Key(on ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER);
	}

	/** Tilts for a turn of s (-1 left .. 1 right): GameApp reads the tilt angle as 45 s degrees. */
	void Steer(float s)
	{
		// The extra 90 degrees makes s = 0 a tilt of (0, 1, 0); s = 1 gives 135 degrees, about
		// (-0.71, 0.71).
		double th = Math.toRadians(45 * s + 90);
		device.Tilt((float) Math.cos(th), (float) Math.sin(th), 0);
	}

	/** The sector whose end the driver heads for next. */
	int m_iTarget = 0;

	/** Steers toward the end of the sector it heads for, moving on to the next one when close. */
	void SteerAlongTrack()
	{
		CRacecourse rc = Course();
		vec3 pos = Hover().GetPosition();
		vec3 target = rc.m_veSectors.get(m_iTarget).vCenterEnd;
		if (Distance(pos, target) < 120)
		{
			// The modulus is size - 1, so the targets cycle over every sector but the last.
			m_iTarget = (m_iTarget + 1) % (rc.m_veSectors.size() - 1);
			target = rc.m_veSectors.get(m_iTarget).vCenterEnd;
		}
		vec3 dir = Hover().GetDirection();
		float tx = target.x - pos.x, tz = target.z - pos.z;
		// atan2 of the cross and dot products in the x-z plane gives the signed angle from the
		// heading to the target.
		double angle = Math.atan2(dir.x * tz - dir.z * tx, dir.x * tx + dir.z * tz);
		// Scaled so an error of 45 degrees or more gives full lock.
		Steer((float) Math.max(-1, Math.min(1, angle / (Math.PI / 4))));
	}

	static float Distance(vec3 a, vec3 b)
	{
		// Only the horizontal distance counts; height is ignored.
		float dx = a.x - b.x, dz = a.z - b.z;
		return (float) Math.sqrt(dx * dx + dz * dz);
	}

	/** Drives along the track with the throttle held until the race ends or max frames pass; whether it ended. */
	boolean DriveToFinish(int max)
	{
		Throttle(true);
		for (int i = 0; i < max && Course().m_iState == Course().STATE_Raceing; i++)
		{
			SteerAlongTrack();
			device.Frame();
		}
		return Course().m_iState != Course().STATE_Raceing;
	}
}
