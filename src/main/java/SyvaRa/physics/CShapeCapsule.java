/*
 * Collides a capsule shape (a segment between two cap centers, swept by a radius) against static
 * mesh triangles and other capsules, appending Contact records to a caller's vector. Center, axis,
 * radius and half-height feed update_bounds, which rebuilds the cap points and bounds whenever any
 * of them changes. getCollision walks the scene meshes and dispatches to capsule_capsule_collision
 * or capsule_triangle_collision. Both reduce the capsule to spheres placed at closest points on
 * its axis and test those spheres. Intermediate vectors are static fields shared by every
 * instance, so a value parked in one is overwritten by the next call.
 */
package SyvaRa.physics;

import SyvaRa.GameApp.GameApp;
import SyvaRa.geometry.BoundBox;
import SyvaRa.geometry.structs.Surface;
import SyvaRa.geometry.structs.Triangle;
import SyvaRa.math.MathUtils;
import SyvaRa.math.mat4;
import SyvaRa.math.vec3;
import SyvaRa.math.vec4;
import SyvaRa.scene.CMagMeshObject;

import java.util.Vector;

public class CShapeCapsule extends CShape
{
	/**
	 * Closest-point results of capsule_triangle_collision; as statics they hold only the most
	 * recent call's values.
	 */
	protected static vec3 segClosest0 = new vec3();
	protected static vec3 segClosest1 = new vec3();
	protected static vec3 axisPoint0 = new vec3();
	protected static vec3 axisPoint1 = new vec3();
	protected static vec3 segPoint = new vec3();

	protected static vec3 center0 = new vec3();
	/**
	 * Scratch vectors for the closest-point helpers; each helper overwrites them on every call, so
	 * no value survives between calls.
	 */
	private static vec3 offset = new vec3();
	private static vec3 triStart = new vec3();
	private static vec3 triEnd = new vec3();
	private static vec3 dirA = new vec3();
	private static vec3 dirB = new vec3();
	private static vec3 offset00To10 = new vec3();
	private static vec3 offset01To11 = new vec3();
	private static vec3 offset00To11 = new vec3();
	private static vec3 offset01To10 = new vec3();
	private static vec3 projTemp = new vec3();

	/**
	 * Edge plane rebuilt for each triangle edge while clipping in get_closest_line_on_triangle.
	 */
	static vec4 plane2 = new vec4();

	float height;
	/**
	 * Half of height, set only by SetHeight; SetRadius and the other setters reuse whatever value
	 * is stored.
	 */
	float hheight;
	float radius;

	private static mat4 invTransform = new mat4();
	private static BoundBox localBox = new BoundBox();
	private static BoundBox DynBndBox = new BoundBox();
	private static mat4 totalM = new mat4();

	/**
	 * Cap centers, center minus and plus axis times hheight, recomputed by update_bounds; getCaps
	 * returns this array itself, so callers see later updates.
	 */
	private vec3[] caps = new vec3[2];
	private vec3 axis;
	private vec3 center; // center of caps

	public CShapeCapsule()
	{
		super();
		caps[0] = new vec3();
		caps[1] = new vec3();
		axis = new vec3();
		center = new vec3();
	}

	CShapeCapsule(float radius, float height)
	{
	}

	public void SetRadius(float radius)
	{
		this.radius = radius;
		update_bounds();
	}

	public float getHeight()
	{
		return height;
	}

	public void SetHeight(float height)
	{
		this.height = height;
		hheight = this.height * .5f;
		update_bounds();
	}

	/**
	 * v0 and v1 are inherited scratch vectors: v0 first holds the half-axis, then the box minimum.
	 * With axis (0,0,1), hheight 1, center at the origin and radius 0.5, the caps are (0,0,-1) and
	 * (0,0,1), the box spans -0.5..0.5 in x and y and -1.5..1.5 in z, and the bounding sphere has
	 * radius 1.5.
	 */
	void update_bounds()
	{

		axis.Mul(hheight, v0);
		center.Sub(v0, caps[0]);
		center.Add(v0, caps[1]);

		// Half-extent per axis is the absolute half-axis component plus the radius, which encloses
		// both cap spheres.
		float x = Math.abs(v0.x) + radius;
		float y = Math.abs(v0.y) + radius;
		float z = Math.abs(v0.z) + radius;

		v0.x = center.x - x;
		v0.y = center.y - y;
		v0.z = center.z - z;
		v1.x = center.x + x;
		v1.y = center.y + y;
		v1.z = center.z + z;

		bound_box.set(v0, v1);
		bound_sphere.set(center, hheight + radius);
	}

	public void setCenter(vec3 vCenter)
	{
		vCenter.CloneTo(center);
		update_bounds();
	}

	public void setAxis(vec3 vAxis)
	{
		vAxis.CloneTo(axis);
		update_bounds();
	}


	/**
	 * Takes the translation column as the center and the third column as the axis, so the axis
	 * follows the transform's local z direction, then rebuilds caps and bounds.
	 */
	@Override
	void update_transform()
	{
		transform.getColumn3(3, center);
		transform.getColumn3(2, axis);
		update_bounds();
	}

	// index of the next triangle vertex
	private static int[] next_3 = {1, 2, 0};

	/**
	 * Reduces the capsule to up to three spheres of its radius. The first sits at the axis point
	 * closest to the triangle segment nearest the axis. The others sit at the axis points nearest
	 * each end of that segment, each skipped when it equals the first. Each sphere is tested with
	 * its own sub-id 0, 1 or 2 under id.
	 */
	public void capsule_triangle_collision(CShapeCapsule capsule, vec3[] v, byte[] ce, vec4 plane, int two_sided, int id, int num_contacts, Vector<Contact> contacts)
	{
		float radius = capsule.getRadius();
		vec3[] caps = capsule.getCaps();

		get_closest_line_on_triangle(caps[0], caps[1], v, plane, segClosest0, segClosest1);
		get_closest_points_on_lines(caps[0], caps[1], segClosest0, segClosest1, center0, segPoint);

		sphere_triangle_collision(center0, radius, v, ce, plane, two_sided, MathUtils.CONTACT_ID4(id, 0), num_contacts, contacts);
		get_closest_point_on_line(segClosest0, caps[0], caps[1], axisPoint0);
		if (!axisPoint0.equals(center0))
		{
			sphere_triangle_collision(axisPoint0, radius, v, ce, plane, two_sided, MathUtils.CONTACT_ID4(id, 1), num_contacts, contacts);
		}
		get_closest_point_on_line(segClosest1, caps[0], caps[1], axisPoint1);
		if (!axisPoint1.equals(center0))
		{
			sphere_triangle_collision(axisPoint1, radius, v, ce, plane, two_sided, MathUtils.CONTACT_ID4(id, 2), num_contacts, contacts);
		}
	}

	/**
	 * Projects point onto segment p0-p1, with the parameter passed through saturate. A segment
	 * with squared length below 1e-6 returns p0. For p0 (0,0,0), p1 (2,0,0) and point (1,1,0), k
	 * is 2/4 = 0.5 and ret is (1,0,0). Overwrites the inherited dir and the static offset.
	 */
	private void get_closest_point_on_line(vec3 point, vec3 p0, vec3 p1, vec3 ret)
	{
		p1.Sub(p0, dir);
		float d = dir.Dot(dir);
		if (d < 1e-6f)
		{
			p0.CloneTo(ret);
		}
		else
		{
			point.Sub(p0, offset);

			float k = offset.Dot(dir) / d;
			// ret = p0 + saturate(k) * dir
			dir.mad(MathUtils.saturate(k), p0, ret);
		}
	}

	/**
	 * Tests one sphere against one triangle and adds at most one contact; plane carries the normal
	 * in xyz, normalized as getCollision builds it. Spheres whose signed plane distance exceeds
	 * radius are rejected. A two-sided triangle also rejects those beyond radius behind it; a
	 * one-sided one rejects any center behind it. A projection inside the triangle gives a face
	 * contact, otherwise the nearest enabled edge is used.
	 */
	public void sphere_triangle_collision(vec3 center, float radius, vec3[] v, byte[] ce, vec4 plane, int two_sided,
										  int id, int num_contacts, Vector<Contact> contacts)
	{
		float dist = plane.Dot(center);

		if (dist > radius)
		{
			return;
		}
		if (two_sided != 0)
		{
			if (dist < -radius)
				return;
		}
		else
		{
			if (dist < 0)
				return;
		}

		normal.x = plane.x;
		normal.y = plane.y;
		normal.z = plane.z;
		// project the center onto the triangle plane
		normal.mad(-dist, center, point);

		// pointTriangleInside returning 0 sends the test to the edges; the face case after this
		// block runs only for projections it accepts.
		if (MathUtils.pointTriangleInside(point, v[0], v[1], v[2], plane) == 0)
		{
			int edge = -1;

			// dist now tracks the smallest squared edge distance found, starting far above any
			// real value.
			dist = 1e8f;

			for (int i = 0; i < 3; i++)
			{

				// ce flags which edges may produce contacts; edge i runs from v[next_3[i]] to the
				// vertex after it, so edge 0 is v[1]-v[2], the side opposite vertex i.
				if (ce[i] == 0)
					continue;

				v[next_3[i]].CloneTo(triStart);
				v[next_3[next_3[i]]].CloneTo(triEnd);

				triEnd.Sub(triStart, dir);
				center.Sub(triStart, point);
				float k = MathUtils.saturate(dir.Dot(point) / dir.Dot(dir));
				// A zero-length edge gives 0/0 and hence NaN here, so that edge is skipped.
				if (new Float(k).isNaN()) continue;

				// closest point on the edge
				dir.mad(k, triStart, point);

				center.Sub(point, n);
				float d = n.Dot(n);
				
				if (dist < d)
					continue;
				// A center lying on the edge gives no usable direction for a normal, so that edge
				// is skipped; edges farther than radius cannot touch.
				if (d < 1e-6f)
					continue;
				if (d > radius * radius)
					continue;

				n.CloneTo(normal);
				dist = d;
				edge = i;
			}

			if (edge == -1)
				return;

			// The normal points from the edge point to the center, and the contact sits on the
			// sphere surface facing the edge. For radius 1 and edge distance 0.6 the depth is 0.4.
			dist = (float) Math.sqrt(dist);
			normal.Mul(1 / dist, normal);
			normal.mad(-radius, center, point);
			add_object_contact(point, normal, radius - dist, MathUtils.CONTACT_ID4(id, edge), num_contacts, contacts);
			return;
		}

		// Face contact point is the sphere surface point along -normal, the side facing the plane
		// for a center in front of it.
		normal.mad(-radius, center, point);
		if (two_sided != 0)
		{
			// A center behind a two-sided triangle flips the normal, and depth counts from the
			// back face: dist -0.3 with radius 1 gives depth 0.7.
			if (dist < 0)
			{
				normal.Neg(tmp);
				add_object_contact(point, tmp, radius + dist, MathUtils.CONTACT_ID4(id, -1), num_contacts, contacts);
			}
			else
			{
				add_object_contact(point, normal, radius - dist, MathUtils.CONTACT_ID4(id, -1), num_contacts, contacts);
			}
		}
		else
		{
			add_object_contact(point, normal, radius - dist, MathUtils.CONTACT_ID4(id, -1), num_contacts, contacts);
		}
		return;
	}

	/**
	 * Drops contacts shallower than 1e-6 and stores Clone() results of point and normal, which in
	 * this class are fields rewritten by later tests.
	 */
	private void add_object_contact(vec3 point, vec3 normal, float depth, int id, int num_contacts, Vector<Contact> contacts)
	{
		if (depth < 1e-6f)
			return;

		Contact c = new Contact();
		c.point = point.Clone();
		c.normal = normal.Clone();
		c.depth = depth;
		c.id = id;
		contacts.add(c);
	}

	/**
	 * Finds the closest pair between segment A (p00-p01) and segment B (p10-p11), with ret_0 on A
	 * and ret_1 on B. A degenerate segment reduces to point-to-segment. Otherwise it tries, in
	 * order, the four endpoint pairs, the four endpoint-to-segment cases, then the parallel
	 * endpoint scan or the interior solution. The first region test that holds returns.
	 */
	private void get_closest_points_on_lines(vec3 p00, vec3 p01, vec3 p10, vec3 p11, vec3 ret_0, vec3 ret_1)
	{
		if (p00.equals(p01))
		{
			ret_0.x = p00.x;
			ret_0.y = p00.y;
			ret_0.z = p00.z;
			get_closest_point_on_line(p00, p10, p11, ret_1);
			return;
		}
		if (p10.equals(p11))
		{
			ret_1.x = p10.x;
			ret_1.y = p10.y;
			ret_1.z = p10.z;
			get_closest_point_on_line(p10, p00, p01, ret_0);
			return;
		}

		p01.Sub(p00, dirA);
		p11.Sub(p10, dirB);
		p10.Sub(p00, offset00To10);

		float d20 = offset00To10.Dot(dirA);
		float d21 = offset00To10.Dot(dirB);

		// Here p10 lies at or behind p00 along A, and p00 at or behind p10 along B, so the answer
		// is the end pair p00, p10. The next three tests do the same for the other end pairs.
		if (d20 < 1e-6f && d21 > -1e-6f)
		{
			p00.CloneTo(ret_0);
			p10.CloneTo(ret_1);
			return;
		}

		p11.Sub(p01, offset01To11);
		float d30 = offset01To11.Dot(dirA);
		float d31 = offset01To11.Dot(dirB);

		if (d30 > -1e-6f && d31 < 1e-6f)
		{
			p01.CloneTo(ret_0);
			p11.CloneTo(ret_1);
			return;
		}

		p11.Sub(p00, offset00To11);
		float d40 = offset00To11.Dot(dirA);
		float d41 = offset00To11.Dot(dirB);

		if (d40 < 1e-6f && d41 < 1e-6f)
		{
			p00.CloneTo(ret_0);
			p11.CloneTo(ret_1);
			return;
		}

		p10.Sub(p01, offset01To10);
		float d50 = offset01To10.Dot(dirA);
		float d51 = offset01To10.Dot(dirB);

		if (d50 > -1e-6f && d51 > -1e-6f)
		{
			p01.CloneTo(ret_0);
			p10.CloneTo(ret_1);
			return;
		}

		float d00 = dirA.Dot(dirA);
		float d11 = dirB.Dot(dirB);

		// p10 projects inside A at parameter k, and projTemp runs from that foot to p10. A
		// non-negative component along B means moving along B from p10 only widens the gap, so p10
		// and its foot are the pair. The next three tests cover p11 against A, and p00 and p01
		// against B.
		if (d20 > -1e-6f && d50 < 1e-6f)
		{
			float k = d20 / d00;
			dirA.mad(-k, offset00To10, projTemp);
			if (projTemp.Dot(dirB) > -1e-6f)
			{
				dirA.mad(k, p00, ret_0);
				p10.CloneTo(ret_1);
				return;
			}
		}
		if (d40 > -1e-6f && d30 < 1e-6f)
		{
			float k = d40 / d00;
			dirA.mad(-k, offset00To11, projTemp);
			if (projTemp.Dot(dirB) < 1e-6f)
			{
				dirA.mad(k, p00, ret_0);
				p11.CloneTo(ret_1);
				return;
			}
		}
		if (d21 < 1e-6f && d41 > -1e-6f)
		{
			float k = -d21 / d11;
			dirB.mad(k, offset00To10, projTemp);
			if (projTemp.Dot(dirA) < 1e-6f)
			{
				p00.CloneTo(ret_0);
				dirB.mad(k, p10, ret_1);
				return;
			}
		}
		if (d51 < 1e-6f && d31 > -1e-6f)
		{
			float k = -d51 / d11;
			dirB.mad(k, offset01To10, projTemp);
			if (projTemp.Dot(dirA) > -1e-6f)
			{
				p01.CloneTo(ret_0);
				dirB.mad(k, p10, ret_1);
				return;
			}
		}

		float d10 = dirB.Dot(dirA);
		// det is (A·B)^2 - |A|^2|B|^2, never positive and zero only for parallel directions, so a
		// near-zero value takes the endpoint scan.
		float det = d10 * d10 - d00 * d11;
		if (Math.abs(det) < 1e-6f)
		{
			// parallel segments: pick the closest pair of end points
			float dist = 1e8f;

			float d2 = offset00To10.Dot(offset00To10);
			float d3 = offset01To11.Dot(offset01To11);
			float d4 = offset00To11.Dot(offset00To11);
			float d5 = offset01To10.Dot(offset01To10);

			// Strict comparisons keep the earlier pair on ties.
			if (dist > d2)
			{
				dist = d2;
				p00.CloneTo(ret_0);
				p10.CloneTo(ret_1);
			}
			if (dist > d3)
			{
				dist = d3;
				p01.CloneTo(ret_0);
				p11.CloneTo(ret_1);
			}

			if (dist > d4)
			{
				dist = d4;
				p00.CloneTo(ret_0);
				p11.CloneTo(ret_1);
			}

			if (dist > d5)
			{
				p01.CloneTo(ret_0);
				p10.CloneTo(ret_1);
			}

		}
		else
		{
			// Solves for the parameters of the mutually closest points on the infinite lines, each
			// then passed through saturate. For A (0,0,0)-(2,0,0) and B (1,-1,1)-(1,1,1), every
			// region test above fails, d10 is 0 and det is -16. Both parameters come out 0.5,
			// giving (1,0,0) and (1,0,1).
			float idet = 1.f / det;
			float k0 = (d10 * d21 - d11 * d20) * idet;
			float k1 = (d00 * d21 - d10 * d20) * idet;
			dirA.mad(MathUtils.saturate(k0), p00, ret_0);
			dirB.mad(MathUtils.saturate(k1), p10, ret_1);
		}
	}

	/**
	 * Projects segment p0-p1 onto the triangle plane and clips it to the triangle, leaving the
	 * result in ret_0 and ret_1; the plane normal must be unit for the projection to land on the
	 * plane. If one clipped end is outside, it falls back to the edge point nearest the original
	 * endpoint. If both are outside, the result is the closest pair between p0-p1 and the nearest
	 * edge, with ret_0 on p0-p1.
	 */
	private void get_closest_line_on_triangle( vec3 p0,  vec3 p1,  vec3[] v,  vec4 plane,
											 vec3 ret_0,  vec3 ret_1)
	{

		normal.x = plane.x;
		normal.y = plane.y;
		normal.z = plane.z;

		// project the segment end points onto the triangle plane
		normal.mad(-plane.Dot(p0), p0, ret_0);
		normal.mad(-plane.Dot(p1), p1, ret_1);

		// clip the projected segment against the triangle edge planes
		for (int i = 0; i < 3; i++)
		{
			// The edge plane normal is edge × normal, which lies in the triangle plane and is
			// perpendicular to the edge; w places v[i], and so the whole edge, on that plane.
			v[next_3[i]].Sub(v[i], v0);

			v0.Cross(normal, v1);

			plane2.x = v1.x;
			plane2.y = v1.y;
			plane2.z = v1.z;
			plane2.w = -v[i].Dot(v1);


			float d0 = plane2.Dot(ret_0);
			float d1 = plane2.Dot(ret_1);
			// Only a segment that crosses this edge plane is cut, at crossing fraction k measured
			// from ret_0: d0 2 and d1 -1 give k 2/3. The endpoint on the positive side is moved to
			// the crossing.
			if ((d0 > 0) != (d1 > 0))
			{
				ret_1.Sub(ret_0, v0);
				float k = -d0 / (d1 - d0);
				if(d0 > 0) v0.mad(k, ret_0, ret_0);
				else v0.mad(k, ret_0, ret_1);
			}

		}

		int inside_0 = MathUtils.pointTriangleInside(ret_0, v[0], v[1], v[2], plane);
		int inside_1 = MathUtils.pointTriangleInside(ret_1, v[0], v[1], v[2], plane);
		if (inside_0 != 0 && inside_1 != 0)
		{
			return;
		}
		// With only ret_0 inside, ret_1 becomes the edge point nearest the unprojected p1, chosen
		// by squared distance.
		if (inside_0 != 0)
		{
			float dist = 1e8f;
			for (int i = 0; i < 3; i++)
			{
				get_closest_point_on_line(p1, v[i], v[next_3[i]], v0);

				v0.Sub(p1, v1);
				float d = v1.Dot(v1);
				if (dist > d)
				{
					dist = d;
					v0.CloneTo(ret_1);
				}
			}
			return;
		}
		if (inside_1 != 0)
		{
			float dist = 1e8f;
			for (int i = 0; i < 3; i++)
			{
				get_closest_point_on_line(p0, v[i], v[next_3[i]], v0);

				v0.Sub(p0, v1);
				float d = v1.Dot(v1);
				if (dist > d)
				{
					dist = d;
					v0.CloneTo(ret_0);
				}
			}
			return;
		}
		float dist = 1e8f;
		for (int i = 0; i < 3; i++)
		{
			get_closest_points_on_lines(p0, p1, v[i], v[next_3[i]], v0, v1);
			v1.Sub(v0, v2);
			float d = v2.Dot(v2);
			if (dist > d)
			{
				dist = d;
				v0.CloneTo(ret_0);
				v1.CloneTo(ret_1);
			}
		}
	}

	public vec3[] getCaps()
	{
		return caps;
	}

	public float getRadius()
	{
		return radius;
	}

	/**
	 * Clears contacts, then tests this capsule against every scene mesh from the app. Skinned
	 * meshes other than m_pDynObj are tested through their m_Capsule. Static meshes are tested
	 * through their triangles that overlap m_pDynObj's bounds. Returns 1 in every case; results
	 * are read from the contacts vector.
	 */
	public int getCollision(Vector<Contact> contacts)
	{
		contacts.clear();

		int iNumTri = 0;

		Vector<CMagMeshObject> vMeshes = new Vector<>();
		GameApp.GetApp().GetMeshsList(vMeshes);

		for (int mei = 0; mei < vMeshes.size(); mei++)
		{
			CMagMeshObject pObj = vMeshes.get(mei);
			if (pObj.IsSkinedMesh())
			{
				if (pObj == m_pDynObj) continue;
				capsule_capsule_collision(this, pObj.m_Capsule, contacts);
			}
			if (pObj.IsStaticMesh())
			{

				// The dynamic object's local box goes to world space by its own matrix, then into
				// the static mesh's local space by the inverse, so the triangle query runs in mesh
				// coordinates.
				pObj.GetTotalTransformInvMatrix(invTransform);
				m_pDynObj.GetTotalTransformMatrix(totalM);
				m_pDynObj.m_BndBoxLocal.xform(totalM, DynBndBox);
				// bounding box in the static object's local space
				DynBndBox.xform(invTransform, localBox);
				// totalM must be reloaded with the static mesh's matrix only after the box
				// transform above has used the dynamic object's matrix.
				pObj.GetTotalTransformMatrix(totalM);
				pObj.m_pMeshStatic.getCollision(localBox);
				for (int j = 0; j < pObj.m_pMeshStatic.getNumCollisionSurfaces(); j++)
				{
					pObj.m_pMeshStatic.getTriangles(j);
					pObj.m_pMeshStatic.getCoordinateVertex(j);
					int s = pObj.m_pMeshStatic.getCollisionSurface(j);
					Surface pSurface = pObj.m_pMeshStatic.m_SurfacesVector.get(s);

					pObj.m_pMeshStatic.getCollision(localBox, s);
					int num_collision_triangles = pObj.m_pMeshStatic.getNumCollisionTriangles(s);
					if (num_collision_triangles > 0)
					{
						iNumTri += num_collision_triangles;
						Vector<Triangle> collision_triangles = pObj.m_pMeshStatic.getCollisionTriangles(s);
						pSurface.collision_triangles2 = collision_triangles;
						for (int i = 0; i < num_collision_triangles; i++)
						{
							Triangle t = collision_triangles.get(i);
							vec3 v1 = pSurface.cvertex.get(t.cv0);
							vec3 v2 = pSurface.cvertex.get(t.cv1);
							vec3 v3 = pSurface.cvertex.get(t.cv2);
							// Triangle vertices are transformed by totalM, the static
							// object's own matrix, into world space before testing.
							totalM.Mul(v1, v4);
							totalM.Mul(v2, v5);
							totalM.Mul(v3, v6);
							// vt holds the inherited v4, v5 and v6 themselves, so each triangle
							// overwrites the previous one's world vertices.
							vec3[] vt = {v4, v5, v6};

							// triangle normal and plane
							v5.Sub(v4, tmpVec);
							v6.Sub(v4, tmpVec2);
							// The cross product of the two edges from v4 gives the face normal,
							// with its direction set by vertex winding. After normalizing, w =
							// -normal·v4 gives v4 a plane distance of zero. The plane is stored
							// back on the Triangle.
							tmpVec.Cross(tmpVec2, normal);
							normal.Dot(normal);
							normal.Normalize(normal);
							t.plane = new vec4(normal, -normal.Dot(v4));

							int num_contacts = 0;
							byte[] ce = {t.ce0, t.ce1, t.ce2};
							// Tested two-sided with id 1, so centers behind the face still produce
							// contacts.
							capsule_triangle_collision(this, vt, ce, t.plane, 1, 1, num_contacts, contacts);
						}
					}

				}
			}

		}
		return 1;
	}

	/**
	 * Records the contact count first so shape_collision tags only the contacts added here. For
	 * unit axes, a dot above 0.9999 means under about 0.8 degrees apart. Each end cap is then
	 * tested against the nearest point on the other axis, with ids 0 to 3. Other pairs, including
	 * opposite-pointing axes, use one sphere pair at the closest points between the axes, with id
	 * -1.
	 */
	private void capsule_capsule_collision(CShape sh, CShape shape, Vector<Contact> contacts)
	{
		CShapeCapsule capsule_0 = (CShapeCapsule) sh;
		CShapeCapsule capsule_1 = (CShapeCapsule) shape;

		float radius_0 = capsule_0.getRadius();
		vec3 axis_0 = capsule_0.getAxis();
		vec3[] caps_0 = capsule_0.getCaps();
		
		float radius_1 = capsule_1.getRadius();
		vec3 axis_1 = capsule_1.getAxis();
		vec3[] caps_1 = capsule_1.getCaps();


		int num_contacts = contacts.size();
		// parallel capsules
		vec3 center_0 = new vec3();
		vec3 center_1 = new vec3();
		if (axis_0.Dot(axis_1) > 0.9999f)
		{
			get_closest_point_on_line(caps_0[0], caps_1[0], caps_1[1], center_1);
			sphere_sphere_collision(caps_0[0], radius_0, center_1, radius_1, 0, num_contacts, contacts);
			get_closest_point_on_line(caps_0[1], caps_1[0], caps_1[1], center_1);
			sphere_sphere_collision(caps_0[1], radius_0, center_1, radius_1, 1, num_contacts, contacts);
			get_closest_point_on_line(caps_1[0], caps_0[0], caps_0[1], center_0);
			sphere_sphere_collision(center_0, radius_0, caps_1[0], radius_1, 2, num_contacts, contacts);
			get_closest_point_on_line(caps_1[1], caps_0[0], caps_0[1], center_0);
			sphere_sphere_collision(center_0, radius_0, caps_1[1], radius_1, 3, num_contacts, contacts);
		}
		else
		{
			get_closest_points_on_lines(caps_0[0], caps_0[1], caps_1[0], caps_1[1], center_0, center_1);
			sphere_sphere_collision(center_0, radius_0, center_1, radius_1, -1, num_contacts, contacts);
		}
		shape_collision(sh, shape, num_contacts, contacts);
	}

	private void shape_collision(CShape sh, CShape shape, int num_contacts, Vector<Contact> contacts)
	{
		// Tags only contacts from index num_contacts onward, marking them shape-to-shape with
		// surface -1.
		for (int i = num_contacts; i < contacts.size(); i++)
		{
			Contact c = contacts.get(i);
			c.shapes[0] = sh;
			c.shapes[1] = shape;
			c.surface = -1;
		}
	}

	/**
	 * The normal points from center_1 to center_0, and the point is the midpoint of the centers.
	 * For centers (0,0,0) and (1.5,0,0) with radii 1, depth is 0.5, normal (-1,0,0) and point
	 * (0.75,0,0). Coincident centers get a fixed +z normal and depth radius_0.
	 */
	private void sphere_sphere_collision(vec3 center_0,float radius_0,vec3 center_1,float radius_1,int id,
			  int num_contacts,Vector<Contact> contacts){

		vec3 dir= new vec3();
		vec3 point= new vec3();
		vec3 normal= new vec3();

		center_0.Sub(center_1,dir);
		float dist = dir.Length();
		if(dist < 1e-6f) {
			normal=new vec3(0, 0, 1);
			add_shape_contact(center_0, normal, radius_0, id, num_contacts, contacts);
		}
		else
		{
			float depth = radius_0 + radius_1 - dist;
			if(depth < 0) return;
			dir.Mul(1 / dist,normal);
			center_0.Add(center_1,point);
			point.Mul(0.5f,point);
			add_shape_contact(point, normal, depth, id, num_contacts, contacts);
		}
	}

	private void add_shape_contact( vec3 point,  vec3 normal, float depth, int id,
								   int num_contacts,  Vector<Contact> contacts)
	{
		if (depth < 1e-6f) return;
		Contact c = new Contact();
		c.point = point.Clone();
		c.normal = normal.Clone();
		c.depth = depth;
		c.id = id;
		contacts.add(c);
	}

	private vec3 getAxis()
	{
		return axis;
	}
}
