/*
 * Groups per-object collision state vectors and scalars for a mesh object; only GetCenter computes
 * anything.
 */
package SyvaRa.scene;

import SyvaRa.math.vec3;

public class ColObject {
	CMagMeshObject pObj;

	int iLastState;
	vec3 vRadius;
	vec3 vdxCenter;
	vec3 vOldPos;
	vec3 vOldCurPos;
	vec3 vVelocity;
	vec3 vDir;
	vec3 vOldDir;
	vec3 vColPoint;
	vec3 vColNormal;
	float fDist;
	float fFallSpeed;
	float fRadius;
	vec3 vGravity = new vec3(0,0,0);
	vec3 vNextPos;
	vec3 vNextRot;
	vec3 vLastParentSpeed;
	vec3 vSpeedOnce;

	/**
	 * Returns the midpoint of pObj's local bounding box; e.g. min (0,0,0) and max (2,4,6) give
	 * (1,2,3). pObj must be set before this is called.
	 */
	public vec3 GetCenter()
	{
		vec3 vMin = new vec3(pObj.m_BndBoxLocal.min);
		vec3 vMax = new vec3(pObj.m_BndBoxLocal.max);
		vec3 vCenter = new vec3();
		vec3 retvCenter = new vec3();
		vMin.Add(vMax, vCenter);
		vCenter.Mul(0.5f,vCenter);
		vCenter.CloneTo(retvCenter);
		return retvCenter;
	}
	
	ColObject() {
	}

}
