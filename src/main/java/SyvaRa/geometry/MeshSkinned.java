/*
 * Loads a skinned mesh from an Android raw resource read as little-endian binary, uploads its
 * surfaces to GL11 buffers and keeps per-bone pose state. load_smesh(String) opens the resource
 * twice. The first pass fills the base animation (skeleton and frames) and derives inverse frame-0
 * matrices. The second pass skips those bytes and reads the surfaces, which create_surface
 * compacts and gives per-bone bounds before CreateSurfaceVBO uploads them. setAnimation then
 * allocates per-bone arrays and computes offsets from frame 0; setFrame interpolates poses and
 * calcTotalMatrices combines them with the offsets, while renderSurface draws the vertex data as
 * uploaded. Scratch matrices and the scratch vector are static and shared by every instance.
 */
package SyvaRa.geometry;

import SyvaRa.GameApp.GameApp;
import SyvaRa.IO.LEDataInputStream;
import SyvaRa.geometry.structs.Animation;
import SyvaRa.geometry.structs.Bone;
import SyvaRa.geometry.structs.Frame;
import SyvaRa.geometry.structs.SSurface;
import SyvaRa.geometry.structs.SVertex;
import SyvaRa.geometry.structs.SurfaceBone;
import SyvaRa.geometry.structs.Weight;
import SyvaRa.math.MathUtils;
import SyvaRa.math.mat4;
import SyvaRa.math.vec3;

import java.io.DataInput;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.HashMap;
import java.util.Vector;

import static javax.microedition.khronos.opengles.GL10.GL_FLOAT;
import static javax.microedition.khronos.opengles.GL10.GL_NORMAL_ARRAY;
import static javax.microedition.khronos.opengles.GL10.GL_TEXTURE_2D;
import static javax.microedition.khronos.opengles.GL10.GL_TEXTURE_COORD_ARRAY;
import static javax.microedition.khronos.opengles.GL10.GL_TRIANGLES;
import static javax.microedition.khronos.opengles.GL10.GL_UNSIGNED_SHORT;
import static javax.microedition.khronos.opengles.GL10.GL_VERTEX_ARRAY;
import static javax.microedition.khronos.opengles.GL11.GL_ARRAY_BUFFER;
import static javax.microedition.khronos.opengles.GL11.GL_ELEMENT_ARRAY_BUFFER;
import static javax.microedition.khronos.opengles.GL11.GL_STATIC_DRAW;

public class MeshSkinned implements IBaseMesh
{
	HashMap<String, Animation> animations;

	/**
	 * Inverse of each bone's frame-0 transform, indexed by bone id; it is filled before any
	 * surface is read, because create_surface uses it to move vertices into bone space.
	 */
	Vector<mat4> bone_offset_transforms;

    /**
     * Surfaces in file order; create_surface appends and renderSurface indexes by position.
     */
    Vector<SSurface> surfaces;

	/**
	 * base_animation holds what the file provides; animation is the one last passed to
	 * setAnimation, whose bone count sizes frames and the three matrix arrays.
	 */
	private Animation base_animation;
	private Animation animation;
	/**
	 * Current pose per bone slot, written by setFrame and read by calcFrameMatrices.
	 */
	private Frame[] frames;

	private boolean m_IsAnimating;


	/**
	 * Static scratch matrices shared by every instance and overwritten by each call that uses
	 * them, so such calls must not overlap across threads.
	 */
	private static mat4 tmpTranslate = new mat4();
	private static mat4 tmpScale = new mat4();
	private static mat4 tmpRotate = new mat4();
	private static mat4 tmpMat = new mat4();
	private static mat4 tmpMat2 = new mat4();
	/**
	 * One matrix per bone slot: frameMatrices is the current pose, offsetMatrices the inverse of
	 * the frame-0 pose, and totalMatrices their product.
	 */
	private mat4[] frameMatrices;
	private mat4[] offsetMatrices;
	private mat4[] totalMatrices;

	/**
	 * Static scratch vector used by create_surface, shared like the matrices above.
	 */
	private static vec3 tmpVec = new vec3();
	/**
	 * Sized to the first surface's vertex count by setAnimation; its entries are left null.
	 */
	private vec3[] tmpVertices;


	/**
	 * The base animation is created first so that load_smesh has an Animation to fill.
	 */
	public MeshSkinned()
	{
		setBaseAnimation(new Animation());
		animations = new HashMap<String, Animation>();
		bone_offset_transforms = new Vector<mat4>();
		surfaces = new Vector<SSurface>();


		m_IsAnimating = true;
	}

    /**
     * The result of load is dropped, so a failed load shows only as missing surfaces or animation
     * data.
     */
    MeshSkinned(String name)
	{
        this();
        load(name);

	}

	public void SetIsAnimating(boolean isAnimating)
	{
		m_IsAnimating = isAnimating;
	}

	public boolean GetIsAnimating()
	{
		return m_IsAnimating;
	}

	/**
	 * A name without a ".3dm"/".3DM" suffix returns load_smesh's result (1 or 0); a name with that
	 * suffix returns 1 without reading anything.
	 */
	int load(String filename)
	{
		/* check extension */
		if (!filename.endsWith(".3dm") && !filename.endsWith(".3DM"))
			return this.load_smesh(filename);
		return 1;
	}


	/**
	 * Composes translate × (rotate × scale) for each slot from frames; frames and frameMatrices
	 * must already exist, which setAnimation ensures.
	 */
	public void calcFrameMatrices()
	{

          for(int i = 0; i < frames.length; i++) {

              MathUtils.translate(frames[i].xyz, tmpTranslate);

			  MathUtils.rotate3DM(frames[i].rot, tmpRotate);
			  MathUtils.scale(frames[i].scale, tmpScale);

			  tmpRotate.Mul(tmpScale, tmpMat);
			  tmpTranslate.Mul(tmpMat, frameMatrices[i]);
          }
	}

	/**
	 * Each total is pose × inverse frame-0 pose, so a bone still in its frame-0 pose gets the
	 * identity.
	 */
	public void calcTotalMatrices()
	{
          calcFrameMatrices();
          for(int i = 0; i < frames.length; i++) {
              frameMatrices[i].Mul(offsetMatrices[i], totalMatrices[i]);
          }
	}

	public void calcOffsetMatrices()
	{
          // Time 0 gives frame = floor(0) % n + 0 = 0, next frame 0 and k = 0, so frames holds
          // frame 0 exactly before it is inverted.
          setFrame(0, 0, animation.frames.size());
          calcFrameMatrices();
          for(int i = 0; i < frames.length; i++) {
              frameMatrices[i].GetInverseMatrix(offsetMatrices[i]);
          }
	}


	public void setAnimation(Animation new_animation)
	{
		this.animation = new_animation;
		// Per-bone arrays are sized from the new animation's bone count, with one mat4 per slot
		// for calcFrameMatrices to write into.
		frames = new Frame[new_animation.bones.size()];
		for(int i = 0; i < frames.length; i++) {
			frames[i] = new Frame();
		}
		// surfaces.get(0) throws when no surface exists, so setAnimation must follow at least one
		// create_surface call.
		tmpVertices = new vec3[surfaces.get(0).vertex.size()];

		offsetMatrices = new mat4[animation.bones.size()];
        frameMatrices = new mat4[animation.bones.size()];
        totalMatrices = new mat4[animation.bones.size()];
		for(int i = 0; i < animation.bones.size(); i++) {
			offsetMatrices[i] = new mat4();
			frameMatrices[i] = new mat4();
			totalMatrices[i] = new mat4();
		}

		// This must run after the arrays above exist, since setFrame and calcFrameMatrices write
		// into them.
		this.calcOffsetMatrices();

	}

	public int load_smesh(String MeshName)
	{
        InputStream is = null;
		LEDataInputStream dis = null;
        try {

            // Strips a four-character extension to get the raw resource name; a shorter name
            // throws, and the catch below turns that into 0.
            String mesh_path = MeshName.substring(0, MeshName.length() - 4);
			int MeshID = GameApp.GetApp().GetContext().getResources().
		              		getIdentifier(mesh_path, "raw", GameApp.GetApp().GetContext().getPackageName());

			is = GameApp.GetApp().GetContext().getResources().openRawResource( MeshID );


			if(is == null)
				return 0;

			dis = new LEDataInputStream(is);

			if(dis == null) {
				return 0;
			}


			// The first pass reads the header, skeleton and frames into the base animation; the
			// stream is closed afterwards, so the surfaces need a second open.
			if(this.load_smesh(dis, this.getBaseAnimation()) == 0)
			{
				is.close();
				return 0;
			}

            // Identity map from animation bone index to frame slot, which setFrame reads to place
            // each bone's pose.
            for (int i = 0; i < this.getBaseAnimation().bones.size(); i++)
			{
				this.getBaseAnimation().bones_id.add(i);
			}

            // setSize pads with nulls so that set(i) is legal, since Vector.set throws for an
            // index at or beyond the size.
            this.bone_offset_transforms.setSize(this.getBaseAnimation().bones.size());
            for (int i = 0; i < this.getBaseAnimation().bones.size(); i++) {

                // Same translate × (rotate × scale) as calcFrameMatrices, built from frame 0 and
                // inverted.
                Frame cur_frame = this.getBaseAnimation().frames.get(0)[i];
                mat4 offset_mat = new mat4();

				MathUtils.translate(cur_frame.xyz, tmpTranslate);
				MathUtils.rotate3DM(cur_frame.rot, tmpRotate);
				MathUtils.scale(cur_frame.scale, tmpScale);

				tmpRotate.Mul(tmpScale, tmpMat);
				tmpTranslate.Mul(tmpMat, tmpMat2);
				tmpMat2.GetInverseMatrix(offset_mat);

                bone_offset_transforms.set(i, offset_mat);
            }

            is.close();
        }
        catch(Exception e){
            e.printStackTrace();
            return 0;
        }


		/* reopen the resource to read the surfaces */
		try {

			String mesh_path = MeshName.substring(0, MeshName.length() - 4);
			int MeshID = GameApp.GetApp().GetContext().getResources().
					getIdentifier(mesh_path, "raw", GameApp.GetApp().GetContext().getPackageName());
			is = GameApp.GetApp().GetContext().getResources().openRawResource( MeshID );

			if(is == null)
				return 0;

			dis = new LEDataInputStream(is);

		} catch (Exception e) {
			e.printStackTrace();
		}


		/* skip header */
		byte[] tmpBuffer = new byte[128];

		try{
			dis.readFully(tmpBuffer, 0, 20);

			/* skip skeleton */
			int num_bones = dis.readInt();
			// The skipped layout matches load_smesh(DataInput): each bone is a 128-byte name plus
			// a 4-byte parent, and each frame has 10 floats (40 bytes) per bone. For example, 3
			// bones and 2 frames skip 396 and then 240 bytes.
			dis.skipBytes(num_bones * (128 + 4));

			/* skip frames */
			int num_frames = dis.readInt();
			dis.skipBytes(num_frames * num_bones * 40);

			/* Читаем данные меша*/
			int num_surfaces = dis.readInt();

			for(int i = 0; i < num_surfaces; i++)
			{
				SSurface s = new SSurface();

				dis.readFully(tmpBuffer, 0, 128);
				s.name = new String(tmpBuffer);
				// trim also drops the zero bytes that pad the 128-byte field, since they fall
				// below the space character.
				s.name = s.name.trim();
				// name of texture needed
                String tex_path = s.name.substring(0, s.name.length() - 4);
                // getIdentifier returns 0 when no drawable has that name, and that id is still
                // stored and registered.
                int tex_id = GameApp.GetApp().GetContext().getResources().
                             getIdentifier(tex_path, "drawable", GameApp.GetApp().GetContext().getPackageName());


				s.m_TextureId = tex_id;
				GameApp.GetApp().GetTexturesMgr().add(tex_path, tex_id);


				s.num_vertex =  dis.readInt();
				s.vertex = new Vector<SVertex>(s.num_vertex);


				for(int j = 0; j < s.num_vertex; j++)
				{
					SVertex v = new SVertex();
					s.vertex.add(v);

					v.xyz.x = dis.readFloat();
					v.xyz.y = dis.readFloat();
					// The Z of both position and normal is negated, like the frame translation Z
					// in load_smesh(DataInput); rotations are read unchanged.
					v.xyz.z = -dis.readFloat();

					v.normal.x = dis.readFloat();
					v.normal.y = dis.readFloat();
					v.normal.z = -dis.readFloat();


					// All four floats are read to keep the stream in step; only x and y are
					// uploaded by CreateSurfaceVBO.
					v.texcoord.x = dis.readFloat();
					v.texcoord.y = dis.readFloat();
					v.texcoord.z = dis.readFloat();
					v.texcoord.w = dis.readFloat();



					v.num_weights =  dis.readInt();


					// Always fills four weight slots; slots beyond num_weights get bone 0 with
					// weight 0. Only the first four are kept; further pairs are skipped.
					for(int k = 0; k < 4; k++)
					{
						if(k < v.num_weights)
						{
							v.weights[k].bone =  dis.readInt();
							v.weights[k].weight = dis.readFloat();
						}
						else
						{
							v.weights[k].bone = 0;
							v.weights[k].weight = 0.0f;
						}
					}
					// Each extra pair is an int bone and a float weight, 8 bytes, so 6 weights
					// skip 16 bytes; the clamp keeps create_surface within weights[0..3].
					if(v.num_weights > 4)
					{
						dis.skipBytes((v.num_weights - 4) * 8);
						v.num_weights = 4;
					}

				}
				s.num_triangles =  dis.readInt();
				s.triangles = new Vector<Triangle>(s.num_triangles);

				for(int j = 0; j < s.num_triangles; j++)
				{
					Triangle t = new Triangle();

					// These ints are later narrowed to 16-bit unsigned shorts, so each index must
					// be below 65536.
					t.v0 =  dis.readInt();
					t.v1 =  dis.readInt();
					t.v2 =  dis.readInt();

					s.triangles.add(t);
				}
				// create_surface compacts the triangles, builds per-bone bounds and appends the
				// surface, so surfaces keeps file order.
				this.create_surface(s);
			}

            InitBuffersVBO();

            // This comes last because setAnimation reads surfaces.get(0) and computes offsets from
            // frame 0 of the base animation.
            this.setAnimation(this.base_animation);

			is.close();

		}
		catch(Exception e){
			// Surfaces added before a failure in this pass stay in the mesh.
			System.out.printf("[ERROR]: %s\n", MeshName);
			return 0;
		}
		return 1;

	}

	public void InitBuffersVBO()
	{
		for(int i = 0; i < this.getNumSurfaces(); i++)
		{
			CreateSurfaceVBO(i);
		}
	}

	/**
	 * Uploads four tightly packed buffers per surface: positions and normals as 3 floats,
	 * texcoords as 2 floats, indices as unsigned shorts. renderSurface relies on this layout with
	 * stride 0.
	 */
	void CreateSurfaceVBO(int surfaceId)
	{
		SSurface s = this.getSurfaces().get(surfaceId);




		//generate dem buffers 4 positions, normals and texcoordinates
        GameApp.GetApp().GetGL11().glGenBuffers(1,s.pos_vbo, 0);
        GameApp.GetApp().GetGL11().glGenBuffers(1,s.norm_vbo, 0);
        GameApp.GetApp().GetGL11().glGenBuffers(1,s.texcoord_vbo, 0);

        GameApp.GetApp().GetGL11().glGenBuffers(1,s.index_vbo, 0);


        //Заполняем буфер вершин
        GameApp.GetApp().GetGL11().glBindBuffer(GL_ARRAY_BUFFER, s.pos_vbo[0]);
		//bind buffers, fill'em and unbind


		ByteBuffer vbb = ByteBuffer.allocateDirect(s.vertex.size() * 12 * 4);
		// Native order is needed because GL reads the raw bytes of the direct buffer.
		vbb.order(ByteOrder.nativeOrder());
		FloatBuffer fBuff = vbb.asFloatBuffer();
		for (int i = 0; i < s.vertex.size(); i++)
		{
			SVertex v = s.vertex.get(i);
			fBuff.put(v.xyz.x);
			fBuff.put(v.xyz.y);
			fBuff.put(v.xyz.z);
		}
		// Rewinding resets the position to 0 so that glBufferData reads from the first float
		// instead of the end.
		fBuff.rewind();

        // The upload is count × 3 floats × 4 bytes; for example, 100 vertices give 1200 bytes.
        GameApp.GetApp().GetGL11().glBufferData(GL_ARRAY_BUFFER, s.vertex.size() * 3 * 4, fBuff, GL_STATIC_DRAW);
        GameApp.GetApp().GetGL11().glBindBuffer(GL_ARRAY_BUFFER,0);


        //Заполняем буфер нормалей
        GameApp.GetApp().GetGL11().glBindBuffer(GL_ARRAY_BUFFER, s.norm_vbo[0]);
		ByteBuffer nbb = ByteBuffer.allocateDirect(s.vertex.size() * 12 * 4);
		nbb.order(ByteOrder.nativeOrder());
		FloatBuffer fBuffn = nbb.asFloatBuffer();
		for (int i = 0; i < s.vertex.size(); i++)
		{
			SVertex v = s.vertex.get(i);
			fBuffn.put(v.normal.x);
			fBuffn.put(v.normal.y);
			fBuffn.put(v.normal.z);
		}
		fBuffn.rewind();


        GameApp.GetApp().GetGL11().glBufferData(GL_ARRAY_BUFFER, s.vertex.size() * 3 * 4, fBuffn, GL_STATIC_DRAW);
        GameApp.GetApp().GetGL11().glBindBuffer(GL_ARRAY_BUFFER,0);

        //Заполняем буфер текстурных координат
        GameApp.GetApp().GetGL11().glBindBuffer(GL_ARRAY_BUFFER, s.texcoord_vbo[0]);
		ByteBuffer uvbb = ByteBuffer.allocateDirect(s.vertex.size() * 8 * 4);
		uvbb.order(ByteOrder.nativeOrder());
		FloatBuffer fBuffuv = uvbb.asFloatBuffer();
		for (int i = 0; i < s.vertex.size(); i++)
		{
			SVertex v = s.vertex.get(i);
			fBuffuv.put(v.texcoord.x);
			fBuffuv.put(v.texcoord.y);
		}
		fBuffuv.rewind();

        // 2 floats × 4 bytes per vertex, so 100 vertices give 800 bytes.
        GameApp.GetApp().GetGL11().glBufferData(GL_ARRAY_BUFFER, s.vertex.size() * 2 * 4, fBuffuv, GL_STATIC_DRAW);
        GameApp.GetApp().GetGL11().glBindBuffer(GL_ARRAY_BUFFER,0);

        //Заполняем индексы треугольников
        ByteBuffer ibb = ByteBuffer.allocateDirect(s.triangles.size() * 3 * 2);
		ibb.order(ByteOrder.nativeOrder());
		ShortBuffer iBuffer = ibb.asShortBuffer();
		// Writes the num_triangles triangles that create_surface kept; slots beyond them up to
		// triangles.size() stay zero from allocateDirect, and both the upload and the draw count
		// use triangles.size().
		for (int i = 0; i < s.num_triangles; i++)
		{
			iBuffer.put((short)s.triangles.get(i).v0);
			iBuffer.put((short)s.triangles.get(i).v1);
			iBuffer.put((short)s.triangles.get(i).v2);
		}
		iBuffer.rewind();


        GameApp.GetApp().GetGL11().glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, s.index_vbo[0]);
        GameApp.GetApp().GetGL11().glBufferData(GL_ELEMENT_ARRAY_BUFFER, s.triangles.size() * 3 * 2, iBuffer, GL_STATIC_DRAW);
        GameApp.GetApp().GetGL11().glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, 0);

	}

	public Vector<SSurface> getSurfaces()
	{
		return this.surfaces;
	}


	void create_surface(SSurface surface)
	{
		int i, j, k;

		surface.num_cvertex = surface.num_vertex;
		surface.cvertex = null;

		// Compacts in place: each triangle is copied into the write slot, which only advances when
		// all three indices differ. For example, (0,1,2),(3,3,4),(5,6,7): slot 1 first gets
		// (3,3,4) and is then overwritten by (5,6,7), so num_triangles becomes 2 while the Vector
		// keeps 3 entries.
		int num_optimized_triangles = 0;
		for(i = 0; i < surface.num_triangles; i++)
		{
			Triangle t = surface.triangles.get(num_optimized_triangles);

			t.v0 = surface.triangles.get(i).v0;
			t.v1 = surface.triangles.get(i).v1;
			t.v2 = surface.triangles.get(i).v2;
			t.cv0 = t.v0;
			// cv1 and cv2 take v2 and v1, so the cv triple has the reversed winding; the buffers
			// use v0..v2.
			t.cv1 = t.v2;
			t.cv2 = t.v1;


			if((t.cv0 != t.cv1) && (t.cv1 != t.cv2) && (t.cv2 != t.cv0))
				num_optimized_triangles++;
		}
		surface.num_triangles = num_optimized_triangles;

		// Each weighted bone's inverse frame-0 matrix moves the vertex into bone space and grows
		// that bone's box in surface.bones; a SurfaceBone is added the first time a bone id
		// appears.
		for(i = 0; i < surface.num_vertex; i++)
		{
			SVertex v = surface.vertex.get(i);

	    	// Only the first num_weights slots count, so zero-filled padding never adds bone 0; a
	    	// listed weight of 0 still counts.
	    	for(j = 0; j < v.num_weights; j++)
			{
			    Weight w = v.weights[j];

			    for(k = 0; k < surface.bones.size(); k++)
				{
			    	if(surface.bones.get(k).bone == w.bone)
					{
				          // w.bone indexes bone_offset_transforms directly, so an id at or above
				          // the bone count throws, and load_smesh returns 0.
				          this.bone_offset_transforms.get(w.bone).Mul(v.xyz, tmpVec);
						surface.bones.get(k).bound_box.expand(tmpVec);
				        break;
				  }
			}
			// k equals the size only when the search ended without a break, meaning this bone has
			// no entry yet.
			if(k == surface.bones.size())
			{
			    SurfaceBone sb = new SurfaceBone();
			    sb.bone = w.bone;
				this.bone_offset_transforms.get(w.bone).Mul(v.xyz, tmpVec);
			    sb.bound_box.expand(tmpVec);
			    surface.bones.add(sb);
			  }
		}
	}

		surfaces.add(surface);
}

	/**
	 * Fills animation with the skeleton and every frame. Returns 0 for a null stream, bone or
	 * frame counts below 1, or any read error; on an error, bones and frames already added stay in
	 * animation.
	 */
	int load_smesh(DataInput is, Animation animation)
	{
		if(is == null)
			return 0;

		try {
			/* skip header */
			byte[] tmpBuffer = new byte[128];

			is.readFully(tmpBuffer, 0, 20);

			animation.name = "test";
			/* read bones info */
			int num_bones = is.readInt();

			if(num_bones < 1)
				return 0;

		    for(int i = 0; i < num_bones; i++)
			{
				Bone b= new Bone();
				is.readFully(tmpBuffer, 0, 128);
				b.name = new String(tmpBuffer);
				b.name = b.name.trim();

				b.parent = is.readInt();

				animation.bones.add(b);

		    }
		    /* build hierarchy */
		    for(int i = 0; i < animation.bones.size(); i++)
			{
		    	Bone b = animation.bones.get(i);

				// -1 marks a root; any other parent must be a valid index or get throws, which
				// returns 0. Links are built only after all bones are read, so a parent may come
				// after its child.
				if(b.parent != -1)
					animation.bones.get(b.parent).childs.add(i);
		    }

		    /* read frames info */
			int num_frames = is.readInt();

			if(num_frames < 1)
			{
				// Bones read above are dropped before returning 0; frames is left untouched.
				animation.bones.clear();

		        return 0;
		      }

		    for(int i = 0; i < num_frames; i++)
			{
		    	// Each bone's frame is 10 floats (40 bytes): translation 3, rotation 4 and scale
		    	// 3.
		    	animation.frames.add(new Frame[animation.bones.size()]);

		    	for(int j = 0; j < animation.bones.size(); j++)
				{
		    	      Frame f = new Frame();
					f.xyz.x = is.readFloat();
					f.xyz.y = is.readFloat();
					f.xyz.z = -is.readFloat();


					f.rot.x = is.readFloat();
					f.rot.y = is.readFloat();
					f.rot.z = is.readFloat();
					f.rot.w = is.readFloat();

					f.scale.x = is.readFloat();
					f.scale.y = is.readFloat();
					f.scale.z = is.readFloat();

					animation.frames.get(i)[j] = f;
		    }

		  }

		    return 1;
		}
		catch (Exception e)
		{
			return 0;
		}
}
	@Override
	public void bind() {

	}

	@Override
	public int renderSurface(int surfaceID) {
		SSurface s = this.surfaces.get(surfaceID);
		// Returns 0 either way; a surface whose position or index buffer name is 0 (never
		// generated) is skipped.
		if(s.pos_vbo[0] == 0 || s.index_vbo[0] == 0)
			return 0;

        GameApp.GetApp().GetGL11().glEnable(GL_TEXTURE_2D);
        GameApp.GetApp().GetTexturesMgr().setTexture(s.m_TextureId);


            GameApp.GetApp().GetGL11().glBindBuffer(GL_ARRAY_BUFFER, s.pos_vbo[0]);
            // With a buffer bound, the last argument is a byte offset into it; offset 0 with
            // stride 0 matches the tightly packed data.
            GameApp.GetApp().GetGL11().glVertexPointer(3, GL_FLOAT, 0, 0);
            GameApp.GetApp().GetGL11().glEnableClientState(GL_VERTEX_ARRAY);

            GameApp.GetApp().GetGL11().glBindBuffer(GL_ARRAY_BUFFER, s.norm_vbo[0]);
            GameApp.GetApp().GetGL11().glNormalPointer(GL_FLOAT, 0, 0);
            GameApp.GetApp().GetGL11().glEnableClientState(GL_NORMAL_ARRAY);

            GameApp.GetApp().GetGL11().glBindBuffer(GL_ARRAY_BUFFER, s.texcoord_vbo[0]);
            GameApp.GetApp().GetGL11().glTexCoordPointer(2, GL_FLOAT, 0, 0);
            GameApp.GetApp().GetGL11().glEnableClientState(GL_TEXTURE_COORD_ARRAY);

            GameApp.GetApp().GetGL11().glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, s.index_vbo[0]);

            // Draws triangles.size() × 3 unsigned-short indices from offset 0 of the bound element
            // buffer.
            GameApp.GetApp().GetGL11().glDrawElements(GL_TRIANGLES, s.triangles.size()* 3, GL_UNSIGNED_SHORT, 0);
            GameApp.GetApp().GetGL11().glDisableClientState(GL_TEXTURE_COORD_ARRAY);
            GameApp.GetApp().GetGL11().glDisableClientState(GL_VERTEX_ARRAY);
            GameApp.GetApp().GetGL11().glDisableClientState(GL_NORMAL_ARRAY);
            // Unbinding returns later pointer calls to client memory instead of these buffers.
            GameApp.GetApp().GetGL11().glBindBuffer(GL_ARRAY_BUFFER, 0);
            GameApp.GetApp().GetGL11().glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, 0);

		return 0;
	}


	@Override
	public void disable() {

	}

	@Override
	public void enable() {

	}



	@Override
	public float getBoneTransforms(int surfaceID) {
		return 0;
	}




	@Override
	public int renderSurface(int altMaterial, BoundSphere boundSphere,
			int surface) {
		return 0;
	}


	@Override
	public BoundBox getBoundBox(int num) {
		return null;
	}

	@Override
	public int getNumBoneTransforms(int a) {
		return 0;
	}

	@Override
	public int getNumSurfaces() {
		return this.surfaces.size();
	}

	@Override
	public int getNumTriangles(int num) {
		return 0;
	}

	@Override
	public boolean HasAlphaChannel(int num) {
		return false;
	}




	@Override
	public void unbind() {

	}

    /**
     * Clamps the range to valid frames: to < 0 means through the last frame, and to ≤ from becomes
     * from + 1, so the modulo below never divides by zero.
     */
    public void setFrame(float time, int from, int to)
    {
      if(from < 0)
        from = 0;
      if(to < 0)
        to = this.animation.frames.size() ;

      if(from >= this.animation.frames.size())
        from = this.animation.frames.size() - 1;
      if(to > this.animation.frames.size())
        to = this.animation.frames.size();

      if(to <= from) to = from + 1;

      if(this.frames.length > 0 && this.animation.frames.size() > 0)
	  {
	    int i;
	    float k;
	    // A negative time snaps to frame from, because lerp and slerp with k = 1 yield the target.
	    if(time < 0)
	    {
	    	Frame[]  frames_1 = this.animation.frames.get(from);
	      k = 1.0f;
	      for(i = 0; i < this.animation .bones.size(); i++)
		  {
	          // bones_id maps the animation's bone i to a slot in frames; -1 leaves that slot
	          // unchanged.
	          int id = this.animation .bones_id.get(i);
	          if(id == -1)
	          {
	            continue;
	          }

	        MathUtils.lerp(frames[id].xyz, frames_1[i].xyz, k, frames[id].xyz);
			MathUtils.slerp(frames[id].rot, frames_1[i].rot, k, frames[id].rot);
			MathUtils.lerp(frames[id].scale, frames_1[i].scale, k, frames[id].scale);
	      }
	      return;
	    }

	    // For example, with from 0 and to 10, time 12.25 gives frame 2, next frame 3 and k = 0.25.
	    // Time 9.5 gives frame 9 and next frame 10 % 10 = 0, so playback loops back to from.
	    int	frame = (int)Math.floor(time) % (to - from) + from;
	    int	frame_next = (int) Math.ceil(time) % (to - from) + from;
		Frame[] frames_0 = this.animation.frames.get(frame);
		Frame[] frames_1 = this.animation.frames.get(frame_next);

	    k = time - (float)Math.floor(time);
	    for(i = 0; i < this.animation .bones.size(); i++)
	    {
	        int id = this.animation .bones_id.get(i);
	        if(id == -1)
	        {
	          continue;
	        }

	        MathUtils.lerp(frames_0[i].xyz, frames_1[i].xyz, k, frames[id].xyz);
			MathUtils.slerp(frames_0[i].rot, frames_1[i].rot, k, frames[id].rot);
			MathUtils.lerp(frames_0[i].scale, frames_1[i].scale, k, frames[id].scale);
      }
    }

  }

	/**
	 * Draws every surface in order through renderSurface.
	 */
	public void Render()
	{
		for (int i = 0; i < this.getNumSurfaces() ; i++)
		{
			this.renderSurface(i);
		}
	}

	public void setBaseAnimation(Animation base_animation) {
		this.base_animation = base_animation;
	}

	public Animation getBaseAnimation() {
		return this.base_animation;
	}

	public int getNumFrames() {
		// Reports 0 frames when no base animation is set.
		return this.base_animation == null ? 0 : this.base_animation.frames.size();
	}


}
