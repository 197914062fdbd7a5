/*
 * Race car built on CBaseHover. When its level activates, it registers with the racecourse to get
 * a vehicle ID, adds an engine-fire billboard, collects every app mesh that casts to CBaseHover,
 * pauses physics and enables frustum culling. Each update moves the billboard to the engine point,
 * scaled and brightened by thrust. It also drops a mine through the rocket manager at most once
 * per three seconds while mines remain. OnLoadChunk sets the speed factor and starting lane from
 * level data.
 */
package SyvaRa.GameSDK;

import SyvaRa.GameApp.CollisionCamera;
import SyvaRa.GameApp.GameApp;
import SyvaRa.IO.LEDataInputStream;
import SyvaRa.math.mat4;
import SyvaRa.math.vec2;
import SyvaRa.math.vec3;
import SyvaRa.scene.Billboard;
import SyvaRa.scene.CMagMeshObject;

import android.util.Log;

import java.io.IOException;
import java.util.Vector;

public class CCar extends CBaseHover
{
	
	private static final String TAG = "CCar";
		
		//Miscellaneous
		 int m_iVehicleID = 0;
		Vector<CBaseHover> m_Hovers;
		/**
		 * Lane 3 is only the default. OnLoadChunk overwrites it with the stored initial lane.
		 */
		public int m_iCurLane = 3;
		 public int m_iNextLane = -1;
		public boolean m_bEndRace1=false;
		public boolean m_bEndRace2=false;
		
		
		
		Billboard m_BillFire = null;	//engine fire
		float m_engineSize = 20.0f;
		float engineBrightness = 1.0f;

		
		

	//Animation
		public float m_fSpeedFactor= 0.80f;
		
	//Engine vectors:
	mat4 tm = new mat4();
	vec2 size = new vec2();
	vec3 pos = new vec3();
	vec3 m_vEnginePoints = new vec3();
	vec3 toHover = new vec3();
	vec3 toHover1 = new vec3();
	CollisionCamera m_cam;
	
		@Override
		public void OnActivate()
		{		
			super.OnActivate();
		}
		int iTor = 3;
		
		@Override
		public void OnActivateLevel()
		{	
			super.OnActivateLevel();
		
			
			m_Hovers = new Vector<CBaseHover>();
			m_iVehicleID = GameApp.GetApp().GetActivateLevel().GetRacecourse().AddVehicle(this);	
		
			m_BillFire = new Billboard();		
			m_BillFire.AddFrame("fx01.png", 0.05f);
			m_BillFire.SetPosition(0,0,0);
			m_BillFire.SetScale(20.0f, 20.0f);
			GameApp.GetApp().AddBillboard(m_BillFire);
			m_BillFire.EnableRendering(true);
			m_BillFire.EnableTestDistance(false);
		
			Vector<CMagMeshObject> vMeshes = new Vector<CMagMeshObject>();
			GameApp.GetApp().GetMeshsList(vMeshes);		

			for (int mei = 0; mei < vMeshes.size(); mei++)
			{
				CBaseHover pObj =null;
				try
				{
					// Meshes that are not hovers throw ClassCastException here and are skipped. A
					// null entry casts without error and would be added.
					pObj = (CBaseHover) vMeshes.get(mei);
				}
				catch(Exception e)
				{
					continue;
				}
				m_Hovers.add(pObj);
			}	
			SetPhysicsPaused(true);
			/**
			 * Use Frustum Culling
			 */
			UseFrustumCulling(true);
		}
		
		
		@Override
		public void OnRender(float dt)
		{
			super.OnRender(dt);
		}


		float m_lastShootTime = 0;
		
		@Override
		public void OnUpdate(float dt)
		{
			super.OnUpdate(dt);
			
			/**
			 * BILLBOARD on the car engine
			 */
			GetTotalTransformMatrix(tm);

			// Brightness is 0.7 + 0.2 × thrust, so thrust 0.5 gives 0.8. The size is 20 × (1 + 0.5
			// × thrust), so thrust 1 gives a 30 by 30 flame.
			engineBrightness = 0.0f;
			engineBrightness += 0.7 + m_thrustFactor * 0.2;		
			size.x = m_engineSize * (1.0f + 0.5f * m_thrustFactor);
			size.y = m_engineSize * (1.0f + 0.5f * m_thrustFactor);
			
			// The engine point (0, -2, 9) is in the car's local space. Transforming it by the
			// total matrix every frame keeps the flame attached as the car moves.
			m_vEnginePoints.x = 0;
			m_vEnginePoints.y = -2;
			m_vEnginePoints.z = 9;
			tm.Mul(m_vEnginePoints, pos);
			
			if (m_BillFire!=null)
			{
				m_BillFire.SetPosition(pos);
				m_BillFire.SetBrightness(engineBrightness);
				m_BillFire.SetScale(size.x, size.y);
			}

			// The timer is tested before dt is added. It keeps growing while no mines are left, so
			// a mine gained later fires on the next update.
			if(m_lastShootTime > 3.0 && m_numMines > 0)
			{
				m_lastShootTime = 0;				
				GameApp.GetApp().GetActivateLevel().GetRocketMgr().Fire(this, 1);
				m_numMines--;
			}
			
			m_lastShootTime += dt;
		}


		float getRandomMinMax(float fMin, float fMax)
		{
			float r = (float) Math.random();		
			return ((fMax - fMin) * r + fMin);
		}
		
		
		@Override
		public void OnLoadChunk(LEDataInputStream s)
		{	
			// The stream must hold a float speed factor, a float steering angle (read and
			// discarded) and an int lane, in that order. An IOException partway through leaves the
			// unread fields unchanged.
			Log.v(TAG, "OnLoadChunk: " + GetObjectName());

			try
			{
			//Speed Value
			m_fSpeedFactor=s.readFloat();
			
			//Steering angle
			s.readFloat();
			
			
			//Initial lane
			iTor=s.readInt();
			
			m_iCurLane=iTor;
			
			
			
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			

			
		
		}
		
		

	}
