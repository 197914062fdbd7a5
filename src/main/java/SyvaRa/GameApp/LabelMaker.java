package SyvaRa.GameApp;

import SyvaRa.Core.OGLUtils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLUtils;

import java.nio.FloatBuffer;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * Text labels drawn with a Paint into one strikeWidth x strikeHeight texture. Labels are placed
 * left to right, wrapping to a new row when the current one is full.
 */
public class LabelMaker
{
	// label rectangle in strike pixels, y down from the top of the bitmap
	private static class Label
	{
		float x, y, w, h;
	}

	// pixels left between labels so linear filtering does not pick up a neighbour
	private static final int PAD = 2;

	private boolean m_bFullColor;
	private int m_iStrikeWidth;
	private int m_iStrikeHeight;
	private int m_iTexture = 0;
	private Bitmap m_Bitmap = null;
	private Canvas m_Canvas = null;
	private Vector<Label> m_Labels = new Vector<Label>();
	// next free spot and the height of the current row
	private int m_iU, m_iV, m_iLineHeight;

	private FloatBuffer m_Verts;
	private FloatBuffer m_TexCoords;

	public LabelMaker(boolean fullColor, int strikeWidth, int strikeHeight)
	{
		m_bFullColor = fullColor;
		m_iStrikeWidth = strikeWidth;
		m_iStrikeHeight = strikeHeight;
		m_Verts = OGLUtils.makeFloatBuffer(new float[8]);
		m_TexCoords = OGLUtils.makeFloatBuffer(new float[8]);
	}

	// Creates the GL texture the labels are uploaded into.
	public void initialize(GL10 gl)
	{
		int[] tex = new int[1];
		gl.glGenTextures(1, tex, 0);
		m_iTexture = tex[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, m_iTexture);
		// NEAREST minification needs no mipmaps, so the one uploaded level makes the texture
		// complete.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
	}

	public void shutdown(GL10 gl)
	{
		if (m_iTexture != 0)
		{
			gl.glDeleteTextures(1, new int[] { m_iTexture }, 0);
			m_iTexture = 0;
		}
	}

	// Starts a fresh strike; label ids restart from 0.
	public void beginAdding(GL10 gl)
	{
		// ALPHA_8 keeps coverage only and uses a quarter of the memory; ARGB_8888 keeps Paint
		// colours.
		m_Bitmap = Bitmap.createBitmap(m_iStrikeWidth, m_iStrikeHeight,
				m_bFullColor ? Bitmap.Config.ARGB_8888 : Bitmap.Config.ALPHA_8);
		// Cleared to fully transparent, so pixels between labels add nothing under blending.
		m_Bitmap.eraseColor(0);
		m_Canvas = new Canvas(m_Bitmap);
		m_Labels.clear();
		m_iU = m_iV = m_iLineHeight = 0;
	}

	// Draws text into the strike and returns its label id.
	public int add(GL10 gl, String text, Paint paint)
	{
		// Paint.ascent is negative above the baseline, so it is negated; ceil rounds both parts up
		// to whole pixels. Ascent 11.2 and descent 2.6 give h = 12 + 3 = 15.
		int ascent = (int)Math.ceil(-paint.ascent());
		int descent = (int)Math.ceil(paint.descent());
		int w = (int)Math.ceil(paint.measureText(text));
		int h = ascent + descent;
		// The wrap only looks at width: the new row starts below the tallest label of the old row
		// plus PAD.
		if (m_iU + w > m_iStrikeWidth)
		{
			m_iU = 0;
			m_iV += m_iLineHeight + PAD;
			m_iLineHeight = 0;
		}
		// drawText takes the baseline, so the label's top row lands at m_iV.
		m_Canvas.drawText(text, m_iU, m_iV + ascent, paint);
		Label l = new Label();
		l.x = m_iU;
		l.y = m_iV;
		l.w = w;
		l.h = h;
		m_Labels.add(l);
		m_iU += w + PAD;
		m_iLineHeight = Math.max(m_iLineHeight, h);
		// The id is the label's index, valid until the next beginAdding clears the list.
		return m_Labels.size() - 1;
	}

	// Uploads the strike into the texture.
	public void endAdding(GL10 gl)
	{
		gl.glBindTexture(GL10.GL_TEXTURE_2D, m_iTexture);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, m_Bitmap, 0);
		// add must not run after this call, because the canvas is gone until the next beginAdding.
		m_Bitmap.recycle();
		m_Bitmap = null;
		m_Canvas = null;
	}

	/**
	 * Strike pixels; draw uses the same number as the quad width, so this is also the advance in
	 * screen units.
	 */
	public float getWidth(int labelId)
	{
		return m_Labels.get(labelId).w;
	}

	/**
	 * Draws a label as a textured quad with its lower-left corner at x,y, in y-up pixel
	 * coordinates; the caller sets matrices, client arrays and blending.
	 */
	void draw(GL10 gl, float x, float y, int labelId)
	{
		Label l = m_Labels.get(labelId);
		// Bitmap row 0 is texture t = 0, so the label's bottom row is at t = (y+h)/height.
		float u0 = l.x / m_iStrikeWidth, u1 = (l.x + l.w) / m_iStrikeWidth;
		float t0 = l.y / m_iStrikeHeight, t1 = (l.y + l.h) / m_iStrikeHeight;
		// The same two buffers are reused on every call; position goes back to 0 before put and
		// again before GL reads them.
		m_Verts.position(0);
		// Strip order: bottom-left, bottom-right, top-left, top-right.
		m_Verts.put(new float[] { x, y, x + l.w, y, x, y + l.h, x + l.w, y + l.h });
		m_Verts.position(0);
		m_TexCoords.position(0);
		m_TexCoords.put(new float[] { u0, t1, u1, t1, u0, t0, u1, t0 });
		m_TexCoords.position(0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, m_iTexture);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, m_Verts);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, m_TexCoords);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}
}
