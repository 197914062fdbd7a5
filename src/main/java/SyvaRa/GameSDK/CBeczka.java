/*
 * Barrel that can be shot. When its level activates, it turns off its own physics and collision,
 * creates an invisible mask mesh at its position, and registers a hidden explosion billboard.
 * OnHit counts the hits, and GetMaskColl returns the mask.
 */
package SyvaRa.GameSDK;

import SyvaRa.GameApp.GameApp;
import SyvaRa.math.vec3;
import SyvaRa.scene.Billboard;
import SyvaRa.scene.CMagMeshObject;
import SyvaRa.scene.ParticleSystem;

public class CBeczka extends CMagMeshObject
{

	@Override
	public void OnActivate()
	{

	}
	@Override
	public void OnActivateLevel()
	{
		EnablePhysics(false);
		EnableCollision(false);

		m_Maska = new CMagMeshObject();
		m_Maska.LoadMesh("beczkamaska.3dm");
		m_Maska.SetApp(GameApp.GetApp());
		m_Maska.SetPosition(GetPosition());
		GameApp.GetApp().CreateObject(m_Maska);
		m_Maska.EnablePhysics(false);
		m_Maska.EnableCollision(false);
		m_Maska.EnableRendering(false);
		// These bounds replace whatever the mask had after loading. They make a box 18 wide and
		// deep and 28 tall, centred on the mask's origin.
		m_Maska.m_BndBoxLocal.min.x = -9.0f;
		m_Maska.m_BndBoxLocal.min.y = -14.0f;
		m_Maska.m_BndBoxLocal.min.z = -9.0f;
		m_Maska.m_BndBoxLocal.max.x = +9.0f;
		m_Maska.m_BndBoxLocal.max.y = +14.0f;
		m_Maska.m_BndBoxLocal.max.z = +9.0f;

		m_WybuchBeczka = new Billboard();
		m_WybuchBeczka.Init();
		m_WybuchBeczka.AddFrame("boom2.png", 0.4f);
		m_WybuchBeczka.SetPosition(0,0,-50);
		m_WybuchBeczka.SetScale(100,100);
		GameApp.GetApp().AddBillboard(m_WybuchBeczka);
		m_WybuchBeczka.EnableRendering(false);
	}

	@Override
	public void OnUpdate(float dt)
	{

	}

	public CMagMeshObject GetMaskColl()
	{
		return m_Maska;
	}


	CMagMeshObject m_Maska = null;
	
	Billboard m_WybuchBeczka = null;
	
	ParticleSystem m_pExplosion = null;
	/**
	 * Zwraca liczbe trafien jesli beczka zostala zniszczona, w przeciwnym razie -1
	 */
	public int OnHit(vec3 pos) 
	{
		// Calls one to four return -1. The fifth call and every later one hide the barrel and
		// return the count: 5, then 6, and so on.
		m_iHit++;
		if(m_iHit >= 5)
		{
			EnableRendering(false);
			return m_iHit;
		}
		
		return -1;
	}
	
	int m_iHit =0;
	
}
