package SyvaRa.GameApp;

import android.graphics.Paint;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws an integer from pre-rendered digit glyphs 0-9, one LabelMaker label per digit.
 */
public class NumericSprite
{
	private LabelMaker m_Labels = null;
	private int[] m_Digits = new int[10];
	/**
	 * Shows 0 until setValue is called.
	 */
	private String m_Text = "0";

	public NumericSprite()
	{
	}

	// Renders the ten digits with paint into a texture.
	public void initialize(GL10 gl, Paint paint)
	{
		// A 256 x 64 strike has to hold all ten glyphs; a larger paint wraps them into more rows.
		m_Labels = new LabelMaker(true, 256, 64);
		m_Labels.initialize(gl);
		m_Labels.beginAdding(gl);
		for (int i = 0; i < 10; i++)
			m_Digits[i] = m_Labels.add(gl, Integer.toString(i), paint);
		m_Labels.endAdding(gl);
	}

	public void shutdown(GL10 gl)
	{
		if (m_Labels != null)
		{
			m_Labels.shutdown(gl);
			m_Labels = null;
		}
	}

	public void setValue(int value)
	{
		// A negative value leaves a leading '-', which width and draw skip.
		m_Text = Integer.toString(value);
	}

	// Pixel width of the current value; a minus sign has no glyph and is skipped.
	public float width()
	{
		float w = 0;
		for (int i = 0; i < m_Text.length(); i++)
		{
			char c = m_Text.charAt(i);
			if (c >= '0' && c <= '9')
				w += m_Labels.getWidth(m_Digits[c - '0']);
		}
		return w;
	}

	/**
	 * Draws the value with its lower-left corner at x,y in a y-up pixel ortho of viewW x viewH
	 * (origin bottom-left), then restores both matrices.
	 */
	public void draw(GL10 gl, float x, float y, float viewW, float viewH)
	{
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glOrthof(0, viewW, 0, viewH, 0, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glLoadIdentity();

		// The quads lie in z = 0 with either winding, so depth and culling are switched off for
		// them.
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glDisable(GL10.GL_CULL_FACE);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		// Canvas output is premultiplied alpha.
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		// White leaves the texture colours unchanged.
		gl.glColor4f(1, 1, 1, 1);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		for (int i = 0; i < m_Text.length(); i++)
		{
			char c = m_Text.charAt(i);
			if (c < '0' || c > '9')
				continue;
			int id = m_Digits[c - '0'];
			m_Labels.draw(gl, x, y, id);
			// Digits are placed edge to edge, each advancing by its own glyph width.
			x += m_Labels.getWidth(id);
		}

		// Same state on exit as the other 2-D sprites leave.
		gl.glDisable(GL10.GL_BLEND);
		// Both are switched on again on exit, whatever their state was on entry.
		gl.glEnable(GL10.GL_CULL_FACE);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glPopMatrix();
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPopMatrix();
	}
}
