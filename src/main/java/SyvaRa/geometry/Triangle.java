/*
 * Holds indices v0–v2, their reordered copies cv0–cv2, a plane and three bytes.
 */
package SyvaRa.geometry;

import SyvaRa.math.vec4;

/* triangle */
public class Triangle
{
	int v0;
	int v1;
	int v2;

	int cv0;
	int cv1;
	int cv2;

	vec4 plane = new vec4();

	byte ce0;
	byte ce1;
	byte ce2;
}
