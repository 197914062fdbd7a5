/*
 * Holds one sector's geometry: begin and end points of seven parallel lines (three left, a centre,
 * three right), length values and a bounding box. GetBeg and GetEnd select one line's points by
 * index.
 */
package SyvaRa.GameSDK;

import SyvaRa.geometry.BoundBox;
import SyvaRa.math.vec3;

public class sSector {
	int id;
	
	float fTotalLen;
	float fLen;
	float fOneOverLen;
	float fPlayerTotalDist;
	
	vec3 vCenterBeg = new vec3();
	vec3 vCenterEnd = new vec3();
	
	vec3 vLeft1Beg = new vec3();
	vec3 vLeft1End = new vec3();
	vec3 vLeft2Beg = new vec3();
	vec3 vLeft2End = new vec3();
	vec3 vLeft3Beg = new vec3();
	vec3 vLeft3End = new vec3();
	
	vec3 vRight1Beg = new vec3();
	vec3 vRight1End = new vec3();
	vec3 vRight2Beg = new vec3();
	vec3 vRight2End = new vec3();
	vec3 vRight3Beg = new vec3();
	vec3 vRight3End = new vec3();
	
	sSector()
	{
		bbox = new BoundBox();
	}
	
	/**
	 * Index 0 to 6 runs left to right, with 3 as the centre; any other value, such as -1 or 7,
	 * falls back to the centre. The stored vector itself is returned, so changing it changes the
	 * sector.
	 */
	vec3 GetBeg(int iTor)
	{
		return iTor == 0 ? vLeft3Beg :
			   iTor == 1 ? vLeft2Beg :
			   iTor == 2 ? vLeft1Beg :
		       iTor == 3 ? vCenterBeg :
		       iTor == 4 ? vRight1Beg :
		       iTor == 5 ? vRight2Beg :
		       iTor == 6 ? vRight3Beg :
				   vCenterBeg;
	}
	
	/**
	 * Uses the same index mapping as GetBeg, applied to the end points.
	 */
	vec3 GetEnd(int iTor)
	{
		return iTor == 0 ? vLeft3End :
		       iTor == 1 ? vLeft2End :
		       iTor == 2 ? vLeft1End :
		       iTor == 3 ? vCenterEnd:
		       iTor == 4 ? vRight1End :
		       iTor == 5 ? vRight2End :
		       iTor == 6 ? vRight3End :
				   vCenterEnd;
	}
	
	BoundBox bbox;

}
