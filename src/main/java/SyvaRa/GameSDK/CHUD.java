/*
 * Runs the in-race heads-up display. OnActivate builds every sprite, registers it with the app and
 * hides most of them, and it must run before OnRender, which draws the loaded mesh. Each OnUpdate
 * keeps the weapon buttons in step with the vehicle's ammo, refreshes the position, lap and
 * race-clock text, and runs the timers that hide the countdown, wrong-way and last-lap banners.
 * EndRace records results and shows the result panel, and HideEndRace undoes that. Touches are
 * recorded as press flags on ACTION_DOWN and acted on at ACTION_UP.
 */
package SyvaRa.GameSDK;

import SyvaRa.GameApp.CSettings;
import SyvaRa.GameApp.GameApp;
import SyvaRa.scene.CMagMeshObject;
import SyvaRa.scene.Sprite;

import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class CHUD extends CMagMeshObject
{
	private static final String TAG = "CHUD";
	/**
	 * Loaded in OnActivate and drawn each frame by OnRender, so it is null until activation.
	 */
	CMagMeshObject m_Mesh;
	Sprite m_Hud_3 = null;
	Sprite m_Hud_2 = null;
	Sprite m_Hud_1 = null;
	Sprite m_Hud_GO = null;
	Sprite m_Hud_wrongway = null;
	Sprite m_Hud_lastlap = null;
	Sprite m_Fire_pressed = null;
	Sprite m_Mine_pressed = null;
	Sprite m_Hud_text_lap = null;
	Sprite m_Hud_text_pos = null;
	Sprite m_Hud_text_BestLapTime = null;
	Sprite m_Hud_text_RaceTime = null;
	Sprite m_Hud_text_Pos = null;
	Sprite m_Hud_Time = null;
	Sprite m_Hud_TabelaWynikow = null;
	Sprite m_ButtonRestart = null;
	Sprite m_ButtonMainMenu = null;
	/**
	 * Adds up frame time only while m_bTimerGO is set (by SetState(0)), and goes back to zero once
	 * it passes 2 seconds.
	 */
	float m_fTimerGO = 0.0f;
	/**
	 * Adds up across WrongWay calls and is reset only after it passes 2, so the banner appears
	 * only after more than 2 seconds of accumulated wrong-way frames.
	 */
	float m_fTimerWrongWay = 0.0f;
	boolean m_bTimerGO = false;
	
	/**
	 * Set once the wrong-way banner is shown, and cleared by OnUpdate once m_fTimerHideWrongWay
	 * passes 2 seconds.
	 */
	boolean m_bHideWrongWay = false;
	float m_fTimerHideWrongWay = 0.0f;
	
	
	/**
	 * Once true, the last-lap banner is not shown again, and nothing in this class sets it back to
	 * false.
	 */
	boolean m_bHideLastLap = false;
	float m_fTimerLastLap = 0.0f;
	
	/**
	 * GetFormatedTimeString returns the same result array on every call, so each caller copies it
	 * into a new String before formatting again.
	 */
	String sCurTime = new String();
	char	result[] = new char[8];
	/**
	 * The four press flags are set on ACTION_DOWN when the touch lands on a control, and cleared
	 * on ACTION_UP when that control's action runs.
	 */
	boolean m_bFire_pressed = false;
	boolean m_bMine_pressed = false;
	
	boolean m_bRestart_pressed = false;
	boolean m_bMainMenu_pressed = false;

	@Override
	public void OnActivate()
	{
		m_Mesh = new CMagMeshObject();
		m_Mesh.LoadMesh("hud.3DM");
		
		
		
		// The four countdown images share one position, and SetState shows at most one of them at
		// a time.
		m_Hud_3 = new Sprite();
		m_Hud_3.Init(128, 128);
		m_Hud_3.AddFrame("start3", 1);
		m_Hud_3.SetPosition(180, 15);
		GameApp.GetApp().AddSprite(m_Hud_3);
		m_Hud_3.EnableRendering(false);
		
		m_Hud_2 = new Sprite();
		m_Hud_2.Init(128, 128);
		m_Hud_2.AddFrame("start2", 1);
		m_Hud_2.SetPosition(180, 15);
		GameApp.GetApp().AddSprite(m_Hud_2);
		m_Hud_2.EnableRendering(false);
		
		m_Hud_1 = new Sprite();
		m_Hud_1.Init(128, 128);
		m_Hud_1.AddFrame("start1", 1);
		m_Hud_1.SetPosition(180, 15);
		GameApp.GetApp().AddSprite(m_Hud_1);
		m_Hud_1.EnableRendering(false);
		
		m_Hud_GO = new Sprite();
		m_Hud_GO.Init(128, 128);
		m_Hud_GO.AddFrame("startgo", 1);
		m_Hud_GO.SetPosition(180, 15);
		GameApp.GetApp().AddSprite(m_Hud_GO);
		m_Hud_GO.EnableRendering(false);
		
		m_Hud_wrongway = new Sprite();
		m_Hud_wrongway.Init(128, 128);
		m_Hud_wrongway.AddFrame("wrongway", 1);
		m_Hud_wrongway.SetPosition(180, 15);
		GameApp.GetApp().AddSprite(m_Hud_wrongway);
		m_Hud_wrongway.EnableRendering(false);
		
		m_Fire_pressed = new Sprite();
		m_Fire_pressed.Init(64, 64);
		m_Fire_pressed.AddFrame("fire_pressed",1);
		m_Fire_pressed.SetPosition(385, 55);
		GameApp.GetApp().AddSprite(m_Fire_pressed);
		m_Fire_pressed.EnableRendering(false);
		
		m_Mine_pressed = new Sprite();
		m_Mine_pressed.Init(64, 64);
		m_Mine_pressed.AddFrame("mina_released",1);
		m_Mine_pressed.SetPosition(385, 122);
		GameApp.GetApp().AddSprite(m_Mine_pressed);
		m_Mine_pressed.EnableRendering(false);
		
		m_Hud_lastlap = new Sprite();
		m_Hud_lastlap.Init(135, 135);
		m_Hud_lastlap.AddFrame("lastlap", 1);
		m_Hud_lastlap.SetPosition(180, 15);
		GameApp.GetApp().AddSprite(m_Hud_lastlap);
		m_Hud_lastlap.EnableRendering(false);
		
		// The position and lap counters are the only text sprites left visible from the start,
		// because InitText/SetValue sprites are not hidden here.
		m_Hud_text_pos = new Sprite();
		m_Hud_text_pos.InitText(18, 255, 255, 255, 255);
		m_Hud_text_pos.SetValue(1, 95, 295);
		GameApp.GetApp().AddSprite(m_Hud_text_pos);
		
		m_Hud_text_lap = new Sprite();
		m_Hud_text_lap.InitText(18, 255, 255, 255, 255);
		m_Hud_text_lap.SetValue(1, 410, 295);
		GameApp.GetApp().AddSprite(m_Hud_text_lap);
		
		m_Hud_TabelaWynikow = new Sprite();
		m_Hud_TabelaWynikow.Init(400, 200);
		m_Hud_TabelaWynikow.AddFrame("race_info", 1);
		m_Hud_TabelaWynikow.SetPosition(50, 10);
		GameApp.GetApp().AddSprite(m_Hud_TabelaWynikow);
		m_Hud_TabelaWynikow.EnableRendering(false);
		m_Hud_TabelaWynikow.SetBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		m_Hud_text_BestLapTime = new Sprite();
		m_Hud_text_BestLapTime.InitFont(8, 8);
		m_Hud_text_BestLapTime.SetText("00:00:00", 295, 120);
		m_Hud_text_BestLapTime.SetBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		GameApp.GetApp().AddSprite(m_Hud_text_BestLapTime);
		m_Hud_text_BestLapTime.EnableRendering(false);
		
		m_Hud_text_RaceTime = new Sprite();
		m_Hud_text_RaceTime.InitFont(8, 8);
		m_Hud_text_RaceTime.SetText("00:00:00", 390, 120);
		m_Hud_text_RaceTime.SetBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		GameApp.GetApp().AddSprite(m_Hud_text_RaceTime);
		m_Hud_text_RaceTime.EnableRendering(false);
		
		m_Hud_text_Pos = new Sprite();
		m_Hud_text_Pos.InitFont(8, 8);
		m_Hud_text_Pos.SetText("2", 110, 120);
		m_Hud_text_Pos.SetBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		GameApp.GetApp().AddSprite(m_Hud_text_Pos);
		m_Hud_text_Pos.EnableRendering(false);
		
		
		m_Hud_Time = new Sprite();
		m_Hud_Time.InitFont(8, 8);
		m_Hud_Time.SetText("123", 100, 100);
		m_Hud_Time.SetBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		GameApp.GetApp().AddSprite(m_Hud_Time);
		m_Hud_Time.EnableRendering(true);
		
		
		// Both end-of-race buttons start with update off; EndRace turns it on and HideEndRace
		// turns it off again.
		m_ButtonRestart = new Sprite();
		m_ButtonRestart.Init(120, 35);
		m_ButtonRestart.AddFrame("green", 1);
		m_ButtonRestart.SetPosition(50, 155);
		m_ButtonRestart.EnableRendering(false);
		m_ButtonRestart.EnableUpdate(false);
		GameApp.GetApp().AddSprite(m_ButtonRestart);
	
		m_ButtonMainMenu = new Sprite();
		m_ButtonMainMenu.Init(120, 35);
		m_ButtonMainMenu.AddFrame("green", 1);
		m_ButtonMainMenu.SetPosition(340, 155);
		m_ButtonMainMenu.EnableRendering(false);
		m_ButtonMainMenu.EnableUpdate(false);
		GameApp.GetApp().AddSprite(m_ButtonMainMenu);
	}
	
	/**
	 * Hides only the countdown images; the wrong-way and last-lap banners keep their own timers.
	 */
	public void HideAll()
	{
		m_Hud_3.EnableRendering(false);
		m_Hud_2.EnableRendering(false);
		m_Hud_1.EnableRendering(false);
		m_Hud_GO.EnableRendering(false);
	}
	
	/**
	 * Draws the HUD mesh as a flat overlay. Depth test and culling are turned off so the scene
	 * cannot hide it, and glScalef(1,1,0) flattens z. The state is then restored, because
	 * otherwise the next 3D frame would draw without depth testing and with blending on.
	 */
	@Override
	public void OnRender(float dt)
	{
		GameApp.GetApp().SwitchToOrtho2D();
		
		GL11 gl = GameApp.GetApp().GetGL11();
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glDisable(GL10.GL_CULL_FACE);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glTranslatef(0,0, 0);

		gl.glScalef(1,1,0);
		m_Mesh.GetStaticMesh().RenderGL11();
		
		
		
		GameApp.GetApp().SwitchBackToPerspevtive();		
		GameApp.GetApp().GetGL11().glEnable(GL10.GL_DEPTH_TEST);
		GameApp.GetApp().GetGL11().glEnable(GL10.GL_CULL_FACE);
		GameApp.GetApp().GetGL11().glDisable(GL10.GL_BLEND);
	}
	
	/**
	 * The weapon sprites are shown only while the vehicle has ammo; EndRace sets both counts to
	 * zero, so they hide on the next update.
	 */
	@Override
	public void OnUpdate(float dt)
	{
		if(GameApp.GetApp().GetHoverVehicle().GetNumRockets() > 0)
		{
			m_Fire_pressed.EnableRendering(true);
			m_Fire_pressed.EnableUpdate(true);
		}
		else
		{
			m_Fire_pressed.EnableRendering(false);
			m_Fire_pressed.EnableUpdate(false);
		}
		
		if(GameApp.GetApp().GetHoverVehicle().GetNumMines() > 0)
		{
			m_Mine_pressed.EnableRendering(true);
			m_Mine_pressed.EnableUpdate(true);
		}
		else
		{
			m_Mine_pressed.EnableRendering(false);
			m_Mine_pressed.EnableUpdate(false);
		}
		
		m_Hud_text_pos.SetValue(GameApp.GetApp().GetActivateLevel().GetRacecourse().GetPlayerPos(), 95, 295);
		// The lap count is shown starting from 1, so with 0 completed laps the player sees 1.
		m_Hud_text_lap.SetValue((GameApp.GetApp().GetActivateLevel().GetRacecourse().GetPlayerLaps()+1), 415, 290);
	
		sCurTime = new String(GetFormatedTimeString(GameApp.GetApp().GetActivateLevel().GetRacecourse().GetCurRaceTime()));
		m_Hud_Time.SetText(sCurTime, 250, 30);
		
		if(m_bTimerGO)
		{
			
			m_fTimerGO += GameApp.GetApp().GetFrameTime();
			
			if(m_fTimerGO > 2)
			{
				m_fTimerGO = 0.0f;
				m_bTimerGO = false;
				
				HideAll();
			}
		}
		//wrongway
		if(m_bHideWrongWay)
		{
			m_fTimerHideWrongWay += GameApp.GetApp().GetFrameTime();
			
			if(m_fTimerHideWrongWay > 2)
			{
				m_Hud_wrongway.EnableRendering(false);
				m_bHideWrongWay = false;
				m_fTimerHideWrongWay = 0.0f;
			}
		}
		
		//lastlap
		if(!m_bHideLastLap)
		{
			// With m_iMaxLaps 3, the banner shows once 2 laps are done. The timer advances only
			// while that holds, and the banner hides after more than 3 seconds of it.
			int newLap = GameApp.GetApp().GetActivateLevel().GetRacecourse().GetPlayerLaps();
			if(newLap+1 == GameApp.GetApp().GetActivateLevel().m_iMaxLaps )
			{
			
				m_Hud_lastlap.EnableRendering(true);
				m_fTimerLastLap += GameApp.GetApp().GetFrameTime();
				
				if(m_fTimerLastLap > 3)
				{
					m_Hud_lastlap.EnableRendering(false);
					m_fTimerLastLap = 0.0f;
					m_bHideLastLap = true;
				}
			}
		}	
	}
	
	/**
	 * States 3, 2 and 1 show that digit. State 0 shows GO and starts the timer that hides it after
	 * 2 seconds. Any other value only hides all four.
	 */
	public void SetState(int state)
	{
		HideAll();
		
		switch(state)
		{
		
		case 0:
			m_Hud_GO.EnableRendering(true);
			m_bTimerGO = true;
			break;
		case 1:
			m_Hud_1.EnableRendering(true);
			break;
		case 2:
			m_Hud_2.EnableRendering(true);
			break;
		case 3:
			m_Hud_3.EnableRendering(true);
			break;
		

		}
	}
	
	/**
	 * Each call adds one frame's time. After more than 2 seconds in total, the banner is shown and
	 * m_bHideWrongWay is set, so OnUpdate hides the banner 2 seconds later.
	 */
	public void WrongWay()
	{
		m_fTimerWrongWay += GameApp.GetApp().GetFrameTime();
		
		if(m_fTimerWrongWay > 2)
		{
			m_fTimerWrongWay = 0.0f;
			m_Hud_wrongway.EnableRendering(true);
			m_bHideWrongWay = true;
		}
	}
	
	/**
	 * Keeps this race's times as the level's best where they beat the stored ones (0: none yet),
	 * and unlocks the next level only for first place.
	 */
	public void EndRace(int pos, float fBestLapTime, float fRaceTime)
	{
		CSettings.SLevelDesc ld = GameApp.GetApp().GetSettings().GetLevelDesc();
		if (ld.bestLapTime == 0 || fBestLapTime < ld.bestLapTime)
			ld.bestLapTime = fBestLapTime;
		if (ld.bestRaceTime == 0 || fRaceTime < ld.bestRaceTime)
			ld.bestRaceTime = fRaceTime;
		
		// Only a win writes 1 into the unlocked-levels slot at the index GetNextLevel returns;
		// UnLockedVehicle below is called for any position.
		if(pos ==1)
		{	
			GameApp.GetApp().GetSettings().GetVehicleDesc().unlockedLevels[GameApp.GetApp().GetSettings().GetNextLevel()] = 1;
		}
		
		GameApp.GetApp().GetSettings().UnLockedVehicle();
		
		// Both descriptors are saved after every change above, so the new bests and unlocks are
		// written together.
		GameApp.GetApp().GetSettings().SaveLevelDesc();
		GameApp.GetApp().GetSettings().SaveVehicleDesc();
		
		GameApp.GetApp().GetHoverVehicle().SetNumRockets(0);
		GameApp.GetApp().GetHoverVehicle().SetNumMines(0);
		
		m_Hud_Time.EnableRendering(false);
		m_Hud_TabelaWynikow.EnableRendering(true);
		m_ButtonRestart.EnableUpdate(true);
		m_ButtonMainMenu.EnableUpdate(true);
		
		
		// The panel shows this race's own times, not the stored bests, which may be older and
		// faster.
		m_Hud_text_Pos.SetText(Integer.toString(pos), 110, 120);
		m_Hud_text_Pos.EnableRendering(true);
		
		sCurTime = new String(GetFormatedTimeString(fBestLapTime));
		m_Hud_text_BestLapTime.SetText(sCurTime, 295, 120);
		m_Hud_text_BestLapTime.EnableRendering(true);
		
		sCurTime = new String(GetFormatedTimeString(fRaceTime));
		m_Hud_text_RaceTime.SetText(sCurTime, 390, 120);
		m_Hud_text_RaceTime.EnableRendering(true);
		
		
	}
	
	/**
	 * Reverses each visibility and update change made by EndRace, and brings back the running
	 * clock.
	 */
	public void HideEndRace()
	{
		m_Hud_Time.EnableRendering(true);
		m_Hud_TabelaWynikow.EnableRendering(false);
		m_ButtonRestart.EnableUpdate(false);
		m_ButtonMainMenu.EnableUpdate(false);
		m_Hud_text_Pos.EnableRendering(false);
		m_Hud_text_BestLapTime.EnableRendering(false);
		m_Hud_text_RaceTime.EnableRendering(false);
	}
	
	
	// Formats a time in seconds as "MM:SS:hh" into the shared result buffer.
	char[] GetFormatedTimeString(float time)
	{
		
		// All eight characters are reset first because the buffer is shared, and single-digit
		// fields rely on the leading '0' set here.
		result[0] = '0';
		result[1] = '0';
		result[2] = ':';
		result[3] = '0';
		result[4] = '0';
		result[5] = ':';
		result[6] = '0';
		result[7] = '0';
		
		
		
		// For 75.5 seconds, imin is 1, s is 15.5, is is 15 and ims is 50, which gives "01:15:50".
		int imin = (int)(time / 60.0f);
		float s = time - imin*60;
		int is = (int)s;
		int ims = (int)(100.0 * (s - is));
	
		// 0x30 is the character code of '0', so adding a digit from 0 to 9 gives its character.
		if(imin > 9)
		{
			result[0] = (char) (imin / 10 + 0x30);
			result[1] = (char) (imin % 10 + 0x30);
		}else
		{
			result[1] = (char) (imin + 0x30);
		}
		
		if(is > 9)
		{
			result[3] = (char) (is / 10 + 0x30);
			result[4] = (char) (is % 10 + 0x30);
		}else
		{
			result[4] = (char) (is + 0x30);
		}
		
		if(ims > 9)
		{
			result[6] = (char) (ims / 10 + 0x30);
			result[7] = (char) (ims % 10 + 0x30);
		}else{
			result[7] = (char) (ims + 0x30);
		}
		
		
		
		return result;
	}
	
	
	/**
	 * ACTION_DOWN sets a flag for each control under the touch, so overlapping controls can all be
	 * set at once. Any other action except ACTION_UP is ignored.
	 */
	@Override
	public void OnTouch(MotionEvent event)
	{
		
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
		
			if(m_Fire_pressed.isTouched(event.getX(), event.getY()) == true)
			{
				m_bFire_pressed = true;
			}
			
			if(m_Mine_pressed.isTouched(event.getX(), event.getY()) == true)
			{
				m_bMine_pressed = true;
			}
			
			if(m_ButtonRestart.isTouched(event.getX(), event.getY()) == true)
			{
				m_bRestart_pressed = true;
			}
			
			if(m_ButtonMainMenu.isTouched(event.getX(), event.getY()) == true)
			{
				m_bMainMenu_pressed = true;
			}
		}
		else
		{
			if(event.getAction() == MotionEvent.ACTION_UP)
			{
				// Only the first set flag, in the order fire, mine, restart, main menu, is handled
				// and cleared. The others stay set until a later ACTION_UP.
				if(m_bFire_pressed == true)
				{
					m_bFire_pressed = false;
					GameApp.GetApp().GetHoverVehicle().Fire();
				}else
				if(m_bMine_pressed == true)
				{
					m_bMine_pressed = false;
					GameApp.GetApp().GetHoverVehicle().FireMine();
				}else
				if(m_bRestart_pressed == true)
				{
					m_bRestart_pressed = false;
					HideEndRace();
					// Restart reloads the current level's path with its own background texture,
					// while the main-menu branch stops the music and loads the menu level.
					CSettings.SLevelDesc ld = GameApp.GetApp().GetSettings().GetLevelDesc();
					GameApp.GetApp().SetLevelBackground(ld.LoadTexture);
					GameApp.GetApp().LoadLevel(ld.levelPath);
				}else 
				if(m_bMainMenu_pressed == true)
				{
					m_bMainMenu_pressed = false;
					HideEndRace();
					GameApp.GetApp().GetHoverVehicle().StopMusic();
					GameApp.GetApp().SetLevelBackground("tytul");
					GameApp.GetApp().LoadLevel("menuh.lev");
				}

			}
		}
	}
}
