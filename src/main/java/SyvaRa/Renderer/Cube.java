/*
 * Builds a cube's eight corners, per-corner colours and twelve triangles once, at construction,
 * into direct native-order buffers. draw then submits the triangles from the vertex and index
 * buffers.
 */
package SyvaRa.Renderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL11;

class Cube {
    public Cube() {
        // 1.0 in 16.16 fixed point, matching the GL_FIXED type that draw declares; coordinates run
        // from -one to one.
        int one = 0x10000;
        // Eight corners at three ints each gives 24 values.
        int vertices[] = { -one, -one, -one, one, -one, -one, one, one,
                -one, -one, one, -one, -one, -one, one, one, -one, one, one, one,
                one, -one, one, one };

        // Four components per corner for eight corners gives 32 values; every entry not set below
        // stays zero.
        int colors[] = new int[32];
        colors[3] = one;
        colors[4] = one;
        colors[7] = one;
        colors[8] = one;
        colors[9] = one;
        colors[11] = one;
        colors[13] = one;
        colors[15] = one;
        colors[18] = one;
        colors[19] = one;
        colors[20] = one;
        colors[22] = one;
        colors[23] = one;
        colors[24] = one;
        colors[25] = one;
        colors[26] = one;
        colors[27] = one;
        colors[29] = one;
        colors[30] = one;
        colors[31] = one;

        // Thirty-six byte indices, three per triangle, give twelve triangles; entries left
        // unassigned stay 0 and so point at the first corner.
        byte indices[] = new byte[36];
        indices[1] = 4;
        indices[2] = 5;
        indices[4] = 5;
        indices[5] = 1;
        indices[6] = 1;
        indices[7] = 5;
        indices[8] = 6;
        indices[9] = 1;
        indices[10] = 6;
        indices[11] = 2;
        indices[12] = 2;
        indices[13] = 6;
        indices[14] = 7;
        indices[15] = 2;
        indices[16] = 7;
        indices[17] = 3;
        indices[18] = 3;
        indices[19] = 7;
        indices[20] = 4;
        indices[21] = 3;
        indices[22] = 4;
        indices[24] = 4;
        indices[25] = 7;
        indices[26] = 6;
        indices[27] = 4;
        indices[28] = 6;
        indices[29] = 5;
        indices[30] = 3;
        indices[32] = 1;
        indices[33] = 3;
        indices[34] = 1;
        indices[35] = 2;
        
        // Convert to nio buffers...

        ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
        // Native byte order is needed because GL reads the direct buffer's memory as it is. The
        // position(0) call afterwards rewinds the buffer so GL starts reading at the first value.
        vbb.order(ByteOrder.nativeOrder());
        mVertexBuffer = vbb.asIntBuffer();
        mVertexBuffer.put(vertices);
        mVertexBuffer.position(0);

        ByteBuffer cbb = ByteBuffer.allocateDirect(colors.length * 4);
        cbb.order(ByteOrder.nativeOrder());
        mColorBuffer = cbb.asIntBuffer();
        mColorBuffer.put(colors);
        mColorBuffer.position(0);

        mIndexBuffer = ByteBuffer.allocateDirect(indices.length);
        mIndexBuffer.put(indices);
        mIndexBuffer.position(0);
    }

    public void draw(GL11 gl) {
    	// Clockwise winding is set so the triangle order in indices counts as front-facing while
    	// culling is on.
    	gl.glFrontFace(GL11.GL_CW);
        gl.glVertexPointer(3, GL11.GL_FIXED, 0, mVertexBuffer);
        // The count of 36 must equal the index array length; GL_UNSIGNED_BYTE matches the byte
        // indices, which caps this mesh at 256 addressable vertices.
        gl.glDrawElements(GL11.GL_TRIANGLES, 36, GL11.GL_UNSIGNED_BYTE,
                mIndexBuffer);
    }

    private IntBuffer   mVertexBuffer;
    private IntBuffer   mColorBuffer;
    private ByteBuffer  mIndexBuffer;
}
