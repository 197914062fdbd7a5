/*
 * A chase camera that follows a mesh object. ReadSettings fills the tuning values from a raw text
 * resource. Each Update2 builds an orientation from the object's direction and tilts it. It then
 * eases the forward direction and the position toward their targets by amounts scaled to the frame
 * time, and pulls the camera back in if it drifts too far. m_vOldForw carries the eased direction
 * from one update to the next, and m_bAfterPauseUpdate makes a single update snap to the target
 * instead of easing.
 */
package SyvaRa.GameApp;

import SyvaRa.math.MathUtils;
import SyvaRa.math.mat4;
import SyvaRa.math.vec3;
import SyvaRa.scene.CMagMeshObject;

import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

public class CollisionCamera extends Camera
{

	/**
	 * Update2 does nothing while this is null.
	 */
	private CMagMeshObject  m_pObserved;

	public void SetObserved(CMagMeshObject pObserved)		
	{ m_pObserved = pObserved; }

	/**
	 * Divided by the frame time to get a divisor that is clamped to at least 1, so a value of zero
	 * means no smoothing. Example: 0.15 / 0.015 gives 10, and forward moves a tenth of the way to
	 * its target.
	 */
	protected float m_fDirDelay;
	/**
	 * Copied back into m_fDirDelay at the end of every update, so any change made to m_fDirDelay
	 * between reads lasts for one update only.
	 */
	protected float m_fTmpDirDelay;
	protected float m_fXZPosDelay;
	protected float m_fYPosDelay;
	/**
	 * Multiple of m_fDistance beyond which the camera is pulled in. Zero clamps the camera onto
	 * the object.
	 */
	protected float m_fMaxMultipleDist;
	private float	m_fAddObservedY;

	protected float  m_fDistance;
	protected float  m_fAngle;
	protected float  m_fLookAtAngle;

	// This causes camera to not move dramatically after pause or high speed rotate.
	protected boolean m_bAfterPauseUpdate;

	mat4 m_View;
	protected mat4 matRot, matRotAt;
	/**
	 * Eased forward direction from the previous update. It starts as the zero vector.
	 */
	protected vec3 m_vOldForw;

	// Temp variables used in update
	protected vec3 vForw, tmpVec, vPos, vOffset, vzero;
	protected mat4 tmpMat;
    
    public CollisionCamera() 
    { 
    	m_pObserved = null;
		
    	tmpVec = new vec3();
    	vPos = new vec3();

    	tmpMat = new mat4();

    	matRot = new mat4();
    	matRotAt = new mat4();

    	vOffset = new vec3();

    	vForw = new vec3();
    	vzero = new vec3(0,0,0);
    	m_View = new mat4();
    	m_vOldForw = new vec3();// clear up old direction
    }


	/**
	 * Drops the last four characters of the name ("cam.txt" becomes "cam") and opens the raw
	 * resource with that name. Each line needs at least three whitespace-separated tokens, and
	 * names are matched ignoring case. Any exception, such as a short line, a bad number or a
	 * missing resource, silently stops reading and keeps the values parsed so far.
	 */
	public void ReadSettings(String pchFileName)
	{
		InputStream is=null;
		try{

			String resTexName=pchFileName.substring(0,pchFileName.length()-4);
		    int resourceId = GameApp.GetApp()
			               .GetContext() 
			               .getResources() 
			               .getIdentifier(resTexName, "raw", GameApp.GetApp()
													               .GetContext()
													               .getPackageName());

			is=GameApp.GetApp().GetContext().getResources().openRawResource(resourceId);

			if(is!=null){

                String  paramWord = "";
                String  paramTemp = "";
                String  paramValue = "";

			    BufferedReader reader= new BufferedReader(new InputStreamReader(is));
			    String line="";
			    while(true){
				
					line = reader.readLine(); if (line==null) break;
					StringTokenizer st = new StringTokenizer(line);

					// Each line is: name, separator, value
					paramWord  = st.nextToken();
					// The middle token is read and ignored.
					paramTemp  = st.nextToken();
					paramValue = st.nextToken();

					if (paramWord.equalsIgnoreCase("DirDelay"))
					{
						m_fDirDelay = Float.parseFloat(paramValue);
						m_fTmpDirDelay = m_fDirDelay;
					}

					if (paramWord.equalsIgnoreCase("XZPosDelay"))
					{
						m_fXZPosDelay = Float.parseFloat(paramValue);
					}

					if (paramWord.equalsIgnoreCase("YPosDelay"))
					{
						m_fYPosDelay = Float.parseFloat(paramValue);
					}

					if (paramWord.equalsIgnoreCase("MaxMultipleDist"))
					{
						m_fMaxMultipleDist = Float.parseFloat(paramValue);
					}

					if (paramWord.equalsIgnoreCase("AddObservedY"))
					{
						m_fAddObservedY = Float.parseFloat(paramValue);
					}

					if (paramWord.equalsIgnoreCase("Distance"))
					{
						// Sets camera distance
						m_fDistance = Float.parseFloat(paramValue);
					}

					if (paramWord.equalsIgnoreCase("Angle"))
					{
						// Additional rotation angle around the view's X axis
						m_fAngle = Float.parseFloat(paramValue);
					}

					if (paramWord.equalsIgnoreCase("LookAtAngle"))
					{
						// Additional angle the camera looks over the observed object
						m_fLookAtAngle = Float.parseFloat(paramValue);
					}

					if (paramWord.equalsIgnoreCase("FOV"))
					{
						// Camera FOV
						m_fFOV = 70.0f;
						m_fFOV = Float.parseFloat(paramValue);
					}
			    }
			}
		}
		catch(EOFException ex){}
		catch (Exception e){}
		finally{
			// The stream is closed whether or not parsing succeeded.
			try{ if(is!=null) is.close(); }catch(IOException e){}
		}
	}

    
    @Override
    public void Update2(float fTimeDelta)
	{
		// Updates camera position to follow the observed object.

		if (m_pObserved!=null)
		{
			vec3 vObservedPos, vOldPos;

			// A zero delta skips both easing blocks, so this update places the camera exactly on
			// its target.
			if (m_bAfterPauseUpdate)		
				fTimeDelta = 0;
			
			vObservedPos = m_pObserved.GetPosition();

			vec3 vOldForw = m_vOldForw.Clone();
			vOldPos       = GetPosition();
			// Up is reset to world Y on every update before the object's direction is written into
			// lookAt.
			up.x = 0.0f;
			up.y = 1.0f;
			up.z = 0.0f;

			m_pObserved.GetDirection(lookAt);

			SetOrientation(up, lookAt);
			GetTotalTransformMatrix(m_View);

			// Column 0 is the right axis. The view is tilted by m_fAngle about it, with the
			// translation zeroed first so that the rotation only turns the view.
			m_View.getColumn3(0, tmpVec);
			matRot.SetFromAngleAxis(tmpVec, MathUtils.DegToRad(m_fAngle));      
			SetPosition(vzero);
			m_View.SetTranslation(vzero);
			matRot.Mul(m_View, tmpMat);

			tmpMat.CloneTo(m_View);
			
			// The negated Z column is the forward direction, because SetOrientation stores
			// -forward as Z.
			m_View.getColumn3(2, vForw);

			vForw.Neg(vForw);

			if ((fTimeDelta > 0.0f) && !m_bAfterPauseUpdate)
			{
				float fDelay = m_fDirDelay / fTimeDelta;
				if (fDelay < 1.0f) fDelay = 1.0f;

				// Linear blend from the previous forward toward the new one by 1/fDelay, then
				// renormalised before it is written back as the Z axis.
				vForw.x = vOldForw.x + (vForw.x - vOldForw.x) / fDelay;
				vForw.y = vOldForw.y + (vForw.y - vOldForw.y) / fDelay;
				vForw.z = vOldForw.z + (vForw.z - vOldForw.z) / fDelay;

				vForw.Normalize(vForw);
                vForw.Neg(tmpVec);
				m_View.SetAxisZ(tmpVec);
			}
			vForw.Normalize(vForw);
			// Saved after easing but before the look-at tilt, so the next update eases from an
			// untilted direction.
			m_View.getColumn3(2, m_vOldForw);
			m_vOldForw.Neg(m_vOldForw);

			m_View.getColumn3(0, tmpVec);
			// This tilt changes only the orientation. The position below uses vForw, which does
			// not include it.
			matRotAt.SetFromAngleAxis(tmpVec, MathUtils.DegToRad(m_fLookAtAngle));

			matRotAt.Mul(m_View, tmpMat);
			tmpMat.CloneTo(m_View);

			// Places the camera m_fDistance behind the object along forward. Example: distance 5,
			// forward (0,0,1) and object at the origin give (0,0,-5).
			vForw.Mul(-m_fDistance, vPos);

			vPos.Add(vObservedPos, vPos);

			if (fTimeDelta > 0.0f && !m_bAfterPauseUpdate)
			{
				// Horizontal and vertical movement ease at separate rates, using the same
				// clamp-to-1 rule as the direction.
				float fDelayXZ = m_fXZPosDelay / fTimeDelta;
				float fDelayY  = m_fYPosDelay  / fTimeDelta;

				if (fDelayXZ < 1.0f) fDelayXZ = 1.0f;
				if (fDelayY  < 1.0f) fDelayY  = 1.0f;

				vPos.x = vOldPos.x + (vPos.x - vOldPos.x) / fDelayXZ;
				vPos.y = vOldPos.y + (vPos.y - vOldPos.y) / fDelayY;
				vPos.z = vOldPos.z + (vPos.z - vOldPos.z) / fDelayXZ;
			}

			// Example: Distance 5, MaxMultipleDist 2 and an actual offset of 14 scale the offset
			// by 10/14, leaving it at length 10.
			vPos.Sub(m_pObserved.GetPosition(), vOffset);			
			float fDistance = vOffset.Length();

			// Keep the camera within the allowed distance from the observed object
			if (fDistance > m_fDistance * m_fMaxMultipleDist)
			{
				vOffset.Mul((m_fDistance * m_fMaxMultipleDist / fDistance), vOffset);
				m_pObserved.GetPosition().Add(vOffset, vPos);
			}

			// m_View has no translation, so the position must be set after the transform.
			SetTransform(m_View);
			SetPosition(vPos);

			// The pause flag and the direction delay apply to one update, then reset here.
			m_bAfterPauseUpdate = false;
			m_fDirDelay = m_fTmpDirDelay;
		}
	}
	


	/**
	 * Right is forward × up, normalised. Up is used as given, and Z is set to -forward. tmpMat is
	 * shared scratch space, so its previous contents are lost.
	 */
	public void SetOrientation (vec3 up, vec3 forward )
	{
		forward.Cross(up, right);
		right.Normalize(right);
		
		tmpMat.SetAxisX(right);
		tmpMat.SetAxisY(up); 
		forward.Neg(tmpVec);
		tmpMat.SetAxisZ(tmpVec);

		SetRotation(tmpMat);
	}
}
