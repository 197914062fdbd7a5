/*
 * Draws a textured cube of six inward-facing squares around the camera, as a scene-graph node.
 * Init must run before Render: it looks up six drawable resources by name, registers them with the
 * app's texture manager and builds one vertex buffer and one texture-coordinate buffer per face.
 * Render then draws each face as two triangles with depth writes off, using the camera's rotation
 * but a fixed translation, so the box keeps the same offset from the viewer wherever the camera
 * moves. The geometry's half-extent comes from size, fixed at 500 in the constructor, so every
 * vertex coordinate is either -500 or +500.
 */
package SyvaRa.scene;

import SyvaRa.GameApp.GameApp;

import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class SkyBox extends CSceneNode{

	/**
	 * Each face has 6 vertices of 3 floats (18 values) and 6 texture pairs (12 values); the arrays
	 * are kept only to fill the buffers in Init, and Render reads the buffers.
	 */
	float[] vertices_front; 			// Vertices of planes 
	float[] coords_front; 				// Cordinates of planes
	FloatBuffer buff_vertices_front;
	FloatBuffer buff_coords_front;

	float[] vertices_right; 			// Vertices of planes 
	float[] coords_right; 				// Cordinates of planes
	FloatBuffer buff_vertices_right;
	FloatBuffer buff_coords_right;

	float[] vertices_back; 				// Vertices of planes 
	float[] coords_back; 				// Cordinates of planes
	FloatBuffer buff_vertices_back;
	FloatBuffer buff_coords_back;

	float[] vertices_left; 				// Vertices of planes 
	float[] coords_left; 				// Cordinates of planes
	FloatBuffer buff_vertices_left;
	FloatBuffer buff_coords_left;

	float[] vertices_top; 				// Vertices of planes 
	float[] coords_top; 				// Cordinates of planes
	FloatBuffer buff_vertices_top;
	FloatBuffer buff_coords_top;

	float[] vertices_down; 				// Vertices of planes 
	float[] coords_down; 				// Cordinates of planes
	FloatBuffer buff_vertices_down;
	FloatBuffer buff_coords_down;

	/**
	 * Half the edge length of the cube; it is read only in Init, so changing it afterwards has no
	 * effect on buffers already built.
	 */
	float size; 						//SkyBox size

	/**
	 * These hold Android drawable resource ids, not GL texture names; the same id is passed to the
	 * texture manager both when registering and in setTexture.
	 */
	int		m_tFront;					// Front texture
	int		m_tRight;
	int		m_tBack;
	int		m_tLeft;
	int		m_tTop;
	int		m_tDown;

	public SkyBox()
	{
		size = 500;
	}

	/**
	 * Wraps an array in a direct, native-order buffer, 4 bytes per element, rewound to position 0
	 * so GL reads from the first element.
	 */
	protected static IntBuffer makeIntBuffer(int[] arr)
	{
		ByteBuffer bb = ByteBuffer.allocateDirect(arr.length*4);
		bb.order(ByteOrder.nativeOrder());
		IntBuffer ib = bb.asIntBuffer();
		ib.put(arr);
		((Buffer) ib).position(0);
		return ib;
	}

	protected static ShortBuffer makeShortBuffer(short[] arr)
	{
		ByteBuffer bb = ByteBuffer.allocateDirect(arr.length*4);
		bb.order(ByteOrder.nativeOrder());
		ShortBuffer ib = bb.asShortBuffer();
		ib.put(arr);
		((Buffer) ib).position(0);
		return ib;
	}

	/**
	 * Used for every face buffer; GL's client-side pointers need direct memory in native byte
	 * order, which a heap array cannot provide.
	 */
	protected static FloatBuffer makeFloatBuffer(float[] arr)
	{
		ByteBuffer bb = ByteBuffer.allocateDirect(arr.length*4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer fb = bb.asFloatBuffer();
		fb.put(arr);
		((Buffer) fb).position(0);
		return fb;
	}

	/**
	 * Always returns true; a missing texture is logged, not reported through the result.
	 */
	public boolean Init()
	{
		//store textures
		m_tFront = GameApp.GetApp().GetContext().getResources().getIdentifier("sky01", "drawable", GameApp.GetApp().GetContext().getPackageName());
		if (m_tFront > 0){
			// Every face registers under the same key " ", so the resource id is what tells the
			// textures apart.
			GameApp.GetApp().GetTexturesMgr().add(" ", m_tFront);
		}else
			Log.v("     [ERROR] load SKYBOX texture error: ", "front");

		m_tRight = GameApp.GetApp().GetContext().getResources().getIdentifier("sky02", "drawable", GameApp.GetApp().GetContext().getPackageName());
		if (m_tRight > 0){
			GameApp.GetApp().GetTexturesMgr().add(" ", m_tRight);
		}else
			Log.v("     [ERROR] load SKYBOX texture error: ", "right");

		m_tBack = GameApp.GetApp().GetContext().getResources().getIdentifier("sky03", "drawable", GameApp.GetApp().GetContext().getPackageName());
		if (m_tBack > 0){
			GameApp.GetApp().GetTexturesMgr().add(" ", m_tBack);
		}else
			Log.v("     [ERROR] load SKYBOX texture error: ", "back");

		m_tLeft = GameApp.GetApp().GetContext().getResources().getIdentifier("sky04", "drawable", GameApp.GetApp().GetContext().getPackageName());
		if (m_tLeft > 0){
			GameApp.GetApp().GetTexturesMgr().add(" ", m_tLeft);
		}else
			Log.v("     [ERROR] load SKYBOX texture error: ", "left");

		m_tTop = GameApp.GetApp().GetContext().getResources().getIdentifier("skyup", "drawable", GameApp.GetApp().GetContext().getPackageName());
		if (m_tTop > 0){
			GameApp.GetApp().GetTexturesMgr().add(" ", m_tTop);
		}else
			Log.v("     [ERROR] load SKYBOX texture error: ", "top");

		m_tDown = GameApp.GetApp().GetContext().getResources().getIdentifier("skydown", "drawable", GameApp.GetApp().GetContext().getPackageName());
		if (m_tDown > 0){
			GameApp.GetApp().GetTexturesMgr().add(" ", m_tDown);
		}else
			Log.v("     [ERROR] load SKYBOX texture error: ", "bottom");



		//Front plane
		vertices_front = new float[6 * 3];
		coords_front = new float[6 * 2];
		// Front face lies in the plane z = -size. With size 500, the first triangle is
		// (-500,-500), (500,-500), (500,500) and the second closes the square back to (-500,-500).
		// u runs from 1 at x = -500 to 0 at x = +500, mirroring the image so it reads correctly
		// from inside the cube, and v = 1 at the bottom edge, 0 at the top.
		vertices_front[0] = -size; vertices_front[1] = -size; vertices_front[2] = -size; coords_front[0] = 1.0f; coords_front[1] = 1.0f;
		vertices_front[3] = size; vertices_front[4] = -size; vertices_front[5] = -size; coords_front[2] = 0.0f; coords_front[3] = 1.0f;
		vertices_front[6] = size; vertices_front[7] = size; vertices_front[8] = -size; coords_front[4] = 0.0f; coords_front[5] = 0.0f;
		vertices_front[9] = size; vertices_front[10] = size; vertices_front[11] = -size; coords_front[6] = 0.0f; coords_front[7] = 0.0f;
		vertices_front[12] = -size; vertices_front[13] = size; vertices_front[14] = -size; coords_front[8] = 1.0f; coords_front[9] = 0.0f;
		vertices_front[15] = -size; vertices_front[16] = -size; vertices_front[17] = -size; coords_front[10] = 1.0f; coords_front[11] = 1.0f;
		buff_vertices_front = makeFloatBuffer(vertices_front);
		buff_coords_front = makeFloatBuffer(coords_front);


		//Right plane
		vertices_right = new float[6 * 3];
		coords_right = new float[6 * 2];
		// Right face lies in x = +size and spans z from -size to +size; u goes from 1 at z = -size
		// to 0 at z = +size, so its edge at z = -size meets the front face's u = 0 edge... the
		// front's x = +size edge.
		vertices_right[0] = size; vertices_right[1] = -size; vertices_right[2] = -size; coords_right[0] = 1.0f; coords_right[1] = 1.0f;
		vertices_right[3] = size; vertices_right[4] = -size; vertices_right[5] = size; coords_right[2] = 0.0f; coords_right[3] = 1.0f;
		vertices_right[6] = size; vertices_right[7] = size; vertices_right[8] = size; coords_right[4] = 0.0f; coords_right[5] = 0.0f;
		vertices_right[9] = size; vertices_right[10] = size; vertices_right[11] = size; coords_right[6] = 0.0f; coords_right[7] = 0.0f;
		vertices_right[12] = size; vertices_right[13] = size; vertices_right[14] = -size; coords_right[8] = 1.0f; coords_right[9] = 0.0f;
		vertices_right[15] = size; vertices_right[16] = -size; vertices_right[17] = -size; coords_right[10] = 1.0f; coords_right[11] = 1.0f;
		buff_vertices_right = makeFloatBuffer(vertices_right);
		buff_coords_right = makeFloatBuffer(coords_right);


		//Back plane
		vertices_back = new float[6 * 3];
		coords_back = new float[6 * 2];
		// Back face lies in z = +size; here u is 0 at x = -size and 1 at x = +size, the reverse of
		// the front, because it is seen from the opposite side.
		vertices_back[0] = -size; vertices_back[1] = -size; vertices_back[2] = size; coords_back[0] = 0.0f; coords_back[1] = 1.0f;
		vertices_back[3] = -size; vertices_back[4] = size; vertices_back[5] = size; coords_back[2] = 0.0f; coords_back[3] = 0.0f;
		vertices_back[6] = size; vertices_back[7] = size; vertices_back[8] = size; coords_back[4] = 1.0f; coords_back[5] = 0.0f;
		vertices_back[9] = size; vertices_back[10] = size; vertices_back[11] = size; coords_back[6] = 1.0f; coords_back[7] = 0.0f;
		vertices_back[12] = size; vertices_back[13] = -size; vertices_back[14] = size; coords_back[8] = 1.0f; coords_back[9] = 1.0f;
		vertices_back[15] = -size; vertices_back[16] = -size; vertices_back[17] = size; coords_back[10] = 0.0f; coords_back[11] = 1.0f;
		buff_vertices_back = makeFloatBuffer(vertices_back);
		buff_coords_back = makeFloatBuffer(coords_back);

		//Left plane
		vertices_left = new float[6 * 3];
		coords_left = new float[6 * 2];
		// Left face lies in x = -size; u is 0 at z = -size and 1 at z = +size, and v is again 1 at
		// y = -size.
		vertices_left[0] = -size; vertices_left[1] = -size; vertices_left[2] = -size; coords_left[0] = 0.0f; coords_left[1] = 1.0f;
		vertices_left[3] = -size; vertices_left[4] = size; vertices_left[5] = -size; coords_left[2] = 0.0f; coords_left[3] = 0.0f;
		vertices_left[6] = -size; vertices_left[7] = size; vertices_left[8] = size; coords_left[4] = 1.0f; coords_left[5] = 0.0f;
		vertices_left[9] = -size; vertices_left[10] = size; vertices_left[11] = size; coords_left[6] = 1.0f; coords_left[7] = 0.0f;
		vertices_left[12] = -size; vertices_left[13] = -size; vertices_left[14] = size; coords_left[8] = 1.0f; coords_left[9] = 1.0f;
		vertices_left[15] = -size; vertices_left[16] = -size; vertices_left[17] = -size; coords_left[10] = 0.0f; coords_left[11] = 1.0f;
		buff_vertices_left = makeFloatBuffer(vertices_left);
		buff_coords_left = makeFloatBuffer(coords_left);

		//Top plane
		vertices_top = new float[6 * 3];
		coords_top = new float[6 * 2];
		// Top face lies in y = +size; u is 1 at x = -size and 0 at x = +size, v is 1 at z = -size
		// and 0 at z = +size.
		vertices_top[0] = -size; vertices_top[1] = size; vertices_top[2] = size; coords_top[0] = 1.0f; coords_top[1] = 0.0f;
		vertices_top[3] = -size; vertices_top[4] = size; vertices_top[5] = -size; coords_top[2] = 1.0f; coords_top[3] = 1.0f;
		vertices_top[6] = size; vertices_top[7] = size; vertices_top[8] = -size; coords_top[4] = 0.0f; coords_top[5] = 1.0f;
		vertices_top[9] = size; vertices_top[10] = size; vertices_top[11] = -size; coords_top[6] = 0.0f; coords_top[7] = 1.0f;
		vertices_top[12] = size; vertices_top[13] = size; vertices_top[14] = size; coords_top[8] = 0.0f; coords_top[9] = 0.0f;
		vertices_top[15] = -size; vertices_top[16] = size; vertices_top[17] = size; coords_top[10] = 1.0f; coords_top[11] = 0.0f;
		buff_vertices_top = makeFloatBuffer(vertices_top);
		buff_coords_top = makeFloatBuffer(coords_top);

		//Bottom plane
		vertices_down = new float[6 * 3];
		coords_down = new float[6 * 2];
		// Bottom face lies in y = -size; it keeps the top face's u mapping, but v is 1 at z =
		// +size and 0 at z = -size.
		vertices_down[0] = -size; vertices_down[1] = -size; vertices_down[2] = -size; coords_down[0] = 1.0f; coords_down[1] = 0.0f;
		vertices_down[3] = -size; vertices_down[4] = -size; vertices_down[5] = size; coords_down[2] = 1.0f; coords_down[3] = 1.0f;
		vertices_down[6] = size; vertices_down[7] = -size; vertices_down[8] = size; coords_down[4] = 0.0f; coords_down[5] = 1.0f;
		vertices_down[9] = size; vertices_down[10] = -size; vertices_down[11] = size; coords_down[6] = 0.0f; coords_down[7] = 1.0f;
		vertices_down[12] = size; vertices_down[13] = -size; vertices_down[14] = -size; coords_down[8] = 0.0f; coords_down[9] = 0.0f;
		vertices_down[15] = -size; vertices_down[16] = -size; vertices_down[17] = -size; coords_down[10] = 1.0f; coords_down[11] = 0.0f;
		buff_vertices_down = makeFloatBuffer(vertices_down);
		buff_coords_down = makeFloatBuffer(coords_down);

		return true;
	}

	@Override
	public void Render()
	{
		//Disable lighting, culling & alpha test
		GameApp.GetApp().GetGL11().glDisable(GL10.GL_LIGHTING);
		// Culling is off because the faces are viewed from inside and their triangle windings are
		// not all the same, so some would otherwise be discarded.
		GameApp.GetApp().GetGL11().glDisable(GL10.GL_CULL_FACE);
		GameApp.GetApp().GetGL11().glDisable(GL10.GL_ALPHA_TEST);

		//Get background view matrix
		float[] mat = GameApp.GetApp().GetActiveCamera().getViewMatrix().GetMatrixTable();
		mat[12] = 0;
		mat[13] = 300;
		mat[14] = 0;
		mat[15] = 1;

		//Load mat into GL
		GameApp.GetApp().GetGL11().glPushMatrix(); 											//Push matrix 
		// The push comes before the load so the matrix replaced here is restored by the pop at the
		// end of Render.
		GameApp.GetApp().GetGL11().glLoadMatrixf(mat, 0); 									//Load matrix

		// draw back ground

		GameApp.GetApp().GetGL11().glDepthMask(false);
		GameApp.GetApp().GetGL11().glEnable(GL10.GL_TEXTURE_2D);

		//Front

		GameApp.GetApp().GetTexturesMgr().setTexture(m_tFront);

		// Pointers are client-side arrays; this only works while no GL buffer object is bound to
		// GL_ARRAY_BUFFER, which the unbinding at the end of Render leaves true for the next
		// frame.
		GameApp.GetApp().GetGL11().glVertexPointer(3, GL10.GL_FLOAT, 0, buff_vertices_front);
		GameApp.GetApp().GetGL11().glEnableClientState(GL10.GL_VERTEX_ARRAY);
		GameApp.GetApp().GetGL11().glTexCoordPointer(2, GL10.GL_FLOAT, 0, buff_coords_front);
		GameApp.GetApp().GetGL11().glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		// 2 * 3 = 6 vertices, forming the face's two triangles; the other five faces repeat this
		// sequence with their own texture and buffers.
		GameApp.GetApp().GetGL11().glDrawArrays(GL10.GL_TRIANGLES, 0, 2 * 3); 
		//Right

		GameApp.GetApp().GetTexturesMgr().setTexture(m_tRight);
		GameApp.GetApp().GetGL11().glVertexPointer(3, GL10.GL_FLOAT, 0, buff_vertices_right);
		GameApp.GetApp().GetGL11().glEnableClientState(GL10.GL_VERTEX_ARRAY);
		GameApp.GetApp().GetGL11().glTexCoordPointer(2, GL10.GL_FLOAT, 0, buff_coords_right);
		GameApp.GetApp().GetGL11().glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);	
		GameApp.GetApp().GetGL11().glDrawArrays(GL10.GL_TRIANGLES, 0, 2 * 3); 

		//Back

		GameApp.GetApp().GetTexturesMgr().setTexture(m_tBack);
		GameApp.GetApp().GetGL11().glVertexPointer(3, GL10.GL_FLOAT, 0, buff_vertices_back);
		GameApp.GetApp().GetGL11().glEnableClientState(GL10.GL_VERTEX_ARRAY);
		GameApp.GetApp().GetGL11().glTexCoordPointer(2, GL10.GL_FLOAT, 0, buff_coords_back);
		GameApp.GetApp().GetGL11().glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		GameApp.GetApp().GetGL11().glDrawArrays(GL10.GL_TRIANGLES, 0, 2 * 3); 

		//Left

		GameApp.GetApp().GetTexturesMgr().setTexture(m_tLeft);
		GameApp.GetApp().GetGL11().glVertexPointer(3, GL10.GL_FLOAT, 0, buff_vertices_left);
		GameApp.GetApp().GetGL11().glEnableClientState(GL10.GL_VERTEX_ARRAY);
		GameApp.GetApp().GetGL11().glTexCoordPointer(2, GL10.GL_FLOAT, 0, buff_coords_left);
		GameApp.GetApp().GetGL11().glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		GameApp.GetApp().GetGL11().glDrawArrays(GL10.GL_TRIANGLES, 0, 2 * 3); 

		//Top

		GameApp.GetApp().GetTexturesMgr().setTexture(m_tTop);
		GameApp.GetApp().GetGL11().glVertexPointer(3, GL10.GL_FLOAT, 0, buff_vertices_top);
		GameApp.GetApp().GetGL11().glEnableClientState(GL10.GL_VERTEX_ARRAY);
		GameApp.GetApp().GetGL11().glTexCoordPointer(2, GL10.GL_FLOAT, 0, buff_coords_top);
		GameApp.GetApp().GetGL11().glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		GameApp.GetApp().GetGL11().glDrawArrays(GL10.GL_TRIANGLES, 0, 2 * 3); 

		//Down

		GameApp.GetApp().GetTexturesMgr().setTexture(m_tDown);
		GameApp.GetApp().GetGL11().glVertexPointer(3, GL10.GL_FLOAT, 0, buff_vertices_down);
		GameApp.GetApp().GetGL11().glEnableClientState(GL10.GL_VERTEX_ARRAY);
		GameApp.GetApp().GetGL11().glTexCoordPointer(2, GL10.GL_FLOAT, 0, buff_coords_down);
		GameApp.GetApp().GetGL11().glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		GameApp.GetApp().GetGL11().glDrawArrays(GL10.GL_TRIANGLES, 0, 2 * 3); 

		// clear client state
		GameApp.GetApp().GetGL11().glDisableClientState(GL11.GL_VERTEX_ARRAY);
		GameApp.GetApp().GetGL11().glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
		// Binding 0 makes later client-side pointers be read as memory rather than offsets into a
		// buffer object.
		GameApp.GetApp().GetGL11().glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
		GameApp.GetApp().GetGL11().glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
		GameApp.GetApp().GetGL11().glBindTexture(GL11.GL_TEXTURE_2D, 0); //Unbind texture
		GameApp.GetApp().GetGL11().glPopMatrix(); 						 //Pop matrix 
		// Depth writes and culling are turned back on only after the pop, so the rest of the scene
		// draws with the restored matrix and normal depth behaviour.
		GameApp.GetApp().GetGL11().glDepthMask(true);
		GameApp.GetApp().GetGL11().glEnable(GL10.GL_CULL_FACE);
	}
}
