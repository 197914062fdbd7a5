/*
 * SVertex without weights: position, normal, tangent, binormal and vec4 texcoord, all allocated by
 * the constructor.
 */
package SyvaRa.geometry.structs;

import SyvaRa.math.vec3;
import SyvaRa.math.vec4;

public
class Vertex
{
    public vec3 xyz;
    public vec3 normal;
    public vec3 tangent;
    public vec3 binormal;
    public vec4 texcoord;

    public Vertex()
    {
        xyz = new vec3();
        normal = new vec3();
        tangent = new vec3();
        binormal = new vec3();
        texcoord = new vec4();
    }
}
