/*
 * Runs the game's front-end menu as a scene object: an intro sequence, the main menu, options, a
 * steering screen, credits, then vehicle and level choice ending in a level load. OnActivate
 * builds every sprite hidden, OnActivateLevel finds the three vehicle meshes, sets the camera,
 * loads sounds and settings, and OnUpdate plays the timed logo, title and steering screens before
 * ActivateMainMenu. Touch input is split in two steps: ACTION_DOWN only records which button was
 * hit and shows a highlight, and ACTION_UP acts on that pending flag according to m_iState. Each
 * Activate/Hide pair toggles the rendering and update flags of its screen's sprites. Vehicle,
 * level, sound and vibration choices are read from and written to the shared settings object from
 * GameApp.
 */
package SyvaRa.GameSDK;

import SyvaRa.GameApp.AudioClip;
import SyvaRa.GameApp.CSettings;
import SyvaRa.GameApp.Camera;
import SyvaRa.GameApp.GameApp;
import SyvaRa.SpeedForge.GameMain;
import SyvaRa.math.vec3;
import SyvaRa.scene.CMagMeshObject;
import SyvaRa.scene.Sprite;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * Shows nothing through its own mesh; OnRender is empty and all output comes from sprites
 * registered with GameApp and from the vehicle meshes whose rendering flags it switches.
 */
public class CMenuHover extends CMagMeshObject {


    Camera   m_hoverCam=null;
    Sprite   m_Hud_Test;

   Camera m_pHelperCamera = null;
    /**
     * Screen identifiers, compared with == against m_iState; they are plain instance ints with the
     * values 0 to 4.
     */
    int STATE_LEVELCHOISE=0;
    int STATE_HOVERCHOISE=1;
    int STATE_OPTIONS=2;
    int STATE_CREDITS=3;
    int STATE_MAINMENU=4;
    /**
     * Starts as STATE_LEVELCHOISE and keeps that value until ActivateMainMenu sets STATE_MAINMENU,
     * so a Back release handled before the menu appears would take the level-choice branch.
     */
    int m_iState=STATE_LEVELCHOISE;

    /**
     * These values double as the vehicle indices passed to SetHover and to the settings, so
     * HOVER_2 selects vehicle 1.
     */
    int HOVER_1=0;
    int HOVER_2=1;
    int HOVER_3=2;
    /**
     * Only a starting value; ActivateChoiseHover calls SetHover with the stored selection, which
     * overwrites it.
     */
    int m_iCurHover=HOVER_3;

    /**
     * These values are both the level indices given to GetLevelDesc and the positions checked in
     * the vehicle descriptor's unlockedLevels array, so their order must match both.
     */
    int LEV_MARS1       =0;
    int LEV_KOPALNIA    =1;
    int LEV_BAZA        =2;
    int LEV_FABRYKA     =3;
    int LEV_KOLONIA     =4;
    int LEV_KANALY      =5;

    int m_iCurLevel=LEV_MARS1;

    /**
     * Stay null until OnActivateLevel loads them; StopMusic and EnablePstryk1 check for null, the
     * touch handler does not.
     */
    AudioClip m_Sound_Tlo=null;
    AudioClip m_Sound_Przycisk=null;

    private static final String TAG="CMenuHover";


    /**
     * Filled in OnActivateLevel from the scene meshes with object IDs 3, 4 and 5; any may stay
     * null if no such mesh exists, so every use is null-checked.
     */
    CMagMeshObject m_Hover1=null;
    CMagMeshObject m_Hover2=null;
    CMagMeshObject m_Hover3=null;

    Sprite m_MainStering=null;
    Sprite m_MainStering_back=null;
    Sprite m_MainLogo=null;
    Sprite m_MainTytul=null;
    Sprite m_MainMenu=null;
    Sprite m_CreditsTlo=null;
    Sprite m_OptionsTlo=null;
    Sprite m_ChoiseTlo=null;
    /**
     * These buttons have rendering disabled in OnActivate and nothing here enables it, so they
     * work only as touch rectangles whose update flag follows the active screen.
     */
    Sprite m_ButtonPlay=null;
    Sprite m_ButtonOptions=null;
    Sprite m_ButtonCredits=null;
    Sprite m_ButtonExit=null;
    /**
     * Press highlights: shown at the pressed button on ACTION_DOWN and hidden on every ACTION_UP;
     * Button_FX fits the wide buttons and Button_FXShort the small square ones.
     */
    Sprite Button_FX=null;
    Sprite Button_FXShort=null;
    Sprite m_ButtonBack=null;
    Sprite m_ButtonLeft=null;
    Sprite m_ButtonRight=null;
    Sprite m_ButtonAccept=null;
    Sprite m_ButtonMusic=null;
    Sprite m_ButtonVibrator=null;
    /**
     * Toggle marks for sound (1) and vibration (2), drawn only while the matching setting is on.
     */
    Sprite m_ButtonPstryk1=null;
    Sprite m_ButtonPstryk2=null;
    Sprite m_ButtonStering=null;
    Sprite m_ButtonSteringBack=null;

    //levels 
    Sprite   m_Lev_Mars1   =null;
    Sprite   m_Lev_Kopalnia=null;
    Sprite   m_Lev_Baza    =null;
    Sprite   m_Lev_Fabryka =null;
    Sprite   m_Lev_Kolonia =null;
    Sprite   m_Lev_Kanaly  =null;
    
    /**
     * One lock overlay shared by the vehicle and level screens; each Hide method turns it off, so
     * it does not stay visible after a screen change.
     */
    Sprite   m_Lock=null;
    
    /**
     * Vehicle info lines, rewritten by SetHover each time the choice changes.
     */
    Sprite m_HoverInfoText_name=null;
    Sprite m_HoverInfoText_mass=null;
    Sprite m_HoverInfoText_speed=null;

    /**
     * Level info lines, rewritten by SetLevel; the time lines show values from
     * GetFormatedTimeString.
     */
    Sprite m_LevelInfoText_name=null;
    Sprite m_LevelInfoText_numLaps=null;
    Sprite m_LevelInfoText_bestLapTime=null;
    Sprite m_LevelInfoText_bestRaceTime=null;


    /**
     * Pending presses: ACTION_DOWN sets one of these and ACTION_UP clears it and runs its action,
     * so an action runs on release and only if a press was recorded.
     */
    boolean       m_bBPlay=false;
    boolean       m_bBCredits=false;
    boolean       m_bBBack=false;
    boolean       m_bBChHover=false;
    boolean       m_bBOptions=false;
    boolean       m_bBRight=false;
    boolean       m_bBLeft=false;
    boolean       m_bBAccept=false;
    boolean       m_bBExit=false;
    boolean       m_bBVibrator=false;
    boolean       m_bBMusic=false;
    boolean       m_bBStering=false;

    /**
     * Seconds spent in each intro phase, summed from GetFrameTime in OnUpdate and reset when a
     * phase starts or ends.
     */
    float m_fTimeTytul=0.0f;
    float m_fTimeLogo=0.0f;
    float m_fTimeStering=0.0f;
    
    /**
     * Intro phase switches: the logo phase runs while m_bEnableLogo1 is true and GameApp's
     * m_bEnableLogo is set, then the title and steering phases follow in turn.
     */
    boolean m_bEnableTytul=false;
    boolean m_bEnableLogo1=true;
    boolean m_bEnableSter=false;
    boolean m_bEnableSterBack=false;

    
    float ang=0.0f;
    
    vec3 cam_up    =new vec3(0.0f, 0.0f, 0.0f);
    vec3 cam_pos   =new vec3();
    /**
     * Scratch strings holding the last composed text for the info sprites.
     */
    String tmpname     =new String();
    String tmpmass     =new String();
    String tmpspeed    =new String();
    String tmpbestLapTime=new String();
    String tmpnumLaps	=new String();
    String tmpbestRaceTime=new String();
    /**
     * Output buffer reused by every GetFormatedTimeString call, so callers must copy it before the
     * next call.
     */
    char[] result	=new char[8];


    /**
     * Stops and releases the menu sounds when the object is destroyed.
     */
    @Override
    public void OnDestroy()
    {
    	StopMusic();
    }
    /**
     * Stops and releases both clips when present; the fields keep their references afterwards.
     */
    private void StopMusic()
    {
    	if(m_Sound_Tlo!=null)
        {
    		m_Sound_Tlo.stop();
    		m_Sound_Tlo.release();	
        }
        
    	if(m_Sound_Przycisk!=null)
        {
    		m_Sound_Przycisk.stop();
    		m_Sound_Przycisk.release();
        }
        
    }
	//create all menu sprites and the helper camera
    @Override
    public void OnActivate()
    {
    	// The full-screen sprites take the window size and the origin; each is registered with
    	// GameApp and then hidden until a screen or intro phase turns it on.
    	m_MainLogo=new Sprite();
    	m_MainLogo.Init(GameApp.GetApp().GetWindowWidth(), GameApp.GetApp().GetWindowHeight());
    	m_MainLogo.AddFrame("logorat", 1.0f);
    	m_MainLogo.SetPosition(0, 0);
    	GameApp.GetApp().AddSprite(m_MainLogo);
    	m_MainLogo.EnableRendering(false);      
    	
    	m_MainTytul=new Sprite();
    	m_MainTytul.Init(GameApp.GetApp().GetWindowWidth(), GameApp.GetApp().GetWindowHeight());
    	m_MainTytul.AddFrame("tytul", 1.0f);
    	m_MainTytul.SetPosition(0, 0);
    	GameApp.GetApp().AddSprite(m_MainTytul);
    	m_MainTytul.EnableRendering(false);

    	
        m_MainStering=new Sprite();
        m_MainStering.Init(GameApp.GetApp().GetWindowWidth(), GameApp.GetApp().GetWindowHeight());
        m_MainStering.AddFrame("steering", 1.0f);
        m_MainStering.SetPosition(0, 0);
        GameApp.GetApp().AddSprite(m_MainStering);
        m_MainStering.EnableRendering(false);
    	
        m_MainStering_back=new Sprite();
        m_MainStering_back.Init(GameApp.GetApp().GetWindowWidth(), GameApp.GetApp().GetWindowHeight());
        m_MainStering_back.AddFrame("steering_back", 1.0f);
        m_MainStering_back.SetPosition(0, 0);
        GameApp.GetApp().AddSprite(m_MainStering_back);
        m_MainStering_back.EnableRendering(false);
        
        m_MainMenu=new Sprite();
        m_MainMenu.Init(GameApp.GetApp().GetWindowWidth(), GameApp.GetApp().GetWindowHeight());
        m_MainMenu.AddFrame("main_menu", 1.0f);
        m_MainMenu.SetPosition(0, 0);
        GameApp.GetApp().AddSprite(m_MainMenu);
        m_MainMenu.EnableRendering(false);      
        
        m_CreditsTlo=new Sprite();
    	m_CreditsTlo.Init(GameApp.GetApp().GetWindowWidth(), GameApp.GetApp().GetWindowHeight());
        m_CreditsTlo.AddFrame("credits", 1.0f);
        m_CreditsTlo.SetPosition(0, 0);
        GameApp.GetApp().AddSprite(m_CreditsTlo);
        m_CreditsTlo.EnableRendering(false);      
        
        m_OptionsTlo=new Sprite();
    	m_OptionsTlo.Init(GameApp.GetApp().GetWindowWidth(), GameApp.GetApp().GetWindowHeight());
        m_OptionsTlo.AddFrame("optionsmenu", 1.0f);
        m_OptionsTlo.SetPosition(0, 0);
        GameApp.GetApp().AddSprite(m_OptionsTlo);
        m_OptionsTlo.EnableRendering(false);      
        
        m_ChoiseTlo=new Sprite();
    	m_ChoiseTlo.Init(GameApp.GetApp().GetWindowWidth(), GameApp.GetApp().GetWindowHeight());
        m_ChoiseTlo.AddFrame("menu_levels", 1.0f);
        m_ChoiseTlo.SetPosition(0, 0);
        GameApp.GetApp().AddSprite(m_ChoiseTlo);
        m_ChoiseTlo.EnableRendering(false);      

        // Every button follows the same steps: size, frame, position, then rendering and update
        // turned off before registration, so no button reacts until an Activate method enables its
        // update.
        m_ButtonPlay=new Sprite();
        m_ButtonPlay.Init(150,35);
        m_ButtonPlay.AddFrame("green", 1.0f);
        m_ButtonPlay.SetPosition(165,55);
        m_ButtonPlay.EnableRendering(false);
		m_ButtonPlay.EnableUpdate(false);
        GameApp.GetApp().AddSprite(m_ButtonPlay);
        
        m_ButtonOptions=new Sprite();
        m_ButtonOptions.Init(150,35);
        m_ButtonOptions.AddFrame("green", 1.0f);
        m_ButtonOptions.SetPosition(165,125);
		m_ButtonOptions.EnableRendering(false);
        m_ButtonOptions.EnableUpdate(false);
        GameApp.GetApp().AddSprite(m_ButtonOptions);
        
        m_ButtonCredits=new Sprite();
        m_ButtonCredits.Init(150,35);
        m_ButtonCredits.AddFrame("green", 1.0f);
        m_ButtonCredits.SetPosition(165,183);
		m_ButtonCredits.EnableRendering(false);
        m_ButtonCredits.EnableUpdate(false);
        GameApp.GetApp().AddSprite(m_ButtonCredits);

        m_ButtonExit=new Sprite();
        m_ButtonExit.Init(150,35);
        m_ButtonExit.AddFrame("green", 1.0f);
        m_ButtonExit.SetPosition(165,243);
		m_ButtonExit.EnableRendering(false);
        m_ButtonExit.EnableUpdate(false);
        GameApp.GetApp().AddSprite(m_ButtonExit);

        Button_FX=new Sprite();
        Button_FX.Init(150,35);
        Button_FX.AddFrame("button_fx", 1.0f);
        Button_FX.SetPosition(160,55);
		GameApp.GetApp().AddSprite(Button_FX);
        // GL_ONE, GL_ONE is additive blending, so the highlight brightens whatever lies under it.
        Button_FX.SetBlendFunc(GL10.GL_ONE,GL10.GL_ONE);
        Button_FX.EnableRendering(false);

        Button_FXShort=new Sprite();
        // The short highlight is 65 by 70, sized for the 50-pixel music, vibrator and arrow
        // buttons.
        Button_FXShort.Init(65,70);
        Button_FXShort.AddFrame("button_fx", 1.0f);
        Button_FXShort.SetPosition(160,55);
		GameApp.GetApp().AddSprite(Button_FXShort);
        Button_FXShort.SetBlendFunc(GL10.GL_ONE,GL10.GL_ONE);
        Button_FXShort.EnableRendering(false);

        m_ButtonBack=new Sprite();
        m_ButtonBack.Init(100,45);
        m_ButtonBack.AddFrame("green", 1.0f);
        m_ButtonBack.SetPosition(5,280);
		m_ButtonBack.EnableRendering(false);
        m_ButtonBack.EnableUpdate(false);
        GameApp.GetApp().AddSprite(m_ButtonBack);
        
        m_ButtonLeft=new Sprite();
        m_ButtonLeft.Init(50,35);
        m_ButtonLeft.AddFrame("green", 1.0f);
        m_ButtonLeft.SetPosition(110,255);
		m_ButtonLeft.EnableRendering(false);
        m_ButtonLeft.EnableUpdate(false);
        GameApp.GetApp().AddSprite(m_ButtonLeft);
        
        m_ButtonRight=new Sprite();
        m_ButtonRight.Init(50,35);
        m_ButtonRight.AddFrame("green", 1.0f);
        m_ButtonRight.SetPosition(300,255);
		m_ButtonRight.EnableRendering(false);
        m_ButtonRight.EnableUpdate(false);
        GameApp.GetApp().AddSprite(m_ButtonRight);
        
        m_ButtonAccept=new Sprite();
        m_ButtonAccept.Init(100,35);
        m_ButtonAccept.AddFrame("green", 1.0f);
        m_ButtonAccept.SetPosition(180,250);
		m_ButtonAccept.EnableRendering(false);
        m_ButtonAccept.EnableUpdate(false);
        GameApp.GetApp().AddSprite(m_ButtonAccept);
        
        m_ButtonMusic=new Sprite();
        m_ButtonMusic.Init(50,50);
        m_ButtonMusic.AddFrame("green", 1.0f);
        m_ButtonMusic.SetPosition(310,72);
		m_ButtonMusic.EnableRendering(false);
        m_ButtonMusic.EnableUpdate(false);
        GameApp.GetApp().AddSprite(m_ButtonMusic);

        
        m_ButtonVibrator=new Sprite();
        m_ButtonVibrator.Init(50,50);
        m_ButtonVibrator.AddFrame("green", 1.0f);
        m_ButtonVibrator.SetPosition(310,145);
		m_ButtonVibrator.EnableRendering(false);
        m_ButtonVibrator.EnableUpdate(false);
        GameApp.GetApp().AddSprite(m_ButtonVibrator);   
        
        // Both toggle marks start at the vibrator position; EnablePstryk1 and EnablePstryk2 move
        // them to their own places before showing them.
        m_ButtonPstryk1=new Sprite();
        m_ButtonPstryk1.Init(50,50);
        m_ButtonPstryk1.AddFrame("pstryczek", 1.0f);
        m_ButtonPstryk1.SetPosition(310,145);
		m_ButtonPstryk1.EnableRendering(false);
        m_ButtonPstryk1.EnableUpdate(false);
        GameApp.GetApp().AddSprite(m_ButtonPstryk1);   

        m_ButtonPstryk2=new Sprite();
        m_ButtonPstryk2.Init(50,50);
        m_ButtonPstryk2.AddFrame("pstryczek", 1.0f);
        m_ButtonPstryk2.SetPosition(310,145);
		m_ButtonPstryk2.EnableRendering(false);
        m_ButtonPstryk2.EnableUpdate(false);
        GameApp.GetApp().AddSprite(m_ButtonPstryk2);   
        
        m_ButtonStering=new Sprite();
        m_ButtonStering.Init(130,40);
        m_ButtonStering.AddFrame("green", 1.0f);
        m_ButtonStering.SetPosition(80,220);
		m_ButtonStering.EnableRendering(false);
        m_ButtonStering.EnableUpdate(false);
        GameApp.GetApp().AddSprite(m_ButtonStering);
        
        // Same size and position as m_ButtonBack, so in the touch chain, which tests m_ButtonBack
        // first, the two share one screen rectangle.
        m_ButtonSteringBack=new Sprite();
        m_ButtonSteringBack.Init(100,45);
        m_ButtonSteringBack.AddFrame("green", 1.0f);
        m_ButtonSteringBack.SetPosition(5,280);
		m_ButtonSteringBack.EnableRendering(false);
        m_ButtonSteringBack.EnableUpdate(false);
        GameApp.GetApp().AddSprite(m_ButtonSteringBack);
 
        //levels
        m_Lev_Mars1=new Sprite();
        // All six level previews and the lock share one 242 by 167 rectangle at 70.5, 70.5;
        // SetLevel shows exactly one of them and the lock draws over it.
        m_Lev_Mars1.Init(242,167);
        m_Lev_Mars1.AddFrame("menu_mars01", 1.0f);
        m_Lev_Mars1.SetPosition(70.5f,70.5f);
        m_Lev_Mars1.EnableRendering(false);
		m_Lev_Mars1.EnableUpdate(false);
        GameApp.GetApp().AddSprite(m_Lev_Mars1);
        
        m_Lev_Kopalnia=new Sprite();
        m_Lev_Kopalnia.Init(242,167);
        m_Lev_Kopalnia.AddFrame("menu_kopalnia", 1.0f);
        m_Lev_Kopalnia.SetPosition(70.5f,70.5f);
        m_Lev_Kopalnia.EnableRendering(false);
		m_Lev_Kopalnia.EnableUpdate(false);
        GameApp.GetApp().AddSprite(m_Lev_Kopalnia);
        
        m_Lev_Baza=new Sprite();
        m_Lev_Baza.Init(242,167);
        m_Lev_Baza.AddFrame("menu_baza", 1.0f);
        m_Lev_Baza.SetPosition(70.5f,70.5f);
        m_Lev_Baza.EnableRendering(false);
		m_Lev_Baza.EnableUpdate(false);
        GameApp.GetApp().AddSprite(m_Lev_Baza);
        
        m_Lev_Fabryka=new Sprite();
        m_Lev_Fabryka.Init(242,167);
        m_Lev_Fabryka.AddFrame("menu_fabryka", 1.0f);
        m_Lev_Fabryka.SetPosition(70.5f,70.5f);
        m_Lev_Fabryka.EnableRendering(false);
		m_Lev_Fabryka.EnableUpdate(false);
        GameApp.GetApp().AddSprite(m_Lev_Fabryka);
        
        m_Lev_Kolonia=new Sprite();
        m_Lev_Kolonia.Init(242,167);
        m_Lev_Kolonia.AddFrame("menu_colony", 1.0f);
        m_Lev_Kolonia.SetPosition(70.5f,70.5f);
        m_Lev_Kolonia.EnableRendering(false);
		m_Lev_Kolonia.EnableUpdate(false);
        GameApp.GetApp().AddSprite(m_Lev_Kolonia);
        
        m_Lev_Kanaly=new Sprite();
        m_Lev_Kanaly.Init(242,167);
        m_Lev_Kanaly.AddFrame("menu_kanaly", 1.0f);
        m_Lev_Kanaly.SetPosition(70.5f,70.5f);
        m_Lev_Kanaly.EnableRendering(false);
		m_Lev_Kanaly.EnableUpdate(false);
        GameApp.GetApp().AddSprite(m_Lev_Kanaly);
        
        m_Lock=new Sprite();
        m_Lock.Init(242,167);
        m_Lock.AddFrame("locklev", 1.0f);
        m_Lock.SetPosition(70.5f,70.5f);
        // Normal alpha blending for the lock overlay and text.
        m_Lock.SetBlendFunc(GL10.GL_SRC_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA);
        m_Lock.EnableRendering(false);
		m_Lock.EnableUpdate(false);
        GameApp.GetApp().AddSprite(m_Lock);
        
        
        // The text set here is only a placeholder; SetHover and SetLevel replace it and its
        // position before the text is shown.
        m_HoverInfoText_name=new Sprite();
        m_HoverInfoText_name.InitFont(8,8);
        m_HoverInfoText_name.SetText("Latacz1",400,100);
        m_HoverInfoText_name.SetBlendFunc(GL10.GL_SRC_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA);
        GameApp.GetApp().AddSprite(m_HoverInfoText_name);
        m_HoverInfoText_name.EnableRendering(false);
        
        
        m_HoverInfoText_mass=new Sprite();
        m_HoverInfoText_mass.InitFont(8,8);
        m_HoverInfoText_mass.SetText("  mass: 100",400,120);
        m_HoverInfoText_mass.SetBlendFunc(GL10.GL_SRC_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA);
        GameApp.GetApp().AddSprite(m_HoverInfoText_mass);
        m_HoverInfoText_mass.EnableRendering(false);
        
        m_HoverInfoText_speed=new Sprite();
        m_HoverInfoText_speed.InitFont(8,8);
        m_HoverInfoText_speed.SetText("   speed: 1200",400,140);
        m_HoverInfoText_speed.SetBlendFunc(GL10.GL_SRC_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA);
        GameApp.GetApp().AddSprite(m_HoverInfoText_speed);
        m_HoverInfoText_speed.EnableRendering(false);
        
        m_LevelInfoText_name=new Sprite();
        m_LevelInfoText_name.InitFont(8,8);
        m_LevelInfoText_name.SetText("Mars01",400,100);
        m_LevelInfoText_name.SetBlendFunc(GL10.GL_SRC_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA);
        GameApp.GetApp().AddSprite(m_LevelInfoText_name);
        m_LevelInfoText_name.EnableRendering(false);
        
        m_LevelInfoText_numLaps=new Sprite();
        // The level detail lines use a 6 by 6 font, smaller than the 8 by 8 used for names and
        // vehicle stats.
        m_LevelInfoText_numLaps.InitFont(6,6);
        m_LevelInfoText_numLaps.SetText("  laps: 3",400,120);
        m_LevelInfoText_numLaps.SetBlendFunc(GL10.GL_SRC_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA);
        GameApp.GetApp().AddSprite(m_LevelInfoText_numLaps);
        m_LevelInfoText_numLaps.EnableRendering(false);
        
        m_LevelInfoText_bestLapTime=new Sprite();
        m_LevelInfoText_bestLapTime.InitFont(6,6);
        m_LevelInfoText_bestLapTime.SetText("bestLapTime: 00:00:00",400,140);
        m_LevelInfoText_bestLapTime.SetBlendFunc(GL10.GL_SRC_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA);
        GameApp.GetApp().AddSprite(m_LevelInfoText_bestLapTime);
        m_LevelInfoText_bestLapTime.EnableRendering(false);
        
        m_LevelInfoText_bestRaceTime=new Sprite();
        m_LevelInfoText_bestRaceTime.InitFont(6,6);
        m_LevelInfoText_bestRaceTime.SetText("bestRaceTime: 00:00:00",400,160);
        m_LevelInfoText_bestRaceTime.SetBlendFunc(GL10.GL_SRC_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA);
        GameApp.GetApp().AddSprite(m_LevelInfoText_bestRaceTime);
        m_LevelInfoText_bestRaceTime.EnableRendering(false);

        // Fixed camera for the menu scene; it only becomes active when OnActivateLevel passes it
        // to SetActiveCamera.
        m_pHelperCamera=new Camera();

        m_pHelperCamera.SetPositionAndTarget(new vec3(6.29f, 38.92f, 76.42f), new vec3(0.027f, -0.4349f, -0.9f)); //set position and target

        m_pHelperCamera.SetDirection(new vec3(0.027f, -0.4349f, -0.9f)); //set camera direction

        // The title phase starts only when the logo phase ends, so it must be off after
        // activation.
        m_bEnableTytul=false;
    }
    
    //initialization which refers to other scene objects
    @Override
    public void OnActivateLevel()
    {
        // Runs after the scene's meshes exist: it collects them, keeps the vehicles, hides them,
        // then loads audio and settings before the main menu may appear.
        Vector<CMagMeshObject> vMeshes=new Vector<CMagMeshObject>();
        
        //get meshes
        GameApp.GetApp().GetMeshsList(vMeshes);
        
        for(int i=0;i<vMeshes.size();i++)
        {
        	CMagMeshObject pObj=vMeshes.get(i);
        	if(pObj!=null)
            {
                // Meshes are matched by object ID only; if several meshes share an ID, the last
                // one in the list wins, and other IDs are ignored.
                if(pObj.GetObjectID()==3)
                	m_Hover1=pObj;

                if(pObj.GetObjectID()==4)
                	m_Hover2=pObj;
                
                if(pObj.GetObjectID()==5)
                	m_Hover3=pObj;
            }
        	
        }
        	
        // The vehicles stay hidden until SetHover shows the chosen one on the vehicle screen.
        if(m_Hover1!=null)
        	m_Hover1.EnableRendering(false);
        if(m_Hover2!=null)
        	m_Hover2.EnableRendering(false);
        if(m_Hover3!=null)
        	m_Hover3.EnableRendering(false);

        GameApp.GetApp().SetActiveCamera(m_pHelperCamera);
        // Clips are loaded here, not in OnActivate, so m_Sound_Tlo is null until this method runs.
        m_Sound_Tlo=GameApp.GetAudioManager().LoadSound("muzatlo1");
        m_Sound_Przycisk=GameApp.GetAudioManager().LoadSound("sndprzycisk");    

        // Settings must be loaded before the sound-enabled check below and before any screen reads
        // vehicle or level descriptors.
        GameApp.GetApp().GetSettings().LoadMenuSettings();
        GameApp.GetApp().GetSettings().LoadLevelDesc();
        GameApp.GetApp().GetSettings().LoadVehicleDesc();

        // With the intro disabled the main menu opens at once and the music starts here; otherwise
        // OnUpdate starts the music when the logo phase ends.
        if(!GameApp.GetApp().m_bEnableLogo)
        {
        	ActivateMainMenu(); 
        	if(GameApp.GetApp().GetSettings().GetSoundEnabled()==true)
        		m_Sound_Tlo.loop();
        }

    }

    /**
     * Runs the intro as three timed phases: logo for over 3 s, title for over 4 s, then steering
     * for over 5 s, each ending by turning on the next. When the intro is disabled, all three
     * flags stay off and this method does nothing.
     */
    @Override
    public void OnUpdate(float dt)
    {
        //update logo
        if((GameApp.GetApp().m_bEnableLogo==true)&&(m_bEnableLogo1==true))
        {
            m_MainLogo.EnableRendering(true);        	
            // Time comes from GetFrameTime rather than the dt argument; with 0.5 s frames the logo
            // ends on the seventh update, when the sum first passes 3.0.
            m_fTimeLogo+=GameApp.GetApp().GetFrameTime();
            if(m_fTimeLogo>3.0f)
            {
               m_bEnableLogo1=false;
               m_fTimeLogo=0.0f;
               if(m_MainLogo!=null)	
            	   m_MainLogo.EnableRendering(false);
               //Activate TYTUL here
               m_bEnableTytul=true;
               // The title phase starts timing from zero on the same update the logo ends, and the
               // music starts here if sound is enabled.
               m_fTimeTytul=0.0f;
               //music after logo
               if(GameApp.GetApp().GetSettings().GetSoundEnabled()==true)
            	   m_Sound_Tlo.loop();

            }
        }
        
        if(m_bEnableTytul==true)
        {   
            if(m_MainTytul!=null)	
          	   m_MainTytul.EnableRendering(true);
                // Only the EnableRendering call depends on the null check; the timer keeps
                // counting even if m_MainTytul is null.
                m_fTimeTytul+=GameApp.GetApp().GetFrameTime();
                if(m_fTimeTytul>4)
                {
                   m_bEnableTytul=false;
                   if(m_MainTytul!=null)	
                 	   m_MainTytul.EnableRendering(false);

                   // After the title, the main menu opens directly when the intro flag has been
                   // cleared; otherwise the steering screen phase follows.
                   if(GameApp.GetApp().m_bEnableLogo==false)
                   {//activate main menu
                	   ActivateMainMenu();
                   }
                   else
                   { //show STERING here
                      m_bEnableSter=true;
                      m_fTimeStering=0.0f;
                   }
                }
        }
        
        // The steering phase also requires GameApp's m_bEnableLogo, which this block clears when
        // it ends, so it runs only once.
        if((GameApp.GetApp().m_bEnableLogo==true)&&(m_bEnableSter==true))
        {
            //show steering
            m_MainStering.EnableRendering(true);
            m_fTimeStering+=GameApp.GetApp().GetFrameTime();
            if(m_fTimeStering>5.0f)
            {
               m_bEnableSter=false;
               m_fTimeStering=0.0f;
               m_MainStering.EnableRendering(false);
               // The level background is set to the title image before the intro flag is cleared
               // and the menu opens.
               GameApp.GetApp().SetLevelBackground("tytul");
               GameApp.GetApp().m_bEnableLogo=false;
     		   ActivateMainMenu();
            } 
         }
        
    }
    
    /**
     * Draws nothing; every menu element is a registered sprite or a scene mesh.
     */
    @Override
    public void OnRender(float dt)
    {
    }
    
    /**
     * Stores vehicle i as the selection, rewrites the three info lines from its descriptor, then
     * shows only that vehicle's mesh and the lock if the vehicle is not unlocked. The switch
     * covers only 0 to 2; any other value still updates the selection and text but changes no
     * visibility.
     */
    public void SetHover(int i)
    {
    	GameApp.GetApp().GetSettings().SetSelectedVehicle(i);
    	tmpname=GameApp.GetApp().GetSettings().GetVehicleDesc(i).name;
    	// Mass and thrust are cast to int, which truncates: a mass of 100.9 shows as "mass:  100";
    	// the thrust is shown under the label "power".
    	tmpmass ="mass:  "+Integer.toString((int)GameApp.GetApp().GetSettings().GetVehicleDesc(i).mass);
    	tmpspeed="power: "+Integer.toString((int)GameApp.GetApp().GetSettings().GetVehicleDesc(i).linearThrust);
    	m_HoverInfoText_name.EnableRendering(true);
        m_HoverInfoText_mass.EnableRendering(true);
        m_HoverInfoText_speed.EnableRendering(true);
    	// The info lines go to y 100, 130 and 150, not the 100, 120, 140 used for the placeholders
    	// in OnActivate.
    	m_HoverInfoText_name.SetText(tmpname,400.0f,100.0f);
        m_HoverInfoText_mass.SetText(tmpmass,400.0f,130.0f);
        m_HoverInfoText_speed.SetText(tmpspeed,400.0f,150.0f);
        
    	// The lock is tested against the descriptor for the same index as the shown mesh, so a
    	// locked vehicle can still be browsed with the lock drawn over it.
    	switch(i)
    	{
	    	case 0:
		    	     m_iCurHover=HOVER_1;
		  			 if(GameApp.GetApp().GetSettings().GetVehicleDesc(0).unlocked==false)
		  				m_Lock.EnableRendering(true);
		  			 else
		  				m_Lock.EnableRendering(false);
		  			 
	  		         if(m_Hover1!=null)
	  		            	m_Hover1.EnableRendering(true);
	                 if(m_Hover2!=null)
	     	                m_Hover2.EnableRendering(false);
	                 if(m_Hover3!=null)
	                        m_Hover3.EnableRendering(false);
	    	     break;
	    	 
	    	case 1: m_iCurHover=HOVER_2;
			        if(GameApp.GetApp().GetSettings().GetVehicleDesc(1).unlocked==false)
		  				m_Lock.EnableRendering(true);
		  			else
		  				m_Lock.EnableRendering(false);
			        
    	            if(m_Hover1!=null)
    		                m_Hover1.EnableRendering(false);
                    if(m_Hover2!=null)
             	            m_Hover2.EnableRendering(true);
                    if(m_Hover3!=null)
                            m_Hover3.EnableRendering(false);
	                break;
	    	case 2: m_iCurHover=HOVER_3;
	                if(GameApp.GetApp().GetSettings().GetVehicleDesc(2).unlocked==false)
		  			    m_Lock.EnableRendering(true);
		  		    else
		  			    m_Lock.EnableRendering(false);

	        		if(m_Hover1!=null)
		                m_Hover1.EnableRendering(false);
            		if(m_Hover2!=null)
     	                m_Hover2.EnableRendering(false);
            		if(m_Hover3!=null)
                        m_Hover3.EnableRendering(true);
	                break;
    	};
    }
    
    /**
     * Stores level i as the selection, writes its name, lap count and best times into the four
     * text sprites, then shows only that level's preview and the lock when the level is not
     * unlocked.
     */
    public void SetLevel(int i)
    {
    	GameApp.GetApp().GetSettings().SetSelectedLevel(i);
    	m_LevelInfoText_name.EnableRendering(true);
        m_LevelInfoText_numLaps.EnableRendering(true);
        m_LevelInfoText_bestLapTime.EnableRendering(true);
        m_LevelInfoText_bestRaceTime.EnableRendering(true);
        
        tmpname=GameApp.GetApp().GetSettings().GetLevelDesc(i).name;
        tmpnumLaps="Laps:      "+GameApp.GetApp().GetSettings().GetLevelDesc(i).numLaps;
        // new String copies the shared result buffer, which is needed because the next
        // GetFormatedTimeString call overwrites it in place.
        tmpbestLapTime="Best lap:  "+new String(GetFormatedTimeString(GameApp.GetApp().GetSettings().GetLevelDesc(i).bestLapTime));
        tmpbestRaceTime="Best race: "+new String(GetFormatedTimeString(GameApp.GetApp().GetSettings().GetLevelDesc(i).bestRaceTime));
        
        m_LevelInfoText_name.SetText(tmpname,400.0f,100.0f);
        m_LevelInfoText_numLaps.SetText(tmpnumLaps,400.0f,130.0f);
        
        m_LevelInfoText_bestLapTime.SetText(tmpbestLapTime,400.0f,150.0f);
        m_LevelInfoText_bestRaceTime.SetText(tmpbestRaceTime,400.0f,170.0f);
        
    	switch(i)
    	{
	    	case 0:
        			m_iCurLevel=LEV_MARS1;  
        			// Level unlocks are read from the no-argument vehicle descriptor's
        			// unlockedLevels array, where 0 means locked here; LoadLevel loads only on
        			// exactly 1.
        			if(GameApp.GetApp().GetSettings().GetVehicleDesc().unlockedLevels[LEV_MARS1]==0)
        				m_Lock.EnableRendering(true);
        			else
        				m_Lock.EnableRendering(false);
		  			 
	  		        m_Lev_Mars1.EnableRendering(true);
	  		        m_Lev_Kopalnia.EnableRendering(false);
	  		        m_Lev_Baza.EnableRendering(false);
	  		        m_Lev_Fabryka.EnableRendering(false);
	  		        m_Lev_Kolonia.EnableRendering(false);
	  		        m_Lev_Kanaly.EnableRendering(false);
	                break;
	    	 
	    	case 1:
        			m_iCurLevel=LEV_KOPALNIA;
        			if(GameApp.GetApp().GetSettings().GetVehicleDesc().unlockedLevels[LEV_KOPALNIA]==0)
        				m_Lock.EnableRendering(true);
        			else
        				m_Lock.EnableRendering(false);
                    m_Lev_Mars1.EnableRendering(false);
                    m_Lev_Kopalnia.EnableRendering(true);
                    m_Lev_Baza.EnableRendering(false);
                    m_Lev_Fabryka.EnableRendering(false);
                    m_Lev_Kolonia.EnableRendering(false);
                    m_Lev_Kanaly.EnableRendering(false);
                    break;
	    	case 2:
	                m_iCurLevel=LEV_BAZA;
	                if(GameApp.GetApp().GetSettings().GetVehicleDesc().unlockedLevels[LEV_BAZA]==0)
	                	m_Lock.EnableRendering(true);
		  			else
		  				m_Lock.EnableRendering(false);
                	m_Lev_Mars1.EnableRendering(false);
	        		m_Lev_Kopalnia.EnableRendering(false);
    	            m_Lev_Baza.EnableRendering(true);
        	        m_Lev_Fabryka.EnableRendering(false);
            	    m_Lev_Kolonia.EnableRendering(false);
                	m_Lev_Kanaly.EnableRendering(false);
	                break;
	        case 3:
	        		m_iCurLevel=LEV_FABRYKA;
	        		if(GameApp.GetApp().GetSettings().GetVehicleDesc().unlockedLevels[LEV_FABRYKA]==0)
	                	m_Lock.EnableRendering(true);
		  			else
		  				m_Lock.EnableRendering(false);
                	m_Lev_Mars1.EnableRendering(false);
	        		m_Lev_Kopalnia.EnableRendering(false);
    	            m_Lev_Baza.EnableRendering(false);
        	        m_Lev_Fabryka.EnableRendering(true);
            	    m_Lev_Kolonia.EnableRendering(false);
                	m_Lev_Kanaly.EnableRendering(false);
	        		break;
    		case 4:
    				m_iCurLevel=LEV_KOLONIA;
    				if(GameApp.GetApp().GetSettings().GetVehicleDesc().unlockedLevels[LEV_KOLONIA]==0)
	                	m_Lock.EnableRendering(true);
		  			else
		  				m_Lock.EnableRendering(false);
                	m_Lev_Mars1.EnableRendering(false);
	        		m_Lev_Kopalnia.EnableRendering(false);
    	            m_Lev_Baza.EnableRendering(false);
        	        m_Lev_Fabryka.EnableRendering(false);
            	    m_Lev_Kolonia.EnableRendering(true);
                	m_Lev_Kanaly.EnableRendering(false);
        		    break;
    		case 5:
    				m_iCurLevel=LEV_KANALY;
    				if(GameApp.GetApp().GetSettings().GetVehicleDesc().unlockedLevels[LEV_KANALY]==0)
	                	m_Lock.EnableRendering(true);
		  			else
		  				m_Lock.EnableRendering(false);
                	m_Lev_Mars1.EnableRendering(false);
	        		m_Lev_Kopalnia.EnableRendering(false);
    	            m_Lev_Baza.EnableRendering(false);
        	        m_Lev_Fabryka.EnableRendering(false);
            	    m_Lev_Kolonia.EnableRendering(false);
                	m_Lev_Kanaly.EnableRendering(true);
                	break;
    };
}

/**
 * Shows the main menu background, enables update on its four buttons and sets STATE_MAINMENU; it
 * does not hide other screens, so callers hide the screen they leave.
 */
public void ActivateMainMenu()
{
	//activate menu elements
    m_MainMenu.EnableRendering(true);
    m_ButtonPlay.EnableUpdate(true);
    m_ButtonOptions.EnableUpdate(true);
    m_ButtonCredits.EnableUpdate(true);
    m_ButtonExit.EnableUpdate(true);
    //set state
    m_iState=STATE_MAINMENU;
    
    // These calls repeat the four EnableUpdate calls above with the same arguments.
    m_ButtonPlay.EnableUpdate(true);
    m_ButtonOptions.EnableUpdate(true);
    m_ButtonCredits.EnableUpdate(true);
    m_ButtonExit.EnableUpdate(true);
    
}

/**
 * Turns off rendering and update for the main menu background and its four buttons;
 * ActivateCredits calls it itself, while the Play and Options release handlers call it before
 * their Activate methods.
 */
public void HideMainMenu()
{
    //Hide Main Menu sprites etc
    m_MainMenu.EnableRendering(false);
	m_ButtonPlay.EnableRendering(false);
	m_ButtonPlay.EnableUpdate(false);
	m_ButtonOptions.EnableRendering(false);
   	m_ButtonOptions.EnableUpdate(false);
	m_ButtonCredits.EnableRendering(false);
    m_ButtonCredits.EnableUpdate(false);
    m_ButtonExit.EnableRendering(false);
	m_ButtonExit.EnableUpdate(false);
}

/**
 * Shows the options screen, enables its Back, music, vibrator and steering buttons, and redraws
 * both toggle marks from the stored settings.
 */
public void ActivateOptions()
{
	m_OptionsTlo.EnableRendering(true);
	m_ButtonBack.EnableUpdate(true);
    //set state
    m_iState=STATE_OPTIONS;
    
	m_ButtonMusic.EnableUpdate(true);
	m_ButtonVibrator.EnableUpdate(true);        
	m_ButtonStering.EnableUpdate(true);        

	// EnablePstryk1 writes the value back to settings and, when sound is on, calls stop and then
	// loop on the music, so opening options with sound enabled restarts the background music.
	EnablePstryk1(GameApp.GetApp().GetSettings().GetSoundEnabled());
	EnablePstryk2(GameApp.GetApp().GetSettings().GetVibrations());

}

/**
 * Saves the menu settings first, so toggles made on this screen are stored each time it closes,
 * including when the steering screen opens.
 */
public void HideOptions()
{
	GameApp.GetApp().GetSettings().SaveMenuSettings();
		m_OptionsTlo.EnableRendering(false);
		m_ButtonBack.EnableUpdate(false);
		m_ButtonMusic.EnableUpdate(false);
		m_ButtonVibrator.EnableUpdate(false);        
		m_ButtonPstryk1.EnableRendering(false);
		m_ButtonPstryk2.EnableRendering(false);
		m_ButtonStering.EnableUpdate(false);        
    }

/**
 * Leaves m_iState unchanged, so the steering screen runs under STATE_OPTIONS; its own back button
 * is handled through m_bEnableSterBack, not m_bBBack.
 */
public void ActivateStering()
{
	m_MainStering_back.EnableRendering(true);
	m_ButtonSteringBack.EnableUpdate(true);
    
}

public void HideStering()
{
	m_MainStering_back.EnableRendering(false);
	m_ButtonSteringBack.EnableUpdate(false);
    
}

/**
 * Unlike the other Activate methods, this one hides the main menu itself before showing the
 * credits background.
 */
public void ActivateCredits()
{
	HideMainMenu();
	m_CreditsTlo.EnableRendering(true);
	m_ButtonBack.EnableUpdate(true);
	m_iState=STATE_CREDITS;
}

public void HideCredits()
{
	m_CreditsTlo.EnableRendering(false);
	m_ButtonBack.EnableUpdate(false);
}

/**
 * Sets up the vehicle screen and then calls SetHover with the stored selection, which shows that
 * vehicle's mesh, info text and lock state.
 */
public void ActivateChoiseHover()
{
	//activate menu elements
	m_ChoiseTlo.EnableRendering(true);
	m_ButtonBack.EnableUpdate(true);
	m_ButtonLeft.EnableUpdate(true);
	m_ButtonRight.EnableUpdate(true);
	m_ButtonAccept.EnableUpdate(true);
	//set state
	m_iState=STATE_HOVERCHOISE;
	
	SetHover(GameApp.GetApp().GetSettings().GetSelectedVehicle());
	
}

/**
 * Hides everything the vehicle screen or SetHover may have shown, including all three meshes, the
 * lock and the info text.
 */
public void HideChoiseHover()
{
	m_Lock.EnableRendering(false);
	m_HoverInfoText_name.EnableRendering(false);
	m_HoverInfoText_mass.EnableRendering(false);
    m_HoverInfoText_speed.EnableRendering(false);
	m_ChoiseTlo.EnableRendering(false);
	m_ButtonBack.EnableUpdate(false);
	m_ButtonLeft.EnableUpdate(false);
	m_ButtonRight.EnableUpdate(false);
	m_ButtonAccept.EnableUpdate(false);
	   
    if(m_Hover1!=null)
    	m_Hover1.EnableRendering(false);
    if(m_Hover2!=null)
    	m_Hover2.EnableRendering(false);
    if(m_Hover3!=null)
    	m_Hover3.EnableRendering(false);
}

/**
 * SetLevel runs first, so the preview, lock and text match the stored level before the screen's
 * buttons become active.
 */
public void ActivateChoiseLevels()
{
	SetLevel(GameApp.GetApp().GetSettings().GetSelectedLevel());
	m_ChoiseTlo.EnableRendering(true);
	m_ButtonBack.EnableUpdate(true);
	m_ButtonLeft.EnableUpdate(true);
	m_ButtonRight.EnableUpdate(true);
	m_ButtonAccept.EnableUpdate(true);

	m_iState=STATE_LEVELCHOISE;
}

/**
 * Hides all six previews along with the lock and text, whichever one SetLevel last showed.
 */
public void HideChoiseLevels()
{
	m_Lock.EnableRendering(false);
	m_LevelInfoText_name.EnableRendering(false);
    m_LevelInfoText_numLaps.EnableRendering(false);
	m_LevelInfoText_bestLapTime.EnableRendering(false);
    m_LevelInfoText_bestRaceTime.EnableRendering(false);
    m_ChoiseTlo.EnableRendering(false);
    m_ButtonBack.EnableUpdate(false);
	m_ButtonLeft.EnableUpdate(false);
	m_ButtonRight.EnableUpdate(false);
	m_ButtonAccept.EnableUpdate(false);
	
    m_Lev_Mars1.EnableRendering(false);
    m_Lev_Kopalnia.EnableRendering(false);
    m_Lev_Baza.EnableRendering(false);
    m_Lev_Fabryka.EnableRendering(false);
    m_Lev_Kolonia.EnableRendering(false);
    m_Lev_Kanaly.EnableRendering(false);

}


    /**
     * Handles only ACTION_DOWN and ACTION_UP; move and other actions change nothing. A press
     * records its button on ACTION_DOWN and the action runs on the matching release.
     */
    @Override
    public void OnTouch(MotionEvent event)
    {
    	// ACTION_DOWN is a press. Only the first button whose hit test matches is taken, in this
    	// if-else order. Every button's hit test runs even if that button is not enabled for
    	// update, so overlapping buttons can rely on this order.
    	if(event.getAction()==MotionEvent.ACTION_DOWN)
    	{
    		// Each hit plays the click sound only when sound is enabled, and moves the highlight
    		// over the pressed button before showing it.
    		if(m_ButtonPlay.isTouched(event.getX(), event.getY())==true)
    		{
    			Button_FX.SetPosition(165,55);
    			Button_FX.EnableRendering(true);
    			if(GameApp.GetApp().GetSettings().GetSoundEnabled()==true)
    				m_Sound_Przycisk.play();
    			m_bBPlay=true;

    		}
    		else
			if(m_ButtonOptions.isTouched(event.getX(), event.getY())==true)
               	{
            		Button_FX.SetPosition(165.0f,125.0f);
            		Button_FX.EnableRendering(true);
    				if(GameApp.GetApp().GetSettings().GetSoundEnabled()==true)
    					m_Sound_Przycisk.play();
        			m_bBOptions=true;
               	}
    		else
   			if(m_ButtonMusic.isTouched(event.getX(), event.getY())==true)
           	    {
        		    // Music and vibration switch on ACTION_DOWN itself: the setting is inverted
        		    // and stored right away, and the release only clears m_bBMusic or
        		    // m_bBVibrator.
        		    Button_FXShort.SetPosition(300f,68f);
        		    Button_FXShort.EnableRendering(true);
    				if(GameApp.GetApp().GetSettings().GetSoundEnabled()==true)
    					m_Sound_Przycisk.play();
    			    m_bBMusic=true;
    			    EnablePstryk1(!isEnabledPstryk1());
    			}
    		else
    		if(m_ButtonVibrator.isTouched(event.getX(), event.getY())==true)
        	{
         		Button_FXShort.SetPosition(300f,140f);
        		Button_FXShort.EnableRendering(true);
    			if(GameApp.GetApp().GetSettings().GetSoundEnabled()==true)
    				m_Sound_Przycisk.play();
        		m_bBVibrator=true;
        		EnablePstryk2(!isEnabledPstryk2());
        	}
    		else 
   		    if(m_ButtonCredits.isTouched(event.getX(), event.getY())==true)
    		    {
               		Button_FX.SetPosition(165.0f,183.0f);
               		Button_FX.EnableRendering(true);
           			if(GameApp.GetApp().GetSettings().GetSoundEnabled()==true)
           				m_Sound_Przycisk.play();
               		m_bBCredits=true;
               	}
    		else
   		    if(m_ButtonExit.isTouched(event.getX(), event.getY())==true)
    		    {
               	   Button_FX.SetPosition(165.0f,243.0f);
               	   Button_FX.EnableRendering(true);
           		   if(GameApp.GetApp().GetSettings().GetSoundEnabled()==true)
           			  m_Sound_Przycisk.play();
               	   m_bBExit=true;
    		    }
    		else
    	   	if(m_ButtonBack.isTouched(event.getX(),event.getY())==true)
    	   	    {
                   // The same rectangle at 5, 280 is used by both back buttons, so both move the
                   // highlight to 0, 283.
                   Button_FX.SetPosition(0f,283f);
            	   Button_FX.EnableRendering(true);
          		   if(GameApp.GetApp().GetSettings().GetSoundEnabled()==true)
          			   m_Sound_Przycisk.play();
               	   m_bBBack=true;
    	   	    }
    		else
    	   	if(m_ButtonLeft.isTouched(event.getX(),event.getY())==true)
    	   	    {
         		   Button_FXShort.SetPosition(95f,243f);
         		   Button_FXShort.EnableRendering(true);
          		   if(GameApp.GetApp().GetSettings().GetSoundEnabled()==true)
          			   m_Sound_Przycisk.play();
               	   m_bBLeft=true;
    	   	    }
    		else
    	   	if(m_ButtonRight.isTouched(event.getX(),event.getY())==true)
    	   	    {
          		   Button_FXShort.SetPosition(290f,243f);
           		   Button_FXShort.EnableRendering(true);
           		   if(GameApp.GetApp().GetSettings().GetSoundEnabled()==true)
           			   m_Sound_Przycisk.play();
           		   m_bBRight=true;
   	   	    }
    		else
    	   	if(m_ButtonAccept.isTouched(event.getX(),event.getY())==true)
    	   	    {
          		   Button_FX.SetPosition(150f,250f);
           		   Button_FX.EnableRendering(true);
           		   if(GameApp.GetApp().GetSettings().GetSoundEnabled()==true)
           			   m_Sound_Przycisk.play();
           		   m_bBAccept=true;
   	   	    }
    		else
   	   		if(m_ButtonStering.isTouched(event.getX(),event.getY())==true)
                {
      		   		 Button_FX.SetPosition(80f,220f);
       		   		Button_FX.EnableRendering(true);
       		   		if(GameApp.GetApp().GetSettings().GetSoundEnabled()==true)
       		   			m_Sound_Przycisk.play();
       		   		m_bBStering=true;
                }
    		else
   	   		if(m_ButtonSteringBack.isTouched(event.getX(),event.getY())==true)
   	   	    {
                    Button_FX.SetPosition(0f,283f);
                 	Button_FX.EnableRendering(true);
           		 	if(GameApp.GetApp().GetSettings().GetSoundEnabled()==true)
           		 		m_Sound_Przycisk.play();
            	 	// The steering back button uses m_bEnableSterBack as its pending flag, handled
            	 	// last in the release chain.
            	 	m_bEnableSterBack=true;
   	   	    }
    		
    	}
    	else
    	if(event.getAction()==MotionEvent.ACTION_UP)
    	{
    	    // Every release hides both highlights, even when no press was recorded.
    	    Button_FX.EnableRendering(false);
    	    Button_FXShort.EnableRendering(false);

    		// Play, Options and Credits are tested first, and each ends the release handling; the
    		// remaining flags are checked in the else block below.
    		if(m_bBPlay==true)
    		{
    			m_bBPlay=false;
                HideMainMenu();
                ActivateChoiseHover();
    		}
    		else
    		if(m_bBOptions==true)
            	{
           			m_bBOptions=false;
           			HideMainMenu();
           			ActivateOptions();
            	}
    		else
    		if(m_bBCredits==true)
    		{
    			m_bBCredits=false;
    			// No HideMainMenu call here, because ActivateCredits already hides the main menu.
    			ActivateCredits();
    		}
            else
            {
    		// Back returns to the main menu from credits, vehicle choice and options, but from
    		// level choice it goes back to vehicle choice; in any other state nothing happens and
    		// the checks below still run.
    		if(m_bBBack==true)
            {
    			m_bBBack=false;
    			if(m_iState==STATE_CREDITS)
    			{
    				//hide Credits menu
    			   HideCredits();
    			   //Activate Main Menu
    			   ActivateMainMenu();
    			   return;
 		        }
    			else
    			if(m_iState==STATE_HOVERCHOISE)
    			{
    				HideChoiseHover();
    				ActivateMainMenu();
    				//Activate Main Menu
    				return;
    			}
    			else
    			if(m_iState==STATE_LEVELCHOISE)
                {
    				// Leaving level choice hides the level screen and reopens vehicle choice with
    				// its stored selection.
    				HideChoiseLevels();
        			//back to vehicle choice
    				ActivateChoiseHover();
    				return;
                }
    			else
    			if(m_iState==STATE_OPTIONS)
    			{
    				HideOptions();
        			//Activate Main Menu
    				ActivateMainMenu();
    				return;
    			}
    				
            }
      		// Right steps forward and wraps: vehicles 0 to 1 to 2 to 0, levels 0 to 1 up to 5 and
      		// back to 0. If the state or index matches no branch, handling falls through to the
      		// checks below.
      		if(m_bBRight==true)
              {
      			m_bBRight=false;
      			if(m_iState==STATE_HOVERCHOISE)
      			{
      			    if(m_iCurHover==HOVER_1)
      			    {
      			    	SetHover(HOVER_2);
      			    	return;
       			    }
      			    else
      			    if(m_iCurHover==HOVER_2)
      			    {
      			    	SetHover(HOVER_3);
      			    	return;
        			}
      			    else
      			    if(m_iCurHover==HOVER_3)
      			    {
      			    	SetHover(HOVER_1);
      			    	return;
        			}
      			}
      			else
      			if(m_iState==STATE_LEVELCHOISE)
                {
      			    if(m_iCurLevel==LEV_MARS1)
      			    {
      			    	SetLevel(LEV_KOPALNIA);
      			    	return;
       			    }
      			    else
      			    if(m_iCurLevel==LEV_KOPALNIA)
      			    {
      			    	SetLevel(LEV_BAZA);
      			    	return;
        			}
      			    else
      			    if(m_iCurLevel==LEV_BAZA)
      			    {
      			    	SetLevel(LEV_FABRYKA);
      			    	return;
        			}
        			else
      			    if(m_iCurLevel==LEV_FABRYKA)
      			    {
      			    	SetLevel(LEV_KOLONIA);
      			    	return;
        			}
      			    else
      			    if(m_iCurLevel==LEV_KOLONIA)
      			    {
      			    	SetLevel(LEV_KANALY);
      			    	return;
        			}
      			    else
      			    if(m_iCurLevel==LEV_KANALY)
      			    {
      			    	SetLevel(LEV_MARS1);
      			    	return;
        			}
      			    	
                }
            }
      		// Left is the reverse cycle: vehicles 0 to 2 to 1 to 0, levels 0 to 5 down to 1 and
      		// back to 0.
      		if(m_bBLeft==true)
              {
      			m_bBLeft=false;
      			if(m_iState==STATE_HOVERCHOISE)
      			{
      			    if(m_iCurHover==HOVER_1)
      			    {
      			    	SetHover(HOVER_3);
       			    }
      			    else
      			    if(m_iCurHover==HOVER_2)
      			    {
      			    	SetHover(HOVER_1);
        			}
      			    else
      			    if(m_iCurHover==HOVER_3)
      			    {
      			    	SetHover(HOVER_2);
        			}
      			    // Unlike the Right branch, this return runs for any vehicle index, so the
      			    // release handling ends here in STATE_HOVERCHOISE.
      			    return;
      			}
      			else
      		    if(m_iState==STATE_LEVELCHOISE)
                {
      			    if(m_iCurLevel==LEV_MARS1)
      			    {
      			    	SetLevel(LEV_KANALY);
       			    }
      			    else
      			    if(m_iCurLevel==LEV_KANALY)
      			    {
      			    	SetLevel(LEV_KOLONIA);
        			}
      			    else
      			    if(m_iCurLevel==LEV_KOLONIA)
      			    {
      			    	SetLevel(LEV_FABRYKA);
        			}
      			    else
      			    if(m_iCurLevel==LEV_FABRYKA)
      			    {
      			    	SetLevel(LEV_BAZA);
        			}
      			    else
      			    if(m_iCurLevel==LEV_BAZA)
      			    {
      			    	SetLevel(LEV_KOPALNIA);
        			}
      			    else
        			if(m_iCurLevel==LEV_KOPALNIA)
      			    {
      			    	SetLevel(LEV_MARS1);
        			}
      			    return;
                }
            }
      		// Accept advances from vehicle choice to level choice, or loads the level from level
      		// choice; in other states it only clears the flag.
      		if(m_bBAccept==true)
              {
      			m_bBAccept=false;
      			if(m_iState==STATE_HOVERCHOISE)
      			{
      				// Only an unlocked vehicle advances; on a locked one the screen stays as it is
      				// and the handler still returns.
      				if(GameApp.GetApp().GetSettings().GetVehicleDesc().unlocked==true)
                	{
      			      //conf selections and activate next
                      HideChoiseHover();
                      ActivateChoiseLevels();
                	}
      				return;
      			}
      			else
      		    if(m_iState==STATE_LEVELCHOISE)
                {
      				// LoadLevel checks the level's unlock itself, so a locked level only saves
      				// settings here.
      				LoadLevel();
      				return;
                }
            }
            // The vibrator and music releases only clear their flags, since the toggle already ran
            // on press.
            if(m_bBVibrator==true)
            {
      			m_bBVibrator=false;
            }
      		else
            if(m_bBMusic==true)
            {
      			m_bBMusic=false;
            }
            else
            if(m_bBExit==true)                	
            {
               m_bBExit=false;
               //here cleanup
               StopMusic();
               // Exit stops the music and saves the menu settings before GameMain.CleanUp, so
               // settings changed since the last save are kept.
               GameApp.GetApp().GetSettings().SaveMenuSettings();
               GameMain.CleanUp();
            }
            else
            if(m_bBStering==true)
            {
               // Hiding options saves settings and disables their buttons; m_iState stays
               // STATE_OPTIONS while the steering screen is shown.
               m_bBStering=false;
               HideOptions();
               ActivateStering();
            }    
            else
            if(m_bEnableSterBack==true)
            {
               // Options are activated before the steering screen is hidden; both screens toggle
               // different sprites, so the order only affects which flags change first.
               m_bEnableSterBack=false;
               ActivateOptions();
               HideStering();
            }
            }
    	}
    }
   
    /**
     * Stores the sound setting, then shows the toggle mark at 308, 75 and restarts the music when
     * on, or hides the mark and stops the music when off.
     */
    public void EnablePstryk1(boolean bSet)
    {
		 GameApp.GetApp().GetSettings().SetSoundEnabled(bSet);

		 if(bSet==true)
    	 {
    		 m_ButtonPstryk1.SetPosition(308f,75f);
    		 m_ButtonPstryk1.EnableRendering(true);
			// Both calls are guarded so the toggle works before OnActivateLevel has loaded the
			// clip.
			if(m_Sound_Tlo!=null)
    		 m_Sound_Tlo.stop();
    		if(m_Sound_Tlo!=null)
    			m_Sound_Tlo.loop(); 	
    	 }
    	 else
    	 {
    		 m_ButtonPstryk1.EnableRendering(false);
			if(m_Sound_Tlo!=null)
    		 m_Sound_Tlo.stop();
    	 }
    }

    /**
     * Reads the stored setting rather than the mark's visibility, so the music button's inversion
     * always starts from the saved value.
     */
    public boolean isEnabledPstryk1()
    {
   	 return GameApp.GetApp().GetSettings().GetSoundEnabled();
    }

    /**
     * Stores the vibration setting and shows the toggle mark at 308, 146 only while it is on; no
     * sound or other effect is changed here.
     */
    public void EnablePstryk2(boolean bSet)
    {
		 GameApp.GetApp().GetSettings().SetVibrations(bSet);

		 if(bSet==true)
    	 {
    		 m_ButtonPstryk2.SetPosition(308f,146f);
        	 m_ButtonPstryk2.EnableRendering(true);
    	 }
    	 else
    	 {
      	 m_ButtonPstryk2.EnableRendering(false);
    	 }
    }

    public boolean isEnabledPstryk2()
    {
   	 return GameApp.GetApp().GetSettings().GetVibrations();
    }

 /**
  * The back key stops the music and calls GameMain.CleanUp without saving the menu settings,
  * unlike the Exit button.
  */
 @Override
 public void onKeyDown(int keyCode, KeyEvent msg)
    {
    	if(keyCode==android.view.KeyEvent.KEYCODE_BACK)
    	{
            StopMusic();
            GameMain.CleanUp();
    	}
    }
 
 
 /**
  * Saves settings, then loads the current level only when the vehicle descriptor marks it unlocked
  * with exactly 1, first stopping the music and setting the level's loading background.
  */
 public void LoadLevel()
 {
	 GameApp.GetApp().GetSettings().SaveMenuSettings();
	 // m_iCurLevel indexes the array directly, so it must stay within the level range 0 to 5 kept
	 // by SetLevel.
	 if(GameApp.GetApp().GetSettings().GetVehicleDesc().unlockedLevels[m_iCurLevel]==1)
	 {
		   StopMusic();
		   CSettings.SLevelDesc ld=GameApp.GetApp().GetSettings().GetLevelDesc(m_iCurLevel);
		   GameApp.GetApp().SetLevelBackground(ld.LoadTexture);

		   GameApp.GetApp().LoadLevel(ld.levelPath);
	 }
 }
 

 //formats a time in seconds as "MM:SS:hh"
 char[] GetFormatedTimeString(float time)
 {
	 	// The buffer is reset on every call because the single-digit branches below write only the
	 	// ones position; without the reset, an earlier 12 minutes would leave its '1' in the tens
	 	// position.
	 	result[0]='0';
	 	result[1]='0';
	 	result[2]=':';
	 	result[3]='0';
	 	result[4]='0';
	 	result[5]=':';
	 	result[6]='0';
	 	result[7]='0';
	 	
	 	// Minutes, whole seconds and hundredths, each truncated: 125.5 gives minutes 2, f 5.5,
	 	// seconds 5 and hundredths 50, so the result reads "02:05:50".
	 	int minutes=(int)(time/60);
	 	float f=time-minutes*60;
	 	int seconds=(int)f;
	 	int mseconds=(int)((f-seconds)*100.0);  
		char dec1,dec2;
	 	// Adding 0x30 turns a digit value into its ASCII character; each field holds two digits,
	 	// so minutes fit only from 0 to 99.
	 	if(minutes>9)
	 	{
	 		dec1=(char)(minutes/10 + 0x30);
	    	dec2=(char)(minutes%10 + 0x30);
	 		
	    	result[0]=dec1;
	 		result[1]=dec2;
	 	}
	 	else
 		{
	 		dec2=(char)(minutes + 0x30);
    		result[1]=dec2;
 			
 		}
	 	
	 	if(seconds>9)
	 	{
	 		
	 		dec1=(char)(seconds/10 + 0x30);
	    	dec2=(char)(seconds%10 + 0x30);
	 		
	    	result[3]=dec1;
	 		result[4]=dec2;
	 	}
	 	else
 		{
	 		dec2=(char)(seconds + 0x30);
    		result[4]=dec2;
 			
 		}
	 	
	 	// Hundredths come from the fraction times 100, truncated, so 0.999 s shows as 99, not
	 	// rounded up to the next second.
	 	if(mseconds>9)
	 	{
	 		dec1=(char)(mseconds/10 + 0x30);
	    	dec2=(char)(mseconds%10 + 0x30);
	 		result[6]=dec1;
	 		result[7]=dec2;
	 	}
	 	else
 		{
	 		dec2=(char)(mseconds + 0x30);
    		result[7]=dec2;
 		}
	 	// Returns the shared buffer itself, not a copy; SetLevel wraps each result in new String
	 	// for that reason.
	 	return result;
 }

}
