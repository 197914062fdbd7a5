/*
 * Holds a scene-graph node: a local matrix, a cached world matrix, an offset matrix built from
 * position, rotation and scale offsets, and child nodes with a parent back-pointer. Setters change
 * the local matrix or the offsets and raise dirty flags, and UpdateOffset rebuilds the offset only
 * when its flag is set. The Update and Render walks visit each node before its children, and
 * subclasses supply the abstract hooks.
 */
package SyvaRa.Base;

import SyvaRa.geometry.BoundSphere;
import SyvaRa.math.mat4;
import SyvaRa.math.quat;
import SyvaRa.math.vec3;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL11;

public abstract class INode3D {
	/**
	 * Scratch results handed back by GetPosition() and GetRotation(); each call overwrites them,
	 * so copy a result before calling again.
	 */
	vec3 ret = new vec3();
	quat ret1 = new quat();

	private INode3D m_pParent = null;
	private INode3D m_pTarget;

	private vec3 m_vScaleOffset = new vec3(1.0f, 1.0f, 1.0f);

	private SyvaRa.math.mat4 m_mTransform = new SyvaRa.math.mat4();
	private SyvaRa.math.mat4 m_mOffset = new SyvaRa.math.mat4();
	private SyvaRa.math.mat4 m_mTotalTransform = new SyvaRa.math.mat4();
	private SyvaRa.math.mat4 m_mTotalTransformInv = new SyvaRa.math.mat4();

	private Vector<INode3D> m_vChildren = new Vector<INode3D>();
	private vec3 m_vPositionOffset = new vec3();
	private quat m_qRotationOffset = new quat();

	private boolean m_bTransformIsDirty = true;
	private boolean m_bOffsetIsDirty = true;
	private boolean m_bTransformInvIsDirty = true;

	private BoundSphere m_BoundingSphere;

	public INode3D() {
		m_BoundingSphere = new BoundSphere();
	}

	/**
	 * 更新节点的世界变换
	 */
	public boolean UpdateTotalTransform() {
		if (m_pParent != null) {
			// Uses the parent's world matrix as last cached, without recomputing it, so the parent
			// must be updated before its children.
			m_pParent.m_mTotalTransform.Mul(m_mTransform, m_mTotalTransform);
		} else {
			m_mTransform.CloneTo(m_mTotalTransform);
		}

		return true;
	}

	public boolean UpdateOffset() {
		boolean bUpdated = false;

		if (m_bOffsetIsDirty) {
			// Order is translation, rotation, then scale; the flag is cleared only after the
			// rebuild, and the return value reports whether one happened.
			m_mOffset.SetTranslation(m_vPositionOffset);
			m_mOffset.SetRotation(m_qRotationOffset);

			// Scale
			m_mOffset.Scale(m_vScaleOffset);

			m_bOffsetIsDirty = false;
			bUpdated = true;
		}

		return bUpdated;
	}

	/**
	 * 树状渲染自身和孩子们
	 */
	public void RenderHierarchical(GL11 gl) {
		// Pre-order: this node renders before any child; gl is only passed down, since Render
		// takes no arguments.
		Render();
		for (int i = 0; i < m_vChildren.size(); ++i) {
			m_vChildren.get(i).RenderHierarchical(gl);
		}
	}

	public void UpdateHierarchical() {
		Update();
		for (int i = 0; i < m_vChildren.size(); ++i) {
			m_vChildren.get(i).UpdateHierarchical();
		}
	}

	public void AddNewChild(INode3D obj) {
		// Detaching first keeps a node in at most one child list; a node already under this parent
		// is moved to the end.
		if (obj.m_pParent != null) {
			obj.m_pParent.RemoveChild(obj);
		}
		m_vChildren.add(obj);
		obj.m_pParent = this;
	}

	public int GetChildrenNum() {
		return m_vChildren.size();
	}

	public void SetTarget(INode3D node) {
		m_pTarget = node;
	}

	public INode3D GetTarget() {
		return m_pTarget;
	}

	public BoundSphere GetBoundingSphere() {
		return m_BoundingSphere;
	}

	public abstract void ComputeMyAABB();

	public abstract void Render();

	public abstract void Update();

	public mat4 GetTransformMatrix() {
		return m_mTransform;
	}

	public mat4 GetOffsetMatrix() {
		UpdateOffset();
		return m_mOffset;
	}

	public void GetTotalTransformMatrix(mat4 res) {
		UpdateTotalTransform();
		UpdateOffset();
		m_mTotalTransform.CloneTo(res);
	}

	public void GetTotalTransformInvMatrix(mat4 res) {
		// Inverts the world matrix as currently cached, without calling UpdateTotalTransform, so
		// refresh it first.
		m_mTotalTransform.GetInverseMatrix(m_mTotalTransformInv);
		m_mTotalTransformInv.CloneTo(res);
	}

	/**
	 * 设置父节点
	 */
	public void SetParent(INode3D node) {
		// With no current parent the node is appended straight to the new parent's list; otherwise
		// it goes through RemoveChild and AddNewChild.
		if (m_pParent == null) {
			m_pParent = node;
			node.m_vChildren.add(this);
		} else {
			m_pParent.RemoveChild(this);
			node.AddNewChild(this);
			m_pParent = node;
		}
	}

	public void SetPosition(vec3 p) {
		m_mTransform.SetTranslation(p);
		m_bTransformIsDirty = true;
		m_bTransformInvIsDirty = true;
	}

	public void SetRotation(quat q) {
		m_mTransform.SetRotation(q);
		m_bTransformIsDirty = true;
		m_bTransformInvIsDirty = true;
	}

	public void SetRotation(SyvaRa.math.mat4 mat) {
		// Copies only the upper-left 3x3 block, so the translation in the local matrix is kept.
		for (int i = 0; i < 3; ++i) {
			for (int j = 0; j < 3; ++j) {
				m_mTransform.Set(i, j, mat.Get(i, j));
			}
		}
		m_bTransformIsDirty = true;
		m_bTransformInvIsDirty = true;
	}

	public void SetRotation(vec3 rot) {
		m_mTransform.SetRotation(rot);
		m_bTransformIsDirty = true;
		m_bTransformInvIsDirty = true;
	}

	public void SetPositionOffset(vec3 v) {
		// Keeps the caller's vector itself, not a copy.
		m_vPositionOffset = v;
		m_bOffsetIsDirty = true;
	}

	public void SetRotationOffset(quat q) {
		m_qRotationOffset = q;
		m_bOffsetIsDirty = true;
	}

	public void SetRotationOffset(mat4 mat) {
		m_qRotationOffset.SetFromMatrix(mat);
		m_bOffsetIsDirty = true;
	}

	public void SetTransform(mat4 mat) {
		mat.CloneTo(m_mTransform);
		m_bTransformIsDirty = true;
		m_bTransformInvIsDirty = true;
	}

	/**
	 * 得到孩子的索引
	 */
	public int GetChildIndex(INode3D child) {
		int i = 0;
		// Compares by identity; with children [a, b], looking up c ends the loop at i = 2 = size,
		// giving -1.
		for (; i < m_vChildren.size(); ++i) {
			if (m_vChildren.get(i) == child) {
				break;
			}
		}
		if (i == m_vChildren.size())
			i = -1;
		return i;
	}

	/**
	 * 得到孩子指针
	 */
	public INode3D GetChild(int index) {
		// The assert runs only with assertions enabled; otherwise Vector.get throws
		// ArrayIndexOutOfBoundsException for a bad index.
		assert (index < m_vChildren.size());
		return m_vChildren.get(index);
	}

	public void RemoveChild(INode3D child) {
		// If the node is not a child, nothing happens and its parent pointer is left alone.
		if (m_vChildren.contains(child)) {
			child.m_pParent = null;
			m_vChildren.remove(child);
		}
	}

	public vec3 GetPosition() {
		m_mTransform.GetTranslation(ret);
		return ret;
	}

	public vec3 GetPosition(vec3 ret) {
		m_mTransform.GetTranslation(ret);
		return ret;
	}

	public quat GetRotation() {
		ret1.SetFromMatrix(m_mTransform);
		return ret1;
	}

	public vec3 GetPositionOffset() {
		return m_vPositionOffset;
	}

	public quat GetRotationOffset() {
		return m_qRotationOffset;
	}

	public void RemoveAllChildren() {
		m_vChildren.clear();
	}

	public Vector<INode3D> GetChildren() {
		return m_vChildren;
	}

	public vec3 GetScaleOffset() {
		return m_vScaleOffset;
	}

	public void SetScaleOffset(vec3 scale) {
		m_vScaleOffset = scale;
		m_bOffsetIsDirty = true;
	}

	public void onKeyDown(int keyCode, android.view.KeyEvent msg) {

	}
}
