/*
 * Draws a textured quad that faces the active camera, steps through a list of texture frames over
 * time and fades with camera distance. AddFrame registers each frame's texture with the app's
 * texture manager, and Draw later resolves and caches the GL texture id per frame. Position is
 * kept both in local fields, used for the GL translation, and in the base scene node, used for the
 * distance test. Render calls Draw only while rendering is enabled, and a non-looping animation
 * switches rendering off after its last frame.
 */
package SyvaRa.scene;

import SyvaRa.Core.OGLUtils;
import SyvaRa.GameApp.GameApp;
import SyvaRa.math.mat4;
import SyvaRa.math.vec3;
import SyvaRa.math.vec4;

import android.util.Log;

import java.nio.FloatBuffer;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public class Billboard extends CSceneNode {
	/**
	 * Multiplies the fade value only when the distance test is off.
	 */
	float	m_Brightness	= 1.0f;
	int		m_idTexture	= 0;			// текстура спрайта	
	/**
	 * When true, Draw fades and culls the sprite by camera distance instead of applying
	 * brightness.
	 */
	boolean	m_bEnableTestDistance	= true;
	
	float	m_fPosX	= 0.0f;
	float	m_fPosY	= 0.0f;
	float	m_fPosZ	= 0.0f;
	
	float	m_fScaleX	= 1.0f;
	float	m_fScaleY	= 1.0f;

	boolean	m_bEnableRendering	= true;
	boolean	m_bEnableAnim		= false;
	boolean	m_bPlayAnimOnce		= false;

	int		m_iCurFrame		= 0;		// текущий кадр, от 0 до m_vBillboardFrames.size()-1
	/**
	 * Time accumulated on the current frame; reset when the frame advances or PlayAnim is called.
	 */
	float	fLastTime		= 0.0f;
	boolean	m_bSetLoop		= true;		// если установлено цикличное проигрывание, то сразу после последнего кадра, проигрывание перейдет на первый
	
	public Billboard()
	{

	}
	
	public void Init()
	{
	}
	
	//------------------------ Frames  ---------------------------------------------------------------------------------------------
	Vector	<BillboardFrame> m_vBillboardFrames	= new	Vector	<BillboardFrame>();
	
	/**
	 * The name must end in a four-character extension, e.g. "fire.png" becomes resource "fire";
	 * names shorter than four characters make substring throw. The frame is added even when the
	 * lookup fails and its resource id stays 0.
	 */
	public	void	AddFrame(String	name,	float	time)
	{						  
		BillboardFrame	f	= new	BillboardFrame();
		f.texName =	name;	
		f.time	=	time;
		
		String	resTexName	=	new	String(f.texName.substring(0,	f.texName.length()	-	4));

		f.iResourceTexId	=	GameApp.GetContext().getResources().getIdentifier(resTexName,	"drawable",	GameApp.GetContext().getPackageName());
		
		// getIdentifier returns 0 when no such drawable exists, so only positive ids are
		// registered.
		if	(f.iResourceTexId	>	0)
			GameApp.GetTexturesMgr().add(resTexName,	f.iResourceTexId);
		else
			Log.v("!!!!! ERROR load texture	error:	",""+resTexName	);
		
		m_vBillboardFrames.add(f);
	}

	vec3	npos	= new vec3();
	/**
	 * Writes into the reused npos vector, so the base node receives the same vec3 instance on
	 * every call.
	 */
	public	void	SetPosition(float	x,float	y,float	z)
	{
		m_fPosX	= x;
		m_fPosY	= y;
		m_fPosZ	= z;

		npos.x	=	x;
		npos.y	=	y;
		npos.z	=	z;
		super.SetPosition(npos);
	}
	
	public	void	SetPosition(vec3	pos)
	{
		m_fPosX	= pos.x;
		m_fPosY	= pos.y;
		m_fPosZ	= pos.z;
		super.SetPosition(pos);
	}	
	
	public	void	SetScale(float	x,float	y)
	{
		m_fScaleX	= x;
		m_fScaleY	= y;
	}
	
	public	void	EnableTestDistance(boolean	bSet)
	{
		m_bEnableTestDistance	=	bSet;
	}
	float DEGTORAD(float angle_degrees)
		{

		 return	(float)(angle_degrees	*	Math.PI	/	180.0	); // Первод из градусов в радианы

		}

	/**
	 * Overwrites m with a rotation about the normalized axis (x, y, z) by an angle read from m's
	 * entries 8 and 10: minus their atan2 in degrees, converted back to radians. The angle must be
	 * read before the identity reset below. The translation stays zero; a zero axis skips
	 * normalization and leaves only ct on the three diagonal entries.
	 */
	void buildAxisAlignedBBMatrix(mat4 m,float x,float y,float z)
	 {	
			
	     float	angle =	(float)(-180.0f	* Math.atan2(m.mat[8], m.mat[10])	/	Math.PI);
	     float	d = x * x + y * y	+ z	* z;
	     float	ct;
	     float	st;
	     
	     float	offset	=	0.0f;


	     ct	= (float)Math.cos(DEGTORAD(angle));
	     st	= (float)Math.sin(DEGTORAD(angle));

	    // Divides by the length, the root of d, so the axis is unit length.
	    if ( d > 0 ) {
	        d=(float)(1/Math.sqrt(d));
	        x *= d;
	        y *= d;
	        z *= d;
	    }

	     m.mat[0] =	1.0f;	       	    m.mat[1] = 0.0f;			    m.mat[2] = 0.0f;						    m.mat[3] = 0.0f;
	     m.mat[4] =	0.0f ;		    m.mat[5] = 1.0f;			    m.mat[6] = 0.0f;						    m.mat[7] = 0.0f;
	     m.mat[8] =	0.0f;			    m.mat[9] = 0.0f;			    m.mat[10] = 1.0f;						    m.mat[11] = 0.0f;
	     m.mat[12] = 0.0f;				    m.mat[13] =	0.0f;		    m.mat[14] =	0.0f;						    m.mat[15] =	1.0f;

	    m.mat[0] =	x*x	+ (1.0f-x*x) * ct +  offset * st;			   m.mat[4] = x * y	+ (offset-x * y	)	*	ct +	(-z)*st;  m.mat[8] =  x	 *  z + (offset-x*z)	* ct +	st *  y ; 
	    m.mat[1] =	 y  * x + (offset-y*x)	* ct + (st)	* z;		   m.mat[5] = y * y	+ (1.0f-y*y) *	ct + offset	* st;	m.mat[9] =  y	 *  z + (offset-y*z)	* ct +	(-x)	*	st; 
	    m.mat[2] =z*x + (offset-z*x) * ct + (-y) * st;				             m.mat[6] = z * y + (offset-z*y)  * ct + st * x;				    m.mat[10] =  z  *  z + (1.0f-z*z) *  ct + offset  * st;
	    
	 }  
	
	vec4	vX	=	new	vec4();
	vec4	vY	=	new	vec4();
	vec3	vDisDir	=	new	vec3();

	mat4	mat	=	new	mat4();
	private mat4	mTotalM	=	new	mat4();
	// two triangles of the quad, filled in Draw()
	float[]	m_position = new float[18];
	/**
	 * Two texture coordinates for each of the six vertices.
	 */
	float[]	m_textcoord	= new float[12];
	/**
	 * Draw copies the arrays into these buffers each frame before handing them to GL.
	 */
	FloatBuffer	m_PositionBuff	=	OGLUtils.makeFloatBuffer(m_position);
	FloatBuffer	m_TextcoordBuff	=	OGLUtils.makeFloatBuffer(m_textcoord);
	
	public	void	Draw()
	{
		int	idx	=	0;

		// Without frames there is no texture to bind and get(m_iCurFrame) would fail.
		if	(m_vBillboardFrames.size()	==	0)	return;
		
		int	posIdx	=	0;
		float	alpha	=	1.0f;
		if	(m_bEnableTestDistance)
		{
			
			
				vec3	campos	=	GameApp.GetApp().GetActiveCamera().GetPosition();
				campos.Sub(GetPosition(), vDisDir);
				float	fCamDistance	=	vDisDir.Length();
				{
					float	max	=	1000.0f;
					float	min	=	500.0f;
					
					if	(fCamDistance	>	max)	return;

					// Example: at 750 units t = (750-500)/500 = 0.5, cubed 0.125, alpha 0.875;
					// alpha reaches 0 at 1000, and beyond that nothing is drawn.
					if	(fCamDistance	>	min	)
					{
						alpha		=	(fCamDistance	-	min	)	/	(max-min);	// чем дальше падает яркость
					  	alpha	=	alpha*alpha*alpha;
	 					alpha		=	1.0f	-	alpha;
					}

					alpha	*=	(10.0f/10.0f);				
				}

		}
		else
		{
				alpha	*=	GetBrightness();
		}
		
		// The matching glPopMatrix at the end undoes the translation below.
		GameApp.GetApp().GetGL11().glPushMatrix();

		{
			GameApp.GetApp().GetGL11().glTranslatef(m_fPosX,	m_fPosY,	m_fPosZ);
			
			// Columns 0 and 1 of the camera's total transform become the quad's half-width and
			// half-height axes, scaled by the sprite scale times 0.6, so the quad lies in the
			// plane they span and turns with the camera.
			GameApp.GetApp().GetActiveCamera().GetTotalTransformMatrix(mTotalM);
			mTotalM.getColumn4(0,	vX);
			mTotalM.getColumn4(1,	vY);
			vX.Mul(m_fScaleX	*	0.6f,	vX);
			vY.Mul(m_fScaleY	*	0.6f,	vY);
			
			// Vertices are offsets from the translated origin: the first triangle is -X-Y, X-Y,
			// -X+Y and the second is -X+Y, X-Y, X+Y, each with its matching texture corner.
			m_position[posIdx++]	=	-(vX.x	+	vY.x);
			m_position[posIdx++]	=	-(vX.y	+	vY.y);
			m_position[posIdx++]	=	-(vX.z	+	vY.z);
			m_textcoord[idx++]	=	0;
			m_textcoord[idx++]	=	0;
																  
			m_position[posIdx++]	=	(vX.x	-	vY.x);
			m_position[posIdx++]	=	(vX.y	-	vY.y);
			m_position[posIdx++]	=	(vX.z	-	vY.z);
			m_textcoord[idx++]	=	1;
			m_textcoord[idx++]	=	0;
																				   
			m_position[posIdx++]	=	(-vX.x	+ vY.x);
			m_position[posIdx++]	=	(-vX.y	+ vY.y);
			m_position[posIdx++]	=	(-vX.z	+ vY.z);
			m_textcoord[idx++]	=	0;
			m_textcoord[idx++]	=	1;
																						
			m_position[posIdx++]	=	(-vX.x	+ vY.x);
			m_position[posIdx++]	=	(-vX.y	+ vY.y);
			m_position[posIdx++]	=	(-vX.z	+ vY.z);
			m_textcoord[idx++]	=	0;
			m_textcoord[idx++]	=	1;

			m_position[posIdx++]	=	vX.x	-	vY.x;
			m_position[posIdx++]	=	vX.y	-	vY.y;
			m_position[posIdx++]	=	vX.z	-	vY.z;
			m_textcoord[idx++]	=	1;
			m_textcoord[idx++]	=	0;
																								 
			m_position[posIdx++]	=	vX.x	+	vY.x;
			m_position[posIdx++]	=	vX.y	+	vY.y;
			m_position[posIdx++]	=	vX.z	+	vY.z;
			m_textcoord[idx++]	=	1;
			m_textcoord[idx++]	=	1;
		}


		// Rewinds before the put so the data lands at the start, and again after so GL reads from
		// index 0.
		m_PositionBuff.position(0);
		m_PositionBuff.put(m_position);
		m_PositionBuff.position(0);
		m_TextcoordBuff.position(0);
		m_TextcoordBuff.put(m_textcoord);
		m_TextcoordBuff.position(0);


		GameApp.GetApp().GetGL11().glEnable(GL10.GL_TEXTURE_2D);
		GameApp.GetApp().GetGL11().glDisable(GL10.GL_CULL_FACE);// чтобы спрайты было видно и с обратной стороны
		// With depth test and depth writes off, the sprite draws over whatever is already in the
		// frame and leaves the depth buffer unchanged.
		GameApp.GetApp().GetGL11().glDisable(GL10.GL_DEPTH_TEST);
		GameApp.GetApp().GetGL11().glDepthMask(false);

		GameApp.GetApp().GetGL11().glEnable(GL10.GL_BLEND);
		// With GL_ONE, GL_ONE blending and the default modulate texture mode, the texture color
		// scaled by alpha is added to the frame, so lower alpha makes the sprite dimmer rather
		// than more transparent.
		GameApp.GetApp().GetGL11().glColor4f(alpha, alpha, alpha,alpha);
		GameApp.GetApp().GetGL11().glBlendFunc(GL10.GL_ONE, GL10.GL_ONE);

		// The frame is fetched before the timer advances, so a frame change shows from the next
		// Draw.
		BillboardFrame curFrame =	m_vBillboardFrames.get(m_iCurFrame);
		if	(m_bEnableAnim)
		{
			fLastTime	 +=		GameApp.GetApp().GetFrameTime();
			if  (fLastTime > curFrame.time )
			{
				fLastTime	=	0.0f;
				m_iCurFrame	++;	// переходим на следующий фрейм
			}

			// After the last frame the index wraps to 0; without looping, rendering is switched
			// off so Render stops calling Draw.
			if  (m_iCurFrame >= m_vBillboardFrames.size())
			{
				m_iCurFrame	=	0;
				if  (! m_bSetLoop	)
						EnableRendering(false);
			}		   
		}
		   
		// Resolved once and cached in the frame; 0 means not yet fetched.
		if (curFrame.idTex == 0)	curFrame.idTex	=	GameApp.GetTexturesMgr().getTexture(curFrame.iResourceTexId);

		 GameApp.GetApp().GetGL11().glBindTexture(GL10.GL_TEXTURE_2D, curFrame.idTex);


		 GameApp.GetApp().GetGL11().glVertexPointer  ( 3 ,  GL10.GL_FLOAT ,  0 ,  m_PositionBuff );
		 GameApp.GetApp().GetGL11().glEnableClientState( GL10.GL_VERTEX_ARRAY );
		 GameApp.GetApp().GetGL11().glTexCoordPointer( 2, GL10.GL_FLOAT, 0, m_TextcoordBuff );// подключаем буфер закладываем в массив
		 GameApp.GetApp().GetGL11().glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);// разрешаем использование массива
		 GameApp.GetApp().GetGL11().glDrawArrays( GL10.GL_TRIANGLES,	  0,   6   ); // рисуем

		 GameApp.GetApp().GetGL11().glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		 GameApp.GetApp().GetGL11().glDisableClientState(GL10.GL_VERTEX_ARRAY);

		 // These states are set back to on unconditionally rather than to the values they had
		 // before Draw.
		 GameApp.GetApp().GetGL11().glEnable(GL10.GL_CULL_FACE);
		 GameApp.GetApp().GetGL11().glEnable(GL10.GL_DEPTH_TEST);
		 GameApp.GetApp().GetGL11().glDepthMask(true);

   
		 GameApp.GetApp().GetGL11().glDisable(GL10.GL_BLEND);

		 GameApp.GetApp().GetGL11().glColor4f(1.0f,1.0f,1.0f,1.0f);
		 GameApp.GetApp().GetGL11().glPopMatrix();
		}
	 
	@Override
	public void OnRender(float timeUpdateFactor) {
		
	}
	
	/**
	 * Resets the frame timer but leaves the current frame index where it is.
	 */
	public	void	PlayAnim(boolean	bSet)
	{
		m_bEnableAnim	=	bSet;
		fLastTime	=	0.0f;
	}
	
	public  void	Render()
	{
		if	(m_bEnableRendering)
				Draw();
	}
	
	public	void	EnableRendering(boolean	bSet)
	{
		m_bEnableRendering	=	bSet;
	}
	
	public	void	SetLoop(boolean	bSet)
	{
		m_bSetLoop	=	bSet;
	}
	
	public float GetBrightness()	{
		return m_Brightness;
	}


	public void SetBrightness(float b)	{
		m_Brightness = b;
	}
}
