/*
 * Holds one track sample: a centre position, left and right layer points, and one float.
 */
package SyvaRa.Track;

import SyvaRa.math.vec3;

import java.util.Vector;

public class Point
{
	public vec3 vPos;
	public Vector <vec3> vePointsLeft;
	public Vector <vec3> vePointsRight;
	public float fData;
	
	Point()
	{
		vPos=new vec3();
	    vePointsLeft=new Vector<vec3>();
	    vePointsRight=new Vector<vec3>();
	}
	
}
