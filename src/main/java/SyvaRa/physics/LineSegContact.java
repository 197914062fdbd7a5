/*
 * Holds a contact's depth, point, normal and shift. Clone builds a new instance with its own
 * vectors and fills them from this one via CloneTo.
 */
package SyvaRa.physics;

import SyvaRa.math.vec3;

public class LineSegContact
{
	public float depth;

	public vec3 point;

	public vec3 shift;

	public vec3 normal;

	public LineSegContact()
	{
		point = new vec3();
		shift = new vec3();
		normal = new vec3();
	}

	public LineSegContact Clone()
	{
		LineSegContact c = new LineSegContact();
		point.CloneTo(c.point);
		shift.CloneTo(c.shift);
		normal.CloneTo(c.normal);
		c.depth = depth;

		return c;
	}
}
