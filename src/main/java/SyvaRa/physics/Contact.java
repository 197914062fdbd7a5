/*
 * Record of one contact: position, normal, penetration depth, id, surface index and the two shapes
 * involved.
 */
package SyvaRa.physics;

import SyvaRa.math.vec3;

public class Contact 
{
	public float depth;
	public vec3 normal;

	int          id;
	public vec3 point;
	int       surface;

	CShape[] shapes;
	Contact()
	{
		super();
		shapes = new CShape[2];
	}
}
