package SyvaRa.geometry;

import SyvaRa.Core.FixedPointUtils;
import SyvaRa.GameApp.GameApp;
import SyvaRa.IO.LEDataInputStream;
import SyvaRa.SpeedForge.GameMain;
import SyvaRa.geometry.structs.Node;
import SyvaRa.geometry.structs.Surface;
import SyvaRa.geometry.structs.Triangle;
import SyvaRa.geometry.structs.Vertex;
import SyvaRa.math.MathUtils;
import SyvaRa.math.mat4;
import SyvaRa.math.vec3;
import SyvaRa.math.vec4;
import SyvaRa.scene.CMagMeshObject;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.Collections;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Implements mesh (model) data loading and rendering.<br>
 * 
 * >> exported vertex is as follows:<br>
 * struct LVertex { <br>
 * vec3 xyz; <br>
 * vec3 normal; <br>
 * vec4 texcoord; //z,w = second UV set <br>
 * }; <br>
 * 
 * Global LightMap specs: <br>
 * Name = mesh name without its 4-char extension + "lmp" (drawable) <br>
 * UV set = texcoord z,w <br>
 * 
 */

public class Meshx implements IBaseMesh {
	private static final String TAG = "Meshx";

	// SurfaceVector du maillage
	public Vector<Surface> m_SurfacesVector;

	// Utilisation des Vertex Buffer Objects

	boolean m_bRenderVB0 = true;
	/**
	 * Set by Load through GetLightMapName. It chooses between the single-texture draw path and the
	 * two-unit lightmap path in RenderSurfaceGL11 and RenderSectorSurface.
	 */
	public boolean m_bLightMapFileExist = false;

	// = Manage sector rendering
	public boolean m_bUseSectorRendering = false;

	/**
	 * Stays 0 until the first draw that needs the lightmap. The draw code then asks the texture
	 * manager for it, so the lookup happens lazily on the render side.
	 */
	int m_iLightMapTextureId = 0;
	/**
	 * Drawable id found by GetLightMapName. It is copied by Clone, so a cloned mesh can fetch the
	 * same lightmap texture lazily.
	 */
	int m_iLightMapResourceId = 0;

	/**
	 * Surface count as read from the file. getNumSurfaces reports the vector size instead, so this
	 * value is only used while loading.
	 */
	private int m_NumSurfaces = 0;
	/**
	 * Read by RenderGL11 only, and set through UseFrustumCulling. Culling also needs a non-null
	 * parent to take effect.
	 */
	boolean m_bUseFrustumCulling = false;
	private static final int NUM_NODE_TRIANGLES = 1;
	/**
	 * Scratch matrix reused for every surface in RenderGL11, so culling does not allocate a matrix
	 * each frame.
	 */
	mat4 parentTotalM = new mat4();
	/**
	 * Owner object whose total transform and world box are used for culling. Its m_WorldBox is
	 * overwritten for each surface tested.
	 */
	public CMagMeshObject parent;
	/**
	 * Captured when the mesh is constructed. GameMain.appContext must therefore already be set
	 * before any Meshx is created.
	 */
	Context m_AppContext = GameMain.appContext;

	/**
	 * Derives a lightmap resource name by cutting the last four characters (the extension) off the
	 * mesh name and appending "lmp", so "room.obj" becomes "roomlmp". It looks that name up as a
	 * drawable. getIdentifier returns 0 when no resource matches, so only a positive id registers
	 * the texture and returns true. A name shorter than four characters makes substring throw.
	 */
	public boolean GetLightMapName(String base) {
		String newmeshid = base.substring(0, base.length() - 4);
		newmeshid += "lmp";
		m_iLightMapResourceId = m_AppContext.getResources().getIdentifier(
				newmeshid, "drawable", m_AppContext.getPackageName());

		if (m_iLightMapResourceId > 0) {
			GameApp.GetApp().GetTexturesMgr()
					.add(newmeshid, m_iLightMapResourceId);
			return true;
		} else {
			return false;
		}
	}

	public Vector<Surface> getSurfaces() {
		return m_SurfacesVector;
	}

	public void setSurfaces(Vector<Surface> i_SurfacesVector) {
		m_SurfacesVector = i_SurfacesVector;
	}

	/**
	 * Reads the mesh from a raw resource named like the file without its last four characters,
	 * then builds collision data and GPU buffers. Returns 1 on success, and 0 for a null name, a
	 * null stream or an IOException. Because it issues GL calls at the end, it must run while the
	 * GL context is current. If no raw resource matches, openRawResource throws a runtime
	 * exception, which escapes this method.
	 */
	public int Load(String filename) {

		if (filename == null) {
			return 0;
		}

		{
			// Checked before the mesh itself is opened, so the lightmap flag is set even if
			// loading later fails.
			m_bLightMapFileExist = GetLightMapName(filename);
			InputStream is = null;

			try {
	            String newmeshid = filename.substring(0, filename.length()-4);

				int MeshID = m_AppContext.getResources().getIdentifier(newmeshid, "raw",m_AppContext.getPackageName());
				is = m_AppContext.getResources().openRawResource(MeshID);

				if (is != null) {

					// Field order in the stream: a 20-byte header, the surface count, then for
					// each surface a 128-byte name, a vertex count, that many 12-float vertices, a
					// triangle count and that many three-int triangles.
					LEDataInputStream dis = new LEDataInputStream(is);
					byte[] tmpBuffer;
					// One 128-byte scratch array serves both the header skip and every surface
					// name.
					tmpBuffer = new byte[128];
					// Skip header, then read the surface count
					dis.readFully(tmpBuffer, 0, 20);

					m_NumSurfaces = dis.readInt();
					// Replaces any previously loaded surfaces, so calling Load again discards the
					// old surface list.
					setSurfaces(new Vector<Surface>(m_NumSurfaces));

					m_SurfacesVector.size();

					// Each surface is added to the vector before create_surface runs.
					// calculate_bounds, reached through create_surface, can then include it in the
					// mesh-wide bounds.
					for (int surfaceIndex = 0; surfaceIndex < m_NumSurfaces; surfaceIndex++) {
						Surface s = new Surface();
						getSurfaces().add(s);

						dis.readFully(tmpBuffer, 0, 128);
						// The name is decoded with the platform default charset. trim then drops
						// the padding, because String.trim removes NUL bytes along with spaces.
						s.name = new String(tmpBuffer);
						s.name = s.name.trim();


	                    // The texture name is the surface name minus its last four characters. A
	                    // missing drawable leaves m_ResourceTexId at 0, and only a log line
	                    // reports it.
	                    String newTexid = s.name.substring(0, s.name.length()-4);

	                    int resID = m_AppContext.getResources().getIdentifier(newTexid, "drawable",m_AppContext.getPackageName());
	                    s.m_ResourceTexId = resID;
	                    if (resID>0)
	                    {
	                            GameApp.GetApp().GetTexturesMgr().add(newTexid,resID);
	                    } else
	                    {
	                            Log.v("!!!!! ERROR load texture error: ", "" + newTexid  );
	                    }

						// Fill in vertex data
						int numV = dis.readInt();
						s.vertex = new Vector<Vertex>(numV);

						for (int j = 0; j < numV; ++j) {
							Vertex v = new Vertex();
							s.vertex.add(v);

							// z is negated on load
							v.xyz.x = dis.readFloat();
							// Positions are stored with z negated, so y stays the same while z
							// changes sign.
							v.xyz.y = dis.readFloat();
							v.xyz.z = -dis.readFloat();

							v.normal.x = dis.readFloat();
							v.normal.y = dis.readFloat();
							// The normal's z is negated to match the mirrored positions, so each
							// normal keeps pointing the same way relative to its surface.
							v.normal.z = -dis.readFloat();

							// z and w hold the second UV set, which CreateSurfaceVBO uploads for
							// the lightmap.
							v.texcoord.x = dis.readFloat();
							v.texcoord.y = dis.readFloat();
							v.texcoord.z = dis.readFloat();
							v.texcoord.w = dis.readFloat();
						}

						// Fill in triangles data
						numV = dis.readInt();
						// The count is also stored in num_triangles. The VBO draw and the
						// per-surface collision tree use that field rather than the vector size.
						s.triangles = new Vector<Triangle>(numV);
						s.num_triangles = numV;

						for (int j = 0; j < numV; ++j) {

							Triangle t = new Triangle();
							s.triangles.add(t);

							// These indices refer to this surface's vertex list. They are used
							// as-is for rendering and remapped to welded vertices in
							// create_surface.
							t.v0 = dis.readInt();
							t.v1 = dis.readInt();
							t.v2 = dis.readInt();
						}

						// Builds welded vertices, triangle planes and bounds for this surface
						// before the next one is read.
						create_surface(s);
					}

					// Runs only after every surface exists, because the surface tree is built from
					// all the surface bounding boxes.
					create_tree();

					/**
					 * VBO RENDERING
					 */
					if (m_bRenderVB0) {
						// The render path chosen here must match the one RenderGL11 takes, since
						// each path only draws from the buffers it created.
						InitBuffersVBO();
					}

					/**
					 * INDEX BUFFERS RENDERING
					 */
					else {
						InitBuffersx();

					}

				} else {
					return 0;
				}

			} catch (IOException e) {
				e.printStackTrace();
				return 0;
			} finally {
				// Closing is attempted on every exit path, and any error raised while closing is
				// ignored.
				try {
					if (is != null)
						is.close();
				} catch (IOException e) {
				}
			}
		}

		return 1;
	}

	// == Init surface in the vertex/index buffers
	private void CreateSurfacex(int surf) {
		// Builds client-side fixed-point arrays for one surface: positions, normals, the first UV
		// set and 16-bit indices. RenderSurfacex draws from these without VBOs. Each float goes
		// through FixedPointUtils.toFixed because the draw passes GL_FIXED. The index count stored
		// is three per triangle.
		Surface s = getSurfaces().get(surf);

		// Index count: 3 per triangle
		s.SetTriCnt(s.triangles.size() * 3);

		ByteBuffer vbb = ByteBuffer.allocateDirect(s.vertex.size() * 12 * 4);
		vbb.order(ByteOrder.nativeOrder());
		s.mVertexBuffer = vbb.asIntBuffer();

		for (int j = 0; j < s.vertex.size(); j++) {
			Vertex v = s.vertex.get(j);
			s.mVertexBuffer.put(FixedPointUtils.toFixed(v.xyz.x));
			s.mVertexBuffer.put(FixedPointUtils.toFixed(v.xyz.y));
			s.mVertexBuffer.put(FixedPointUtils.toFixed(v.xyz.z));
		}

		ByteBuffer nbb = ByteBuffer.allocateDirect(s.vertex.size() * 12 * 4);
		nbb.order(ByteOrder.nativeOrder());
		s.mNormalBuffer = nbb.asIntBuffer();

		for (int j = 0; j < s.vertex.size(); j++) {
			Vertex v = s.vertex.get(j);
			s.mNormalBuffer.put(FixedPointUtils.toFixed(v.normal.x));
			s.mNormalBuffer.put(FixedPointUtils.toFixed(v.normal.y));
			s.mNormalBuffer.put(FixedPointUtils.toFixed(v.normal.z));
		}

		ByteBuffer uvbb = ByteBuffer.allocateDirect(s.vertex.size() * 8 * 4);
		uvbb.order(ByteOrder.nativeOrder());
		s.mTexCoordBuffer = uvbb.asIntBuffer();

		for (int j = 0; j < s.vertex.size(); j++) {
			Vertex v = s.vertex.get(j);
			s.mTexCoordBuffer.put(FixedPointUtils.toFixed(v.texcoord.x));
			s.mTexCoordBuffer.put(FixedPointUtils.toFixed(v.texcoord.y));
		}

		// Use 16bits for indices
		ByteBuffer ibb = ByteBuffer.allocateDirect(s.triangles.size() * 6); // sizeof
																			// short
		ibb.order(ByteOrder.nativeOrder());
		// Indices are narrowed to short and read back by GL as unsigned. Vertex numbers up to
		// 65535 therefore survive, and larger ones are truncated.
		s.mIndexBuffer = ibb.asShortBuffer();

		for (int triIndex = 0; triIndex < s.triangles.size(); triIndex++) {

			short Index0 = (short) s.triangles.get(triIndex).v0;
			short Index1 = (short) s.triangles.get(triIndex).v1;
			short Index2 = (short) s.triangles.get(triIndex).v2;

			s.mIndexBuffer.put(Index0);
			s.mIndexBuffer.put(Index1);
			s.mIndexBuffer.put(Index2);
		}

		// Each put advanced the buffer position, so every buffer is reset to 0 for GL to read from
		// the start.
		s.mVertexBuffer.position(0);
		s.mIndexBuffer.position(0);
		s.mNormalBuffer.position(0);
		s.mTexCoordBuffer.position(0);

	}

	// == Create all surfaces
	public void InitBuffersx() {

		// Runs once per surface in list order. Load calls it only when m_bRenderVB0 is false.
		for (int i = 0; i < this.getNumSurfaces(); i++) {
			CreateSurfacex(i);

		}

	}

	/**
	 * Draws one surface from the client-side arrays, using the base texture only. The texture id
	 * is fetched from the texture manager on first use; 0 means not yet fetched.
	 */
	public void RenderSurfacex(int surface) {
		Surface s = getSurfaces().get(surface);

		GameApp.GetApp().GetGL11().glEnable(GL10.GL_TEXTURE_2D);

		if (s.m_TextureId == 0) {
			s.m_TextureId = GameApp.GetApp().GetTexturesMgr()
					.getTexture(s.m_ResourceTexId);
		}

		GameApp.GetApp().GetGL11().glBindTexture(GL10.GL_TEXTURE_2D,
				s.m_TextureId);

		GameApp.GetApp().GetGL11()
				.glVertexPointer(3, GL10.GL_FIXED, 0, s.mVertexBuffer);
		GameApp.GetApp().GetGL11()
				.glTexCoordPointer(2, GL10.GL_FIXED, 0, s.mTexCoordBuffer);

		GameApp.GetApp().GetGL11()
				.glEnableClientState(GL11.GL_VERTEX_ARRAY);
		// Enable the texture state
		GameApp.GetApp().GetGL11()
				.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);

		int vcnt = s.GetTriCnt();

		GameApp.GetApp()
				.GetGL11()
				.glDrawElements(GL11.GL_TRIANGLES, vcnt,
						GL10.GL_UNSIGNED_SHORT, s.mIndexBuffer);

	}

	/**
	 * Draws every surface, optionally skipping those whose transformed box lies outside the active
	 * camera's frustum. Culled surfaces are not counted in GameApp.g_NumSurfaces. Each drawn
	 * surface adds one to it.
	 */
	public void RenderGL11() {

		for (int i = 0; i < this.getNumSurfaces(); i++) {
			Surface s = getSurfaces().get(i);
			// = BEGIN Node Frustum Culling
			if (m_bUseFrustumCulling) {
				if (parent != null) {

					// The parent's current world transform is fetched for every surface. The
					// surface box is then mapped by it into the parent's world box, which the
					// camera tests.
					parent.GetTotalTransformMatrix(parentTotalM);

					s.bound_box.xform(parentTotalM, parent.m_WorldBox);

					if (!GameApp.GetApp().GetActiveCamera()
							.BoxInFrustum(parent.m_WorldBox)) {
						continue;// Frustum culled!
					}
				}
			}
			// = END Node Frustum Culling
			if (m_bRenderVB0) {
				RenderSurfaceGL11(i);
			} else {
				RenderSurfacex(i);
			}

			GameApp.g_NumSurfaces++;

		}

	}

	/**
	 * Draws one surface from its VBOs. Nothing is drawn until both the position and index buffer
	 * names are non-zero, which glGenBuffers provides. Without a lightmap, a single texture unit
	 * is used. With one, unit 1 carries the lightmap over the second UV set and modulates unit 0's
	 * base texture.
	 */
	public void RenderSurfaceGL11(int surface) {
		Surface s = getSurfaces().get(surface);

		if (s.m_TextureId == 0) {
			s.m_TextureId = GameApp.GetApp().GetTexturesMgr()
					.getTexture(s.m_ResourceTexId);
		}

		// Both texture ids are resolved lazily on the first draw, so the texture manager must be
		// able to serve them by then.
		if (m_bLightMapFileExist && m_iLightMapTextureId == 0) {
			m_iLightMapTextureId = GameApp.GetApp().GetTexturesMgr()
					.getTexture(m_iLightMapResourceId);
		}

		if (!m_bLightMapFileExist) {

			if (s.pos_vbo[0] != 0 && s.index_vbo[0] != 0) {
				// White vertex colour, so the texture colours pass through unchanged.
				GameApp.GetApp().GetGL11().glColor4f(1, 1, 1, 1);
				GameApp.GetApp().GetGL11()
						.glBindTexture(GL10.GL_TEXTURE_2D, s.m_TextureId);
				GameApp.GetApp().GetGL11()
						.glBindBuffer(GL11.GL_ARRAY_BUFFER, s.pos_vbo[0]);
				// The offset is 0 because the bound buffer, not a client array, supplies the data.
				GameApp.GetApp()
						.GetGL11()
						.glVertexPointer(3, GL10.GL_FIXED, 0, 0);
				GameApp.GetApp().GetGL11()
						.glEnableClientState(GL11.GL_VERTEX_ARRAY);
				GameApp.GetApp()
						.GetGL11()
						.glBindBuffer(GL11.GL_ARRAY_BUFFER, s.texcoord_vbo[0]);
				GameApp.GetApp().GetGL11()
						.glTexCoordPointer(2, GL10.GL_FIXED, 0, 0);
				// Enable the texture state
				GameApp.GetApp().GetGL11()
						.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
				GameApp.GetApp()
						.GetGL11()
						.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER,
								s.index_vbo[0]);
				// The count is three indices per triangle, matching the buffer CreateSurfaceVBO
				// filled.
				GameApp.GetApp()
						.GetGL11()
						.glDrawElements(GL11.GL_TRIANGLES, s.num_triangles * 3,
								GL11.GL_UNSIGNED_SHORT, 0);
				GameApp.GetApp().GetGL11().glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
				GameApp.GetApp().GetGL11().glDisableClientState(GL11.GL_VERTEX_ARRAY);
				// Every client array is switched off and both buffer bindings are cleared
				// afterwards. Later draws then start without stale bindings or offset-based
				// pointers.
				GameApp.GetApp().GetGL11().glDisableClientState(GL11.GL_NORMAL_ARRAY);
				// end VBOS
				GameApp.GetApp().GetGL11().glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
				GameApp.GetApp().GetGL11()
						.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
			}
		} else {
			/**
			 * 
			 * >>>>>>>>>>>>> LIGHTMAP SECTION >>>>>>>>>>>>>
			 */

			GameApp.GetApp().GetGL11().glColor4f(1, 1, 1, 1);

			if (s.pos_vbo[0] != 0 && s.index_vbo[0] != 0) {
				GameApp.GetApp().GetGL11()
						.glBindBuffer(GL11.GL_ARRAY_BUFFER, s.pos_vbo[0]);
				GameApp.GetApp()
						.GetGL11()
						.glVertexPointer(3, GL10.GL_FIXED, 0, 0);
				GameApp.GetApp().GetGL11()
						.glEnableClientState(GL11.GL_VERTEX_ARRAY);

				// ////
				// Enable texture unit0
				GameApp.GetApp().GetGL11().glActiveTexture(GL10.GL_TEXTURE0);
				// The server-side active unit and the client-side active unit are set together.
				// That way both the bound texture and the texcoord pointer land on unit 0.
				GameApp.GetApp().GetGL11().glClientActiveTexture(GL10.GL_TEXTURE0);
				GameApp.GetApp().GetGL11()
						.glBindTexture(GL10.GL_TEXTURE_2D, s.m_TextureId);
				GameApp.GetApp()
						.GetGL11()
						.glBindBuffer(GL11.GL_ARRAY_BUFFER, s.texcoord_vbo[0]);
				GameApp.GetApp().GetGL11()
						.glTexCoordPointer(2, GL10.GL_FIXED, 0, 0);
				GameApp.GetApp().GetGL11()
						.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
				// ////

				// Enable texture unit1
				GameApp.GetApp().GetGL11().glActiveTexture(GL10.GL_TEXTURE1);
				GameApp.GetApp().GetGL11().glClientActiveTexture(GL10.GL_TEXTURE1);
				// Texturing must be enabled separately on unit 1. Only unit 0 is assumed enabled
				// elsewhere.
				GameApp.GetApp().GetGL11().glEnable(GL10.GL_TEXTURE_2D);
				GameApp.GetApp().GetGL11()
						.glBindTexture(GL10.GL_TEXTURE_2D, m_iLightMapTextureId);
				GameApp.GetApp()
						.GetGL11()
						.glBindBuffer(GL11.GL_ARRAY_BUFFER, s.texcoord2_vbo[0]);
				GameApp.GetApp().GetGL11()
						.glTexCoordPointer(2, GL10.GL_FIXED, 0, 0);
				GameApp.GetApp().GetGL11()
						.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
				// GL_MODULATE is set while unit 1 is active, so the lightmap sample multiplies the
				// result coming from unit 0.
				GameApp.GetApp()
						.GetGL11()
						.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER,
								s.index_vbo[0]);
				// Lightmap modulates the base texture
				GameApp.GetApp()
						.GetGL11()
						.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,
								GL10.GL_MODULATE);

				GameApp.GetApp()
						.GetGL11()
						.glDrawElements(GL11.GL_TRIANGLES, s.num_triangles * 3,
								GL11.GL_UNSIGNED_SHORT, 0);
				// Turns texturing off on unit 1 and then returns both active units to 0. Later
				// state changes elsewhere will then apply to the base unit.
				GameApp.GetApp().GetGL11().glDisable(GL10.GL_TEXTURE_2D);
				GameApp.GetApp().GetGL11()
						.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
				GameApp.GetApp().GetGL11().glActiveTexture(GL10.GL_TEXTURE0);
				GameApp.GetApp().GetGL11().glClientActiveTexture(GL10.GL_TEXTURE0);
				GameApp.GetApp().GetGL11()
						.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);

				GameApp.GetApp().GetGL11()
						.glDisableClientState(GL11.GL_VERTEX_ARRAY);
				GameApp.GetApp().GetGL11()
						.glDisableClientState(GL11.GL_NORMAL_ARRAY);

				GameApp.GetApp().GetGL11().glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
				GameApp.GetApp().GetGL11()
						.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);

			}
		}
	}

	// == Init surface in the Vertex Buffer Objects VBOs
	public void InitBuffersVBO() {

		// Runs once per surface. Load calls it only when m_bRenderVB0 is true.
		for (int i = 0; i < this.getNumSurfaces(); i++) {
			CreateSurfaceVBO(i);

		}

	}

	// == Init vertexbuffers for this surface
	void CreateSurfaceVBO(int i) {

		// Creates five buffer names for the surface: position, normal, first UV, second UV and
		// index. Each attribute is converted to fixed point and uploaded with bind, fill, rewind,
		// glBufferData and unbind. For 100 vertices and 50 triangles the uploads are 1200 bytes of
		// positions, 1200 of normals, 800 for each UV set and 300 of indices.
		Surface s = getSurfaces().get(i);

		// Position
		GameApp.GetApp().GetGL11()
				.glGenBuffers(1, s.pos_vbo, 0);

		// Normal
		GameApp.GetApp().GetGL11()
				.glGenBuffers(1, s.norm_vbo, 0);

		// Texcoord 0
		GameApp.GetApp().GetGL11()
				.glGenBuffers(1, s.texcoord_vbo, 0);

		// Texcoord 1
		GameApp.GetApp().GetGL11()
				.glGenBuffers(1, s.texcoord2_vbo, 0);

		// Index
		GameApp.GetApp().GetGL11()
				.glGenBuffers(1, s.index_vbo, 0);


		/** Vertices Buffers **/
		// load in the vertex buffer
		GameApp.GetApp().GetGL11()
				.glBindBuffer(GL11.GL_ARRAY_BUFFER, s.pos_vbo[0]);
		ByteBuffer vbb = ByteBuffer.allocateDirect(s.vertex.size() * 12 * 4);
		vbb.order(ByteOrder.nativeOrder());
		IntBuffer fBuff = vbb.asIntBuffer();

		for (int j = 0; j < s.vertex.size(); j++) {
			Vertex v = s.vertex.get(j);
			fBuff.put(FixedPointUtils.toFixed(v.xyz.x));
			fBuff.put(FixedPointUtils.toFixed(v.xyz.y));
			fBuff.put(FixedPointUtils.toFixed(v.xyz.z));
		}
		// glBufferData reads from the buffer's current position, so after filling it must be
		// rewound to 0.
		fBuff.rewind();
		GameApp.GetApp()
				.GetGL11()
				.glBufferData(GL11.GL_ARRAY_BUFFER, s.vertex.size() * 3 * 4,
						fBuff, GL11.GL_STATIC_DRAW);

		GameApp.GetApp().GetGL11().glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);

		/** Normals Buffers **/
		// Load in the Normal Buffer
		GameApp.GetApp().GetGL11()
				.glBindBuffer(GL11.GL_ARRAY_BUFFER, s.norm_vbo[0]);
		ByteBuffer nbb = ByteBuffer.allocateDirect(s.vertex.size() * 12 * 4);
		nbb.order(ByteOrder.nativeOrder());
		IntBuffer fBuffn = nbb.asIntBuffer();

		for (int j = 0; j < s.vertex.size(); j++) {
			Vertex v = s.vertex.get(j);
			fBuffn.put(FixedPointUtils.toFixed(v.normal.x));
			fBuffn.put(FixedPointUtils.toFixed(v.normal.y));
			fBuffn.put(FixedPointUtils.toFixed(v.normal.z));
		}
		fBuffn.rewind();
		GameApp.GetApp()
				.GetGL11()
				.glBufferData(GL11.GL_ARRAY_BUFFER, s.vertex.size() * 3 * 4,
						fBuffn, GL11.GL_STATIC_DRAW);

		GameApp.GetApp().GetGL11().glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);

		/** UVs Buffers **/
		// Load in the Texture Coordinates Buffer
		GameApp.GetApp().GetGL11()
				.glBindBuffer(GL11.GL_ARRAY_BUFFER, s.texcoord_vbo[0]);
		ByteBuffer uvbb = ByteBuffer.allocateDirect(s.vertex.size() * 8 * 4);
		uvbb.order(ByteOrder.nativeOrder());
		IntBuffer fBuffuv = uvbb.asIntBuffer();

		for (int j = 0; j < s.vertex.size(); j++) {
			Vertex v = s.vertex.get(j);
			fBuffuv.put(FixedPointUtils.toFixed(v.texcoord.x));
			fBuffuv.put(FixedPointUtils.toFixed(v.texcoord.y));
		}
		fBuffuv.rewind();
		GameApp.GetApp()
				.GetGL11()
				.glBufferData(GL11.GL_ARRAY_BUFFER, s.vertex.size() * 2 * 4,
						fBuffuv, GL11.GL_STATIC_DRAW);
		GameApp.GetApp().GetGL11().glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);

		/** LIGHTMAP UVs Buffers **/
		// Load in the Texture Coordinates Buffer
		GameApp.GetApp().GetGL11()
				.glBindBuffer(GL11.GL_ARRAY_BUFFER, s.texcoord2_vbo[0]);
		// The second UV set comes from texcoord z and w. It feeds texture unit 1 in the lightmap
		// paths.
		ByteBuffer uvbb2 = ByteBuffer.allocateDirect(s.vertex.size() * 8 * 4);
		uvbb2.order(ByteOrder.nativeOrder());
		IntBuffer fBuffuv2 = uvbb2.asIntBuffer();

		for (int j = 0; j < s.vertex.size(); j++) {
			Vertex v = s.vertex.get(j);
			fBuffuv2.put(FixedPointUtils.toFixed(v.texcoord.z));
			fBuffuv2.put(FixedPointUtils.toFixed(v.texcoord.w));
		}
		fBuffuv2.rewind();
		GameApp.GetApp()
				.GetGL11()
				.glBufferData(GL11.GL_ARRAY_BUFFER, s.vertex.size() * 2 * 4,
						fBuffuv2, GL11.GL_STATIC_DRAW);
		GameApp.GetApp().GetGL11().glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);

		/** Index Buffer **/
		// Load in the Index Buffer

		ByteBuffer ibb = ByteBuffer.allocateDirect(s.triangles.size() * 3 * 2); // sizeof
																				// short
		ibb.order(ByteOrder.nativeOrder());
		ShortBuffer iBuffer = ibb.asShortBuffer();

		// Loops to num_triangles rather than the vector size. The two agree after Load and Clone.
		for (int triIndex = 0; triIndex < s.num_triangles; triIndex++) {

			short Index0 = (short) s.triangles.get(triIndex).v0;
			short Index1 = (short) s.triangles.get(triIndex).v1;
			short Index2 = (short) s.triangles.get(triIndex).v2;

			iBuffer.put(Index0);
			iBuffer.put(Index1);
			iBuffer.put(Index2);

		}
		iBuffer.rewind();
		// The index buffer is bound only after it is filled and then unbound. This leaves no
		// element buffer bound for the next surface.
		GameApp.GetApp()
				.GetGL11()
				.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, s.index_vbo[0]);
		GameApp.GetApp()
				.GetGL11()
				.glBufferData(GL11.GL_ELEMENT_ARRAY_BUFFER,
						s.triangles.size() * 2 * 3, iBuffer,
						GL11.GL_STATIC_DRAW);

		GameApp.GetApp().GetGL11().glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
	}

	// =================== BEGIN Mesh attributes ================
	@Override
	public int getNumTriangles(int surface) {

		// Reads the stored count, which is set at load or clone time.
		return m_SurfacesVector.get(surface).num_triangles;
	}

	/**
	 * Always reports no alpha channel, for every surface.
	 */
	@Override
	public boolean HasAlphaChannel(int surface) {
		return false;
	}

	@Override
	public void enable() {

	}

	@Override
	public void disable() {

	}

	/**
	 * Both renderSurface overloads draw nothing and return 0. Drawing happens through RenderGL11
	 * and RenderSector.
	 */
	@Override
	public int renderSurface(int id, BoundSphere bs, int surface) {
		return 0;
	}

	@Override
	public int renderSurface(int surface) {
		return 0;
	}

	@Override
	public BoundBox getBoundBox(int surface) {

		// Returns the surface box computed by calculate_bounds from the welded vertices.
		return m_SurfacesVector.get(surface).bound_box;
	}

	/**
	 * Counts the surfaces actually in the vector, so the value is 0 until Load or Clone fills it.
	 */
	@Override
	public int getNumSurfaces() {

		return getSurfaces().size();
	}

	@Override
	public void bind() {

	}

	@Override
	public void unbind() {

	}

	@Override
	public float getBoneTransforms(int i) {
		return 0;
	}

	@Override
	public int getNumBoneTransforms(int i) {
		return 0;
	}

	// =================== END Mesh ================

	// Simple objects collision detection
	int num_collision_surfaces;
	/**
	 * Union of every surface's box, rebuilt each time calculate_bounds runs.
	 */
	public BoundBox bound_box = new BoundBox();

	BoundSphere bound_sphere = new BoundSphere();

	/**
	 * Output of the mesh-level getCollision: indices of surfaces whose tree nodes intersect the
	 * query box.
	 */
	Vector<Integer> collision_surfaces = new Vector<Integer>();
	/**
	 * Surface indices in leaf order. Each node's [begin, end) range selects its slice.
	 */
	Vector<Integer> nodes_surfaces = new Vector<Integer>();
	/**
	 * Flat node array for the surface tree. Index 0 is the root, and a child index of -1 marks a
	 * leaf.
	 */
	Vector<Node> nodes = new Vector<Node>();

	/**
	 * Makes a new mesh with its own copies of vertices and triangles but the same GL buffer names
	 * and texture ids. Both meshes therefore draw from the same GPU buffers. Collision data is
	 * rebuilt through create_surface. The surface tree is built on the first getCollision, because
	 * num_collision_surfaces starts at 0 in the copy.
	 */
	public Meshx Clone() {
		Meshx newMesh = new Meshx();
		newMesh.m_bLightMapFileExist = m_bLightMapFileExist;
		newMesh.m_iLightMapResourceId = m_iLightMapResourceId;

		newMesh.m_SurfacesVector = new Vector<Surface>();
		newMesh.m_SurfacesVector.ensureCapacity(m_SurfacesVector.size());

		for (int i = 0; i < m_SurfacesVector.size(); i++) {
			newMesh.m_SurfacesVector.add(new Surface());
			Surface s = newMesh.m_SurfacesVector.get(
					newMesh.m_SurfacesVector.size() - 1);

			s.name = m_SurfacesVector.get(i).name;
			s.m_TextureId = m_SurfacesVector.get(i).m_TextureId;
			s.m_ResourceTexId = m_SurfacesVector.get(i).m_ResourceTexId;
			s.pos_vbo[0] = m_SurfacesVector.get(i).pos_vbo[0];
			s.norm_vbo[0] = m_SurfacesVector.get(i).norm_vbo[0];
			s.texcoord_vbo[0] = m_SurfacesVector.get(i).texcoord_vbo[0];
			s.texcoord2_vbo[0] = m_SurfacesVector.get(i).texcoord2_vbo[0];
			s.index_vbo[0] = m_SurfacesVector.get(i).index_vbo[0];

			s.vertex = new Vector<Vertex>();
			s.vertex.ensureCapacity(m_SurfacesVector.get(i).vertex.size());

			for (int j = 0; j < m_SurfacesVector.get(i).vertex.size(); j++) {
				Vertex v = new Vertex();
				s.vertex.add(v);

				Vertex vOld = m_SurfacesVector.get(i).vertex.get(j);

				v.xyz.x = vOld.xyz.x;
				v.xyz.y = vOld.xyz.y;
				v.xyz.z = vOld.xyz.z;

				v.normal.x = vOld.normal.x;
				v.normal.y = vOld.normal.y;
				v.normal.z = vOld.normal.z;

				v.texcoord.x = vOld.texcoord.x;
				v.texcoord.y = vOld.texcoord.y;
				v.texcoord.z = vOld.texcoord.z;
				v.texcoord.w = vOld.texcoord.w;
			}

			s.num_triangles = m_SurfacesVector.get(i).num_triangles;
			s.triangles = new Vector<Triangle>();
			s.triangles.ensureCapacity(m_SurfacesVector.get(i).triangles
					.size());

			for (int j = 0; j < m_SurfacesVector.get(i).triangles.size(); j++) {

				Triangle t = new Triangle();
				s.triangles.add(t);

				t.v0 = m_SurfacesVector.get(i).triangles.get(j).v0;
				t.v1 = m_SurfacesVector.get(i).triangles.get(j).v1;
				t.v2 = m_SurfacesVector.get(i).triangles.get(j).v2;
				t.tri_id = m_SurfacesVector.get(i).triangles.get(j).tri_id;

			}

			// Each surface is already in the new vector when create_surface runs, so the running
			// bounds include it.
			newMesh.create_surface(s);

		}

		return newMesh;
	}

	/**
	 * Prepares one surface for collision. It welds coincident positions into cvertex, maps each
	 * triangle's corners to welded indices and computes a plane for every non-degenerate triangle,
	 * which it lists in collision_triangles. It then computes the bounds. Any earlier per-surface
	 * tree is dropped, so the next per-surface query rebuilds it.
	 */
	void create_surface(Surface s) {
		s.cvertex = new Vector<vec3>();

		// clean up last setup

		s.collision_triangles = new Vector<Triangle>();
		s.nodes = null;
		s.nodes_triangles = null;

		for (int i = 0; i < s.vertex.size(); i++) {
			s.cvertex.add(s.vertex.get(i).xyz);
		}

		// Pairs a vertex position with its original index, so sorting by position still lets the
		// code map back to that index.
		class TypeID implements Comparable<TypeID> {
			int id;
			vec3 data = new vec3();

			public TypeID Clone() {
				TypeID ID = new TypeID();
				ID.id = this.id;
				ID.data = this.data.Clone();

				return ID;
			}

			/**
			 * Orders positions by x, then y, then z. Differences within MathUtils.EPSILON count as
			 * equal, so nearly coincident vertices sort next to each other and compare as 0.
			 */
			@Override
			public int compareTo(TypeID o) {
				float d;

				d = data.x - o.data.x;

				if (d > MathUtils.EPSILON) {
					return 1;
				}
				if (d < -MathUtils.EPSILON) {
					return -1;
				}

				d = data.y - o.data.y;

				if (d > MathUtils.EPSILON) {
					return 1;
				}
				if (d < -MathUtils.EPSILON) {
					return -1;
				}

				d = data.z - o.data.z;

				if (d > MathUtils.EPSILON) {
					return 1;
				}
				if (d < -MathUtils.EPSILON) {
					return -1;
				}

				return 0;

			}
		}

		int i;
		int size = s.vertex.size();
		Vector<TypeID> data_id = new Vector<TypeID>();

		for (i = 0; i < size; i++) {
			TypeID newID = new TypeID();
			s.cvertex.get(i).CloneTo(newID.data);
			newID.id = i;

			data_id.add(newID);

		}

		// Sorting brings equal positions together, so merging only has to compare each entry with
		// the last kept one.
		Collections.sort(data_id);

		int index[] = new int[size];
		int optimized_size = 0;

		// Merge coincident vertices and remap original indices
		for (i = 0; i < size; i++) {
			// Keeps an entry only when it differs from the last kept entry. For positions
			// 0:(0,0,0), 1:(1,0,0), 2:(0,0,0), the sorted order is 0, 2, 1. That gives index[0]=0,
			// index[2]=0 and index[1]=1, with two welded vertices.
			if (i == 0 || data_id.get(optimized_size - 1).compareTo(data_id.get(i)) != 0) {
				data_id.set(optimized_size, data_id.get(i).Clone());
				optimized_size++;
			}
			// Writes at optimized_size-1, which is never greater than i. The entry at i read here
			// has therefore not yet been overwritten.
			index[data_id.get(i).id] = optimized_size - 1;
		}

		size = optimized_size;

		// cvertex is rebuilt from clones of the kept positions, so welded vertices no longer share
		// objects with the render vertices.
		s.cvertex.clear();

		for (i = 0; i < size; i++) {
			s.cvertex.add(data_id.get(i).data.Clone());
		}

		for (i = 0; i < s.triangles.size(); i++) {
			Triangle t = s.triangles.get(i);
			// cv1 takes v2 and cv2 takes v1. The collision winding, and so the plane normal's
			// sign, is reversed relative to the render indices.
			t.cv0 = index[t.v0];
			t.cv1 = index[t.v2];
			t.cv2 = index[t.v1];
			// tri_id records the triangle's position in the surface list.
			t.ce0 = 1;
			t.ce1 = 1;
			t.ce2 = 1;
			t.tri_id = i;

			// Skip degenerate triangles
			if (t.cv0 == t.cv1 || t.cv1 == t.cv2 || t.cv2 == t.cv0) {
				// A triangle whose corners welded into the same vertex has zero area. It gets no
				// plane and is left out of collision_triangles.
				continue;
			}

			// v1, v2 and normal are static scratch vectors shared by every Meshx, so these
			// calculations must not run on two threads at once.
			s.cvertex.get(t.cv1).Sub(s.cvertex.get(t.cv0), v1);
			s.cvertex.get(t.cv2).Sub(s.cvertex.get(t.cv0), v2);

			v1.Cross(v2, normal);



			// A near-zero cross product means the corners are collinear, so that triangle also
			// gets no plane.
			if (!(normal.Length() < (float) 1e-12)) {

				normal.Normalize(normal);

				// The plane is the unit normal plus -n·p0, so the dot product with (p, 1) is 0 for
				// any point p on the triangle.
				t.plane = new vec4(normal, -normal.Dot(s.cvertex.get(t.cv0)));



				s.collision_triangles.add(t);
			}
		}

		// The count of queried triangles starts at 0. getCollision(bb, surface) refills the list
		// and sets the count.
		s.num_collision_triangles = 0;
		calculate_bounds(s);
	}

	/**
	 * Computes this surface's box and sphere from its welded vertices. It then resets the
	 * mesh-wide box and sphere and expands them over every surface currently in the vector. After
	 * the last surface is processed, they cover the whole mesh.
	 */
	void calculate_bounds(Surface s) {
		s.bound_box = new BoundBox(); // to init bound box;
		s.bound_sphere = new BoundSphere(); // to init bound_sphere

		s.bound_box.set(s.cvertex);
		s.bound_sphere.set(s.cvertex);

		bound_box.init();

		bound_sphere.init();

		for (int i = 0; i < getSurfaces().size(); i++) {
			Surface s1 = getSurfaces().get(i);

			bound_box.expand(s1.bound_box);
			bound_sphere.expand(s1.bound_sphere);

		}
	}

	public void ComputeMyAABB() {

	}

	/**
	 * Collects into collision_surfaces the surfaces whose tree nodes intersect the given box. The
	 * tree is rebuilt first if the surface count changed since it was built. An empty mesh returns
	 * at once, so create_tree never sees zero surfaces.
	 */
	public void getCollision(BoundBox bound_box) {
		if (getSurfaces().size() < 1)
			return;

		if (num_collision_surfaces != getSurfaces().size())
			create_tree();

		collision_surfaces.clear();
		collision_tree(0, bound_box);
	}

	/**
	 * Walks the surface tree from the given node. Subtrees whose box tests as outside (inside()
	 * returns 0) are pruned.
	 */
	private void collision_tree(int node, BoundBox bound_box) {
		// == build collision list by nodes

		Node n = nodes.get(node);

		int int_box = bound_box.inside(n.bound_box);

		if (int_box == 0) { // out
			return;
		}

		// Internal nodes keep begin == end == 0 and add nothing. Only leaves, including nodes that
		// failed to split, contribute surfaces.
		for (int i = n.begin; i < n.end; i++) {
			collision_surfaces.add(nodes_surfaces.get(i));
		}

		if (n.left == -1)
			return;

		collision_tree(n.left, bound_box);
		collision_tree(n.right, bound_box);
	}

	/**
	 * Rebuilds the surface tree over every surface index. num_collision_surfaces records the count
	 * used, so getCollision can tell when the tree is stale.
	 */
	private void create_tree() {
		assert (num_collision_surfaces != getSurfaces().size()); 
		num_collision_surfaces = getSurfaces().size();

		collision_surfaces.clear();
		nodes_surfaces.clear();
		nodes.clear();

		int s[] = new int[getSurfaces().size()];

		for (int i = 0; i < getSurfaces().size(); i++) {
			s[i] = i;
		}

		// The root node must exist before the recursive build, which fills nodes.get(0).
		nodes.add(new Node());

		create_tree(s, getSurfaces().size(), 0);
	}

	private static vec3 v1 = new vec3();
	private static vec3 v2 = new vec3();
	private static vec3 center = new vec3();
	private static vec3 tmpVec = new vec3();

	private static vec3 normal = new vec3();

	/**
	 * Builds one node of the surface tree from the given surface indices. A single surface becomes
	 * a leaf. Otherwise the surfaces are split by the axis plane through the node box's centre
	 * that best balances the two sides, and each side is built recursively.
	 */
	private void create_tree(int s[], int num_surfaces, int node) {
		Node n = nodes.get(node);

		n.begin = 0;
		n.end = 0;
		n.left = -1;
		n.right = -1;
		n.bound_box.init();

		for (int i = 0; i < num_surfaces; i++) {
			n.bound_box.expand(this.getBoundBox(s[i]));
		}

		// Only the first entry is stored, so callers must never pass zero surfaces.
		if (num_surfaces < 2) {
			n.begin = nodes_surfaces.size();
			nodes_surfaces.add(s[0]);
			n.end = nodes_surfaces.size();
			return;
		}

		// Both child slots are reserved before recursing, so their indices stay fixed while the
		// subtrees grow.
		int left = nodes.size();
		nodes.add(new Node());
		int right = nodes.size();
		nodes.add(new Node());

		Node n2 = nodes.get(node);
		n2.left = left;
		n2.right = right;

		int[] left_surfaces = new int[num_surfaces];
		int[] right_surfaces = new int[num_surfaces];

		n.bound_box.center(center);

		// Pick the axis plane that splits the surfaces most evenly
		vec4 plane = null;
		// Each plane copies the centre coordinates when it is built. The shared center vector can
		// then be reused for surface centres below without moving the planes.
		vec4[] planes = new vec4[3];
		planes[0] = new vec4(1.0f, 0.0f, 0.0f, -center.x);
		planes[1] = new vec4(0.0f, 1.0f, 0.0f, -center.y);
		planes[2] = new vec4(0.0f, 0.0f, 1.0f, -center.z);
		// The starting value is far above any realistic count difference, so the first axis is
		// always taken. Later axes replace it only when strictly better, which means ties keep the
		// earlier axis.
		int max_difference = (1000) * (1000);

		for (int i = 0; i < 3; i++) {
			int num_left_surfaces = 0;
			int num_right_surfaces = 0;

			for (int j = 0; j < num_surfaces; j++) {
				int surface = s[j];
				getBoundBox(surface).center(center);

				// A surface goes left only when its box centre lies strictly behind the plane.
				// Centres on the plane go right. For centres at x = -2, -1, 1, 2 and a node centre
				// at 0, the x plane splits them 2 and 2.
				if (planes[i].Dot(center) < 0.0f) {
					num_left_surfaces++;
				} else {
					num_right_surfaces++;
				}
			}

			int difference = Math.abs(
					num_left_surfaces - num_right_surfaces);

			if (max_difference > difference) {
				max_difference = difference;
				plane = planes[i];
			}
		}

		int num_left_surfaces = 0;
		int num_right_surfaces = 0;

		for (int i = 0; i < num_surfaces; i++) {
			int surface = s[i];
			getBoundBox(surface).center(center);

			if (plane.Dot(center) < 0.0f) {
				left_surfaces[num_left_surfaces++] = surface;
			} else {
				right_surfaces[num_right_surfaces++] = surface;
			}
		}

		// If one side stays empty, recursing would never shrink the set. The two child slots
		// reserved above are the last two entries, so removing them leaves the tree intact, and
		// the node becomes a leaf holding all its surfaces.
		if ((num_left_surfaces == 0) || (num_right_surfaces == 0)) {
			nodes.remove(nodes.size() - 1);
			nodes.remove(nodes.size() - 1);

			n2.begin = nodes_surfaces.size();

			for (int i = 0; i < num_surfaces; i++) {
				nodes_surfaces.add(s[i]);
			}

			n2.end = nodes_surfaces.size();
			n2.left = -1;
			n2.right = -1;

			return;
		}

		create_tree(left_surfaces, num_left_surfaces, left);
		create_tree(right_surfaces, num_right_surfaces, right);
	}

	public void Update() {
	}

	/**
	 * Returns the number of hits from the most recent mesh-level getCollision.
	 */
	public int getNumCollisionSurfaces() {

		return collision_surfaces.size();
	}

	public Vector<Triangle> getTriangles(int j) {

		return getSurfaces().get(j).triangles;
	}

	public Vector<vec3> getCoordinateVertex(int j) {

		return getSurfaces().get(j).cvertex;
	}

	/**
	 * When the tree is stale, num is returned unchanged, so every surface index maps to itself.
	 * Otherwise the num-th hit from the last query is returned.
	 */
	public int getCollisionSurface(int num) {
		return num_collision_surfaces != getSurfaces().size() ? num
				: collision_surfaces.get(num);
	}

	/**
	 * Fills the surface's collision_triangles with triangles from the leaves of its triangle tree
	 * that intersect the box. The tree is built the first time it is needed after create_surface
	 * cleared it.
	 */
	public void getCollision(BoundBox bb, int surface) {
		Surface s = m_SurfacesVector.get(surface);

		if (s.nodes == null)
			create_tree(s);

		// The list is emptied and the count reset before the walk. Each query then reports only
		// its own hits.
		s.num_collision_triangles = 0;
		s.collision_triangles.clear();

		collision_tree(s, 0, bb);

	}

	/**
	 * Walks the per-surface triangle tree. Leaf triangles are appended at position
	 * num_collision_triangles, which keeps that count equal to the list size.
	 */
	private void collision_tree(Surface s, int node, BoundBox bound_box) {
		// == build collision list by nodes

		Node n = s.nodes.get(node);

		int int_box = bound_box.inside(n.bound_box);

		if (int_box == 0) { // out
			return;
		}

		for (int i = n.begin; i < n.end; i++) {
			Triangle t = s.nodes_triangles.get(i);
			s.collision_triangles.add((s.num_collision_triangles++), t);
		}

		if (n.left == -1)
			return;

		collision_tree(s, n.left, bound_box);
		collision_tree(s, n.right, bound_box);
	}

	/**
	 * Builds the per-surface triangle tree into a local node list and copies it into s.nodes
	 * afterwards. nodes_triangles receives the triangles in leaf order, and each leaf indexes a
	 * slice of it. Every entry of s.triangles is included, degenerate ones too.
	 */
	private void create_tree(Surface s) {

		assert ((s.collision_triangles == null)
				&& (s.nodes_triangles == null));

		s.collision_triangles = new Vector<Triangle>(s.num_triangles);
		s.nodes_triangles = new Vector<Triangle>(s.num_triangles);

		Vector<Triangle> t = new Vector<Triangle>(s.num_triangles);

		for (int i = 0; i < s.num_triangles; i++) {
			t.add(i, s.triangles.get(i));
		}

		int begin = 0;

		Vector<Node> nodes = new Vector<Node>();
		nodes.add(new Node());

		this.create_tree(s, nodes, t, s.num_triangles, 0, begin);

		s.nodes = new Vector<Node>(nodes.size());

		for (int i = 0; i < nodes.size(); i++) {
			s.nodes.add(i, nodes.get(i));
		}

	}

	/**
	 * Builds one node over the given triangles and returns the next free slot in nodes_triangles.
	 * Leaves hold at most NUM_NODE_TRIANGLES triangles. Larger sets are split by centroid against
	 * the axis plane through the node centre that best balances the two sides.
	 */
	private int create_tree(Surface s, Vector<Node> nodes,
			Vector<Triangle> t, int num_triangles, int node, int begin) {

		Node n = nodes.get(node);

		n.begin = 0;
		n.end = 0;
		n.left = -1;
		n.right = -1;
		n.bound_box.init();

		// The node box is grown from the welded corner positions, not the render vertices.
		for (int i = 0; i < num_triangles; i++) {
			Triangle tri = t.get(i);

			n.bound_box.expand(s.cvertex.get(tri.cv0));
			n.bound_box.expand(s.cvertex.get(tri.cv1));
			n.bound_box.expand(s.cvertex.get(tri.cv2));
		}

		if (num_triangles <= NUM_NODE_TRIANGLES) {
			n.begin = begin;
			n.end = begin + num_triangles;

			// begin always equals the current size of nodes_triangles, so each add appends at the
			// end.
			for (int i = n.begin; i < n.end; i++)
				s.nodes_triangles.add(i, t.get(i - n.begin));

			return n.end;
		}

		int left = nodes.size();

		nodes.add(new Node());
		int right = nodes.size();
		nodes.add(new Node());

		Node n2 = nodes.get(node);
		n2.left = left;
		n2.right = right;

		Vector<Triangle> left_triagnles = new Vector<Triangle>(num_triangles);
		Vector<Triangle> right_triagnles = new Vector<Triangle>(num_triangles);

		// n2 is the same object as n, so this centre comes from the box just computed.
		n2.bound_box.center(center);

		// Pick the axis plane that splits the triangles most evenly
		vec4 plane = null;
		vec4[] planes = new vec4[3];
		planes[0] = new vec4(1.0f, 0.0f, 0.0f, -center.x);
		planes[1] = new vec4(0.0f, 1.0f, 0.0f, -center.y);
		planes[2] = new vec4(0.0f, 0.0f, 1.0f, -center.z);

		int max_difference = (1000) * (1000);

		for (int i = 0; i < 3; i++) {
			int num_left_triangles = 0;
			int num_right_triangles = 0;

			for (int j = 0; j < num_triangles; j++) {
				Triangle tri = t.get(j);

				// The centroid is (cv0 + cv1 + cv2) / 3, written into center. The planes already
				// hold their own copy of the node centre.
				s.cvertex.get(tri.cv0).Add(s.cvertex.get(tri.cv1), tmpVec);
				tmpVec.Add(s.cvertex.get(tri.cv2), tmpVec);

				tmpVec.Div(3.0f, center);

				if (planes[i].Dot(center) < 0.0f) {
					num_left_triangles++;
				} else {
					num_right_triangles++;
				}
			}

			int difference = Math.abs(
					num_left_triangles - num_right_triangles);

			if (max_difference > difference) {
				max_difference = difference;
				plane = planes[i];
			}
		}

		int num_left_triangles = 0;
		int num_right_triangles = 0;

		for (int i = 0; i < num_triangles; i++) {
			Triangle tri = t.get(i);

			s.cvertex.get(tri.cv0).Add(s.cvertex.get(tri.cv1), tmpVec);
			tmpVec.Add(s.cvertex.get(tri.cv2), tmpVec);

			tmpVec.Div(3.0f, center);

			// Centroids exactly on the plane go right, as in the surface tree.
			if (plane.Dot(center) < 0.0f) {
				left_triagnles.add(num_left_triangles++, tri);
			} else {
				right_triagnles.add(num_right_triangles++, tri);
			}
		}

		// One side is empty: move the triangle with the longest edges there
		if ((num_left_triangles == 0) || (num_right_triangles == 0)) {
			// When every centroid lands on one side, the triangle with the largest perimeter is
			// moved to the empty side. Each side then holds fewer than num_triangles, so the
			// recursion always ends. For example, three triangles with the same centroid split 0
			// and 3, then become 1 and 2.
			Triangle max_triangle = null;

			float max_edges_length = -MathUtils.INFINITY;

			for (int i = 0; i < num_triangles; i++) {
				Triangle tri = t.get(i);

				s.cvertex.get(tri.cv0).Sub(s.cvertex.get(tri.cv1), tmpVec);
				float edges_length = tmpVec.Length();

				s.cvertex.get(tri.cv1).Sub(s.cvertex.get(tri.cv2), tmpVec);
				edges_length += tmpVec.Length();

				s.cvertex.get(tri.cv2).Sub(s.cvertex.get(tri.cv0), tmpVec);
				edges_length += tmpVec.Length();

				if (max_edges_length < edges_length) {
					max_triangle = tri;

					max_edges_length = edges_length;
				}
			}

			if (num_left_triangles == 0) {
				left_triagnles.add(num_left_triangles++, max_triangle);

				int j = 0;

				// Compacts the right list, skipping the moved triangle. The stale last element
				// stays in the vector but falls outside the reduced count.
				for (int i = 0; i < num_right_triangles; i++) {
					if (right_triagnles.get(i) == max_triangle) {
						continue;
					}

					right_triagnles.set(j++, right_triagnles.get(i));
				}

				num_right_triangles--;
			}

			// After the left-side move, the right count is at least 1, so this branch runs only
			// when the right side started empty.
			if (num_right_triangles == 0) {
				right_triagnles.add(num_right_triangles++, max_triangle);

				int j = 0;

				for (int i = 0; i < num_left_triangles; i++) {
					if (left_triagnles.get(i) == max_triangle) {
						continue;
					}

					left_triagnles.set(j++, left_triagnles.get(i));
				}

				num_left_triangles--;
			}
		}

		// The left subtree takes slots first, and the right subtree continues from where it
		// stopped, so each leaf's range is contiguous and ordered.
		begin = create_tree(s, nodes, left_triagnles, num_left_triangles, left,
				begin);
		begin = create_tree(s, nodes, right_triagnles, num_right_triangles,
				right, begin);

		return begin;
	}

	public int getNumCollisionTriangles(int s) {
		return m_SurfacesVector.get(s).num_collision_triangles;
	}

	/**
	 * The list holds the triangles found by the last getCollision(bb, s) for that surface, or the
	 * plane-bearing triangles if no query has run since create_surface.
	 */
	public Vector<Triangle> getCollisionTriangles(int s) {
		return m_SurfacesVector.get(s).collision_triangles;
	}

	public void UseFrustumCulling(boolean bSet) {
		m_bUseFrustumCulling = bSet;
	}

	// = BEGIN SECTOR RENDERING

	public void CreateIndexBuffers(int count) {
		// Gives every surface count slots of index buffers and triangle counts. This must run
		// before InitIndexBuffer or RenderSector use a sector number, and each number must be
		// below count.
		for (int i = 0; i < m_SurfacesVector.size(); i++) {
			m_SurfacesVector.get(i).m_vSectorIndexBuffers = new Vector<int[]>();
			m_SurfacesVector.get(i).m_vSectorTriCnt = new Vector<Integer>();
			for (int j = 0; j < count; j++) {
				m_SurfacesVector.get(i).m_vSectorIndexBuffers.add(new int[1]);
				m_SurfacesVector.get(i).m_vSectorTriCnt.add(new Integer(0));
			}
		}

		Log.i(TAG,
				" --------------- CreateIndexBuffers ---------------");
	}

	/**
	 * Builds sector num's index buffer for every surface from the triangles whose per-surface tree
	 * leaves intersect box b. The stored triangle count lets RenderSectorSurface skip empty
	 * sectors. It calls GL, so the context must be current.
	 */
	public void InitIndexBuffer(int num, BoundBox b) {
		// The mesh-level query also builds or refreshes the surface tree. Its result is not used
		// to choose surfaces here, because every surface is processed.
		this.getCollision(b);
		for (int i = 0; i < m_SurfacesVector.size(); i++) {
			getCollision(b, i);
			Vector<Triangle> collTris = getCollisionTriangles(i);

			Surface s = m_SurfacesVector.get(i);
			int[] buff = new int[1];
			GameApp.GetApp().GetGL11().glGenBuffers(1, buff, 0);
			// Replaces the slot's array with a fresh buffer name. Any name stored there earlier is
			// overwritten without being deleted.
			s.m_vSectorIndexBuffers.set(num, buff);
			s.m_vSectorTriCnt.set(num, collTris.size());

			ByteBuffer ibb = ByteBuffer.allocateDirect(collTris.size() * 3 * 2); // sizeof
																					// short
			ibb.order(ByteOrder.nativeOrder());
			ShortBuffer iBuffer = ibb.asShortBuffer();

			for (int triIndex = 0; triIndex < collTris.size(); triIndex++) {

				// The sector buffer uses the render indices v0, v1 and v2, so it draws the same
				// vertices and winding as the full index buffer.
				short Index0 = (short) collTris.get(triIndex).v0;
				short Index1 = (short) collTris.get(triIndex).v1;
				short Index2 = (short) collTris.get(triIndex).v2;

				iBuffer.put(Index0);
				iBuffer.put(Index1);
				iBuffer.put(Index2);

			}
			// Rewound so glBufferData reads from the first index. For 10 triangles it uploads 60
			// bytes.
			iBuffer.rewind();
			GameApp.GetApp()
					.GetGL11()
					.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, buff[0]);
			GameApp.GetApp()
					.GetGL11()
					.glBufferData(GL11.GL_ELEMENT_ARRAY_BUFFER,
							collTris.size() * 2 * 3, iBuffer,
							GL11.GL_STATIC_DRAW);

			GameApp.GetApp().GetGL11().glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);

		}

	}

	/**
	 * Draws sector sectorId for every surface in list order, using the shared vertex VBOs and that
	 * sector's index buffer.
	 */
	public void RenderSector(int sectorId) {
		for (int i = 0; i < this.getNumSurfaces(); i++) {
			RenderSectorSurface(sectorId, i);
		}
	}

	private void RenderSectorSurface(int sectorId, int i) {
		Surface s = m_SurfacesVector.get(i);

		// = if no triangles into index buffer, no draw call and so return
		if (s.m_vSectorTriCnt.get(sectorId) == 0) {
			// A sector whose query found no triangles issues no GL calls for that surface.
			return;
		}

		// Texture ids are resolved lazily here as in RenderSurfaceGL11, so either entry point can
		// be the first to draw.
		if (s.m_TextureId == 0) {
			s.m_TextureId = GameApp.GetApp().GetTexturesMgr()
					.getTexture(s.m_ResourceTexId);
		}

		if (m_bLightMapFileExist && m_iLightMapTextureId == 0) {
			m_iLightMapTextureId = GameApp.GetApp().GetTexturesMgr()
					.getTexture(m_iLightMapResourceId);
		}

		if (!m_bLightMapFileExist) {

			if (s.pos_vbo[0] != 0 && s.index_vbo[0] != 0) {

				GameApp.GetApp().GetGL11().glColor4f(1, 1, 1, 1);
				GameApp.GetApp()
						.GetGL11()
						.glBindTexture(GL10.GL_TEXTURE_2D, s.m_TextureId);
				GameApp.GetApp()
						.GetGL11()
						.glBindBuffer(GL11.GL_ARRAY_BUFFER, s.pos_vbo[0]);
				GameApp.GetApp()
						.GetGL11()
						.glVertexPointer(3, GL10.GL_FIXED, 0, 0);
				GameApp.GetApp().GetGL11()
						.glEnableClientState(GL11.GL_VERTEX_ARRAY);
				GameApp.GetApp()
						.GetGL11()
						.glBindBuffer(GL11.GL_ARRAY_BUFFER, s.texcoord_vbo[0]);
				GameApp.GetApp().GetGL11()
						.glTexCoordPointer(2, GL10.GL_FIXED, 0, 0);
				// Enable the texture state
				GameApp.GetApp().GetGL11()
						.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
				// Differs from RenderSurfaceGL11 only in the element buffer bound: the sector's
				// buffer replaces index_vbo.
				GameApp.GetApp()
						.GetGL11()
						.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER,
								s.m_vSectorIndexBuffers.get(sectorId)[0]);

				// The count is three indices per triangle, using the triangle count stored by
				// InitIndexBuffer for this sector.
				GameApp.GetApp()
						.GetGL11()
						.glDrawElements(GL11.GL_TRIANGLES,
								s.m_vSectorTriCnt.get(sectorId) * 3,
								GL11.GL_UNSIGNED_SHORT, 0);
				GameApp.GetApp().GetGL11().glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
				GameApp.GetApp().GetGL11().glDisableClientState(GL11.GL_VERTEX_ARRAY);
				GameApp.GetApp().GetGL11().glDisableClientState(GL11.GL_NORMAL_ARRAY);
				// end VBOS
				GameApp.GetApp().GetGL11().glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
				GameApp.GetApp().GetGL11()
						.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
			}
		} else {
			/**
			 * 
			 * >>>>>>>>>>>>> LIGHTMAP SECTION >>>>>>>>>>>>>
			 */

			GameApp.GetApp().GetGL11().glColor4f(1, 1, 1, 1);

			// This still requires index_vbo to exist, even though the sector's own index buffer is
			// the one drawn.
			if (s.pos_vbo[0] != 0 && s.index_vbo[0] != 0) {

				GameApp.GetApp()
						.GetGL11()
						.glBindBuffer(GL11.GL_ARRAY_BUFFER, s.pos_vbo[0]);
				GameApp.GetApp()
						.GetGL11()
						.glVertexPointer(3, GL10.GL_FIXED, 0, 0);
				GameApp.GetApp().GetGL11()
						.glEnableClientState(GL11.GL_VERTEX_ARRAY);

				// ////
				// Enable texture unit0
				GameApp.GetApp().GetGL11().glActiveTexture(GL10.GL_TEXTURE0);
				GameApp.GetApp().GetGL11().glClientActiveTexture(GL10.GL_TEXTURE0);
				GameApp.GetApp()
						.GetGL11()
						.glBindTexture(GL10.GL_TEXTURE_2D, s.m_TextureId);
				GameApp.GetApp()
						.GetGL11()
						.glBindBuffer(GL11.GL_ARRAY_BUFFER, s.texcoord_vbo[0]);
				GameApp.GetApp().GetGL11()
						.glTexCoordPointer(2, GL10.GL_FIXED, 0, 0);
				GameApp.GetApp().GetGL11()
						.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
				// ////

				// Enable texture unit1
				GameApp.GetApp().GetGL11().glActiveTexture(GL10.GL_TEXTURE1);
				GameApp.GetApp().GetGL11().glClientActiveTexture(GL10.GL_TEXTURE1);
				GameApp.GetApp().GetGL11().glEnable(GL10.GL_TEXTURE_2D);
				GameApp.GetApp()
						.GetGL11()
						.glBindTexture(GL10.GL_TEXTURE_2D, m_iLightMapTextureId);
				GameApp.GetApp()
						.GetGL11()
						.glBindBuffer(GL11.GL_ARRAY_BUFFER, s.texcoord2_vbo[0]);
				GameApp.GetApp().GetGL11()
						.glTexCoordPointer(2, GL10.GL_FIXED, 0, 0);
				GameApp.GetApp().GetGL11()
						.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
				// Binds the sector's buffer while unit 1 is active. GL_MODULATE is then set on
				// unit 1, as in the full-surface lightmap path.
				GameApp.GetApp()
						.GetGL11()
						.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER,
								s.m_vSectorIndexBuffers.get(sectorId)[0]);
				// Lightmap modulates the base texture
				GameApp.GetApp()
						.GetGL11()
						.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,
								GL10.GL_MODULATE);

				GameApp.GetApp()
						.GetGL11()
						.glDrawElements(GL11.GL_TRIANGLES,
								s.m_vSectorTriCnt.get(sectorId) * 3,
								GL11.GL_UNSIGNED_SHORT, 0);
				// Texturing is disabled on unit 1 and both active units are reset to 0, so the
				// base unit is current for the next surface.
				GameApp.GetApp().GetGL11().glDisable(GL10.GL_TEXTURE_2D);
				GameApp.GetApp().GetGL11()
						.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
				GameApp.GetApp().GetGL11().glActiveTexture(GL10.GL_TEXTURE0);
				GameApp.GetApp().GetGL11().glClientActiveTexture(GL10.GL_TEXTURE0);
				GameApp.GetApp().GetGL11()
						.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);

				GameApp.GetApp().GetGL11()
						.glDisableClientState(GL11.GL_VERTEX_ARRAY);
				GameApp.GetApp().GetGL11()
						.glDisableClientState(GL11.GL_NORMAL_ARRAY);
				// end VBOS
				GameApp.GetApp().GetGL11().glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
				GameApp.GetApp().GetGL11()
						.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);

			}
		}
	}

	// = END SECTOR RENDERING

};
