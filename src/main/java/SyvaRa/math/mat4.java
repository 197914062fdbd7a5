/*
 * A 4x4 float matrix for 3D transforms, stored column-major in a 16-element array, so element
 * (row, col) sits at index col*4+row and the translation sits at indices 12 to 14. SetRotation,
 * SetTranslation, SetAxisX/Y/Z and Scale change parts of that array in place, while SetScale and
 * setRotateX/Y/Z overwrite all of it. Most operations write into a matrix or vector that the
 * caller passes in, rather than allocating one. Rotations come from quaternions, Euler angles,
 * axis-angle or degrees, and GetRotation passes the matrix back to quat.SetFromMatrix.
 */
package SyvaRa.math;

public class mat4 {
	/**
	 * Column-major backing array; it is public and GetMatrixTable returns it, so outside code can
	 * read or write entries directly.
	 */
	public float[] mat = new float[16];

	public mat4() {
		// A new matrix starts as the identity, not as all zeros.
		Identity();
	}

	public void Identity() {
		// Indices 0 and 15 are skipped because they lie on the diagonal, which is set to 1 below
		// along with 5 and 10.
		for (int i = 1; i < 15; i++) {
			mat[i] = 0;
		}
		mat[15] = mat[10] = mat[5] = mat[0] = 1.0f;
	}

	public void Set(int row, int col, float v) {
		// These checks run only when assertions are enabled; otherwise a bad index either lands on
		// another element or throws ArrayIndexOutOfBoundsException. For example, Set(1,2,v) writes
		// index 2*4+1=9.
		assert (row >= 0 && row < 4);
		assert (col >= 0 && col < 4);
		mat[col * 4 + row] = v;
	}

	public float Get(int row, int col) {
		assert (row >= 0 && row < 4);
		assert (col >= 0 && col < 4);
		return mat[col * 4 + row];
	}

	/**
	 * Writes rows 0-2 of one column and leaves row 3 alone; setColumn3(3, p) therefore sets the
	 * translation.
	 */
	public void setColumn3(int column, vec3 v) {
		assert (column >= 0 && column < 4);
		mat[column * 4 + 0] = v.x;
		mat[column * 4 + 1] = v.y;
		mat[column * 4 + 2] = v.z;
	}

	public vec4 getColumn4(int column, vec4 ret) {
		assert (column >= 0 && column < 4);
		ret.x = mat[column * 4 + 0];
		ret.y = mat[column * 4 + 1];
		ret.z = mat[column * 4 + 2];
		ret.w = mat[column * 4 + 3];
		return ret;
	}

	/**
	 * Computes this * a into result and treats both as affine. The bottom row of a is never read,
	 * result's bottom row is forced to 0,0,0,1, and only this's translation (12-14) is added to
	 * the last column. result must be a separate object from this and a, because entries are
	 * written while later sums still read them.
	 */
	public void Mul(mat4 a, mat4 result) {
			float[] m1 = mat;
			float[] m2 = a.mat;
		
			result.mat[0]  = m1[0] * m2[0]  + m1[4]*m2[1] + m1[8]*m2[2];
			result.mat[1]  = m1[1] * m2[0]  + m1[5]*m2[1] + m1[9]*m2[2];
			result.mat[2]  = m1[2] * m2[0]  + m1[6]*m2[1] + m1[10]*m2[2];
			result.mat[3]  = 0.0f;
		
			result.mat[4]  = m1[0] * m2[4]  + m1[4]*m2[5] + m1[8]*m2[6];
			result.mat[5]  = m1[1] * m2[4]  + m1[5]*m2[5] + m1[9]*m2[6];
			result.mat[6]  = m1[2] * m2[4]  + m1[6]*m2[5] + m1[10]*m2[6];
			result.mat[7]  = 0.0f;

			result.mat[8]  = m1[0] * m2[8]  + m1[4]*m2[9] + m1[8]*m2[10];
			result.mat[9]  = m1[1] * m2[8]  + m1[5]*m2[9] + m1[9]*m2[10];
			result.mat[10] = m1[2] * m2[8]  + m1[6]*m2[9] + m1[10]*m2[10];
			result.mat[11] = 0.0f;

			result.mat[12] = m1[0] * m2[12]  + m1[4]*m2[13] + m1[8]*m2[14] + m1[12];
			result.mat[13] = m1[1] * m2[12]  + m1[5]*m2[13] + m1[9]*m2[14] + m1[13];
			result.mat[14] = m1[2] * m2[12]  + m1[6]*m2[13] + m1[10]*m2[14] + m1[14];
			result.mat[15] = 1.0f;
	}

	/**
	 * Only the three translation entries change; rotation and scale are kept.
	 */
	public void SetTranslation(vec3 position) {
		mat[12] = position.x;
		mat[13] = position.y;
		mat[14] = position.z;
	}

	/**
	 * Fills only the upper-left 3x3 using the formula for a unit quaternion, and q is not
	 * normalised here. Translation and the fourth row stay as they were. The identity quaternion
	 * (0,0,0,1) gives the 3x3 identity.
	 */
	public void SetRotation(quat q) {
		mat[0] = 1 - (q.y * q.y + q.z * q.z) * 2;
		mat[1] = (q.x * q.y + q.z * q.w) * 2;
		mat[2] = (q.x * q.z - q.y * q.w) * 2;
		mat[4] = (q.x * q.y - q.z * q.w) * 2;
		mat[5] = 1 - (q.x * q.x + q.z * q.z) * 2;
		mat[6] = (q.z * q.y + q.x * q.w) * 2;
		mat[8] = (q.x * q.z + q.y * q.w) * 2;
		mat[9] = (q.y * q.z - q.x * q.w) * 2;
		mat[10] = 1 - (q.x * q.x + q.y * q.y) * 2;
	}

	/**
	 * Same as SetRotation(quat), except that the third row (indices 2, 6, 10) comes out negated;
	 * the identity quaternion gives diagonal 1, 1, -1.
	 */
	public void SetRotation3DM(quat q) {
		mat[0] = 1 - (q.y * q.y + q.z * q.z) * 2;
		mat[1] = (q.x * q.y + q.z * q.w) * 2;
		mat[2] = (q.x * q.z - q.y * q.w) * -2;
		mat[4] = (q.x * q.y - q.z * q.w) * 2;
		mat[5] = 1 - (q.x * q.x + q.z * q.z) * 2;
		mat[6] = (q.z * q.y + q.x * q.w) * -2;
		mat[8] = (q.x * q.z + q.y * q.w) * 2;
		mat[9] = (q.y * q.z - q.x * q.w) * 2;
		mat[10] = -(1 - (q.x * q.x + q.y * q.y) * 2);
	}

	/**
	 * Multiplies each of the first three columns by one scale component, which is
	 * right-multiplying by a scale matrix; the translation column 12-15 is not scaled.
	 */
	public void Scale(vec3 scale) {
		mat[0] *= scale.x;
		mat[1] *= scale.x;
		mat[2] *= scale.x;
		mat[3] *= scale.x;
		mat[4] *= scale.y;
		mat[5] *= scale.y;
		mat[6] *= scale.y;
		mat[7] *= scale.y;
		mat[8] *= scale.z;
		mat[9] *= scale.z;
		mat[10] *= scale.z;
		mat[11] *= scale.z;
	}

	public void GetTranslation(vec3 position) {
		position.x = mat[12];
		position.y = mat[13];
		position.z = mat[14];
	}

	public void GetRotation(quat rotation) {
		// The conversion is done in quat.SetFromMatrix, which reads this matrix's backing array.
		rotation.SetFromMatrix(this);
	}

	public float[] GetMatrixTable() {
		// Returns the live array, not a copy, so writes through it change this matrix.
		return mat;
	}

	/**
	 * Inverts by the adjugate method: each ret entry is a signed 3x3 cofactor built from locals,
	 * and then everything is scaled by 1/GetDet(). A zero determinant fills the result with
	 * infinities or NaN.
	 */
	public void GetInverseMatrix(mat4 ret) {
		float m00 = this.mat[0], m01 = this.mat[1], m02 = this.mat[2], m03 = this.mat[3];
		float m10 = this.mat[4], m11 = this.mat[5], m12 = this.mat[6], m13 = this.mat[7];
		float m20 = this.mat[8], m21 = this.mat[9], m22 = this.mat[10], m23 = this.mat[11];
		float m30 = this.mat[12], m31 = this.mat[13], m32 = this.mat[14], m33 = this.mat[15];

		ret.mat[0] = m12 * m23 * m31 - m13 * m22 * m31 + m13 * m21 * m32 - m11 * m23 * m32 - m12 * m21 * m33 + m11
				* m22 * m33;

		ret.mat[1] = m03 * m22 * m31 - m02 * m23 * m31 - m03 * m21 * m32 + m01 * m23 * m32 + m02 * m21 * m33 - m01
				* m22 * m33;

		ret.mat[2] = m02 * m13 * m31 - m03 * m12 * m31 + m03 * m11 * m32 - m01 * m13 * m32 - m02 * m11 * m33 + m01
				* m12 * m33;

		ret.mat[3] = m03 * m12 * m21 - m02 * m13 * m21 - m03 * m11 * m22 + m01 * m13 * m22 + m02 * m11 * m23 - m01
				* m12 * m23;

		ret.mat[4] = m13 * m22 * m30 - m12 * m23 * m30 - m13 * m20 * m32 + m10 * m23 * m32 + m12 * m20 * m33 - m10
				* m22 * m33;

		ret.mat[5] = m02 * m23 * m30 - m03 * m22 * m30 + m03 * m20 * m32 - m00 * m23 * m32 - m02 * m20 * m33 + m00
				* m22 * m33;

		ret.mat[6] = m03 * m12 * m30 - m02 * m13 * m30 - m03 * m10 * m32 + m00 * m13 * m32 + m02 * m10 * m33 - m00
				* m12 * m33;

		ret.mat[7] = m02 * m13 * m20 - m03 * m12 * m20 + m03 * m10 * m22 - m00 * m13 * m22 - m02 * m10 * m23 + m00
				* m12 * m23;

		ret.mat[8] = m11 * m23 * m30 - m13 * m21 * m30 + m13 * m20 * m31 - m10 * m23 * m31 - m11 * m20 * m33 + m10
				* m21 * m33;

		ret.mat[9] = m03 * m21 * m30 - m01 * m23 * m30 - m03 * m20 * m31 + m00 * m23 * m31 + m01 * m20 * m33 - m00
				* m21 * m33;

		ret.mat[10] = m01 * m13 * m30 - m03 * m11 * m30 + m03 * m10 * m31 - m00 * m13 * m31 - m01 * m10 * m33 + m00
				* m11 * m33;

		ret.mat[11] = m03 * m11 * m20 - m01 * m13 * m20 - m03 * m10 * m21 + m00 * m13 * m21 + m01 * m10 * m23 - m00
				* m11 * m23;

		ret.mat[12] = m12 * m21 * m30 - m11 * m22 * m30 - m12 * m20 * m31 + m10 * m22 * m31 + m11 * m20 * m32 - m10
				* m21 * m32;

		ret.mat[13] = m01 * m22 * m30 - m02 * m21 * m30 + m02 * m20 * m31 - m00 * m22 * m31 - m01 * m20 * m32 + m00
				* m21 * m32;

		ret.mat[14] = m02 * m11 * m30 - m01 * m12 * m30 - m02 * m10 * m31 + m00 * m12 * m31 + m01 * m10 * m32 - m00
				* m11 * m32;

		ret.mat[15] = m01 * m12 * m20 - m02 * m11 * m20 + m02 * m10 * m21 - m00 * m12 * m21 - m01 * m10 * m22 + m00
				* m11 * m22;
		
		// Scales ret in place; Mul(float, res) reads each index before writing it, so ret can be
		// both source and target.
		ret.Mul(1 / GetDet(), ret);
	}

	/**
	 * Element-wise scalar multiply; res may be this, since each index is read before it is
	 * written.
	 */
	public void Mul(float d, mat4 res) {
		for(int i = 0; i < 16; i++) {
			res.mat[i] = mat[i] * d;
		}
	}

	/**
	 * Full expansion of the 4x4 determinant into 24 signed four-factor terms, so it also holds for
	 * non-affine matrices; the identity gives 1.
	 */
	public float GetDet() {
		
		
		return this.mat[3] * this.mat[6] * this.mat[9] * this.mat[12] - this.mat[2] * this.mat[7] * this.mat[9] * this.mat[12] -
 
		this.mat[3] * this.mat[5] * this.mat[10] * this.mat[12] + this.mat[1] * this.mat[7] * this.mat[10] * this.mat[12] +
 
		this.mat[2] * this.mat[5] * this.mat[11] * this.mat[12] - this.mat[1] * this.mat[6] * this.mat[11] * this.mat[12] -
 
		this.mat[3] * this.mat[6] * this.mat[8] * this.mat[13] + this.mat[2] * this.mat[7] * this.mat[8] * this.mat[13] +
 
		this.mat[3] * this.mat[4] * this.mat[10] * this.mat[13] - this.mat[0] * this.mat[7] * this.mat[10] * this.mat[13] -
 
		this.mat[2] * this.mat[4] * this.mat[11] * this.mat[13] + this.mat[0] * this.mat[6] * this.mat[11] * this.mat[13] +
 
		this.mat[3] * this.mat[5] * this.mat[8] * this.mat[14] - this.mat[1] * this.mat[7] * this.mat[8] * this.mat[14] -
 
		this.mat[3] * this.mat[4] * this.mat[9] * this.mat[14] + this.mat[0] * this.mat[7] * this.mat[9] * this.mat[14] +
 
		this.mat[1] * this.mat[4] * this.mat[11] * this.mat[14] - this.mat[0] * this.mat[5] * this.mat[11] * this.mat[14] -
 
		this.mat[2] * this.mat[5] * this.mat[8] * this.mat[15] + this.mat[1] * this.mat[6] * this.mat[8] * this.mat[15] +
 
		this.mat[2] * this.mat[4] * this.mat[9] * this.mat[15] - this.mat[0] * this.mat[6] * this.mat[9] * this.mat[15] -
 
		this.mat[1] * this.mat[4] * this.mat[10] * this.mat[15] + this.mat[0] * this.mat[5] * this.mat[10] * this.mat[15];
	}

	/**
	 * Applies only the 3x3 block, so translation is ignored; tmp holds the results so that all
	 * three rows read the original vec before it is overwritten.
	 */
	public void RotateVector(vec3 vec) {
		vec3 tmp = new vec3();
		
		tmp.x = mat[0] * vec.x + mat[4] * vec.y + mat[8] * vec.z;
		tmp.y = mat[1] * vec.x + mat[5] * vec.y + mat[9] * vec.z;
		tmp.z = mat[2] * vec.x + mat[6] * vec.y + mat[10] * vec.z;
		
		vec.x = tmp.x;
		vec.y = tmp.y;
		vec.z = tmp.z;
	}

	/**
	 * SetAxisX/Y/Z overwrite columns 0, 1 and 2 of the 3x3 block; translation and row 3 stay
	 * untouched.
	 */
	public void SetAxisX(vec3 right) {
		mat[0] = right.x;
		mat[1] = right.y;
		mat[2] = right.z;
	}

	public void SetAxisY(vec3 up) {
		mat[4] = up.x;
		mat[5] = up.y;
		mat[6] = up.z;
	}

	public void SetAxisZ(vec3 neg) {
		mat[8] = neg.x;
		mat[9] = neg.y;
		mat[10] = neg.z;
	}

	public vec3 getColumn3(int column,vec3 ret) {
		assert (column >= 0 && column < 4);
		ret.x = mat[column * 4 + 0];
		ret.y = mat[column * 4 + 1];
		ret.z = mat[column * 4 + 2];
		return ret;
	}

	/**
	 * Gathers one row across the first three columns; row 3 gives indices 3, 7 and 11.
	 */
	public vec3 getRow3(int row, vec3 ret) {
		assert (row >= 0 && row < 4);
		ret.x = mat[row];
		ret.y = mat[row + 4];
		ret.z = mat[row + 8];
		return ret;
	}

	/**
	 * Transforms a point: the 3x3 product plus translation, as if w were 1, with no perspective
	 * divide. ret must differ from v, because ret.x is written before v.x is read again.
	 */
	public void Mul(vec3 v, vec3 ret) {
		ret.x = mat[0] * v.x + mat[4] * v.y + mat[8] * v.z + mat[12];
		ret.y = mat[1] * v.x + mat[5] * v.y + mat[9] * v.z + mat[13];
		ret.z = mat[2] * v.x + mat[6] * v.y + mat[10] * v.z + mat[14];
	}

	/**
	 * v.w is not read: translation is added as if w were 1, while ret.w still takes the fourth
	 * row.
	 */
	public void Mul(vec4 v, vec4 ret) {
		ret.x = mat[0] * v.x + mat[4] * v.y + mat[8] * v.z + mat[12];
		ret.y = mat[1] * v.x + mat[5] * v.y + mat[9] * v.z + mat[13];
		ret.z = mat[2] * v.x + mat[6] * v.y + mat[10] * v.z + mat[14];
		ret.w = mat[3] * v.x + mat[7] * v.y + mat[11] * v.z + mat[15];
	}

	/**
	 * Multiplies by the transpose: rows of this act as columns, and entries 3, 7 and 11 take the
	 * place of translation.
	 */
	public void MulTrans(vec3 v, vec3 ret) {
		ret.x = mat[0] * v.x + mat[1] * v.y + mat[2] * v.z + mat[3];
		ret.y = mat[4] * v.x + mat[5] * v.y + mat[6] * v.z + mat[7];
		ret.z = mat[8] * v.x + mat[9] * v.y + mat[10] * v.z + mat[11];
	}

	/**
	 * Overwrites the whole matrix with a diagonal scale, so any earlier rotation or translation is
	 * lost.
	 */
	public void SetScale(vec3 v) {

		mat[0] = v.x;
		mat[4] = 0;
		mat[8] = 0;
		mat[12] = 0;

		mat[1] = 0;
		mat[5] = v.y;
		mat[9] = 0;
		mat[13] = 0;

		mat[2] = 0;
		mat[6] = 0;
		mat[10] = v.z;
		mat[14] = 0;

		mat[3] = 0;
		mat[7] = 0;
		mat[11] = 0;
		mat[15] = 1;
	}

	/** Builds rotation matrix from specified axis and angle
	 * 
	 * @param axis vec3
	 * @param angle float */
	public void SetFromAngleAxis(vec3 axis, float angle) {
		
		// The angle is in radians and is negated, so cos is unchanged and sin flips sign; the
		// matrix turns the opposite way from the plain axis-angle formula below.
		float c = (float) Math.cos(-angle);
		float s = (float) Math.sin(-angle);
		
		float t = 1.0f - c;
		
		// axis is passed as its own destination; the entries below assume a unit axis.
		axis.Normalize(axis);
		  
		// Writes only the 3x3 block. For example, angle 0 gives c=1, s=0 and t=0, so the block
		// becomes the identity.
		Set(0,0, t * axis.x * axis.x + c);
		Set(0,1, t * axis.x * axis.y - axis.z * s);
		Set(0,2, t * axis.x * axis.z + axis.y * s);
		Set(1,0, t * axis.x * axis.y + axis.z * s);
		Set(1,1, t * axis.y * axis.y + c);
		Set(1,2, t * axis.y * axis.z - axis.x * s);
		Set(2,0, t * axis.x * axis.z - axis.y * s);
		Set(2,1, t * axis.y * axis.z + axis.x * s);
		Set(2,2, t * axis.z * axis.z + c);
	}

	public void CloneTo(mat4 res) {
		for(int i = 0; i < 16; i++) {
			res.mat[i] = mat[i];
		}
	}

	/**
	 * Euler angles in radians: x, y and z feed the cr/sr, cp/sp and cy/sy pairs, and only the 3x3
	 * block is written. All zeros give the identity, and angles (0,0,π/2) put column 0 at (0,1,0).
	 */
	public void SetRotation(vec3 angles) {
		double cr = Math.cos(angles.x);
		double sr = Math.sin(angles.x);
		double cp = Math.cos(angles.y);
		double sp = Math.sin(angles.y);
		double cy = Math.cos(angles.z);
		double sy = Math.sin(angles.z);

		// rotation along z axis (top view)
		mat[0] = (float) (cp * cy);
		mat[1] = (float) (cp * sy);
		mat[2] = (float) -sp;

		// rotation along y axis (side view)
		double srsp = sr * sp;
		double crsp = cr * sp;
		mat[4] = (float) (srsp * cy - cr * sy);
		mat[5] = (float) (srsp * sy + cr * cy);
		mat[6] = (float) (sr * cp);

		// rotation along x axis (back view)
		mat[8] = (float) (crsp * cy + sr * sy);
		mat[9] = (float) (crsp * sy - sr * cy);
		mat[10] = (float) (cr * cp);
	}

	/**
	 * Element-wise sum into res; res may be this or m.
	 */
	public void Add(mat4 m,mat4 res) {
		for(int i = 0; i < 16; i++) {
			res.mat[i] = mat[i] + m.mat[i];
		}
	}

	/**
	 * res must be a separate object, because with res == this, entries would be overwritten before
	 * their mirror is read.
	 */
	public void GetTranspose(mat4 res) {
		for(int i = 0; i < 4; i++) {
			for(int j = 0; j < 4; j++) {
				res.mat[i * 4 + j] = this.mat[j * 4 + i];
			}
		}
	}

	/**
	 * The angle is in degrees, converted with a float pi, and the whole matrix is overwritten.
	 * Column 1 becomes (0,c,s) and column 2 becomes (0,-s,c); at 90 degrees, c is a tiny nonzero
	 * value from float rounding rather than exactly 0.
	 */
	public void setRotateX(float angle) {
		float PI = 3.1415927f;
		float s = (float) Math.sin((PI / 180.0f) * angle);
		float c = (float) Math.cos((PI / 180.0f) * angle);
		mat[0] = 1;
		mat[4] = 0;
		mat[8] = 0;
		mat[12] = 0;

		mat[1] = 0;
		mat[5] = c;
		mat[9] = -s;
		mat[13] = 0;

		mat[2] = 0;
		mat[6] = s;
		mat[10] = c;
		mat[14] = 0;

		mat[3] = 0;
		mat[7] = 0;
		mat[11] = 0;
		mat[15] = 1;
	}

	/**
	 * Same degree convention; column 0 becomes (c,0,-s) and column 2 becomes (s,0,c).
	 */
	public void setRotateY(float angle) {
		float PI = 3.1415927f;
		float s = (float) Math.sin((PI / 180.0f) * angle);
		float c = (float) Math.cos((PI / 180.0f) * angle);


		mat[0] = c;
		mat[4] = 0;
		mat[8] = s;
		mat[12] = 0;

		mat[1] = 0;
		mat[5] = 1;
		mat[9] = 0;
		mat[13] = 0;

		mat[2] = -s;
		mat[6] = 0;
		mat[10] = c;
		mat[14] = 0;

		mat[3] = 0;
		mat[7] = 0;
		mat[11] = 0;
		mat[15] = 1;
	}

	/**
	 * Column 0 becomes (c,s,0) and column 1 becomes (-s,c,0); at 90 degrees, the x axis maps to
	 * about (0,1,0).
	 */
	public void setRotateZ(float angle) {
		float PI = 3.1415927f;
		float s = (float) Math.sin((PI / 180.0f) * angle);
		float c = (float) Math.cos((PI / 180.0f) * angle);
		
		mat[0] = c;
		mat[4] = -s;
		mat[8] = 0;
		mat[12] = 0;

		mat[1] = s;
		mat[5] = c;
		mat[9] = 0;
		mat[13] = 0;

		mat[2] = 0;
		mat[6] = 0;
		mat[10] = 1;
		mat[14] = 0;

		mat[3] = 0;
		mat[7] = 0;
		mat[11] = 0;
		mat[15] = 1;
	}

}
