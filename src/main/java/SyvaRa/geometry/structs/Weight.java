/*
 * Bone index and float weight; both default to zero.
 */
package SyvaRa.geometry.structs;

public
class Weight
{
    public int bone;
    public float weight;
}
