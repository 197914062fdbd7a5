package SyvaRa.geometry;

import SyvaRa.Core.OGLUtils;

import android.content.Context;

import java.util.HashMap;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Per-level textures keyed by drawable resource id; the name passed to add is only a label.
 * GL thread only.
 */
public class GLTextures
{
	/**
	 * Kept for later calls, which must all come from the thread that owns this context.
	 */
	private GL11 m_gl;
	// resource id -> GL texture name, filled by loadTextures (0 when the upload failed)
	private HashMap<Integer,Integer> m_Names = new HashMap<Integer,Integer>();
	// ids added since the last loadTextures
	private Vector<Integer> m_Pending = new Vector<Integer>();

	// The context is not kept: OGLUtils.loadTexture decodes through GameApp.GetContext().
	public GLTextures(GL11 gl, Context context)
	{
		m_gl = gl;
	}

	// Ids <= 0 (missing drawables) and repeats are ignored.
	public void add(String name, int resId)
	{
		// A failed upload stays in m_Names as 0, so adding the same id again does not retry it.
		if (resId <= 0 || m_Names.containsKey(resId) || m_Pending.contains(resId))
			return;
		m_Pending.add(resId);
	}

	// Uploads each id added since the last call, once.
	public void loadTextures()
	{
		for (int i = 0; i < m_Pending.size(); i++)
		{
			int resId = m_Pending.get(i);
			// loadTexture gives 0 on failure; binding 0 later selects the default texture.
			m_Names.put(resId, OGLUtils.loadTexture(m_gl, resId));
		}
		m_Pending.clear();
	}

	// GL name, or 0 while not loaded or unknown.
	public int getTexture(int resId)
	{
		Integer n = m_Names.get(resId);
		return n == null ? 0 : n;
	}

	public void setTexture(int resId)
	{
		m_gl.glBindTexture(GL10.GL_TEXTURE_2D, getTexture(resId));
	}

	public void clear()
	{
		// Failed entries hold 0, which names no texture and is not deleted.
		for (int n : m_Names.values())
		{
			if (n != 0)
				m_gl.glDeleteTextures(1, new int[] { n }, 0);
		}
		m_Names.clear();
		m_Pending.clear();
	}
}
