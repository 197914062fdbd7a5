/*
 * Data for one dropped mine: the owner hover, an age timer and its road position.
 */
package SyvaRa.GameSDK;

import SyvaRa.math.vec3;

public class SMine 
{
	int billboardID;
	CBaseHover pParent=null;
	float timer=0.0f;
	vec3 pos=new vec3();
	boolean bRender=true;

	SMine()
	{
	}
}
