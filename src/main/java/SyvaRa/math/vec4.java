/*
 * Mutable four-component float vector with output-parameter arithmetic like the 3D types. It can
 * be built from a three-component vector plus w. Dot treats the vector as a plane, adding w to the
 * dot product of xyz with a point.
 */
package SyvaRa.math;

public class vec4
{
	public float x;
	public float y;
	public float z;
	public float w;

	public vec4()
	{
		
	}
	
	public vec4(vec4 v)
	{
		x = v.x;
		y = v.y;
		z = v.z;
		w = v.w;
	}
	
	public vec4( float x, float y, float z, float w )
	{
		this.x = x;
		this.y = y;
		this.z = z;
		this.w = w;
	}
	public vec4( vec3 xyz, float w )
	{
		this.x = xyz.x;
		this.y = xyz.y;
		this.z = xyz.z;
		this.w = w;
	}
	public vec4( float v)
	{
		this.x = v;
		this.y = v;
		this.z = v;
		this.w = v;
	}
	
	public float Dot( vec3 v1 )
	{ 
		return x * v1.x + y * v1.y + z * v1.z + w  ;
	}

	public void Mul( float f, vec4 res )
	{  
		res.x = x * f;
		res.y = y * f;
		res.z = z * f;
		res.w = w * f;
	}

	public void Add(vec4 offset, vec4 res)
	{
		res.x = this.x + offset.x;
		res.y = this.y + offset.y;
		res.z = this.z + offset.z;
		res.w = this.w + offset.w;
	}
	
	public void CloneTo(vec4 a) 
	{
		a.x = this.x;
		a.y = this.y;
		a.z = this.z;
		a.w = this. w;
	}

}
