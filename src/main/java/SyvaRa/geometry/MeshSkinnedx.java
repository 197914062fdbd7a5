/*
 * Loads a skinned mesh from an Android raw resource and prepares it for drawing with OpenGL ES 1.1
 * fixed-point arrays. The file is a 20-byte header, then bone names and parent indices, then a
 * translation, rotation and scale key per bone per frame, then surfaces with weighted vertices and
 * triangles. load_smesh(String) reads the resource twice. The first pass fills the base animation
 * and the inverse frame-0 bone transforms. The second pass skips the bone and frame blocks, builds
 * the surfaces, creates their buffers, calls setAnimation, and then precomputes one skinned vertex
 * buffer per frame. At draw time, setFrame2 picks the frame index, stored in the static
 * activeAnimBuffer, and Render draws that precomputed buffer for each surface.
 */
package SyvaRa.geometry;

import SyvaRa.Core.FixedPointUtils;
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

import android.os.SystemClock;
import android.util.Log;

import java.io.DataInput;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.HashMap;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL11;

public class MeshSkinnedx implements IBaseMesh
{
	private static final String TAG = "MeshSkinnedx";
	private Animation base_animation;			// base animation
	/**
	 * Surfaces in file order, appended only by create_surface; the surface ids passed to the
	 * render methods index this vector.
	 */
	Vector<SSurface> surfaces;
	/**
	 * Inverse of each bone's frame-0 transform, indexed by bone number; create_surface uses it to
	 * put vertices into bone space for the per-bone bounding boxes.
	 */
	Vector<mat4> bone_offset_transforms;
	private Animation animation;				// current animation
	/**
	 * Working pose with one entry per bone of the current animation; setFrame and
	 * calcAnimationBuffers write it, and calcFrameMatrices reads it.
	 */
	private Frame[] frames;						// animation frames
	/**
	 * Inverse of the frame-0 pose per bone, computed once by calcOffsetMatrices.
	 */
	private mat4[] offsetMatrices;
	private mat4[] frameMatrices;
	/**
	 * frameMatrices[i] times offsetMatrices[i], which takes a loaded vertex to its position in the
	 * current pose.
	 */
	private mat4[] totalMatrices;
	HashMap<String, Animation> animations;
	private vec3[] tmpVertices;
	/**
	 * Static scratch objects shared by every instance, so the methods that use them must not run
	 * at the same time on different threads.
	 */
	private static mat4 tmpTranslate = new mat4();
	private static mat4 tmpScale = new mat4();
	private static mat4 tmpRotate = new mat4();
	private static mat4 tmpMat = new mat4();
	private static mat4 tmpMat2 = new mat4();
	private static vec3 tmpVec = new vec3();
    boolean m_bRenderVB0 = false;
    int ind = 0;
    /**
     * Fractional frame position advanced by setFrame2; its integer part is the frame to show.
     */
    public float m_fFrameMeter = 0;
    float m_fAnimTime = 0;
	private boolean m_IsAnimating;
	/**
	 * Time in seconds at which setFrame2 last advanced; 0 means it has not started yet.
	 */
	float m_dTime = 0;
    /**
     * Static, so every instance draws the same frame index; renderSurface2 uses it to index each
     * surface's precalcBuffers.
     */
    public static int activeAnimBuffer = 0;
	int iFrame = 0;

	/**
	 * The base animation starts empty and is filled later by load_smesh.
	 */
	public MeshSkinnedx ()
	{
		this.setBaseAnimation(new Animation());
		this.animations = new HashMap<String, Animation>();
		this.bone_offset_transforms = new Vector<mat4>();
		this.surfaces = new Vector<SSurface>();
		m_IsAnimating = true;
	}

    /**
     * Loads the named resource at once; the value returned by load is not kept here.
     */
    MeshSkinnedx(String name)
    {
    	this();
    	this.load(name);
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
	 * Names ending in .3dm return 1 without reading anything; every other name goes to load_smesh,
	 * which returns 1 on success and 0 on failure.
	 */
	int load(String name)
	{
		if (name.endsWith(".3dm") || name.endsWith(".3DM"))
		{
			return 1;
		}
		else
			return load_smesh(name);
	}




	/**
	 * Builds each bone matrix as T * (R * S), so a point is scaled first, then rotated, then
	 * translated; setAnimation must have sized frames and frameMatrices first.
	 */
	public void calcFrameMatrices ()
	{
		for (int i=0;i<this.frames.length;i++)
		{
			MathUtils.translate(this.frames[i].xyz, tmpTranslate);
			MathUtils.rotate3DM(this.frames[i].rot, tmpRotate);
			MathUtils.scale(this.frames[i].scale, tmpScale);
			tmpRotate.Mul(tmpScale, tmpMat);
			tmpTranslate.Mul(tmpMat, this.frameMatrices[i]);
		}
	}

	/**
	 * For each animation frame, poses the skeleton and skins every vertex of every surface, adding
	 * one buffer per frame, so precalcBuffers.get(n) holds frame n.
	 */
	public void calcAnimationBuffers ()
	{
        // Clearing first makes a repeated call replace the stored buffers instead of appending a
        // second set after them.
        for (int si=0;si<surfaces.size();si++)
        {
            SSurface s = surfaces.get(si);
            if (s.precalcBuffers == null)
                s.precalcBuffers = new Vector<IntBuffer>();
            s.precalcBuffers.clear();
        }
		for (int i=0;i<this.animation.frames.size(); i++)
		{
			// Copies frame i's keys into the working pose, so calcTotalMatrices below poses the
			// skeleton at exactly that frame.
			Frame[] animFrames = this.animation.frames.get(i);
			for (int j=0; j<animFrames.length; j++)
			{
				animFrames[j].xyz.CloneTo(this.frames[j].xyz);
				animFrames[j].rot.CloneTo(this.frames[j].rot);
				animFrames[j].scale.CloneTo(this.frames[j].scale);
			}
			calcTotalMatrices();
			for (int si=0;si<surfaces.size();si++)
			{
				SSurface s = surfaces.get(si);
				for (int k=0;k<s.vertex.size();k++)
				{
					// A new vector for each vertex is needed because tmpVertices keeps the
					// reference; a shared object would make every entry the same point.
					vec3 res = new vec3();
					// All four slots are summed, and unused slots hold bone 0 with weight 0, so
					// they add nothing. For example, weights of 0.7 on bone 2 and 0.3 on bone 5
					// give 0.7*M2*v + 0.3*M5*v.
					for (int w=0;w<4;w++)
					{
						// The bone number read from the file must be below the animation's bone
						// count, or this index is out of range.
						mat4 totalM = totalMatrices[s.vertex.get(k).weights[w].bone];
						totalM.Mul(s.vertex.get(k).xyz, tmpVec);
						tmpVec.Mul(s.vertex.get(k).weights[w].weight, tmpVec);
						res.Add(tmpVec, res);
					}
					s.tmpVertices[k] = res;
				}
	            ByteBuffer vbb = ByteBuffer.allocateDirect(s.vertex.size()*12 * 4);
	            // Direct buffers in native byte order are what the GL pointer calls expect.
	            vbb.order(ByteOrder.nativeOrder());
	            IntBuffer buff = vbb.asIntBuffer();
				for (int j =0;j<s.vertex.size();j++)
				{
					vec3 v = s.tmpVertices[j];
                    // Stored as fixed-point ints because renderSurface2 passes this buffer with
                    // GL_FIXED and three components per vertex.
                    buff.put(FixedPointUtils.toFixed(v.x));
                    buff.put(FixedPointUtils.toFixed(v.y));
                    buff.put(FixedPointUtils.toFixed(v.z));
				}            
	            // Resetting to 0 makes GL read from the first vertex rather than from the end of
	            // the writes.
	            buff.position(0);
	            s.precalcBuffers.add(buff);
			}    
		}	
	}
	
	/**
	 * Because offsetMatrices hold the inverse of the frame-0 pose, at frame 0 the product is the
	 * identity and vertices stay where they were loaded.
	 */
	public void calcTotalMatrices ()
	{
		this.calcFrameMatrices();
		for (int i=0;i<this.frames.length;i++)
			this.frameMatrices[i].Mul(this.offsetMatrices[i], this.totalMatrices[i]);
	}
	
	/**
	 * With time 0, setFrame takes floor(0) and ceil(0), both frame 0, with an interpolation factor
	 * of 0, so the working pose is exactly frame 0 before it is inverted.
	 */
	public void calcOffsetMatrices ()
	{
		this.setFrame(0.0f, 0, this.animation.frames.size());
		calcFrameMatrices();
		for (int i=0; i<this.frames.length; i++)
			this.frameMatrices[i].GetInverseMatrix(offsetMatrices[i]);

	}
	
	/**
	 * Sizes every per-bone array by the new animation's bone count and each surface's tmpVertices
	 * by its vertex count, so it must run after the surfaces exist. It ends in calcOffsetMatrices,
	 * which needs at least one frame.
	 */
	public void setAnimation (Animation anim)
	{
		this.animation = anim;
		this.frames = new Frame[this.animation.bones.size()];
		for (int i=0;i<this.frames.length;i++)
			this.frames[i] = new Frame();
		for (int i=0;i<this.surfaces.size();i++)
			this.surfaces.get(i).tmpVertices = new vec3[(this.surfaces.get(i).vertex.size())];
		offsetMatrices = new mat4[this.animation.bones.size()];
		frameMatrices = new mat4[this.animation.bones.size()];
		totalMatrices = new mat4[this.animation.bones.size()];
		for (int i=0; i<this.animation.bones.size(); i++)
		{
			offsetMatrices[i] = new mat4();
			frameMatrices[i] = new mat4();
			totalMatrices[i] = new mat4();
		}
		this.calcOffsetMatrices();		
	}
	
	/**
	 * Returns 1 after both passes and the precalculation succeed, and 0 if either parse fails.
	 */
	public int load_smesh(String meshName)
	{
		byte[] tmpBuffer;
		int num_bones, num_surfaces, num_frames;
		InputStream is = null;
		LEDataInputStream dis = null;
		try
		{
			int MeshID;
			// The last four characters are dropped to form the raw resource name; for example,
			// "hero.abc" looks up "hero".
			String resName = meshName.substring(0, meshName.length()-4);
			MeshID = GameApp.GetApp().GetContext().getResources().getIdentifier(resName, "raw", GameApp
							.GetApp().GetContext().getPackageName());
			is = GameApp.GetApp().GetContext().getResources()
					.openRawResource(MeshID);
			if (is == null) return 0;

			dis = new LEDataInputStream(is);

			if (dis == null) return 0;
			// The first pass parses bones and frames into the base animation; if it returns 0, the
			// stream is closed and loading stops.
			if (load_smesh(dis,this.getBaseAnimation()) == 0) { is.close(); return 0; }
			// Maps animation bone i to working frame i one to one; setFrame skips entries equal to
			// -1.
			for (int i=0;i<this.getBaseAnimation().bones.size();i++)
				this.getBaseAnimation().bones_id.add(Integer.valueOf(i));
			// setSize first, so that set(i, ...) below can place each matrix at its bone number.
			this.bone_offset_transforms.setSize(this.getBaseAnimation().bones.size());
			for (int i=0;i<this.getBaseAnimation().bones.size();i++)
			{
				// Same T * (R * S) composition as calcFrameMatrices, then inverted, so a frame-0
				// posed point maps back into the bone's local space.
				Frame frame = this.getBaseAnimation().frames.get(0)[i];
				mat4 newMat = new mat4();
				MathUtils.translate(frame.xyz, tmpTranslate);
				MathUtils.rotate3DM(frame.rot, tmpRotate);
				MathUtils.scale(frame.scale, tmpScale);
				tmpRotate.Mul(tmpScale, tmpMat);
				tmpTranslate.Mul(tmpMat, tmpMat2);
				tmpMat2.GetInverseMatrix(newMat);
				this.bone_offset_transforms.set(i, newMat);
			}
			is.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return 0;
		}			
		// load surfaces
		try
		{
			int MeshID;
			// The resource is opened again because the first pass has already read past the
			// surface data.
			String resName = meshName.substring(0, meshName.length()-4);
			MeshID = GameApp.GetApp().GetContext().getResources().getIdentifier(resName, "raw", GameApp
							.GetApp().GetContext().getPackageName());
			is = GameApp.GetApp().GetContext().getResources()
					.openRawResource(MeshID);
			if (is == null) return 0;

			dis = new LEDataInputStream(is);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		tmpBuffer = new byte[128];
		try
		{
			// Skips the same 20-byte header that the other parser skips.
			dis.readFully(tmpBuffer,0,5*4);
			num_bones = dis.readInt();
			// Each bone record is a 128-byte name and a 4-byte parent index, 132 bytes in all.
			dis.skipBytes(num_bones*(32*4+4));
			num_frames = dis.readInt();
			// Each key is 10 floats (3 translation, 4 rotation, 3 scale), 40 bytes; 20 bones over
			// 30 frames skip 24000 bytes.
			dis.skipBytes(num_bones*(10*4)*num_frames);
			// surfaces
			num_surfaces = dis.readInt();
			for (int i=0;i<num_surfaces;i++)
			{
				SSurface s = new SSurface();
				dis.readFully(tmpBuffer,0,128);
				s.name = new String(tmpBuffer);
				// trim removes every char up to a space, which includes the zero bytes padding the
				// 128-byte name.
				s.name = s.name.trim();
				// The texture is the drawable whose name is the surface name minus its last four
				// characters, and it is registered with the texture manager under that name.
				String resTexName = s.name.substring(0, s.name.length()-4);
				int resID = GameApp.GetApp().GetContext().getResources().getIdentifier(resTexName, "drawable", GameApp
						.GetApp().GetContext().getPackageName());
				s.m_TextureId = resID;
				GameApp.GetApp().GetTexturesMgr().add(resTexName, resID);
				// vertices
				s.num_vertex = dis.readInt();
				s.vertex = new Vector<SVertex>(s.num_vertex);
				for (int j=0;j<s.num_vertex;j++)
				{
					SVertex v = new SVertex();
					s.vertex.add(v);
					v.xyz.x = dis.readFloat();
					v.xyz.y = dis.readFloat();
					// Position z and normal z are negated, matching the negated z of the frame
					// translations.
					v.xyz.z = -dis.readFloat();
					v.normal.x = dis.readFloat();
					v.normal.y = dis.readFloat();
					v.normal.z = -dis.readFloat();
					v.texcoord.x = dis.readFloat();
					v.texcoord.y = dis.readFloat();
					v.texcoord.z = dis.readFloat();
					v.texcoord.w = dis.readFloat();
					v.num_weights = dis.readInt();
					// The weights array has four slots; slots past num_weights get bone 0 and
					// weight 0, which the skinning loops rely on.
					for (int k=0;k<4;k++)
					{
						if (k<v.num_weights)
						{
							v.weights[k].bone = dis.readInt();
							v.weights[k].weight = dis.readFloat();
							boolean found = false;
							// A linear search keeps bone_Indices a list of the distinct bones this
							// surface uses.
							for (int ii=0;ii<s.bone_Indices.size();ii++)
							{
								if (s.bone_Indices.get(ii).intValue() == v.weights[k].bone)
								{
									found = true;
									break;
								}
							}
							if (!found)
								s.bone_Indices.add(Integer.valueOf(v.weights[k].bone));
						}
						else
						{
							v.weights[k].bone = 0;
							v.weights[k].weight = 0.0f;
						}
					}
					// Only four weights are kept; further pairs are skipped.
					if (v.num_weights > 4)
					{
						// Each extra pair is an int bone and a float weight, 8 bytes; 6 weights
						// skip 16 bytes.
						dis.skipBytes((v.num_weights-4)*8);
						v.num_weights = 4;
					}
				}
				// triangles
				s.num_triangles = dis.readInt();
				s.triangles = new Vector<Triangle>(s.num_triangles);
				for (int j=0;j<s.num_triangles;j++)
				{
					Triangle t = new Triangle();
					t.v0 = dis.readInt();
					t.v1 = dis.readInt();
					t.v2 = dis.readInt();
					s.triangles.add(t);
				}
				this.create_surface(s);
			}
            // Buffers are built from the loaded pose before any animation is set up.
            InitBuffersVBO();
            // setAnimation sizes tmpVertices per surface, so it must come after every surface is
            // added.
            this.setAnimation(this.base_animation);
            is.close();

		}
		catch (Exception e)
		{
			System.out.printf("[ERROR]: %s\n", meshName);
			return 0;		
		}
        // create precalculation mesh animation buffers
        Log.i("", "Creating animation buffers");
        // Needs frames, totalMatrices and tmpVertices, all allocated by setAnimation above.
        calcAnimationBuffers();
        Log.i("", "Animation buffers created");
		return 1;		
	}

    public void InitBuffersVBO()
    {
        int i;
        for (i = 0; i < this.getNumSurfaces(); i++)
        {
            CreateSurfaceVBO(i);
        }
    }

    /**
     * Converts one surface to fixed-point position, normal, texcoord and short index data. With
     * m_bRenderVB0 set, the data goes into GL buffer objects; otherwise it stays in direct buffers
     * on the surface.
     */
    void CreateSurfaceVBO(int i)
    {
        SSurface s = getSurfaces().get(i);
        if (m_bRenderVB0)
        {
        	GameApp.GetApp().GetGL11().glGenBuffers(1, s.pos_vbo, 0);
        	GameApp.GetApp().GetGL11().glGenBuffers(1, s.norm_vbo, 0);
        	GameApp.GetApp().GetGL11().glGenBuffers(1, s.texcoord_vbo, 0);
        	GameApp.GetApp().GetGL11().glGenBuffers(1, s.index_vbo, 0);
        	//--------vertices
        	GameApp.GetApp().GetGL11().glBindBuffer(GL11.GL_ARRAY_BUFFER, s.pos_vbo[0]);
            ByteBuffer vbb = ByteBuffer.allocateDirect(s.vertex.size()*12 * 4);
            vbb.order(ByteOrder.nativeOrder());
            IntBuffer fBuff = vbb.asIntBuffer();
            int j;
            for (j = 0; j < s.vertex.size(); j++)
            {
                SVertex v = s.vertex.get(j);
                fBuff.put(FixedPointUtils.toFixed(v.xyz.x));               
                fBuff.put(FixedPointUtils.toFixed(v.xyz.y));
                fBuff.put(FixedPointUtils.toFixed(v.xyz.z));
            }
            fBuff.rewind();
            // Byte size is 3 ints of 4 bytes per vertex.
            GameApp.GetApp().GetGL11().glBufferData(GL11.GL_ARRAY_BUFFER, s.vertex.size()*3*4, fBuff, GL11.GL_STATIC_DRAW);
            GameApp.GetApp().GetGL11().glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
            //-----------normals
            GameApp.GetApp().GetGL11().glBindBuffer(GL11.GL_ARRAY_BUFFER, s.norm_vbo[0]);
            ByteBuffer nbb = ByteBuffer.allocateDirect(s.vertex.size()*12 * 4);
            nbb.order(ByteOrder.nativeOrder());
            IntBuffer fBuffn = nbb.asIntBuffer();
            for (j = 0; j < s.vertex.size(); j++)
            {
                SVertex v = s.vertex.get(j);
                fBuffn.put(FixedPointUtils.toFixed(v.normal.x));               
                fBuffn.put(FixedPointUtils.toFixed(v.normal.y));
                fBuffn.put(FixedPointUtils.toFixed(v.normal.z));                
            }
            fBuffn.rewind();
            GameApp.GetApp().GetGL11().glBufferData(GL11.GL_ARRAY_BUFFER, s.vertex.size()*3*4, fBuffn, GL11.GL_STATIC_DRAW);
            GameApp.GetApp().GetGL11().glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
            //-----------texcoord
            GameApp.GetApp().GetGL11().glBindBuffer(GL11.GL_ARRAY_BUFFER, s.texcoord_vbo[0]);
            ByteBuffer uvbb = ByteBuffer.allocateDirect(s.vertex.size()*8 * 4);
            uvbb.order(ByteOrder.nativeOrder());
            IntBuffer fBuffuv = uvbb.asIntBuffer();
            for (j = 0; j < s.vertex.size(); j++)
            {
                SVertex v = s.vertex.get(j);
                fBuffuv.put(FixedPointUtils.toFixed(v.texcoord.x));
                fBuffuv.put(FixedPointUtils.toFixed(v.texcoord.y));
                
            }
            fBuffuv.rewind();
            // Byte size is 2 ints of 4 bytes per vertex.
            GameApp.GetApp().GetGL11().glBufferData(GL11.GL_ARRAY_BUFFER, s.vertex.size()*8, fBuffuv, GL11.GL_STATIC_DRAW);
            GameApp.GetApp().GetGL11().glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
            //-----------------indices
            ByteBuffer ibb = ByteBuffer.allocateDirect(s.triangles.size()*3 * 2);
            ibb.order(ByteOrder.nativeOrder());
            ShortBuffer iBuffer = ibb.asShortBuffer();
            short Index0;
            short Index1;
            short Index2;
            int triIndex;
            for (triIndex = 0; triIndex < s.num_triangles; triIndex++)
            {
                // The casts keep only 16 bits, and GL reads them back as unsigned shorts, so
                // indices from 0 to 65535 survive unchanged.
                Index0 = (short)s.triangles.get(triIndex).v0;
                Index1 = (short)s.triangles.get(triIndex).v1;
                Index2 = (short)s.triangles.get(triIndex).v2;
                iBuffer.put(Index0);
                iBuffer.put(Index1);
                iBuffer.put(Index2);
            }
            iBuffer.rewind();
            GameApp.GetApp().GetGL11().glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, s.index_vbo[0]);
            GameApp.GetApp().GetGL11().glBufferData(GL11.GL_ELEMENT_ARRAY_BUFFER, s.triangles.size()*3 * 2, iBuffer, GL11.GL_STATIC_DRAW);
            GameApp.GetApp().GetGL11().glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
        return;
        }
        else
        {
        	// Index count for glDrawElements: three per triangle.
        	s.SetTriCnt(s.triangles.size()*3);
            ByteBuffer vbb = ByteBuffer.allocateDirect(s.vertex.size()*12 * 4);
            vbb.order(ByteOrder.nativeOrder());
            s.mVertexBuffer = vbb.asIntBuffer();
            int j;
            for (j = 0; j < s.vertex.size(); j++)
            {
                SVertex v = s.vertex.get(j);
                s.mVertexBuffer.put(FixedPointUtils.toFixed(v.xyz.x));               
                s.mVertexBuffer.put(FixedPointUtils.toFixed(v.xyz.y));
                s.mVertexBuffer.put(FixedPointUtils.toFixed(v.xyz.z));
            }
            ByteBuffer nbb = ByteBuffer.allocateDirect(s.vertex.size()*12 * 4);
            nbb.order(ByteOrder.nativeOrder());
            s.mNormalBuffer = nbb.asIntBuffer();
            for (j = 0; j < s.vertex.size(); j++)
            {
                SVertex v = s.vertex.get(j);
                s.mNormalBuffer.put(FixedPointUtils.toFixed(v.normal.x));               
                s.mNormalBuffer.put(FixedPointUtils.toFixed(v.normal.y));
                s.mNormalBuffer.put(FixedPointUtils.toFixed(v.normal.z));                
            }
            //-----------texture coordinates
            ByteBuffer uvbb = ByteBuffer.allocateDirect(s.vertex.size()*8 * 4);
            uvbb.order(ByteOrder.nativeOrder());
            s.mTexCoordBuffer = uvbb.asIntBuffer();
            for (j = 0; j < s.vertex.size(); j++)
            {
                SVertex v = s.vertex.get(j);
                s.mTexCoordBuffer.put(FixedPointUtils.toFixed(v.texcoord.x));
                s.mTexCoordBuffer.put(FixedPointUtils.toFixed(v.texcoord.y));
                
            }
            //-----------------indices
            ByteBuffer ibb = ByteBuffer.allocateDirect(s.triangles.size()*3 * 2);
            ibb.order(ByteOrder.nativeOrder());
            s.mIndexBuffer = ibb.asShortBuffer();
            short Index0;
            short Index1;
            short Index2;
            int triIndex;
            for (triIndex = 0; triIndex < s.triangles.size(); triIndex++)
            {
                Index0 = (short)s.triangles.get(triIndex).v0;
                Index1 = (short)s.triangles.get(triIndex).v1;
                Index2 = (short)s.triangles.get(triIndex).v2;
                s.mIndexBuffer.put(Index0);
                s.mIndexBuffer.put(Index1);
                s.mIndexBuffer.put(Index2);
            }
            // The puts advanced each buffer's position, and GL reads from the current position, so
            // all four are reset.
            s.mVertexBuffer.position(0);
            s.mIndexBuffer.position(0);
            s.mNormalBuffer.position(0);
            s.mTexCoordBuffer.position(0);
        }
    }
	public Vector<SSurface> getSurfaces()
	{
		return surfaces;
	}

	
	/**
	 * Moves the non-degenerate triangles to the front and stores their count in num_triangles. It
	 * then grows a bounding box, in bone space, for each bone that weights a vertex, and finally
	 * appends the surface. For example, (0,1,2), (3,3,4), (5,6,7) leave (0,1,2) and (5,6,7) in the
	 * first two slots, with num_triangles 2.
	 */
	void create_surface(SSurface s)
	{
		int i, j;
		// setup cvertices
		s.num_cvertex = s.num_vertex;
		s.cvertex = null;
		// optimize triangles
		int num_optimized_triangles = 0;
		for (i=0;i<s.num_triangles;i++)
		{
			Triangle t = s.triangles.get(num_optimized_triangles);
			t.v0 = s.triangles.get(i).v0;
			t.v1 = s.triangles.get(i).v1;
			t.v2 = s.triangles.get(i).v2;
			t.cv0 = t.v0;
			// The cv indices keep the triangle with v1 and v2 swapped.
			t.cv1 = t.v2;
			t.cv2 = t.v1;
			// A triangle that repeats an index has no area; continue leaves the write slot
			// unchanged, so the next triangle overwrites it.
			if (t.cv0 == t.cv1 || t.cv1 == t.cv2 || t.cv2 == t.cv0)
				continue;
			num_optimized_triangles++;
		}
		s.num_triangles = num_optimized_triangles;
		//-----------bind pose-----------
		for (i=0;i<s.num_vertex;i++)
		{
			SVertex v = s.vertex.get(i);	
			for (j=0;j<v.num_weights;j++)
			{
				Weight w = v.weights[j];
				int k;
				for (k=0;k<s.bones.size();k++)
				{
					if (s.bones.get(k).bone == w.bone)
					{
						this.bone_offset_transforms.get(w.bone).Mul(v.xyz, tmpVec);
						s.bones.get(k).bound_box.expand( tmpVec);
						break;
					}
				}
				// k equal to the size means the search found no entry for this bone, so a new
				// SurfaceBone starts its box with this vertex.
				if (k == s.bones.size())
				{
					SurfaceBone sb = new SurfaceBone();
					sb.bone = w.bone;
					this.bone_offset_transforms.get(w.bone).Mul(v.xyz, tmpVec);
					sb.bound_box.expand( tmpVec);
					s.bones.add(sb);
				}
			}
		}
		surfaces.add(s);
	}

	/**
	 * Reads the header, bones and frames into anim. Returns 0 if the data has no bones, has no
	 * frames (the bones are then cleared) or any read throws; otherwise it returns 1.
	 */
	int load_smesh(DataInput di,Animation anim)
	{
		byte[] tmpBuffer;
		int i, num_bones, num_frames;
		
		if (di == null) return 0;
		try
		{
			tmpBuffer = new byte[128];
			di.readFully(tmpBuffer,0,5*4);
			anim.name = "test";
			num_bones = di.readInt();
			if (num_bones < 1) return 0;
			for (i=0;i<num_bones;i++)
			{
				Bone b = new Bone();
				di.readFully(tmpBuffer,0,128);
				b.name = new String(tmpBuffer);
				b.name = b.name.trim();
				b.parent = di.readInt();
				anim.bones.add(b);
			}
			// Children are linked only after every bone is read, so a parent may appear after its
			// child; each parent must be -1 or a valid bone index.
			for (i=0;i<anim.bones.size();i++)
			{
				Bone b = anim.bones.get(i);
				if (b.parent != -1)
					anim.bones.get(b.parent).childs.add(Integer.valueOf(i));
			}
					
			num_frames = di.readInt();
			if (num_frames < 1)
			{
				anim.bones.clear();
				return 0;
			}
			for (i=0;i<num_frames;i++)
			{
				// Each frame is an array indexed by bone, filled by the inner loop.
				anim.frames.add(new Frame[anim.bones.size()]);
				for (int j=0;j<anim.bones.size();j++)
				{
					Frame f = new Frame();
					f.xyz.x = di.readFloat();
					f.xyz.y = di.readFloat();
					// Translation z is negated like vertex z; the rotation and scale are stored as
					// read.
					f.xyz.z =-di.readFloat();
					f.rot.x = di.readFloat();
					f.rot.y = di.readFloat();
					f.rot.z = di.readFloat();
					f.rot.w = di.readFloat();
					f.scale.x = di.readFloat();
					f.scale.y = di.readFloat();
					f.scale.z = di.readFloat();
					anim.frames.get(i)[j] = f;
				}
			
			}
		} 
		catch (Exception e) 
		{
			return 0;		
		}
		return 1;
	}

	
	@Override
	public boolean HasAlphaChannel(int id) 
	{
		return false;
	}

	@Override
	public void bind() 
	{

	}

	@Override
	public void disable() 
	{

	}

	@Override
	public void enable() 
	{

	}

	/**
	 * Returns a constant whatever the id.
	 */
	@Override
	public float getBoneTransforms(int id) 
	{
		return 0;
	}

	@Override
	public BoundBox getBoundBox(int id) 
	{
		return null;
	}

	@Override
	public int getNumBoneTransforms(int id) 
	{
		return 0;
	}

	@Override
	public int getNumSurfaces() 
	{
		return this.surfaces.size();
	}

	@Override
	public int getNumTriangles(int id) 
	{
		return 0;
	}
	@Override
	public int renderSurface(int id, BoundSphere bs, int surface)
	{
		return 0;
	}

	/**
	 * CPU skinning path, which sums the four weight slots of each vertex. It rebuilds the vertex
	 * buffer on every call.
	 */
	@Override
	public int renderSurface(int id) 
	{
		// Skinning runs only once setAnimation has created frames, and it uses totalMatrices as
		// last computed, so calcTotalMatrices must follow setFrame to show a new pose.
		SSurface s = this.surfaces.get(id);
		int j;
		if (this.frames != null)
		for (j =0;j<s.vertex.size();j++)
		{
			vec3 v1 = s.vertex.get(j).xyz;
			vec3 res = new vec3();
			for (int w=0;w<4;w++)
			{
				mat4 totalM = totalMatrices[s.vertex.get(j).weights[w].bone];
				totalM.Mul(v1, tmpVec);
				tmpVec.Mul(s.vertex.get(j).weights[w].weight, tmpVec);
				res.Add(tmpVec, res);
			}
			s.tmpVertices[j] = res;
		}
	    // This path binds only positions and texture coordinates; normals are not set.
	    if (m_bRenderVB0 == false)
		{	
			// render with IntBuffer
            ByteBuffer vbb = ByteBuffer.allocateDirect(s.vertex.size()*12 * 4);
            vbb.order(ByteOrder.nativeOrder());
            s.mVertexBuffer = vbb.asIntBuffer();
			for (j =0;j<s.vertex.size();j++)
			{
				vec3 v = s.tmpVertices[j];
				s.mVertexBuffer.put(FixedPointUtils.toFixed(v.x));               
                s.mVertexBuffer.put(FixedPointUtils.toFixed(v.y));
                s.mVertexBuffer.put(FixedPointUtils.toFixed(v.z));
			}
            s.mVertexBuffer.position(0);
            GameApp.GetApp().GetGL11().glEnable(GL11.GL_TEXTURE_2D); 
		    GameApp.GetApp().GetTexturesMgr().setTexture(s.m_TextureId);
            GameApp.GetApp().GetGL11().glVertexPointer(3, GL11.GL_FIXED, 0, s.mVertexBuffer);
            GameApp.GetApp().GetGL11().glTexCoordPointer(2, GL11.GL_FIXED, 0, s.mTexCoordBuffer);
            GameApp.GetApp().GetGL11().glEnableClientState(GL11.GL_VERTEX_ARRAY); 
            GameApp.GetApp().GetGL11().glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
            final int vcnt = s.GetTriCnt();
            GameApp.GetApp().GetGL11().glDrawElements(GL11.GL_TRIANGLES, vcnt, GL11.GL_UNSIGNED_SHORT, s.mIndexBuffer);
            return 0;
	    }
        // Zero buffer names mean CreateSurfaceVBO did not generate buffers, so nothing is drawn.
        if ((s.pos_vbo[0] == 0) || (s.index_vbo[0] == 0))
            return 0;

        GameApp.GetApp().GetGL11().glEnable(GL11.GL_TEXTURE_2D); 
		GameApp.GetApp().GetTexturesMgr().setTexture(s.m_TextureId);
GameApp.GetApp().GetGL11().glBindBuffer(GL11.GL_ARRAY_BUFFER, s.pos_vbo[0]);
        	// With a buffer bound, the last argument is a byte offset into it, not a pointer.
        	GameApp.GetApp().GetGL11().glVertexPointer(3, GL11.GL_FIXED, 0, 0);
            GameApp.GetApp().GetGL11().glEnableClientState(GL11.GL_VERTEX_ARRAY);

            GameApp.GetApp().GetGL11().glBindBuffer(GL11.GL_ARRAY_BUFFER, s.norm_vbo[0]);
            GameApp.GetApp().GetGL11().glNormalPointer(GL11.GL_FIXED, 0, 0);
            GameApp.GetApp().GetGL11().glEnableClientState(GL11.GL_NORMAL_ARRAY);

            GameApp.GetApp().GetGL11().glBindBuffer(GL11.GL_ARRAY_BUFFER, s.texcoord_vbo[0]);
            GameApp.GetApp().GetGL11().glTexCoordPointer(2, GL11.GL_FIXED, 0, 0);
            GameApp.GetApp().GetGL11().glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);

            GameApp.GetApp().GetGL11().glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, s.index_vbo[0]);
            GameApp.GetApp().GetGL11().glDrawElements(GL11.GL_TRIANGLES, s.triangles.size() * 3, GL11.GL_UNSIGNED_SHORT, 0);

            // This path disables its client states after drawing; the client-array path above
            // leaves them enabled.
            GameApp.GetApp().GetGL11().glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
            GameApp.GetApp().GetGL11().glDisableClientState(GL11.GL_VERTEX_ARRAY);
            GameApp.GetApp().GetGL11().glDisableClientState(GL11.GL_NORMAL_ARRAY);

            GameApp.GetApp().GetGL11().glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
            GameApp.GetApp().GetGL11().glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);

        return 0;
	}
	/**
	 * Draws the precomputed frame activeAnimBuffer, so calcAnimationBuffers must have run and the
	 * index must be below this surface's buffer count.
	 */
	public int renderSurface2(int id) 
	{
		SSurface s = this.surfaces.get(id);
        GameApp.GetApp().GetGL11().glEnable(GL11.GL_TEXTURE_2D); 
		GameApp.GetApp().GetTexturesMgr().setTexture(s.m_TextureId);
            GameApp.GetApp().GetGL11().glVertexPointer(3, GL11.GL_FIXED, 0, s.precalcBuffers.get(activeAnimBuffer));
            GameApp.GetApp().GetGL11().glTexCoordPointer(2, GL11.GL_FIXED, 0, s.mTexCoordBuffer);
            GameApp.GetApp().GetGL11().glEnableClientState(GL11.GL_VERTEX_ARRAY); 
            GameApp.GetApp().GetGL11().glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
            final int vcnt = s.GetTriCnt();
            GameApp.GetApp().GetGL11().glDrawElements(GL11.GL_TRIANGLES, vcnt, GL11.GL_UNSIGNED_SHORT, s. mIndexBuffer);
            return 0;
	}	

	/**
	 * Advances the frame from the system uptime at freq frames per second and stores the result in
	 * activeAnimBuffer. The range clamping is the same as in setFrame.
	 */
	public void setFrame2(float time, int from, int to, float freq, int loop)
	{
	    if (from < 0)
		    from = 0;
	    if (to < 0)
            to = this.animation.frames.size();
	    if (from >= this.animation.frames.size())
            from = this.animation.frames.size()-1;
	    if (to > this.animation.frames.size())
            to = this.animation.frames.size();
	    if (to <= from)
    		to = from+1;

	    float dTime =  (float)((double)SystemClock.uptimeMillis())*0.001f;
	    float fUpdate;
	    // The first call only records the start time, so it never advances the frame.
	    if (m_dTime == 0.0)
	    {
	      fUpdate = 0;
	      m_dTime = dTime;
	    }
	    else
	    {
	      fUpdate = dTime - m_dTime;
	    }
	    // The meter moves only once more than one frame period has passed, and then by the elapsed
	    // periods; at freq 10, 0.25 s adds 2.5.
	    if (fUpdate > 1.0f/freq)
	    {
	      m_dTime = dTime;    
	      m_fFrameMeter = m_fFrameMeter + fUpdate / (1.0f/freq);
	    }
	    iFrame = (int)(m_fFrameMeter);
	    // At the end of the range [from, to), loop<=0 restarts at from, and any other value holds
	    // at the last frame, to-1.
	    if (iFrame >= to)
	    {
	      if (loop<=0)
	      {
	    	 m_fFrameMeter = (float)from;  
	         iFrame = from;
	      }
	      else
	      {
	    	m_fFrameMeter = (float)(to-1);
            iFrame = to-1;
          }
	    }
	  activeAnimBuffer = iFrame;
      }

	/**
	 * Clamps [from, to) to the animation, then writes interpolated keys into the working pose. For
	 * 10 frames, from -2 becomes 0, to 15 becomes 10, and to at or below from becomes from+1.
	 * calcTotalMatrices must run afterwards for the pose to take effect.
	 */
	public void setFrame(float time, int from, int to)
	{
	    if (from < 0)
		    from = 0;
	    if (to < 0)
		    to = this.animation.frames.size();
	    if (from >= this.animation.frames.size())
		    from = this.animation.frames.size()-1;
	    if (to > this.animation.frames.size())
		    to = this.animation.frames.size();
	    if (to <= from)
		    to = from+1;
	    
	    if (frames.length > 0 && this.animation.frames.size() > 0)
	    {
	      // interpolate bone frames
	      if (time < 0)
	      {
	        final Frame[] startFrames = this.animation.frames.get(from);
	        // A negative time uses frame from's keys with factor 1.0 and returns without
	        // interpolating between frames.
	        final float interpolation = 1.0f;
		    for (int i=0;i<this.animation.bones.size();i++)
		    {
		    	int id = this.animation.bones_id.get(i).intValue();
		        if (id != -1)
		        {
		    	    MathUtils.lerp(frames[id].xyz, startFrames[i].xyz, interpolation, frames[id].xyz);
		    	    MathUtils.slerp(frames[id].rot, startFrames[i].rot, interpolation, frames[id].rot);
		    	    MathUtils.lerp(frames[id].scale, startFrames[i].scale, interpolation, frames[id].scale);
		    	}
		    }
		    return;		    
	      }     

	      // Time counts frames and wraps inside the range: with from 2, to 6 and time 5.25, floor
	      // gives 5%4+2=3 and ceil gives 6%4+2=4, with factor 0.25.
	      final Frame[] startFrames = this.animation.frames.get((int)Math.floor(time) % (to-from) + from);
	      final Frame[] endFrames = this.animation.frames.get((int)Math.ceil(time) % (to-from) + from);
	      final float interpolation = time - (float)Math.floor(time);
		  for (int i=0;i<this.animation.bones.size();i++)
		  {
			  int id = this.animation.bones_id.get(i).intValue();
		      if (id != -1)
		      {
		    	  MathUtils.lerp(startFrames[i].xyz, endFrames[i].xyz, interpolation, frames[id].xyz);
		    	  MathUtils.slerp(startFrames[i].rot, endFrames[i].rot, interpolation, frames[id].rot);
		    	  MathUtils.lerp(startFrames[i].scale, endFrames[i].scale, interpolation, frames[id].scale);
		      }
		  }
	    }	    
       }
	@Override
	public void unbind() 
	{
		
	}
    /**
     * Draws every surface from the precomputed buffers rather than skinning on each call.
     */
    public void Render() 
    {
        int i;

        for (i = 0; i < this.getNumSurfaces(); i++)
        {
            renderSurface2(i);
        }

	
    }
	public void setBaseAnimation(Animation base_animation) 
	{
		this.base_animation = base_animation;
	}

	public Animation getBaseAnimation() 
	{
		return base_animation;
	}
	/**
	 * Returns 0 when no base animation is set.
	 */
	public int getNumFrames()
	{
		return (this.base_animation == null) ? 0 : this.base_animation.frames.size();
	}

}
