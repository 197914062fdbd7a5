/*
 * Drives the muzzle-flash sprite on the HUD and the gun sound. OnActivateLevel creates the
 * 200×200, five-frame sprite hidden and loads the sound. Fire shows and animates the sprite, or
 * hides it, and plays the sound only when turning it on. OnRender draws the sprite with blending
 * each frame. Fire, OnRender and OnDestroy all use objects that OnActivateLevel creates, so it
 * must run before them.
 */
package SyvaRa.GameSDK;

import SyvaRa.GameApp.AudioClip;
import SyvaRa.GameApp.GameApp;
import SyvaRa.math.mat4;
import SyvaRa.math.vec3;
import SyvaRa.scene.Billboard;
import SyvaRa.scene.CMagMeshObject;
import SyvaRa.scene.Sprite;

import javax.microedition.khronos.opengles.GL10;

public class CWeapons extends CMagMeshObject 
{
	CMagMeshObject m_Mesh_mp40=null;
	Billboard m_BFire1=null;
	Sprite m_Hud_Fire=null;

	@Override
	public void OnDestroy()
	{
		m_Sound_mp40.release();
	}
	
	/**
	 * Its default of (122,127) matches the position that OnActivateLevel gives the sprite.
	 */
	public vec3 m_GunFirePos = new vec3(122,127,0);
	
	@Override
	public void OnActivate() 
	{

	}
	
	public void Fire(boolean bSet) 
	{
		m_Hud_Fire.EnableRendering(bSet);
		m_Hud_Fire.PlayAnim(bSet);
		
		if ( bSet == true ) 
			m_Sound_mp40.play();
	}

	
	void SetDir(vec3 d) 
	{
	}
	
	@Override
	public void OnActivateLevel() 
	{
		m_Hud_Fire = new Sprite();
		m_Hud_Fire.Init(200, 200);
		
		m_Hud_Fire.AddFrame("fire1", 0.1f);
		m_Hud_Fire.AddFrame("fire2", 0.1f);
		m_Hud_Fire.AddFrame("fire3", 0.1f);
		m_Hud_Fire.AddFrame("fire4", 0.1f);
		m_Hud_Fire.AddFrame("fire5", 0.1f);
		
		m_Hud_Fire.SetPosition(122, 127);
		
		m_Hud_Fire.EnableRendering(false);

		m_Sound_mp40 = GameApp.GetApp().GetAudioManager().LoadSound("mp40sound1");
	}
	
	private mat4 totalM1 = new mat4(), totalM2 = new mat4(), totalM3 = new mat4();
	vec3 pos1=new vec3();
	vec3 posoffset=new vec3();
	
	@Override
	public void OnUpdate(float fDeltaTime) 
	{
	}
	
	
	AudioClip m_Sound_mp40;
	
	@Override
	public void OnRender(float fDeltaTime)
	{
		// The sprite is offset 100 up and left of the gun point; the default gives (22,27).
		m_Hud_Fire.SetPosition(m_GunFirePos.x - 100, m_GunFirePos.y - 100);
		
		// alpha test and additive blending (GL_ONE, GL_ONE) for the muzzle flash
		GameApp.GetApp().GetGL11().glEnable(GL10.GL_ALPHA_TEST);
		GameApp.GetApp().GetGL11().glEnable(GL10.GL_BLEND);
		GameApp.GetApp().GetGL11().glBlendFunc(GL10.GL_ONE, GL10.GL_ONE);
		
		m_Hud_Fire.Render();
		
		// Both states are turned off again so that later draws are not blended.
		GameApp.GetApp().GetGL11().glDisable(GL10.GL_ALPHA_TEST);
		GameApp.GetApp().GetGL11().glDisable(GL10.GL_BLEND);
	}
}
