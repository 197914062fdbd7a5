package SyvaRa.GameSDK;

import SyvaRa.GameApp.CollisionCamera;
import SyvaRa.GameApp.GameApp;
import SyvaRa.geometry.BoundBox;
import SyvaRa.geometry.structs.Surface;
import SyvaRa.geometry.structs.Triangle;
import SyvaRa.math.MathUtils;
import SyvaRa.math.mat4;
import SyvaRa.math.vec3;
import SyvaRa.physics.CShapeCapsule;
import SyvaRa.physics.Contact;
import SyvaRa.scene.Billboard;
import SyvaRa.scene.CMagMeshObject;
import SyvaRa.scene.ParticleSystem;

import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Vector;

/**
* object implementing hover vehicle
*
*/
public class CHoverVehicle extends CMagMeshObject
{
    public static final int  MESH_NONE=0 ;
    public static final int  MESH_STATIC=1 ;
    public static final int  MESH_ANIM=2;
    public static final int  MESH_SKIN=3 ;
    public static final int  MESH_MORPH=4;

    protected static vec3 tmpVec=new vec3();
    protected static vec3 tmpVec2=new vec3();
    static float someTime=0;
    public vec3 m_vSpeed;
    protected float m_fSpeedValue;
    private float m_zAngle;
    String chSoundName;

    float fX;
    float fY;
    float fZ;

    ///control parameters
    boolean m_isOnGround;
    private boolean m_bPhysics;
    float m_mass;//total mass of the rigid body
    private Vector<Contact> m_Contacts;
    vec3 m_vPosition;                //position of the center of gravity in world space
    vec3 m_vLinearVelocity;//linear velocity of the center of gravity in world space
    vec3 m_vAngularMomentum; //angular momentum in world space
    mat4 m_matInverseTensor;    //tensor of inertia inverted in local space
    mat4 m_matWorldTensor;    //tensor of inertia inverted in world space
    mat4 m_matRotation;//3x3 rotation matrix that defines the orientation of the body relative to the world
    vec3 m_vAngularVelocity;//angular velocity of the body in world space

    //determined every frame
    vec3 vLinearThrust;        /// linear thrust in the world space
    vec3 vAngularThrust;        /// angular thrust i worlds space die to linear engine
    vec3 vLinearVelocitySq;        /// X*abs(X)
    vec3 vNormal;            /// up vector of the body in world space

    private vec3 row0;
    private vec3 row1;
    private vec3 row2;
    private final float m_maxZAngle = 0.7f;
    private final float m_zAngleSpeed = 3f;
    private vec3 tmp;
    private mat4 matTemp;
    private mat4 matTemp2;
    private final float m_zMaxVelocity=1000;
    private final float m_zMaxMomentum=30000;
    private vec3 vec_zero;
    final float SIZE_X=15;
    final float SIZE_Y=10;
    final float SIZE_Z=15;

    //collision detection
    final int NUM_EDGE_X=3;
    final int NUM_EDGE_Z=3;

    vec3 m_collisionPoints[][];
    vec3 m_collisionPointsWorld[][];
    vec3 m_collisionPointsGround[][];
    vec3 m_collisionVectors[][];

    //forces used in the simulation
    final    float    GRAVITY=1000;                //[N]
    final    float    LINEAR_THRUST=1000*90;        //[N]
    final    float    ANGULAR_THRUST=1000*20;        //[Nm]
    final    float    LINEAR_AR=0.2f;            //[Ns/m]
    final    float    ANGULAR_AR=1000*300;        //[Nm*s]

    //required heigh above the ground
    final    float    HOVER_HEIGHT=10;            //[m]
    final    float    SUPPORT_HEIGHT=0;        //[m]
    final    float    PHYSIC_HEIGHT=10;              //[m]
    private final float    m_MaxSpringForce=2000;    //[N]
    private final float m_Dumping=100;

    //sructures
    final    vec3        vGravity=new vec3(0,-GRAVITY,0);    /// gravity acceleration
    final    vec3        vLinearThrustBody=new vec3(0,0,-LINEAR_THRUST);
    final    vec3        vAngularThrustBody=new vec3(ANGULAR_THRUST,0,0);
    final    vec3        vAngularTorque=new vec3(0,-ANGULAR_THRUST*30,0);
    final    vec3        vUp=new vec3(0,1,0);
    vec3            vForce=new vec3(0,0,0);
    vec3            vTorque=new vec3(0,0,0);
    vec3            tmPos=new vec3();
    vec3            tmOut=new vec3();
    mat4            mTotalM=new mat4();
    float            fLewy=0;
    float            fPrawy=0;

    ParticleSystem m_PartSilnikLewy;//particle lewy
    ParticleSystem m_PartSilnikPrawy;//particle prawy
    Billboard         m_BillSilnikLewy; //bill lewy
    Billboard m_BillSilniPrawy;//bill prawy

    private mat4 mit =new mat4();
    private vec3 center;
    private vec3 impulse;
    private BoundBox BndBoxW;
    private BoundBox bb = new BoundBox();
    private BoundBox DynBndBox = new BoundBox();
    private mat4 totalM;
    private vec3 vPoint;
    private vec3 pointToCheck = new vec3();
    private vec3 rayStart = new vec3();
    vec3 ray = new vec3(0.0f,-100000.0f,0.0f);
    vec3 newP = new vec3();
    vec3 vCenter=new vec3();
    vec3 ext=new vec3();
    ArrayList<CRoad> m_Roads;
    CollisionCamera m_cam = null;
    vec3              vec = null;

    /** allocated collision barriers */
    ArrayList<CBarrier> m_Barriers;
    mat4 matRotationTranspose=new mat4();
    mat4 matHelper=new mat4();

    private vec3 normal;
    vec3 setAxis = new vec3(0,0,1);

    /**
    *
    *               Sets up the camera, the rigid body state and the collision points.
    */
    @Override
    public void OnActivate()
    {
        m_cam = new CollisionCamera();
        m_cam.ReadSettings("ustawienia.cfg");
        m_cam.SetObserved(this);
        GetApp().SetActiveCamera(m_cam);

        m_vSpeed = new vec3(0,0,0);
        m_fSpeedValue = 0;

        velocity=new vec3();
        center= new vec3();
        vec_zero=new vec3();
        impulse=new vec3();
        tmp=new vec3();
        BndBoxW = new BoundBox();
        m_Contacts = new Vector<Contact>();
        totalM = new mat4();

        gravity = new vec3(0,-4,0);
        m_WorldBox = new BoundBox();
        v4 = new vec3();
        v5 = new vec3();
        v6 = new vec3();
        normal = new vec3();
        m_isOnGround=false;

        //mass properties
        m_mass                    = 3000.0f;
        m_vPosition                = new vec3();
        m_vLinearVelocity        = new vec3();
        // All rigid-body state is allocated here, before EnablePhysics(true) at the end, because
        // Update dereferences these fields as soon as physics is on.
        m_vAngularMomentum        = new vec3();
        m_matInverseTensor        = new mat4();

        //determine the inverse tensor of inertia
        float m      = m_mass/12.0f;
        float xx        = SIZE_X * SIZE_X;
        float y        = SIZE_Y * SIZE_Y;
        float zz        = SIZE_Z * SIZE_Z;
        mat4 tensor = new mat4();
        tensor.Set(0, 0, (y+zz)*m);
        tensor.Set(1, 1, (xx+zz)*m);
        tensor.Set(2, 2, (xx+y)*m);
        tensor.GetInverseMatrix( m_matInverseTensor );

        //get the rigid body matrix which defines the orientation of the
        //rigid body relative to the world
        mat4 matRotationTranspose = new mat4();
        mat4 matHelper = new mat4();
        matTemp = new mat4();
        matTemp2 = new mat4();
        m_vAngularVelocity = new vec3();
        m_matWorldTensor = new mat4();
        m_matRotation = new mat4();
        // m_matRotation starts as a new mat4, so the first world tensor equals the local inverse
        // tensor and the initial angular velocity is zero.
        m_matRotation.GetTranspose(matRotationTranspose);

        //make world tensor of inertia
        m_matRotation.Mul(m_matInverseTensor, matHelper );
        matHelper.Mul(matRotationTranspose, m_matWorldTensor);
        m_matWorldTensor.MulTrans(m_vAngularMomentum, m_vAngularVelocity);

        vLinearThrust        = new vec3();
        vAngularThrust        = new vec3();
        vLinearVelocitySq    = new vec3();
        vNormal                = new vec3();

        row0                = new vec3();
        row1                = new vec3();
        row2                = new vec3();
        //make sure that the external forces are zero to start with
        vForce = new vec3(0,0,0);
        vTorque = new vec3(0,0,0);

        float halfx = SIZE_X/2;
        float halfy = SIZE_Y/2;
        float halfz = SIZE_Z/2;
        // With NUM_EDGE_X = 3 and SIZE_X = 15, dx = 7.5, giving grid x offsets of -7.5, 0 and 7.5.
        // NUM_EDGE_X or NUM_EDGE_Z of 1 would divide by zero here.
        float dx = SIZE_X/(NUM_EDGE_X-1);
        float dz = SIZE_Z/(NUM_EDGE_Z-1);

        //setup the collision points that we will use later to register collisions with the ground
        //this simulates applying the forces at a grid of points under the vehicle
        m_collisionVectors = new vec3[NUM_EDGE_X][NUM_EDGE_Z];
        m_collisionPoints = new vec3[NUM_EDGE_X][NUM_EDGE_Z];
        m_collisionPointsWorld = new vec3[NUM_EDGE_X][NUM_EDGE_Z];
        m_collisionPointsGround = new vec3[NUM_EDGE_X][NUM_EDGE_Z];

        for(int x=0;x<NUM_EDGE_X; x++)
        {
            for(int z=0;z<NUM_EDGE_Z;z++)
            {
                m_collisionVectors[x][z] = new vec3(halfx-dx*x, halfy, halfz-dz*z);
                // Collision points sit on the bottom face of the box (y = -5), in a 3x3 grid from
                // -7.5 to 7.5 in x and z.
                m_collisionPoints[x][z] = new vec3(dx*x - halfx, -halfy, dz*z - halfz);
                m_collisionPointsWorld[x][z] = new vec3();
                m_collisionPointsGround[x][z] = new vec3();
            }
        }
        EnablePhysics(true);
    }


    @Override
    public void OnActivateLevel()
    {
        m_PartSilnikLewy =new ParticleSystem("silnik",10,0f,0f,0f,0);
        GetApp().CreateObject(m_PartSilnikLewy);
        m_PartSilnikLewy.SetPosition(GetPosition());

        m_PartSilnikPrawy =new ParticleSystem("silnik",10,0f,0f,0f,0);
        GetApp().CreateObject(m_PartSilnikPrawy);
        m_PartSilnikPrawy.SetPosition(GetPosition());
        EnableRendering(true);
    }

    /**
    *           Moves the engine billboard and particles to the vehicle position.
    */
 
    public void OnUpdate()
    {
        // The engine billboard, when there is one, and both particle systems are moved to the
        // vehicle's current world position each frame.
        GetPosition(tmPos);  
        if (m_BillSilnikLewy != null)
            m_BillSilnikLewy.SetPosition(tmPos);
        m_PartSilnikLewy.SetPosition(tmPos);
        m_PartSilnikPrawy.SetPosition(tmPos);

    }


    
    public void GetGroundCollision(vec3[][] points)
    {
        //build the road list from the meshes in the scene
        if(m_Roads == null)
        {
            m_Roads = new ArrayList<CRoad>();

            Vector<CMagMeshObject> vMeshes=new Vector<CMagMeshObject>();
            CRoad pRoad;
            GameApp.GetApp().GetMeshsList(vMeshes);
            for(int mei=0;mei<vMeshes.size();mei++)
            {
                // Meshes that are not CRoad fail the cast and are skipped, so only roads take part
                // in ground collision.
                try
                {
                pRoad=(CRoad) vMeshes.get(mei);
                } catch (Exception e)
                {
                    continue;
                }
                m_Roads.add(pRoad);
            }
        }
        int iNumTri = 0;
        Triangle t;
        vec3 v1,v2,v3;
        Surface pSurface;


        //we need to determine how high each of the points in the m_collisionPoints array above ground level
        //to do that we need to find out which triangle the line down from the point intercepts, which is
        //irritatingly more difficult than I think it should be.

        //first find out which triangles intersect with the axis aligned bounding boxes
        int z, x, i;

        //initialise the collision with a very low value
        for(x=0;x<NUM_EDGE_X;x++)
            for(z=0;z<NUM_EDGE_Z;z++)
                points[x][z].y = -10000000000.0f;
        for(int mei=0;mei<m_Roads.size();mei++)
        {
            CRoad pObj=m_Roads.get(mei);
            pObj.GetTotalTransformInvMatrix(mit);
            GetTotalTransformMatrix(totalM);
            // The vehicle box is taken to world space and then into the road's local space, so the
            // mesh query runs in the mesh's own coordinates.
            m_BndBoxLocal.xform(totalM, DynBndBox);    //make into static bounding box
            DynBndBox.xform(mit, bb);															//transform into local

            pObj.m_pMeshStatic.getCollision(bb);
            for (int j = 0; j < pObj.m_pMeshStatic.getNumCollisionSurfaces(); j++)
            {
                int s = pObj.m_pMeshStatic.getCollisionSurface(j);
                pSurface = pObj.m_pMeshStatic.m_SurfacesVector.get(s);
                pObj.m_pMeshStatic.getCollision(bb, s);
                int num_collision_triangles = pObj.m_pMeshStatic.getNumCollisionTriangles(s);
                if (num_collision_triangles <= 0)
                    continue;

                iNumTri += num_collision_triangles;

                //transform into world space and add to triangles.
                Vector<Triangle> collision_triangles = pObj.m_pMeshStatic.getCollisionTriangles(s);
                // The triangle list is stored on the surface as well as used here.
                pSurface.collision_triangles2=collision_triangles;
                for (i = 0; i < num_collision_triangles; i++)
                {
                    t = collision_triangles.get(i);

                    v1 = pSurface.cvertex.get(t.cv0);
                    v2 =  pSurface.cvertex.get(t.cv1);
                    v3 =         pSurface.cvertex.get(t.cv2);
                    pObj.GetTotalTransformMatrix(totalM);
                    totalM.Mul(v1, v4);
                    totalM.Mul(v2, v5);
                    totalM.Mul(v3, v6);


                    //make sure we have a valid plane, ie. the three points are not colinear in some manner
                    v5.Sub(v4, tmpVec);
                    v6.Sub(v4, tmpVec2);
                    //must normalize the vectors first otherwise we might get a small number and the cross product might return zero
                    float l1 = tmpVec.Length();
                    if (l1 < 1e-6f)
                        continue;
                    float l2 = tmpVec2.Length();
                    if (l2 < 1e-6f)
                        continue;

                    tmpVec.Div(l1, tmpVec);
                    tmpVec2.Div(l2, tmpVec2);

                    tmpVec.Cross(tmpVec2, normal);
                    float lb =  normal.Length();
                    if (lb < 1e-6f)
                        continue;    //colinear

                    normal.Div(lb, normal);

                    t.plane.x = normal.x;
                    t.plane.y = normal.y;
                    t.plane.z = normal.z;
                    // Plane stored as (n, d) with d = -n·v4, so n·p + d = 0 for any point p on the
                    // triangle.
                    t.plane.w = -normal.Dot(v4);

                    for (x = 0; x < NUM_EDGE_X; x++)  //3 punkty do obliczenia kolizji
                    {
                        for (z = 0; z < NUM_EDGE_Z; z++)
                        {
                            m_collisionPoints[x][z].CloneTo(pointToCheck);
                            // The ray start is the collision point rotated into world orientation
                            // and lifted 2 units, so a surface slightly above the point is still
                            // hit.
                            m_matRotation.MulTrans(pointToCheck, rayStart);
                            rayStart.y+=2;
                            m_matRotation.MulTrans(m_collisionPoints[x][z], m_collisionPointsWorld[x][z]);
                            rayStart.Add(m_vPosition, rayStart);
                            m_collisionPointsWorld[x][z].Add(m_vPosition, m_collisionPointsWorld[x][z]);
                            // ray is scaled in place below by the hit distance, so it must be
                            // reset to its full downward length before every test.
                            ray.y = -100000.0f;

                            float distance = MathUtils.RayIntersectTriangle(rayStart, ray, v4, v5, v6, normal,false);
                            if (distance > 0)
                            {
                                // The hit point is rayStart + distance * ray; only positive
                                // distances (hits below the start) are used.
                                ray.Mul(distance, ray);
                                ray.Add(rayStart, newP);
                                // Both branches keep the highest hit, so each point ends up with
                                // the topmost surface under it.
                                if ((newP.y > points[x][z].y)&&(x==1)&&(z==1))
                                {
                                    newP.CloneTo(points[x][z]);
                                }
                                else
                                {
                                    if (newP.y > points[x][z].y)
                                    {
                                        newP.CloneTo(points[x][z]);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

    }


    
public void CalcBarierrCollision()
    {
        //build the barrier list from the meshes in the scene
        if(m_Barriers == null)
        {
            Vector<CMagMeshObject> vMeshes = new Vector<CMagMeshObject>();
            GameApp.GetApp().GetMeshsList(vMeshes);
            m_Barriers = new ArrayList<CBarrier>();

            for(int mei=0;mei<vMeshes.size();mei++)
            {
                CBarrier pObj;
                try
                {
                    pObj = (CBarrier)vMeshes.get(mei);
                }
                catch(Exception e)
                {
                    continue;
                }
                m_Barriers.add(pObj);
            }
        }

        // Contacts are rebuilt from scratch every frame.
        m_Contacts.clear();

        int iNumTri = 0;
        Triangle t;
        vec3 v1,v2,v3;
        Surface pSurface;

        //first find out which triangles intersect with the axis aligned bounding boxes
        for(int mei=0;mei<m_Barriers.size();mei++)
        {
            CBarrier pObj=m_Barriers.get(mei);
            pObj.GetTotalTransformInvMatrix(mit);
            GetTotalTransformMatrix(totalM);
            m_BndBoxLocal.xform(totalM, DynBndBox);    //make into static bounding box
            DynBndBox.xform(mit, bb);															//transform into local

            pObj.m_pMeshStatic.getCollision(bb);
            for (int j = 0; j < pObj.m_pMeshStatic.getNumCollisionSurfaces(); j++)
            {
                int s = pObj.m_pMeshStatic.getCollisionSurface(j);
                pSurface = pObj.m_pMeshStatic.m_SurfacesVector.get(s);
                pObj.m_pMeshStatic.getCollision(bb, s);
                int num_collision_triangles = pObj.m_pMeshStatic.getNumCollisionTriangles(s);
                if (num_collision_triangles <= 0)
                    continue;

                iNumTri += num_collision_triangles;

                //transform into world space and add to triangles.
                Vector<Triangle> collision_triangles = pObj.m_pMeshStatic.getCollisionTriangles(s);
                pSurface.collision_triangles2=collision_triangles;
                for (int i = 0; i < num_collision_triangles; i++)
                {
                    t = collision_triangles.get(i);

                    v1 = pSurface.cvertex.get(t.cv0);
                    v2 =  pSurface.cvertex.get(t.cv1);
                    v3 =         pSurface.cvertex.get(t.cv2);

                    pObj.GetTotalTransformMatrix(totalM);
                    totalM.Mul(v1, v4);
                    totalM.Mul(v2, v5);
                    totalM.Mul(v3, v6);
                    // A fresh three-element array is passed to the capsule test with the
                    // world-space corners of this triangle.
                    vec3[] vt=new vec3[3];
                    vt[0]=v4;
                    vt[1]=v5;
                    vt[2]=v6;

                    v5.Sub(v4,tmpVec);
                    v6.Sub(v4,tmpVec2);
                    tmpVec.Cross(tmpVec2,normal);
                    normal.Normalize(normal);

                    t.plane.x = normal.x;
                    t.plane.y = normal.y;
                    t.plane.z = normal.z;
                    t.plane.w = -normal.Dot(v4);

                    int num_contacts = 0;
                    byte[] ce = new byte[3];
                    ce[0] = t.ce0;
                    ce[1] = t.ce1;
                    ce[2] = t.ce2;
                    m_Capsule.capsule_triangle_collision(m_Capsule, vt, ce, t.plane, 1, 1, num_contacts, m_Contacts);
                }
            }
        }
    //end for
                //aply collision
                if(m_Contacts.size()!=0)
                {
                Contact c;
                float d;
                for(int jj=0;jj<m_Contacts.size();jj++)
                {
                    c=m_Contacts.get(jj);
                    // The push-out is shared between all contacts: two contacts of depth 4 each
                    // move the position by 2 along their own normal.
                    d=c.depth/m_Contacts.size();
                    // The vertical part of the contact normal is dropped, so barriers push the
                    // vehicle only sideways and never lift it.
                    c.normal.y=0;
                    c.normal.mad(d,m_vPosition, m_vPosition);
                    velocity=vec_zero;
                }
                }

}



/////Collision vars
    protected vec3 velocity;
    private vec3 gravity;
    private vec3 v4;
    private vec3 v5;
    private vec3 v6;

    /**
    *           Method called per frame.
    *           @param  TimeScale time elapsed since last frame
    */
    @Override
    public
      void
      Update(   float TimeScale   )
    {
        long endtime_AllUpdate;
        long starttime_AllUpdate;
        starttime_AllUpdate = System.currentTimeMillis();
        GetPosition().CloneTo(m_vPosition);
        OnUpdate();

    if (GetPhysics())
    {
        if (m_Capsule == null)
        {
            m_Capsule = new CShapeCapsule();
            float mass = 0.0f;
            vec_zero.CloneTo(impulse);
            // mass is 0 here, so the impulse term adds nothing; velocity only gets gravity added
            // once.
            impulse.mad((GetApp().GetFrameTime() * mass), velocity, velocity);
            velocity.Add(gravity, velocity);

            m_BndBoxLocal.xform(totalM, BndBoxW);
            BndBoxW.center(vCenter);
            center.x = vCenter.x;
            center.y = vCenter.y;
            center.z = vCenter.z;
            BndBoxW.extent(ext);

            m_Capsule.setDynObj(this);
            // The capsule is first sized from the world box: radius half the x extent, height z
            // extent minus x extent, no bounce and no friction.
            m_Capsule.SetRadius(ext.x * 0.5f);
            m_Capsule.SetHeight(ext.z - ext.x);
            m_Capsule.setRestitution(0);
            m_Capsule.setFriction(0);
            m_Capsule.setCenter(center);
        }
        
        ///calc frame
            /////////////collision
        m_Capsule.setAxis(setAxis);//set Z Axis
        GetTotalTransformMatrix(totalM);
        m_BndBoxLocal.xform(totalM, BndBoxW);
        BndBoxW.center(vCenter);
        center.x = vCenter.x;
        center.y = vCenter.y;
        center.z = vCenter.z;
        BndBoxW.extent(ext);
        m_Capsule.SetRadius(ext.x);
        m_Capsule.setCenter(vCenter);

            float min = m_BndBoxLocal.min.y;
            // The box floor is pushed far down only for the ground query, so road triangles well
            // below the vehicle are still gathered; the real value is restored straight after.
            m_BndBoxLocal.min.y = -1000000.0f;
            starttime_AllUpdate = System.currentTimeMillis();
            GetGroundCollision(m_collisionPointsGround);
            endtime_AllUpdate = System.currentTimeMillis();
            long msStat_AllUpdate = endtime_AllUpdate - starttime_AllUpdate;
            m_BndBoxLocal.min.y = min;

            starttime_AllUpdate = System.currentTimeMillis();
            CalcBarierrCollision();
            endtime_AllUpdate = System.currentTimeMillis();

            long msStat_AllUpdate2 = endtime_AllUpdate - starttime_AllUpdate;
        float timeInterval=TimeScale;
        /////////////////////////////
        ////////basic physic only planes

        // determine linear thrust in world space
        m_matRotation.MulTrans(vLinearThrustBody, vLinearThrust);
        // determine angular thrust in world space
        m_matRotation.MulTrans(vAngularThrustBody, vAngularThrust);
        // determine drag in world space; sign(x)*x^2
        vLinearVelocitySq.x = m_vLinearVelocity.x * Math.abs(m_vLinearVelocity.x);
        vLinearVelocitySq.y = m_vLinearVelocity.y * Math.abs(m_vLinearVelocity.y);
        vLinearVelocitySq.z = m_vLinearVelocity.z * Math.abs(m_vLinearVelocity.z);

        // determine the up vector of the body in world space
        m_matRotation.MulTrans(vUp, vNormal);
// Forces and torques are accumulated from zero each frame; nothing carries over.
vForce.z=0;vForce.y=0;vForce.x=0;
vTorque.z=0;vTorque.y=0;vTorque.x=0;
        // add external forces
        // Note: this force is later converted into an acceleration (division by the mass)
            m_isOnGround = false;
            boolean nearTerrain = false;

        // determine how far each collision point is above the terrain surface
            for(int x=0;x<NUM_EDGE_X;x++)
            {
                for (int z = 0; z < NUM_EDGE_Z; z++)
                {
                    // ground height below this collision point
                    float worldLength = m_collisionPointsGround[x][z].y;

                    // height of the collision point above the ground
                    float deltaH = m_collisionPointsWorld[x][z].y - worldLength;
                    // Any point less than 0.5 above its ground hit counts as near terrain.
                    if ((deltaH)  < 0.5)
                    {
                        nearTerrain = true;
                    }

                    // Within 20 units of the ground (twice HOVER_HEIGHT) the body height is
                    // snapped to ground + 10 rather than driven by a spring. Each point outside
                    // that band adds its own mass * gravity, so with all 9 points airborne gravity
                    // is applied 9 times over.
                    if (Math.abs(deltaH) < HOVER_HEIGHT * 2)
                    {
                        // align the vehicle so that it follows the surface
                        m_vPosition.y = HOVER_HEIGHT + worldLength;
                        // we are supported and gravity is cancelled at this one point
                        m_isOnGround = true;
                    } else
                    {
                        // asumme gravity acts
                        vGravity.Mul(m_mass, tmp);
                        vForce.Add(tmp, vForce);
                    }
                }
            }
            // Away from the terrain, vertical thrust is removed so the engines cannot lift the
            // vehicle.
            if (!nearTerrain)
            {
                vLinearThrust.y = 0;
            }

        if(forwardThrust)
            vForce.Add(vLinearThrust,vForce);
        if(reverseThrust)
        {
            vLinearThrust.Neg(tmp);
            vForce.Add(tmp,vForce);
        }
        // Left and right add a sideways force from the angular thrust vector as well as a yaw
        // torque below.
        if(leftThrust)
        {
            vAngularThrust.Neg(tmp);
            vForce.Add(tmp,vForce);
        }
        if(rightThrust)
            vForce.Add(vAngularThrust,vForce);

        // linear drag...
        vLinearVelocitySq.Neg(tmp);
        tmp.Mul(LINEAR_AR,tmp);
        vForce.Add(tmp,vForce);

        //angular torque due to right left
        if(leftThrust)
            vTorque.Add(vAngularTorque,vTorque);
        if(rightThrust)
        {
            vAngularTorque.Neg(tmp);
            vTorque.Add(tmp,vTorque);
        }
        //angular
        m_vAngularVelocity.Mul(-ANGULAR_AR,tmp);
        vTorque.Add(tmp,vTorque);

            // determine new position
        m_vLinearVelocity.Mul(timeInterval, tmp);
        m_vPosition.Add(tmp, m_vPosition);

        // determine new linear velocity
        vForce.Div(m_mass, tmp);
        tmp.Mul(timeInterval, tmp);
        m_vLinearVelocity.Add(tmp, m_vLinearVelocity);

            //  create the derivative of the rotation matrix...
            // [0,angular velocity]
            // [-angular velocity, 0]
            for (int ii = 0; ii < 4; ii++)
            {
                for (int j = 0; j < 4; j++)
                {
                    matTemp.Set(ii, j, 0);
                }
            }
            // Skew-symmetric matrix of the angular velocity, so that multiplying it by R gives
            // dR/dt.
            matTemp.Set(0, 1, -m_vAngularVelocity.z);
            matTemp.Set(0, 2, m_vAngularVelocity.y);
            matTemp.Set(1, 0, m_vAngularVelocity.z);
            matTemp.Set(1, 2, -m_vAngularVelocity.x);
            matTemp.Set(2, 0, -m_vAngularVelocity.y);
            matTemp.Set(2, 1, m_vAngularVelocity.x);

            // define U(t) = d/dt R(t), where "d/dt" denotes "derivative with respect to time"
            matTemp.Mul(timeInterval, matTemp);

            // then U(t + deltaT) = R(t) + deltaT * U(t)
            matTemp.Mul(m_matRotation, matTemp2);
            m_matRotation.Add(matTemp2, m_matRotation);

            // now update angular momentum
            vTorque.Mul(timeInterval, tmp);
            m_vAngularMomentum.Add(tmp, m_vAngularMomentum);

            // Graham-Schmidt Orthonormalisation of the rotation matrix
            row0.x = m_matRotation.Get(0, 0);
            row0.y = m_matRotation.Get(0, 1);
            row0.z = m_matRotation.Get(0, 2);
            row1.x = m_matRotation.Get(1, 0);
            row1.y = m_matRotation.Get(1, 1);
            row1.z = m_matRotation.Get(1, 2);
            row2.x = m_matRotation.Get(2, 0);
            row2.y = m_matRotation.Get(2, 1);
            row2.z = m_matRotation.Get(2, 2);
            // make the first row unit length
            row0.Normalize(row0);
            // calculate the cross product between the first two base vectors
            row0.Cross(row1, row2);
            // make the third row unit length
            row2.Normalize(row2);
            // calculate the cross product between the third and the first base vector
            row2.Cross(row0, row1);
            // make the recomputed second row unit length
            row1.Normalize(row1);
            // write new orientation data back to matrix
            m_matRotation.Set(0, 0, row0.x);
            m_matRotation.Set(0, 1, row0.y);
            m_matRotation.Set(0, 2, row0.z);
            m_matRotation.Set(1, 0, row1.x);
            m_matRotation.Set(1, 1, row1.y);
            m_matRotation.Set(1, 2, row1.z);
            m_matRotation.Set(2, 0, row2.x);
            m_matRotation.Set(2, 1, row2.y);
            m_matRotation.Set(2, 2, row2.z);

            // Determine new inverse tensor of inertia in world space
            m_matRotation.GetTranspose(matRotationTranspose);

            m_matRotation.Mul(m_matInverseTensor, matHelper);
            matHelper.Mul(matRotationTranspose, m_matWorldTensor);

            // Determine new angular velocity
            m_matWorldTensor.MulTrans(m_vAngularMomentum, m_vAngularVelocity);

            // determin z axis rotation
            float w = (m_vAngularMomentum.y / m_zMaxMomentum) * (m_vLinearVelocity.Length() / m_zMaxVelocity);
            float tmp = Math.max(Math.min(w, 1), -1);
            float endAngle = tmp * m_maxZAngle;
            // The roll angle moves toward its target at rate 3 per second: with a step of 0.1 it
            // closes 30% of the gap.
            m_zAngle += (endAngle - m_zAngle) * m_zAngleSpeed * timeInterval;

            // get rotation matrix for rolling rotation
                              matTemp.Identity();
            tmpVec.x = 0.0f;
            tmpVec.y = 0.0f;
            tmpVec.z = 1.0f;
            // The roll is a rotation about body z applied on top of the physics orientation only
            // for display; m_matRotation itself stays unrolled.
            matTemp.SetFromAngleAxis(tmpVec, -m_zAngle);
            // multiply by rotation matrix
            matTemp.Mul(m_matRotation, matTemp2);
                // The transpose is passed to SetRotation, matching the MulTrans body-to-world
                // convention used above.
                matTemp2.GetTranspose(matTemp);
            SetRotation(matTemp);
        SetPosition(m_vPosition);

    }
    }




    @Override
    public void OnFrame()
    {
    }

    boolean forwardThrust=false;
    boolean reverseThrust=false;
    boolean leftThrust=false;
    boolean rightThrust=false;


    @Override
    public void onKeyDown(int keyCode, KeyEvent msg)
    {
        // W and the camera key both give forward thrust; A or left arrow turns left, L or right
        // arrow turns right, S reverses.
        if(keyCode==KeyEvent.KEYCODE_W)
        {
            forwardThrust=true;
        }
        if(keyCode==KeyEvent.KEYCODE_CAMERA)
        {
            forwardThrust=true;
        }
        if(keyCode==KeyEvent.KEYCODE_S)
        {
            reverseThrust=true;
        }
        if(keyCode==KeyEvent.KEYCODE_A)
        {
            leftThrust=true;
        }
        if(keyCode==KeyEvent.KEYCODE_L)
        {
            rightThrust=true;
        }
        ///Arrows
        if(keyCode==KeyEvent.KEYCODE_DPAD_LEFT)//21
        {
            leftThrust=true;
        }
        if(keyCode==KeyEvent.KEYCODE_DPAD_RIGHT)//22
        {
            rightThrust=true;
        }
    }

    @Override
    public void onKeyUp(int keyCode, KeyEvent msg)
    {
        // Each key release clears only its own flag, so holding two keys for the same action and
        // releasing one stops that action.
        if(keyCode==KeyEvent.KEYCODE_W)
        {
            forwardThrust=false;
        }
        if(keyCode==KeyEvent.KEYCODE_CAMERA)
        {
            forwardThrust=false;
        }
        if(keyCode==KeyEvent.KEYCODE_S)
        {
            reverseThrust=false;
        }
        if(keyCode==KeyEvent.KEYCODE_A)
        {
            leftThrust=false;
        }
        if(keyCode==KeyEvent.KEYCODE_L)
        {
            rightThrust=false;
        }
        ///Arrows
        if(keyCode==KeyEvent.KEYCODE_DPAD_LEFT)
        {
            leftThrust=false;
        }
        if(keyCode==KeyEvent.KEYCODE_DPAD_RIGHT)
        {
            rightThrust=false;
        }
    }
}
