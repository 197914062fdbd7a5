/*
 * Mutable 3D vector in 16.16 fixed point held in longs, so 65536 means 1.0 and each product is
 * shifted right by 16 to stay in that scale. It converts to and from the float vector by scaling
 * by 65536. The cross product is computed in float. Results go into caller-supplied objects.
 */
package SyvaRa.math;

import java.util.Vector;

// Vector with 16.16 fixed-point components
public class vec3x
{
	public long x;
	public long y;
	public long z;

	public vec3x()
	{

	}

	public vec3x(vec3x v)
	{
		x = v.x;
		y = v.y;
		z = v.z;
	}

	public vec3x(long x, long y, long z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}
	
	public vec3x( long v)
	{
		this.x = v;
		this.y = v;
		this.z = v;
	}

	public vec3x(vec4x v)
	{
		this.x = v.x;
		this.y = v.y;
		this.z = v.z;
	}
	
	public vec3x(vec3 v)
	{
		this.x = (long)(v.x*65536);
		this.y = (long)(v.y*65536);
		this.z = (long)(v.z*65536);
	}
	
	public void SetVec3(vec3 v)
	{
		v.x = this.x/65536.0f;
		v.y = this.y/65536.0f;
		v.z = this.z/65536.0f;
	}
	
	public boolean equals(vec3x res)
	{
		if(x != res.x) return false;
		if(y != res.y) return false;
		if(z == res.z) return true;
		return false;
	}

	
	public void Add(vec3x offset, vec3x res)
	{
		res.x = this.x + offset.x;
		res.y = this.y + offset.y;
		res.z = this.z + offset.z;
	}

	public void mad(long v1, vec3x v2, vec3x ret)
	{
		ret.x = (this.x * v1>>16) + v2.x;
		ret.y = (this.y * v1>>16) + v2.y;
		ret.z = (this.z * v1>>16) + v2.z;
	}

	// square root of the squared length by Newton iterations in fixed point
	public long Length ()
	{
		long tmp, s;
		tmp  = x * x >> 16;
		tmp  += y * y >> 16;
		tmp  += z * z >> 16;
		// Newton steps s = (tmp/s + s)/2 start from (1 + tmp)/2, and ((tmp<<32)/s)>>16 is tmp/s
		// kept in 16.16. For (3,0,0), tmp is 9.0 and s goes 5.0, 3.4, about 3.02, converging on
		// 3.0. For a zero vector, s only halves at each step and ends at 128 rather than 0.
		s = (65536+ tmp) >>1;
		s = (((tmp<<32)/s)>>16)+s >>1; //8 times
		s = (((tmp<<32)/s)>>16)+s >>1;
		s = (((tmp<<32)/s)>>16)+s >>1;
		s = (((tmp<<32)/s)>>16)+s >>1;
		s = (((tmp<<32)/s)>>16)+s >>1;
		s = (((tmp<<32)/s)>>16)+s >>1;
		s = (((tmp<<32)/s)>>16)+s >>1;
		s = (((tmp<<32)/s)>>16)+s >>1;
		return s;
	}

	public void Normalize(vec3x res){ Div(Length(), res);}

	public void Cross(vec3x v, vec3x ret)
	{
		// Converts both operands to float, crosses them there and scales the result back,
		// allocating three temporary vectors on each call.
		vec3 t = new vec3();
		vec3 vf = new vec3();
		vec3 retf = new vec3();
		SetVec3(t);
		v.SetVec3(vf);
		t.Cross(vf, retf);
		
		ret.x = (long)(retf.x*65536);
		ret.y = (long)(retf.y*65536);
		ret.z = (long)(retf.z*65536);
	}

	public void Sub(vec3x vec, vec3x res)
	{
		res.x = this.x - vec.x;
		res.y = this.y - vec.y;
		res.z = this.z - vec.z;
	}

	public void Neg( vec3x res )
	{ 
		// -65536 is -1.0 in 16.16.
		Mul( -65536, res ); 
	}

	public void Mul( long f, vec3x res )
	{  
		res.x = x * f >>16;
		res.y = y * f >>16;
		res.z = z * f >>16;
	}

	/**
	 * 281474976710656 is 2^48, so (2^48/f)>>16 is the 16.16 reciprocal of f. For example, f = 2.0
	 * (131072) gives 32768, which is 0.5, and Mul then applies it.
	 */
	public void Div( long f, vec3x res ) { Mul( (281474976710656L/f)>>16, res ); }

	public long Dot( vec3x a )
	{ 
		long res = x * a.x >>16;
		res += y * a.y>>16;
		res += z * a.z>>16;
		return res;
	}

	public long DotL( vec3x a )
	{ 
		return (x * a.x >> 16) + (y * a.y >> 16) + (z * a.z >> 16);
	}

	public long Dot( vec4x  a1 )
	{ 
		long res = x * a1.x >>16;
		res += y * a1.y>>16;
		res += z * a1.z>>16;
		res += a1.w;
		return res;
	}
	
	
	public static void minMaxVec3x(vec3x min, vec3x max, Vector<vec3x>points)
	{
		min.x = min.y = min.z = 0x7fffffff;
		max.x = max.y = max.z = -min.x;
		
		vec3x v;
		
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

	public void CloneTo(vec3x a)
	{
		a.x = this.x;
		a.y = this.y;
		a.z = this.z;
	}
	
	public vec3x Clone()
	{
		vec3x res = new vec3x();
		
		res.x = this.x;
		res.y = this.y;
		res.z = this.z;
		
		return res;
	}
}
