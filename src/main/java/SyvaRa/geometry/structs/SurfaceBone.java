/*
 * Pairs a bone index with a BoundBox created on construction.
 */
package SyvaRa.geometry.structs;

import SyvaRa.geometry.BoundBox;

public
class SurfaceBone
{
    public int bone;
    public BoundBox bound_box;

    public SurfaceBone()
    {
        bound_box = new BoundBox();
    }
}
