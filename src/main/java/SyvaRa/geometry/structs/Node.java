/*
 * Node record: begin/end and left/right ints plus a BoundBox created on construction.
 */
package SyvaRa.geometry.structs;

import SyvaRa.geometry.BoundBox;

public
class Node
{
    public int begin, end;

    public int left, right;

    public BoundBox bound_box;

    public Node()
    {
        bound_box = new BoundBox();
    }
}
