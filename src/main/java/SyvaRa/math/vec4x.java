/*
 * Four-component 16.16 fixed-point vector. Dot shifts each xyz product with the point right by 16
 * and adds w unshifted, since w is already in 16.16.
 */
package SyvaRa.math;

public class vec4x
{
	public long x;
	public long y;
	public long z;
	public long w;

	public vec4x()
	{

	}

	public vec4x(vec4x v)
	{
		x = v.x;
		y = v.y;
		z = v.z;
		w = v.w;
	}

	public vec4x(long x, long y, long z, long w )
	{
		this.x = x;
		this.y = y;
		this.z = z;
		this.w = w;
	}
	public vec4x( vec3x xyz, long w )
	{
		this.x = xyz.x;
		this.y = xyz.y;
		this.z = xyz.z;
		this.w = w;
	}
	public vec4x( long v)
	{
		this.x = v;
		this.y = v;
		this.z = v;
		this.w = v;
	}

	public long Dot( vec3x a )
	{ 
		long res = x * a.x >> 16;
		res += y * a.y>>16;
		res += z * a.z>>16;
		res += w;
		return res;
	}
}
