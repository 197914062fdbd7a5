/*
 * Named animation holding bones, an integer id list and Frame arrays, all starting as empty
 * vectors.
 */
package SyvaRa.geometry.structs;

import java.util.Vector;

public class Animation
{
    public String name;
    public Vector<Bone> bones;
    public Vector<Integer> bones_id;
    public Vector<Frame[]> frames;

    public Animation()
    {
        bones = new Vector<Bone>();
        bones_id = new Vector<Integer>();
        frames = new Vector<Frame[]>();
    }
}
