/*
 * Rotation quaternion with public x, y, z, w fields, defaulting to the identity (0,0,0,1). It is
 * built from a mat4 rotation block or from Euler angles, converts back to Euler angles, and copies
 * itself.
 */
package SyvaRa.math;

public class quat {
	public float x;
	public float y;
	public float z;
	public float w;

	public quat() {
		z = y = x = 0.0f;
		w = 1.0f;
	}

	public quat(float x, float y, float z, float w) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.w = w;
	}

	public void SetFromMatrix(mat4 mat) {
		float[] m = mat.GetMatrixTable();
		// The trace includes m[15], so for a pure rotation with m[15]=1 it equals 4w²; when it is
		// at least 1, w is taken from it directly.
		double Tr = m[0] + m[5] + m[10] + m[15];
		if (Tr >= 1) {
			// fourD equals 4w; the identity gives Tr=4, fourD=4, w=1 and x=y=z=0.
			float fourD = 2.0f * (float) Math.sqrt(Tr);

			float[] q = new float[4];
			q[3] = fourD / 4.0f;
			q[0] = (m[6] - m[9]) / fourD;
			q[1] = (m[8] - m[2]) / fourD;
			q[2] = (m[1] - m[4]) / fourD;

			x = q[0];
			y = q[1];
			z = q[2];
			w = q[3];
		}
		else {
			// Otherwise, picks the largest diagonal entry i among the first three, takes j and k
			// as the next two cyclically, and derives that component first. For a 180-degree turn
			// about x (diagonal 1,-1,-1,1): Tr=0, i=0, fourD=4, and x=1.
			int i;
			if (m[0] > m[5])
				i = 0;
			else
				i = 1;
			if (m[10] > m[i * 4 + i])
				i = 2;
			int j = (i + 1) % 3;
			int k = (j + 1) % 3;
			float fourD = 2.0f * (float) Math.sqrt(m[i * 4 + i] - m[j * 4 + j] - m[k * 4 + k] + 1);
			float[] q = new float[4];
			q[i] = fourD / 4.0f;
			q[j] = (m[i * 4 + j] + m[j * 4 + i]) / fourD;
			q[k] = (m[i * 4 + k] + m[k * 4 + i]) / fourD;
			q[3] = (m[j * 4 + k] - m[k * 4 + j]) / fourD;

			x = q[0];
			y = q[1];
			z = q[2];
			w = q[3];
		}
	}

	/**
	 * Writes angles in radians into u and returns it. When test is near ±0.5, u.z is ±π/2 and the
	 * other two angles cannot be separated, so u.x is set to 0. The identity gives all zeros.
	 */
	public vec3 GetEulerAngles(vec3 u) {
		float test = x * y + z * w;
		if (test > 0.499) { // singularity at north pole
			u.y = 2 * (float) Math.atan2(x, w);
			u.z = (float) (Math.PI / 2);
			u.x = 0;
			return u;
		}
		if (test < -0.499) { // singularity at south pole
			u.y = -2 * (float) Math.atan2(x, w);
			u.z = (float) -(Math.PI / 2);
			u.x = 0;
			return u;
		}
		double sqx = x * x;
		double sqy = y * y;
		double sqz = z * z;
		u.y = (float) Math.atan2(2 * y * w - 2 * x * z, (float) (1 - 2 * sqy - 2 * sqz));
		u.z = (float) Math.asin(2 * test);
		u.x = (float) Math.atan2(2 * x * w - 2 * y * z, (float) (1 - 2 * sqx - 2 * sqz));
		return u;
	}

	/**
	 * Built from half-angle sines and cosines; angles (0,0,0) give w=1 and x=y=z=0.
	 */
	public void SetFromAngles(vec3 angles) {

		// Abbreviations for the various angular functions

		double cx = (float) Math.cos(0.5f * angles.x);
		double cy = (float) Math.cos(0.5f * angles.y);
		double cz = (float) Math.cos(0.5f * angles.z);

		double sx = (float) Math.sin(0.5f * angles.x);
		double sy = (float) Math.sin(0.5f * angles.y);
		double sz = (float) Math.sin(0.5f * angles.z);

		double czcy = cz * cy;
		double szsy = sz * sy;
		double czsy = cz * sy;
		double szcy = sz * cy;

		w = (float) (czcy * cx - szsy * sx);
		x = (float) (czcy * sx + szsy * cx);
		y = (float) (czsy * cx + szcy * sx);
		z = (float) (szcy * cx - czsy * sx);
	}

	/**
	 * Copies into an existing quat, while Clone allocates a new one.
	 */
	public void CloneTo(quat rotation) {
		rotation.x = this.x;
		rotation.y = this.y;
		rotation.z = this.z;
		rotation.w = this.w;
	}

	public quat Clone() {
		quat rotation = new quat();
		rotation.x = this.x;
		rotation.y = this.y;
		rotation.z = this.z;
		rotation.w = this.w;
		return rotation;
	}
}
