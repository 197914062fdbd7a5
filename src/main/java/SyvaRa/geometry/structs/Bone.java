/*
 * Bone name, parent index and child indices; childs starts as an empty vector.
 */
package SyvaRa.geometry.structs;

import java.util.Vector;

public class Bone
{
    public String name;
    public int parent;
    public Vector<Integer> childs;

    public Bone()
    {
        childs = new Vector<Integer>();
    }
}
