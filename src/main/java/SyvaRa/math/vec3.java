/*
 * Mutable 3D float vector in the same output-parameter style as the 2D type. It also converts from
 * the four-component type by dropping w, evaluates a plane given as a four-component vector, and
 * finds the axis-aligned bounds of a point list through a static helper.
 */
package SyvaRa.math;

import java.util.Vector;

public class vec3
{
	public float x;
	public float y;
	public float z;

	public vec3()
	{

	}

	public vec3(vec3 v)
	{
		x = v.x;
		y = v.y;
		z = v.z;
	}

	public vec3(float x, float y, float z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}
	public vec3( float v)
	{
		this.x = v;
		this.y = v;
		this.z = v;
	}

	public vec3(vec4 v)
	{
		this.x = v.x;
		this.y = v.y;
		this.z = v.z;
	}
	
	public boolean equals(vec3 res)
	{
		if(x != res.x) return false;
		if(y != res.y) return false;
		if(z == res.z) return true;
		return false;
	}

	public void Add(vec3 offset, vec3 res)
	{
		res.x = this.x + offset.x;
		res.y = this.y + offset.y;
		res.z = this.z + offset.z;
	}

	public void mad(float v1, vec3 v2, vec3 ret)
	{
		ret.x = this.x * v1 + v2.x;
		ret.y = this.y * v1 + v2.y;
		ret.z = this.z * v1 + v2.z;
	}

	public float Length ()
	{
		return (float) Math.sqrt ( x * x + y * y + z * z);
	}

	public void Normalize(vec3 res){ Div(Length(), res);}

	/**
	 * ret must be a different object from this and v, because ret.x is written before the y and z
	 * lines read x again.
	 */
	public void Cross(vec3 v, vec3 ret)
	{
		ret.x  = y * v.z - z * v.y;
		ret.y  = z * v.x - x * v.z;
		ret.z  = x * v.y - y * v.x; 
	}

	public void Sub(vec3 vec, vec3 res)
	{
		res.x = this.x - vec.x;
		res.y = this.y - vec.y;
		res.z = this.z - vec.z;
	}

	public void Neg( vec3 res )
	{ 
		Mul( -1.0f, res ); 
	}

	public void Mul( float f, vec3 res )
	{  
		res.x = x * f;
		res.y = y * f;
		res.z = z * f;
	}

	public void Div( float f, vec3 res ) { Mul( 1.0f / f, res ); }

	public float Dot( vec3 a )
	{ 
		return x * a.x + y * a.y + z * a.z;
	}

	public double Dot1( vec3 a )
	{ 
		return x * a.x + y * a.y + z * a.z;
	}

	/**
	 * Adds a1.w unscaled, so this evaluates a1.x*x + a1.y*y + a1.z*z + a1.w at this point; a1 =
	 * (0,1,0,-2) and this = (5,3,7) give 1.
	 */
	public float Dot( vec4  a1 )
	{ 

		return ((   this.x * a1.x + this.y * a1.y + this.z * a1.z ) + a1.w  )  ; 

	}
	
	
	/**
	 * Scans from the last point back to the first; with an empty list, min stays at 1e16 and max
	 * at -1e16 on every axis.
	 */
	public static void minMaxVec3(vec3 min, vec3 max, Vector<vec3>points)
	{
		min.x = min.y = min.z = 1e16f;
		max.x = max.y = max.z = -min.x;
		
		vec3 v;
		for(int i = points.size()-1; i >= 0; i--)
		{
			v = points.get(i);
			
			if(min.x > v.x) min.x = v.x;
			if(max.x < v.x) max.x = v.x;

			if(min.y > v.y) min.y = v.y;
			if(max.y < v.y) max.y = v.y;

			if(min.z > v.z) min.z = v.z;
			if(max.z < v.z) max.z = v.z;
		}
	}
	
	public void CloneTo(vec3 a)
	{
		a.x = this.x;
		a.y = this.y;
		a.z = this.z;
	}
	
	public vec3 Clone()
	{
		vec3 res = new vec3();
		
		res.x = this.x;
		res.y = this.y;
		res.z = this.z;
		
		return res;
	}
}
