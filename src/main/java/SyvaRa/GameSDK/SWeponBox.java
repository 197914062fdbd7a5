/*
 * State of one pickup box: spin angle, held sector (-1 for none) and position.
 */
package SyvaRa.GameSDK;

import SyvaRa.math.vec3;

public class SWeponBox 
{
	float angle=0.0f;
	int billboardID=-1;
	int sectorID=-1;
	vec3 pos=new vec3();

	SWeponBox()
	{
	}
}
