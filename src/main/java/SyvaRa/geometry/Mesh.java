/*
 * Loads a binary mesh from an Android raw resource, keeps it as a list of textured surfaces, draws
 * them with OpenGL ES 1.x and answers box overlap queries against surfaces and triangles. Load
 * reads each surface's vertices and triangles, then builds that surface's collision data, bounds
 * and fixed-point client arrays. At the end it builds a tree over all surfaces and uploads float
 * buffer objects for every surface. Drawing uses either the fixed-point arrays (Render) or the
 * buffer objects (RenderGL11). Queries walk one of two tree kinds, over surfaces for the whole
 * mesh or over triangles within one surface, and leave their hits in lists that callers read back
 * by index.
 */
package SyvaRa.geometry;

import SyvaRa.Base.INode3D;
import SyvaRa.Core.FixedPointUtils;
import SyvaRa.GameApp.GameApp;
import SyvaRa.IO.LEDataInputStream;
import SyvaRa.SpeedForge.GameMain;
import SyvaRa.geometry.structs.Node;
import SyvaRa.geometry.structs.Surface;
import SyvaRa.geometry.structs.Triangle;
import SyvaRa.geometry.structs.Vertex;
import SyvaRa.math.MathUtils;
import SyvaRa.math.vec3;
import SyvaRa.math.vec4;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class Mesh implements IBaseMesh {
	/**
	 * A triangle-tree node holding this many triangles or fewer becomes a leaf. For example, 12
	 * triangles split 5 and 7 give two leaf children, while 9 triangles still split again.
	 */
	private static final int NUM_NODE_TRIANGLES = 8;

	/**
	 * Scratch vectors shared by every Mesh instance. Their values only matter within a single
	 * method call and are overwritten by the next call that uses them.
	 */
	static private vec3 v1 = new vec3();
	static private vec3 v2 = new vec3();
	static private vec3 center = new vec3();
	static private vec3 tmpVec = new vec3();
	static private vec3 normal = new vec3();

	/**
	 * Surface count read from the file header. After Load, getNumSurfaces reads the size of the
	 * surface vector rather than this field.
	 */
	private int m_NumSurfaces = 0;
	public Vector<Surface> m_SurfacesVector;
	public INode3D parent;

	/**
	 * Captured when the Mesh is constructed, so GameMain.appContext must already be set by then;
	 * Load resolves both mesh and texture resource names through it.
	 */
	Context m_AppContext = GameMain.appContext;

	public Mesh() {
	}

	/**
	 * Returns 1 once every surface is read, set up and uploaded, and 0 for a null name or an
	 * IOException. Each surface record is a 128-byte name, a vertex count, 40 bytes per vertex
	 * (ten floats), a triangle count and 12 bytes per triangle (three ints). Runtime exceptions
	 * such as Resources.NotFoundException for an unknown name are not caught and reach the caller.
	 */
	public int Load(String filename) {
		
		if (filename == null) {
			return 0;
		}

		InputStream is = null;
		try {
			int MeshID;

			// Drops the last four characters (an extension such as ".xyz") to get the resource
			// name. A name shorter than four characters throws StringIndexOutOfBoundsException.
			String resName = filename.substring(0, filename.length() - 4);

			MeshID = m_AppContext.getResources().getIdentifier(resName, "raw",
					m_AppContext.getPackageName());

			is = m_AppContext.getResources().openRawResource(
					MeshID);

			if (is != null) {
				LEDataInputStream dis = new LEDataInputStream(is);

				// Sized for the largest fixed-length field, the 128-byte surface name; the 20-byte
				// header is also read into it and ignored.
				byte[] tmpBuffer = new byte[128];
				// signature
				dis.readFully(tmpBuffer, 0, 20);

				m_NumSurfaces = dis.readInt();
				setSurfaces(new Vector<Surface>(m_NumSurfaces));
				m_SurfacesVector.size();
				for (int surfaceIndex = 0; surfaceIndex < m_NumSurfaces; surfaceIndex++) {
					// create surface
					Surface s = new Surface();
					// The surface is added before it is filled, so calculate_bounds, called from
					// create_surface, already sees it in the list.
					getSurfaces().add(s);

					// name
					dis.readFully(tmpBuffer, 0, 128);
					s.name = new String(tmpBuffer);
					// trim strips every leading or trailing char at or below a space, which
					// removes the NUL padding of the fixed 128-byte field.
					s.name = s.name.trim();
					
					// The texture is looked up as a drawable named after the surface name minus
					// its last four characters. The resulting id is stored on the surface and
					// registered with the texture manager, which RenderSurfaceGL11 uses later to
					// bind it.
					String resTexName = s.name .substring(0, s.name.length() - 4);
					int resID = m_AppContext.getResources().getIdentifier(resTexName, "drawable", m_AppContext.getPackageName());
					s.m_TextureId = resID;
					GameApp.GetApp().GetTexturesMgr().add(resTexName,resID);


					// num vertices
				    
					int numV = dis.readInt();
					// vertices
					s.vertex = new Vector<Vertex>(numV);
				    
				    
					for (int j = 0; j < numV; j++) {
						Vertex v = new Vertex();
						s.vertex.add(v);

						v.xyz.x = dis.readFloat();
						v.xyz.y = dis.readFloat();
						// Position z and normal z are negated on load, mirroring the model along
						// z. Render sets clockwise front faces.
						v.xyz.z = -dis.readFloat();

						v.normal.x = dis.readFloat();
						v.normal.y = dis.readFloat();
						v.normal.z = -dis.readFloat();

						v.texcoord.x = dis.readFloat();
						// The v coordinate is flipped (1 - v), so v = 0.25 in the file is stored
						// as 0.75. z and w are kept as read.
						v.texcoord.y = 1 - dis.readFloat();
						v.texcoord.z = dis.readFloat();
						v.texcoord.w = dis.readFloat();
					}
					numV = dis.readInt();
					// triangles
					s.triangles = new Vector<Triangle>(numV);
					// num_triangles is the loaded triangle count. Later code uses it as the loop
					// bound over the triangle list, so it must stay equal to triangles.size().
					s.num_triangles = numV;
					for (int j = 0; j < numV; j++) {
						Triangle t = new Triangle();
						s.triangles.add(t);

						t.v0 = dis.readInt();
						t.v1 = dis.readInt();
						t.v2 = dis.readInt();
					}
					// create_surface must run before CreateSurfaceVBO only in the sense that both
					// need the filled vertex and triangle lists. The collision data and bounds
					// built here are what create_tree below needs for every surface.
					create_surface(s);
					CreateSurfaceVBO(s);
				}

				//Генерируем дерево, и начальный набор коллизий
				create_tree();

				// Runs after all surfaces are loaded because it loops over the whole surface list
				// and uploads through the GL11 object obtained from GameApp.
				InitBuffersVBO();

				return 1;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
			}
		}
		
		return 0;
	}

	/**
	 * Builds client-side arrays in 16.16-style fixed values via FixedPointUtils: three ints per
	 * vertex for position, normal and texture coordinate, where the third texture value is always
	 * 1. Each buffer is rewound afterwards so GL reads from index 0. SetTriCnt stores the index
	 * count, for example 50 triangles give 150.
	 */
	private void CreateSurfaceVBO(Surface s) {

		s.SetTriCnt(s.triangles.size()*3);
		//fixed
		ByteBuffer vbb = ByteBuffer.allocateDirect(s.vertex.size() * 12 * 4);
		vbb.order(ByteOrder.nativeOrder());
		s.mVertexBuffer = vbb.asIntBuffer();

		for (int index = 0; index < s.vertex.size(); index++) {
			Vertex v = s.vertex.get(index);
			s.mVertexBuffer.put(FixedPointUtils.toFixed(v.xyz.x));
			s.mVertexBuffer.put(FixedPointUtils.toFixed(v.xyz.y));
			s.mVertexBuffer.put(FixedPointUtils.toFixed(v.xyz.z));
		}
		//fixed
		ByteBuffer nbb = ByteBuffer.allocateDirect(s.vertex.size() * 12 * 4);
		nbb.order(ByteOrder.nativeOrder());
		s.mNormalBuffer = nbb.asIntBuffer();
		
		for (int index = 0; index < s.vertex.size(); index++) {
			Vertex v = s.vertex.get(index);
			s.mNormalBuffer.put(FixedPointUtils.toFixed(v.normal.x));
			s.mNormalBuffer.put(FixedPointUtils.toFixed(v.normal.y));
			s.mNormalBuffer.put(FixedPointUtils.toFixed(v.normal.z));
		}
		
		//fixed
		ByteBuffer uvbb = ByteBuffer.allocateDirect(s.vertex.size() * 12 * 4);
		uvbb.order(ByteOrder.nativeOrder());
		s.mTexCoordBuffer = uvbb.asIntBuffer();
		
		for (int index = 0; index < s.vertex.size(); index++) {
			Vertex v = s.vertex.get(index);
			s.mTexCoordBuffer.put(FixedPointUtils.toFixed(v.texcoord.x));
			s.mTexCoordBuffer.put(FixedPointUtils.toFixed(v.texcoord.y));
			s.mTexCoordBuffer.put(FixedPointUtils.toFixed(1.0f));
		}
		
		//indexes
		ByteBuffer ibb = ByteBuffer.allocateDirect(s.triangles.size() * 3 * 2);
		ibb.order(ByteOrder.nativeOrder());
		s.mIndexBuffer = ibb.asShortBuffer();
		
		for (int index = 0; index < s.triangles.size(); index++) {
			// Indices are narrowed to short. GL reads them as GL_UNSIGNED_SHORT, so the bit
			// pattern of values up to 65535 still addresses the right vertex, while larger values
			// wrap.
			short Index0 = (short) s.triangles.get(index).v0;
			short Index1 = (short) s.triangles.get(index).v1;
			short Index2 = (short) s.triangles.get(index).v2;
			s.mIndexBuffer.put(Index0);
			s.mIndexBuffer.put(Index1);
			s.mIndexBuffer.put(Index2);
		}

		s.mVertexBuffer.position(0);
		s.mIndexBuffer.position(0);

		s.mNormalBuffer.position(0);

		s.mTexCoordBuffer.position(0);
	}

	/**
	 * Draws one surface from the fixed-point client arrays. Under standard GL rules the vertex and
	 * normal arrays only take effect if the caller has enabled those client states, and no texture
	 * array is set here.
	 */
	public void RenderSurface(GL10 gl, int surface) {
		/* render mesh triangles */

		Surface s = getSurfaces().get(surface);

		gl.glVertexPointer(3, GL10.GL_FIXED, 0,
				s.mVertexBuffer);
		gl.glNormalPointer(GL10.GL_FIXED, 0, s.mNormalBuffer);

		gl.glDrawElements(GL10.GL_TRIANGLES, s.GetTriCnt(),
				GL10.GL_UNSIGNED_SHORT, s.mIndexBuffer);
		

	}

	public void Render(GL10 gl) {
		// Clockwise front faces go with the z mirroring done in Load.
		gl.glFrontFace(GL10.GL_CW);
		for (int k = 0; k < this.getNumSurfaces(); k++)
		{
			RenderSurface(gl, k);
		}
	}

	public void RenderGL11(GL11 gl) {
		gl.glFrontFace(GL10.GL_CW);
		for (int k = 0; k < this.getNumSurfaces(); k++) {
			RenderSurfaceGL11(gl, k);
		}
	}

	/**
	 * Draws one surface from its buffer objects. Offsets of 0 passed to the pointer calls refer to
	 * the bound buffer, not client memory. All three client arrays and both buffer bindings are
	 * released afterwards so later client-array draws are not read through a stale binding.
	 * GL_TEXTURE_2D is left enabled.
	 */
	public void RenderSurfaceGL11(GL11 gl, int surface) {
		/* render mesh triangles */
		Surface s = getSurfaces().get(surface);

		// glGenBuffers never returns 0 as a name, so a 0 here means CreateSurfaceVBO(int) has not
		// run for this surface and it is skipped.
		if (s.pos_vbo[0] == 0 || s.index_vbo[0] == 0) {
			return;
		}

		gl.glEnable(GL10.GL_TEXTURE_2D);
		
		GameApp.GetApp().GetTexturesMgr().setTexture(s.m_TextureId);
		
		// Set and render for POSITION
		gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, s.pos_vbo[0]);
		gl.glVertexPointer(3, GL11.GL_FLOAT, 0, 0);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		// normals
		gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, s.norm_vbo[0]);
		gl.glNormalPointer(GL11.GL_FLOAT, 0, 0);
		gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);

		// texture coordinates
		gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, s.texcoord_vbo[0]);
		// Two floats per vertex, matching the u,v-only layout uploaded in CreateSurfaceVBO(int).
		gl.glTexCoordPointer(2, GL11.GL_FLOAT, 0, 0);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, s.index_vbo[0]);
		gl.glDrawElements(GL10.GL_TRIANGLES, s.triangles.size() * 3,
				GL10.GL_UNSIGNED_SHORT, 0);

		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);

		gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);

		gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);

		gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
	}

	public void InitBuffersVBO() {
		for (int j = 0; j < this.getNumSurfaces(); j++) {
			CreateSurfaceVBO(j);
		}
	}

	/**
	 * Generates four buffer names and uploads float positions (3 per vertex), normals (3), texture
	 * u,v (2) and short indices (3 per triangle), unbinding each target after its upload. For 100
	 * vertices and 50 triangles the uploads are 1200, 1200, 800 and 300 bytes.
	 */
	void CreateSurfaceVBO(int i) {
		Surface s = getSurfaces().get(i);

		GameApp.GetApp().GetGL11().glGenBuffers(1, s.pos_vbo, 0);
		GameApp.GetApp().GetGL11().glGenBuffers(1, s.norm_vbo, 0);
		GameApp.GetApp().GetGL11().glGenBuffers(1, s.texcoord_vbo, 0);
		GameApp.GetApp().GetGL11().glGenBuffers(1, s.index_vbo, 0);

		GameApp.GetApp().GetGL11().glBindBuffer(GL11.GL_ARRAY_BUFFER, s.pos_vbo[0]);

		ByteBuffer vbb = ByteBuffer.allocateDirect(s.vertex.size() * 12 * 4);
		vbb.order(ByteOrder.nativeOrder());
		FloatBuffer fBuff = vbb.asFloatBuffer();
		for (int k = 0; k < s.vertex.size(); k++) {
			Vertex v = s.vertex.get(k);
			fBuff.put(v.xyz.x);
			fBuff.put(v.xyz.y);
			fBuff.put(v.xyz.z);
		}
		fBuff.rewind();

		GameApp.GetApp().GetGL11().glBufferData(GL11.GL_ARRAY_BUFFER,
				s.vertex.size() * 3 * 4, fBuff, GL11.GL_STATIC_DRAW);
		GameApp.GetApp().GetGL11().glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);

		GameApp.GetApp().GetGL11().glBindBuffer(GL11.GL_ARRAY_BUFFER, s.norm_vbo[0]);
		ByteBuffer nbb = ByteBuffer.allocateDirect(s.vertex.size() * 12 * 4);
		nbb.order(ByteOrder.nativeOrder());
		FloatBuffer fBuffn = nbb.asFloatBuffer();
		for (int k = 0; k < s.vertex.size(); k++) {
			Vertex v = s.vertex.get(k);
			fBuffn.put(v.normal.x);
			fBuffn.put(v.normal.y);
			fBuffn.put(v.normal.z);
		}
		fBuffn.rewind();
		GameApp.GetApp().GetGL11().glBufferData(GL11.GL_ARRAY_BUFFER,
				s.vertex.size() * 3 * 4, fBuffn, GL11.GL_STATIC_DRAW);
		GameApp.GetApp().GetGL11().glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);

		GameApp.GetApp().GetGL11().glBindBuffer(GL11.GL_ARRAY_BUFFER, s.texcoord_vbo[0]);
		ByteBuffer uvbb = ByteBuffer.allocateDirect(s.vertex.size() * 8 * 4);
		uvbb.order(ByteOrder.nativeOrder());
		FloatBuffer fBuffuv = uvbb.asFloatBuffer();
		for (int k = 0; k < s.vertex.size(); k++) {
			Vertex v = s.vertex.get(k);
			fBuffuv.put(v.texcoord.x);
			fBuffuv.put(v.texcoord.y);
		}
		fBuffuv.rewind();

		GameApp.GetApp().GetGL11().glBufferData(GL11.GL_ARRAY_BUFFER,
				s.vertex.size() * 2 * 4, fBuffuv, GL11.GL_STATIC_DRAW);
		GameApp.GetApp().GetGL11().glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);

		ByteBuffer ibb = ByteBuffer.allocateDirect(s.triangles.size() * 3 * 2);
		ibb.order(ByteOrder.nativeOrder());
		ShortBuffer iBuffer = ibb.asShortBuffer();

		// Loops to num_triangles while the buffer is sized from triangles.size(); these agree for
		// anything built by Load.
		for (int j = 0; j < s.num_triangles; j++) {
			iBuffer.put((short) s.triangles.get(j).v0);
			iBuffer.put((short) s.triangles.get(j).v1);
			iBuffer.put((short) s.triangles.get(j).v2);
		}
		iBuffer.rewind();

		GameApp.GetApp().GetGL11().glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER,
				s.index_vbo[0]);
		GameApp.GetApp().GetGL11().glBufferData(GL11.GL_ELEMENT_ARRAY_BUFFER,
				s.triangles.size() * 3 * 2, iBuffer, GL11.GL_STATIC_DRAW);
		GameApp.GetApp().GetGL11().glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);

	}

	@Override
	public boolean HasAlphaChannel(int surface) {
		// Every surface is reported as opaque regardless of its texture.
		return false;//Return all without alpha
	}

	@Override
	public int getNumSurfaces() {
		return this.getSurfaces().size();
	}

	@Override
	public int getNumTriangles(int surface) {
		return m_SurfacesVector.get(surface).num_triangles;
	}

	@Override
	public BoundBox getBoundBox(int surface) {
		return m_SurfacesVector.get(surface).bound_box;
	}

	@Override
	public int getNumBoneTransforms(int surface) {
		return 0;
	}

	@Override
	public float getBoneTransforms(int surface) {
		return 0;
	}

	@Override
	public void enable() {
	}

	@Override
	public void disable() {
	}

	@Override
	public void bind() {
	}

	@Override
	public void unbind() {
	}

	/**
	 * Mesh-wide bounds, rebuilt in calculate_bounds as the union of every surface's bounds so far.
	 */
	public BoundBox bound_box = new BoundBox();

	BoundSphere bound_sphere = new BoundSphere();

	//collision surfaces
	Vector<Integer> collision_surfaces = new Vector<Integer>();

	//node bounding boxes
	Vector<Node> nodes = new Vector<Node>();

	//node surfaces
	Vector<Integer> nodes_surfaces = new Vector<Integer>();

	/**
	 * Surface count when the surface tree was last built. A different current count makes
	 * getCollision rebuild the tree and makes getCollisionSurface return its argument unchanged.
	 */
	int num_collision_surfaces; //number of surfaces for collision tree


	/**
	 * Sets up collision data for one surface. Collision vertices are the same vec3 objects as the
	 * render positions, so they share later changes. Each triangle stores its collision corners in
	 * the order v0, v2, v1, the reverse of the render order, and gets a unit plane normal from
	 * (cv1-cv0) x (cv2-cv0) and an offset d = -n·p0, so n·p + d is 0 on the plane. Triangles with
	 * a repeated corner index, or whose cross product length is under 1e-12, stay drawable but are
	 * left out of collision_triangles.
	 */
	void create_surface(Surface s) {
		s.cvertex = new Vector<vec3>();
		s.collision_triangles = new Vector<Triangle>();
		s.nodes = null;
		s.nodes_triangles = null;

		for (int j = 0; j < s.vertex.size(); j++) {
			s.cvertex.add(s.vertex.get(j).xyz); //use own vertices
		}
		for (int j = 0; j < s.triangles.size(); j++) {
			Triangle t = s.triangles.get(j);
			t.cv0 = t.v0; //use own indices
			t.cv1 = t.v2;
			t.cv2 = t.v1;

			t.ce0 = 1; //all edges are smooth
			t.ce1 = 1;
			t.ce2 = 1;

			//skip duplicate vertices
			if (t.cv0 == t.cv1 || t.cv1 == t.cv2 || t.cv2 == t.cv0) continue;

			//create triangle plane
			s.cvertex.get(t.cv1).Sub(s.cvertex.get(t.cv0), v1);
			s.cvertex.get(t.cv2).Sub(s.cvertex.get(t.cv0), v2);
			v1.Cross(v2, normal);
			//skip too small triangles
			if (normal.Length() < 1e-12f) continue;

			normal.Normalize(normal);
			t.plane = new vec4(normal, -normal.Dot(s.cvertex.get(t.cv0)));

			s.collision_triangles.add(t);
		}
		s.num_collision_triangles = s.collision_triangles.size();

		calculate_bounds(s);

	}

	/**
	 * Sets the surface's own box and sphere from its collision vertices, then rebuilds the mesh
	 * box and sphere from every surface currently in the list. Called once per surface during
	 * Load, so after the last surface the mesh bounds cover them all.
	 */
	void calculate_bounds(Surface s) {
		s.bound_box = new BoundBox();
		s.bound_sphere = new BoundSphere();

		s.bound_box.set(s.cvertex);
		s.bound_sphere.set(s.cvertex);

			bound_box.init();
			bound_sphere.init();
						
			for (int j = 0; j < this.getSurfaces().size(); j++) {
				Surface s2 = getSurfaces().get(j);

				bound_box.expand(s2.bound_box);
				bound_sphere.expand(s2.bound_sphere);
			}		

	}

	public void ComputeMyAABB() {
	}

	/**
	 * With fewer than two surfaces this returns without touching collision_surfaces, so the
	 * previous result stays. Otherwise it rebuilds the surface tree if the surface count changed,
	 * then collects the indices of surfaces in every node whose box passes bb.inside.
	 */
	public void getCollision(BoundBox bb) {
		if (getSurfaces().size() < 2) return;

		if (num_collision_surfaces != getSurfaces().size()) create_tree();

		collision_surfaces.clear();
		collision_tree(0, bb);
	}

	//--------------------------------------------------------------------------------------------------------------------
	private void collision_tree(int node, BoundBox bb) {
		Node n = nodes.get(node);
		if (bb.inside(n.bound_box) == 0) return;
		for (int i = n.begin; i < n.end; i++) {
			collision_surfaces.add(nodes_surfaces.get(i));
		}
		if (n.left != -1) {
			collision_tree(n.left,bb);
			collision_tree(n.right,bb);
		}
	}

	//--------------------------------------------------------------------------------------------------------------------
	private void create_tree() {
		assert(num_collision_surfaces != getSurfaces().size());

		num_collision_surfaces = getSurfaces().size();

		collision_surfaces.clear();
		nodes_surfaces.clear();
		nodes.clear();
				
			int[] s = new int[getSurfaces().size()];
			for (int i = 0; i < getSurfaces().size(); i++) s[i] = i;
			nodes.add(new Node());
			create_tree(s, getSurfaces().size(), 0);


	}

	//--------------------------------------------------------------------------------------------------------------------
	private void create_tree(int surfaces[], int num_surfaces, int node) {
		Node n = nodes.get(node);
		n.begin = 0;
		n.end = 0;
		n.left = -1;
		n.right = -1;

		//calculate bounding box
		n.bound_box.init();
		for (int i = 0; i < num_surfaces; i++) {
			n.bound_box.expand(getBoundBox(surfaces[i]));
		}

		//create leaf
		if (num_surfaces < 2) {
			{
				n.begin = nodes_surfaces.size();
				nodes_surfaces.add(surfaces[0]);
				n.end = nodes_surfaces.size();
				return;
			}
		}

		//create node
		int left = nodes.size(); nodes.add(new Node());
		int right = nodes.size(); nodes.add(new Node());
		Node n2 = nodes.get( node );
		n2.left = left;
		n2.right = right;

		int[] left_surfaces = new int[num_surfaces];
		int[] right_surfaces = new int[num_surfaces];

		//find split plane
		int left_num = 0, right_num = 0;
		// The planes are built from this centre before the loop below reuses the same scratch
		// vector for each surface's centre, so the order of these steps matters.
		n.bound_box.center(center);

		vec4 plane = null;
		{
			vec4[] planes = new vec4[3];
			planes[0] = new vec4(1.0f,0.0f,0.0f,-center.x);
			planes[1] = new vec4(0.0f,1.0f,0.0f,-center.y);
			planes[2] = new vec4(0.0f,0.0f,1.0f,-center.z);

			int max_difference = 1000000;
			for (int i = 0; i < 3; i++) {
				left_num = 0; right_num = 0;
				for (int j = 0; j < num_surfaces; j++) {
					int surface = surfaces[j];

					getBoundBox(surface).center(center);

					if (planes[i].Dot(center) < 0) {
					left_num++;
					} else {
					right_num++;
					}
				}
				int difference = Math.abs(left_num - right_num);
				if (max_difference > difference) {
					max_difference = difference;
					plane = planes[i];
				}
			}
		}

		//split surface
		left_num = 0; right_num = 0;
		for (int i = 0; i < num_surfaces; i++) {
			int surface = surfaces[i];

			getBoundBox(surface).center(center);

			if (plane.Dot(center) < 0.0f) {
				left_surfaces[left_num++] = surface;
			} else {
				right_surfaces[right_num++] = surface;
			}
		}

		//child nodes
		if (left_num != 0 && right_num != 0) {
			create_tree(left_surfaces,left_num,left);
			create_tree(right_surfaces,right_num,right);
		} else {
			//create leaf
			nodes.remove(nodes.size() - 1);
			nodes.remove(nodes.size() - 1);

			n2.begin = nodes_surfaces.size();
			for (int i = 0; i < num_surfaces; i++) {
				nodes_surfaces.add(surfaces[i]);
			}
			n2.end = nodes_surfaces.size();
			n2.left = -1;
			n2.right = -1;

		}
	}
	
	public void Update() {
	}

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
	 * After a query, returns the num-th hit surface index. If the surface count no longer matches
	 * the built tree, it returns num unchanged.
	 */
	public int getCollisionSurface(int num) {
		if (num_collision_surfaces != getSurfaces().size()) return num;
		return collision_surfaces.get(num);
	}

	public void setSurfaces(Vector<Surface> surfaces) {
		this.m_SurfacesVector = surfaces;
	}

	public Vector<Surface> getSurfaces() {
		return m_SurfacesVector;
	}

	@Override
	public int renderSurface(int surface) {
		return 0;
	}

	@Override
	public int renderSurface(int id, BoundSphere bs, int surface) {
		return 0;
	}

	/**
	 * Builds the surface's triangle tree on first use, then replaces collision_triangles with the
	 * triangles of every node whose box passes bb.inside. The assertion in create_tree(Surface)
	 * expects collision_triangles and nodes_triangles to be null on entry.
	 */
	public void getCollision(BoundBox bb, int surface) {
		Surface s = m_SurfacesVector.get(surface);

		//create tree if required
		if (s.nodes == null) create_tree(s);

		//recursive collisions
		s.num_collision_triangles = 0;
		s.collision_triangles.clear();
		collision_tree(s, 0,bb);

	}

	//--------------------------------------------------------------------------------------------------------------------
	private void collision_tree(Surface s, int node, BoundBox bb) {
		Node n = s.nodes.get(node);
		if (bb.inside(n.bound_box) == 0) return;

		for (int i = n.begin; i < n.end; i++) {
			Triangle t = s.nodes_triangles.get(i);
			// Adding at index num_collision_triangles is an append, because the list was cleared
			// and the counter was reset to 0 before the walk.
			s.collision_triangles.add(s.num_collision_triangles++, t);
		}

		if (n.left != -1) {
			collision_tree(s,n.left,bb);
			collision_tree(s,n.right,bb);
		}
	}


	//--------------------------------------------------------------------------------------------------------------------
	private void create_tree(Surface s) {
		assert(s.collision_triangles == null && s.nodes_triangles == null);
		s.collision_triangles = new Vector<Triangle>(s.num_triangles);
		s.nodes_triangles = new Vector<Triangle>(s.num_triangles);

		Vector<Triangle> t = new Vector<Triangle>(s.num_triangles);
		for (int i = 0; i < s.num_triangles; i++) t.add(i, s.triangles.get(i));

		Vector<Node> nodes = new Vector<Node>();//node bounding boxes
		nodes.add(new Node());

		//create tree
		
		int begin = 0;
		create_tree(s,nodes,t,s.num_triangles,0,begin);


		//copy nodes
		s.nodes = new Vector<Node>(nodes.size());
		for (int i = 0; i < nodes.size(); i++) s.nodes.add(i, nodes.get(i));
	}

	//--------------------------------------------------------------------------------------------------------------------
	private int create_tree(Surface s, Vector<Node> nodes, Vector<Triangle> triangles, int num_triangles, int node, int begin) {
		Node n = nodes.get(node);
		n.begin = 0;
		n.end = 0;
		n.left = -1;
		n.right = -1;

		//calculate bounding box
		n.bound_box.init();
		for (int i = 0; i < num_triangles; i++) {
			Triangle t = triangles.get(i);
			n.bound_box.expand(s.cvertex.get(t.cv0));
			n.bound_box.expand(s.cvertex.get(t.cv1));
			n.bound_box.expand(s.cvertex.get(t.cv2));
		}

		//create leaf
		if (num_triangles <= NUM_NODE_TRIANGLES) {
			n.begin = begin;
			n.end = begin+num_triangles;

			for (int i = n.begin; i < n.end; i++) s.nodes_triangles.add( i, triangles.get(i - n.begin));
			return n.end;
		}

		//create node
		int left = nodes.size(); nodes.add(new Node());
		int right = nodes.size(); nodes.add(new Node());
		Node n2 = nodes.get(node);
		n2.left = left;
		n2.right = right;

		Vector<Triangle> left_triagnles = new Vector<Triangle>(num_triangles);
		Vector<Triangle> right_triagnles = new Vector<Triangle>(num_triangles);

		//find split plane
		int left_num = 0, right_num = 0;

		// The split test uses triangle centroids, the corner sum divided by 3, against axis planes
		// through the node box centre, choosing the axis with the smallest imbalance as in the
		// surface tree.
		n2.bound_box.center(center);

		vec4 plane = null;
		{
			vec4[] planes = new vec4[3];
			planes[0] = new vec4(1.0f,0.0f,0.0f,-center.x);
			planes[1] = new vec4(0.0f,1.0f,0.0f,-center.y);
			planes[2] = new vec4(0.0f,0.0f,1.0f,-center.z);

			int max_difference = 1000000;
			for (int i = 0; i < 3; i++) {
				left_num = 0; right_num = 0;
				for (int j = 0; j < num_triangles; j++) {
					Triangle t = triangles.get(j);

					s.cvertex.get(t.cv0).Add( s.cvertex.get(t.cv1), tmpVec);
					tmpVec.Add(s.cvertex.get(t.cv2),tmpVec);
					tmpVec.Div(3.0f,center);

					if (planes[i].Dot(center) < 0) {
					left_num++;
					} else {
					right_num++;
					}
				}
				int difference = Math.abs(left_num - right_num);
				if (max_difference > difference) {
					max_difference = difference;
					plane = planes[i];
				}
			}
		}

		//split surface
		left_num = 0; right_num = 0;
		for (int i = 0; i < num_triangles; i++) {
			Triangle t = triangles.get(i);

			s.cvertex.get(t.cv0).Add( s.cvertex.get(t.cv1), tmpVec);
			tmpVec.Add(s.cvertex.get(t.cv2), tmpVec);
			tmpVec.Div(3.0f, center);

			if (plane.Dot(center) < 0.0f) {
				left_triagnles.add(left_num++, t);
			} else {
				right_triagnles.add( right_num++, t);
			}
		}

		//child nodes
		if (left_num == 0 || right_num == 0) {
			Triangle max_triangle = null;
			float max_edges_length = -MathUtils.INFINITY;
			for (int i = 0; i < num_triangles; i++) {
				Triangle t = triangles.get(i);

				s.cvertex.get(t.cv0).Sub(s.cvertex.get(t.cv1), tmpVec);
				float edges_length = tmpVec.Length();
				s.cvertex.get(t.cv1).Sub(s.cvertex.get(t.cv2), tmpVec);
				edges_length += tmpVec.Length();
				s.cvertex.get(t.cv2).Sub(s.cvertex.get(t.cv0), tmpVec);
				edges_length += tmpVec.Length();

				if (max_edges_length < edges_length) {
					max_triangle = t;
					max_edges_length = edges_length;
				}
			}
			if (left_num == 0) {
				left_triagnles.add(left_num++, max_triangle);
			
				int j = 0;
				for (int i = 0; i < right_num; i++) {
					if (right_triagnles.get(i) == max_triangle) continue;
					right_triagnles.set(j++, right_triagnles.get(i));
				}
				// Only the count shrinks; the stale last element stays in the list but lies beyond
				// right_num, and the recursion reads only the first right_num entries.
				right_num--;
			}
			if (right_num == 0) {
				right_triagnles.add(right_num++, max_triangle);
				
				int j = 0;
				for (int i = 0; i < left_num; i++) 
				{
					if (left_triagnles.get(i) == max_triangle) continue;
					left_triagnles.set(j++, left_triagnles.get(i));
				}
				left_num--;
			}	
		}	
		begin = create_tree(s,nodes,left_triagnles,left_num,left,begin);
		begin = create_tree(s,nodes,right_triagnles,right_num,right,begin);
		return begin;

	}

	/**
	 * After Load this counts the non-degenerate triangles from create_surface. After a query it
	 * counts the triangles gathered by that query.
	 */
	public int getNumCollisionTriangles(int s) {
		return m_SurfacesVector.get(s).num_collision_triangles;
	}

	public Vector<Triangle> getCollisionTriangles(int s) {
		return m_SurfacesVector.get(s).collision_triangles;
	}
}
