/*
 * Drives the game: it loads a level from a raw resource made of chunks, builds the scene world,
 * billboards and level object from them, then updates and draws everything each frame. The
 * constructor only records the default level and raises the reload flag. The host must call
 * InitializeGL and SetWidthHeight, then PreLoadLoad to reset the world and show the loading
 * sprite, then LoadLoadLevel to parse the level and set up timing, and then OnIdle once per frame.
 * Most state lives in one instance reached through the static GetApp, which many helpers use to
 * get the GL context and texture manager. Input, sensor and destroy events go to every mesh object
 * in the world, and the class also turns screen points into world points and draws debug line
 * segments.
 */
package SyvaRa.GameApp;

import SyvaRa.Core.FixedPointUtils;
import SyvaRa.Core.OGLUtils;
import SyvaRa.GameSDK.CHoverVehicle2;
import SyvaRa.IO.LEDataInputStream;
import SyvaRa.IO.LERandomAccessFile;
import SyvaRa.Renderer.Renderer;
import SyvaRa.SpeedForge.NativeLib;
import SyvaRa.Track.CTrack;
import SyvaRa.geometry.GLTextures;
import SyvaRa.math.mat4;
import SyvaRa.math.vec3;
import SyvaRa.math.vec4;
import SyvaRa.scene.Billboard;
import SyvaRa.scene.BitmapFont;
import SyvaRa.scene.CLevel;
import SyvaRa.scene.CMagMeshObject;
import SyvaRa.scene.CSceneNode;
import SyvaRa.scene.CSkyBoxMesh;
import SyvaRa.scene.CWorld;
import SyvaRa.scene.ParticleSystem;
import SyvaRa.scene.Sprite;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

//! Main game class. Implements world objects rendering/updating, loading levels etc.
public class GameApp
{   
	
	/**
	 * Ends with the platform separator so hasSDCard and CreateDefaultConfig can append a file name
	 * directly.
	 */
	static final String GAME_FOLDER="/sdcard/sf3d"+ File.separator;
	static final String WYNIKI_CFG="sfw.mag";
	static final String DEFAULT_CFG="sf.mag";
	/**
	 * Static GL handle shared by all instances. GetGL11 and GetGL10 cast it, so the object given
	 * to InitializeGL must implement both interfaces, and every GL call in this class needs it to
	 * be set first.
	 */
	static public GL11Ext m_gl11Ext	= null;
	private static Context m_AppContext=null;
	/**
	 * Set by the constructor, so GetApp returns the most recently constructed instance; code
	 * throughout this class reaches shared state through it.
	 */
	static GameApp m_Ref=null;
	@SuppressWarnings("unused")
	private static final String TAG		= "GameApp";
	
	boolean m_bLoadLevel=false;
	InputStream m_InputStream=null;
	/**
	 * Stream positioned at the body of the current chunk. LoadLevel1 replaces it for every chunk,
	 * and every chunk handler reads from it.
	 */
	public LEDataInputStream m_DataStream=null;
	
	/**
	 * Most recent mesh created by a mesh chunk. Collision and extension chunks that follow check
	 * it before searching the whole world.
	 */
	CMagMeshObject m_pLastMesh;
	/**
	 * Billboards are kept here rather than attached to the world, and RenderBillboards draws them
	 * in insertion order.
	 */
	public Vector<Billboard> m_Billboards;
	public Vector<Sprite> m_Sprites;
	static NativeLib m_NativeLib=null;
	static public int g_NumSurfaces=0;
	
	CWorld m_World = null;
	public Renderer m_Renderer 		=	null;	
	
	private static AudioManager2	mAudioMgr;
	
	private static final int _temp_m = 0;		// inverted matrix, 4x4 floats
	private static final int _temp_A = 16;		// projection * model matrix, 4x4 floats
	private static final int _temp_in = 32;		// 4x1 floats
	private static final int _temp_out = 36;		// 4x1 floats
	
	/**
	 * Scratch space for gluUnProject1, laid out at the offsets above: 16 floats for the inverted
	 * matrix, 16 for projection times model, then 4 for the input vector and 4 for the output
	 * vector. It is static and shared by every instance, so unprojection calls must not overlap.
	 */
	private static final float[] _tempGluUnProjectData	= new float[40];

	/**
	 * Ten ints filled from a statistics chunk. LoadLevel1 allocates a fresh array before reading
	 * any chunk, and LoadLevelStatistics relies on that.
	 */
	int[] m_adwStatistics;
	/**
	 * Reusable scratch list filled by GetMeshsList during event dispatch and cleared afterwards,
	 * because GetMeshsList appends without clearing.
	 */
	Vector<CMagMeshObject> m_vTmpMeshes;
	/**
	 * Editor camera position and view read from the camera chunk, with z negated. They keep their
	 * earlier values, or null before any load, when a level has no such chunk.
	 */
	vec3 m_vCamPos;
	vec3 m_vCamView;
		
	CLevel		m_ActiveLevel	= null;
	private LabelMaker mLabels;
    private Paint mLabelPaint;
    private int mLabelMsPF;
    private NumericSprite mNumericSprite;
    /**
     * Converts milliseconds to seconds for the frame-rate counter in drawMsPF.
     */
    private float m_TimeScale=0.001f;
    private long m_LastTime;
    private long m_CurrentTime;
    private long m_FPSFrameCount;
    private float m_FPSTimeElapsed;
    private long m_FrameRate;
    
	private static float elapsed_time=0.0f;
	private long last_time_ms=0;
	private long elapsed_time_ms=0;
	private boolean thread_done=false;
	private boolean mCamDirty=true;
	
	static long lastTime;
	static float timeDelta;
	public static float totalTime;
	/**
	 * Last eight frame deltas that OnIdle averages. LoadLoadLevel allocates it, so LoadLoadLevel
	 * has to run before the first OnIdle.
	 */
	private float[] timeTable;
	
	/**
	 * Debug points that DrawLineSegments draws and then empties; it is static so any code can add
	 * points during a frame.
	 */
	public static Vector<vec3> lineSegments=new Vector<vec3>();
	private ShapeDrawable mDrawable;
	ByteBuffer corner_byte_buffer;
	FloatBuffer corner_float_buffer;
	InputStream is;
	static GLTextures m_TexturesMgr=null;
	Camera m_Camera							= null;
	Camera m_FreeCamera						= null;
	/**
	 * Set from the max-id chunk as its ClassID plus one; for example, ClassID 41 gives 42.
	 */
	int m_iMaxID;
	Sprite	m_Loading;
	/**
	 * Pending-reload flag. The constructor and LoadLevel set it, and only Reload writes it, so it
	 * clears only through Reload(false); while it is set, key events are not forwarded to meshes.
	 */
	boolean m_IsReload						= false;
	public CSkyBoxMesh m_SkyBoxMesh			= null;
	/**
	 * Last int of the sky chunk, returned unchanged by IsSkyBoxEnabled.
	 */
	int m_iSkyBoxEnable=0;
	public CTrack	m_Track					= null;
	boolean m_bGamePaused=false;
	CMagMeshObject m_PlayerObject=null;
	CHoverVehicle2 m_pHoverVehicle=null;
	/**
	 * Device tilt in degrees, computed by onSensorChanged.
	 */
	float m_accAngle=1;
	float m_fColorEnvironmentR=0.0f;
	float m_fColorEnvironmentG=0.0f;
	float m_fColorEnvironmentB=0.0f;
	float m_fColorEnvironmentA=1.0f;
	BitmapFont m_BitmapFont=null;
	CSettings m_Settings=null;
	public boolean m_bEnableLogo=true;
	boolean m_bEnableFog=false;
	int m_Width=0,m_Height=0;
	public float fRotateSpeed=1.5f;
	public float fMoveSpeed=1.5f;
	public CSettings GetSettings(){return m_Settings;}
	
	public static GameApp GetApp() {return m_Ref;}
	
	public GL11 GetGL11(){return (GL11)m_gl11Ext;}
	public GL10 GetGL10(){return (GL10)m_gl11Ext;}
	public GL11Ext GetGL11Ext(){return m_gl11Ext;}
	public static float GetTimeDelta() { return timeDelta; }
	public static float GetTotalTime() {	return totalTime;}
	public static GLTextures GetTexturesMgr() { return m_TexturesMgr; }
	public static Context GetContext() { return m_AppContext; }
	public Renderer GetRenderer() {  return m_Renderer;  }
	public static NativeLib GetNativeLib() { return m_NativeLib; }
	public static AudioManager2 GetAudioManager() { return mAudioMgr; }

	public void SetLevelBackground(String s)
	{
		m_sLevelBackground=s;
	}
	public void SetColorEnvironment(float r,float g,float b,float a)
	{
		m_fColorEnvironmentR=r;
		m_fColorEnvironmentG=g;
		m_fColorEnvironmentB=b;
		m_fColorEnvironmentA=a;
	}
	public float m_fAccelX,m_fAccelY,m_fAccelZ;
	/**
	 * Records this instance for GetApp, allocates the unprojection buffers and settings, and
	 * selects the default level. Reload(true) only marks that level as pending; parsing waits for
	 * LoadLoadLevel, because loading needs the GL context set by InitializeGL.
	 */
	public GameApp(Context context) 
	{
		m_Ref=this;
		
		m_AppContext=context;
		
		m_fAccelX=0;m_fAccelY=0;m_fAccelZ=0;
		m_gluUnProject_ViewMat = new float[16];
		m_gluUnProject_ProjMat = new float[16];
		m_gluUnProject_ViewPort = new int[4];
		m_gluUnProject_vec3Ret = new vec3();
		m_Settings=new CSettings();
		
		// A level name keeps a four-character suffix that LoadLevel1 strips to find the raw
		// resource, so menuh.lev resolves to the resource menuh.
		m_sLevel=new String("menuh.lev");
		m_sLevelBackground=new String("logorat");
		Reload(true);
	}

	public void InitializeGL( GL11Ext GL )
	{
		m_gl11Ext=GL;
	}
	

	public BitmapFont GetBitmapFont()
    {
    	// The font texture is loaded only on the first request, so a GL context must be current at
    	// that moment; later calls return the same font.
    	if(m_BitmapFont==null)
    	{
    		int txid=GetContext().getResources().getIdentifier("font", "drawable", GetContext().getPackageName());
    		m_BitmapFont = new BitmapFont(OGLUtils.loadTexture(GetGL11(),txid));
    	}
    	return m_BitmapFont;
    }
	//!Load all resources to enable loading screen
	  public void PreLoadLoad()
	    {
	    	// Drops the previous world, fog, sky, track and audio manager and creates fresh ones
	    	// together with empty billboard and sprite lists, so this must run before each level
	    	// load. The old texture manager is cleared before its replacement is built. The
	    	// loading sprite is sized from GetWindowWidth and GetWindowHeight, so SetWidthHeight
	    	// must come first, and loadTextures then runs on the new texture manager.
	    	m_Loading=null;
	    	m_NativeLib=null;
	    	m_World = null;
			m_Fog = null;
			m_SkyBoxMesh	= null;
			m_Track=null;
			mAudioMgr	=	null;
			m_World = new CWorld();
			m_Fog = new SFog();
			m_vTmpMeshes = new Vector<CMagMeshObject>();
			m_Billboards = new Vector<Billboard>();
			m_Sprites = new Vector<Sprite>();
			if(m_TexturesMgr!=null)
			    m_TexturesMgr.clear();
			m_TexturesMgr = new GLTextures(GetGL11(), m_AppContext);
			m_FreeCamera = new Camera();
			m_FreeCamera.SetPositionAndTarget(new vec3(0, 0, 0), new vec3(0, 0, -1));
	
			mAudioMgr	=	AudioManager2.getInstance(GetContext(), 0);
			
			m_TimeScale=1e-3f;
			m_LastTime=System.currentTimeMillis();
			m_Loading=new Sprite();
			m_Loading.Init(GetWindowWidth(),GetWindowHeight());
			m_Loading.AddFrame(m_sLevelBackground, 1.0f);
			m_Loading.SetPosition(0.0f,0.0f);
			
			GetApp();
			GetApp().GetTexturesMgr().loadTextures();
	    }
	  
	  public void RenderLoading()
	  {
		  if(m_Loading!=null)
		  {
			  m_Loading.Render();
		  }
		  
	  }
	  
	  //!Load all resources to Main app
	  public void LoadLoadLevel()
	  {
		  // Parses the pending level and only then resets the clock, total time and the eight-slot
		  // frame-time table, so the first frame delta in OnIdle is measured from after the load.
		  LoadLevel1(m_sLevel);
		  totalTime=0;
		  lastTime=SystemClock.uptimeMillis();
		  timeTable=new float[8];
		  InitFpsLabel();
	  }
	  //!returns true if a level reload is pending
	  public boolean IsReload()
	  {
		  return m_IsReload;
	  }
	  //!call this function if new level should be loaded
	  public void Reload(boolean bSet)
	  {
		  m_IsReload=bSet;
	  }
	  
	  //! call this function to load new level
	  public void LoadLevel(String pchLevel)
	  {
		  	// Only records the name and raises the reload flag; LoadLoadLevel later reads m_sLevel
		  	// and does the parsing.
		  	m_sLevel=pchLevel;
			Reload(true);
	  }
	  
	  /**
	   * Builds the fps label texture and the numeric sprite used by drawMsPF. On a repeat call the
	   * existing objects are shut down and reinitialised rather than replaced, so their GL
	   * resources are released first.
	   */
	  private void InitFpsLabel()
	    {
	    	mLabelPaint = new Paint();
			mLabelPaint.setTextSize(12);
			mLabelPaint.setAntiAlias(true);
			mLabelPaint.setARGB(0xff, 0xff, 0xff, 0xff);
			
			if (mLabels != null) {
	            mLabels.shutdown(GetGL11());
	        } else {
	            mLabels = new LabelMaker(true, 256, 64);
	        }
			mLabels.initialize(GetGL11());
			mLabels.beginAdding(GetGL11());
			mLabelMsPF = mLabels.add(GetGL11(), "fps", mLabelPaint);
			mLabels.endAdding(GetGL11());

	        if (mNumericSprite != null) {
	            mNumericSprite.shutdown(GetGL11());
	        } else {
	            mNumericSprite = new NumericSprite();
	        }
	        mNumericSprite.initialize(GetGL11(), mLabelPaint);
	    }

	//!return window width
	public int GetWindowWidth()
	{
		return m_Width;
	}
	
	//!return window height
		public int GetWindowHeight()
		{
			return m_Height;
		}
	
	
	//! set active camera
	public void SetActiveCamera(Camera cam)
	{
		m_Camera=cam;
	}
	//! get active camera
	public Camera GetActiveCamera()
	{
		// Falls back to the free camera when no camera has been set, so callers such as
		// ConvertScreenCoordToWorldCoord get a camera once PreLoadLoad has run.
		return m_Camera!=null?m_Camera:m_FreeCamera;
	}
	
	//!return orientation angle
	public float GetAccAngle() {
		return m_accAngle;
	}

	//!return active level class
	public CLevel GetActivateLevel()
	{
		return m_ActiveLevel;
	}
	
	void SetAccAngle(float a) {
		m_accAngle = a;
	}

	
	SFog m_Fog;
	SFog GetFog() {
		return m_Fog;
	}

	public CSkyBoxMesh GetSkyBoxMesh() {
		return m_SkyBoxMesh;
	}
	public int IsSkyBoxEnabled() {
		return m_iSkyBoxEnable;
	}
	
	public CTrack GetTrack() {
		return m_Track;
	}
	
	
	//! set level screen size
	public void SetWidthHeight(int width,int height)
	{
		m_Width=width;
		m_Height=height;
	}

	/**
	 * Name of the level that LoadLoadLevel will parse; set by the constructor and by LoadLevel.
	 */
	String m_sLevel;
	/**
	 * Texture name of the loading sprite, read by PreLoadLoad.
	 */
	String m_sLevelBackground;
	
	
	/**
	 * Reads a level in two parts. First comes a seven-byte header, trimmed and compared
	 * case-insensitively with MAGLEV; then a chain of chunks, each starting with short ClassID,
	 * short BaseClassID, int DataSize and int Next. Any other header closes the stream and returns
	 * without activating anything. An exception during parsing is printed, and the level built up
	 * to that point is still activated below.
	 */
	public void LoadLevel1(String pchLevel)
	{
		Log.v(TAG,"                           ");
		Log.v(TAG,"                           ");
		Log.v(TAG,"        LoadLevel          ");
		Log.v(TAG,"                           ");
		try
		{
		// Drops the four-character suffix, so track1.lev becomes track1, and looks that name up as
		// a raw resource of this package.
		String resName=new String(pchLevel.substring(0,pchLevel.length()-4));
		int LevelID=GetContext().getResources().getIdentifier(resName, "raw", GetContext().getPackageName());
		InputStream is = GetContext().getResources().openRawResource(LevelID);
		
		if(is!=null)
		{
		m_DataStream=new LEDataInputStream(is);
		byte chTmp[]=new byte[7];
		
		ED_CHUNK cChunk=new ED_CHUNK();

		m_DataStream.read(chTmp, 0, 7);
		String s=new String(chTmp);
		s=s.trim();
		m_adwStatistics = new int[10];
		
		if(s.equalsIgnoreCase("MAGLEV"))
			while(true)
			{
				cChunk.ClassID=m_DataStream.readShort();
				cChunk.BaseClassID=m_DataStream.readShort();
				cChunk.DataSize=m_DataStream.readInt();
				cChunk.Next=m_DataStream.readInt();
				
				// Reading stops when nothing remains after a header, so a level file ends with a
				// header that has no body.
				if(is.available()==0)
				{
					m_DataStream.close();
					break;
				}
				// Handlers read from m_DataStream, which is positioned right after the header.
				OnLoadChunk(cChunk);
				// reopen the resource and seek to the next chunk
				is = GetContext().getResources().openRawResource(LevelID);
				if(is==null)
					break;
				// Next is treated as an absolute offset from the start of the file, since the
				// stream is freshly opened before the skip. As a result, a handler that reads too
				// little or too much cannot shift where the next chunk is read.
				is.skip(cChunk.Next);
				m_DataStream=new LEDataInputStream(is);
				}
			else
			{
				m_DataStream.close();
				return;
				}
		}
				
		}
		catch(Exception e)
		{
		e.printStackTrace();
		}
		
		// The active level, if a level-class chunk created one, gets the file name and editor
		// camera before OnActivate. ActivateLevel runs even when there is no level object.
		if ( m_ActiveLevel!=null)
		{			
			m_ActiveLevel.SetFilePath(pchLevel);
			m_ActiveLevel.SetEDCameraPosition(m_vCamPos);
			m_ActiveLevel.SetEDCameraView(m_vCamView);
			m_ActiveLevel.OnActivate();
		}
		ActivateLevel();
	}


/**
 * Dispatches on BaseClassID, and also on ClassID for meshes, using independent tests rather than
 * else-if. A chunk that matches several tests therefore runs each matching handler in turn on the
 * same stream, and unknown ids are skipped. A static-mesh chunk with ClassID GAME_MESH builds a
 * class found by reflection, while ClassID STATICMESH builds a plain CMagMeshObject.
 */
private void OnLoadChunk(ED_CHUNK cChunk) throws IOException 
{
	if(cChunk.BaseClassID==GameCommon.ED_CHUNK_MAX_ID)
	{
		m_iMaxID=cChunk.ClassID+1;
	}
	if (cChunk.BaseClassID == GameCommon.ED_CHUNK_LEVEL_STATISTICS)
	{
		LoadLevelStatistics();
	}
	if (cChunk.BaseClassID == GameCommon.ED_CHUNK_ED_CAMERA)
	{
		LoadEDCameraProperties();
	}
	if (cChunk.BaseClassID == GameCommon.ED_CHUNK_LEVEL_CLASS)
	{
		CreateLevelObject();
	}
	if (cChunk.BaseClassID == GameCommon.ED_CHUNK_ED_SKY)
	{
		LoadSky();
	}
	if (cChunk.BaseClassID == GameCommon.ED_CHUNK_GLOBALAMBIENT)
	{
		LoadGlobalAmbient();
	}
	if (cChunk.BaseClassID == GameCommon.ED_CHUNK_FOG)
	{
		LoadFog();
	}
	if (cChunk.ClassID == GameCommon.ED_CHUNK_GAME_MESH && cChunk.BaseClassID==GameCommon.ED_CHUNK_STATICMESH)
	{
		LoadMeshObject();
	}
	if (cChunk.BaseClassID == GameCommon.ED_CHUNK_STATICMESH && cChunk.ClassID==GameCommon.ED_CHUNK_STATICMESH)
	{
		LoadBaseMeshObject();
	}
	if (cChunk.BaseClassID == GameCommon.ED_CHUNK_MESH_EXTENDED ||
		cChunk.BaseClassID == GameCommon.ED_CHUNK_MESH_EXTENDEDLAYERS)
	{
		LoadMeshExtension(cChunk);
	}
	if (cChunk.BaseClassID == GameCommon.ED_CHUNK_PATROL_POINT)
	{
		LoadMeshExtension(cChunk);
	}
	if (cChunk.BaseClassID == GameCommon.ED_CHUNK_PATROL_POINT_EXT)
	{
		LoadMeshExtension(cChunk);
	}
	if (cChunk.BaseClassID == GameCommon.ED_CHUNK_MESH_PHYS_COLL)
	{
		LoadPhysicsCollision(cChunk,1);
	}
	if (cChunk.BaseClassID == GameCommon.ED_CHUNK_MESH_PHYS_COLL2)
	{
		LoadPhysicsCollision(cChunk,2);
	}
	if ( cChunk.BaseClassID == GameCommon.ED_CHUNK_BILLBOARD)
	{
		LoadBillboard();
	}
	if ( cChunk.BaseClassID == GameCommon.ED_CHUNK_TRACK)
	{
		Log.i("GameApp","load track");
		// A new CTrack replaces any earlier one each time this chunk appears.
		m_Track=new CTrack();
		m_Track.Load();
	}

}

/**
 * Applies collision settings to the mesh whose object id equals the chunk ClassID. The last loaded
 * mesh is tried first to avoid walking the world; otherwise the first match from GetMeshsList is
 * used. When no mesh matches nothing is read, and the offset-based chunk chain makes that
 * harmless. Variant 1 carries flags, gravity and the local bounding box; variant 2 carries the
 * collision action and slide angle.
 */
private void LoadPhysicsCollision(ED_CHUNK cChunk,int iNo) throws IOException 
{
	
	CMagMeshObject pMesh=null;
	 if(m_pLastMesh!=null && m_pLastMesh.GetObjectID()==cChunk.ClassID)
	 {
		 pMesh=m_pLastMesh;
	 }
	
		if(pMesh==null)
		{
			Vector<CMagMeshObject> vMeshes=new Vector<CMagMeshObject>();
			GetMeshsList(vMeshes);
		for(int i=0;i<vMeshes.size();i++)
		{
			pMesh =vMeshes.get(i);
			if(pMesh!=null&& pMesh.GetObjectID()==cChunk.ClassID)
				break;
			// Reset so that a scan finishing without a match leaves pMesh null.
			pMesh=null;
		}
		}
		if(pMesh!=null)
		{
			boolean bColl,bCollScene,bCollObj,bPhys;
			byte byType,byAction;
			float fGravAccel,fSlideAngle;
			switch(iNo)
			{
			case 1:
			 bColl=m_DataStream.readBoolean(); 
			 bCollObj=m_DataStream.readBoolean();
			 bCollScene=m_DataStream.readBoolean(); 
			 byType=m_DataStream.readByte();
			 bPhys=m_DataStream.readBoolean(); 
			 fGravAccel=m_DataStream.readFloat();

			 // Box corners arrive as min then max. Negating z, as for other positions, swaps their
			 // order, so the file's max z becomes min.z and its min z becomes max.z. For example,
			 // a file z range of 2 to 5 gives min.z -5 and max.z -2, keeping min below max.
			 pMesh.m_BndBoxLocal.min.x=m_DataStream.readFloat();
			 pMesh.m_BndBoxLocal.min.y=m_DataStream.readFloat();
			 pMesh.m_BndBoxLocal.max.z=-m_DataStream.readFloat(); 
			 pMesh.m_BndBoxLocal.max.x =m_DataStream.readFloat();
			 pMesh.m_BndBoxLocal.max.y=m_DataStream.readFloat();
			 pMesh.m_BndBoxLocal.min.z=-m_DataStream.readFloat();
			pMesh.SetGravityAcceleration(fGravAccel);
			 pMesh.EnableCollisionObjects(bCollObj);
			pMesh.EnableCollisionScene( bCollScene );
			pMesh.SetCollisionType(byType);
			pMesh.EnableCollision(bColl);
			pMesh.EnablePhysics(bPhys);
				break;
			case 2:
				 byAction=m_DataStream.readByte();
				 fSlideAngle = m_DataStream.readFloat();
				pMesh.SetCollAction(byAction);
				pMesh.SetSlideAngle(fSlideAngle);
				break;
			}
			
		}
	
}

 /**
  * Appends every world node that is a CMagMeshObject to vMeshes; other nodes fail the cast and the
  * catch skips them silently. A null node passes the cast, which is why callers check entries for
  * null. The list is not cleared first, and the result is false only when there is no world.
  */
 public boolean GetMeshsList(Vector<CMagMeshObject> vMeshes)
{
		
		if ( m_World != null )
		{
			Vector<CSceneNode> vNodes=new Vector<CSceneNode> ();
			m_World.GetNodesList(vNodes);
			for(int i=0;i<vNodes.size();i++)
			{
				try{
				CMagMeshObject pObj =(CMagMeshObject)vNodes.get(i);
				vMeshes.add(pObj);
				}catch(Exception e){}
			}
			
			return true;
		}
		return false;
	}


/**
 * Patrol-point chunks append points, with z negated, to the last loaded mesh, but only when its id
 * matches the chunk ClassID. For extended-mesh chunks, every world mesh with that id then gets
 * OnLoadChunk on the shared stream, so if two meshes share an id the second reads from where the
 * first stopped. Other base ids routed here pass through the search without reading anything.
 */
private void LoadMeshExtension(ED_CHUNK cChunk) throws IOException 
{
	 if(m_pLastMesh!=null && m_pLastMesh.GetObjectID()==cChunk.ClassID)
	 {
		 // patrol points of the last loaded mesh
		 if(cChunk.BaseClassID==GameCommon.ED_CHUNK_PATROL_POINT)
		 {
			 int iPatrolCount=m_DataStream.readInt();
			 Log.v("iPatrolCount: ",""+iPatrolCount);
			for(int i=0;i<iPatrolCount;i++)
			{
				vec3 tPos=new vec3();
				
				tPos.x=m_DataStream.readFloat();
				tPos.y=m_DataStream.readFloat();
				tPos.z=-m_DataStream.readFloat();
				m_pLastMesh.m_vePatrolPoints.add(tPos);
			}
		 }
	 }
	
	
	Vector<CMagMeshObject> vMeshes=new Vector<CMagMeshObject>();
	GetMeshsList(vMeshes);
	for(int i=0;i<vMeshes.size();i++)
	{
		CMagMeshObject pObj =vMeshes.get(i);
		if(pObj!=null&& pObj.GetObjectID()==cChunk.ClassID)
		{
			if(cChunk.BaseClassID==GameCommon.ED_CHUNK_MESH_EXTENDED)
			{
			pObj.OnLoadChunk(m_DataStream);
			}
		}
	}
}

/**
 * Reads a static mesh record in this order: class name, int id, object name and path, with the
 * strings stored as length-prefixed bytes. Then come position and rotation with z negated, scale
 * as stored, a collision type and four skipped ints. Only the part of the path after its last
 * slash goes to LoadMesh, so a/b/c gives c. The mesh joins the world and becomes m_pLastMesh for
 * the collision and extension chunks that follow.
 */
private void LoadBaseMeshObject() throws IOException {
	byte[] sClassName=new byte[256];
	byte byLen=m_DataStream.readByte();
	// Each string is a length byte followed by that many bytes, read into a 256-byte buffer that
	// is reused for every string.
	m_DataStream.read(sClassName, 0, byLen);
	CMagMeshObject pMeshObject=new CMagMeshObject();
	String sClassName1=new String(sClassName).substring(0, byLen).trim();
	pMeshObject.SetClassName(sClassName1);
	
	String sm;
	vec3 tPos,tRot,tScale;
	tPos=new vec3();
	tRot=new vec3();
	tScale=new vec3();
	int iID,iType;
	iID=m_DataStream.readInt();
	pMeshObject.SetObjectID(iID);
	byLen=m_DataStream.readByte();
	m_DataStream.read(sClassName, 0, byLen);
	String sName=new String(sClassName).substring(0, byLen);
	sName.toLowerCase().trim();
	
	Log.i("GameApp","[LoadBaseMeshObject] Load mesh: "+sName);
	pMeshObject.SetObjectName(sName);
	
	byLen=m_DataStream.readByte();
	m_DataStream.read(sClassName, 0, byLen);
	String sPath=new String(sClassName).substring(0, byLen);
	
	tPos.x=m_DataStream.readFloat();
	tPos.y=m_DataStream.readFloat();
	tPos.z=-m_DataStream.readFloat();
	pMeshObject.SetPosition(tPos);
	
	tRot.x=m_DataStream.readFloat();
	tRot.y=m_DataStream.readFloat();
	tRot.z=-m_DataStream.readFloat();
	pMeshObject.SetDirection(tRot);
	
	tScale.x=m_DataStream.readFloat();
	tScale.y=m_DataStream.readFloat();
	// Scale is stored unchanged, unlike the z of position and rotation.
	tScale.z=m_DataStream.readFloat();
	pMeshObject.SetScale(tScale);
	
	iType=m_DataStream.readInt();
	m_DataStream.readInt();
	m_DataStream.readInt();
	m_DataStream.readInt();
	m_DataStream.readInt();
	
	pMeshObject.m_iCollisionType=iType;
	sm=sPath.substring(sPath.lastIndexOf("/")+1);
	pMeshObject.LoadMesh(sm);
	
	CreateObject(pMeshObject);
	pMeshObject.SetApp(this);
	// Links the mesh's static geometry back to this object; this requires LoadMesh to have
	// produced m_pMeshStatic.
	pMeshObject.m_pMeshStatic.parent = pMeshObject;
	
	m_pLastMesh=pMeshObject;
	UpdateStatistics();
}

public void CreateObject(CMagMeshObject pNode) 
{
	m_World.AttachChild(pNode);
}

public void CreateObject(ParticleSystem pNode) 
{
	m_World.AttachChild(pNode);
}


public void CreateObject(Billboard pNode)
{
	m_World.AttachChild(pNode);
}
/**
 * Uses the same record layout as LoadBaseMeshObject, but the class name selects a subclass loaded
 * by reflection, and the new object receives OnActivate after it joins the world.
 */
private void LoadMeshObject() throws IOException {
	 byte[] sClassName=new byte[256];
	byte byLen=m_DataStream.readByte();
	m_DataStream.read(sClassName, 0, byLen);
	String sClassName1=new String(sClassName);
	CMagMeshObject pMeshObject=null;
	sClassName1=sClassName1.substring(0, byLen).trim();
	// The class name from the file is looked up in package SyvaRa.GameSDK and must have a
	// public no-argument constructor and extend CMagMeshObject.
	String strClassName=new StringBuilder ("SyvaRa.GameSDK.").append(sClassName1).toString();
	
	Class t;
	Constructor innerConstr;
	try {
		t = Class.forName(strClassName);
		innerConstr = t.getConstructor();
	
	// create the instance through its default constructor
	
		pMeshObject = (CMagMeshObject) innerConstr.newInstance();
		String s=new String(sClassName);
		s=s.substring(0, byLen-1);
		pMeshObject.SetClassName(s);
	} catch (ClassNotFoundException e) {
			e.printStackTrace();
	} catch (SecurityException e) {
			e.printStackTrace();
	} catch (NoSuchMethodException e) {
			e.printStackTrace();
	} catch (IllegalArgumentException e) {
			e.printStackTrace();
	} catch (InstantiationException e) {
			e.printStackTrace();
	} catch (IllegalAccessException e) {
			e.printStackTrace();
	} catch (InvocationTargetException e) {
			e.printStackTrace();
	}
	
	String sm;
	vec3 tPos,tRot,tScale;
	tPos=new vec3();
	tRot=new vec3();
	tScale=new vec3();
	int iID,iType;
	iID=m_DataStream.readInt();
	pMeshObject.SetObjectID(iID);
	byLen=m_DataStream.readByte();
	m_DataStream.read(sClassName, 0, byLen);
	String sName=new String(sClassName);
	sName=sName.substring(0, byLen);
	sName.toLowerCase().trim();
	
	
	Log.i("GameApp","[LoadMeshObject] Load mesh: "+sName);
	pMeshObject.SetObjectName(sName);
	
	byLen=m_DataStream.readByte();
	m_DataStream.read(sClassName, 0, byLen);
	String sPath=new String(sClassName);
	sPath=sPath.substring(0, byLen);
	
	tPos.x=m_DataStream.readFloat();
	tPos.y=m_DataStream.readFloat();
	tPos.z=-m_DataStream.readFloat();
	pMeshObject.SetPosition(tPos);
	
	tRot.x=m_DataStream.readFloat();
	tRot.y=m_DataStream.readFloat();
	tRot.z=-m_DataStream.readFloat();
	pMeshObject.SetDirection(tRot);
	
	tScale.x=m_DataStream.readFloat();
	tScale.y=m_DataStream.readFloat();
	tScale.z=m_DataStream.readFloat();
	pMeshObject.SetScale(tScale);
	
	iType=m_DataStream.readInt();
	m_DataStream.readInt();
	m_DataStream.readInt();
	m_DataStream.readInt();
	m_DataStream.readInt();
	
	pMeshObject.m_iCollisionType=iType;
	int iOffset=sPath.lastIndexOf("/");
	sm=sPath.substring(iOffset+1);
	pMeshObject.LoadMesh(sm);
	
	CreateObject(pMeshObject);
	pMeshObject.SetApp(this);
	// Unlike LoadBaseMeshObject, the object is activated here, after it is in the world and linked
	// to this app.
	pMeshObject.OnActivate();
	// The null check covers subclasses whose LoadMesh leaves no static mesh.
	if (pMeshObject.m_pMeshStatic != null) {
		pMeshObject.m_pMeshStatic.parent = pMeshObject;
	}
	
	m_pLastMesh=pMeshObject;
	UpdateStatistics();
}

/**
 * Reads an enable flag, a packed colour int, one skipped int, then near, far and density; stores
 * them in m_Fog and applies them through InitFog. The colour channels come from bits 16-23 (x),
 * 8-15 (y) and 0-7 (z), each scaled to 0..1, so 0x00FF8000 gives x 1.0, y about 0.502 and z 0.
 * Alpha is set to 1.
 */
private void LoadFog() throws IOException {
	float fNear;
	float fFar;
	float fDensity;
	boolean m_bEnabled;
	int dwColor;
	
	m_bEnabled=m_DataStream.readBoolean();
	EnableFog(m_bEnabled);
	GetFog().enable=m_bEnabled;
	
	dwColor=m_DataStream.readInt();
	m_DataStream.readInt();	
	m_Fog.color.z=((dwColor)&0xFF)/255.0f;
	m_Fog.color.y=((dwColor>>8)&0xFF)/255.0f;
	m_Fog.color.x=((dwColor>>16)&0xFF)/255.0f;
	m_Fog.color.w=1.0f;
	
	fNear=m_DataStream.readFloat();
	fFar=m_DataStream.readFloat();
	fDensity=m_DataStream.readFloat();
	m_Fog.fNear=fNear;
	m_Fog.fFar=fFar;
	m_Fog.fDensity=fDensity;
	InitFog();
	}
/**
 * Pushes m_Fog to GL in linear mode, where only start and end control the falloff, and also makes
 * the fog colour the clear colour. Needs a current GL context.
 */
void InitFog() 
{
	GetGL11().glHint(GL11.GL_FOG_HINT, GL10.GL_NICEST);
	
	GetGL11().glFogf(GL10.GL_FOG_MODE, GL10.GL_LINEAR);
	GetGL11().glFogf(GL10.GL_FOG_START, m_Fog.fNear);
	GetGL11().glFogf(GL10.GL_FOG_END, m_Fog.fFar);
	GetGL11().glFogf(GL10.GL_FOG_DENSITY, 1.0f);
	
	float[] fogColor={
			m_Fog.color.x,
			m_Fog.color.y,
			m_Fog.color.z,
			m_Fog.color.w
	};
	GetGL11().glFogfv(GL10.GL_FOG_COLOR, fogColor,0);
	GetGL11().glClearColor(m_Fog.color.x, m_Fog.color.y, m_Fog.color.z, 1.0f);
	
	m_Fog.enable=false;
	
	if(m_Fog.enable==true)
	{
	GetGL11().glEnable(GL10.GL_FOG);
		}
	else
	{
	GetGL11().glDisable(GL10.GL_FOG);
	}
	}

private void EnableFog(boolean bSet)
{
	m_bEnableFog=bSet;
}

public boolean IsFogEnabled()
{
	return m_bEnableFog;
}
/**
 * Reads colour r, g, b and a, a mode float t and one skipped float; only a t of exactly 1.0
 * selects EnableMagic(true).
 */
private void LoadGlobalAmbient() throws IOException {
	float r,g,b,a,t;
	vec4 col;
	r=m_DataStream.readFloat();
	g=m_DataStream.readFloat();
	b=m_DataStream.readFloat();
	a=m_DataStream.readFloat();
	t=m_DataStream.readFloat();
	m_DataStream.readFloat();
	col=new vec4(r,g,b,a);
	SetGlobalAmbient(col);
	if(t==1.0f)
	{
	EnableMagic(true);
	}
	else
	{
	EnableMagic(false);
	}
}

private void EnableMagic(boolean b) {
	
}

private void SetGlobalAmbient(vec4 col) {
	
}

/**
 * Consumes the sky record field by field, reading two length-prefixed texture names into local
 * buffers, and keeps only the last int as the sky-box switch.
 */
private void LoadSky() throws IOException {
	byte CSkyBoxTexture[]=new byte[256];
	byte CloudTexture[]=new byte[256];
	byte bySize;
	m_DataStream.readInt();
	bySize=m_DataStream.readByte();
	m_DataStream.read(CSkyBoxTexture, 0, bySize);
	m_DataStream.readFloat();
	m_DataStream.readInt();
	bySize=m_DataStream.readByte();
	m_DataStream.read(CloudTexture, 0, bySize);
	m_DataStream.readInt();
	m_DataStream.readInt();
	m_DataStream.readInt();
	m_DataStream.readInt();
	m_DataStream.readInt();
	m_DataStream.readInt();
	m_DataStream.readInt();
	
	m_iSkyBoxEnable=m_DataStream.readInt();
	
}

/**
 * Instantiates the level class named in the chunk from package SyvaRa.GameSDK through its public
 * no-argument constructor. On a reflection failure the stack trace is printed and m_ActiveLevel
 * keeps its previous value. A class that is not a CLevel throws ClassCastException, which is not
 * caught here and ends parsing in the handler of LoadLevel1.
 */
private void CreateLevelObject() throws IOException {
	byte[] sClassName=new byte[256];
	
	byte byLen=m_DataStream.readByte();
	m_DataStream.read(sClassName, 0, byLen);
	String sClassName1=new String(sClassName);
	sClassName1=sClassName1.substring(0, byLen).trim();
	String strClassName=new StringBuilder ("SyvaRa.GameSDK.").append(sClassName1).toString();
	
	try {
		Class t = Class.forName(strClassName);
		Constructor innerConstr = t.getConstructor();

		// create the instance through its default constructor
		m_ActiveLevel = (CLevel) innerConstr.newInstance();
	
			
			if(m_ActiveLevel!=null)
			{
				m_ActiveLevel.SetClassName(sClassName1);			
			}
	} catch (ClassNotFoundException e) {
			e.printStackTrace();
	} catch (SecurityException e) {
			e.printStackTrace();
	} catch (NoSuchMethodException e) {
			e.printStackTrace();
	} catch (IllegalArgumentException e) {
			e.printStackTrace();
	} catch (InstantiationException e) {
			e.printStackTrace();
	} catch (IllegalAccessException e) {
			e.printStackTrace();
	} catch (InvocationTargetException e) {
			e.printStackTrace();
	}
}

/**
 * Reads the editor camera position and view, negating z to match the other loaders.
 */
private void LoadEDCameraProperties() throws IOException {
	
	m_vCamPos=new vec3();
	m_vCamPos.x=m_DataStream.readFloat();
	m_vCamPos.y=m_DataStream.readFloat();
	m_vCamPos.z=-m_DataStream.readFloat();
	m_vCamView= new vec3();
	m_vCamView.x=m_DataStream.readFloat();
	m_vCamView.y=m_DataStream.readFloat();
	m_vCamView.z=-m_DataStream.readFloat();
}


/**
 * Reads a frame count, then for each frame a length-prefixed name and its duration; the name is
 * cut to the part after its last backslash, so a\b gives b. Next come a skipped int, an object
 * name that is read but not kept, the position with z negated, a 2D scale and ten skipped ints.
 * The billboard goes into m_Billboards, not into the world.
 */
private void LoadBillboard() throws IOException 
{
	String sName;
	byte byLen;
	float fTime;
	int iFrames;
	Billboard b=new Billboard();
	
	b.Init();
	
	iFrames=m_DataStream.readInt();
	for(int i=0;i<iFrames;i++)
	{
		byte[] FrameName=new byte[256];
		byLen=m_DataStream.readByte();
		m_DataStream.read(FrameName, 0, byLen);
		sName=new String(FrameName);
		sName=sName.substring(0, byLen).trim();
		int iOffset=sName.lastIndexOf("\\");
		sName=sName.substring(iOffset+1);
		
		fTime=m_DataStream.readFloat();
		sName=new String(sName);
		b.AddFrame(sName, fTime);
		
	}
	m_DataStream.readInt();
	byte[] ObjectName=new byte[256];
	byLen=m_DataStream.readByte();
	m_DataStream.read(ObjectName, 0, byLen);
	float posx,posy,posz;
	posx=m_DataStream.readFloat();
	posy=m_DataStream.readFloat();
	posz=-m_DataStream.readFloat();
	b.SetPosition(posx,posy,posz);
	float scalex,scaley;
	
	scalex=m_DataStream.readFloat();
	scaley=m_DataStream.readFloat();
	b.SetScale(scalex,scaley);
	
	m_DataStream.readInt();
	m_DataStream.readInt();
	m_DataStream.readInt();
	m_DataStream.readInt();
	m_DataStream.readInt();
	m_DataStream.readInt();
	m_DataStream.readInt();
	m_DataStream.readInt();
	m_DataStream.readInt();
	m_DataStream.readInt();
	m_Billboards.add(b);
	
	UpdateStatistics();
}

/**
 * Draws every billboard in list order; RenderFrame calls this with fog off.
 */
private void RenderBillboards() 
{
	if(m_Billboards.size()!=0)
	{
	
	for(int i=0;i<m_Billboards.size();i++)
	{
		Billboard pObj =m_Billboards.get(i);
		pObj.Render();
	}
	
	}
}

public void AddSprite(Sprite s)
{
	m_Sprites.add(s);
}

public void AddBillboard(Billboard s)
{
	m_Billboards.add(s);
}


/**
 * Draws every sprite in list order during the 2D stage.
 */
private void RenderSprites() 
{
	if(m_Sprites.size()!=0)
	{
	
	for(int i=0;i<m_Sprites.size();i++)
	{
		Sprite pObj =m_Sprites.get(i);
		pObj.Render();
	}
	
	}
}

/**
 * Fills all ten statistics slots in order and relies on LoadLevel1 having allocated
 * m_adwStatistics.
 */
private void LoadLevelStatistics() throws IOException {
	for ( int i = 0; i < m_adwStatistics.length; i++ )
	{
		m_adwStatistics[i] = m_DataStream.readInt();
	}
	
}
//!call this function to update statistics
 void UpdateStatistics()
{
	
}

/**
 * Notifies the level object first, then each non-null world node, and runs loadTextures only after
 * every node has been activated.
 */
void ActivateLevel() {
	if(m_ActiveLevel!=null)
		this.m_ActiveLevel.OnActivateLevel();
	Vector<CSceneNode> vNodes=new Vector<CSceneNode> ();
	m_World.GetNodesList(vNodes);
	for(int i=0;i<vNodes.size();i++)
	{
		
		CSceneNode pObj =vNodes.get(i);
		if(pObj!=null)
		{
			pObj.OnActivateLevel();
		}
	}
	
	GetApp();
	GetApp().GetTexturesMgr().loadTextures();
}

void CreateObject(CSceneNode pNode) {
	
}

/**
 * Pushes both the projection and modelview matrices and sets a pixel projection with its origin at
 * the top-left and y growing downward, so (0,0) is the top-left corner and (width,height) the
 * bottom-right. Every call must be paired with SwitchBackToPerspevtive, which pops both.
 */
public void SwitchToOrtho2D()
{
	
	GetApp().GetGL11().glMatrixMode(GL10.GL_PROJECTION);
	GetApp().GetGL11().glPushMatrix();
	GetApp().GetGL11().glLoadIdentity();
	GetApp().GetGL11().glOrthof(0, GetApp().GetWindowWidth(), GetApp().GetWindowHeight(), 0, 0, 1);

	GetApp().GetGL11().glMatrixMode(GL10.GL_MODELVIEW);
	GetApp().GetGL11().glPushMatrix();
	GetApp().GetGL11().glLoadIdentity();
}
/**
 * Restores the projection and modelview matrices pushed by SwitchToOrtho2D and leaves modelview as
 * the current mode.
 */
public void SwitchBackToPerspevtive()
{

	GetApp().GetGL11().glMatrixMode(GL10.GL_PROJECTION);
	GetApp().GetGL11().glPopMatrix();
	GetApp().GetGL11().glMatrixMode(GL10.GL_MODELVIEW);
	GetApp().GetGL11().glPopMatrix();
	GetApp().GetGL11().glPushMatrix();
	GetApp().GetGL11().glPopMatrix();
}

/**
 * Stores the seconds since the previous call in elapsed_time; for example, going from 1000 to 1033
 * ms gives 0.033. The first call measures from 0, so it yields the whole clock value.
 */
private void update_timer() 
{
  
  long current_time_ms = System.currentTimeMillis();
  elapsed_time_ms = current_time_ms - last_time_ms;
  elapsed_time = (float)elapsed_time_ms / 1000.0f;
  last_time_ms = current_time_ms;
}

/**
 * Per-frame entry point: clears the buffers, smooths the frame delta, updates and renders. The
 * clear uses the colour set on the previous call, so a change to the environment colour shows from
 * the next frame. Requires LoadLoadLevel to have allocated timeTable.
 */
public void OnIdle()
{
	GetGL11().glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
	
	GetGL11().glClearColor(m_fColorEnvironmentR,m_fColorEnvironmentG,m_fColorEnvironmentB,m_fColorEnvironmentA);
	
	long t = SystemClock.uptimeMillis();
    timeDelta = (t - lastTime) * 0.001f;
    lastTime = SystemClock.uptimeMillis();
	
	// average the frame time over the last frames
	for (int i = timeTable.length - 1; i > 0; i--) {
	      timeTable[i] = timeTable[i-1];
	    }
	    timeTable[0] = timeDelta;
	    timeDelta = 0;
	    for (int i = 0; i < timeTable.length; i++) {
	      timeDelta += timeTable[i];
	    }
	    timeDelta /= timeTable.length;
	    // totalTime adds up the smoothed deltas and is reset by LoadLoadLevel.
	    totalTime += timeDelta;
  GetApp().GetGL11().glLoadIdentity();
	UpdatePerTick();
	RenderFrame();
	// Reset after each frame; drawMsPF displays this value.
	g_NumSurfaces=0;
}

/**
 * Counts frames and, once more than one second has built up, stores the count as the frame rate,
 * so 58 frames over 1.01 s gives 58. It draws that rate at (240, 300), and draws g_NumSurfaces to
 * the left of the label width near the top right.
 */
private void drawMsPF(GL10 gl) {
    int mWidth = GetWindowWidth();
    int mHeight = GetWindowHeight();
    m_CurrentTime = System.currentTimeMillis();
    float fTimeElapsed = (m_CurrentTime - m_LastTime) * m_TimeScale;
    m_LastTime = m_CurrentTime;

    m_FPSFrameCount++;
    m_FPSTimeElapsed += fTimeElapsed;

    // Update the frame rate once per second.
    if (m_FPSTimeElapsed > 1.0f) {
        m_FrameRate = m_FPSFrameCount;
        m_FPSFrameCount = 0;
        m_FPSTimeElapsed = 0.0f;
    }
    
    mNumericSprite.setValue((int)m_FrameRate);
    mNumericSprite.width();
    float x = 240;
    mNumericSprite.draw(gl, x, 300, mWidth, mHeight);
 
	float msPFX = mWidth-mLabels.getWidth(mLabelMsPF)-1;
	mNumericSprite.setValue(g_NumSurfaces);
	float endStringX = mNumericSprite.width();
		x = msPFX - endStringX - 40;
		mNumericSprite.draw(gl, x, 0, mWidth, mHeight);
}

/**
 * Draws only when a Renderer is set. In the main stage the sky is drawn with fog off, the world
 * with fog if enabled, and billboards with fog off; the 2D stage then draws sprites with alpha
 * test on. Fog is switched back on after each unfogged part, so GL state matches IsFogEnabled when
 * the frame ends.
 */
private void RenderFrame()
{
	if ( m_Renderer != null )
	{
		float dt = GetFrameTime();

		m_Renderer.BeginFrame();
	
		m_Renderer.BeginStage(Renderer.ERenderStage.kStageMain);
		GetApp().GetGL11().glDisable(GL10.GL_FOG);
			if(GetSkyBoxMesh()!=null)
			{
					GetSkyBoxMesh().Render();
			}
			
			if(GetApp().IsFogEnabled())
			{
					GetApp().GetGL11().glEnable(GL10.GL_FOG);
			}
			
			
			if ( m_World != null )
				m_World.Render(dt);
			GetApp().GetGL11().glDisable(GL10.GL_FOG);
			RenderBillboards();
			if(GetApp().IsFogEnabled())
			{
					GetApp().GetGL11().glEnable(GL10.GL_FOG);
			}
			m_Renderer.EndStage();

			m_Renderer.BeginStage(Renderer.ERenderStage.kStage2D);
				GetApp().GetGL11().glDisable(GL10.GL_FOG);
				GetApp().GetGL11().glEnable(GL10.GL_ALPHA_TEST);
				RenderSprites();
				
				if(GetApp().IsFogEnabled())
				{
						GetApp().GetGL11().glEnable(GL10.GL_FOG);
				}
			m_Renderer.EndStage();

		m_Renderer.EndFrame();
	}
}

/**
 * Calls FrameStart on the world with the clamped frame time.
 */
private void UpdatePerFrame() 
{
	float dt = GetFrameTime();
	
	if(m_World!=null)
	{
		m_World.FrameStart(dt);
	}
}

/**
 * Clamps a negative delta to zero, so -0.01 becomes 0; positive values pass through unchanged.
 */
public float GetFrameTime()
{
	float time=GetTimeDelta();
	if(time<0)time=0;
	return  time;
}

/**
 * Updates in the order level, world, camera, so the camera matrices use this tick's positions. The
 * active camera runs its own Update2 before rebuilding its matrices, while the free camera only
 * rebuilds them.
 */
private void UpdatePerTick() 
{
	if(m_ActiveLevel!=null)
		m_ActiveLevel.OnUpdate(GetFrameTime());
	
	if ( m_World != null )
			m_World.Update(GetFrameTime());
	
	
	if (m_Camera != null)
	{
		m_Camera.Update2(GetFrameTime());
		m_Camera.UpdatePerspectiveMatrix();
		m_Camera.UpdateModelView();
	}
	else
	{
		m_FreeCamera.UpdatePerspectiveMatrix();
		m_FreeCamera.UpdateModelView();
	}
}
/**
 * Forwards the key to every mesh in the world unless a reload is pending, then clears the scratch
 * list so the next GetMeshsList starts empty.
 */
public void onKeyDown(int keyCode, KeyEvent msg) 
{
	if(!IsReload())
	if(GetMeshsList(m_vTmpMeshes))
	{
		for(int i=0;i<m_vTmpMeshes.size();i++)
		{
			CMagMeshObject pObj =m_vTmpMeshes.get(i);
			if(pObj!=null)
			{
			pObj.onKeyDown(keyCode, msg);
			}
		}
		m_vTmpMeshes.clear();
		return;
	}
}
public void onKeyUp(int keyCode, KeyEvent msg) 
{
	if(!IsReload())
	if(GetMeshsList(m_vTmpMeshes))
	{
		for(int i=0;i<m_vTmpMeshes.size();i++)
		{
			CMagMeshObject pObj =m_vTmpMeshes.get(i);
			if(pObj!=null)
			{
			pObj.onKeyUp(keyCode, msg);
			}
		}
		m_vTmpMeshes.clear();
		return;
	}
}


/**
 * Forwards touches to every mesh without checking the reload flag; when there is no world the list
 * stays empty and nothing happens.
 */
public void onTouch(MotionEvent event) 
{
  	GetMeshsList(m_vTmpMeshes);
  	
  		for(int i=0;i<m_vTmpMeshes.size();i++)
  		{
  			CMagMeshObject pObj =m_vTmpMeshes.get(i);
  			if(pObj!=null)
  			{
  				pObj.OnTouch(event);
  			}
  		}
  		m_vTmpMeshes.clear();
}



/**
 * Stores the raw acceleration and derives a tilt angle in degrees as atan2(-y, -x) minus 90. For
 * example, x 0 and y -9.8 gives atan2(9.8, -0) = 90, so 0; x -9.8 and y 0 gives -90.
 */
public void onSensorChanged(float mAccelX,float mAccelY,float mAccelZ)
{
	
	m_fAccelX=mAccelX;
	m_fAccelY=mAccelY;
	m_fAccelZ=mAccelZ;
	SetAccAngle((float)(Math.atan2(-mAccelY, -mAccelX)*180/Math.PI-90));
}

/**
 * Calls OnDestroy on every mesh in the world and does nothing when there is no world.
 */
public void onDestroy() 
{
	
	if(GetMeshsList(m_vTmpMeshes))
	{
		for(int i=0;i<m_vTmpMeshes.size();i++)
		{
			CMagMeshObject pObj =m_vTmpMeshes.get(i);
			if(pObj!=null)
			{
			pObj.OnDestroy();
			}
		}
		
		m_vTmpMeshes.clear();
		return;
	}
	
}


public float[] m_gluUnProject_ViewMat;
public float[] m_gluUnProject_ProjMat;
public int[] m_gluUnProject_ViewPort;
vec3 m_gluUnProject_vec3Ret;
/**
 * Unprojects a screen point using the active camera's view and projection tables and a viewport
 * covering the whole window. Screen y grows downward while GL's grows upward, so y is flipped:
 * with height 800, y 0 becomes 799. A ZValue of 0 maps to the near plane and 1 to the far plane.
 * The result is written into ret, which is returned, and ret keeps its old contents if
 * unprojection fails.
 */
public vec3 ConvertScreenCoordToWorldCoord(float x,float y,float ZValue,vec3 ret)
{
	m_gluUnProject_ViewPort[0]  = 0;
	m_gluUnProject_ViewPort[1]  = 0;
	m_gluUnProject_ViewPort[2]  = GetWindowWidth();
	m_gluUnProject_ViewPort[3]  = GetWindowHeight();
	
	
	m_gluUnProject_ViewMat=GetActiveCamera().getViewMatrix1().GetMatrixTable();
	m_gluUnProject_ProjMat=GetActiveCamera().getProjMatrix().GetMatrixTable();
		
	float realy = m_gluUnProject_ViewPort[3] - (int) y - 1;

	gluUnProject1(x,
             realy,
             ZValue,
             m_gluUnProject_ViewMat,
             0,
             m_gluUnProject_ProjMat,
             0,
             m_gluUnProject_ViewPort,
            0,
            ret);
	return ret;
}

/**
 * Same as ConvertScreenCoordToWorldCoord, but with view and projection matrices supplied by the
 * caller.
 */
public vec3 ConvertScreenCoordToWorldCoord1(float x,float y,float ZValue,mat4 view,mat4 proj,vec3 ret)
{
	m_gluUnProject_ViewPort[0]  = 0;
	m_gluUnProject_ViewPort[1]  = 0;
	m_gluUnProject_ViewPort[2]  = GetWindowWidth();
	m_gluUnProject_ViewPort[3]  = GetWindowHeight();
	
	
	m_gluUnProject_ViewMat=view.GetMatrixTable();
	m_gluUnProject_ProjMat=proj.GetMatrixTable();
		
	float realy = m_gluUnProject_ViewPort[3] - (int) y - 1;

	gluUnProject1(x,
             realy,
             ZValue,
             m_gluUnProject_ViewMat,
             0,
             m_gluUnProject_ProjMat,
             0,
             m_gluUnProject_ViewPort,
            0,
            ret);
	return ret;
}
/**
 * Maps window coordinates to normalised device coordinates in -1..1, inverts projection times
 * model, transforms the point and divides by w. For example, with width 480, winx 240 gives 0 and
 * winx 0 gives -1. Returns 1 on success, or 0 when w is 0, in which case ret is untouched. The
 * matrices are column-major float tables, as android.opengl.Matrix expects.
 */
public  int gluUnProject1(float winx, float winy, float winz,
        float[] model, int offsetM, 
        float[] proj, int offsetP,
        int[] viewport, int offsetV,
        vec3 ret) 
    {
        // Normalize between -1 and 1
        _tempGluUnProjectData[ GameApp._temp_in+0] = (winx - viewport[offsetV+0])*2 / (viewport[offsetV+2]) - 1.0f;
        _tempGluUnProjectData[ GameApp._temp_in+1] = (winy - viewport[offsetV+1])*2 / (viewport[offsetV+3]) - 1.0f;
        _tempGluUnProjectData[ GameApp._temp_in+2] = 2*winz - 1.0f;
        _tempGluUnProjectData[ GameApp._temp_in+3] = 1.0f;

        // Invert matrices
        Matrix.multiplyMM(_tempGluUnProjectData, GameApp._temp_A, proj, offsetP, model, offsetM);
        Matrix.invertM(_tempGluUnProjectData, GameApp._temp_m, _tempGluUnProjectData, GameApp._temp_A);

        // Transformation
        Matrix.multiplyMV(_tempGluUnProjectData, GameApp._temp_out, _tempGluUnProjectData, GameApp._temp_m, _tempGluUnProjectData, GameApp._temp_in);
        if (_tempGluUnProjectData[GameApp._temp_out+3] == 0.0) return 0 ;

        ret.x = _tempGluUnProjectData[GameApp._temp_out+0] / _tempGluUnProjectData[GameApp._temp_out+3];
        ret.y = _tempGluUnProjectData[GameApp._temp_out+1] / _tempGluUnProjectData[GameApp._temp_out+3];
        ret.z = _tempGluUnProjectData[GameApp._temp_out+2] / _tempGluUnProjectData[GameApp._temp_out+3];

        return 1;
    }

public void SetPlayerObject(CMagMeshObject obj) {
	m_PlayerObject = obj;
}
public CMagMeshObject GetPlayerObject() {
	return m_PlayerObject;
}



public void SetHoverVehicle(CHoverVehicle2 pHover) {
	m_pHoverVehicle = pHover;
}

public CHoverVehicle2 GetHoverVehicle() {
	return m_pHoverVehicle;
}

public boolean GetGamePaused() {
	return m_bGamePaused;
}
public void SetGamePaused(boolean bSet) {
	m_bGamePaused = bSet;
}
public IntBuffer mLineBuffer;
/**
 * Draws the static point list as red GL lines, with consecutive pairs forming segments, after
 * converting each point to fixed point. Depth test and culling are off while drawing, so the lines
 * show through geometry; afterwards the list is cleared and both are switched back on.
 */
public void DrawLineSegments()
{
	if(lineSegments.size()>0)
	{
		ByteBuffer vbb = ByteBuffer.allocateDirect(lineSegments.size()*12*4);
		vbb.order(ByteOrder.nativeOrder());
		mLineBuffer = vbb.asIntBuffer();

        for(int j=0;j<lineSegments.size();j++)
        {
            vec3 v=lineSegments.get(j);
            mLineBuffer.put(FixedPointUtils.toFixed(v.x));
            mLineBuffer.put(FixedPointUtils.toFixed(v.y));
            mLineBuffer.put(FixedPointUtils.toFixed(v.z));
        }
        ((Buffer) mLineBuffer).position(0);
        GetApp().GetGL11().glDisable(GL11.GL_DEPTH_TEST);
		GetApp().GetGL11().glDisable(GL11.GL_CULL_FACE);
        GetApp().GetGL11().glColor4f(1,0,0,1);
        
        
        GetApp().GetGL11().glVertexPointer(3, GL11.GL_FIXED, 0, mLineBuffer);
        GetApp().GetGL11().glEnableClientState(GL11.GL_VERTEX_ARRAY);
        GetApp().GetGL11().glDrawArrays(GL11.GL_LINES, 0, lineSegments.size()*3);
        
        lineSegments.clear();
        GetApp().GetGL11().glEnable(GL11.GL_CULL_FACE);
		GetApp().GetGL11().glEnable(GL11.GL_DEPTH_TEST);
	}
}

/**
 * Makes sure GAME_FOLDER exists, creating only its last directory when it is missing. Returns true
 * if the folder already existed or was created, and false if creation failed or threw.
 */
public static boolean hasSDCard() 
{
		boolean bRet = false;
		File f;
		try {
			f = new File(GAME_FOLDER);
			if( !f.exists() )
				bRet = f.mkdir();
			else {
				bRet = true;
			}
		} catch( Exception e ) {
			System.err.println(e.toString());
			bRet = false;
		}
		
		return bRet;
	}


/**
 * Writes a default config only when none exists, so an existing one is never overwritten; write
 * errors are logged rather than thrown.
 */
public static void CreateDefaultConfig()
{
	hasSDCard();
	File dest = new File( GAME_FOLDER + DEFAULT_CFG );
	if( dest.exists() )
		Log.w(TAG, "A default config already exists in " +dest );
	else
	{
		try {
			LERandomAccessFile LEFile = new LERandomAccessFile(dest, "rw");
			
			LEFile.writeBytes("test22");
			LEFile.close();
		}catch (Exception e) {
			Log.e(TAG, "Error saving default config: " + e.toString());
		}
	}
}
}
