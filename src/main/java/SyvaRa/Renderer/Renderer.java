/*
 * Acts as the GLSurfaceView renderer. It creates the game object in Init and sets fixed GL state
 * when the surface is created. On each frame it either runs the game's idle step or, while a
 * reload is pending, alternates a loading-screen frame with a level-load frame. Input, sensor and
 * destroy calls go straight to the same game object. Init must run before any surface or input
 * callback, because each of them dereferences m_GameApp, which starts as null.
 */
package SyvaRa.Renderer;

import SyvaRa.GameApp.GameApp;

import android.content.Context;
import android.media.MediaPlayer;
import android.opengl.GLES10;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11Ext;

public class Renderer implements GLSurfaceView.Renderer
{
	/**
	 * Rendering passes named by the stage methods below; the constructor sets m_stage to
	 * kStageInvalid.
	 */
	public enum ERenderStage
	{
		kStageInvalid, 

		kStageShadowMapping, // 渲染阴影Map
		kStageDepthPass, // 渲染Z深度值
		kStageSceneIntoTexture, // 渲染场景数据到纹理对象
		kStageCubeMapping_Face0, // 动态生成CubeMap到纹理对象
		kStageCubeMapping_Face1, kStageCubeMapping_Face2, kStageCubeMapping_Face3, kStageCubeMapping_Face4, kStageCubeMapping_Face5, kStageWaterReflection, // 渲染水面反射
		kStageWaterRefraction, // 渲染水面折射
		kStageMain, // 渲染主场景，不包含2D元素
		kStage2D, // 渲染2D元素，中间不关闭深度测试
	};

	private boolean mTranslucentBackground;

    private static final String TAG = "Renderer";

    private  MediaPlayer                mp = null;
    /**
     * Holds the last constructed instance, which GetRenderer returns; creating a second Renderer
     * replaces it.
     */
    private static Renderer ref = null;
    
    private static final int RENDERLOADING =0;
	private static final int LOADINGLOADING =1;
    /**
     * Records which half of the two-frame loading sequence onDrawFrame runs next.
     */
    int                                 m_State = RENDERLOADING;
    GameApp	                           m_GameApp = null;
    
    /**
     * RGBA background used as the clear colour when the background is opaque.
     */
    float fogColor[] = { 0.26f, 0.26f, 0.25f, 1f };
    
    int                                 m_Width = 0;
    int                                 m_Height= 0;
    ERenderStage m_stage;
    
 // 获得渲染器引用
 	public static Renderer GetRenderer() {
 		return ref;
 	}

    public Renderer(boolean useTranslucentBackground) {
        mTranslucentBackground = useTranslucentBackground;
        m_stage = ERenderStage.kStageInvalid;
        ref = this;
    }
    
    public void Init( Context context ){
        m_GameApp = new GameApp( context );
        m_GameApp.m_Renderer=this;
   }

    /**
     * Translucent mode requests any EGL config. Otherwise a 16-bit depth buffer is required,
     * because onSurfaceCreated enables depth testing.
     */
    public int[] getConfigSpec() {
        if (mTranslucentBackground) {
            int[] configSpec = { EGL10.EGL_NONE };
            return configSpec;
        } else {
            // We want a depth buffer, don't care about the
            // details of the color buffer.
            int[] configSpec = { EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_NONE };
            return configSpec;
        }
    }

    /*主绘图loop*/
    public void onDrawFrame(GL10 gl) 
    {          
    	 if( m_GameApp.IsReload() ){
    		    m_GameApp.GetGL11().glClear(GLES10.GL_COLOR_BUFFER_BIT|GLES10.GL_DEPTH_BUFFER_BIT);
    			m_GameApp.GetGL11().glClearColor(0.0f, 0.0f, 0.0f, 1.0f);;
    			
    			
		        // Loading is split over two frames so that the screen drawn by RenderLoading is
		        // shown before the LoadLoadLevel call runs on the next frame.
		        if( m_State == RENDERLOADING )//和LOADING交替
		        {
		        	m_GameApp.PreLoadLoad();
		        	m_GameApp.RenderLoading();
		        	m_State=LOADINGLOADING;
				}
				else if( m_State == LOADINGLOADING )
				{
					m_GameApp.LoadLoadLevel();
					// Reload(false) is the only call here that clears the reload request, letting
					// later frames reach OnIdle.
					m_GameApp.Reload( false);
					m_State=RENDERLOADING;
				}
    	 }
    	 else
    	 {
	        m_GameApp.OnIdle();
    	 }
    }

    //视口改变时，调用该方法
	public void onSurfaceChanged(GL10 gl, int width, int height) 
	{	      
        m_GameApp.GetGL11().glViewport(0, 0, width, height); 
        m_GameApp.SetWidthHeight(width, height);
        m_Width=width;
        m_Height=height;
	}

	//当第一次建立或重新建立 OpenGL ES frame buffer对象 时调用该方法
	public void onSurfaceCreated(GL10 gl, EGLConfig config) 
	{
		// The cast requires a GL object that implements GL11Ext. Reload(true) is issued on every
		// surface creation, including when a lost context is recreated.
		m_GameApp.InitializeGL( (GL11Ext)gl );
		m_GameApp.Reload( true );
        m_GameApp.GetGL11().glDisable(GLES10.GL_DITHER);
    	m_GameApp.GetGL11().glHint(GLES10.GL_PERSPECTIVE_CORRECTION_HINT, GLES10.GL_FASTEST);

        if (mTranslucentBackground) 
        	m_GameApp.GetGL11().glClearColor(0, 0, 0, 0);       
        else 
        	m_GameApp.GetGL11().glClearColor(fogColor[0], fogColor[1], fogColor[2], 1f);//背景色

        m_GameApp.GetGL11().glEnable(GLES10.GL_DEPTH_TEST);
    	
    	// LEQUAL lets a fragment pass at a depth equal to the stored one, not only a nearer one.
    	m_GameApp.GetGL11().glDepthFunc(GLES10.GL_LEQUAL);	
    	
        // Enable cull face
        m_GameApp.GetGL11().glEnable(GLES10.GL_CULL_FACE);

        // With culling enabled, clockwise triangles are front faces and counter-clockwise ones are
        // discarded.
        m_GameApp.GetGL11().glFrontFace(GLES10.GL_CW);

        // This takes effect only while GL_ALPHA_TEST is enabled; fragments with alpha of 0.1 or
        // less are then dropped.
        m_GameApp.GetGL11().glAlphaFunc(GLES10.GL_GREATER, 0.1f);//修改透明度		
	}
	
	//重启的时候调用  
    public void onResume() {  
           
    }
    
    //销毁的时候调用  
    public void onDestroy() {   
       m_GameApp.onDestroy();
    }  
  
    //键盘相应事件  
    public boolean onKeyUp(int keyCode, KeyEvent msg) {  
       // Always reports the key as handled, whatever the game does with it.
       m_GameApp.onKeyUp(keyCode, msg);    
       return true;  
    }   
    
    public boolean onKeyDown(int keyCode, KeyEvent msg) {  
        m_GameApp.onKeyDown(keyCode, msg);   
        return true;  
     }   
      
   //触屏相应事件  
    public void onTouch(MotionEvent event) {   
    	m_GameApp.onTouch( event );
    }  
    
    //传感器相应事件  
    public void onSensorChanged(float mAccelX,float mAccelY,float mAccelZ) {  
    	m_GameApp.onSensorChanged(mAccelX, mAccelY, mAccelZ);
    }

    public void onPause() {
    }

	public void BeginFrame()
	{

	}

	public void BeginStage(ERenderStage stage)
	{
		switch (stage)
		{
		default:
			break;
		}
	}

	public void EndStage()
	{
		switch (m_stage)
		{
		case kStageMain:
			break;
		}
	}

	public void EndFrame()
	{
	}
	public void onPrepared(MediaPlayer mp) {
		
	}

   
}
