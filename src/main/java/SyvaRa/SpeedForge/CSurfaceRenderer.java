package SyvaRa.SpeedForge;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * The render path GameMain takes when m_bUseThread is false: a GLSurfaceView that owns its own
 * Renderer and GameApp.
 */
public class CSurfaceRenderer extends GLSurfaceView
{
	// Qualified: inside a GLSurfaceView, Renderer names the inherited interface.
	private SyvaRa.Renderer.Renderer m_Renderer;

	public CSurfaceRenderer(Context context)
	{
		super(context);
		m_Renderer = new SyvaRa.Renderer.Renderer(false);
		// Init runs before setRenderer, because setRenderer starts the GL thread, which may call
		// the renderer at once.
		m_Renderer.Init(context);
		setRenderer(m_Renderer);
	}

	public void onDestroy()
	{
		m_Renderer.onDestroy();
	}

	public void onSensorChanged(float x, float y, float z)
	{
		m_Renderer.onSensorChanged(x, y, z);
	}
}
