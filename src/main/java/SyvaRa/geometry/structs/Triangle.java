/*
 * Triangle record: vertex indices v0 to v2, a vec4 plane, an id and two more triples.
 */
package SyvaRa.geometry.structs;

import SyvaRa.math.vec4;

public
class Triangle
{
    public int v0, v1, v2;

    public vec4 plane;
    public int tri_id;
    public byte ce0, ce1, ce2;
    public int cv0, cv1, cv2;

    public Triangle()
    {
        plane = new vec4();
    }
}
