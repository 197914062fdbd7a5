/*
 * Vertex with position, normal, tangent, binormal, vec4 texcoord and four preallocated Weight
 * slots; num_weights starts at 0, as the constructor leaves it.
 */
package SyvaRa.geometry.structs;

import SyvaRa.math.vec3;
import SyvaRa.math.vec4;

public
class SVertex
{
    public vec3 xyz;
    public vec3 normal;
    public vec3 tangent;
    public vec3 binormal;
    public vec4 texcoord;
    public int num_weights;
    public Weight weights[];

    public SVertex()
    {
        weights = new Weight[4];

        for(int i = 0; i < 4; i++)
        {
            weights[i] = new Weight();
        }

        xyz = new vec3();
        normal = new vec3();
        tangent = new vec3();
        binormal = new vec3();
        texcoord = new vec4();
    }
}
