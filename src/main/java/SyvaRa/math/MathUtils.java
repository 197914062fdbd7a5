/*
 * Static geometry and interpolation helpers, mostly paired as float versions on vec3 and 16.16
 * fixed-point versions on vec3x/long, where 65536 is 1.0. RayIntersectTriangle gets the fraction t
 * along Velocity from RayIntersectPlane, builds the hit point and a plane, then asks a
 * pointTriangleInside variant whether the point is inside; misses return -1.0f or -65536L. Several
 * methods keep intermediates in shared static vectors that each call overwrites.
 */
package SyvaRa.math;

import SyvaRa.Core.FixedPointUtils;

import java.util.Random;

public
class MathUtils
{
    /**
     * Absolute tolerance for compare and for the one-sided float plane test.
     */
    public static final float EPSILON = 0.000001f;
    public static final float PI_OVER = (float) (Math.PI / 180);
    public static final float INFINITY = 100000000.0f;

    // INFINITY in 16.16 fixed point
    public static final long INFINITYX = 6553600000000L;
    /**
     * Fixed-point counterpart of EPSILON: 100/65536 is about 0.0015, much looser than 0.000001.
     */
    public static final long EPSILONX = 100;

    /**
     * Codes from ClosestPointToLineSegment: nearest point is segStart, segEnd or between them.
     */
    public final static int CLOSEST_A = 0, CLOSEST_B = 1, CLOSEST_AB = 2;

    /**
     * Scratch for the plane-taking float pointTriangleInside; tmpVec1 serves
     * ClosestPointToLineSegment.
     */
    private static vec3 v10 = new vec3();
    private static vec3 v20 = new vec3();
    private static vec3 pv0 = new vec3();
    private static vec3 axis = new vec3();
    private static vec3 normal = new vec3();
    private static vec3 tmpVec1 = new vec3();
    private static vec3 tmpVec2 = new vec3();

    /**
     * Returns 1 when the point's projection onto the triangle's plane lies inside or on the
     * triangle, else 0. With normal = v10×v20 and axis = normal×v20, s and t equal det times the
     * barycentric weights of v1 and v2, so inside means each lies in [0,1] and their sum is at
     * most 1. Example: v0=(0,0,0), v1=(1,0,0), v2=(0,1,0) give det=-1; point (0.25,0.25,0) gives
     * s=t=-0.25, so 1, while (1,1,0) gives s+t=-2 < det, so 0.
     */
    public static int pointTriangleInside(vec3 point, vec3 v0, vec3 v1, vec3 v2)
    {
        float s;
        float t;

        boolean ret = true;

        // Locals shadow the static scratch fields, which stay untouched.
        vec3 v10 = new vec3();
        vec3 v20 = new vec3();
        vec3 pv0 = new vec3();
        vec3 axis = new vec3();
        vec3 normal = new vec3();

        v1.Sub(v0, v10);
        v2.Sub(v0, v20);

        v10.Cross(v20, normal);

        normal.Cross(v20, axis);

        // det is zero only for collinear or coincident vertices, which count as outside.
        float det = v10.Dot(axis);

        if(det > 0)
        {
            // proceed
            point.Sub(v0, pv0);
            s = pv0.Dot(axis);
            if(s < 0 || s > det)
                ret = false;
            else
            {
                pv0.Cross(v10, axis);
                t = normal.Dot(axis);
                if(t < 0 || t + s > det)
                    ret = false;
            }
        }
        else if(det < 0)
        {
            // backface
            {
                point.Sub(v0, pv0);
                s = pv0.Dot(axis);
                if(s > 0 || s < det)
                    ret = false;
                else
                {
                    pv0.Cross(v10, axis);
                    t = normal.Dot(axis);
                    if(t > 0 || s + t < det)
                        ret = false;
                }
            }
        }
        else
            return 0;

        if(ret) return 1;
        else return 0;
    }

    /**
     * Fixed-point copy of the test above on vec3x values with long arithmetic.
     */
    public static int pointTriangleInsidex(vec3x point, vec3x v0, vec3x v1, vec3x v2)
    {
        long s;
        long t;

        boolean ret = true;

        vec3x v10x = new vec3x();
        vec3x v20x = new vec3x();
        vec3x pv0x = new vec3x();
        vec3x axisx = new vec3x();
        vec3x normalx = new vec3x();

        v1.Sub(v0, v10x);
        v2.Sub(v0, v20x);

        v10x.Cross(v20x, normalx);

        normalx.Cross(v20x, axisx);

        long det = v10x.Dot(axisx);

        if(det > 0)
        {
            // proceed
            point.Sub(v0, pv0x);
            s = pv0x.Dot(axisx);
            if(s < 0 || s > det)
                ret = false;
            else
            {
                pv0x.Cross(v10x, axisx);
                t = normalx.Dot(axisx);
                if(t < 0 || t + s > det)
                    ret = false;
            }
        }
        else if(det < 0)
        {
            // backface
            {
                point.Sub(v0, pv0x);
                s = pv0x.Dot(axisx);
                if(s > 0 || s < det)
                    ret = false;
                else
                {
                    pv0x.Cross(v10x, axisx);
                    t = normalx.Dot(axisx);
                    if(t > 0 || s + t < det)
                        ret = false;
                }
            }
        }
        else
            return 0;

        if(ret) return 1;
        else return 0;
    }


    /**
     * Arithmetic shift spreads the sign bit: -5 gives -1, 7 gives 0.
     */
    public static int signMask(int a)
    {
        return a >> 31;
    }

    /**
     * Same test as the four-argument overload, using the static scratch vectors instead of new
     * objects.
     */
    public static int pointTriangleInside(vec3 point, vec3 v0, vec3 v1, vec3 v2, vec4 plane)
    {
        float s;
        float t;

        boolean ret = true;

        v1.Sub(v0, v10);
        v2.Sub(v0, v20);

        normal.x = plane.x;
        normal.y = plane.y;
        normal.z = plane.z;
        v10.Cross(v20, normal);

        normal.Cross(v20, axis);

        float det = v10.Dot(axis);

        if(det > 0)
        {
            // proceed
            point.Sub(v0, pv0);
            s = pv0.Dot(axis);
            if(s < 0 || s > det)
                ret = false;
            else
            {
                pv0.Cross(v10, axis);
                t = normal.Dot(axis);
                if(t < 0 || t + s > det)
                    ret = false;
            }
        }
        else if(det < 0)
        {
            // backface
            {
                point.Sub(v0, pv0);
                s = pv0.Dot(axis);
                if(s > 0 || s < det)
                    ret = false;
                else
                {
                    pv0.Cross(v10, axis);
                    t = normal.Dot(axis);
                    if(t > 0 || s + t < det)
                        ret = false;
                }
            }
        }
        else
            return 0;

        if(ret) return 1;
        else return 0;
    }

    static vec3x subVecx = new vec3x();
    static vec3 subVec = new vec3();

    // Values are 16.16 fixed point: 65536 is 1.0
    public static long RayIntersectPlane(vec3x Origin, vec3x Velocity, vec3x PlaneNormal, vec3x PlanePoint, boolean BiDirectional)
    {
        long Denom = Velocity.Dot(PlaneNormal);

        // One-sided mode keeps only motion against the normal: Denom must be below -EPSILONX.
        if(BiDirectional == false)
        {
            if(Denom > -EPSILONX)
                return -65536L; // normal is orthogonal to vector, cant intersect
        }

        Origin.Sub(PlanePoint, subVecx);

        long Distance = subVecx.Dot(PlaneNormal);

        long t;

        t = FixedPointUtils.divide(Distance, -Denom);

        if(t < 0 || t > 65536L)
            return -65536L;

        return t;
    }

    /**
     * Returns t in [0,1] where Origin + Velocity*t meets the plane, or -1. Example: Origin
     * (0,2,0), Velocity (0,-4,0), normal (0,1,0) through the origin: Denom=-4, Distance=2,
     * t=2/4=0.5.
     */
    public static float RayIntersectPlane(vec3 Origin, vec3 Velocity, vec3 PlaneNormal, vec3 PlanePoint, boolean BiDirectional)
    {
        float t;
        float Denom = Velocity.Dot(PlaneNormal);

        if(BiDirectional == false)
        {
            if(Denom > -EPSILON)
                return -1.0f; // normal is orthogonal to vector, cant intersect
        }

        Origin.Sub(PlanePoint, subVec);

        float Distance = subVec.Dot(PlaneNormal);

        t = Distance / (-Denom);

        if(t < 0 || t > 1.0f)
            return -1.0f;

        return t;
    }

    static vec3x Pointx = new vec3x();
    static vec4x planex = new vec4x();
    /**
     * Same flow as the float overload below, on vec3x values.
     */
    public static long RayIntersectTriangle(vec3x Origin, vec3x Velocity, vec3x v1, vec3x v2, vec3x v3, vec3x TriNormal, boolean BiDirectional)
    {
        //get intersection of ray with the plane
        long t;

        t = RayIntersectPlane(Origin, Velocity, TriNormal, v1, BiDirectional);

        //find if point t is inside triangle
        if(t < 0)
            return -65536L;

        Velocity.Mul(t, Pointx);
        Pointx.Add(Origin, Pointx);

        planex.x = TriNormal.x;
        planex.y = TriNormal.y;
        planex.z = TriNormal.z;
        // w = -N·v1 puts v1, and the whole triangle plane, at N·p + w = 0.
        planex.w = -TriNormal.Dot(v1);

        if(pointTriangleInsidex(Pointx, v1, v2, v3, planex) == 0)
            return -65536L;

        return t;
    }

    static vec3 Point = new vec3();
    static vec4 plane = new vec4();
    /**
     * Example: triangle (0,0,0),(1,0,0),(0,1,0), TriNormal (0,0,1), Origin (0.25,0.25,1), Velocity
     * (0,0,-2) gives t=0.5 and Point (0.25,0.25,0), which is inside, so 0.5 is returned.
     */
    public static float RayIntersectTriangle(vec3 Origin, vec3 Velocity, vec3 v1, vec3 v2, vec3 v3, vec3 TriNormal, boolean BiDirectional)
    {
        //get intersection of ray with the plane
        float t;

        t = RayIntersectPlane(Origin, Velocity, TriNormal, v1, BiDirectional);

        //find if point t is inside triangle
        if(t < 0)
            return -1.0f;

        Velocity.Mul(t, Point);
        Point.Add(Origin, Point);

        plane.x = TriNormal.x;
        plane.y = TriNormal.y;
        plane.z = TriNormal.z;
        plane.w = -TriNormal.Dot(v1);

        if(pointTriangleInside(Point, v1, v2, v3, plane) == 0)
            return -1.0f;

        return t;
    }

    /**
     * Uses the plane's normal as given rather than v10×v20, so det = -normal·(v10×v20): negative
     * when the normal follows the v0, v1, v2 winding, positive when it opposes it.
     */
    public static int pointTriangleInsidex(vec3x point, vec3x v0, vec3x v1, vec3x v2, vec4x plane)
    {
        long s;
        long t;

        boolean ret = true;

        vec3x v10 = new vec3x();
        vec3x v20 = new vec3x();
        vec3x pv0 = new vec3x();
        vec3x axis = new vec3x();
        vec3x normal = new vec3x(plane);

        v1.Sub(v0, v10);
        v2.Sub(v0, v20);

        normal.Cross(v20, axis);

        long det = v10.Dot(axis);

        if(det > 0)
        {
            // proceed
            point.Sub(v0, pv0);
            s = pv0.Dot(axis);
            if(s < 0 || s > det)
                ret = false;
            else
            {
                pv0.Cross(v10, axis);
                t = normal.Dot(axis);
                if(t < 0 || t + s > det)
                    ret = false;
            }
        }
        else if(det < 0)
        {
            // backface
            {
                point.Sub(v0, pv0);
                s = pv0.Dot(axis);
                if(s > 0 || s < det)
                    ret = false;
                else
                {
                    pv0.Cross(v10, axis);
                    t = normal.Dot(axis);
                    if(t > 0 || s + t < det)
                        ret = false;
                }
            }
        }
        else
            return 0;

        if(ret) return 1;
        else return 0;
    }

    /**
     * Clamps to [0,1], e.g. 1.7 gives 1 and -0.2 gives 0.
     */
    public static float saturate(float v)
    {
        return Math.max(0, Math.min(1.f, v));
    }

    /**
     * Fixed-point saturate: clamps to 0..65536 (0.0..1.0), so 98304 (1.5) becomes 65536.
     */
    public static long saturatex(long v)
    {
        return Math.max(0, Math.min(65536L, v));
    }

    /**
     * Absolute, not relative, tolerance: near 1e6 adjacent floats are 0.0625 apart, so only equal
     * values pass there.
     */
    public static boolean compare(float f0, float f1)
    {
        if(Math.abs(f0 - f1) < EPSILON) return true;

        return false;
    }

    /**
     * Appends ID's low nibble to OLD shifted left 4: OLD=0x3, ID=0x25 gives 0x35.
     */
    public static int CONTACT_ID4(int OLD, int ID)
    {
        int ROLL = ID & 0x0F;
        return (OLD << 4) | ROLL;
    }

    /**
     * Wrappers that write into the caller's mat4 via its matching Set method.
     */
    public static void translate(vec3 v, mat4 ret)
    {
        ret.SetTranslation(v);
    }

    public static void scale(vec3 v, mat4 ret)
    {
        ret.SetScale(v);
    }

    public static void rotate(quat rot, mat4 ret)
    {
        ret.SetRotation(rot);
    }

    public static void rotate3DM(quat rot, mat4 ret)
    {
        ret.SetRotation3DM(rot);
    }


    /**
     * Min is applied last, so when min > max the result is min: clamp(5, 3, 1) gives 3.
     */
    public static float clamp(float value, float min, float max)
    {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * k is not clamped: lerp(10, 20, 2) extrapolates to 30.
     */
    public static float lerp(float v0, float v1, float k)
    {
        return v0 + (v1 - v0) * k;
    }

    /**
     * res must not be v0: res is written in the first step and v0 is read again in the last.
     */
    public static void lerp(vec3 v0, vec3 v1, float k, vec3 res)
    {
        v1.Sub(v0, res);
        res.Mul(k, res);
        v0.Add(res, res);
    }

    /**
     * Uses spherical weights sin((1-k)ω)/sin ω and sin(kω)/sin ω with ω = acos|dot|, falling back
     * to linear weights when |dot| reaches 0.999999 and sin ω nears 0. A negative dot flips k1 so
     * the blend heads to -q1, the shorter arc. Example: dot=0, k=0.5 gives k0=k1≈0.7071. ret may
     * alias q0 or q1, as each component reads only its own.
     */
    public static quat slerp(quat q0, quat q1, float k, quat ret)
    {
        float k0, k1;

        float dot = q0.x*q1.x + q0.y*q1.y + q0.z*q1.z + q0.w*q1.w;

        if(Math.abs(dot) < 0.999999f)
        {
            float omega = (float) Math.acos(Math.abs(dot));
            float invSin = 1.f / (float)Math.sin(omega);
            k0 = (float)Math.sin( (1 - k) * omega) * invSin;
            k1 = (float)Math.sin( k * omega) * invSin;
        }
        else
        {
            k0 = 1.f - k;
            k1 = k;
        }

        if(dot < 0)
            k1 = -k1;

        ret.x = q0.x * k0 + q1.x * k1;
        ret.y = q0.y * k0 + q1.y * k1;
        ret.z = q0.z * k0 + q1.z * k1;
        ret.w = q0.w * k0 + q1.w * k1;

        return ret;
    }

    public static float DegToRad(float deg) { return (deg * PI_OVER); }

    static vec3 seg = new vec3();
    static vec3 partOfB = new vec3();

    /**
     * Projects point onto segStart to segEnd; keyDot/bLenSq is the fraction along the segment,
     * with the early returns clamping it. Example: (0,0,0) to (4,0,0), point (1,3,0): 4/16=0.25,
     * nearestPt (1,0,0), CLOSEST_AB. A zero-length segment returns segStart before dividing.
     */
    public static int ClosestPointToLineSegment(vec3 segStart, vec3 segEnd, vec3 point, vec3 nearestPt)
    {
        segEnd.Sub(segStart, seg);

        point.Sub(segStart, tmpVec1);
        float keyDot = seg.Dot(tmpVec1);
        float bLenSq = seg.Dot(seg);
        if (keyDot <= 0.0f)
        {
            segStart.CloneTo(nearestPt);
            return CLOSEST_A;
        }

        if (keyDot >= bLenSq)
        {
            segEnd.CloneTo(nearestPt);
            return CLOSEST_B;
        }

        float keyDotToPctOfB = keyDot / bLenSq;

        partOfB.x = seg.x * keyDotToPctOfB;
        partOfB.y = seg.y * keyDotToPctOfB;
        partOfB.z = seg.z * keyDotToPctOfB;

        segStart.Add(partOfB, nearestPt);

        return CLOSEST_AB;
    }

    private static Random randomizer = new Random();

    /**
     * Inclusive bounds: min=3, max=5 gives nextInt(3)+3, i.e. 3..5; nextInt throws if max-min+1 is
     * not positive.
     */
    public static int getRandomInt(int min, int max)
    {
        return randomizer.nextInt(max - min + 1) + min;
    }

    /**
     * nextFloat lies in [0,1), so results run from min toward max.
     */
    public static float getRandomFloat(float min, float max)
    {
        return lerp(min, max, randomizer.nextFloat());
    }

    public static float getRandomFloat()
    {
        return randomizer.nextFloat();
    }
}
