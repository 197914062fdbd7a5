/*
 * Simulates a hover-style vehicle as a rigid body that floats over road meshes, slides along
 * barrier meshes and leans into turns. OnActivate must run first, because it builds the body
 * state, the inertia tensor and the collision probe points that Update reads. Each Update call
 * does four things in order. It ray-casts down onto road triangles to find the ground height,
 * pushes the body out of barrier contacts, then sums spring lift, gravity, thrust and drag into a
 * force and a torque. It integrates position, velocity, orientation and angular momentum, and
 * finally writes the leaned rotation and position back to the scene object.
 */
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
import SyvaRa.scene.CMagMeshObject;

import java.util.ArrayList;
import java.util.Vector;

public class CAIVehicle extends CMagMeshObject {
    public static final int MESH_NONE = 0;
    public static final int MESH_STATIC = 1;
    public static final int MESH_ANIM = 2;
    public static final int MESH_SKIN = 3;
    public static final int MESH_MORPH = 4;
    /**
     * Static scratch vectors shared by every instance, overwritten inside each triangle loop, so
     * their values never carry over from one call to the next.
     */
    protected static vec3 tmpVec = new vec3();
    protected static vec3 tmpVec2 = new vec3();
    static float someTime = 0.0f;
    ArrayList<CRoad> m_Roads;
    ArrayList<CBarrier> m_Barriers;
    CollisionCamera m_cam = null;
    vec3 vec = null;
    public vec3 m_vSpeed;
    protected float m_fSpeedValue;
    float m_mass;
    vec3 m_vPosition;
    vec3 m_vLinearVelocity;
    vec3 m_vAngularMomentum;
    mat4 m_matInverseTensor;
    mat4 m_matWorldTensor;
    vec3 m_vAngularVelocity;
    mat4 m_matRotation;
    vec3 vLinearThrust;
    vec3 vAngularThrust;
    vec3 vLinearVelocitySq;
    vec3 vNormal;
    /**
     * Each grid is 1x1, one probe per array. m_collisionPoints holds the body-space point under
     * the hull, m_collisionPointsWorld holds that point in world space, and
     * m_collisionPointsGround holds the highest road hit found below it.
     */
    vec3 m_collisionVectors[][];
    vec3 m_collisionPoints[][];
    vec3 m_collisionPointsWorld[][];
    vec3 m_collisionPointsGround[][];
    private float m_zAngle;
    boolean m_isOnGround;
    private BoundBox BndBoxW;
    private Vector<Contact> m_Contacts;
    float fX;
    float fY;
    float fZ;
    private vec3 gravity;
    private vec3 impulse;
    protected vec3 velocity;
    private vec3 center;
    private vec3 vec_zero;
    private vec3 tmp;
    String chSoundName;
    private final float m_maxZAngle = 1.3f;
    private final float m_zAngleSpeed = 10.0f;
    private final float m_zMaxVelocity = 25.0f;
    private final float m_zMaxMomentum = 600.0f;
    final float SIZE_X = 1.0f;
    final float SIZE_Y = 0.7f;
    final float SIZE_Z = 3.3f;
    final int NUM_EDGE_X = 1;
    final int NUM_EDGE_Z = 1;
    /**
     * Used as an acceleration and multiplied by m_mass, so the weight is 150 * 200 = 30000, which
     * the ground spring in Update must match to hover.
     */
    final float GRAVITY = 200.0f;
    final float LINEAR_THRUST = 15000.0f;
    final float ANGULAR_THRUST = 500.0f;
    final float LINEAR_AR = 10.0f;
    final float ANGULAR_AR = 1000.0f;
    final float HOVER_HEIGHT = 1.0f;
    final float SUPPORT_HEIGHT = 0.5f;
    final float PHYSIC_HEIGHT = 0.5f;
    final vec3 vGravity = new vec3(0.0f, -GRAVITY, 0.0f);
    /**
     * Body-space thrust along -Z. Update rotates it into world space every frame before it is
     * added to the force.
     */
    final vec3 vLinearThrustBody = new vec3(0.0f, 0.0f, -LINEAR_THRUST);
    final vec3 vAngularThrustBody = new vec3(ANGULAR_THRUST, 0.0f, 0.0f);
    /**
     * Yaw torque added to the torque while turning left and negated while turning right.
     */
    final vec3 vAngularTorque = new vec3(0.0f, -3300f, 0.0f);
    final vec3 vUp = new vec3(0.0f, 1.0f, 0.0f);
    private mat4 matTemp;
    private mat4 matTemp2;
    private vec3 row0;
    private vec3 row1;
    private vec3 row2;
    private vec3 v4;
    private vec3 v5;
    private vec3 v6;
    private vec3 normal;
    private mat4 totalM;
    vec3 vForce = new vec3(0.0f, 0.0f, 0.0f);
    vec3 vTorque = new vec3(0.0f, 0.0f, 0.0f);

    public CAIVehicle() {
    }

    /**
     * Allocates all mutable physics state. Update dereferences these fields without null checks,
     * so it must not run before this method.
     */
    @Override
    public void OnActivate() {
        m_vSpeed = new vec3(0, 0, 0);
        m_fSpeedValue = 0;
        velocity = new vec3();
        center = new vec3();
        vec_zero = new vec3();
        impulse = new vec3();
        tmp = new vec3();
        BndBoxW = new BoundBox();
        m_Contacts = new Vector<Contact>();
        totalM = new mat4();
        gravity = new vec3(0.f, -4.f, 0.f);
        m_WorldBox = new BoundBox();
        v4 = new vec3();
        v5 = new vec3();
        v6 = new vec3();
        normal = new vec3();

        m_isOnGround = false;
        m_mass = 150.0f;

        m_vPosition = new vec3();
        m_vLinearVelocity = new vec3();
        m_vAngularMomentum = new vec3();
        m_matInverseTensor = new mat4();
        // Diagonal inertia tensor of a solid 1 x 0.7 x 3.3 box of mass 150. With m = 12.5 the
        // diagonal is 142.25, 148.625 and 18.625, so yaw and pitch resist turning far more than
        // roll; only the inverse is kept.
        float m = m_mass / 12.0f;
        float x = SIZE_X;
        float y = SIZE_Y;
        float z = SIZE_Z;
        mat4 tensor = new mat4();
        tensor.Set(0, 0, m * (y * y + z * z));
        tensor.Set(1, 1, m * (x * x + z * z));
        tensor.Set(2, 2, m * (x * x + y * y));
        tensor.GetInverseMatrix(m_matInverseTensor);
        mat4 matRotationTranspose = new mat4();
        mat4 matHelper = new mat4();
        matTemp = new mat4();
        matTemp2 = new mat4();

        m_vAngularVelocity = new vec3();
        m_matWorldTensor = new mat4();
        m_matRotation = new mat4();
        // Same world-tensor formula Update reapplies each frame (R * I^-1 * R^T), so the angular
        // velocity starts consistent with the zero angular momentum.
        m_matRotation.GetTranspose(matRotationTranspose);
        m_matRotation.Mul(m_matInverseTensor, matHelper);
        matHelper.Mul(matRotationTranspose, m_matWorldTensor);
        m_matWorldTensor.MulTrans(m_vAngularMomentum, m_vAngularVelocity);

        vLinearThrust = new vec3();
        vAngularThrust = new vec3();
        vLinearVelocitySq = new vec3();
        vNormal = new vec3();
        row0 = new vec3();
        row1 = new vec3();
        row2 = new vec3();

        vForce = new vec3(0.0f, 0.0f, 0.0f);
        vTorque = new vec3(0.0f, 0.0f, 0.0f);

        // With zero half sizes and steps, the single probe sits at (0, -0.35, 0) in body space,
        // half the height below the centre, and its vector at (0, 0.35, 0).
        float halfX = 0.0f;
        float yOffset = SIZE_Y / 2.0f;
        float halfZ = 0.0f;

        float stepX = 0;
        float stepZ = 0;

        m_collisionVectors = new vec3[1][1];

        m_collisionPoints = new vec3[1][1];
        m_collisionPointsWorld = new vec3[1][1];
        m_collisionPointsGround = new vec3[1][1];

        for (int xi = 0; xi < 1; xi++) {
            for (int zi = 0; zi < 1; zi++) {
                m_collisionVectors[xi][zi] = new vec3(halfX - xi * stepX, yOffset, halfZ - zi * stepZ);
                m_collisionPoints[xi][zi] = new vec3(xi * stepX - halfX, -1 * yOffset, zi * stepZ - halfZ);
                m_collisionPointsWorld[xi][zi] = new vec3();
                m_collisionPointsGround[xi][zi] = new vec3();
            }
        }

        EnablePhysics(true);
    }

    @Override
    public void OnActivateLevel() {
    }


    public void OnUpdate() {

    }

    /**
     * Scratch objects reused across calls to GetGroundCollision and CalcBarierrCollision to avoid
     * per-frame allocation.
     */
    private mat4 mit = new mat4();
    private BoundBox bb = new BoundBox();
    private BoundBox DynBndBox = new BoundBox();
    private vec3 pointToCheck = new vec3();
    private vec3 rayStart = new vec3();
    /**
     * Downward ray direction. GetGroundCollision scales it by the hit distance and then resets its
     * y before every cast.
     */
    vec3 ray = new vec3(0, -100000, 0);
    vec3 newP = new vec3();
    vec3 vCenter = new vec3();
    vec3 ext = new vec3();
    mat4 matRotationTranspose = new mat4();
    mat4 matHelper = new mat4();
    /**
     * Steering inputs that Update only reads; this class never sets them.
     */
    boolean forwardThrust = false;
    boolean reverseThrust = false;
    boolean leftThrust = false;
    boolean rightThrust = false;

    /**
     * Fills points with the highest world-space road hit found straight below each probe. Any
     * probe with no hit keeps the sentinel height, and Update treats that sentinel as far above
     * any ground.
     */
    public void GetGroundCollision(vec3[][] points) {
        // The road list is built once, on the first call, so meshes added to the app later are
        // never considered.
        if (m_Roads == null) {
            m_Roads = new ArrayList<CRoad>();
            Vector<CMagMeshObject> vMeshes = new Vector<CMagMeshObject>();
            GameApp.GetApp().GetMeshsList(vMeshes);
            for (int mei = 0; mei < vMeshes.size(); mei++) {
                CRoad pObj;
                // Meshes that are not CRoad fail the cast and are skipped through the caught
                // exception.
                try {
                    pObj = (CRoad) (vMeshes.get(mei));
                } catch (Exception e) {
                    continue;
                }
                m_Roads.add(pObj);
            }
        }

        int iNumTri = 0;
        int i, j;

        // Sentinel height so the first real hit always wins the greater-than test below. If
        // nothing is hit, the height stays this low and Update sees no ground.
        for (i = 0; i < 1; i++) {
            for (j = 0; j < 1; j++) {
                points[i][j].y = -10000000000.0f;
            }
        }



        for (int mei = 0; mei < m_Roads.size(); mei++) {
            CRoad pObj = m_Roads.get(mei);

            // Moves this vehicle's local bounds into world space and then into the road's local
            // space, so the mesh query runs in mesh coordinates.
            pObj.GetTotalTransformInvMatrix(mit);
            GetTotalTransformMatrix(totalM);
            m_BndBoxLocal.xform(totalM, DynBndBox);
            DynBndBox.xform(mit, bb);

            // Box query first selects the candidate surfaces, then each surface is queried again
            // for its triangles.
            pObj.m_pMeshStatic.getCollision(bb);

            for (j = 0; j < pObj.m_pMeshStatic.getNumCollisionSurfaces(); j++) {

                int s = pObj.m_pMeshStatic.getCollisionSurface(j);
                Surface pSurface = pObj.m_pMeshStatic.m_SurfacesVector.get(s);
                pObj.m_pMeshStatic.getCollision(bb, s);
                int num_collision_triangles = pObj.m_pMeshStatic.getNumCollisionTriangles(s);

                if (num_collision_triangles > 0) {
                    iNumTri += num_collision_triangles;


                    Vector<Triangle> collision_triangles = pObj.m_pMeshStatic.getCollisionTriangles(s);
                    pSurface.collision_triangles2 = collision_triangles;

                    for (i = 0; i < num_collision_triangles; i++) {
                        Triangle t = collision_triangles.get(i);
                        vec3 v1, v2, v3;
                        v1 = pSurface.cvertex.get(t.cv0);
                        v2 = pSurface.cvertex.get(t.cv1);
                        v3 = pSurface.cvertex.get(t.cv2);
                        // Triangle vertices are taken into world space so they match the
                        // world-space ray start built from m_vPosition.
                        pObj.GetTotalTransformMatrix(totalM);
                        totalM.Mul(v1, v4);
                        totalM.Mul(v2, v5);
                        totalM.Mul(v3, v6);

                        // Triangles with a near-zero edge or near-parallel edges are skipped,
                        // because their normal cannot be normalised.
                        v5.Sub(v4, tmpVec);
                        v6.Sub(v4, tmpVec2);
                        float l1 = tmpVec.Length();
                        if (l1 < 1.0e-6f) {
                            continue;
                        }
                        float l2 = tmpVec2.Length();
                        if (l2 < 1.0e-6f) {
                            continue;
                        }

                        tmpVec.Div(l1, tmpVec);
                        tmpVec2.Div(l2, tmpVec2);
                        tmpVec.Cross(tmpVec2, normal);

                        float length = normal.Length();
                        if (length < 1.0e-6f) {
                            continue;
                        }
                        normal.Div(length, normal);
                        // Stores the world-space plane n·p + w = 0 on the triangle, with w =
                        // -n·v4.
                        t.plane.x = normal.x;
                        t.plane.y = normal.y;
                        t.plane.z = normal.z;
                        t.plane.w = -normal.Dot(v4);

                        for (int x = 0; x < 1; x++) {
                            for (int z = 0; z < 1; z++) {
                                // The probe is placed using the physics rotation and m_vPosition
                                // rather than the scene transform, so it follows the body state
                                // from the previous Update.
                                m_collisionPoints[x][z].CloneTo(pointToCheck);
                                m_matRotation.MulTrans(pointToCheck, rayStart);
                                // Starting 2 units above the probe lets the ray still find ground
                                // when the hull has sunk up to 2 units below the surface.
                                rayStart.y += 2.0f;

                                //world
                                m_matRotation.MulTrans(m_collisionPoints[x][z], m_collisionPointsWorld[x][z]);
                                rayStart.Add(m_vPosition, rayStart);
                                m_collisionPointsWorld[x][z].Add(m_vPosition, m_collisionPointsWorld[x][z]);

                                // Reset is required because a previous hit scaled ray by its
                                // distance. Without it, the next cast would use a shortened
                                // direction.
                                ray.y = -100000.0f;
                                float dist = MathUtils.RayIntersectTriangle(rayStart, ray, v4, v5, v6, normal, false);
                                // A hit point is rayStart + ray * dist, and only the highest one
                                // over all roads and triangles is kept.
                                if (dist > 0.0f) {
                                    ray.Mul(dist, ray);
                                    ray.Add(rayStart, newP);
                                    if (newP.y > points[x][z].y && x == 1 && z == 1) {
                                        newP.CloneTo(points[x][z]);
                                    } else if (newP.y > points[x][z].y) {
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

    /**
     * Gathers capsule-versus-triangle contacts against every CBarrier mesh and moves m_vPosition
     * out of them horizontally. It runs before Update integrates, so the correction feeds into the
     * same frame.
     */
    public void CalcBarierrCollision() {
        // Like the road list, the barrier list is filled once by casting every mesh and skipping
        // those that fail.
        if (m_Barriers == null) {
            Vector<CMagMeshObject> vMeshes = new Vector<CMagMeshObject>();
            GameApp.GetApp().GetMeshsList(vMeshes);
            m_Barriers = new ArrayList<CBarrier>();
            for (int mei = 0; mei < vMeshes.size(); mei++) {
                CBarrier pObj;
                try {
                    pObj = (CBarrier) (vMeshes.get(mei));
                } catch (Exception e) {
                    continue;
                }
                m_Barriers.add(pObj);
            }
        }

        // Contacts are rebuilt from scratch every call, so only the current frame's overlaps are
        // resolved.
        m_Contacts.clear();

        int iNumTri = 0;
        int i, j;

        for (int mei = 0; mei < m_Barriers.size(); mei++) {
            CBarrier pObj = m_Barriers.get(mei);

            pObj.GetTotalTransformInvMatrix(mit);
            GetTotalTransformMatrix(totalM);
            m_BndBoxLocal.xform(totalM, DynBndBox);
            DynBndBox.xform(mit, bb);

            pObj.m_pMeshStatic.getCollision(bb);

            for (j = 0; j < pObj.m_pMeshStatic.getNumCollisionSurfaces(); j++) {
                int s = pObj.m_pMeshStatic.getCollisionSurface(j);
                Surface pSurface = pObj.m_pMeshStatic.m_SurfacesVector.get(s);
                pObj.m_pMeshStatic.getCollision(bb, s);
                int num_collision_triangles = pObj.m_pMeshStatic.getNumCollisionTriangles(s);
                if (num_collision_triangles > 0) {
                    iNumTri += num_collision_triangles;
                    Vector<Triangle> collision_triangles = pObj.m_pMeshStatic.getCollisionTriangles(s);
                    pSurface.collision_triangles2 = collision_triangles;
                    for (i = 0; i < num_collision_triangles; i++) {
                        Triangle t = collision_triangles.get(i);
                        vec3 v1, v2, v3;
                        v1 = pSurface.cvertex.get(t.cv0);
                        v2 = pSurface.cvertex.get(t.cv1);
                        v3 = pSurface.cvertex.get(t.cv2);
                        pObj.GetTotalTransformMatrix(totalM);
                        totalM.Mul(v1, v4);
                        totalM.Mul(v2, v5);
                        totalM.Mul(v3, v6);
                        // World-space corners reuse the v4..v6 scratch vectors, so vt is valid
                        // only for this triangle's call.
                        vec3 vt[] = new vec3[]{v4, v5, v6};

                        v5.Sub(v4, tmpVec);
                        v6.Sub(v4, tmpVec2);
                        tmpVec.Cross(tmpVec2, normal);
                        normal.Normalize(normal);

                        t.plane.x = normal.x;
                        t.plane.y = normal.y;
                        t.plane.z = normal.z;
                        t.plane.w = -normal.Dot(v4);

                        int num_contacts = 0;
                        byte[] ce = new byte[]{t.ce0, t.ce1, t.ce2};

                        // Appends any contacts between the vehicle capsule and this triangle to
                        // m_Contacts, using the triangle's plane and edge flags.
                        m_Capsule.capsule_triangle_collision(m_Capsule, vt, ce, t.plane, 1, 1, num_contacts, m_Contacts);
                    }
                }
            }
        }


        // Each contact pushes by its depth divided by the contact count. For example, two contacts
        // of depth 0.4 move the body 0.2 along each contact's normal.
        if (m_Contacts.size() != 0) {
            float d;
            for (j = 0; j < m_Contacts.size(); j++) {
                Contact c = m_Contacts.get(j);

                d = c.depth / m_Contacts.size();
                // Zeroing the vertical part keeps barriers from lifting or sinking the vehicle;
                // only sideways push-out is applied.
                c.normal.y = 0.0f;



                c.normal.mad(d, m_vPosition, m_vPosition);
                velocity = vec_zero;
            }
            return;
        }

    }


    /**
     * One fixed order per step: sync position, collide, build forces, integrate, then write back.
     * TimeScale is used directly as the step length dt.
     */
    @Override
    public void Update(float TimeScale) {
        // Starts from the scene position, so any outside SetPosition since the last frame is
        // honoured.
        GetPosition().CloneTo(m_vPosition);
        OnUpdate();

        // With physics off, only OnUpdate runs and the body state is left untouched.
        if (GetPhysics() == false) {
            return;
        }

        float dt = TimeScale;



        // First-frame setup of the collision capsule. Radius is half the world box's x extent and
        // height is its z extent minus the x extent, giving a capsule lying along the vehicle's
        // length.
        if (m_Capsule == null) {
            m_Capsule = new CShapeCapsule();



            float acceleration = 0.0f;

            vec_zero.CloneTo(impulse);
            impulse.mad(GetApp().GetFrameTime() * acceleration, velocity, velocity);
            velocity.Add(gravity, velocity);

            m_BndBoxLocal.xform(totalM, BndBoxW);

            BndBoxW.center(vCenter);
            center.x = vCenter.x;
            center.y = vCenter.y;
            center.z = vCenter.z;

            vec3 ext = new vec3();
            BndBoxW.extent(ext);
            m_Capsule.setDynObj(this);
            m_Capsule.SetRadius(ext.x * 0.5f);
            m_Capsule.SetHeight(ext.z - ext.x);

            m_Capsule.setRestitution(0);
            m_Capsule.setFriction(0);
            m_Capsule.setCenter(center);
        }


        // Axis and radius are refreshed every frame, while the height is set only when the capsule
        // is created.
        m_Capsule.setAxis(new vec3(0, 0, 1));

        // Builds the world box from the current scene transform so the capsule follows the
        // vehicle.
        GetTotalTransformMatrix(totalM);
        m_BndBoxLocal.xform(totalM, BndBoxW);

        BndBoxW.center(vCenter);
        center.x = vCenter.x;
        center.y = vCenter.y;
        center.z = vCenter.z;

        //Set Capsule only
        BndBoxW.extent(ext);
        m_Capsule.SetRadius(ext.x * 0.5f);
        m_Capsule.setCenter(vCenter);



        {
            // Extend the box downwards so the ground below is always found
            float oldY = m_BndBoxLocal.min.y;
            m_BndBoxLocal.min.y = -1e6f;
            GetGroundCollision(m_collisionPointsGround);
            m_BndBoxLocal.min.y = oldY;
        }

        // Barrier resolution must come after the ground query and before integration, because it
        // edits m_vPosition, which integration then advances.
        CalcBarierrCollision();

        // Set the linear acceleration vector to the same orientation as
        //  the hovercraft.
        m_matRotation.MulTrans(vLinearThrustBody, vLinearThrust);

        // Body-space +X thrust rotated into world space, used for left and right strafing force.
        m_matRotation.MulTrans(vAngularThrustBody, vAngularThrust);

        // Component-wise v*|v|, so the drag built from it always opposes motion and grows with the
        // square of speed.
        vLinearVelocitySq.x = m_vLinearVelocity.x * Math.abs(m_vLinearVelocity.x);
        vLinearVelocitySq.y = m_vLinearVelocity.y * Math.abs(m_vLinearVelocity.y);
        vLinearVelocitySq.z = m_vLinearVelocity.z * Math.abs(m_vLinearVelocity.z);

        // Only care about vertical access of our world up axis
        m_matRotation.MulTrans(vUp, vNormal);

        // Force and torque are accumulated fresh each step.
        vForce.z = vForce.y = vForce.x = 0.0f;
        vTorque.z = vTorque.y = vTorque.x = 0.0f;


        // We check points on the bottom of the hover.  If a point
        //  touches ground, then we apply an upward force
        float dist = 0.0f;

        boolean nearTerrain = false;
        m_isOnGround = false;

        // With one probe, dist1 is the height of the hull bottom above the ground hit. With the
        // sentinel ground it is huge, so there is no lift and nearTerrain stays false.
        for (int x = 0; x < 1; x++) {
            for (int z = 0; z < 1; z++) {
                float terrH = m_collisionPointsGround[x][z].y;
                float dist1 = m_collisionPointsWorld[x][z].y - terrH;

                if (dist1 < 0.5f) {
                    nearTerrain = true;
                }

                // Lift grows as the probe drops below 1 unit. At dist1 = 0.75, fract = 0.5 * 28.28
                // = 14.14, squared to 200, and 150 * 200 = 30000 exactly cancels gravity. At 0.5
                // or lower, fract clamps to 1, giving 800 and a force of 120000.
                if (dist1 < 1.0f) {
                    // Approximate the force for a damped spring
                    float fract = (1.0f - dist1) / 0.5f;
                    if (fract > 1.0) {
                        fract = 1.0f;
                    }
                    fract *= Math.sqrt(Math.abs(GRAVITY)) * 2.0;
                    fract *= fract;
                    vForce.y += m_mass * fract / 1.0f;
                    m_isOnGround = true;


                }
                if (dist1 < 0.5f) {
                    if (dist1 < dist) {
                        dist = dist1;
                    }
                }
            }
        }


        // Gravity...
        vGravity.Mul(m_mass, tmp);
        vForce.Add(tmp, vForce);


        // When the vehicle is airborne, too much linear thrust could send
        //  us sailing to high into space...
        if (nearTerrain == false) {
            // With no ground within 0.5, only horizontal thrust remains.
            vLinearThrust.y = 0;
        }

        //вверх вниз
        if (forwardThrust) {
            //vForce += vLinearThrust;
            vForce.Add(vLinearThrust, vForce);
        }
        // Reverse adds the negated forward thrust.
        if (reverseThrust) {
            //vForce -= vLinearThrust;
            vLinearThrust.Neg(tmp);
            vForce.Add(tmp, vForce);
        }

        // Sideways thrust
        if (leftThrust) {
            vAngularThrust.Neg(tmp);
            vForce.Add(tmp, vForce);
        }

        if (rightThrust) {
            vForce.Add(vAngularThrust, vForce);
        }


        // Apply drag
        vLinearVelocitySq.Neg(tmp);
        tmp.Mul(LINEAR_AR, tmp);
        vForce.Add(tmp, vForce);

        // Apply keyboard torques.
        if (leftThrust) {
            vTorque.Add(vAngularTorque, vTorque);
        }

        if (rightThrust) {
            vAngularTorque.Neg(tmp);
            vTorque.Add(tmp, vTorque);
        }

        // Apply angular drag.  Since the multiplier is negative, this actually
        //  slows down the object by the angular velocity.
        m_vAngularVelocity.Mul(-ANGULAR_AR, tmp);
        vTorque.Add(tmp, vTorque);


        // Apply Linear Acceleration and Velocity based on Linear Force
        //    v1 = a*dt + v0
        //    p1 = v*dt + p0
        m_vLinearVelocity.Mul(dt, tmp);
        m_vPosition.Add(tmp, m_vPosition);

        // Acceleration is force / 150, scaled by dt and added to the velocity.
        vForce.Div(m_mass, tmp);

        tmp.Mul(dt, tmp);
        m_vLinearVelocity.Add(tmp, m_vLinearVelocity);


        // Cuts vertical speed to 30% each grounded step, which damps bouncing on the ground
        // spring.
        if (m_isOnGround) {
            m_vLinearVelocity.y *= 0.3f;
        }

        // Apply Angular Acceleration and Velocity based on Torque
        //   w0
        //   a = Q^-1 * t * Q
        //   w1 = a*dt + w0
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                matTemp.Set(i, j, 0.0f);
            }
        }
        matTemp.Set(0, 1, -m_vAngularVelocity.z);
        matTemp.Set(0, 2, m_vAngularVelocity.y);
        matTemp.Set(1, 0, m_vAngularVelocity.z);
        matTemp.Set(1, 2, -m_vAngularVelocity.x);
        matTemp.Set(2, 0, -m_vAngularVelocity.y);
        matTemp.Set(2, 1, m_vAngularVelocity.x);
        matTemp.Mul(dt, matTemp);


        // world space angular velocity
        matTemp.Mul(m_matRotation, matTemp2);
        m_matRotation.Add(matTemp2, m_matRotation);

        // Angular momentum integrates torque; angular velocity is then derived from it rather than
        // integrated directly.
        vTorque.Mul(dt, tmp);
        m_vAngularMomentum.Add(tmp, m_vAngularMomentum);

        // Rows are normalised and rebuilt with cross products, so the three rows are again
        // orthonormal.
        row0.x = m_matRotation.Get(0, 0);
        row0.y = m_matRotation.Get(0, 1);
        row0.z = m_matRotation.Get(0, 2);

        row1.x = m_matRotation.Get(1, 0);
        row1.y = m_matRotation.Get(1, 1);
        row1.z = m_matRotation.Get(1, 2);

        row2.x = m_matRotation.Get(2, 0);
        row2.y = m_matRotation.Get(2, 1);
        row2.z = m_matRotation.Get(2, 2);

        // Re-orthogonalize the rotation rows
        row0.Normalize(row0);
        row0.Cross(row1, row2);
        row2.Normalize(row2);
        row2.Cross(row0, row1);
        row1.Normalize(row1);

        m_matRotation.Set(0, 0, row0.x);
        m_matRotation.Set(0, 1, row0.y);
        m_matRotation.Set(0, 2, row0.z);
        m_matRotation.Set(1, 0, row1.x);
        m_matRotation.Set(1, 1, row1.y);
        m_matRotation.Set(1, 2, row1.z);
        m_matRotation.Set(2, 0, row2.x);
        m_matRotation.Set(2, 1, row2.y);
        m_matRotation.Set(2, 2, row2.z);


        // Recomputes the world-space inverse tensor R * I^-1 * R^T from the new rotation, then
        // derives angular velocity from the momentum.
        m_matRotation.GetTranspose(matRotationTranspose);
        m_matRotation.Mul(m_matInverseTensor, matHelper);
        matHelper.Mul(matRotationTranspose, m_matWorldTensor);
        m_matWorldTensor.MulTrans(m_vAngularMomentum, m_vAngularVelocity);

        float angleRatio;
        // The roll target grows with both yaw momentum and speed; at 600 momentum and 25 speed the
        // ratio is 1, giving the full 1.3 rad lean. Negative momentum gives a negative ratio, and
        // the ratio is clamped to -1..1, so the lean is limited the same way both sides.
        angleRatio = (m_vAngularMomentum.y / m_zMaxMomentum) * (m_vLinearVelocity.Length() / m_zMaxVelocity);
        angleRatio = Math.max(Math.min(angleRatio, 1.0f), -1.0f);



        float angle;
        angle = angleRatio * m_maxZAngle;

        // Eases the lean toward its target by 10 * dt of the gap each step. For example, with dt =
        // 0.016, 16% of the remaining gap is closed.
        m_zAngle += (angle - m_zAngle) * m_zAngleSpeed * dt;

        matTemp.Identity();
        tmpVec.x = 0;
        tmpVec.y = 0;
        tmpVec.z = 1;
        // The lean is a roll about body Z by the negated angle, combined with the physics
        // rotation.
        matTemp.SetFromAngleAxis(tmpVec, -m_zAngle);
        matTemp.Mul(m_matRotation, matTemp2);
        // The combined matrix is transposed before it is given to the scene, matching how
        // m_matRotation is applied with MulTrans elsewhere.
        matTemp2.GetTranspose(matTemp);

        // Writing rotation and position back lets the next Update read this position in
        // GetPosition.
        SetRotation(matTemp);
        SetPosition(m_vPosition);
    }

    @Override
    public void OnFrame() {
    }
}
