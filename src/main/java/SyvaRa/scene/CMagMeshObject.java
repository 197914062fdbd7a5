/*
 * Wraps a scene node around one mesh, loaded either as a static mesh or as a skinned, animated
 * mesh, depending on the header of a raw Android resource. Named animation sequences are
 * registered in a map, selected with PlayAnim, and advanced each time the node renders. Update
 * first turns the node step by step toward a requested direction, then hands the frame to the
 * current State object if one exists, or to the node's own OnUpdate otherwise. States are inner
 * classes found by name through reflection. Helper methods read forward, right and up axes from
 * the total transform, and a capsule test pushes the node out of contacts.
 */
package SyvaRa.scene;

import SyvaRa.GameApp.GameApp;
import SyvaRa.IO.LEDataInputStream;
import SyvaRa.SpeedForge.GameMain;
import SyvaRa.geometry.BoundBox;
import SyvaRa.geometry.MeshSkinnedx;
import SyvaRa.geometry.Meshx;
import SyvaRa.geometry.structs.Animation;
import SyvaRa.math.mat4;
import SyvaRa.math.quat;
import SyvaRa.math.vec3;
import SyvaRa.physics.CShapeCapsule;
import SyvaRa.physics.Contact;

import android.content.res.Resources;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class CMagMeshObject extends CSceneNode
{
	/**
	 * One named frame range of the skinned mesh's base animation, played at freq frames per unit
	 * of frame time.
	 */
	public class AnimSeq
	{
		
		/**
		 * Repeat count set by PlayAnim(name, rep) and passed to setFrame2 when rendering;
		 * InitAnimSeq starts it at 0.
		 */
		int rep;
		/**
		 * Sized to the base animation's frame count when the sequence is created; its entries are
		 * left null.
		 */
		public mat4[] offsetMatrices;
		public int from, to;
		public float freq;
	}
	
	public void OnActivate()
	{
	}
	
	public void OnFrame()
	{
	}
	
	@Override
	public void OnActivateLevel()
	{
	}
	
	public void OnLoadChunk(LEDataInputStream is)
	{
	}
	
	private static final String TAG = "CMagMeshObject";
	
	/**
	 * Is3dmFile only ever returns MESH_NONE, MESH_STATIC or MESH_SKIN.
	 */
	public static final int MESH_NONE = 0;
	public static final int MESH_STATIC = 1;
	public static final int MESH_ANIM = 2;
	public static final int MESH_SKIN = 3;
	public static final int MESH_MORPH = 4;

	/**
	 * Both arrays are reallocated to the base animation's frame count on every InitAnimSeq call;
	 * only frameMatrices gets filled with new matrices.
	 */
	protected mat4[] frameMatrices; //local
	protected mat4[] totalMatrices; //global

	
	public int m_iCollisionType;
	GameApp m_GameApp = null;
	
	public void SetApp(GameApp pGameApp)
	{
		m_GameApp = pGameApp;
	}
	
	public GameApp GetApp()
	{
		return m_GameApp;
	}
	
	/**
	 * While non-null, Update, CallOnDestinationDir and SetState route their events to this object
	 * instead of the node's own handlers.
	 */
	State CurrentState = null;
	
	protected HashMap<String, AnimSeq> m_AnimMap;
	protected AnimSeq currentSeq = null;
	
	/**
	 * Needs a skinned mesh to be loaded first, because m_MeshSkinned is dereferenced before any
	 * null check; it returns false only when that mesh has no base animation.
	 */
	public boolean InitAnimSeq(String pchNameSeq, int iStartFrame, int iEndFrame)
	{	
		Animation anim = m_MeshSkinned.getBaseAnimation();
		if (anim != null) {
			if (m_AnimMap == null)
				m_AnimMap = new HashMap<String, AnimSeq>();

			frameMatrices = new mat4[anim.frames.size()];
			totalMatrices = new mat4[anim.frames.size()];
			
			for (int i = 0; i < frameMatrices.length; i++) {
				frameMatrices[i] = new mat4();
			}
			
			
			// Registering a name that already exists keeps the old sequence and its frame range,
			// but the playback frame is still reset below.
			if (!m_AnimMap.containsKey(pchNameSeq))
			{
				AnimSeq newSeq = new AnimSeq();

				newSeq.offsetMatrices = new mat4[totalMatrices.length];

				newSeq.from = iStartFrame;
				newSeq.to = iEndFrame;
				newSeq.freq = 30; // default
				newSeq.rep = 0;

				m_AnimMap.put(pchNameSeq, newSeq);
			}
		} else {
			return false;
		}
		
		// activeAnimBuffer is static, so this resets the frame for every skinned mesh, not only
		// this one.
		if (m_MeshSkinned!=null) {
			MeshSkinnedx.activeAnimBuffer = iStartFrame;	
			m_MeshSkinned.m_fFrameMeter = iStartFrame;
		}
		
		return true;
	}
	
	/**
	 * Names that were never registered are ignored; InitAnimSeq must already have created the map.
	 */
	public void SetAnimFreq(String pchNameSeq, float p_fFreq)
	{
		if (m_AnimMap.containsKey(pchNameSeq))
			m_AnimMap.get(pchNameSeq).freq = p_fFreq;
	}

	/**
	 * An unknown name leaves the current sequence and the animating flag as they were.
	 */
	public void PlayAnim(String pchName) {
		AnimSeq aSeq = m_AnimMap.get(pchName);
		if (aSeq != null)
		{
			currentSeq = aSeq;
			m_MeshSkinned.SetIsAnimating(true);
		}
	}
	
	/**
	 * Same as PlayAnim(name), but also stores the repeat count on the shared AnimSeq, so later
	 * plays without rep reuse that value.
	 */
	public void PlayAnim(String pchName, int rep) {
		AnimSeq aSeq = m_AnimMap.get(pchName);
		if (aSeq != null)
		{
			currentSeq = aSeq;
			currentSeq.rep = rep;
			m_MeshSkinned.SetIsAnimating(true);
		}
	}
	
	/**
	 * The name is ignored; this stops the whole skinned mesh, whichever sequence is current.
	 */
	public void StopAnim(String pchName) {
		m_MeshSkinned.SetIsAnimating(false);
	}
	
	public boolean IsPlaying(String n) {
		// False while no sequence has been played yet.
		return currentSeq != null && currentSeq.equals(m_AnimMap.get(n));
	}
	
	
	String m_FileName;

	public Meshx m_pMeshStatic = null;
	public MeshSkinnedx m_MeshSkinned = null;
	
	
    /**
     * Opens the raw resource named by the file name without its last four characters, reads a
     * 20-byte header and maps its first six characters to a mesh kind.
     */
    public int Is3dmFile(String forcedName)
    {
       String resName;
       int resID;
       try
       {
    	  // For example "car.3dm" becomes the resource name "car".
    	  resName = forcedName.substring(0,forcedName.length()-4);
          resID = GameMain.appContext.getResources().getIdentifier(resName, "raw",
        		  GameMain.appContext.getPackageName());
          
          InputStream is = GameMain.appContext.getResources().openRawResource(resID);
          if( is==null ) return MESH_NONE;
          LEDataInputStream dis = new LEDataInputStream(is);
          
          byte[] chName = new byte[10];
          byte[] chVer = new byte[10];
          
          // Ten bytes of name followed by ten bytes of version; only the name is checked, and case
          // is ignored.
          dis.read(chName, 0, 10);
          dis.read(chVer, 0, 10);
          
          String n = new String(chName);
          n = n.substring(0, 6);
          
          is.close();
          if( n.equalsIgnoreCase("3DMSKN")) return MESH_SKIN;
          if( n.equalsIgnoreCase("3DMSTC")) return MESH_STATIC;
       } 
       catch( IOException | Resources.NotFoundException e)
       {  
           Log.i(TAG, "!!!! [ERROR] blad ladowania mesza: "+m_FileName);
           e.printStackTrace();
       }
       // 0 (MESH_NONE) means an unknown header, a missing raw resource or a read failure.
       return MESH_NONE;
    }

	public void SetSpeed(vec3 speed)
	{
	}

	public void UseFrustumCulling(boolean bSet)
	{
		if (m_pMeshStatic != null)
		{
			m_pMeshStatic.UseFrustumCulling(bSet);
		}
	}


	public void UseSectorRendering(boolean bSet)
	{
		if (m_pMeshStatic != null)
		{
			m_pMeshStatic.m_bUseSectorRendering = bSet;
		}
	}
	
	
	/**
	 * The name is lowercased and trimmed before the type check and the load, so m_FileName always
	 * holds that normalized form.
	 */
	public void LoadMesh(String szFileName)
	{
		String filename;
		filename = szFileName.toLowerCase().trim();
		m_FileName = filename;
		Log.i(TAG,"LoadMesh: " + m_FileName);

		int res = Is3dmFile(filename);
		if (res == MESH_STATIC)
		{
			// Each kind is loaded only once; a later call for a kind that is already present
			// leaves the existing mesh untouched.
			if (m_pMeshStatic == null)
			{				
				m_pMeshStatic = new Meshx();
				m_pMeshStatic.Load(filename);
				m_bStaticMesh = true;
			}
		} else if (res == MESH_SKIN)
		{
			if (m_MeshSkinned == null) 
			{
				m_MeshSkinned = new MeshSkinnedx();
				
				m_MeshSkinned.load_smesh(filename);
				m_bSkinedMesh = true;
			}
		}
		SetSpeed(new vec3());
	}

	public Meshx GetStaticMesh()
	{
		return m_pMeshStatic;
	}

	MeshSkinnedx GetSkinedMesh()
	{
		return m_MeshSkinned;
	}
	
	@Override
	public void SetPosition(vec3 pos)
	{
		super.SetPosition(pos);
	}

	//
	// Sets direction in angles
	// 
	public void SetDirection(vec3 Direction)
	{
		mX.setRotateX(Direction.x);
		mY.setRotateY(Direction.y);
		mZ.setRotateZ(Direction.z);
		
		// The rotation is composed as X times Y times Z from the three axis matrices, written
		// through the shared scratch matrices.
		mX.Mul(mY, tmpmm1);
		tmpmm1.Mul(mZ, tmpmm2);
		
		SetRotation(tmpmm2);
	}
	
	//
	//Sets Direction form vector
	// 
	public void SetDirectionFromVec(vec3 vec)
	{
		// Builds a new basis from the current transform in which the node's forward direction
		// (negative Z) points along vec, and keeps the position. The caller's vector is normalized
		// and then negated in place.
		GetTotalTransformMatrix(totalM);
		
		vec.Normalize(vec);
		// The up field is read here and overwritten on the next line but one, so each call starts
		// from the up axis left by the previous call. Right comes from forward crossed with up,
		// and up is then rebuilt from right crossed with forward.
		vec.Cross(up, right);
		right.Normalize(right);
		right.Cross(vec, up);
		up.Normalize(up);
 
		totalM.SetAxisX(right);
		totalM.SetAxisY(up);
		// Z is set to minus forward, matching GetDirection, which negates column 2.
		vec.Neg(vec);
		totalM.SetAxisZ(vec);
		totalM.SetTranslation(GetPosition());
		
		SetTransform(totalM);	
	}
	
	// Movement - related variables
	float m_fMaxAngleSpeed = 90.0f;

	/**
	 * UpdateRotation multiplies this value by the frame delta and compares the result with an
	 * angle in degrees, so it is degrees per unit of delta.
	 */
	public void SetMaxAngSpeed(float fSpeed)
	{
		m_fMaxAngleSpeed = fSpeed;
	}

	public float GetMaxAngSpeed()
	{
		return m_fMaxAngleSpeed;
	}
	
	/**
	 * The target is flattened to the horizontal plane (y = 0) and then normalized. The axis
	 * selects which local axis is compared with it: 0 for right, 1 for up, 2 for forward. A target
	 * that is vertical or zero leaves a zero vector to normalize.
	 */
	public void SetDestinationDir(vec3 vDestDir, int iDestDirAxis)
	{
		vDestDir.CloneTo(m_pDestDir);
		m_pDestDir.y = 0;
		m_pDestDir.Normalize(m_pDestDir);
		m_iDestDirAxis = iDestDirAxis;
		m_bDestDir = true;
	}
	
	void ClearDestinationDir()
	{
		m_bDestDir = false;
	}
	
	/**
	 * Signals that the target direction was reached, either to the current state or to the node
	 * itself.
	 */
	void CallOnDestinationDir()
	{
		if (CurrentState != null)
			CurrentState.OnDestinationDir();
		else
			OnDestinationDir();
	}
	
	
	float PI = (float)Math.PI;
	float D3DXToDegree(float fRadian)   {return 180.0f / PI * fRadian; }
	float D3DXToRadian(float fDegree)    {return PI / 180.0f * fDegree; }
	/**
	 * Scratch objects reused by the rotation and direction helpers so per-frame calls allocate
	 * nothing; callers must not hold on to them.
	 */
	quat q = new quat();
	mat4 mX = new mat4();
	mat4 mY = new mat4();
	mat4 mZ = new mat4();
	mat4 tmpmm1 = new mat4();
	mat4 tmpmm2 = new mat4();
	vec3 up = new vec3(0,1,0);
	vec3 right = new vec3();
	mat4 transform = new mat4();
	vec3 m_pDestDir = new vec3();
	/**
	 * Defaults to 2, the forward axis, which is the only axis UpdateRotation actually rotates.
	 */
	int m_iDestDirAxis = 2;
	boolean m_bDestDir = false;
	vec3 vAxis = new vec3();
	vec3 vCurDir = new vec3();
	vec3 vDestDir = new vec3();
	vec3 m_vLastDir = new vec3();
	vec3 vFrameDir = new vec3();
	vec3 vUp = new vec3();
	vec3 vRight = new vec3();
	mat4 mRot = new mat4();
	vec3 retdir = new vec3();
	
	/**
	 * Each frame turns the selected axis toward the target by at most m_fMaxAngleSpeed times
	 * fDelta degrees. It snaps to the target and fires the arrival event when the remaining angle
	 * fits within that step.
	 */
	void UpdateRotation(float fDelta)
	{
		if (m_bDestDir)
		{


			switch (m_iDestDirAxis)
			{
			case 0 : {GetRight(vAxis);break;}
			case 1 : {GetUp(vAxis);break;}
			case 2 : {GetDirection(vAxis);break;}
			}

			vAxis.CloneTo(vCurDir);
			m_pDestDir.CloneTo(vDestDir);

			// we will work on normalized vectors to calculate angle bettwen them
			vCurDir.Normalize(vCurDir);
			vDestDir.Normalize(vDestDir);


			float fMaxAngSpeed = GetMaxAngSpeed();
			float fFrameAngle = fMaxAngSpeed*fDelta;
			float fdot = vDestDir.Dot(vCurDir);
			// A NaN dot product counts as "aligned", and a NaN arc cosine (for a dot slightly
			// outside -1 to 1) counts as a zero angle, so bad input ends the turn instead of
			// spreading NaN.
			if (new Float(fdot).isNaN()) fdot = 1;
			float fAng = (float) Math.acos(fdot); //Returns: the arc cosine of the argument 
			if (new Float(fAng).isNaN()) fAng = 0;
			float fDif = D3DXToDegree(fAng);
			// Example: at 90 deg/s and fDelta 0.5 the step is 45 degrees; a remaining angle of 90
			// gives a ratio of 0.5, so the node turns one step, while a remaining angle of 30
			// gives 1.5 and snaps.
			float fRatio = fFrameAngle/fDif;
			// Tested before the ratio, so the infinite ratio from dividing by zero is never used.
			if (fDif==0)
			{
				// aktualny kierunek i staly przez wydarzenie kontakt sa rownowazne
				CallOnDestinationDir();
				ClearDestinationDir();
				vAxis.CloneTo(m_vLastDir);
			}
			else if (fRatio>=1)
			{
				// For axes 0 and 1 the orientation is left as it is; only the arrival event and
				// the clearing happen.
				switch (m_iDestDirAxis)
				{
				case 2: {SetDirectionFromVec(vDestDir);break;}
				} 
				CallOnDestinationDir();
				ClearDestinationDir();
				vAxis.CloneTo(m_vLastDir);
			}
			else
			{	
				//
				// cross cur dir with dest dir
				// cross product is not defined for parallel vectors
				// so we need to use another trick
				float fDifTo180 = (float) Math.abs(fDif-180.0);
				//
				if (fDifTo180 < 0.5)
				{
					// parallel vectors pointing to opposite directions
					vUp.x = 0; vUp.y = 1; vUp.z = 0;
					// When the two vectors are within 0.5 degrees of opposite, their cross product
					// is near zero. The rotation axis is then built from world up crossed with the
					// target, crossed again with the current direction.
					vUp.Cross(vDestDir,vRight);
					vCurDir.Cross(vRight,vFrameDir);
				}	
				else
				{
					// otherwise vectors are good...
					vCurDir.Cross(vDestDir,vFrameDir);
				}
				// not last point yet
				// calculate rotation and store to vFrameDir
				float ang = D3DXToRadian(fFrameAngle);
				// A rotation of exactly one step about the cross-product axis is applied to the
				// current direction, and the result is written to vFrameDir.
				mRot.SetFromAngleAxis(vFrameDir, ang);	
				mRot.MulTrans(vCurDir, vFrameDir);
				vAxis.CloneTo(m_vLastDir);

				switch (m_iDestDirAxis)
				{
				case 2: {
					SetDirectionFromVec(vFrameDir);
					break;
					}
				}	
			}

		}
	}
	


	public void SetScale(vec3 Scale)
	{
	}
	//
	//Sets gravity parameters
	//
	public void SetGravityAcceleration(float gravAccel)
	{
		m_fGravityAcceleration = gravAccel;
	}
	
	public float GetGravityAcceleration()
	{
		return m_fGravityAcceleration;
	}
	
	// Collision and Physics vars
	public void EnableCollisionObjects(boolean collObj)
	{
	}
	
	public void EnableCollisionScene(boolean collScene)
	{
	}
	
	public void  SetCollisionType(byte byType)
	{
	}
	
	private boolean m_EnableCollision = false;
	
	public void EnableCollision(boolean coll)
	{
		m_EnableCollision = coll;
	}

	protected boolean GetCollision()
	{
		return m_EnableCollision;
	}

	private boolean m_bPhysics = false;
	public void EnablePhysics(boolean phys)
	{
		m_bPhysics = phys;
	}

	protected boolean GetPhysics()
	{
		return m_bPhysics;
	}
	
	public void SetCollAction(byte byAction)
	{
	}
	
	public void SetSlideAngle(float slideAngle)
	{
	}
	
	public boolean IsStaticMesh()
	{
		return m_bStaticMesh;
	}

	public boolean IsSkinedMesh()
	{
		return m_bSkinedMesh;
	}
	
	private boolean m_bStaticMesh= false;
	private boolean m_bSkinedMesh = false;
	
	/**
	 * Forward is the negated, normalized Z column of the total transform; GetRight and GetUp read
	 * columns 0 and 1 without negation.
	 */
	public void GetDirection(vec3 ret)
	{
		GetTotalTransformMatrix(totalM);
		totalM.getColumn3(2, ret);
		ret.Normalize(ret);
		ret.Mul(-1,ret);
	}
	
	protected static vec3 tmpVec = new vec3();
	protected static vec3 tmpVec2 = new vec3();
	protected static vec3 tmpVec3 = new vec3();
	protected static vec3 tmpVec4 = new vec3();
	/**
	 * Returns the shared retdir field, so each call overwrites the vector returned by the previous
	 * one.
	 */
	public vec3 GetDirection()
	{
		GetDirection(retdir);
		return retdir;
	}

	public void GetRight(vec3 res)
	{
		GetTotalTransformMatrix(totalM);
		totalM.getColumn3(0, res);
		res.Normalize(res);
	}

	public void GetUp(vec3 res)
	{
		GetTotalTransformMatrix(totalM);
		totalM.getColumn3(1, res);
		res.Normalize(res);
	}
	
    
    /**
     * The offset is taken as local movement and turned by the node's transform before it is added
     * to the position; the caller's vector is modified in place.
     */
    public void Move(vec3 offset)
    {
    	GetTransformMatrix().RotateVector(offset);
        vec3 pos = GetPosition();
        pos.Add(offset, pos);
        SetPosition(pos);
    }
	
	
    /**
     * Adds the offset to the Y Euler angle of the current rotation, turning the node about its
     * vertical axis.
     */
    public void Rotate(float offset)
    {
    	quat r = GetRotation();
        vec3 angles = new vec3();
        r.GetEulerAngles(angles);
        angles.y+=offset;
        r.SetFromAngles(angles);
        SetRotation(r);
    }

    

    public void OnTouch(MotionEvent ev)
    {
    	
    }
	
	
	@Override
	public void onKeyDown(int keyCode, KeyEvent msg)
	{
	}
	
	public void onKeyUp(int keyCode, KeyEvent msg)
	{
		
	}

	public void  OnDestroy()
	{
		
	}
	
	/**
	 * Looks up a class named Outer$sStateName and builds it with this node as the enclosing
	 * instance. OnExit of the old state runs before OnEnter of the new one.
	 */
	public void SetState(String sStateName)
	{
		Class InnerClass = null;
		
		State state = CurrentState; //remember current

		Class someClass;
		Class[] paramTypes = null;

//			The state is switched only when it is not an inner class of the
//			current state; then it is looked up in this instance's class and
//			all its super classes. The paramTypes array must use the found
//			class type. The initArgs is always the instance of the calling object.
		try
		{
			someClass = this.getClass();

			// When CurrentState is null, this throws and control goes straight to the search
			// through this object's own class tree.
			InnerClass = Class.forName(CurrentState.getClass().getName() +
										"$" + sStateName);
			paramTypes = new Class[] {someClass};
		}
		catch (Throwable t)
		{
			boolean bFoundState = false;
			someClass = this.getClass();
			paramTypes = new Class[] {someClass};

			// make sure we have found it...
			while (!bFoundState && someClass != null)
			{
				try
				{
					// Walks from the runtime class up through each superclass until a nested class
					// with that name is found. For example, SetState("Idle") on a subclass tries
					// Sub$Idle, then Base$Idle, and so on.
					InnerClass = Class.forName(
						someClass.getName() +
						"$" + sStateName);
					bFoundState = true;
					paramTypes = new Class[] {someClass};
				}
				catch (Throwable t1)
				{
					bFoundState = false;
				}

				// Check parent classes
				if (!bFoundState)
				{
					someClass = someClass.getSuperclass();
				}
			}

			if  (someClass != null)
			{
				try
				{
					// Call all exit of current state before setting the new state
					if (CurrentState != null)
						CurrentState.OnExit();
					
					// The constructor's single parameter type is the class that declares the
					// state, which a non-static inner class requires for its enclosing instance.
					Object[] initArgs = new Object[] {this};
					Constructor innerConstr = InnerClass.getConstructor(paramTypes);
					// If construction fails here, OnExit has already run, but CurrentState still
					// holds the old state.
					CurrentState = (State) innerConstr.newInstance(initArgs);
					CurrentState.OnEnter();
				}
				catch (Throwable t2)
				{
					Log.i(TAG, "Blad przy przelaczaniu do stanu <" +sStateName);
					t2.printStackTrace();
				}
			} 
			else
			{
				Log.i(TAG, "No such state <" +sStateName + "> in class tree <"
						+getClass().getName()+">\n");
			}
		}
	}

	/**
	 * Advances the skinned mesh within the current sequence's range, using the app's frame time
	 * scaled by the sequence frequency; it needs a current sequence.
	 */
	private void Animation(float dt)
	{
		Log.i("AAAA","AnimationAnimationAnimation: "+GetObjectName()+"");
		if( m_MeshSkinned != null )
			m_MeshSkinned.setFrame(GameApp.GetApp().GetFrameTime()*currentSeq.freq, currentSeq.from, currentSeq.to);
	}

	//velocity
	protected float m_fSpeedValue = 0;
	
	
	
	public void SetSpeedValue(float fSpeed)
	{
		m_fSpeedValue = fSpeed;
	}

	public float  GetSpeedValue()
	{
		return m_fSpeedValue;
	}


	public vec3 m_vSpeed = new vec3();
	
	/**
	 * Speed is the forward axis scaled by m_fSpeedValue; the returned vector is the shared
	 * m_vSpeed field.
	 */
	public vec3 GetSpeed()
	{
		GetDirection(m_vSpeed); // Get normalized direction
		m_vSpeed.Mul(m_fSpeedValue, m_vSpeed);
		return m_vSpeed;
	}
	
	/**
	 * Keeps the caller's vector itself, so ClearJump's zeroing also zeroes that vector.
	 */
	public void Jump(vec3 vJump)
	{
		m_vJump = vJump;
		m_bEnableJump = true;
	}
	
	public void ClearJump()
	{
		m_vJump.x = 0; m_vJump.y = 0; m_vJump.z = 0;
		m_bEnableJump = false;
	}
	
	public CShapeCapsule m_Capsule = new CShapeCapsule();
	

	public vec3 m_Direction = new vec3(0.0f, 0.0f, 0.0f);
	protected vec3 velocity = new vec3();
	
	private vec3 center = new vec3();
	private vec3 vec_zero = new vec3();
	private vec3 position = new vec3();
	private vec3 impulse = new vec3();
	private BoundBox BndBoxW = new BoundBox();	
	private Vector<Contact> m_Contacts = new Vector<Contact>();

	
	public Vector <vec3> m_vePatrolPoints = new Vector <vec3> ();
	
	private ColObject m_pColObject = null;
	
	public BoundBox m_WorldBox = new BoundBox();
	
	private mat4 totalM = new mat4();
	
	private vec3 m_vSpeedDirection = new vec3(-1.0f, 0.0f, 0.0f);
	
	private vec3 m_vJump = new vec3(0,0,0);
	
	private vec3 vNewPos = new vec3(0,0,0);

	private float m_fGravityAcceleration = 0; 
	private vec3 gravity = new vec3(0, -2, 0);

	private boolean m_bResetFall = false;

	private boolean m_bEnableJump = false;

	
	/**
	 * Runs only once, while no collision object exists. It derives the collision object's sizes
	 * from the local bounding box.
	 */
	private void CreateDynamicObject()
	{
		if (m_pColObject == null)
		{
			vec3 vMin = new vec3(m_BndBoxLocal.min);
			vec3 vMax = new vec3(m_BndBoxLocal.max);
	
			vec3 vCenter = new vec3();
			vec3 vTmp = new vec3();
			vec3 vRadius = new vec3();
			vMin.Add(vMax, vCenter);
			vCenter.Mul(0.5f, vCenter);
			vRadius = vCenter;
			vTmp = vCenter;
			vTmp.y = vMin.y;
			float fRadius = vCenter.y - vMin.y;

			// Half the sum of absolute box bounds per axis; for example min (-1,0,-2) and max
			// (1,4,2) give (1,2,2).
			vRadius.x = (Math.abs(vMax.x)+Math.abs(vMin.x))*0.5f;
			vRadius.y = (Math.abs(vMax.y)+Math.abs(vMin.y))*0.5f;
			vRadius.z = (Math.abs(vMax.z)+Math.abs(vMin.z))*0.5f;
			
			
			m_pColObject = new ColObject();
			m_pColObject.fRadius = fRadius;
			m_pColObject.pObj = this;
			m_pColObject.vRadius = vRadius;
			m_pColObject.vOldPos = GetPosition();
		}
	}
	
	/**
	 * Integrates one step of falling motion, then resolves capsule contacts against the scene. It
	 * returns the proposed position in the shared vNewPos field without moving the node.
	 */
	private vec3 MoveObject(float fDelta)
	{
		m_bResetFall  = false;

		float fGravityAcceleration = 0;
		
		float dT = fDelta;
		
		vec_zero.CloneTo(impulse);

		position.x = GetPosition().x;
		position.y = GetPosition().y;
		position.z = GetPosition().z;
		
		
		impulse.mad (fGravityAcceleration * dT, velocity, velocity);
		// Velocity gains the fixed gravity vector (0,-2,0) on every call, then moves the position
		// by velocity times dT.
		velocity.Add(gravity, velocity);
		velocity.mad (dT, position, position);
		
		GetTotalTransformMatrix(totalM);
		
		// The local box is transformed into a world box whose center and Y extent size the
		// capsule.
		m_BndBoxLocal.xform(totalM, BndBoxW);

		vec3 vCenter = new vec3();
		BndBoxW.center(vCenter);
		center.x = vCenter.x;
		center.y = vCenter.y;
		center.z = vCenter.z;

		vec3 ext =new vec3();

		BndBoxW.extent(ext);

		
		m_Capsule.setDynObj( this ); //jako dynamiczny
		// Capsule radius follows the box's Y extent, with a fixed height of 3 and no bounce or
		// friction.
		m_Capsule.SetRadius(ext.y);
		m_Capsule.SetHeight(3.0f);
		m_Capsule.setRestitution(0.0f);
		m_Capsule.setFriction(0);
		m_Capsule.setCenter(center);
		m_Capsule.setAxis(vec_zero);
		m_Contacts.clear();
		m_Capsule.getCollision(m_Contacts);

		int i;
		if (m_Contacts.size() != 0)
		{
			for(i=0; i< m_Contacts.size(); i++)
			{
				Contact c = m_Contacts.get(i);

				// Each contact pushes the position along its normal by its depth divided by the
				// contact count; for example, two contacts of depth 0.4 push 0.2 each.
				float d = c.depth / m_Contacts.size();
			
				c.normal.mad(d, position, position);

				velocity = vec_zero;

				// m_pColObject must already exist (CreateDynamicObject) before any contact is
				// reported.
				m_pColObject.vGravity.y = 0;
			
				m_bResetFall = true;
			}
		}

		vNewPos.x = position.x;
		vNewPos.y = position.y;
		vNewPos.z = position.z;
		return vNewPos;
	}
	
	
	
	/**
	 * Rotation toward a pending target is applied before the state's or node's update logic runs.
	 */
	@Override
	public void Update(float dt )
	{
		UpdateRotation(dt);
			
		if(CurrentState != null)
			CurrentState.OnUpdate(dt);
		else	
			OnUpdate(dt);
	}
	
	
	/**
	 * Moves the node straight along its forward axis; for example, speed 10 and dt 0.1 move it 1
	 * unit. A speed of zero or less does nothing.
	 */
	public void UpdatePhysictest(float dt)
	{
		float speed = GetSpeedValue();
		
		if( speed <= 0 ) return;

		phyPos = GetPosition();
		
		GetDirection(phyDir);
		phyDir.Mul(speed*dt, phyDir);
		phyPos.Add(phyDir, phyPos);
		SetPosition(phyPos);
		
		
	}

	float m_fFramec = 0;
	
	/**
	 * Pushes the GL matrix stack, multiplies in the node's total transform and draws with alpha
	 * testing on. Both changes are undone afterward, so other nodes are not affected.
	 */
	@Override
	public void OnRender(float fDelta)
	{
		if( EnableRendering() ) 
		{
			GameApp.GetApp().GetGL11().glPushMatrix();
		
			GetTotalTransformMatrix(totalM);
			
			GameApp.GetApp().GetGL11().glMultMatrixf(totalM.GetMatrixTable(), 0);
		
		
			GameApp.GetApp().GetGL11().glEnable(GL10.GL_ALPHA_TEST);
			
			// A static mesh takes priority over a skinned one. With sector rendering on, only the
			// player's current sector of the active level's racecourse is drawn.
			if (m_pMeshStatic!=null)
	            if( !m_pMeshStatic.m_bUseSectorRendering )
						m_pMeshStatic.RenderGL11();
	            else
	                m_pMeshStatic.RenderSector(GameApp.GetApp().GetActivateLevel().GetRacecourse().GetPlayerSectorId());
						
			else if(m_MeshSkinned != null)
			{
				// The frame advances only once PlayAnim has started a sequence; the time passed in
				// is the frame time scaled by the sequence frequency.
				if (currentSeq != null)
					m_MeshSkinned.setFrame2(GameApp.GetApp().GetFrameTime()*currentSeq.freq, currentSeq.from, currentSeq.to, currentSeq.freq, currentSeq.rep);
				m_MeshSkinned.Render();
			}
			
			// Disabled again before the pop, because glPopMatrix restores only the matrix and not
			// the enable state.
			GameApp.GetApp().GetGL11().glDisable(GL10.GL_ALPHA_TEST);
			
			GameApp.GetApp().GetGL11().glPopMatrix();
		}
	}
  

	vec3 dir1 = new vec3();
	
	vec3 ext = new vec3();
	vec3 vCenter = new vec3();


	vec3 phyPos = new vec3();
	vec3 phyDir = new vec3();
	
	
	public void OnRenderCallback(GL11 gl) 
	{
		
	}	
	
	
	
	}
