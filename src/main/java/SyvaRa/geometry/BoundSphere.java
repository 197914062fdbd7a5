/*
 * Bounding sphere kept as a centre, a radius and a valid flag. set(points) resets it and builds it
 * from the points' box midpoint and their farthest distance. The expand overloads grow it around
 * more points or another sphere, and GetCenter hands out the centre vector itself.
 */
package SyvaRa.geometry;

import SyvaRa.math.vec3;

import java.util.Vector;

public class BoundSphere {
	static float EPSILON = (float) 1e-13;

	protected  static vec3 dir = new vec3();
	protected  static vec3 p0 = new vec3();
	protected  static vec3 p1 = new vec3();
	protected  static vec3 tmpVec = new vec3();
	
	boolean valid;

	
	private   vec3 center = new vec3();
	private float radius;

	void init() {
		valid = false;
		radius = -1.0f;
	}
	
	public vec3 GetCenter()
	{
	return center;	
		
	}
	public float GetRadius()
	{
	return radius;	
		
	}
	
	public void set (Vector <vec3> points)
	{
		init();
		expand(points);
	}
	
	
	private boolean isValid() {

		return valid;
	}

	public void expand(BoundSphere bs) 
	{
		if (bs.isValid()) 
		{
			if (this.isValid()) 
			{
				
				bs.center.Sub(center,dir);
				float len = dir.Length();
				if (len > EPSILON) 
				{
					// If the other sphere encloses this one, it is copied; if this one already
					// encloses the other, nothing changes.
					if ((len + radius) < bs.radius) 
					{
						bs.center.CloneTo(center);
						radius = bs.radius;
					} 
					else 
						if ((len + bs.radius) > radius) 
						{
							// Otherwise the result spans the far ends p0 and p1: centres (0,0,0)
							// and (4,0,0), both with radius 1, give centre (2,0,0) and radius 3.
							dir.Mul(radius / len,tmpVec);
							center.Sub(tmpVec,p0);
							dir.Mul(bs.radius / len, tmpVec);
							bs.center.Add(tmpVec,p1);
							p0.Add(p1, tmpVec);
							tmpVec.Mul(0.5f, center);
							p1.Sub(center,tmpVec);
							radius = tmpVec.Length();
						}
				} 
				else 
				{
					if (radius < bs.radius) 
					{
						radius = bs.radius;
					}
				}
			} 
			else 
			{
				valid = true;
				bs.center.CloneTo(center);
				radius = bs.radius;
			}
		}
	}

	public void expand(
			final Vector<vec3> points) 
	{
		if (isValid()) 
		{
		    vec3 point;
			int size = points.size();
			for (int i = 0; i < size; i++) 
			{
				point = points.get(i);
				point.Sub(center,dir);
				float len = dir.Length();
				if (len > radius) 
				{
					// An outside point pulls the centre half the gap toward it and grows the
					// radius by that half: centre at the origin, radius 1 and point (3,0,0) give
					// centre (1,0,0) and radius 2.
					float delta = (len - radius) * 0.5f;
					dir.Mul(delta / len,tmpVec);
					center.Add(tmpVec,center);
					radius += delta;
				}
			}
		} 
		else 
		{
			vec3 min = new vec3();
			vec3 max = new vec3();
			vec3.minMaxVec3(min,max,points);
			min.Add(max,tmpVec);
			tmpVec.Mul(0.5f, center);
			int size = points.size();
		
			for (int i = 0; i < size; i++) 
			{
				points.get(i).Sub(center, tmpVec);
				float len = tmpVec.Length();
				if (radius < len) 
					radius = len;
			}
			valid = radius > 0.0f;
		}
	}
	public void set( vec3 c, float r) 
	{
	  c.CloneTo(center);
	  radius = r;
	  valid = radius > 0.0f;
	}


}
