/*
 * Fixed-point counterpart of mat4 with the same column-major index layout, where 65536 stands for
 * 1.0. It converts to and from mat4 and transforms vec3x points using integer multiplies and
 * shifts.
 */
package SyvaRa.math;

public class mat4x {

	/** 64bit precision 16.16 fixed point matrix*/
	private long[] mat = new long[16];

	public mat4x(mat4 m) {
		SetFromMat4(m);
	}
	
	public mat4x() {
		Identity();
	}

	/**Copies mat4 matrix to mat4x matrix*/
	public void SetFromMat4(mat4 m) {
		for (int i = 0; i < 16; i++) {
			// The cast truncates toward zero, so fractions below 1/65536 are lost; 0.5 becomes
			// 32768.
			mat[i] = (long) (m.mat[i] * 65536);
		}
	}

	/**Copies mat4x matrix to mat4 matrix*/
	public void GetToMat4(mat4 m) {
		for (int i = 0; i < 16; i++) {
			// Dividing by float 65536 restores the value; for example, 98304 becomes 1.5.
			m.mat[i] = (mat[i] / 65536.0f);
		}
	}

	public void Identity() {
		for (int i = 1; i < 15; i++) {
			mat[i] = 0;
		}
		mat[15] = mat[10] = mat[5] = mat[0] = 65536;
	}

	public void Set(int row, int col, long v) {
		assert (row >= 0 && row < 4);
		assert (col >= 0 && col < 4);
		mat[col * 4 + row] = v;
	}

	public long Get(int row, int col) {
		assert (row >= 0 && row < 4);
		assert (col >= 0 && col < 4);
		return mat[col * 4 + row];
	}

	public void Mul(vec3x v, vec3x ret) {
		// A product of two 16.16 values has 32 fraction bits, so >>16 brings each one back to
		// 16.16 before summing; 65536*65536>>16 = 65536. Translation is already 16.16 and is added
		// as is.
		ret.x = ((mat[0] * v.x >> 16) + (mat[4] * v.y >> 16) + (mat[8] * v.z >> 16)) + mat[12];
		ret.y = ((mat[1] * v.x >> 16) + (mat[5] * v.y >> 16) + (mat[9] * v.z >> 16)) + mat[13];
		ret.z = ((mat[2] * v.x >> 16) + (mat[6] * v.y >> 16) + (mat[10] * v.z >> 16)) + mat[14];
	}
	
	/**
	 * No range check; column 3 returns the translation.
	 */
	public vec3x getColumn3(int column) {
		return new vec3x(mat[column * 4 + 0], mat[column * 4 + 1], mat[column * 4 + 2]);
	}


	public long[] GetMatrixTable() {
		return mat;
	}

}
