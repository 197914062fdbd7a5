/*
 * A sphere shape whose center follows the translation column of its transform and whose radius is
 * set directly. The sphere overload of sphere_triangle_collision unpacks center and radius and
 * forwards them to the coordinate form. add_object_contact appends a contact unless one added
 * since num_contacts already holds the same point and normal objects and passes the depth check.
 * It stores those objects by reference, so callers must not reuse them.
 */
package SyvaRa.physics;

import SyvaRa.math.MathUtils;
import SyvaRa.math.vec3;
import SyvaRa.math.vec4;

import java.util.Vector;

public class CShapeSphere extends CShape
{
	float radius;
	vec3 center;
	static int[] next_3 = {1, 2, 0};
	static int[] next_4 = {1, 2, 3, 0};

	public CShapeSphere()
	{
		super();
		setRadius(0);
		setCenter(new vec3());
		center = new vec3();
	}

	public void setCenter(vec3 c)
	{
		setTransform(c);
	}

	public vec3 getCenter()
	{
		return center;
	}

	public void setRadius(float r)
	{
		radius = r;
	}

	public float getRadius()
	{
		return radius;
	}


	@Override
	public void update_transform()
	{
		transform.getColumn3(3, center);
		update_bounds();
	}

	public void update_bounds()
	{
	}

	public int getCollision(Vector<Contact> contacts)
	{
		return 1;
	}

	public void sphere_triangle_collision( vec3 c, float radius, vec3[] v, byte[] ce,  vec4 plane, int two_sided, int id, int num_contacts,Vector<Contact> contacts)
	{
	}


	public void sphere_triangle_collision(CShapeSphere sphere, vec3[] v, byte[] ce, vec4 plane, int two_sided, int id, int num_contacts, Vector<Contact> contacts)
	{
		sphere_triangle_collision(sphere.getCenter(), sphere.getRadius(), v, ce, plane, two_sided, id, num_contacts, contacts);
	}

	public void add_object_contact( vec3 point,  vec3 normal, float depth, int id,
								   int  num_contacts,  Vector<Contact> contacts)
	{
		if (depth < 1e-6f) return;

		for (int i = num_contacts; i < contacts.size(); i++)
		{
			Contact c = contacts.get(i);
			if (c.point == point && c.normal == normal && !MathUtils.compare(c.depth, depth))
			{
				return;
			}
		}

		Contact c = new Contact();
		c.point = point;
		c.normal = normal;
		c.depth = depth;
		c.id = id;
		contacts.add(c);
	}

}
