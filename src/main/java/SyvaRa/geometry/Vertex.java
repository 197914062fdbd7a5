/*
 * Plain vertex data; the constructor allocates every vector, so none of them is null after
 * construction.
 */
package SyvaRa.geometry;

import SyvaRa.math.vec3;
import SyvaRa.math.vec4;

/* vertex */
public class Vertex
{
	vec3 xyz;
	vec3 normal;

	vec3 tangent;
	vec3 binormal;

	vec4 texcoord;

	Vertex()
	{
		xyz = new vec3();
		normal = new vec3();
		tangent = new vec3();
		binormal = new vec3();
		texcoord = new vec4();
	}
};
