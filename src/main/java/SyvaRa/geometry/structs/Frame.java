/*
 * Position, rotation and scale triple, each allocated by the constructor.
 */
package SyvaRa.geometry.structs;

import SyvaRa.math.quat;
import SyvaRa.math.vec3;

public
class Frame
{
    public vec3 xyz;
    public quat rot;
    public vec3 scale;

    public Frame()
    {
        xyz = new vec3();
        rot = new quat();
        scale = new vec3();
    }
}
