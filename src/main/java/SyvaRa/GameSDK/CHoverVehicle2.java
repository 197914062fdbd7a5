/*
 * Runs the player's hover vehicle. OnActivate registers it as the player, builds the shared rocket
 * mesh and the chase camera, and creates m_Hovers; OnActivateLevel then fills m_Hovers, so
 * OnActivate has to run first. OnActivateLevel also loads the body mesh and engine glow billboards
 * for the selected vehicle, creates the HUD, pauses the game and starts looping music when sound
 * is on. Each OnUpdate steers the homing rocket, maps device tilt to angular thrust while
 * unpaused, places the engine glows, moves the rocket and widens the camera view with speed. Fire
 * picks the rocket's target from m_Hovers; key events drive thrust and the back key returns to the
 * menu.
 */
package SyvaRa.GameSDK;

import SyvaRa.GameApp.AudioClip;
import SyvaRa.GameApp.CHoverCamera;
import SyvaRa.GameApp.GameApp;
import SyvaRa.GameApp.NumericSprite;
import SyvaRa.GameApp.SoundPoolSoundManager;
import SyvaRa.SpeedForge.GameMain;
import SyvaRa.math.mat4;
import SyvaRa.math.vec2;
import SyvaRa.math.vec3;
import SyvaRa.physics.LineSegContact;
import SyvaRa.scene.Billboard;
import SyvaRa.scene.CMagMeshObject;

import android.media.SoundPool;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Vector;

public class CHoverVehicle2 extends CBaseHover
{
	private static final String TAG = "CHoverVehicle2";
	
	float fX;
	float fY;
	float fZ;
	
	SoundPoolSoundManager m_SoundPoolSoundManager;
	int m_iSndIdBackround;
	int m_iSndIdEngine;
	int m_iSourceIdEngine;
	private SoundPool soundPool;
	
	/**
	 * Looping background track, loaded only with sound enabled; every path that stops it also sets
	 * it to null, so later stop paths skip it.
	 */
	AudioClip m_Sound_Tlo = null;
	AudioClip m_Sound_silniki = null;
	/**
	 * Stays null when sound is disabled, which is why play and stop are guarded by null checks.
	 */
	AudioClip m_Sound_Explode = null;
	public int SOUND_ENGINE = 1;

	CHoverCamera m_cam;
	/**
	 * Hover the rocket is homing on; Fire sets it when a hover lies inside the aim cone, and
	 * OnUpdate clears it on a hit.
	 */
	CBaseHover m_Target = null;
	/**
	 * Holds every scene mesh that casts to CBaseHover, which can include this vehicle itself; Fire
	 * skips that entry by identity.
	 */
	Vector<CBaseHover> m_Hovers;
	CHUD m_pHud = null;
	
	/**
	 * Which glows get used depends on the selected vehicle: value 0 uses all four, 1 only
	 * bEngine1, and 2 bEngine1 and bEngine2.
	 */
	Billboard bEngine1 = null;
	Billboard bEngine2 = null;
	Billboard bEngine3 = null;
	Billboard bEngine4 = null;
	
	/**
	 * The single rocket object, reused for every shot; Fire repositions and re-aims it at launch.
	 */
	CMagMeshObject m_pRocketMesh1 = null;
	CMagMeshObject m_pRocketMesh2 = null;
	CMagMeshObject m_pRocketMesh3 = null;
	NumericSprite mSpritePosition = null;
	
	@Override
	public void OnDestroy()
	{
		if(m_Sound_Tlo != null) {
			m_Sound_Tlo.stop();
			m_Sound_Tlo = null;
		}
		
		if(m_Sound_Explode != null) {
			m_Sound_Explode.stop();
		}
	}
	/**
	 * Registers this object with the app, loads the rocket mesh into the scene, and makes a
	 * horizontal chase camera that observes this vehicle; OnUpdate and the collision handlers rely
	 * on m_cam being set here.
	 */
	@Override
	public void OnActivate()
	{
		super.OnActivate();
		GameApp.GetApp().SetPlayerObject(this);
		GameApp.GetApp().SetHoverVehicle(this);
		
		m_Hovers = new Vector<CBaseHover> ();
		
		m_pRocketMesh1 = new CMagMeshObject();
		
		m_pRocketMesh1.LoadMesh("rakieta.3DM");
		
		GameApp.GetApp().CreateObject(m_pRocketMesh1);
		
		m_iTrianglesPerFrame = 10;
		m_lastCollisionTriangle.tri_id = -1;
		
		m_cam = new CHoverCamera();
		m_cam.ReadSettings("ustawienia.cfg");
		m_cam.SetObserved( this );
		m_cam.m_bUseHorizontalCamera = true;
		GetApp().SetActiveCamera( m_cam );
	
		m_angularThrustFactor = 0.0f;
		
		targetFPS = 15;
	}
	
	/**
	 * Loads the body for selected vehicle 0, 1 or 2; any other value loads no mesh, leaving
	 * m_pMeshStatic null.
	 */
	@Override
	public void OnActivateLevel()
	{
		super.OnActivateLevel();
		
		m_pMeshStatic = null;
		if( GameApp.GetApp().GetSettings().GetSelectedVehicle() == 0 )
		{
			LoadMesh("latacz02.3DM");
		}
		else if( GameApp.GetApp().GetSettings().GetSelectedVehicle() == 1 )
		{
			LoadMesh("latacz03.3DM");
		}
		else if( GameApp.GetApp().GetSettings().GetSelectedVehicle() == 2 )
		{
			LoadMesh("latacz.3dm");
		}
		m_vLastSectorPos = GetPosition();
		
		
		// The glows start hidden with distance testing off; UpdateEngines enables rendering only
		// on those the current vehicle uses, so the rest stay hidden.
		bEngine1 = new Billboard();
		bEngine1.AddFrame("fx01.png", 0.05f);
		
		bEngine1.SetPosition(0.0f, 0.0f, 0.0f);
		
	
		bEngine1.SetScale(20.0f,20.0f);
		GameApp.GetApp().AddBillboard( bEngine1 );
		
		bEngine1.EnableRendering( false );
		bEngine1.EnableTestDistance(false);
		
		bEngine2 = new Billboard();
		bEngine2.AddFrame("fx01.png", 0.05f);
		
		bEngine2.SetPosition(0.0f, 0.0f, 0.0f);
		
	
		bEngine2.SetScale(20.0f,20.0f);
		GameApp.GetApp().AddBillboard( bEngine2 );
		
		bEngine2.EnableRendering( false );
		bEngine2.EnableTestDistance(false);
		
		bEngine3 = new Billboard();
		bEngine3.AddFrame("fx01.png", 0.05f);
		
		bEngine3.SetPosition(0.0f, 0.0f, 0.0f);
		
	
		bEngine3.SetScale(20.0f,20.0f);
		GameApp.GetApp().AddBillboard( bEngine3 );
		
		bEngine3.EnableRendering( false );
		bEngine3.EnableTestDistance(false);
		
		bEngine4 = new Billboard();
		bEngine4.AddFrame("fx01.png", 0.05f);
		
		bEngine4.SetPosition(0.0f, 0.0f, 0.0f);
		
	
		bEngine4.SetScale(20.0f,20.0f);
		GameApp.GetApp().AddBillboard( bEngine4 );
		
		bEngine4.EnableRendering( false );
		bEngine4.EnableTestDistance(false);
		
		
		// GetHUD hands this out, and OnWrongWay needs it to exist.
		m_pHud = new CHUD();
		m_pHud.OnActivate();
		GameApp.GetApp().CreateObject( m_pHud );
		
		// While paused, OnUpdate ignores tilt and both key handlers ignore the centre key.
		GameApp.GetApp().SetGamePaused( true );
		
		Vector<CMagMeshObject> vMeshes = new Vector<CMagMeshObject>();
		GameApp.GetApp().GetMeshsList(vMeshes); // zwraca liste wszystkich obiektow CMagMeshObject
		// The cast throws for meshes that are not hovers; the catch skips them, so only hovers are
		// collected.
		for(int mei=0;mei<vMeshes.size();mei++)
		{
		   CBaseHover pObj = null;
		   try {
		          pObj = (CBaseHover)vMeshes.get(mei);
		   } catch (Exception e)
		   {
			   continue;
		   }
		   m_Hovers.add(pObj);
		}
		
		// With sound off, neither clip is loaded and both references stay null.
		if (GameApp.GetApp().GetSettings().GetSoundEnabled())
		{
			m_Sound_Explode = GameApp.GetAudioManager().LoadSound("explode3");
			
			m_Sound_Tlo = GameApp.GetAudioManager().LoadSound("race1");
			m_Sound_Tlo.loop();
		}
	}
	
	public CHUD GetHUD()
	{
		return m_pHud;
	}

	/**
	 * Example: fMin 2, fMax 6 and r 0.5 give 4 * 0.5 + 2 = 4.
	 */
	float getRandomMinMax(float fMin, float fMax)
	  {
	    // Math.random() is already in [0,1), so the result lies between fMin and fMax.
	    float r = (float) Math.random();
	    return (fMax - fMin) * r + fMin;
	  }
	


	/**
	 * Local offset of one engine, reused for each engine and turned into a world point through tm.
	 */
	vec3 m_vEnginePoints = new vec3();
	float m_engineSize = 15.0f;
	float engineBrightness = 1.0f;
	vec3 toTarget = new vec3();
	float maxSpeed = 3000.0f;
	float acc = 500.0f;

	/**
	 * Brightness is 0.7 + 0.2 * thrust, so 0.7 idle and 0.9 at full thrust. Size is 15 * (1 + 0.5
	 * * thrust), so 15 idle and 22.5 at thrust 1.
	 */
	void UpdateEngines()
	{
		// Current world transform, so the engine offsets follow the vehicle's position and
		// rotation.
		GetTotalTransformMatrix(tm);
		engineBrightness = 0.0f;
		engineBrightness += 0.7 + m_thrustFactor * 0.2;

		size.x = m_engineSize * ( 1.0f + m_thrustFactor * 0.5f );
		size.y = m_engineSize * ( 1.0f + m_thrustFactor * 0.5f );

		// Vehicle 2 has two engines mirrored at x = -9 and x = 9.
		if (GameApp.GetApp().GetSettings().GetSelectedVehicle() == 2)
		{

			m_vEnginePoints.x = -9.0f;
			m_vEnginePoints.y = 3.5f;
			m_vEnginePoints.z = 9.0f;
		
			tm.Mul(m_vEnginePoints, pos );

			if( bEngine1 != null )
			{
				bEngine1.SetPosition(pos);
				bEngine1.SetBrightness(engineBrightness);
				bEngine1.SetScale(size.x,size.y);	
				bEngine1.EnableRendering( true );
			}
			
			m_vEnginePoints.x = 9.0f;
			m_vEnginePoints.y = 3.5f;
			m_vEnginePoints.z = 9.0f;
		
			tm.Mul(m_vEnginePoints, pos );

			if( bEngine2 != null )
			{
				bEngine2.SetPosition(pos);
				bEngine2.SetBrightness(engineBrightness);
				bEngine2.SetScale(size.x,size.y);	
				bEngine2.EnableRendering( true );
			}
		}
		
		// Vehicle 1 has one engine on the centre line.
		if (GameApp.GetApp().GetSettings().GetSelectedVehicle() == 1)
		{

			m_vEnginePoints.x = 0.0f;
			m_vEnginePoints.y = 3.5f;
			m_vEnginePoints.z = 9.0f;
		
			tm.Mul(m_vEnginePoints, pos );

			if( bEngine1 != null )
			{
				bEngine1.SetPosition(pos);
				bEngine1.SetBrightness(engineBrightness);
				bEngine1.SetScale(size.x,size.y);	
				bEngine1.EnableRendering( true );
			}
		}

		// Vehicle 0 has an outer pair and an inner pair of engines, with slightly uneven x
		// offsets.
		if (GameApp.GetApp().GetSettings().GetSelectedVehicle() == 0)
		{

		m_vEnginePoints.x = -12.0f;
		m_vEnginePoints.y = 5.0f;
		m_vEnginePoints.z = 9.0f;
		
		tm.Mul( m_vEnginePoints, pos );

		if( bEngine1 != null )
		{
			bEngine1.SetPosition(pos);
			bEngine1.SetBrightness(engineBrightness);
			bEngine1.SetScale(size.x,size.y);	
			bEngine1.EnableRendering( true );
		}
		
		m_vEnginePoints.x = 13.0f;
		m_vEnginePoints.y = 5.0f;
		m_vEnginePoints.z = 9.0f;
		
		tm.Mul( m_vEnginePoints, pos );

		if( bEngine2 != null )
		{
			bEngine2.SetPosition(pos);
			bEngine2.SetBrightness(engineBrightness);
			bEngine2.SetScale(size.x,size.y);
			bEngine2.EnableRendering( true );
		}
		
		
		
		m_vEnginePoints.x = -4.0f;
		m_vEnginePoints.y = 2.5f;
		m_vEnginePoints.z = 9.0f;
		
		tm.Mul( m_vEnginePoints, pos );
		
		if( bEngine3 != null )
		{
			bEngine3.SetPosition(pos);
			bEngine3.SetBrightness(engineBrightness);
			bEngine3.SetScale(size.x,size.y);
			bEngine3.EnableRendering( true );	
			
		}
		
		
		m_vEnginePoints.x = 5.0f;
		m_vEnginePoints.y = 2.5f;
		m_vEnginePoints.z = 9.0f;
		
		tm.Mul( m_vEnginePoints, pos );
		if( bEngine4 != null )
		{
			bEngine4.SetPosition(pos);
			bEngine4.SetBrightness(engineBrightness);
			bEngine4.SetScale(size.x,size.y);
			bEngine4.EnableRendering( true );
		}
		}
	}
	
	/**
	 * Homing runs before the tilt input, and the engine glows are placed after base physics has
	 * moved the vehicle this frame.
	 */
	@Override
	public void OnUpdate( float TimeScale )
	{
				
		super.OnUpdate(TimeScale);
		
		
		
		if( m_Target != null )
		{
			// The gain is scaled by 1 - (speed/maxSpeed)^2. At 1500 that is 0.75, adding 375 *
			// TimeScale; it is zero at 3000 and negative above, so the speed settles at maxSpeed.
			float speed = m_pRocketMesh1.GetSpeedValue();
			float res = speed / maxSpeed;
			res = res * res;
			res = 1.0f - res;
			speed += acc * res * TimeScale;
			m_pRocketMesh1.SetSpeedValue(speed);
			// The rocket is re-aimed at the target's current position every frame, which is what
			// makes it home.
			m_Target.GetPosition().Sub( m_pRocketMesh1.GetPosition(), rocketDir);
			m_pRocketMesh1.SetDirectionFromVec(rocketDir);
			
			// A hit needs squared distance below 2 * sizeX^2, that is distance below sizeX *
			// 1.414; sizeX 10 gives a threshold of 200, about 14.1 units.
			float radiusSQ = m_Target.GetPhysicParams().sizeX;
			radiusSQ = radiusSQ * radiusSQ * 2.0f;
			
			vec3 vPos = m_Target.GetPosition();
			vec3 rPos = m_pRocketMesh1.GetPosition();
			
			vPos.Sub( rPos, toTarget );
			float  dist = toTarget.Dot(toTarget);
			if( dist < radiusSQ)
			{
				m_Target.OnRocketCollision();
				
				GameApp.GetApp().GetActivateLevel().GetRocketMgr().Wybuch(m_Target.GetPosition());
				
				// With no target, the homing block is skipped and the rocket moves on through
				// UpdatePhysictest without steering.
				m_Target = null;
			}
			
		}
		
		
		if( ! GameApp.GetApp().GetGamePaused() )
		{
			float m_maxAngle = 45.0f;
			// The tilt is divided by -45 and clamped to [-1, 1]; tilt 22.5 gives -0.5, and tilt
			// -90 gives 2, clamped to 1.
			float accValue = GetApp().GetAccAngle() / (-m_maxAngle);

		
			if (accValue < 0.0)
				accValue = (float)Math.max(accValue, -1.0);
			else
				accValue = (float)Math.min(accValue, 1.0);

			SetAngulatThrustFactor( accValue );
		}
		
		
		
		 UpdateEngines();
		 
		 if( m_pRocketMesh1 != null )
			 m_pRocketMesh1.UpdatePhysictest(TimeScale);
		 
		 // FOV is 60 plus speed / 20, capped at 130; speed 400 gives 80, and any speed of 1400 or
		 // more gives 130.
		 float fov = 60.0f;
		 float immersion = m_vLinearVelocity.Length()/20.0f ;
		 
		 fov = Math.min(fov + immersion, 130);
		 m_cam.SetFOV(fov);
	}
	
	
	@Override
	public void UpdateStep(float dt)
	{
		super.UpdateStep(dt);
	}
	@Override
	int moveUp (){m_forwardThrust = true; return 0;}

@Override
int moveDown (){m_reverseThrust = true;return 0;}

@Override
int moveLeft (){m_leftThrust = true;return 0;}

@Override
int moveRight (){m_rightThrust = true;return 0;} 

/**
 * The centre key drives SetThrustFactor through onKeyDown and onKeyUp, and OnUpdate feeds tilt
 * into SetAngulatThrustFactor.
 */
@Override
int SetThrustFactor (float f){m_thrustFactor = f;return 0;}

@Override
int SetAngulatThrustFactor (float f){m_angularThrustFactor = f;return 0;}

/**
 * Vibrates and plays the explosion after base handling, each only when its setting is on.
 */
@Override
void OnRocketCollision()
{
	
	super.OnRocketCollision();
	
	if( GameApp.GetApp().GetSettings().GetVibrations() )
	     GameMain.EnableVibrator(true);
	 if( GameApp.GetApp().GetSettings().GetSoundEnabled() )
         if(m_Sound_Explode != null) 
			m_Sound_Explode.play();
	  
}

	
	int GotoMainMenu()
	{
		return 0;
	}

	/**
	 * Scratch storage UpdateEngines reuses every frame.
	 */
	vec3 pos = new vec3();

	mat4 tm = new mat4();
	vec2 size = new vec2();
	
	public void PrepareMeshesForRender()
	{
	}
	
	/**
	 * The back key stops both clips and loads the menu level regardless of pause. The centre key
	 * gives full thrust while held, and onKeyUp sets it back to 0.
	 */
	@Override
	public void onKeyDown(int keyCode, KeyEvent msg)   
	{
		if( keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(m_Sound_Tlo != null) {
				m_Sound_Tlo.stop();
				m_Sound_Tlo = null;
			}
		
			if(m_Sound_Explode != null) {
				m_Sound_Explode.stop();
			}
			
			
			GetApp().SetLevelBackground( "tytul" );
			GetApp().LoadLevel("menuh.lev");
		}
		
		if( ! GameApp.GetApp().GetGamePaused()  )
		{
			if( keyCode == KeyEvent.KEYCODE_DPAD_CENTER )
			{
				SetThrustFactor(1.0f);
				
				if (GameApp.GetApp().GetSettings().GetSoundEnabled())
				{
				
				}
				
			}
		}
	}
	
	@Override
	public void onKeyUp(int keyCode, KeyEvent msg)   
	{ 
		if( ! GameApp.GetApp().GetGamePaused()  )
		{
			if( keyCode == KeyEvent.KEYCODE_DPAD_CENTER )
			{
				SetThrustFactor(0.0f);
				if (GameApp.GetApp().GetSettings().GetSoundEnabled())
				{
				
				}
			}
		}
	}
	
	/**
	 * Each shot starts 1.1 * sizeX to the right or left along world x, switching sides every time.
	 * Among other hovers within 1000 units, the one with the highest cosine between the unit
	 * vector to it and the rocket's heading is kept. It becomes the target only if that cosine
	 * exceeds 0.85, about 31.8 degrees off the nose; with sizeX 10 the launch offset is 11.
	 */
	public void Fire()
	{
		if( m_numRockets > 0 )
		{
			// A copy: GetPosition hands out the vector the physics moves the hover with.
			vec3 pos = new vec3(GetPosition());
			if( GetRocketFromRight() )
			{
				pos.x += GetPhysicParams().sizeX*1.1f;
			}
			else
			{
				pos.x += -GetPhysicParams().sizeX*1.1f;
			}
		
		    SetRocketFromRight( !GetRocketFromRight() );
		
		    m_pRocketMesh1.SetPosition(pos);
		    m_pRocketMesh1.SetDirectionFromVec(GetDirection());
			
			CBaseHover pHover = null;
			m_Target = null;
			bestCosAng = 0.0f;
			for(int i=0;i<m_Hovers.size();i++)
			{
				if( m_Hovers.get(i) != this )
				{
					 m_Hovers.get(i).GetPosition().Sub( m_pRocketMesh1.GetPosition(), toHover);
					
					 float len1 = toHover.Length();
					 if( len1 > 1000 )
						 continue;
					 toHover.Div(len1, toHover1);
					
					float cosAng = toHover1.Dot( m_pRocketMesh1.GetDirection());
					 // Hovers behind the rocket are skipped.
					 if(cosAng < 0.0f)
						 continue;
				    if(cosAng > bestCosAng)
				    {
				    	pHover = m_Hovers.get(i);
				    	bestCosAng = cosAng;
				    }
				}
			}
			
			if(bestCosAng > 0.85f)
			{
				m_Target = pHover;
				
			}
			
		    
		    if( m_Target != null )
		    {
		    	m_Target.GetPosition().Sub( m_pRocketMesh1.GetPosition(), rocketDir);
		    	m_pRocketMesh1.SetDirectionFromVec(rocketDir);
		    	// Either way, the rocket launches at this vehicle's current speed, and OnUpdate
		    	// then accelerates it only while it has a target.
		    	vLinearVelocity = GetLinearVelocity();
		    	m_pRocketMesh1.SetSpeedValue(vLinearVelocity.Length());
		    }
		    else
		    {
		    	m_pRocketMesh1.SetDirectionFromVec(GetDirection());
		    	vLinearVelocity = GetLinearVelocity();
		    	m_pRocketMesh1.SetSpeedValue(vLinearVelocity.Length());
		    }
		    
			// One rocket is used per shot; with none left Fire does nothing.
			m_numRockets--;
		}
	}
	
	/**
	 * Mine launch goes to the level's rocket manager with type 1, using up one mine.
	 */
	public void FireMine()
	{
		if( m_numMines > 0 ) 
		{
			GameApp.GetApp().GetActivateLevel().GetRocketMgr().Fire(this,1);
			m_numMines--;
		}
	}
	
		/**
		 * The overlap is 2 * own sizeX minus the distance between centres, and shake is 0.8 *
		 * depth + 0.8; depth 1 gives 1.6, and depths of 0.05 or less neither shake nor vibrate.
		 */
		@Override
		void OnVehicleCollision(final CBaseHover object)
		{
			vec3 pos = object.GetPosition();
			m_vPosition.Sub( pos, diff);
			float dist = diff.Length();
			diff.Div(dist, diff1);
			float depth = 2.0f * m_physicParams.sizeX - dist;
			
			super.OnVehicleCollision(object);
			
			if( depth > 0.05f)
			{
				m_cam.StartShake( 0.8f * depth + 0.8f);
				if( GameApp.GetApp().GetSettings().GetVibrations() )
					GameMain.EnableVibrator(true);
			}
		}
		
		/**
		 * Scratch vectors for collision and targeting math.
		 */
		vec3 diff = new vec3();
		vec3 diff1 = new vec3();
		vec3 toHover = new vec3();    // test zwrotu rakiety do samochodu
		vec3 toHover1 = new vec3();
		vec3 vLinearVelocity = new vec3();
		
		vec3 rocketDir = new vec3();
		float bestCosAng = 0.0f;
		
		/**
		 * Relies on OnActivateLevel having created the HUD.
		 */
		void OnWrongWay()
		{
			
	       GetHUD().WrongWay();
	       
		}

		/**
		 * Any contact vibrates when vibrations are enabled, but shake uses only the first contact;
		 * depth 0.5 gives 0.5 * 0.8 + 0.8 = 1.2.
		 */
		@Override
		void OnBarrierCollision(ArrayList<LineSegContact> contacts, vec3 position)
		  {
			super.OnBarrierCollision(contacts, position);
		  	
			
		  	if( contacts.size() > 0 )
		  	{ 
		  		if( GameApp.GetApp().GetSettings().GetVibrations() )
			     GameMain.EnableVibrator(true);
		  		
		  		if(contacts.get(0).depth > 0.05f)
		  		{
		  		   m_cam.StartShake( contacts.get(0).depth * 0.8f + 0.8f );
		  		}
		  	}
		  }

		public void EndRace()
		{
			if (GameApp.GetApp().GetSettings().GetSoundEnabled())
			{
			
			}
		}

		/**
		 * Nulling the reference makes later stop calls in OnDestroy and onKeyDown skip the track.
		 */
		public void StopMusic()
		{
			if(m_Sound_Tlo != null) {
				m_Sound_Tlo.stop();
				m_Sound_Tlo = null;
			}
		}
}
