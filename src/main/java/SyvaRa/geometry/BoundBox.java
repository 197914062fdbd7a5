/*
 * Axis-aligned box held as min and max corners, with a valid flag that marks real bounds. init
 * empties it, and set and the expand overloads fill or grow it. xform writes a transformed copy
 * into out, while inside and PointInAABB test boxes and points against it.
 */
package SyvaRa.geometry;

import SyvaRa.math.mat4;
import SyvaRa.math.vec3;

import java.util.Vector;

public class BoundBox
{
	public vec3 min=new vec3();
	public vec3 max=new vec3();
	public boolean valid;
	
	mat4 absM=new mat4();
	
	public void init()
	{
		valid=false;
		// Leaves the corners inverted, with min above max, so they fail the min <= max test.
		min.x=min.y=min.z=1e12f;
		max.x=max.y=max.z=-min.z;
	}
	public void set(vec3 min_, vec3 max_) 
	{
		min_.CloneTo(min);
		max_.CloneTo(max);
		valid = (min.x <=max.x ) && (min.y <= max.y ) && (min.z <= max.z );
	}

	/**
	 * Scratch vectors shared by every BoundBox; xform overwrites them, so xform calls must not run
	 * concurrently.
	 */
	protected  static vec3 c = new vec3();
	protected  static vec3 e = new vec3();
	protected  static  vec3 tmpVec = new vec3();
	
	/**
	 * Works on centre and half-extent: the centre goes through M and the half-extents through the
	 * absolute values of M's upper 3x3, giving an axis-aligned box around the transformed one.
	 */
	public void xform( mat4 M, BoundBox out) 
	{
		
		center(c);
		extent(e);

		M.Mul(c, tmpVec);
		tmpVec.CloneTo(c);

		// Absolute values keep extents non-negative: a diagonal entry of -2 turns extent 1 into 2,
		// not -2, so out.min stays at or below out.max.
		absM.Set(0, 0, Math.abs(M.Get(0, 0)));  
		absM.Set(0, 1,  Math.abs(M.Get(0, 1)));
		absM.Set(0, 2,  Math.abs(M.Get(0, 2)));
		absM.Set(1, 0,  Math.abs(M.Get(1, 0)));
		absM.Set(1, 1,  Math.abs(M.Get(1, 1)));
		absM.Set(1, 2,  Math.abs(M.Get(1, 2)));
		absM.Set(2, 0,  Math.abs(M.Get(2, 0)));
		absM.Set(2, 1,  Math.abs(M.Get(2, 1)));
		absM.Set(2, 2,  Math.abs(M.Get(2, 2)));
		
		
		absM.Mul(e, tmpVec);
		tmpVec.CloneTo(e);

		c.Sub(e,out.min);
		c.Add(e,out.max);
		
		out.valid = (out.min.x <= out.max.x ) && (out.min.y <= out.max.y) && (out.min.z <= out.max.z);

	}
	
	public void center(vec3 res) 
	{
		min.Add(max, res);
		res.Mul(0.5f,res);
	}

    public void extent(vec3 res) 
	{
		max.Sub(min, res);
		res.Mul(0.5f,res);
	}

	public void set (Vector<vec3> points)
	{
		init();
		expand(points);
	}
	
	private void expand (Vector <vec3> points)
	{
		// A valid box merges in the points' own min and max; an invalid one takes them directly.
		if (isValid())
		{
			vec3 min_=new vec3(), max_=new vec3();
			vec3.minMaxVec3(min_,max_,points);
			if (min.x>min_.x)min.x=min_.x;
			if (max.x<max_.x)max.x=max_.x;
			if (min.y>min_.y)min.y=min_.y;
			if (max.y<max_.y)max.y=max_.y;
			if (min.z>min_.z)min.z=min_.z;
			if (max.z<max_.z)max.z=max_.z;
		}
		else
		{
			vec3.minMaxVec3(min,max,points);
			valid = (min.x <=max.x ) && (min.y <= max.y ) && (min.z <= max.z );
		}
	}
	
	
		
		private boolean isValid() 
		{
		
		return valid;
		}


		public void expand(BoundBox bb) 
		{
				
			if (bb.isValid()) 
			{
		            if (this.isValid()) 
		            {	
		            	if (min.x>bb.min.x) min.x=bb.min.x;
			    		if (max.x<bb.max.x) max.x=bb.max.x;
			    		if (min.y>bb.min.y) min.y=bb.min.y;
			    		if (max.y<bb.max.y) max.y=bb.max.y;
			    		if (min.z>bb.min.z) min.z=bb.min.z;
			    		if (max.z<bb.max.z) max.z=bb.max.z;
		            }
		            else
		            {
		            	this.valid = true;
		            	this.min.x=bb.min.x;this.min.y=bb.min.y;this.min.z=bb.min.z;
		            	this.max.x=bb.max.x;this.max.y=bb.max.y;this.max.z=bb.max.z;
		            	
		                 
		            }
			}
		}
		
		
 /**
  * Returns 1 when the boxes overlap on all three axes, with touching counted as overlap. Returns 0
  * when either box is invalid or they are apart on any axis.
  */
 public int inside(BoundBox bb)
	{
	
		if ( (!isValid())|| (!bb.isValid()) ) return 0;
			
		if (min.x>bb.max.x) return 0; 	
		if (max.x<bb.min.x) return 0;
		if (min.y>bb.max.y) return 0; 	
		if (max.y<bb.min.y) return 0;
		if (min.z>bb.max.z) return 0; 	
		if (max.z<bb.min.z) return 0;
	
		return 1;
		
	}	
 
 
 
 public boolean PointInAABB(vec3 Point, boolean bIgnoreX, boolean bIgnoreY, boolean bIgnoreZ)
{
	// Bounds are inclusive, the valid flag is not checked, and ignored axes always pass.
	if( bIgnoreX == false && (Point.x < min.x || Point.x > max.x) ) 
		return false;
	if( bIgnoreY == false && (Point.y < min.y || Point.y > max.y) ) 
		return false;
	if( bIgnoreZ == false && (Point.z < min.z || Point.z > max.z) ) 
		return false;
	return true;
}

		public void expand(vec3 point) {
		
			if (this.isValid()) 
			{	
		    	if (min.x>point.x) min.x=point.x;
			    if (max.x<point.x) max.x=point.x;
			    if (min.y>point.y) min.y=point.y;
			    if (max.y<point.y) max.y=point.y;
			    if (min.z>point.z) min.z=point.z;
			    if (max.z<point.z) max.z=point.z;
		            }
		            else
		            {
		           
		            	 this.valid = true;
		            	 // The first point seeds the corners as point minus and plus
		            	 // vec3(0.000001f), not as the point itself.
		            	 point.Sub(new vec3(0.000001f), this.min);
		            	 point.Add(new vec3(0.000001f), this.max);
		          
		                 
		            }
			}
		
	
}
