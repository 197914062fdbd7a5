/*
 * CPU particle emitter node in which each particle is a slot across parallel arrays: three
 * position floats, four colour floats, a velocity and two lifetimes. The constructor looks up the
 * sprite drawable by name, resets every slot and wraps the arrays in direct buffers.
 * UpdateParticles ages, moves and colours the slots, then rebuilds the buffers. OnRender draws
 * them as point sprites under the node's total transform. ResetAll starts respawning, and
 * UpdateParticles switches it off once its timer passes m_maxRegenerateTime.
 */
package SyvaRa.scene;

import SyvaRa.GameApp.GameApp;
import SyvaRa.math.mat4;
import SyvaRa.math.vec3;
import SyvaRa.math.vec4;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class ParticleSystem extends CSceneNode {

	float PI = (float) Math.PI;

	/**
	 * Holds the drawable resource id looked up by name; DrawParticles binds this same value as the
	 * texture.
	 */
	int m_idTexture = 0;

	int m_numberOfParticles = 0;
	mat4 m_rot;
	final int PARTICLE_STREAM = 0;
	final int PARTICLE_EXPLODE = 1;

	int m_particleKind;
	int m_numOfLiveParticles;
	float m_regenerateTimer;

	boolean m_bRegenerateParticles;

	vec3 ax;
	vec3 ay;
	vec3 az;

	float[] m_totalLifeTime;
	float[] m_lifeTime;
	/**
	 * Particle i occupies m_position[i*3..i*3+2] and m_color[i*4..i*4+3], the tightly packed
	 * layout that glVertexPointer and glColorPointer read with stride 0.
	 */
	float[] m_position;
	float[] m_color;
	vec3[] m_vVelocity;
	FloatBuffer m_PositionBuff;
	FloatBuffer m_ColorBuff;
	float m_PointSizeBegin;
	float m_PointSizeEnd;
	float m_PointSize;

	/**
	 * Negative by default, so the first UpdateParticles after ResetAll, with the timer at 0,
	 * already turns respawning off.
	 */
	float m_maxRegenerateTime;
	float m_minLifeTime;
	float m_maxLifeTime;
	
	int m_blendSrc;
	int m_blendDst;
	
	vec4 m_baseColor;
	vec4 m_baseColor2;
	float m_PoxEmitX;
	float m_PoxEmitY;
	float m_PoxEmitZ;
	vec3 m_gravity;
	vec3 m_gravity_res = new vec3();
	
	float m_spread;
	float m_startSpeed;
	Random rand = new Random();
	vec4 col = new vec4();
	vec4 col2 = new vec4();
	private mat4 mTotalM = new mat4();

	/**
	 * Slots are reset here using the default lifetime, speed and emit point, and respawning starts
	 * off; setters called afterwards only affect slots reset later, so configure the system first
	 * and then call ResetAll.
	 */
	public ParticleSystem(String resPointSpriteName, int count, float x, float y,
			float z, int kind) 
	{
		ax = new vec3();
		ay = new vec3();
		az = new vec3();
		m_idTexture = 0;
		m_maxRegenerateTime=-1.0f;
		m_minLifeTime=0.1f;
		m_maxLifeTime = 0.5f;
		m_blendSrc = GL11.GL_ONE;
		m_blendDst = GL11.GL_ONE;
		

		m_numberOfParticles = 0;
		m_idTexture = 0;
		m_startSpeed = 10.0f;
		m_baseColor = new vec4(0.5f, 0.5f, 0.5f, 0.0f);
		m_baseColor2 = new vec4(0.5f, 0.5f, 0.5f, 0.0f);
		m_PoxEmitX = x;
		m_PoxEmitY = y;
		m_PoxEmitZ = z;
		m_gravity = new vec3(0,-9.0f,0);
		m_spread = 0.5f;
		
		m_PointSizeEnd = 200.0f;
		m_PointSizeBegin = 200.0f; 
		m_bRegenerateParticles = false;
		mat4 mat = new mat4();
		m_PointSize = 2.0f;
		
		m_idTexture = GameApp.GetApp().GetContext().getResources().getIdentifier(resPointSpriteName,"drawable", GameApp.GetApp().GetContext().getPackageName());
		GameApp.GetTexturesMgr().add(resPointSpriteName, m_idTexture);
		m_numberOfParticles = count;
		m_numOfLiveParticles = m_numberOfParticles;

		m_totalLifeTime = new float[m_numberOfParticles];
		m_lifeTime = new float[m_numberOfParticles];
		m_vVelocity = new vec3[m_numberOfParticles];
		m_position = new float[m_numberOfParticles * 3];
		m_color = new float[m_numberOfParticles * 4];

		m_particleKind = kind;

		for (int i = 0; i < m_numberOfParticles; i++) {
			m_vVelocity[i] = new vec3();
			ResetParticle(i);
		}
		
		mat.setRotateZ(90);
		
		m_rot = mat;
		
		m_PositionBuff = makeFloatBuffer(m_position);
		m_ColorBuff = makeFloatBuffer(m_color);
	}

    /**
     * GL reads vertex arrays from direct native-order memory, four bytes per float; position(0)
     * rewinds after put so drawing starts at the first element.
     */
    protected static  FloatBuffer
makeFloatBuffer(float[] arr) {
        ByteBuffer bb = ByteBuffer.allocateDirect(arr.length*4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(arr);
        fb.position(0);
        return fb;
    }
    
    public void SetMaxRegenerateTime(float time)
    {
    	m_maxRegenerateTime = time;
    }
    
    public void SetGravity(vec3 g)
    {
    	g.CloneTo(m_gravity);
    }
    
    public void SetLifeTime(float minTime, float maxTime)
    {
    	 m_minLifeTime = minTime; 
    	 m_maxLifeTime = maxTime;
    }
	
    public void SetPointSize(float ps)
    {
    	m_PointSizeBegin = ps;
    	m_PointSizeEnd = ps;
    }
    
    public void SetPointSize(float psBeg, float psEnd)
    {
    	m_PointSizeBegin = psBeg;
    	m_PointSizeEnd = psEnd;
    }
    
    /**
     * Sets both end colours, so a particle keeps one colour for its whole life unless
     * SetBaseColor2 is called after this.
     */
    public void SetBaseColor(vec4 color)
    {
    	color.CloneTo(m_baseColor);
    	color.CloneTo(m_baseColor2);
    }
    
    public void SetBaseColor2(vec4 color)
    {
    	color.CloneTo(m_baseColor2);
    }
    
    public void SetBlendFunc(int blendS, int blendD)
    {
    	m_blendSrc = blendS;
    	m_blendDst = blendD;
    }
    
    public void SetSpread(float spread)
    {
    	m_spread = spread;
    }
    
    
    public void SetStartSpeed(float speed)
    {
    	m_startSpeed = speed;
    }
    
    
    public void EnableRegenerate(boolean bEnable)
    {
    	m_bRegenerateParticles = bEnable;
    }
	/**
	 * Math.random() is in [0,1), so the result is spread evenly from fMin up to fMax.
	 */
	float getRandomMinMax(float fMin, float fMax) {
		float fRandNum = (float) Math.random();
		return (fMax - fMin) * fRandNum + fMin;
	}

	/**
	 * Inclusive at both ends: (2, 5) draws nextInt(4) in 0..3 and shifts it to 2..5.
	 */
	public int getRandomInt(int min, int max) {
		Random randomizer = new Random(System.currentTimeMillis());
		return randomizer.nextInt(max - min + 1) + min;
	}

	public float getRandomFloat(float min, float max) {
		Random generator = new Random();
		generator.setSeed(System.currentTimeMillis());
		float rand = generator.nextFloat();
		return rand * (max - min) + min;
	}

	float getRandom() {
		return (float) Math.random();
	}

	/**
	 * Builds a basis from the given axes, with az the normalised yAxis × zAxis and ax = ay × az,
	 * and stores them as the first three columns of m_rot; ay keeps a reference to the caller's
	 * yAxis object.
	 */
	void SetDir(vec3 yAxis, vec3 zAxis) {
		  ay = yAxis;
		  ay.Normalize(ay);

		  ay.Cross(zAxis, az);
		  az.Normalize(az);

		  ay.Cross(az, ax);
		  az.Normalize(az);

		  m_rot.setColumn3(0, ax);
		  m_rot.setColumn3(1, ay);
		  m_rot.setColumn3(2, az);
	}

	void ResetParticle(int i) {

		float fLifeTime = 0.0f;
		float fYaw = 0.0f;
		float fPitch = 0.0f;

		switch (m_particleKind) {
		// Direction uses pitch measured from the x axis and yaw around it, and each component gets
		// its own random speed factor in [0, m_startSpeed); pitch 0 gives motion along x only.
		// Lifetime example: range 0.1 to 0.5 with a draw of 0.5 gives 0.3.
		case PARTICLE_EXPLODE:
			fLifeTime = getRandomMinMax(m_minLifeTime, m_maxLifeTime);

			fYaw = getRandom()*PI*2.0f;
			fPitch = getRandom()*PI*2.0f;

			m_vVelocity[i].x = (float)(Math.cos(fPitch) * (m_startSpeed * getRandom()));
			m_vVelocity[i].y = (float)(Math.sin(fPitch) * Math.cos (fYaw) * (m_startSpeed * getRandom()));
			m_vVelocity[i].z = (float)(Math.sin(fPitch) * Math.sin(fYaw) * (m_startSpeed * getRandom()));
			m_totalLifeTime[i] = fLifeTime;
			m_lifeTime[i] = m_totalLifeTime[i];

			m_position[i * 3 + 0] = m_PoxEmitX;
			m_position[i * 3 + 1] = m_PoxEmitY;
			m_position[i * 3 + 2] = m_PoxEmitZ;

			m_color[i * 4 + 0] = 1.0f;
			m_color[i * 4 + 1] = 1.0f;
			m_color[i * 4 + 2] = 1.0f;
			m_color[i * 4 + 3] = 1.0f;
			break;
		}
	}

	/**
	 * Restarts the regenerate timer and turns respawning on, then re-emits every slot from the
	 * emit point.
	 */
	public void ResetAll() {
		m_regenerateTimer = 0.0f;
		m_bRegenerateParticles = true;

		for (int i = 0; i < m_numberOfParticles; i++) {
			ResetParticle(i);
		}
	}

	/**
	 * Each call first subtracts elapsedTime from every slot. A slot at 0 or below either respawns,
	 * which skips its move for this call, or is painted fully transparent black and left where it
	 * is.
	 */
	public void UpdateParticles(float elapsedTime) {
		for (int i = 0; i < m_numberOfParticles; i++) {
			m_lifeTime[i] -= elapsedTime;
			if (m_lifeTime[i] > 0.0f) {
				m_numOfLiveParticles += 1;
			} else {
				if (m_bRegenerateParticles) {
					ResetParticle(i);
					m_numOfLiveParticles += 1;
					continue;
				}
				else
				{
					m_color[i * 4 + 0] = 0.0f;
					m_color[i * 4 + 1] = 0.0f;
					m_color[i * 4 + 2] = 0.0f;
					m_color[i * 4 + 3] = 0.0f;
					continue;
				}
			}

			{
				// Velocity gains gravity times elapsedTime; e.g. gravity (0,-9,0) over 0.1 lowers
				// y by 0.9. The position then moves by the whole velocity once per call.
				m_gravity.Mul(elapsedTime,m_gravity_res);
				m_vVelocity[i].Add(m_gravity_res,m_vVelocity[i]);

				m_position[i * 3 + 0] += m_vVelocity[i].x;
				m_position[i * 3 + 1] += m_vVelocity[i].y;
				m_position[i * 3 + 2] += m_vVelocity[i].z;
				
				// ratio goes from 1 at spawn to near 0 at death; point size blends from Begin at
				// spawn toward End, e.g. ratio 0.25 gives 0.25*Begin + 0.75*End.
				float ratio = m_lifeTime[i] / m_totalLifeTime[i];
				
				// m_PointSize is one field shared by all slots, so glPointSize uses the value left
				// by the last live slot processed.
				m_PointSize = m_PointSizeBegin * ratio + m_PointSizeEnd * (1.0f - ratio);
				
				// Squaring shifts the colour weight toward m_baseColor2 sooner: ratio 0.5 becomes
				// 0.25, giving 0.25 of m_baseColor plus 0.75 of m_baseColor2.
				ratio = ratio*ratio;
				// The base colours are blended afresh into col each time and keep their own values.
				m_baseColor.Mul(ratio,col);
				m_baseColor2.Mul(1.0f - ratio,col2);
				col.Add(col2,col);
				m_color[i * 4 + 0] = col.x;
				m_color[i * 4 + 1] = col.y;
				m_color[i * 4 + 2] = col.z;
				m_color[i * 4 + 3] = col.w;
			}
		}

		// Checked before the timer advances; e.g. a maximum of 1.0 with steps of 0.5 stops
		// respawning in the call that starts with the timer at 1.5.
		if (m_maxRegenerateTime < m_regenerateTimer) {
			m_bRegenerateParticles = false;
		}
		m_regenerateTimer += elapsedTime;
		
		UpdateParticlesBuffer();
	}
	
	private void UpdateParticlesBuffer()
	{
		// Fresh direct copies replace both buffers so the next DrawParticles sees this update's
		// arrays.
		m_PositionBuff.clear();
		m_PositionBuff = makeFloatBuffer(m_position);
		
		m_ColorBuff.clear();
		m_ColorBuff = makeFloatBuffer(m_color);
	}

	public void Draw() {
		GameApp.GetApp().GetGL11().glPushMatrix();
		
		// mTotalM is reused every frame; multiplying it onto the current matrix between push and
		// pop keeps the node transform from reaching later draws.
		GetTotalTransformMatrix(mTotalM);
		GameApp.GetApp().GetGL11().glMultMatrixf(mTotalM.GetMatrixTable(), 0);
		
		DrawParticles(1);
		
		
		GameApp.GetApp().GetGL11().glPopMatrix();
	}

	public void DrawParticles(float elapsedTime) {
		// Dead slots are still drawn by glDrawArrays, but their colour is all zero, which the
		// default GL_ONE, GL_ONE additive blend turns into no visible change.
		if (m_numOfLiveParticles == 0)
			return;

		GameApp.GetApp().GetGL11().glDisable(GL11.GL_FOG);



		GameApp.GetApp().GetGL11().glBlendFunc(m_blendSrc, m_blendDst);


		GameApp.GetApp().GetGL11().glEnable(GL11.GL_POINT_SPRITE_OES);
		GameApp.GetApp().GetGL11().glEnable(GL11.GL_BLEND);
		// Depth test is off so the sprites do not hide one another; coordinate replacement
		// stretches the bound texture across each point.
		GameApp.GetApp().GetGL11().glDisable(GL11.GL_DEPTH_TEST);
		GameApp.GetApp().GetGL11().glTexEnvx(GL11.GL_POINT_SPRITE_OES, GL11.GL_COORD_REPLACE_OES, GL11.GL_TRUE);
		
		GameApp.GetApp().GetGL11().glPointSize(m_PointSize);

		GameApp.GetApp().GetGL11().glBindTexture(GL11.GL_TEXTURE_2D, m_idTexture);

		GameApp.GetApp().GetGL11().glEnableClientState(GL11.GL_VERTEX_ARRAY);
		GameApp.GetApp().GetGL11().glEnableClientState(GL11.GL_COLOR_ARRAY);

		GameApp.GetApp().GetGL11().glVertexPointer(3, GL11.GL_FLOAT, 0, m_PositionBuff);
		GameApp.GetApp().GetGL11().glColorPointer(4, GL11.GL_FLOAT, 0, m_ColorBuff);


		GameApp.GetApp().GetGL11().glDrawArrays(GL10.GL_POINTS, 0, m_numberOfParticles);

		GameApp.GetApp().GetGL11().glDisableClientState(GL11.GL_VERTEX_ARRAY);
		GameApp.GetApp().GetGL11().glDisableClientState(GL11.GL_COLOR_ARRAY);
		GameApp.GetApp().GetGL11().glTexEnvx(GL11.GL_POINT_SPRITE_OES, GL11.GL_COORD_REPLACE_OES, GL11.GL_FALSE);
		GameApp.GetApp().GetGL11().glEnable(GL11.GL_DEPTH_TEST);
		GameApp.GetApp().GetGL11().glDisable(GL11.GL_BLEND);
		GameApp.GetApp().GetGL11().glDisable(GL11.GL_POINT_SPRITE_OES);

		
		// Blending is left set to standard alpha blending for whatever draws next.
		GameApp.GetApp().GetGL11().glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		// Fog goes back on only when the level enables it.
		if( GameApp.GetApp().IsFogEnabled() )
			GameApp.GetApp().GetGL11().glEnable(GL11.GL_FOG);

	}
	
	@Override
	public void OnRender(float fElapsedTime)
	{
		// Reached through CSceneNode's Render traversal; fog is turned off around Draw as well as
		// inside DrawParticles.
		GameApp.GetApp().GetGL11().glDisable(GL11.GL_FOG);
		
		Draw();
		if( GameApp.GetApp().IsFogEnabled() )
			GameApp.GetApp().GetGL11().glEnable(GL11.GL_FOG);
	}

}
