/*
 * Simulates a hover vehicle as a rigid body that floats over road meshes and is pushed back along
 * barrier edges. OnActivate allocates the working vectors and the box inertia tensor,
 * OnActivateLevel drops the hover onto the road and loads vehicle settings, and OnUpdate splits
 * each frame into sub-steps run by UpdateStep. Every step casts a downward ray through
 * GetGroundCollision, which also feeds barrier contacts to OnBarrierCollision, then sums thrust,
 * gravity and drag, integrates position, velocity, orientation and angular momentum, and writes
 * the result back to the scene object. Input comes from the thrust factors and the four thrust
 * flags, and m_state chooses between the driving and braking force models.
 */
package SyvaRa.GameSDK;

import SyvaRa.GameApp.GameApp;
import SyvaRa.geometry.BoundBox;
import SyvaRa.geometry.structs.Edge;
import SyvaRa.geometry.structs.Surface;
import SyvaRa.geometry.structs.Triangle;
import SyvaRa.math.MathUtils;
import SyvaRa.math.mat4;
import SyvaRa.math.quat;
import SyvaRa.math.vec3;
import SyvaRa.math.vec4;
import SyvaRa.physics.LineSegContact;
import SyvaRa.physics.LineSegment;
import SyvaRa.scene.CMagMeshObject;

import android.util.Log;

import java.util.ArrayList;
import java.util.Vector;

public class CBaseHover extends CMagMeshObject
{
	private static final String TAG = "CBaseHover";

	/**
	 * Values of m_state. HOVER_NORMAL adds the factor-scaled thrust, HOVER_BREAKING clears forces
	 * and decays velocity, and OnUpdate enters HOVER_END_RACE from braking once speed drops below
	 * 10.
	 */
	static final int HOVER_NORMAL = 0;
	static final int HOVER_BREAKING = 1;
	static final int HOVER_END_RACE = 2;
	
	
	/**
	 * Copy of the last road triangle the ground ray hit: its id, vertices and plane. A tri_id of
	 * -1 means nothing has been hit since OnActivate. GetGroundCollision tests this triangle
	 * before searching, and UpdateStep tilts the up axis toward its plane normal.
	 */
	class LastTri
	{
		int tri_id;
		vec3 v1 = new vec3(); 
		vec3 v2 = new vec3(); 
		vec3 v3 = new vec3();
		vec4 plane = new vec4();
	}

	
	/**
	 * Tuning values read by the physics step. Thrusts and resistances are forces added to vForce
	 * and divided by mass, so at mass 1000 a linearThrust of 120000 alone gives an acceleration of
	 * 120 units per second squared.
	 */
	public class SPhysicParams
	{
		/**
		 * maxZAngle is the largest roll angle handed to SetFromAngleAxis, reached when both turn
		 * momentum and speed reach zMaxMomentum and zMaxVelocity. zAngleSpeed sets how fast the
		 * roll eases toward its target.
		 */
		float maxZAngle;
		float zAngleSpeed;
		float zMaxVelocity;
		float zMaxMomentum;
		float sizeX;
		float sizeY;
		float sizeZ;
		float gravity;
		float linearThrust;
		float angularThrust;
		float friction;
		float linearAR;
		float angularAR;
		/**
		 * Target gap between the hover and the ground point. Within twice this gap the hover is
		 * eased toward it instead of falling.
		 */
		float hoverHeight;
		float sideAR;
		float mass;
		int maxRockets;
		int maxMines;
		float Dumping;
		float MaxSpringForce;
		
		public SPhysicParams()
		{
			// Default values
			maxZAngle = 0.7f;
			zAngleSpeed = 3.0f;
			zMaxVelocity = 800.0f;
			zMaxMomentum = 20000.0f;
			sizeX = 15.0f;
			sizeY = 10.0f;
			sizeZ = 15.0f;
			gravity = 1000.0f;
			linearThrust = 120000.0f;
			angularThrust = 20000.0f;
			friction = 50000;
			linearAR = 0.2f;
			angularAR = 200000;
			hoverHeight = 14.0f;
			sideAR = 3000;
			mass = 1000;
			maxRockets = 10;
			maxMines = 10;
			Dumping = 0.5f;
		}
	}

 
    BoundBox DynBndBox;

    public vec3 m_vLinearVelocity;

	SPhysicParams m_physicParams = new SPhysicParams();

    int m_state = HOVER_NORMAL; //0 - normal, 1 - breaking, 2 - end_race
	
	vec3 vec_zero, vec; //zmienne pomocnicze
 
    vec3 tmpVec2 = new vec3();
    vec3 tmpVec;
    vec3 rayStart = new vec3();
  
	BoundBox bb;
	
    float targetFPS;// Target FPS - for calculating time steps from frame time step
    int m_iTrianglesPerFrame;
    
    vec3 m_vLastSectorPos;
    
    boolean m_bRocketFromRight; // flaga okreslajaca zrodlo rakiety
    int m_numRockets;// ilosc rakiet posiadanych przez hovera
    int m_numMines;// ilosc min posiadanych przez hovera
    
	/**
	 * Derived by SetPhysicParams. vGravity times mass is the gravity force. Body-space thrust
	 * points along -z, side thrust along +x, and the turning torque acts around y.
	 */
	vec3 vGravity;
	/**
	 * Orientation kept as the transpose of the scene object's rotation matrix. OnActivate
	 * transposes when loading and UpdateStep transposes back before SetRotation. It never holds
	 * the visual roll.
	 */
	mat4 m_matRotation;

	
	vec3 vLinearThrustBody;
	vec3 vAngularThrustBody;
	vec3 vAngularTorque;
	
	mat4 m_BegMatrix =new mat4();
	/**
	 * Body-space inverse inertia tensor, built only in OnActivate.
	 */
	mat4 m_matInverseTensor;
	
	public
	vec3 vForce;
	vec3 vTorque;
	vec3 vUp;

	vec3 vLinearThrust;
	vec3 vAngularThrust;
	
	float m_thrustFactor;			// thrust factor
	float m_angularThrustFactor;	// angular thrust factor

	boolean m_leftThrust;
	boolean m_rightThrust;
	boolean m_reverseThrust;
	boolean m_forwardThrust;

	boolean m_isOnGround;
	vec3 m_vPosition;
	float m_zAngle;
	vec3 m_vSpeed;
	vec3 tmp;
	
	boolean isColliding ;

	vec3 m_vAngularVelocity;
	
	/**
	 * Point where the downward ray met the road, written by GetGroundCollision. Its y stays at
	 * -1e10 when no triangle was hit.
	 */
	vec3 m_collisionPointsGround; // ground collision point
	vec3 m_vAngularMomentum;
	
	/**
	 * Force gathered from barrier friction during one step. It is zeroed at the start of the step
	 * and copied into vForce after the ground query.
	 */
	vec3 vImpulse;
	vec3 vPoint;
	vec3 m_collisionVectors;
	vec3 m_collisionPoints;
	vec3 gravity;

	vec3 vCollisionImpulse ;
	
	/**
	 * After each step this holds R·I⁻¹·Rᵀ, the inverse tensor turned into world space, and it
	 * converts angular momentum into angular velocity.
	 */
	mat4 m_matWorldTensor;
	
	mat4 totalM;
	float m_barrierHeight;
	ArrayList<Integer> edgeList;
	vec3 pointToCheck;
	vec3 newP;
	vec3 normal;
	vec3 v4,v5,v6;
	float m_bBoxXSize;				// Collision bbox size in x and y

	/**
	 * Built lazily by the first ground query. m_Roads holds clones of the road meshes, and
	 * m_Barriers holds the one barrier used for edge contacts.
	 */
	Vector<CRoad> m_Roads;
	Vector<CBarrier> m_Barriers;

	vec3 ray;
	/**
	 * Ids of the candidate triangles seen in the last search pass, cleared at the start of each
	 * pass. contacts is refilled for every barrier check.
	 */
	ArrayList<Integer> collisionTrianglesIDs = new ArrayList<Integer>();
	ArrayList<LineSegContact> contacts = new ArrayList<LineSegContact>();
	/**
	 * Counts ground queries. It is reset in OnActivate and whenever the second search pass
	 * refreshes a surface.
	 */
	int roadFrameCtr;

	BoundBox BndBoxW;
	LastTri m_lastCollisionTriangle;
	
	
	// Physiscs
	vec3 vLinearVelocitySq;
	mat4 matRotationTranspose;
	mat4 matHelper;
	mat4 matTemp;
	mat4 matTemp2;
	mat4 matRoll;
	mat4 mit;
	vec3 row0;
	vec3 row1;
	vec3 row2;
	vec3 velocity;
	vec3 center;


	vec3 impulse;
	vec3 velDir;

	vec3 dir;
	float m_fSpeedValue;
	vec3 vCenter;
	

	vec3 frontAR;
	vec3 sideAR;
	vec3 vNormal;
	
	boolean m_bPhysics;
	boolean m_bPhysicsPaused;

	vec3 ext;
	vec3 m_leftEngineOffset;
	vec3 m_rightEngineOffset;

	/**
	 * Fills the defaults, then sets MaxSpringForce to twice gravity (2000). SetPhysicParams gets
	 * the same object, so the four vectors built after it repeat the values it already derived.
	 */
	CBaseHover()
	{
		m_physicParams.maxZAngle = 0.7f;
		m_physicParams.zAngleSpeed = 3.0f;
		m_physicParams.zMaxVelocity = 800.0f;
		m_physicParams.zMaxMomentum = 20000.0f;
		m_physicParams.sizeX = 15.0f;
		m_physicParams.sizeY = 10.0f;
		m_physicParams.sizeZ = 15.0f;
		m_physicParams.gravity = 1000.0f;
		m_physicParams.linearThrust = 120000.0f;
		m_physicParams.angularThrust = 20000.0f;
		m_physicParams.friction = 50000.0f;
		m_physicParams.linearAR = 0.2f;
		m_physicParams.angularAR = 200000.0f;
		m_physicParams.hoverHeight = 14.0f;
		m_physicParams.sideAR = 3000.0f;
		m_physicParams.mass = 1000.0f;
		m_physicParams.maxRockets = 10;
		m_physicParams.maxMines = 10;
		m_physicParams.Dumping = 0.5f;
		m_physicParams.MaxSpringForce = m_physicParams.gravity * 2.0f;

		targetFPS = 40.0f;
		m_iTrianglesPerFrame = 3;
		SetPhysicParams(m_physicParams);

		m_bRocketFromRight = true;
		m_numRockets = 0;
		m_numMines = 0;

		vGravity = new vec3(0, -m_physicParams.gravity, 0);
		vLinearThrustBody = new vec3(0, 0, -m_physicParams.linearThrust);
		vAngularThrustBody = new vec3(m_physicParams.angularThrust, 0, 0);
		vAngularTorque = new vec3(0, -2.0f * m_physicParams.angularThrust * m_physicParams.sizeZ, 0);
		vUp = new vec3(0, 1, 0);
		tmpVec = new vec3();
		m_iTrianglesPerFrame = 1;
	}
	
	int moveUp() {
		return 0;
	}
	
	int moveDown() {
		return 0;
	}

	int moveLeft() {
		return 0;
	}
	
	int moveRight() {
		return 0;
	}
	
	/**
	 * Resets state and allocates the working vectors, matrices and the cached triangle that
	 * UpdateStep and GetGroundCollision write into, so it must run before OnActivateLevel or
	 * OnUpdate.
	 */
	@Override
	public void OnActivate() 
	{
		roadFrameCtr = 0;
		m_state = HOVER_NORMAL;

		m_rightThrust=false;
		m_leftThrust=false;
		m_reverseThrust=false;
		m_forwardThrust=false;
		
		m_lastCollisionTriangle = new LastTri();
		// With -1, GetGroundCollision skips the cached-triangle test and the barrier check until a
		// triangle is first hit.
		m_lastCollisionTriangle.tri_id = -1;
		
		// speed vec
		vForce = new vec3(0,0,0);
		vTorque = new vec3(0,0,0);

		m_vSpeed = new vec3(0,0,0);
		m_fSpeedValue = 0;

		// vectors
		velocity = new vec3();
		center = new vec3();
		vec_zero = new vec3();
		impulse = new vec3();
		velDir = new vec3();
		dir = new vec3();
		frontAR = new vec3();
		sideAR = new vec3();
		vNormal = new vec3();
		row0 = new vec3();
		row1 = new vec3();
		row2 = new vec3();
		
		vCollisionImpulse = new vec3(0,0,0);
		tmp = new vec3();

		// support objects
		BndBoxW = new BoundBox();
		bb = new BoundBox();
	
		// matrices
		totalM = new mat4();
		m_matRotation = new mat4();
		
		m_WorldBox  = new BoundBox();

		m_vPosition = new vec3();
		
		vImpulse = new vec3(0,0,0);
		
		v4 = new vec3();
		v5 = new vec3();
		v6 = new vec3();
		
		normal = new vec3();
		
		m_isOnGround = false;
		

        m_vLinearVelocity = new vec3();
        vLinearVelocitySq = new vec3();
        m_vAngularMomentum = new vec3();
        vForce = new vec3();
        m_collisionPointsGround = new vec3();
        
        matRotationTranspose = new mat4();
        matHelper = new mat4();
        matTemp = new mat4();
        matTemp2 = new mat4();
        m_vAngularVelocity = new vec3();
        m_matWorldTensor = new mat4();
       
		gravity = new vec3(0.0f, -10, 0);
		ray = new vec3(0,-100000,0);
	
		m_isOnGround = false;
		
		// Physic params
		float oneOver12Mass = m_physicParams.mass / 12.0f;
		// Diagonal inertia of a solid box: mass/12 times the sum of the other two squared sizes.
		// With mass 1000 and sizes 15, 10, 15, the x and z entries are 83.33·325 ≈ 27083 and the y
		// entry is 83.33·450 = 37500. It uses the params current at this call, and SetPhysicParams
		// does not rebuild it.
		float xSquared = m_physicParams.sizeX * m_physicParams.sizeX;
		float ySquared = m_physicParams.sizeY * m_physicParams.sizeY;
		float zSquared = m_physicParams.sizeZ * m_physicParams.sizeZ;

		mat4 m_matWorldTensor = new mat4();
		m_matInverseTensor = new mat4();
		
		m_matWorldTensor.Set(0, 0, oneOver12Mass * (ySquared + zSquared) );
		m_matWorldTensor.Set(1, 1, oneOver12Mass * (xSquared + zSquared) );
		m_matWorldTensor.Set(2, 2, oneOver12Mass * (xSquared + ySquared) );

		m_matWorldTensor.GetInverseMatrix(m_matInverseTensor);
			
		// Momentum was just allocated at zero, so the starting angular velocity is zero too.
		m_matInverseTensor.MulTrans(m_vAngularMomentum, m_vAngularVelocity);
		
		float rx =  m_physicParams.sizeX / 2.0f;
		float ry =  m_physicParams.sizeY / 2.0f;
		float rz =  m_physicParams.sizeZ / 2.0f;
		
		float sideX = m_physicParams.sizeX / 2.0f;
		float sideZ = m_physicParams.sizeZ / 2.0f;
		
		float offsetX = 0;
		float offsetZ = 0;
				
		// With zero offsets these are half the height up and down: (0, 5, 0) and (0, -5, 0) for
		// sizeY 10.
		m_collisionVectors = new vec3(offsetX, ry, offsetZ);
		m_collisionPoints = new vec3 (-offsetX, -ry, -offsetZ);
		
		m_zAngle = 0.0f;
		
		// The scene rotation is stored transposed, matching the transpose UpdateStep applies
		// before SetRotation.
		quat q = GetRotation();
		mat4 ma = new mat4();
		ma.SetRotation(q);
		ma.GetTranspose(m_matRotation);
		EnablePhysics(false);
		SetPhysicsPaused(true);
		
		vLinearThrust = new vec3(0,0,0);
		vAngularThrust = new vec3(0,0,0);
		m_angularThrustFactor = 0;
		m_thrustFactor = 0;
		
		// Final cast vector (0, -150, 0). It replaces the one set above, and GetGroundCollision
		// computes the hit as rayStart + ray·dist.
		ray.x = 0;
		ray.y = -150;
		ray.z = 0;
		m_barrierHeight = 100.0f;
	
        
	}
    

	
    /**
     * Analog throttle that multiplies the world-space linear thrust in HOVER_NORMAL only.
     */
    int SetThrustFactor(float factor) 
    {
		m_thrustFactor = factor;
		return 0;
	}
	
	/**
	 * Steering factor. It scales both the sideways force and the turning torque in HOVER_NORMAL.
	 */
	int SetAngulatThrustFactor(float factor) {
		m_angularThrustFactor = factor;
		return 0;
	}
	
	/**
	 * Starts braking. OnUpdate ends the race once speed falls below 10.
	 */
	void Break() {
		m_state = HOVER_BREAKING;
	}
	
	public void SetStataNormal() {
		m_state = HOVER_NORMAL;
	}

	// sets flag that enable or disable physics when level is paused
	void SetPhysicsPaused(boolean paused)	{
		m_bPhysicsPaused = paused;
	}

	// returns flag that enable or disable physics when level is paused
	boolean GetPhysicsPaused() {
		return m_bPhysicsPaused;
	}
	
	/**
	 * Keeps the given object rather than a copy, so later edits to its fields reach the step. The
	 * four derived vectors are rebuilt only here, for example torque y = -2·20000·15 = -600000.
	 */
	void SetPhysicParams(SPhysicParams params) {
		m_physicParams = params ;
		vGravity = new vec3(0, -m_physicParams.gravity, 0);
		vLinearThrustBody = new vec3(0,0,-m_physicParams.linearThrust );
		vAngularThrustBody = new vec3(m_physicParams.angularThrust, 0, 0);
		vAngularTorque = new vec3(0, -2.0f * m_physicParams.angularThrust * m_physicParams.sizeZ, 0);
 
	}
	
	SPhysicParams GetPhysicParams() {
		return m_physicParams;
	}

	public mat4 GetHoverRotationMatrix()  {
		return m_matRotation;
	}

	vec3 GetLinearVelocity() {
		return m_vLinearVelocity;
	}

	/**
	 * Stores the reference, so the step then changes the caller's vector in place.
	 */
	void SetLinearVelocity(vec3 vel) {
		m_vLinearVelocity = vel;
	}

	vec3 GetAngularMomentum() {
		return m_vAngularMomentum;
	}

	void SetAngularMomentum(vec3 momentum) {
		m_vAngularMomentum = momentum;
	}
	
	/**
	 * The getter returns the live vector, so the y momentum grows in place. With default inertia
	 * and a level hover, the next step adds about 1e6/37500 ≈ 26.7 to the y angular velocity.
	 */
	void OnRocketCollision() {
		// add momentum
		vec3 angularMomentum = GetAngularMomentum();
		angularMomentum.y += 1000000.0f;
		SetAngularMomentum(angularMomentum);
	}

	boolean GetRocketFromRight() {
		return m_bRocketFromRight;
	}

	void SetRocketFromRight(boolean fromRight) {
		m_bRocketFromRight = fromRight;
	}
	
	int GetNumRockets() {
		return m_numRockets;
	}

	void SetNumRockets(int num) {
		m_numRockets = num;
	}

	int GetNumMines() {
		return m_numMines;
	}

	void SetNumMines(int num) {
		m_numMines = num;
	}

	int GetState() {
		return m_state;
	}

	// move the hover back to the last sector position
	void OnOutOfTrack() {
		// A copy, so later moves leave the sector's start point where it is.
		m_vPosition = new vec3(m_vLastSectorPos);
		// Velocity and momentum are left as they are. The next UpdateStep reads this position
		// back.
		SetPosition(m_vLastSectorPos);
	}

	void OnVehicleCollision(CBaseHover other) {
	}
	
	/**
	 * For each contact, removes the part of the velocity that heads into the barrier and turns the
	 * sliding part into friction in vImpulse. It then moves the position by a tenth of the average
	 * contact shift.
	 */
	void OnBarrierCollision(ArrayList<LineSegContact> contacts,vec3 position) {
		int nuCon = contacts.size();
		// tmp collects the average shift, each contact adding shift/nuCon. With no contacts the
		// loop does not run, so nothing is divided.
		tmp.x = 0;tmp.y = 0;tmp.z = 0;
		for(int i=0;i<contacts.size();i++){
			LineSegContact con = contacts.get(i);
			tmp.x += con.shift.x / nuCon;
			tmp.y += con.shift.y / nuCon;
			tmp.z += con.shift.z / nuCon;
		
			// A negative dot means the velocity heads into the barrier. tmpVec is that inward part
			// and tmpVec2 the tangential rest, taken before the removal. Example: normal (1,0,0),
			// velocity (-10,0,20) gives velocity (0,0,20), and vImpulse.z drops by 20·0.01·50000 =
			// 10000.
			float dot = con.normal.Dot(m_vLinearVelocity);
			if(dot < 0){
				con.normal.Mul(dot, tmpVec);
				m_vLinearVelocity.Sub(tmpVec,tmpVec2);
				m_vLinearVelocity.x -= tmpVec.x;
				m_vLinearVelocity.y -= tmpVec.y;
				m_vLinearVelocity.z -= tmpVec.z;

				vImpulse.x -= (tmpVec2.x * 0.01 * m_physicParams.friction);
				vImpulse.y -= (tmpVec2.y * 0.01 * m_physicParams.friction);
				vImpulse.z -= (tmpVec2.z * 0.01 * m_physicParams.friction);
			}
		}	
		// Only 10% of the average shift is applied per call, so the push out is spread over
		// several steps.
		m_vPosition.x += (tmp.x*0.1f);
		m_vPosition.y += (tmp.y*0.1f);
		m_vPosition.z += (tmp.z*0.1f);
	}
	
	void AnimateEngines() {
		
	}
	
	/**
	 * Snaps the hover onto the road at hoverHeight, records the start transform and swaps in
	 * vehicle settings. It relies on OnActivate having created m_lastCollisionTriangle, bb and
	 * tmp.
	 */
	@Override
	public void OnActivateLevel()
	{
		m_vPosition = GetPosition();

        vec3 extend = new vec3();
        m_BndBoxLocal.extent(extend);
		// Horizontal reach of the candidate box in GetGroundCollision; an extent of (6, 8, z)
		// gives 10.
		m_bBoxXSize = (float) Math.sqrt(extend.x * extend.x + extend.y * extend.y);
		
		// min.y is lowered only for the duration of the ground query and restored right after it.
		float old_y = m_BndBoxLocal.min.y;
		m_BndBoxLocal.min.y = -1000000.0f;

		GetGroundCollision(m_collisionPointsGround, 0.0f);

		m_BndBoxLocal.min.y = old_y;
		// Example: a ground hit at y 2 places the hover at y 16.
		m_vPosition.y = m_collisionPointsGround.y + m_physicParams.hoverHeight;
        SetPosition(m_vPosition);

		m_thrustFactor = 0;

		GetTotalTransformMatrix(m_BegMatrix);
		
		// Fresh params start from the defaults, and only these six come from the vehicle settings.
		// Settings store linearThrust divided by 100.
		SPhysicParams p = new SPhysicParams();
		p.mass				= GameApp.GetApp().GetSettings().GetVehicleDesc().mass;
		p.linearThrust		= GameApp.GetApp().GetSettings().GetVehicleDesc().linearThrust * 100.0f;
		p.angularThrust 	= GameApp.GetApp().GetSettings().GetVehicleDesc().angularThrust;
		p.angularAR 		= GameApp.GetApp().GetSettings().GetVehicleDesc().angularAR;
		p.linearAR 			= GameApp.GetApp().GetSettings().GetVehicleDesc().linearAR;
		p.sideAR 			= GameApp.GetApp().GetSettings().GetVehicleDesc().sideAR;

		SetPhysicParams(p);
	}

	@Override
	public void OnFrame() 
	{
	}
	
	/**
	 * Clamps dt to 0.05 and splits it into round(targetFPS·dt) equal sub-steps, at least one. With
	 * dt 0.05 that is round(2.0) = 2 steps of 0.025. At dt 1/60 it is round(0.67) = 1, and at dt
	 * 0.01 the 0 rounds up to 1.
	 */
	@Override
	public void OnUpdate(float dt)
	{
		if(dt > 0.05f)
			dt = 0.05f;

		float fps = 1.0f/dt;
		int steps = (int)(targetFPS/fps + 0.5f);
		if(steps == 0)steps = 1;

		float timeStep=dt/steps;

		// The end-of-race check uses the speed from before this frame's sub-steps.
		if(m_state == HOVER_BREAKING)
		{
			if(m_vLinearVelocity.Length() < 10.0f)
			{
				m_state = HOVER_END_RACE;
				SetPhysicsPaused(true);
			}
		}

		for(int i=0;i<steps;i++)
		{
			UpdateStep(timeStep);
		}
		vCollisionImpulse.x = 0;
		vCollisionImpulse.y = 0;
		vCollisionImpulse.z = 0;
	}
	
	/**
	 * Finds the road point under the hover by casting a ray down from 50 above it. It tests the
	 * cached last triangle first, then searches up to two passes of candidate triangles. After a
	 * hit it checks barrier edges next to that triangle and sends the hover back via OnOutOfTrack
	 * when nothing lies beneath.
	 */
	void GetGroundCollision(vec3 points, float dt)
	{
	    // check for collision with ground
		
		if(m_Roads == null){
			
			// Collects a clone of each CRoad's static mesh. Meshes that fail the cast throw and
			// are skipped.
			m_Roads = new Vector<CRoad>();
			final Vector<CMagMeshObject> vMeshes = new Vector<CMagMeshObject>();

			GameApp.GetApp().GetMeshsList(vMeshes);
			

			for(int mei = 0; mei < vMeshes.size(); mei ++)
			{
				CRoad pObj = null;
				
				try
				{
					pObj = (CRoad)vMeshes.get(mei);
				}
				catch(Exception e)
				{
					continue;
				}
				
				CRoad newRoad = new CRoad();
				newRoad.m_pMeshStatic = pObj.m_pMeshStatic.Clone();
				m_Roads.add(newRoad);
			}	
			
		}
		if(m_Barriers == null){
			// With no roads the query returns before points is touched, so the caller keeps its
			// old ground point.
			if(m_Roads.size() == 0) return;
			m_Barriers =  new Vector<CBarrier>();

			final Vector<CMagMeshObject> vMeshes = new Vector<CMagMeshObject>();

			GameApp.GetApp().GetMeshsList(vMeshes);
			
			CBarrier pObj = null;
			// pObj ends as the last mesh that cast to CBarrier. If there is none, a barrier is
			// built from the first road and registered as a scene object.
			for(int mei = 0; mei < vMeshes.size(); mei ++)
			{
				try
				{
					pObj = (CBarrier)vMeshes.get(mei);
				}
				catch(Exception e)
				{
					continue;
				}
			}
			
			if(pObj == null){
				CBarrier pObj1 =  new CBarrier();
				m_Barriers.add(pObj1);
				pObj1.CreateFromRoad(m_Roads.get(0));
				GameApp.GetApp().CreateObject(pObj1);
			}else{
				m_Barriers.add(pObj);
			}
		}

        
		int iNumTri = 0;
		
		CBarrier pB = null;
		CRoad pR = null;
		
		// -1e10 marks "no hit". The out-of-track test below looks for values under -100000.
		points.y = -1e10f;
		rayStart.x = m_vPosition.x;
		rayStart.y = m_vPosition.y + 50;
		rayStart.z = m_vPosition.z;
		
		boolean foundCollision = false;
		
		int tryCounter = 0;
		
		// check collision with last triangle
		if(m_lastCollisionTriangle.tri_id >= 0) {
			// The cached plane normal goes to RayIntersectTriangle. A positive dist counts as a
			// hit, and the point is rayStart + ray·dist.
			tmp.x = m_lastCollisionTriangle.plane.x;
			tmp.y = m_lastCollisionTriangle.plane.y;
			tmp.z = m_lastCollisionTriangle.plane.z;
			
			float dist = MathUtils.RayIntersectTriangle(
					rayStart, ray, m_lastCollisionTriangle.v1, m_lastCollisionTriangle.v2, m_lastCollisionTriangle.v3, tmp, false);

			if(dist > 0){
				foundCollision = true;
				
				points.x = ray.x*dist + rayStart.x;
				points.y = ray.y*dist + rayStart.y;
				points.z = ray.z*dist + rayStart.z;
			}
		}
		
		GetTotalTransformMatrix( totalM );
		
		// Candidate box: ±m_bBoxXSize around the hover in x and z, from 1000 below it to
		// m_bBoxXSize above.
		bb.min.x = m_vPosition.x - m_bBoxXSize;
		bb.min.y = m_vPosition.y - 1000;
		bb.min.z = m_vPosition.z - m_bBoxXSize;
		bb.max.x = m_vPosition.x + m_bBoxXSize;
		bb.max.y = m_vPosition.y + m_bBoxXSize;
		bb.max.z = m_vPosition.z + m_bBoxXSize;
		bb.valid = true;
		
		int num_collision_triangles = 0;
		// The first pass uses the candidate lists the mesh already holds. Only the second pass
		// calls getCollision to rebuild them from bb around the current position.
		while(tryCounter < 2 && !foundCollision){
			tryCounter ++;
			collisionTrianglesIDs.clear();
				
			// for all roads
			// --------------------------------------------------------------------------
			for(int mei = 0; mei < m_Roads.size(); mei ++)
			{
	        	
				CRoad pObj = m_Roads.get(mei);
	
				// check which surfaces make sense to check
	        	if(tryCounter > 1)pObj.m_pMeshStatic.getCollision(bb);
	        	
	        	int j,s;
	        	Surface pSurface;
	        	for(j = 0; j < pObj.m_pMeshStatic.getNumCollisionSurfaces(); j++)
	        	{
	                s = pObj.m_pMeshStatic.getCollisionSurface(j);
		        	pSurface = pObj.m_pMeshStatic.m_SurfacesVector.get(s);	        		
	                
		        	
		        	// check which triangles in surface makes sense to check
		        	if(tryCounter > 1){
	                	pObj.m_pMeshStatic.getCollision(bb, s);
		        		roadFrameCtr = 0;
		        	};
	                
	                // The assignment keeps the count of the last surface checked, which the
	                // out-of-track log prints.
	                if((num_collision_triangles = pObj.m_pMeshStatic.getNumCollisionTriangles(s)) > 0)
	                	
	                {	                	

	                	iNumTri += num_collision_triangles;
	                	Vector<Triangle> collision_triangles = pObj.m_pMeshStatic.getCollisionTriangles(s);
	                	Triangle t;
	                	int idv;
	                	vec3 v1,v2,v3;
	                	
	                	for(int i=0;i<num_collision_triangles;i++){
	                		t = collision_triangles.get(i);
	                		collisionTrianglesIDs.add(t.tri_id);
		                	
                			// the last collision triangle was already tested above
	                		if(m_lastCollisionTriangle.tri_id != t.tri_id){
			                	// The cached triangle is skipped here because it was already
			                	// tested above.
			                	idv = t.cv0;
			                	v1 = pSurface.cvertex.get(idv);
			                	idv = t.cv1;
			                	v2 = pSurface.cvertex.get(idv);
			                	idv = t.cv2;
			                	v3 = pSurface.cvertex.get(idv);
				    			
			        			tmp.x = t.plane.x;
			        			tmp.y = t.plane.y;
			        			tmp.z = t.plane.z;
			        			
			        			float dist = MathUtils.RayIntersectTriangle(
			        					rayStart, ray, v1, v2, v3, tmp, false);
			        			
			        			if(dist > 0){
			        				foundCollision = true;
	
			        				points.x = ray.x*dist + rayStart.x;
			        				points.y = ray.y*dist + rayStart.y;
			        				points.z = ray.z*dist + rayStart.z;
			        				
			        				v1.CloneTo(m_lastCollisionTriangle.v1);
	
			        				v2.CloneTo(m_lastCollisionTriangle.v2);
	
			        				v3.CloneTo(m_lastCollisionTriangle.v3);
	
			        				m_lastCollisionTriangle.tri_id=t.tri_id;
			        				
			        				t.plane.CloneTo(m_lastCollisionTriangle.plane);

			        				// Leaves only the triangle loop. The remaining surfaces and
			        				// roads are still tested, and a later hit replaces the point
			        				// and the cache.
			        				break;	
			        			}
	                		}
	                	}
	                }
	        	}
			}
		}
		roadFrameCtr++;
		
		// No triangle has ever been hit, so there is no triangle to look up barrier edges for.
		if(m_lastCollisionTriangle.tri_id == -1){
			Log.e("BaseHover::GetGroundCollision ", "Error in m_lastCollisionTriangle.tri_id = -1");

		}else{

			// Barrier contacts use only the first road's first collision surface and the first
			// barrier. Edges come from the barrier's list for the current ground triangle.
			if(m_Roads.size() > 0 && m_Roads.get(0).m_pMeshStatic.getNumCollisionSurfaces() > 0){
				contacts.clear();
				pB = m_Barriers.get(0);
				pR = m_Roads.get(0);
	
        		// check for barrier response------------------------
				int s;
	        	Surface pSurface;
	        	
	        	s = pR.m_pMeshStatic.getCollisionSurface(0);
	        	pSurface = pR.m_pMeshStatic.m_SurfacesVector.get(s);
	                
				// Each edge with its normal is tested against the hover position, using sizeX as
				// the radius and m_barrierHeight, and contacts are collected for one call to
				// OnBarrierCollision.
				int edges[] = pB.GetEdgesForTriangle(m_lastCollisionTriangle.tri_id);
				if(edges.length >0){
					for(int i =0;i<edges.length;i++){
						Edge ed = pB.m_Edges.get(edges[i]);
						pR.m_pMeshStatic.getTriangles(0);
						int idv;
	                	vec3 v1,v2;
	                	idv = ed.v_id1;
	                	v1 = pSurface.cvertex.get(idv);
	                	idv = ed.v_id2;
	                	v2 = pSurface.cvertex.get(idv);
						LineSegment.CastedPointEdgeCollision2(v1, v2, ed.normal, m_vPosition, m_physicParams.sizeX, m_barrierHeight, contacts);
					}
	        		OnBarrierCollision(contacts, points);
				}
			}
			// --------------------------------------------------------------------
		
			if(points.y < -100000) {
				// Still at the sentinel, so no triangle lay under the hover this query.
				Log.i(" ", "jest poza!" + GetObjectName());
				Log.i(" ", "TriId: " + m_lastCollisionTriangle.tri_id + "   numCollision Triangles: " + num_collision_triangles);
				OnOutOfTrack();
			}
		}
	}

	/**
	 * One fixed sub-step: ground query and barrier response, force and torque sums, then explicit
	 * integration of position, velocity, orientation and angular momentum. It ends with the new
	 * pose set on the scene object.
	 */
	void UpdateStep(float dt)
	{
		// The step starts where the hover stands, so a move from outside (the level's car-to-car
		// push) holds.
		GetPosition(m_vPosition);
		vImpulse.x = 0;vImpulse.y = 0;vImpulse.z = 0;
		isColliding = false;
		
		// Refreshes totalM before the ground query.
		GetTotalTransformMatrix( totalM );
		
		float old_y = m_BndBoxLocal.min.y;
		m_BndBoxLocal.min.y = -1000000.0f;
	
		GetGroundCollision(m_collisionPointsGround, dt);
	
		
		m_BndBoxLocal.min.y = old_y;
		
		// LOCAL SPACE -> WORLD SPACE
		m_matRotation.MulTrans(vLinearThrustBody, vLinearThrust);
		// Body-space thrust vectors are rotated into world space by the stored transposed
		// orientation.
		m_matRotation.MulTrans(vAngularThrustBody, vAngularThrust);

		// Each component keeps its sign, so the linear drag below grows with the square of speed
		// and opposes motion.
		vLinearVelocitySq.x = m_vLinearVelocity.x * Math.abs(m_vLinearVelocity.x);
		vLinearVelocitySq.y = m_vLinearVelocity.y * Math.abs(m_vLinearVelocity.y);
		vLinearVelocitySq.z = m_vLinearVelocity.z * Math.abs(m_vLinearVelocity.z);

		m_matRotation.MulTrans(vUp, vNormal);

		// Reset forces and torque
		vForce.z=vForce.y=vForce.x=0;
		vTorque.z=vTorque.y=vTorque.x=0;
		// Barrier friction accumulated this step seeds the force. vForce is a copy of vImpulse,
		// not the same vector, so zeroing it above leaves this step's friction in place.
		vImpulse.CloneTo(vForce);

		// linear collision response
		boolean nearTerrain = false;
		// nearTerrain means within 5 units of the ground point. Only then does forward thrust keep
		// its vertical part.
		m_isOnGround = false;
		float yDiff = m_collisionPointsGround.y ;
		float yDistance = m_vPosition.y - yDiff;
		if(yDistance < 5.0)
			nearTerrain = true;

		// Within twice hoverHeight (28 by default), height is eased 20% toward ground +
		// hoverHeight instead of applying gravity. Example: ground 0, y 20 gives 20·0.8 + 14·0.2 =
		// 18.8. Further away, gravity acts.
		if(Math.abs(yDistance) < m_physicParams.hoverHeight*2.0f)
		{
			float newH = yDiff + m_physicParams.hoverHeight;
			m_vPosition.y = m_vPosition.y * 0.8f + newH * 0.2f;

			// Set flag that we are on ground
			m_isOnGround = true;
		}
		else
		{
			// Apply gravity
			vForce.x += vGravity.x * m_physicParams.mass;
			vForce.y += vGravity.y * m_physicParams.mass;
			vForce.z += vGravity.z * m_physicParams.mass;
		}

		// keep the hover above terrain
		if(m_vPosition.y < yDiff) m_vPosition.y = yDiff + 0.1f;
			

		// Away from the ground, thrust is kept horizontal so the throttle cannot lift the hover.
		if(!nearTerrain) {
			vLinearThrust.y = 0;
		}

		if(m_state == HOVER_NORMAL){

			vForce.x += vLinearThrust.x * m_thrustFactor;
			vForce.y += vLinearThrust.y * m_thrustFactor;
			vForce.z += vLinearThrust.z * m_thrustFactor;

			vForce.x += vAngularThrust.x * m_angularThrustFactor;
			vForce.y += vAngularThrust.y * m_angularThrustFactor;
			vForce.z += vAngularThrust.z * m_angularThrustFactor;

			vTorque.x += vAngularTorque.x * m_angularThrustFactor;
			vTorque.y += vAngularTorque.y * m_angularThrustFactor; 
			vTorque.z += vAngularTorque.z * m_angularThrustFactor;
		}
		else if( m_state == HOVER_BREAKING )
		{
			// Braking drops all forces gathered so far, including gravity and barrier friction.
			// The thrust flags below still add theirs in every state.
			vForce.x = 0;vForce.y=0;vForce.z=0;
			float speed = m_vLinearVelocity.Length();

			double a = 2.0;
			// velDir is a copy of the velocity, so normalizing it leaves the velocity as it is,
			// and each step takes speed*dt*a off it along its own direction.
			m_vLinearVelocity.CloneTo(velDir);
			velDir.Normalize(velDir);
			
			// Speed shrinks by the factor (1 − 2·dt) along its direction. Example: speed 100 with
			// dt 0.025 becomes 95.
			m_vLinearVelocity.x = (float) (m_vLinearVelocity.x - velDir.x*speed*dt*a);
			m_vLinearVelocity.y = (float) (m_vLinearVelocity.y - velDir.y*speed*dt*a);
			m_vLinearVelocity.z = (float) (m_vLinearVelocity.z - velDir.z*speed*dt*a);
		}


		// Flag thrust is added at full strength, independent of the thrust factors.
		if(m_forwardThrust)
		{
			vForce.x += vLinearThrust.x;
			vForce.y += vLinearThrust.y;
			vForce.z += vLinearThrust.z;
		}
		if(m_leftThrust)
		{
			vForce.x -= vAngularThrust.x;
			vForce.y -= vAngularThrust.y;
			vForce.z -= vAngularThrust.z;
		}
		if(m_rightThrust)
		{
			vForce.x += vAngularThrust.x;
			vForce.y += vAngularThrust.y;
			vForce.z += vAngularThrust.z;
		}
		// Left turn adds vAngularTorque and right subtracts it, while the sideways force has the
		// opposite signs.
		if(m_leftThrust)
		{
			vTorque.x += vAngularTorque.x;
			vTorque.y += vAngularTorque.y;
			vTorque.z += vAngularTorque.z;
		}
		if(m_rightThrust)
		{
			vTorque.x -= vAngularTorque.x;
			vTorque.y -= vAngularTorque.y;
			vTorque.z -= vAngularTorque.z;
		}

		// --- resistance
		vTorque.x -= m_vAngularVelocity.x * m_physicParams.angularAR;
		// Angular drag grows linearly with angular velocity.
		vTorque.y -= m_vAngularVelocity.y * m_physicParams.angularAR;
		vTorque.z -= m_vAngularVelocity.z * m_physicParams.angularAR;

		vForce.x -= vLinearVelocitySq.x * m_physicParams.linearAR;
		vForce.y -= vLinearVelocitySq.y * m_physicParams.linearAR;
		vForce.z -= vLinearVelocitySq.z * m_physicParams.linearAR;

		GetDirection(dir);

		// add side air Resistance
		frontAR.x = -m_vLinearVelocity.x * m_physicParams.sideAR;
		// Side resistance is the opposing velocity force minus its part along the facing
		// direction, so only sliding is damped. Example: dir (0,0,1), velocity (3,0,10), sideAR
		// 3000 gives (-9000,0,0).
		frontAR.y = -m_vLinearVelocity.y * m_physicParams.sideAR;
		frontAR.z = -m_vLinearVelocity.z * m_physicParams.sideAR;

		float proj = dir.Dot(frontAR);

		sideAR.x = frontAR.x - dir.x * proj;
		sideAR.y = frontAR.y - dir.y * proj;
		sideAR.z = frontAR.z - dir.z * proj;
		 
		vForce.x += sideAR.x;
		vForce.y += sideAR.y;
		vForce.z += sideAR.z;

		// Position moves with the velocity from before this step's force is applied.
		m_vPosition.x += m_vLinearVelocity.x * dt;
		m_vPosition.y += m_vLinearVelocity.y * dt;
		m_vPosition.z += m_vLinearVelocity.z * dt;

		// integrate linear momentum
		m_vLinearVelocity.x = m_vLinearVelocity.x + ((vForce.x / m_physicParams.mass) * dt);
		m_vLinearVelocity.y = m_vLinearVelocity.y + ((vForce.y / m_physicParams.mass) * dt);
		m_vLinearVelocity.z = m_vLinearVelocity.z + ((vForce.z / m_physicParams.mass) * dt);

		// Skew-symmetric matrix of the angular velocity. Scaled by dt and multiplied by the
		// rotation, it is added to the rotation as a first-order turn.
		matTemp.mat[0] = 0;
		matTemp.mat[1] = m_vAngularVelocity.z;
		matTemp.mat[2] = -m_vAngularVelocity.y;
		matTemp.mat[3] = 0;

		matTemp.mat[4] = -m_vAngularVelocity.z;
		matTemp.mat[5] = 0;
		matTemp.mat[6] = m_vAngularVelocity.x;
		matTemp.mat[7] = 0;

		matTemp.mat[8] = m_vAngularVelocity.y;
		matTemp.mat[9] = -m_vAngularVelocity.x;
		matTemp.mat[10] = 0;
		matTemp.mat[11] = 0;

		matTemp.Mul(dt, matTemp);

		matTemp.Mul(m_matRotation, matTemp2);
		m_matRotation.Add(matTemp2, m_matRotation);

		// Torque raises angular momentum. The velocity used above is from the previous step.
		vTorque.Mul(dt, tmp);
		m_vAngularMomentum.Add(tmp, m_vAngularMomentum);

		// The three axes sit at indices 0/4/8, 1/5/9 and 2/6/10. The additive update lets them
		// drift apart in angle and length.
		row0.x = m_matRotation.mat[0];
		row0.y = m_matRotation.mat[4];
		row0.z = m_matRotation.mat[8];

		row1.x = m_matRotation.mat[1];
		row1.y = m_matRotation.mat[5];
		row1.z = m_matRotation.mat[9];

		row2.x = m_matRotation.mat[2];
		row2.y = m_matRotation.mat[6];
		row2.z = m_matRotation.mat[10];

		// blend the up axis towards the ground plane normal
		row1.x = row1.x*0.95f + m_lastCollisionTriangle.plane.x*0.05f;
		// The up axis moves 5% toward the last ground triangle's plane normal per step, so the
		// hover tilts to follow the slope.
		row1.y = row1.y*0.95f + m_lastCollisionTriangle.plane.y*0.05f;
		row1.z = row1.z*0.95f + m_lastCollisionTriangle.plane.z*0.05f;
		row1.Normalize(row1);

		// Cross products rebuild the other two axes at right angles to the blended up axis, and
		// normalizing restores unit length.
		row1.Cross(row2, row0);
		row0.Normalize(row0);

		row0.Cross(row1, row2);
		row2.Normalize(row2);

		m_matRotation.mat[0] = row0.x;
		m_matRotation.mat[4] = row0.y;
		m_matRotation.mat[8] = row0.z;

		m_matRotation.mat[1] = row1.x;
		m_matRotation.mat[5] = row1.y;
		m_matRotation.mat[9] = row1.z;

		m_matRotation.mat[2] = row2.x;
		m_matRotation.mat[6] = row2.y;
		m_matRotation.mat[10] =row2.z;

		m_matRotation.GetTranspose(matRotationTranspose);

		// Inverse tensor in world space is R·I⁻¹·Rᵀ. Applied to the momentum, it gives the angular
		// velocity used by the next step.
		m_matRotation.Mul(m_matInverseTensor, matHelper);
		matHelper.Mul(matRotationTranspose, m_matWorldTensor);
		m_matWorldTensor.MulTrans(m_vAngularMomentum, m_vAngularVelocity);

		// roll around z depending on turn momentum and speed
		float anglePercentage = Math.max(Math.min(
			(m_vAngularMomentum.y / m_physicParams.zMaxMomentum) * 
			(m_vLinearVelocity.Length() / m_physicParams.zMaxVelocity), 1), -1);

		// Roll target is the momentum ratio times the speed ratio, clamped to ±1, times maxZAngle.
		// Example: momentum 10000 and speed 400 give 0.5·0.5 = 0.25, so the target is 0.175.
		// zAngle closes 3·0.025 = 7.5% of the gap per step.
		float angle = anglePercentage * m_physicParams.maxZAngle;
		m_zAngle = m_zAngle + (angle - m_zAngle) * m_physicParams.zAngleSpeed * dt;
		matTemp.Identity();

		tmpVec.x = 0;
		tmpVec.y = 0;
		tmpVec.z = 1;

		matTemp.SetFromAngleAxis(tmpVec, -m_zAngle);
		// Roll is combined into a temporary matrix only, so m_matRotation never accumulates it.
		// The product is transposed back into the scene object's layout.
		matTemp.Mul(m_matRotation, matTemp2);
		matTemp2.GetTranspose(matTemp);

		SetRotation(matTemp);
		
		SetPosition(m_vPosition);
	}

}
