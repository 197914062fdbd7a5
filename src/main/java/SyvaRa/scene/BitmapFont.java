/*
 * Draws text from a 16 by 16 glyph texture atlas. The constructor precomputes texture coordinates
 * for all 256 cells and one unit quad; draw renders one quad per character, choosing its
 * coordinates by character code.
 */
package SyvaRa.scene;

import SyvaRa.Core.OGLUtils;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL11;

public class BitmapFont {
	int font_tex;
	FloatBuffer fontTex;
	FloatBuffer face;
	
	public BitmapFont(int texture){
		font_tex=texture;
		float size=1/16f;
		float offset=0.01f;
		int index=0;
		// 256 cells times four corners times two coordinates gives 2048 floats. For 'A' (65), j =
		// 5 and i = 2, so u spans 0.0625 to 0.125 and v spans 0.6975 to 0.74; the 0.01 inset trims
		// each cell vertically.
		float[] floats=new float[2048];
        for(int j=1;j<=16;j++){
              for(int i=1;i<=16;i++){
                    floats[index++]=i*size;
                    floats[index++]=1-j*size+offset;
                    
                    floats[index++]=i*size;
                    floats[index++]=1-(j-1)*size-offset;
                    
                    floats[index++]=(i-1)*size;
                    floats[index++]=1-j*size+offset;
            
                    floats[index++]=(i-1)*size;
                    floats[index++]=1-(j-1)*size-offset;
              }
        }
        fontTex=OGLUtils.makeFloatBuffer(floats);
        face = OGLUtils.makeFloatBuffer(new float[]{
				0.5f, -0.5f, 0.5f,
				0.5f, 0.5f, 0.5f,
				-0.5f, -0.5f, 0.5f,
				-0.5f, 0.5f, 0.5f
				}
		);
	}
	
	public void draw(GL11 gl,String text){
		gl.glBindTexture(GL11.GL_TEXTURE_2D, font_tex);
		gl.glVertexPointer(3, GL11.GL_FLOAT, 0, face);
		gl.glEnableClientState(GL11.GL_VERTEX_ARRAY);
		char[] chars=text.toCharArray();
		// Shifts left by half the string's length, at one unit per glyph. Each glyph then moves
		// one unit right, so the current matrix ends half the length to the right of where it
		// started.
		gl.glTranslatef(-chars.length*0.5f, 0, 0);
		for(int i=0;i<chars.length;i++){
			// Each character's coordinates start eight floats times its code into the buffer; a
			// code above 255 puts the position past the limit and throws IllegalArgumentException.
			fontTex.position(chars[i]*8);
			gl.glTexCoordPointer(2, GL11.GL_FLOAT, 0, fontTex);
			gl.glColor4f(1, 1, 1, 1);
			gl.glNormal3f(0, 0, 1);
			gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 0, 4);
			gl.glTranslatef(1, 0, 0);
		}
	}
}
