/*
 * Mesh record with SVertex data, vec3 collision points, triangles, SurfaceBone entries and bone
 * indices, plus NIO buffers. The constructor allocates the length-1 *_vbo arrays and every vector
 * except precalcBuffers; the buffers and tmpVertices start null.
 */
package SyvaRa.geometry.structs;

import SyvaRa.math.vec3;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.Vector;

public
class SSurface
{
    public String name;

    public int m_TextureId;

    /**
     * Length-1 arrays, so a method given one can fill index 0 for the caller.
     */
    public int[] pos_vbo;
    public int[] norm_vbo;
    public int[] texcoord_vbo;
    public int[] index_vbo;

    public int num_vertex;
    public int num_cvertex;
    public int num_triangles;

    /**
     * Kept separately from num_triangles; only SetTriCnt changes it.
     */
    private int m_TriCnt = 0;

    public Vector<SVertex> vertex;
    public Vector<vec3> cvertex;
    public vec3[] tmpVertices;

    /**
     * SyvaRa.geometry.Triangle, not this package's Triangle.
     */
    public Vector<SyvaRa.geometry.Triangle> triangles;

    public Vector<SurfaceBone> bones;
    public Vector<Integer> bone_Indices;

    public IntBuffer mVertexBuffer;
    public IntBuffer mTexCoordBuffer;
    public IntBuffer mNormalBuffer;
    public ByteBuffer mColorBuffer;

    public ShortBuffer mIndexBuffer;

    public Vector<IntBuffer> precalcBuffers;

    public SSurface()
    {
        pos_vbo = new int[1];
        norm_vbo = new int[1];
        texcoord_vbo = new int[1];
        index_vbo = new int[1];

        vertex = new Vector<SVertex>();
        cvertex = new Vector<vec3>();
        triangles = new Vector<SyvaRa.geometry.Triangle>();

        bones = new Vector<SurfaceBone>();
        bone_Indices = new Vector<Integer>();
    }

    public void SetTriCnt(int cnt)
    {
        m_TriCnt = cnt;
    }

    public int GetTriCnt()
    {
        return m_TriCnt;
    }
}
