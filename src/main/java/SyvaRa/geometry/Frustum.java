package SyvaRa.geometry;

import SyvaRa.math.mat4;

/**
 * The six world-space clip planes of a camera, used to cull bound boxes.
 */
public class Frustum
{
	// 4x4 product proj * view, column-major like mat4
	private float[] m_clip = new float[16];
	// six planes a,b,c,d: left, right, bottom, top, near, far; normals point inwards
	private float[] m_planes = new float[24];

	public Frustum()
	{
	}

	/**
	 * Extracts the planes from proj * view (Gribb/Hartmann). Only copies are kept, since the
	 * caller later edits view in place.
	 */
	public void Calculate(mat4 view, mat4 proj)
	{
		float[] p = proj.mat;
		float[] v = view.mat;
		// Full 4x4 product; mat4.Mul would drop the projective bottom row.
		for (int col = 0; col < 4; col++)
		{
			for (int row = 0; row < 4; row++)
			{
				m_clip[col*4+row] = p[row]*v[col*4] + p[4+row]*v[col*4+1] + p[8+row]*v[col*4+2] + p[12+row]*v[col*4+3];
			}
		}
		// Plane i is row 3 plus or minus row i/2; (row r, col c) sits at m_clip[c*4+r].
		for (int i = 0; i < 6; i++)
		{
			// r picks the x, y or z row; even i adds it (left, bottom, near) and odd i subtracts
			// it (right, top, far).
			int r = i / 2;
			float s = (i % 2 == 0) ? 1.0f : -1.0f;
			float a = m_clip[3] + s*m_clip[r];
			float b = m_clip[7] + s*m_clip[4+r];
			float c = m_clip[11] + s*m_clip[8+r];
			float d = m_clip[15] + s*m_clip[12+r];
			float len = (float)Math.sqrt(a*a + b*b + c*c);
			// A zero-length normal is stored as is, which avoids a division by zero.
			if (len > 0)
			{
				// Dividing d as well makes the plane value a signed distance in world units.
				a /= len; b /= len; c /= len; d /= len;
			}
			m_planes[i*4] = a;
			m_planes[i*4+1] = b;
			m_planes[i*4+2] = c;
			m_planes[i*4+3] = d;
		}
	}

	/**
	 * False only when the world-space box lies wholly outside one plane (p-vertex test); an
	 * invalid box counts as visible.
	 */
	public boolean BoxIn(BoundBox worldBox)
	{
		if (!worldBox.valid)
			return true;
		for (int i = 0; i < 6; i++)
		{
			float a = m_planes[i*4];
			float b = m_planes[i*4+1];
			float c = m_planes[i*4+2];
			// The corner furthest along the plane normal.
			float x = a >= 0 ? worldBox.max.x : worldBox.min.x;
			float y = b >= 0 ? worldBox.max.y : worldBox.min.y;
			float z = c >= 0 ? worldBox.max.z : worldBox.min.z;
			// If even the corner furthest along the normal is behind the plane, the whole box is
			// behind it.
			if (a*x + b*y + c*z + m_planes[i*4+3] < 0)
				return false;
		}
		return true;
	}
}
