/*
 * Enemy soldier driven by nested Walk, Shot and Death states, chosen by name through SetState. On
 * level activation it creates an invisible collision mask and a hidden five-frame muzzle-flash
 * billboard, sets up animation ranges, loads a sound and enters Walk. Walk moves the mask along
 * with the enemy and steers through the patrol points. After the last point it switches to Shot,
 * which stops the enemy and shows the flash above it. OnHit switches to Death on the tenth hit.
 */
package SyvaRa.GameSDK;

import SyvaRa.GameApp.AudioClip;
import SyvaRa.GameApp.GameApp;
import SyvaRa.math.vec3;
import SyvaRa.scene.Billboard;
import SyvaRa.scene.CMagMeshObject;
import SyvaRa.scene.State;

public class CEnemy1 extends CMagMeshObject
{
	private static final String TAG = "CEnemy1";
	
	/**
	 * Obiekt maski dla kolicji z graczem
	 */
	CMagMeshObject m_Maska = null;	

	
	AudioClip m_Sound_mp40 = null;
	
	
	@Override
	public void OnActivate()
	{

	}
	
	vec3 pt_dir = new vec3();
	
	@Override
	public void OnActivateLevel()
	{
		// The mask has no rendering, physics or collision. It starts at the enemy's position, and
		// Walk.OnUpdate moves it there again every frame.
		m_Maska = new CMagMeshObject();
		m_Maska.LoadMesh("maskaniemol.3dm");
		m_Maska.SetApp(GameApp.GetApp());
		m_Maska.SetPosition(GetPosition());
		GameApp.GetApp().CreateObject(m_Maska);
		m_Maska.EnablePhysics(false);
		m_Maska.EnableCollision(false);
		m_Maska.EnableRendering(false);
		
		m_BillFire = new Billboard();	//impulse shooting light
		m_BillFire.Init();
		m_BillFire.AddFrame("fire1.png", 0.05f);
		m_BillFire.AddFrame("fire2.png", 0.05f);
		m_BillFire.AddFrame("fire3.png", 0.05f);
		m_BillFire.AddFrame("fire4.png", 0.05f);
		m_BillFire.AddFrame("fire5.png", 0.05f);
		m_BillFire.SetPosition(0,0,-50);
		m_BillFire.SetScale(60,60);
		GameApp.GetApp().AddBillboard(m_BillFire);
		m_BillFire.EnableRendering(false);
		
		InitAnimSeq("Walk", 0, 32);
		SetAnimFreq("Walk", 60);
		InitAnimSeq("Shot", 40, 45);
		SetAnimFreq("Shot", 30);
		InitAnimSeq("Hit", 50, 58);
		SetAnimFreq("Hit", 30);
		InitAnimSeq("Death", 58,70);
		SetAnimFreq("Death", 40);
		
		// This holds the last valid patrol index: four points give 3. With no points it is -1, but
		// Walk never patrols then, because it checks that the list size is above zero.
		m_iPatrolCount = m_vePatrolPoints.size()-1;
		
		
		m_Sound_mp40 = GameApp.GetApp().GetAudioManager().LoadSound("mp40sound1");
		SetState("Walk");
	}

	@Override
	public void OnUpdate(float dt)
	{

	}

	public CMagMeshObject GetMaskColl()
	{
		return m_Maska;
	}


	/**
	 * Zwraca liczbe trafien jesli przeciwnik zginal, w przeciwnym razie -1
	 */
	public int OnHit(vec3 pos)
	{
		m_iHit++;
		// Hits one to nine return -1. The tenth and every later hit call SetState("Death") again
		// and return the count.
		if(m_iHit >= 10)
		{
			SetState("Death");
			return m_iHit;
		}
		
		return -1;
	}



//================= STATES ===============
	public class Walk extends State
	{
		vec3 vDirToPlayer = new vec3();
		@Override
		public void OnEnter()
		{
			PlayAnim("Walk");
		}

		@Override
		public void OnUpdate(float dt)
		{
			// maska podaza za przeciwnikiem
			if (m_Maska!=null)
				m_Maska.SetPosition(GetPosition());			

			
			// Each frame the enemy moves at speed 80 toward the current patrol point. pt_dir is
			// computed before the index advances, so the frame that reaches a point still steers
			// toward it.
			if(m_vePatrolPoints.size() > 0)
			{
				SetSpeedValue(80);
				m_fDestinationRadius = 10.0f;
				vec3 PatrolPos = m_vePatrolPoints.get(m_iCurrPatrol);
				PatrolPos.Sub(GetPosition(), pt_dir);
				float dis = pt_dir.Length();
				if(dis < m_fDestinationRadius)
				{
					OnDestinationPos(GetPosition());
				}

				CEnemy1.this.SetMaxAngSpeed(100.0f);
				CEnemy1.this.SetDestinationDir(pt_dir, 2);
			}
		}

		private float TestDistToPlayer()
		{
			vec3 PlayerPos = GameApp.GetApp().GetPlayerObject().GetPosition();
			PlayerPos.Sub(GetPosition(), vDirToPlayer);
			return vDirToPlayer.Length();
		}

		public void OnDestinationPos(vec3 vPos)
		{
			m_iCurrPatrol++;
			// The index is clamped to the last point. With a count of 3, arriving at point 3
			// raises the index to 4, clamps it back to 3 and switches to Shot.
			if(m_iCurrPatrol > m_iPatrolCount)
			{
				m_iCurrPatrol = m_iPatrolCount;
				OnDestinationEnd();
			}
		}
		
		private void OnDestinationEnd()
		{
		SetState("Shot");
		}

		@Override
		public void OnExit()
		{

		}
		
	}
	
	
	public class Death extends State
	{

		@Override
		public void OnEnter()
		{
			// This relies on OnActivateLevel having created m_BillFire. Entering Death before then
			// would dereference null.
			SetSpeedValue(0.0f);
			PlayAnim("Death", 1);
			m_BillFire.PlayAnim(false);
			m_BillFire.EnableRendering(false);
		}
		
	}
	
	public class Shot extends State
	{
		vec3 tmppos = new vec3();
		float fTimeFire=0.0f;
		
		@Override
		public void OnEnter()
		{
			SetSpeedValue(0.0f);
			PlayAnim("Shot");
			
			tmppos = GetPosition();		
			tmppos.y += 50.0f;
			m_BillFire.SetPosition(tmppos);
			m_BillFire.PlayAnim(true);
			m_BillFire.EnableRendering(true);
			

		}

		@Override
		public void OnUpdate(float dt)
		{
			
		// This accumulates the app's frame time rather than dt, and resets to zero once it passes
		// 0.15 seconds.
		fTimeFire+=GameApp.GetApp().GetFrameTime();
		if(fTimeFire > 0.15f)
		{
			fTimeFire=0.0f;
		}		
		
		}

		@Override
		public void OnExit()
		{

		}
	}
	
	int m_iPatrolCount = 0;	// ilosc punktow patrolowania (o 1 mniej niz rozmiar tablicy)
	int m_iCurrPatrol = 0; // numer aktualnego patrolu
	
	float m_fDestinationRadius = 0.0f;
	Billboard m_BillFire = null; //przy strzelaniu
	int m_iHit = 0;
	

}
