/*
 * Hosts the game as a landscape, full-screen activity and picks one of two views by the static
 * m_bUseThread flag: a GLSurfaceView driven by Renderer, or a CSurfaceRenderer view. Lifecycle,
 * key, touch and accelerometer events are forwarded to whichever of the two is active. The
 * activity, context, sensor manager and vibrator are kept in static fields set in onCreate, so the
 * static helpers EnableVibrator, unregisterListener and CleanUp depend on onCreate having run
 * first.
 */
package SyvaRa.SpeedForge;

import SyvaRa.Renderer.Renderer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Window;
import android.view.WindowManager;

public class GameMain extends Activity {
	
	private static final String TAG = "GameMain";
	public static   Context appContext;
	public static   Activity  m_Activity;
	/**
	 * When true, the GL path is used; otherwise mGLSurfaceView and m_Renderer stay null, and
	 * resume, pause, key and touch events are not forwarded.
	 */
	static boolean m_bUseThread = true;

	private GLSurfaceView mGLSurfaceView;
	

	private static Renderer m_Renderer = null;
	private static CSurfaceRenderer m_SurfaceRenderer = null;
	
	private static SensorManager 	mSensorManager;
	private static Vibrator 		vibrator;		
	private static OrientationEventListener myOrientationListener;
	
	private static float mAccelX = 0.0f;
	private static float mAccelY = 0.0f;
	private static float mAccelZ = 0.0f;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		appContext = this;
		m_Activity = this;
		
		// requestWindowFeature inside setFullscreen has to run before setContentView, which is why
		// this comes before either view is attached.
		setFullscreen();
		m_Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		//-------------------------------------------------------
		mSensorManager = (SensorManager) appContext.getSystemService(SENSOR_SERVICE);
		// Readings arrive at game rate through mSensorAccelerometer, which caches them and passes
		// them to the active renderer.
		mSensorManager.registerListener(mSensorAccelerometer,SensorManager.SENSOR_ACCELEROMETER,SensorManager.SENSOR_DELAY_GAME);
		vibrator = (Vibrator)appContext.getSystemService(VIBRATOR_SERVICE);
		// The listener has an empty callback and is disabled right after creation, so it receives
		// no orientation updates.
		myOrientationListener = new OrientationEventListener(appContext,SensorManager.SENSOR_DELAY_UI) {
			
			@Override
			public void onOrientationChanged(int orientation) {
			}
		};
		myOrientationListener.disable();
		//-------------------------------------------------------
			
		if (m_bUseThread == true)
		{
			m_Renderer = new Renderer(false);
			m_Renderer.Init(appContext);
			mGLSurfaceView = new GLSurfaceView(this);
			mGLSurfaceView.setRenderer(m_Renderer);
			setContentView(mGLSurfaceView);
		} else {
		
			m_SurfaceRenderer = new CSurfaceRenderer(this);
			setContentView(m_SurfaceRenderer);
			
		}
	}

	@Override 
	protected void onResume() 
	{
		super.onResume();
		
		if (m_bUseThread == true)
		{
			// GLSurfaceView needs onResume and onPause from the activity to restart and stop its
			// render thread.
			mGLSurfaceView.onResume();
			m_Renderer.onResume();
		}
	}

	@Override 
	protected void onPause() 
	{
		super.onPause();
		
		if (m_bUseThread == true)
		{
			mGLSurfaceView.onPause();
			m_Renderer.onPause();
		}
	}
	
	@Override 
	protected void onDestroy() 
	{
		super.onDestroy();
		
		if (m_bUseThread == true)
			m_Renderer.onDestroy();
		else
			m_SurfaceRenderer.onDestroy();
		
		unregisterListener();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) 
	{
		if (m_bUseThread == true)
			m_Renderer.onKeyDown(keyCode, msg);
		
		// The renderer sees BACK first; returning true then consumes it, so the default handling
		// that would finish the activity does not run.
		if ( keyCode == KeyEvent.KEYCODE_BACK )
			return true;

		return super.onKeyDown(keyCode, msg);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) 
	{
		if (m_bUseThread == true)
			m_Renderer.onKeyUp(keyCode, msg);
		
		if ( keyCode == KeyEvent.KEYCODE_BACK )
			return true;

		return super.onKeyUp(keyCode, msg);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		if (m_bUseThread == true)
		{
			m_Renderer.onTouch(event);
		}
		
		// Every touch is reported as handled, even when nothing is forwarded.
		return true;
	}
	
	public void setFullscreen() 
	{
		Window window = getWindow();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public void setNoTitle() 
	{
		Window window = getWindow();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	/**
	 * Runs from CleanUp and onDestroy, so the static listener receives no accelerometer updates
	 * once the activity is gone.
	 */
	public static void unregisterListener() 
	{
		mSensorManager.unregisterListener(mSensorAccelerometer);
	}
	
	public static void EnableVibrator(boolean bSet) 
	{		
		if (bSet)
			vibrator.vibrate(100);
		else
			vibrator.cancel();
	}
	
	public static void CleanUp() 
	{		
		Log.i(TAG,"CleanUp");
		
		if (m_bUseThread == true)
			m_Renderer.onDestroy();
		else
			m_SurfaceRenderer.onDestroy();
		
		unregisterListener();
		
		m_Activity.finish();
	}
	
	private static final SensorListener mSensorAccelerometer = new SensorListener() {
		@Override
		public void onAccuracyChanged(int sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(int sensor, float[] values) {
			
			// The values array holds the x, y and z acceleration at indices 0, 1 and 2.
			mAccelX = values[0];
			mAccelY = values[1];
			mAccelZ = values[2];
			
			if (m_bUseThread == true)
				m_Renderer.onSensorChanged(mAccelX,mAccelY,mAccelZ);
			else
				m_SurfaceRenderer.onSensorChanged(mAccelX,mAccelY,mAccelZ);
		}
	};
}
