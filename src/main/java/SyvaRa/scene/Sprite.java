/*
 * Sprite draws a screen-space element in one of three modes, chosen in Render: a bitmap-font
 * string, an integer value through NumericSprite, or a textured quad that can cycle through
 * frames. Init must run before AddFrame or the textured path, because it builds the frame vector
 * and the vertex and texture-coordinate buffers, and Render reads frame m_iCurFrame, so at least
 * one frame must be added. The font and texture paths switch to an orthographic projection, set
 * blend, depth and cull state, then re-enable culling and depth testing and disable blending
 * before switching back. isTouched hit-tests against the unscaled size passed to Init.
 */
package SyvaRa.scene;

import SyvaRa.Core.OGLUtils;
import SyvaRa.GameApp.GameApp;
import SyvaRa.GameApp.LabelMaker;
import SyvaRa.GameApp.NumericSprite;

import android.content.res.Resources;
import android.graphics.Paint;
import android.opengl.GLES10;
import android.util.Log;

import java.nio.FloatBuffer;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public class Sprite extends CSceneNode {
	private static final String TAG = "Sprite";
	private LabelMaker mLabels = null;
	private Paint mLabelPaint = null;
	private NumericSprite mNumericSprite = null;
	/**
	 * Setting m_bEnableFont makes Render take the font path ahead of the text and texture modes.
	 */
	public void InitFont(float sizeX, float sizeY)
	{
		m_fFontSizeX = sizeX;
		m_fFontSizeY = sizeY;
		font = GameApp.GetApp().GetBitmapFont();
		m_bEnableFont = true;
	}
	/**
	 * Translation comes before scaling, so glyph coordinates are multiplied by the font size and
	 * then offset by the text position; the zero Z scale flattens depth.
	 */
	public void DrawFont()
	{
		GameApp.GetApp().SwitchToOrtho2D();

		// Blending is switched off first so that a sprite without SetBlendFunc does not inherit
		// blending from an earlier draw.
		GameApp.GetApp().GetGL11().glDisable(GL10.GL_BLEND);
		if (m_bBlend)
		{
			GameApp.GetApp().GetGL11().glEnable(GL10.GL_BLEND);
			GameApp.GetApp().GetGL11().glBlendFunc(m_blendSrc, m_blendDst);
		}
		GameApp.GetApp().GetGL11().glDisable(GL10.GL_DEPTH_TEST);
		GameApp.GetApp().GetGL11().glDisable(GL10.GL_CULL_FACE);
		GameApp.GetApp().GetGL11().glTranslatef(m_fTextX,m_fTextY, 0);
		GameApp.GetApp().GetGL11().glScalef(m_fFontSizeX,m_fFontSizeY, 0);
		font.draw( GameApp.GetApp().GetGL11(),m_Text);
		
		GameApp.GetApp().GetGL11().glEnable(GL10.GL_CULL_FACE);
		GameApp.GetApp().GetGL11().glEnable(GL10.GL_DEPTH_TEST);
		GameApp.GetApp().GetGL11().glDepthMask(true);
		GameApp.GetApp().GetGL11().glDisable(GL10.GL_BLEND);
		GameApp.GetApp().SwitchBackToPerspevtive();	}	
	/**
	 * On a repeat call, the existing NumericSprite's GL resources are shut down and the same
	 * object is re-initialized with the new paint.
	 */
	public void InitText( int iFontSize, int iR, int iG, int iB, int iA )
	{
		mLabelPaint = new Paint();
		mLabelPaint.setTextSize(iFontSize);
		mLabelPaint.setAntiAlias(true);
		mLabelPaint.setARGB(iR, iG, iB, iA);
		if (mNumericSprite != null)
		{
			mNumericSprite.shutdown(GameApp.GetApp().GetGL11());
		}
		else
		{
			mNumericSprite =new NumericSprite();
		}
		mNumericSprite.initialize(GameApp.GetApp().GetGL11(),mLabelPaint);
		
		
		m_bEnableText = true;
	}

	/**
	 * Only the font path draws m_Text; the position is shared with SetValue.
	 */
	public void SetText( String s,float x, float y )
	{
			m_fTextX = x;
			m_fTextY = y;
			m_Text = s;
	}
	/**
	 * Shares the position fields with SetText, so the last call of either one decides where text
	 * appears.
	 */
	public void SetValue( int v, float x, float y )
	{
			m_fTextX = x;
			m_fTextY = y;
			m_iValue = v;
	}	
	/**
	 * Does nothing if InitText never ran; the window size is read on every draw.
	 */
	private void DrawText() 
	{
		
			if (mNumericSprite != null)
			{
				int mWidth = GameApp.GetApp().GetWindowWidth();
				int mHeight = GameApp.GetApp().GetWindowHeight();
		
				mNumericSprite.setValue(m_iValue);
				mNumericSprite.draw(GameApp.GetApp().GetGL11(), m_fTextX, m_fTextY, mWidth, mHeight);
			}
	}

	/**
	 * Init sets GL_ONE/GL_ONE as the default, but blending is applied only after this call sets
	 * m_bBlend.
	 */
	public void SetBlendFunc(int s, int d)	{
		m_blendSrc =s;
		m_blendDst =d;
		m_bBlend = true;
	}
	/**
	 * The corners are in triangle-strip order (0,0),(w,0),(0,h),(w,h), and the texture coordinates
	 * cover the whole texture; for example, 64x32 gives a 64x32 quad before scaling. Calling it
	 * again drops all earlier frames.
	 */
	public void Init(float sizeX, float sizeY) {
		m_blendSrc =GLES10.GL_ONE;
		m_blendDst =GLES10.GL_ONE;
		m_fSizeX= sizeX;
		m_fSizeY= sizeY;
		m_fPosX=0;
		m_fPosY=0;
		m_fPosZ=0;
		m_fScaleX=1.0f;
		m_fScaleY=1.0f;
		m_vBillboardFrames= new Vector<BillboardFrame>();
		square = new float[] { 
		                  0,0,0,
		                  sizeX,0,0,
		                  0,sizeY,0,
		                  sizeX,sizeY,0
		                  };
		textcoord = new	float[] {
		                    0,0,
		                    1,0,
		                    0,1,
		                    1,1

		             };
		squareBuff = OGLUtils.makeFloatBuffer(square);
		textcoordBuff = OGLUtils.makeFloatBuffer(textcoord);

		
	}

	/**
	 * getIdentifier returns 0 for an unknown name; that case is logged, but the frame is still
	 * added. The GL texture id is fetched later, in Render.
	 */
	public void AddFrame(String name, float time) {
		BillboardFrame f = new BillboardFrame();
		f.texName = name;
		f.time=time;
		Log.v(TAG,"Sprite add: " + name);
		f.iResourceTexId = GameApp.GetApp().GetContext().getResources().getIdentifier(name, "drawable", GameApp.GetApp().GetContext().getPackageName());

		if( f.iResourceTexId > 0 )
		{
			GameApp.GetApp().GetTexturesMgr().add(name,f.iResourceTexId);
		}
		else
		{
			Log.v("!!!!! ERROR load texture error: ", ""+name);
		}

		m_vBillboardFrames.add(f);
	}
	/**
	 * Render ignores m_fPosZ.
	 */
	public void SetPosition(float x,float y)
	{
		   m_fPosX = x;
		   m_fPosY = y;
		   m_fPosZ = 0;
	}	
	public void SetScale(float x,float y)
	{
		   m_fScaleX = x;
		   m_fScaleY = y;
	}	
	public void EnableRendering( boolean bSet )
	{
		m_bEnableRendering = bSet;
	}
	/**
	 * While this is false, isTouched always returns false.
	 */
	public void EnableUpdate( boolean bSet )
	{
	    m_bEnableUpdate = bSet;
	}
	public void OnRender(float d)
	{
		
	}	
	/**
	 * Font mode takes priority over text mode, which takes priority over the textured quad.
	 */
	public void Render() 
	{
		if (m_bEnableRendering== false) return;
		if (m_bEnableFont)
		{
			DrawFont();
		}
		else if (m_bEnableText) 
		{
			DrawText();
		}
		else
		{
			
			GameApp.GetApp().SwitchToOrtho2D();
			
			GameApp.GetApp().GetGL11().glDisable(GL10.GL_BLEND);
			if (m_bBlend)
			{
				GameApp.GetApp().GetGL11().glEnable(GL10.GL_BLEND);
				GameApp.GetApp().GetGL11().glBlendFunc(m_blendSrc, m_blendDst);
			}

			GameApp.GetApp().GetGL11().glDisable(GL10.GL_DEPTH_TEST);
			
			GameApp.GetApp().GetGL11().glEnable(GL10.GL_TEXTURE_2D);
			GameApp.GetApp().GetGL11().glDisable(GL10.GL_CULL_FACE);
			
			GameApp.GetApp().GetGL11().glTranslatef(m_fPosX,m_fPosY, 0);
			GameApp.GetApp().GetGL11().glScalef(m_fScaleX,m_fScaleY,0);
			
			// The frame is taken before the advance, so a new frame shows on the next call; an
			// empty frame vector throws here.
			BillboardFrame pB = m_vBillboardFrames.get(m_iCurFrame);
			if ( m_bEnableAnim )
			{
				
				// Example: with a frame time of 0.1 and 0.016 per call, the seventh call reaches
				// 0.112 > 0.1 and advances; the 0.012 overshoot is discarded by the reset to 0.
				fLastTime += GameApp.GetApp().GetFrameTime();
				if (fLastTime > pB.time)
				{
					fLastTime = 0;
					m_iCurFrame++;
				}
				if (m_iCurFrame >= m_vBillboardFrames.size()) m_iCurFrame = 0;
			}
			// The id is cached in the frame, so the manager is asked for it only once.
			if( pB.idTex == 0)
			{
				pB.idTex = GameApp.GetApp().GetTexturesMgr().getTexture(pB.iResourceTexId);
				
			}
			GameApp.GetApp().GetGL11().glBindTexture(GL10.GL_TEXTURE_2D, pB.idTex);
			GameApp.GetApp().GetGL11().glVertexPointer(3, GL10.GL_FLOAT, 0, squareBuff);   
			GameApp.GetApp().GetGL11().glEnableClientState(GL10.GL_VERTEX_ARRAY);	 	         
			GameApp.GetApp().GetGL11().glTexCoordPointer(2, GL10.GL_FLOAT, 0, textcoordBuff);
			GameApp.GetApp().GetGL11().glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY); 
			GameApp.GetApp().GetGL11().glColor4f(1,1,1,1);
			GameApp.GetApp().GetGL11().glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			
			// Restores culling and depth testing, which later drawing expects to be enabled.
			GameApp.GetApp().GetGL11().glEnable(GL10.GL_CULL_FACE);
			GameApp.GetApp().GetGL11().glEnable(GL10.GL_DEPTH_TEST);
			GameApp.GetApp().GetGL11().glDepthMask(true);
			GameApp.GetApp().GetGL11().glDisable( GL10.GL_BLEND );
			GameApp.GetApp().SwitchBackToPerspevtive();
		}
	}
	/**
	 * The inequalities are strict, and SetScale is ignored: with position (10,10) and size 64x32,
	 * (40,20) hits but (10,20) misses.
	 */
	public boolean isTouched(float x, float y) 
	{
		if( m_bEnableUpdate == false ) return false;
		if (x>m_fPosX && x<(m_fPosX+m_fSizeX) && y > m_fPosY && y <(m_fPosY+m_fSizeY))
		{
			return true;
		}
		return false;
	}

	public void PlayAnim( boolean bSet )
	{
	  m_bEnableAnim = bSet;
	}
	/**
	 * There is no bounds check, and Render uses the index directly.
	 */
	public void SetFrame(int i) {
		m_iCurFrame = i;
	}

	FloatBuffer squareBuff;
	FloatBuffer textcoordBuff;
	
	
	float m_fTextX;
	float m_fFontSizeX;
	float m_fTextY =0;
	float m_fFontSizeY =1;
	int m_idTexture = 0;
	float m_fPosX = 0;
	float m_fPosY = 0;
	float m_fPosZ = 0;
	float m_fScaleX = 1.0f;
	float m_fScaleY = 1.0f;
	float m_fSizeX = 1.0f;
	float m_fSizeY = 1.0f;
	int m_iCurFrame = 0;
	int m_blendSrc;
	int m_blendDst;
	BitmapFont font = null;
	
	Vector<BillboardFrame> m_vBillboardFrames;
	/**
	 * Time accumulated since the last frame change, in the units of GetFrameTime.
	 */
	float fLastTime = 0;
	boolean m_bEnableRendering = true;
	boolean m_bEnableUpdate = true;
	
	boolean m_bEnableAnim = false;
	boolean m_bBlend = false;
	boolean m_bEnableText = false;
	String m_Text = new String();
	int m_iValue = 0;
	boolean m_bEnableFont = false;
	float[] square ;
	float[] textcoord ;
}
