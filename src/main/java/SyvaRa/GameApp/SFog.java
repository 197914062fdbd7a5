/*
 * Fog settings: an enable flag, color, near and far range, and density. Only the color is
 * allocated by the constructor.
 */
package SyvaRa.GameApp;

import SyvaRa.math.vec4;

public class SFog
{
	boolean		enable;
	vec4	color;
	float	fNear;
    float	fFar;
    float	fDensity;

	
	public SFog()
	{
		color =  new vec4();
	}
	
};
