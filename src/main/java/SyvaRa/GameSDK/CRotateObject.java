/*
 * Spins a mesh around its own axes at rates read from level data. OnActivate allocates the
 * matrices, so it must run first; OnActivateLevel captures the starting transform, and each update
 * sets the transform to the start multiplied by the accumulated rotation.
 */
package SyvaRa.GameSDK;

import SyvaRa.IO.LEDataInputStream;
import SyvaRa.math.mat4;
import SyvaRa.scene.CMagMeshObject;

import java.io.IOException;

public class CRotateObject extends CMagMeshObject 
{
	mat4 rotMat, tm, tm1;
	
	float fX=0.0f, fY=0.0f, fZ=0.0f;
	
	@Override
	public void OnActivate()
	{
		tm = new mat4();
		tm1 = new mat4();
		rotMat = new mat4();
	}
	
	@Override
	public void OnActivateLevel() 
	{
		GetTotalTransformMatrix(tm);
	}
	
	float m_fAngX=0.0f, m_fAngY=0.0f, m_fAngZ=0.0f;
	
	@Override
	public void OnUpdate(float fDeltaTime) 
	{
		// Each setRotate call rebuilds rotMat, so when several rates are non-zero only the last
		// one applies (Z over Y over X).
		if ( fX != 0 ) 
		{
			m_fAngX += fX*fDeltaTime;
			rotMat.setRotateX(m_fAngX);
		}
		if ( fY != 0 ) 
		{
			m_fAngY += fY*fDeltaTime;
			rotMat.setRotateY(m_fAngY);
		}
		if ( fZ != 0 ) 
		{
			m_fAngZ += fZ*fDeltaTime;
			rotMat.setRotateZ(m_fAngZ);
		}

		
		tm.Mul(rotMat, tm1);
		SetTransform(tm1);
	}
	
	@Override
	public void OnLoadChunk(LEDataInputStream s) 
	{
		try 
		{
			fX = s.readFloat();
			fY = s.readFloat();
			fZ = s.readFloat();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
