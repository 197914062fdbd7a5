/*
 * Tests a point, treated as a circle of the given radius in the horizontal XZ plane, against an
 * edge and appends a contact when they overlap. Vertical closeness to either endpoint gates the
 * test, then x and z alone decide penetration. Scratch values are static fields shared by all
 * calls, so each contact is cloned before it is stored.
 */
package SyvaRa.physics;

import SyvaRa.math.MathUtils;
import SyvaRa.math.vec3;

import java.util.ArrayList;

public class LineSegment {
	static vec3 cp = new vec3();
	static vec3 tmpVec = new vec3();
	static float y,distanceSq, radiusSq, distance;
	static float minYDist;
	static LineSegContact c = new LineSegContact();
	static vec3 tmpEdge0 = new vec3();
	static vec3 tmpEdge1 = new vec3();
	static vec3 tmpThisPoint = new vec3();


	public static void CastedPointEdgeCollision2(vec3 edge0, vec3 edge1, vec3 eNorm, vec3 thisPoint, float radius, float barrierHeight, ArrayList<LineSegContact> points)
	{
		edge0.CloneTo(tmpEdge0);
		edge1.CloneTo(tmpEdge1);
		y = thisPoint.y;
		thisPoint.CloneTo(tmpThisPoint);

		radiusSq = radius * radius;
		minYDist = 10000000f;
		minYDist = Math.min(minYDist , Math.abs(tmpEdge0.y - tmpThisPoint.y));
		minYDist = Math.min(minYDist , Math.abs(tmpEdge1.y - tmpThisPoint.y));

		// Rejects when both endpoints lie more than barrierHeight above or below the point.
		if (minYDist > barrierHeight)return;

		tmpEdge0.y = tmpEdge1.y = tmpThisPoint.y = 0;
		int cCase = MathUtils.ClosestPointToLineSegment(tmpEdge0, tmpEdge1, tmpThisPoint, cp);

		tmpThisPoint.Sub(cp, tmpVec);

		distanceSq = tmpVec.Dot(tmpVec);
		if (distanceSq > radiusSq) return;

		distance = (float) Math.sqrt(distanceSq);
		// These two cases of the closest-point result add no contact.
		if (cCase == 0 || cCase == 1) {
			return;
		}

		eNorm.CloneTo(c.normal);
		c.depth = radius - distance;// сколько вдавили от начальной позиции (внедрились)

		c.normal.Mul(c.depth, c.shift);

		tmpThisPoint.y = y;
		c.normal.Mul(radius, tmpVec);
		// The contact point sits at the point's original height, one radius back along the edge
		// normal.
		tmpThisPoint.Sub(tmpVec, c.point);


		points.add(c.Clone());
	}



}
