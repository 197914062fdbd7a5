/*
 * Builds and drives the main menu. When the level activates, it creates every sprite, registers
 * each one with the app, hides the level-selection group and starts the menu music. ShowRootMenu
 * and ShowLevelMenu switch each group on or off as a whole. OnTouch tests the buttons on a
 * finger-down event, stopping the music before asking the app to load a level. The sprite fields
 * stay null until OnActivateLevel runs, so the show methods and OnTouch depend on that call coming
 * first.
 */
package SyvaRa.GameSDK;

import SyvaRa.GameApp.GameApp;
import SyvaRa.scene.CMagMeshObject;
import SyvaRa.scene.Sprite;

import android.util.Log;
import android.view.MotionEvent;

public class CMenu extends CMagMeshObject
{	
	private static final String TAG = "CMenu";

	//root menu graphics
	Sprite m_MenuTlo;
	/**
	 * Root buttons sit in one column at x 32. Each is 128 by 32, and they are placed 40 apart (y
	 * 64, 104, 144), which leaves an 8-unit gap between them.
	 */
	Sprite m_ButtonPlay;
	Sprite m_ButtonCredits;
	Sprite m_ButtonExit;
	
	//Level menu graphics
	Sprite m_MenuLevelTlo;
	Sprite m_ButtonLevel1;
	Sprite m_ButtonLevel2;
	Sprite m_ButtonLevel3;
	Sprite m_ButtonLevel4;
	Sprite m_ButtonLevel5;
	Sprite m_ButtonLevel6;
	//end of level menu graphics

	@Override
	public void OnDestroy()
	{
		// Stops the music started at the end of OnActivateLevel, so it does not keep playing once
		// the menu object is destroyed.
		GameApp.GetApp().GetAudioManager().stopMusic();
	}
	
	@Override
	public void OnActivate()
	{
		
	}

	@Override
	public void OnActivateLevel()
	{
		//load menu background picture to memory
		m_MenuTlo = new Sprite();
		m_MenuTlo.Init(480.0f, 320.0f);
		m_MenuTlo.AddFrame("menutlo", 1.0f);
		m_MenuTlo.SetPosition(0, 0);		
		GameApp.GetApp().AddSprite(m_MenuTlo);

		//load first button
		m_ButtonPlay = new Sprite();
		m_ButtonPlay.Init(128,32);
		m_ButtonPlay.AddFrame("newgame", 1.0f);
		m_ButtonPlay.SetPosition(32, 64);		
		GameApp.GetApp().AddSprite(m_ButtonPlay);
		
		//load second button
		m_ButtonCredits = new Sprite();
		m_ButtonCredits.Init(128, 32);
		m_ButtonCredits.AddFrame("credits", 1.0f);
		m_ButtonCredits.SetPosition(32, 104);		
		GameApp.GetApp().AddSprite(m_ButtonCredits);

		//load third button
		m_ButtonExit = new Sprite();
		m_ButtonExit.Init(128, 32);
		m_ButtonExit.AddFrame("exit", 1.0f);
		m_ButtonExit.SetPosition(32, 144);		
		GameApp.GetApp().AddSprite(m_ButtonExit);
		
		//Load level menu background picture to memory
		m_MenuLevelTlo = new Sprite();
		m_MenuLevelTlo.Init(480.0f, 320.0f);
		m_MenuLevelTlo.AddFrame("loading2", 1.0f);
		m_MenuLevelTlo.SetPosition(0, 0);		
		GameApp.GetApp().AddSprite(m_MenuLevelTlo);
		// Level-menu sprites are registered with the app now but hidden at once, so only the root
		// menu shows until ShowLevelMenu(true) is called.
		m_MenuLevelTlo.EnableRendering(false);

		// Icon row layout: xx is the left edge of the first 90-wide icon and dx is the gap.
		// Traced, icon 1 is at 79, icon 2 at 79 + 90 + 30 = 199 and icon 3 at 79 + 270 + 30 = 379.
		float xx = 79;
		float dx = 30;		
		//Load first level icon
		m_ButtonLevel1 = new Sprite();
		m_ButtonLevel1.Init(90, 90);
		m_ButtonLevel1.AddFrame("l1", 1.0f);
		m_ButtonLevel1.SetPosition(xx, 90);		
		GameApp.GetApp().AddSprite(m_ButtonLevel1);
		m_ButtonLevel1.EnableRendering(false);

		//Load second level icon
		m_ButtonLevel2 = new Sprite();
		m_ButtonLevel2.Init(90, 90);
		m_ButtonLevel2.AddFrame("l1", 1.0f);
		m_ButtonLevel2.SetPosition(xx + 90 + dx, 90);		
		GameApp.GetApp().AddSprite(m_ButtonLevel2);
		m_ButtonLevel2.EnableRendering(false);
		
		//Load third level icon
		m_ButtonLevel3 = new Sprite();
		m_ButtonLevel3.Init(90, 90);
		m_ButtonLevel3.AddFrame("l1", 1.0f);
		m_ButtonLevel3.SetPosition(xx + 90 + 90 + 90 + dx, 90);		
		GameApp.GetApp().AddSprite(m_ButtonLevel3);
		m_ButtonLevel3.EnableRendering(false);
		//end of Load third level icon
		
		GameApp.GetApp().GetAudioManager().startMusic("menu_song1",0);
		
	}
	
	public void ShowRootMenu(boolean bSet)
	{
		// Only visibility changes here; the sprites stay registered with the app either way, so
		// showing them again needs no reload.
		if(bSet)
		{
			//enables all rendering of root menu options pictures
			m_ButtonPlay.EnableRendering(true);
			m_ButtonCredits.EnableRendering(true);
			m_ButtonExit.EnableRendering(true);
			m_MenuTlo.EnableRendering(true);
		}
		else
		{
			//disable rendering of all objects
			m_MenuTlo.EnableRendering(false);
			m_ButtonPlay.EnableRendering(false);
			m_ButtonCredits.EnableRendering(false);
			m_ButtonExit.EnableRendering(false);
		}		
	}
	
	public void ShowLevelMenu(boolean bSet)
	{
		if(bSet)
		{
			//enables all rendering of level menu options pictures
			m_MenuLevelTlo.EnableRendering(true);
			m_ButtonLevel1.EnableRendering(true);
			m_ButtonLevel2.EnableRendering(true);
			m_ButtonLevel3.EnableRendering(true);
			
		}
		else
		{
			//disable rendering of all objects
			m_MenuLevelTlo.EnableRendering(false);
			m_ButtonLevel1.EnableRendering(false);
			m_ButtonLevel2.EnableRendering(false);
			m_ButtonLevel3.EnableRendering(false);
		}		
	}

	@Override
	public void OnTouch(MotionEvent event)	
	{	
		
		if(event.getAction()==MotionEvent.ACTION_DOWN) 
		{
			
			// Each button is tested with its own if rather than else-if, so one down event runs
			// every branch whose sprite reports a hit.
			if(m_ButtonPlay.isTouched(event.getX(),event.getY()))
			{
				ShowRootMenu(false);
				GameApp.GetApp().GetAudioManager().stopMusic();											
				GameApp.GetApp().LoadLevel("miasto_s1.lev");				
			}
		
			// Credits and exit only write a log line and change no menu state.
			if(m_ButtonCredits.isTouched(event.getX(),event.getY()))
			{   
				Log.i(TAG,"m_ButtonCredits  Touched");
			}
	
			if(m_ButtonExit.isTouched(event.getX(),event.getY()))
			{   
				Log.i(TAG,"m_ButtonExit  Touched");				
			}
								
			//if level first button has been touched
			if(m_ButtonLevel1.isTouched(event.getX(),event.getY()))
			{   
				
				// Level buttons stop the menu music before LoadLevel, as the play button does, so
				// the menu song does not carry into the loaded level.
				GameApp.GetApp().GetAudioManager().stopMusic();
				GameApp.GetApp().LoadLevel("stacja_dzien.lev");				
			}
			
			if(m_ButtonLevel2.isTouched(event.getX(),event.getY()))
			{   
				GameApp.GetApp().GetAudioManager().stopMusic();
				GameApp.GetApp().LoadLevel("testanim.lev");				
			}
	
			if(m_ButtonLevel3.isTouched(event.getX(),event.getY()))
			{   
				GameApp.GetApp().GetAudioManager().stopMusic();											
				GameApp.GetApp().LoadLevel("miasto_s1.lev");				
			}
		}
	}
}
