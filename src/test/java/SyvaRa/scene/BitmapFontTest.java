/*
 * Draws the two-character string "Ab" on a recording GL and checks that both draw calls use
 * texture 7, given at construction, rather than texture 3, bound before the call.
 */
package SyvaRa.scene;

import static org.junit.Assert.assertEquals;

import SyvaRa.Host.GLStub;

import java.util.Arrays;

import javax.microedition.khronos.opengles.GL11;

import org.junit.Test;

public class BitmapFontTest
{
	@Test
	public void drawsEveryGlyphWithTheFontTexture()
	{
		GLStub stub = new GLStub();
		GL11 gl = (GL11) GLStub.Create(stub);
		gl.glBindTexture(GL11.GL_TEXTURE_2D, 3);
		new BitmapFont(7).draw(gl, "Ab");
		assertEquals(Arrays.asList(7, 7), stub.m_FrameDraws);
	}
}
