package SyvaRa.Core;

import SyvaRa.GameApp.GameApp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Buffer and texture helpers shared by the renderers; the one texture upload path.
 */
public final class OGLUtils
{
	/**
	 * Direct, native-order copy of arr with capacity arr.length, rewound to position 0.
	 */
	public static FloatBuffer makeFloatBuffer(float[] arr)
	{
		// Four bytes per float, in native order, so GL reads the floats directly from this memory.
		ByteBuffer bb = ByteBuffer.allocateDirect(arr.length*4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer fb = bb.asFloatBuffer();
		fb.put(arr);
		((Buffer) fb).position(0);
		return fb;
	}

	/**
	 * Decodes drawable resId, uploads it into a new GL texture and returns its name. Returns 0 for
	 * resId 0 or a drawable that does not decode.
	 */
	public static int loadTexture(GL11 gl, int resId)
	{
		if (resId == 0)
			return 0;
		// Unscaled, so a power-of-two image keeps its size on any screen density.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inScaled = false;
		Bitmap bmp = BitmapFactory.decodeResource(GameApp.GetContext().getResources(), resId, opts);
		if (bmp == null)
			return 0;
		int[] tex = new int[1];
		gl.glGenTextures(1, tex, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, tex[0]);
		// A GL_LINEAR minification filter uses no mipmaps, so the single level uploaded below is
		// enough to make the texture complete.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
		// texImage2D has already copied the pixels into GL, so the bitmap can be freed here.
		bmp.recycle();
		return tex[0];
	}
}
