/*
 * Data for one rocket: speed, owner and target hovers, position and direction.
 */
package SyvaRa.GameSDK;

import SyvaRa.math.vec3;

public class sRocket 
{
	int billboardID;
	float fSpeed;
	CBaseHover pParent=null, pTarget=null;
	int particleID=0;
	vec3 pos=new vec3(), dir=new vec3();

	sRocket()
	{
	}
}
