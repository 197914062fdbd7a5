/*
 * Scene-node camera that builds an OpenGL ES perspective projection, loads the inverse of its
 * world transform as the view matrix, and keeps a frustum for culling boxes. The most recently
 * built instance is returned by GetRef. The frustum is computed from both the view and m_CamProj,
 * so UpdatePerspectiveMatrix should run before UpdateModelView; it also leaves GL in modelview
 * mode for the view multiply. Orientation comes from mouse deltas via yaw and pitch angles, or
 * from a target or direction, which rebuild the axes from world up and write the Euler angles back
 * into m_vAngles.
 */
package SyvaRa.GameApp;

import javax.microedition.khronos.opengles.GL11;

import SyvaRa.Base.INode3D;
import SyvaRa.geometry.BoundBox;
import SyvaRa.geometry.Frustum;
import SyvaRa.math.MathUtils;
import SyvaRa.math.mat4;
import SyvaRa.math.quat;
import SyvaRa.math.vec3;

public class Camera extends INode3D 
{
	private static Camera ref = null;
	private static final float PIOVER = 0.017453292f;
	private boolean m_bBlockMove;
	public boolean m_bUseHorizontalCamera = false;

	/**
	 * Static, so transform, lookAt, right and up are shared by every Camera and overwritten by
	 * SetPositionAndTarget and SetDirection.
	 */
	static mat4 transform = new mat4();
	/**
	 * Scratch matrices and vectors reused by the methods below to avoid per-frame allocation.
	 */
	mat4 totalM = new mat4();
	mat4 tmpMat = new mat4();
	mat4 rotAcc = new mat4();
	/**
	 * Previous smoothed tilt angle for the horizontal-camera filter.
	 */
	float oldA = 0.0f;
	vec3 axisZ = new vec3(0.0f, 0.0f, 1.0f);
	
	quat rot = new quat(0.0f,0.0f,0.0f,1.0f);
	vec3 cameraMove = new vec3(0.0f,0.0f,0.0f);

	mat4 m = new mat4();
	vec3 d = new vec3();
	vec3 ret = new vec3();
	mat4 vie1 = new mat4();
	

	protected static vec3 lookAt = new vec3(); 
	protected static vec3 right = new vec3();
	protected static vec3 up = new vec3(0.0f,1.0f,0.0f);
	
	public Camera()
	{
		super();
		m_fFOV = 40.0f;
		m_fAspectRatio = 1.0f;
		m_fNearClip = 3.0f;
		m_fFarClip = 2100.0f;
		m_vAngles = new vec3();
		m_vDir = new vec3();
		m_fMoveSpeed = 30.0f;
		m_fMouseSpeed = 0.01f;
		m_CamProj = new mat4();
		m_invMView = new mat4();
		m_frustum = new Frustum();
		// Only trips when assertions are enabled; otherwise a later camera simply replaces ref.
		assert(ref == null);
		ref = this;	
	}
	
	public boolean BoxInFrustum( BoundBox ccBBox){
		return m_frustum.BoxIn(ccBBox);
	}

	public static Camera GetRef(){ 
		return ref; 
	}

	public void Setup(float fFov, float fAspectRatio, float fNearClip,float fFarClip )
	{
		m_fFOV = fFov;
		m_fAspectRatio = fAspectRatio;
		m_fNearClip = fNearClip;
		m_fFarClip = fFarClip;
	}

	/**
	 * Builds a glFrustum-style matrix from the window size. Example: FOV 40, near 3 and an 800x480
	 * window give ymax about 1.092, xmax about 1.820, entry (0,0) about 1.648 and entry (1,1)
	 * about 2.747. A zero window height makes the aspect infinite.
	 */
	public void UpdatePerspectiveMatrix()
	{
		    int width =  GameApp.GetApp().GetWindowWidth();
		    int height = GameApp.GetApp().GetWindowHeight();
		    m_fAspectRatio = (float) width / height;
		    GameApp.GetApp().GetGL11().glMatrixMode(GL11.GL_PROJECTION);
		    GameApp.GetApp().GetGL11().glLoadIdentity();
		    
		    // m_fFOV is the full vertical angle in degrees; dividing by 360 halves it and converts
		    // it to radians in one step.
		    float ymax = (float) (m_fNearClip * Math.tan(m_fFOV * Math.PI / 360.0));
		    float ymin = -ymax;
		    
		    float xmin = ymin*m_fAspectRatio;
		    float xmax = ymax*m_fAspectRatio;
		    
		    m_CamProj.Identity();
		    
		    float A,B,C,D;
		    
		    A = - (xmax + xmin)/(xmax - xmin); // 0 for a symmetric frustum
		    B = - (ymax + ymin)/(ymax - ymin); // 0 for a symmetric frustum
		    // C and D map depth so the near plane goes to -1 and the far plane to +1.
		    C = - (m_fFarClip + m_fNearClip)/(m_fFarClip - m_fNearClip);
		    D = -2.0f*m_fFarClip*m_fNearClip/(m_fFarClip-m_fNearClip);
		    
		    m_CamProj.Set(0, 0, 2.0f*m_fNearClip/(xmax - xmin));
		    m_CamProj.Set(1, 1, 2.0f*m_fNearClip/(ymax - ymin));
		    m_CamProj.Set(0, 2, A);
		    m_CamProj.Set(1, 2, B);
		    m_CamProj.Set(2, 2, C);
		    m_CamProj.Set(2, 3, D);
		    m_CamProj.Set(3, 2, -1.0f);
		    m_CamProj.Set(3, 3, 0.0f);
		    
		    GameApp.GetApp().GetGL11().glMultMatrixf(m_CamProj.GetMatrixTable(), 0);
		    // Switches back so later matrix calls change the modelview stack and not the
		    // projection.
		    GameApp.GetApp().GetGL11().glMatrixMode(GL11.GL_MODELVIEW);
	}
	
	/**
	 * Multiplies onto the current modelview rather than loading it, so the caller must reset it
	 * first.
	 */
	public void UpdateModelView() 
	{	
		this.GetTotalTransformMatrix(totalM);
		
		if (m_bUseHorizontalCamera)
		{
			// Rolls the view about Z by the negated accelerometer angle, smoothed with weight 0.2:
			// a steady 10 degrees gives 2, then 3.6, and approaches 10.
			float a = -MathUtils.DegToRad(GameApp.GetApp().GetAccAngle());
			float c = 0.2f;
			a = a * c + (oldA * (1.0f - c));
			oldA = a;
			rotAcc.SetFromAngleAxis(axisZ, a);
			totalM.GetInverseMatrix(tmpMat);
			rotAcc.Mul(tmpMat, m_invMView);
		}
		else 
		{
			totalM.GetInverseMatrix(m_invMView);
		}
		GameApp.GetApp().GetGL11().glMultMatrixf(m_invMView.GetMatrixTable(), 0);
		// Recomputed from the final view, including any roll, so culling matches what is drawn.
		m_frustum.Calculate(m_invMView, m_CamProj);
	}

	@Override public void Render(){}

	public void Update2(float dTime){}

	/**
	 * Horizontal deltas change yaw (y) and vertical deltas change pitch (x), at 0.01 radians per
	 * unit.
	 */
	public void UpdateRotate(float mouseDX, float mouseDY ){

		m_vAngles.y -= m_fMouseSpeed * mouseDX;
		m_vAngles.x -= m_fMouseSpeed * mouseDY;(rot).SetFromAngles(m_vAngles);
		// pitch is limited to +/- 88 degrees
		if (m_vAngles.x >= 1.5358897f)
		{
			m_vAngles.x = 1.5358897f;
		}
		else if (m_vAngles.x <= -1.5358897f)
		{
			m_vAngles.x = -1.5358897f;
		}
		(rot).SetFromAngles(m_vAngles);
		SetRotation(rot);
	}

	protected vec3 m_vAngles;
	public vec3 GetAngles()
	{
		return m_vAngles;
	}

	/**
	 * Local +Z is forward and +X is right; the speed of 30 means forward 1 for 0.5 s moves 15
	 * units.
	 */
	public void UpdateMove( float forward, float right, float dTime ){
		cameraMove.x = cameraMove.y = cameraMove.z= 0.0f;
		cameraMove.z += forward;
		cameraMove.x += right;
		cameraMove.Mul(m_fMoveSpeed * dTime, cameraMove);
		Move(cameraMove);
	}

	@Override public void ComputeMyAABB()
	{
	
	}

	/**
	 * Rotates the offset in place, so the caller's vector is changed to world space.
	 */
	public void Move(vec3 offset)
	{
		this.GetTransformMatrix().RotateVector(offset);
		vec3 pos = this.GetPosition();
		pos.Add(offset,pos);
		this.SetPosition(pos);
	}



	/**
	 * Right is look crossed with world up, and true up is right crossed with look. Z is set to
	 * minus look. If the target lies straight above or below pos, the first cross product is zero
	 * and no usable right axis remains.
	 */
	public void SetPositionAndTarget(vec3 pos, vec3 tar)
	{
		Camera.transform.SetTranslation(pos);

		tar.Sub(pos, lookAt);
		lookAt.Normalize(lookAt);

		Camera.up.x = 0.0f;
		Camera.up.y = 1.0f;
		Camera.up.z = 0.0f;
		lookAt.Cross(up, Camera.right);
		Camera.right.Normalize(Camera.right);

		Camera.right.Cross(lookAt,up);
		Camera.up.Normalize(Camera.up);

		Camera.transform.SetAxisX(Camera.right);
		Camera.transform.SetAxisY(Camera.up);

		lookAt.Neg(lookAt);
		Camera.transform.SetAxisZ(lookAt);
		this.SetTransform(Camera.transform);

		// Re-derives the angles so later UpdateRotate calls continue from this orientation.
		this.GetRotation().GetEulerAngles(this.m_vAngles);

	}

	/**
	 * Keeps the current position. dir is normalized and then negated in place, so the caller's
	 * vector ends up pointing the opposite way.
	 */
	public void SetDirection(vec3  dir)
	{
		this.GetTotalTransformMatrix(totalM);
		
		dir.Normalize(dir);
		up.x = 0.0f;
		up.y = 1.0f;
		up.z = 0.0f;
		dir.Cross(up, right);
		right.Normalize(right);
		right.Cross(dir, up);
		up.Normalize(up);
		
		totalM.SetAxisX(right);
		totalM.SetAxisY(up);
		
		dir.Neg(dir); // -dir
		totalM.SetAxisZ(dir);
		totalM.SetTranslation(this.GetPosition());
		
		this.SetTransform(totalM);
		this.GetRotation().GetEulerAngles(m_vAngles);
		
	}
	
	public void GetDirection(vec3 ret){
		// The view matrix's rows are the camera's axes in world space; row 2 points backwards.
		m_invMView.getRow3(2, d);
		d.Normalize(d);
		// Negating row 2 turns the backward axis into the viewing direction, taken from the view
		// of the last UpdateModelView.
		d.Mul(-1.0f, d);
		d.CloneTo(ret);
	}
	
	/**
	 * Uses the current transform, not the cached view, and returns the shared vector d, which the
	 * next call to either GetDirection overwrites.
	 */
	public vec3 GetDirection(){
		this.GetTotalTransformMatrix(m);
		m.getColumn3(2, d);
		d.Normalize(d);
		d.Mul(-1.0f, d);
		ret = d;
		return ret;
	}
	
	/**
	 * Reads row 0 of the last view matrix without normalizing it.
	 */
	public void GetRight(vec3 ret){
		m_invMView.getRow3(0, ret);
	}


	public float GetFOV()
	{
		return m_fFOV;
	}
	public float GetNear()
	{
		return m_fNearClip;
	}
	public float GetFar()
	{
		return m_fFarClip;
	}
	public float GetAspect()
	{
		return m_fAspectRatio;
	}

	@Override public void Update(){}

	protected float m_fFOV;
	private float m_fAspectRatio;
	private float m_fNearClip;
	private float m_fFarClip;
	protected vec3 m_vDir;
	
	private float m_fMoveSpeed;
	private float m_fMouseSpeed;
	private mat4 m_CamProj;
	private mat4 m_invMView;	
	private Frustum m_frustum;

	/**
	 * Returns the internal matrix, which later UpdateModelView calls change.
	 */
	public mat4 getViewMatrix() 
	{
		return m_invMView;
	}
	public void setProjMatrix(mat4 mat) 
	{
		m_CamProj = mat;
	}
	public mat4 getProjMatrix() 
	{
		return m_CamProj;
	}
	public void SetFOV(float fov) 
	{
		m_fFOV = fov;
	}

	/**
	 * Computes the inverse of the current total transform on every call, independent of
	 * UpdateModelView.
	 */
	public mat4 getViewMatrix1()        
	{
		this.GetTotalTransformMatrix(totalM);
		totalM.GetMatrixTable();
		this.GetTotalTransformInvMatrix(vie1);
		return vie1;
	}

}
