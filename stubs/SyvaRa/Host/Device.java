/*
 * Stand-in for the parts of a device that Robolectric does not give GameMain: the GL thread
 * (surface created and sized 480x320, one onDrawFrame a frame while the clock moves on one
 * frame's time), the accelerometer, touches and keys as the device delivers them, and the media
 * info that Robolectric's MediaPlayer needs to play the raw sounds.
 */
package SyvaRa.Host;

import static org.robolectric.Shadows.shadowOf;

import SyvaRa.GameApp.GameApp;
import SyvaRa.Renderer.Renderer;
import SyvaRa.SpeedForge.GameMain;
import SyvaRa.SpeedForge.R;

import android.content.Context;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.DataInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.util.DataSource;

public class Device
{
	public static final int WIDTH = 480, HEIGHT = 320;
	public static final long FRAME_MS = 33;

	public final GLStub m_GL = new GLStub();
	public ActivityController<GameMain> m_Controller;
	public int m_iFrame = 0;
	private final Map<Integer, String> m_Drawables = new HashMap<Integer, String>();
	/** Every MediaPlayer the game made, as Robolectric's shadow of it. */
	public final List<ShadowMediaPlayer> m_Players = new ArrayList<ShadowMediaPlayer>();

	/** Starts GameMain as the launcher would and gives its renderer a 480x320 surface. */
	public GameMain Start() throws Exception
	{
		Context ctx = RuntimeEnvironment.getApplication();
		SensorManager sm = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		AddMediaInfo(ctx.getResources(), ctx.getPackageName());
		ShadowMediaPlayer.setCreateListener((player, shadow) -> m_Players.add(shadow));
		m_Controller = Robolectric.buildActivity(GameMain.class).setup();
		Renderer r = Renderer.GetRenderer();
		r.onSurfaceCreated((GL10) GLStub.Create(m_GL), null);
		// The GL argument is null here, unlike GLSurfaceView, which passes its GL object to
		// onSurfaceChanged and onDrawFrame.
		r.onSurfaceChanged(null, WIDTH, HEIGHT);
		return m_Controller.get();
	}

	/** Media info for each raw WAV sound, with its real length. */
	private static void AddMediaInfo(Resources res, String pkg) throws Exception
	{
		for (Field f : R.raw.class.getFields())
		{
			int id = f.getInt(null);
			try (InputStream is = res.openRawResource(id))
			{
				byte[] head = new byte[44];
				new DataInputStream(is).readFully(head);
				if (!new String(head, 0, 4).equals("RIFF"))
					continue;
				int byteRate = (head[28] & 0xff) | (head[29] & 0xff) << 8 | (head[30] & 0xff) << 16;
				int dataLen = (head[40] & 0xff) | (head[41] & 0xff) << 8 | (head[42] & 0xff) << 16 | (head[43] & 0xff) << 24;
				DataSource ds = DataSource.toDataSource("android.resource://" + pkg + "/" + id);
				ShadowMediaPlayer.addMediaInfo(ds, new ShadowMediaPlayer.MediaInfo((int) (dataLen * 1000L / byteRate), 0));
			}
		}
	}

	/** One frame of the GL thread; returns the drawables that the frame drew with. */
	public List<String> Frame()
	{
		m_iFrame++;
		m_GL.m_FrameDraws.clear();
		Renderer.GetRenderer().onDrawFrame(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
		List<String> out = new ArrayList<String>();
		for (int name : m_GL.m_FrameDraws)
		{
			String s = name == 0 ? "(untextured)" : DrawableOf(name);
			if (!out.contains(s))
				out.add(s);
		}
		return out;
	}

	public void Frames(int n)
	{
		for (int i = 0; i < n; i++)
			Frame();
	}

	/** The drawable whose GL texture is this name, as the game's texture manager tells it. */
	private String DrawableOf(int glName)
	{
		if (m_Drawables.isEmpty())
			for (Field f : R.drawable.class.getFields())
				try { m_Drawables.put(f.getInt(null), f.getName()); } catch (IllegalAccessException e) { }
		for (Map.Entry<Integer, String> e : m_Drawables.entrySet())
			if (GameApp.GetTexturesMgr() != null && GameApp.GetTexturesMgr().getTexture(e.getKey()) == glName)
				return e.getValue();
		return "texture " + glName;
	}

	/** Whether a player of this raw sound is playing now. */
	public boolean Playing(String raw)
	{
		Context ctx = RuntimeEnvironment.getApplication();
		int id = ctx.getResources().getIdentifier(raw, "raw", ctx.getPackageName());
		for (ShadowMediaPlayer p : m_Players)
			if (p.getSourceResId() == id && p.isReallyPlaying())
				return true;
		return false;
	}

	/** Plays frames until one draws the drawable, at most max of them; whether one did. */
	public boolean FramesUntil(String drawable, int max)
	{
		for (int i = 0; i < max; i++)
			if (Frame().contains(drawable))
				return true;
		return false;
	}

	/** A finger down at (x, y) on the 480x320 screen, held for one frame, then lifted. */
	public void Tap(float x, float y)
	{
		Touch(MotionEvent.ACTION_DOWN, x, y);
		Frame();
		Touch(MotionEvent.ACTION_UP, x, y);
		Frame();
	}

	public void Touch(int action, float x, float y)
	{
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		// The event goes straight to the activity's onTouchEvent, unlike a device, where views get
		// it first through dispatchTouchEvent.
		m_Controller.get().onTouchEvent(e);
		e.recycle();
	}

	public void Key(int action, int keyCode)
	{
		KeyEvent e = new KeyEvent(action, keyCode);
		// onKeyDown or onKeyUp is called directly, without the dispatchKeyEvent path a device
		// takes.
		if (action == KeyEvent.ACTION_DOWN)
			m_Controller.get().onKeyDown(keyCode, e);
		else
			m_Controller.get().onKeyUp(keyCode, e);
	}

	/** Tilt as the accelerometer reports it, delivered to the listeners GameMain registered. */
	public void Tilt(float x, float y, float z)
	{
		Context ctx = RuntimeEnvironment.getApplication();
		SensorManager manager = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
		Sensor accel = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		SensorEvent e = SensorEventBuilder.newBuilder(accel, new float[] { x, y, z }).build();
		shadowOf(manager).sendSensorEventToListeners(e);
	}
}
