/*
 * Moves a chase camera behind an observed hover object on each update. Update2 aims along the
 * object's up row and direction, tilts by m_fAngle, and eases the forward and position toward
 * their targets by delay over frame time. It then caps the distance and adds a decaying shake.
 */
package SyvaRa.GameApp;

import SyvaRa.GameSDK.CBaseHover;
import SyvaRa.math.MathUtils;
import SyvaRa.math.vec3;

public class CHoverCamera extends CollisionCamera {
	CBaseHover m_pObserved;

	/**
	 * 设定观察对象
	 * 
	 * @param o
	 */
	public void SetObserved(CBaseHover o) {
		m_pObserved = o;

		// Cancels any shake still running for the previous object.
		m_fShakeTime = 0;
		m_fShakeFreq = 0;
		m_fShakeAmp = 0;
	}

	float m_fShakeFreq;
	float m_fShakeTime;
	float m_fShakeAmp;

	public void StartShake(float amp) {
		// A new shake is ignored while the current one is still above the 0.2 cut-off.
		if (m_fShakeAmp > 0.2)
			return;
		m_fShakeTime = 0;
		m_fShakeFreq = 15;
		m_fShakeAmp = amp;
	}

	/**
	 * 更新摄像机
	 * 
	 */
	@Override
	public void Update2(float fUpdate) {
		if (m_pObserved != null) {

			// A zero step after a pause skips both smoothing blocks, so the camera snaps to its
			// targets.
			if (m_bAfterPauseUpdate)
				fUpdate = 0;

			vec3 vObservedPos = m_pObserved.GetPosition();

			// 存老OldForward
			vec3 vOldForw = m_vOldForw.Clone();
			// Read before the SetPosition(vzero) below, which would otherwise erase the previous
			// position used for smoothing.
			vec3 vOldPos = GetPosition();

			// 调整摄像机方位
			m_pObserved.GetHoverRotationMatrix().getRow3(1, up);
			m_pObserved.GetDirection(lookAt);
			SetOrientation(up, lookAt);

			// 绕局部坐标系X轴旋转
			GetTotalTransformMatrix(m_View);
			m_View.getColumn3(0, tmpVec);
			matRot.SetFromAngleAxis(tmpVec, MathUtils.DegToRad(m_fAngle));
			SetPosition(vzero);
			m_View.SetTranslation(vzero);
			matRot.Mul(m_View, tmpMat);
			tmpMat.CloneTo(m_View);

			// 取出摄像机朝向
			m_View.getColumn3(2, vForw);
			vForw.Neg(vForw);

			// 逐步改变方向
			if (fUpdate > 0 && !m_bAfterPauseUpdate) {
				// A delay of 0.5 and a step of 0.1 give 5, moving one fifth of the way; a step
				// longer than the delay clamps to 1 and snaps.
				float fDelay = m_fDirDelay / fUpdate;

				if (fDelay < 1.0f)
					fDelay = 1;

				vForw.x = vOldForw.x + (vForw.x - vOldForw.x) / fDelay;
				vForw.y = vOldForw.y + (vForw.y - vOldForw.y) / fDelay;
				vForw.z = vOldForw.z + (vForw.z - vOldForw.z) / fDelay;
				vForw.Normalize(vForw);

				vForw.Neg(tmpVec);
				m_View.SetAxisZ(tmpVec);
			}

			// 再次归一化
			vForw.Normalize(vForw);
			// Stored before the look-at tilt, so the next update eases from the untilted forward.
			m_View.getColumn3(2, m_vOldForw);
			m_vOldForw.Neg(m_vOldForw);

			// 上仰
			m_View.getColumn3(0, tmpVec);
			matRotAt.SetFromAngleAxis(tmpVec, MathUtils.DegToRad(m_fLookAtAngle));
			matRotAt.Mul(m_View, tmpMat);
			tmpMat.CloneTo(m_View);

			// 计算摄像机位置
			vForw.Mul(-m_fDistance, vPos);
			vPos.Add(vObservedPos, vPos);

			// 逐步改变位置
			if (fUpdate > 0 && !m_bAfterPauseUpdate) {
				float fDelayXZ = m_fXZPosDelay / fUpdate;
				float fDelayY = m_fYPosDelay / fUpdate;
				if (fDelayXZ < 1.0f)
					fDelayXZ = 1;
				if (fDelayY < 1.0f)
					fDelayY = 1;

				vPos.x = vOldPos.x + (vPos.x - vOldPos.x) / fDelayXZ;
				vPos.y = vOldPos.y + (vPos.y - vOldPos.y) / fDelayY;
				vPos.z = vOldPos.z + (vPos.z - vOldPos.z) / fDelayXZ;
			}

			// 限制摄像机与观察对象的最大距离
			vPos.Sub(m_pObserved.GetPosition(), vOffset);
			float fDistance = vOffset.Length();
			// A distance of 10 and a multiple of 1.5 allow 15, so an offset of 20 is scaled by
			// 15/20.
			if (fDistance > m_fDistance * m_fMaxMultipleDist) {
				vOffset.Mul(m_fDistance * m_fMaxMultipleDist / fDistance, vOffset);
				m_pObserved.GetPosition().Add(vOffset, vPos);
			}
			SetTransform(m_View);

			// 添加震动偏移
			if (m_fShakeAmp > 0.2) {
				m_View.getColumn3(0, tmpVec);
				float tmp = (float) Math.cos(m_fShakeFreq * m_fShakeTime);
				tmpVec.Mul(tmp * tmp * m_fShakeAmp, tmpVec);
				vPos.Add(tmpVec, vPos);
				m_View.getColumn3(1, tmpVec);
				tmp = (float) Math.cos(m_fShakeFreq * 1.2 * m_fShakeTime + 1);
				tmpVec.Mul(tmp * tmp * m_fShakeAmp, tmpVec);
				m_fShakeAmp *= 0.8;
				vPos.Add(tmpVec, vPos);

				m_fShakeTime += fUpdate;
			}

			SetPosition(vPos);

			// 复位暂停标志和方向延迟
			m_bAfterPauseUpdate = false;
			m_fDirDelay = m_fTmpDirDelay;
		}
	}
}
