/*
 * Edge record with a triangle id, three vertex ids and a normal, ordered and matched by v_id1 then
 * v_id2 only.
 */
package SyvaRa.geometry.structs;

import SyvaRa.math.vec3;

public
class Edge implements Comparable<Edge>
{
    public int tri_id;
    public int v_id1, v_id2, v_id3;

    public vec3 normal;

    /**
     * Calls normal.Clone, so normal must be non-null.
     */
    public Edge Clone()
    {
        Edge e = new Edge();

        e.normal = normal.Clone();
        e.v_id1 = v_id1;
        e.v_id2 = v_id2;
        e.v_id3 = v_id3;
        e.tri_id = tri_id;

        return e;
    }

    /**
     * Takes an Edge, so it overloads equals(Object); like compareTo it ignores v_id3, tri_id and
     * normal.
     */
    public boolean equals(final Edge e2)
    {
        return (v_id1 == e2.v_id1) && (v_id2 == e2.v_id2);
    }

    @Override
    public int compareTo(final Edge e2)
    {
        if (v_id1 < e2.v_id1)
        {
            return -1;
        }
        else if (v_id1 > e2.v_id1)
        {
            return 1;
        }

        if (v_id2 < e2.v_id2)
        {
            return -1;
        }
        else if (v_id2 > e2.v_id2)
        {
            return 1;
        }

        return 0;
    }
}
