/*
 * Mesh record with vertices, triangles, collision triangles, nodes with their triangles,
 * per-sector index arrays and counts, bounds and NIO buffers. Unlike SSurface, the constructor
 * sets only m_TextureId and the five length-1 *_vbo arrays; every vector, both bounds and all
 * buffers start null.
 */
package SyvaRa.geometry.structs;

import SyvaRa.geometry.BoundBox;
import SyvaRa.geometry.BoundSphere;
import SyvaRa.math.vec3;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.Vector;

public
class Surface
{
    public String name;
    public int m_TextureId;
    public int m_ResourceTexId;

    public int[] pos_vbo;
    public int[] norm_vbo;
    public int[] texcoord_vbo;
    public int[] texcoord2_vbo;
    public int[] index_vbo;

    public Vector<vec3> cvertex;
    /**
     * Both use this package's Triangle, unlike SSurface.
     */
    public Vector<Triangle> collision_triangles, collision_triangles2;
    public int num_collision_triangles;

    public Vector<Node> nodes;
    public Vector<Triangle> nodes_triangles;

    public IntBuffer mVertexBuffer;
    public IntBuffer mTexCoordBuffer;
    public IntBuffer mNormalBuffer;
    public ShortBuffer mIndexBuffer;
    public ByteBuffer mColorBuffer;

    public int num_triangles;
    public Vector<Vertex> vertex;
    public Vector<Triangle> triangles;

    public Vector<int[]> m_vSectorIndexBuffers;
    public Vector<Integer> m_vSectorTriCnt;

    public BoundBox bound_box;
    public BoundSphere bound_sphere;

    public Surface()
    {
        m_TextureId = 0;
        pos_vbo = new int[1];
        norm_vbo = new int[1];
        texcoord_vbo = new int[1];
        texcoord2_vbo = new int[1];
        index_vbo = new int[1];
    }

    /**
     * Declared after the constructor, but field initializers still run before its body, so it
     * starts at 0.
     */
    private int m_TriCnt = 0;

    public void SetTriCnt(int cnt)
    {
        m_TriCnt = cnt;
    }

    public int GetTriCnt()
    {
        return m_TriCnt;
    }
}
