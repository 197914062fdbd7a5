/*
 * Drives a first-person player object: it builds HUD sprites, a spark billboard, step and
 * explosion sounds, a weapons object and a camera, then each frame walks between patrol points and
 * aims the view through a tilt-driven crosshair. OnActivate must run before OnActivateLevel and
 * OnUpdate, because those dereference m_Camera, m_Weapons, the sprites and the sounds it creates.
 * Each frame OnUpdate sets walking speed, places the weapon mesh, moves the crosshair, steers
 * toward the current patrol point and points the camera at the crosshair. The crosshair update
 * passes the key-held m_GoFire flag on to Fire, which casts a ray through the crosshair at enemies
 * and barrels, or to EndFire, which clears the lists Fire builds. Many vec3/mat4 fields are
 * scratch space shared by these methods, so each call overwrites them and a result must be used
 * before the next call reuses the same field.
 */
package SyvaRa.GameSDK;

import SyvaRa.GameApp.AudioClip;
import SyvaRa.GameApp.Camera;
import SyvaRa.GameApp.GameApp;
import SyvaRa.geometry.BoundBox;
import SyvaRa.geometry.structs.Surface;
import SyvaRa.geometry.structs.Triangle;
import SyvaRa.math.MathUtils;
import SyvaRa.math.mat4;
import SyvaRa.math.vec3;
import SyvaRa.math.vec4;
import SyvaRa.scene.Billboard;
import SyvaRa.scene.CMagMeshObject;
import SyvaRa.scene.Sprite;
import SyvaRa.scene.State;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Vector;

/**
 * m_vePatrolPoints and m_BndBoxLocal are not declared here, so they are inherited from
 * CMagMeshObject.
 */
public class CFPPChronos extends CMagMeshObject
{
	
	private static final String TAG = "CFPPChronos";
		   
	 /**
	  * m_Dir receives the object's facing in OnActivateLevel.
	  */
	 vec3 m_Dir,  m_PickPos;
	 /**
	  * m_Hud_Walk and m_Hud_Calibrate also work as touch buttons in OnTouch; m_Hud_Celownik is
	  * moved every frame to the crosshair point.
	  */
	 Sprite m_Hud_Celownik,m_Hud_Walk,m_Hud_ZyciePasek,m_Hud_ZycieTlo,m_Hud_mp40,m_Hud_Calibrate;
	 /**
	  * m_Tmp_CamPos is the eye point: the object's position raised by the top of its local bound
	  * box.
	  */
	 vec3 m_Tmp_CamPos, m_Tmp_CamDir;
        CWeapons m_Weapons = null;
        CMagMeshObject m_Mesh_mp40 = null;
	    CMagMeshObject m_box = null;
        Camera m_Camera = null;
        /**
         * m_iPatrolCount holds the last valid index (size - 1), so m_iCurrPatrol wraps after
         * passing it: with 3 points it cycles 0, 1, 2, 0.
         */
        int m_iPatrolCount = 0;
        int m_iCurrPatrol = 0;
        float m_fDestinationRadius = 0;
        /**
         * Frame time builds up here, and the step sound plays each time it passes 0.8 seconds.
         */
        float m_fStepsTime = 0;
                
        AudioClip m_Sound_Steps1  = null;
        AudioClip m_Sound_BeczkaExplozja  = null;
        
        /**
         * Set while the D-pad centre key is held; read once per frame by UpdateCelownik.
         */
        boolean m_GoFire = false;
        /**
         * Set by the walk button, and cleared when a patrol point is reached.
         */
        boolean m_GoStart = false;
        
        boolean m_bCameraDestinationDir = false;
        vec3 m_CamDestDirBeg = null;
        vec3 m_CamDestDirEnd = null;
        vec3 m_CamDestDirTmp= null;
        
        
        vec3 m_CamDirBeg = null;
        vec3 m_CamDirEnd = null;
        
        /**
         * Both lists are null between bursts and are filled lazily by Fire.
         */
        ArrayList<CBeczka> m_Beczki = null;
     	ArrayList<CEnemy1> m_Enemys = null;
        
     	/**
     	 * Spark animation shown at the point where a barrel is hit, and hidden again by EndFire.
     	 */
     	Billboard m_IskryBeczka = null;
     	
     	
        @Override
        public void OnDestroy()
        {
        	m_Sound_Steps1.release();
        }
        
        
        @Override
        public void OnActivate()
        {
         	// Registers this object as the player before any helper objects are created.
         	GameApp.GetApp().SetPlayerObject(this);
         	
    		// m_Weapons must exist before the first OnUpdate, since UpdateWeaponTransform and
    		// UpdateCelownik use it without a null check.
    		m_Weapons = new CWeapons();
    		GameApp.GetApp().CreateObject(m_Weapons);

         // ustawiamy kamere
    		m_Camera = new Camera();
        	m_Camera.SetPositionAndTarget(new vec3(0, 0, 0), new vec3(0, 0, -1));  
        	
        	m_Tmp_CamPos = new vec3();
        	m_Tmp_CamDir = new vec3();
        	m_Dir = new vec3();
        	m_PickPos = new vec3();
        	
        	m_CamDestDirBeg = new vec3();
            m_CamDestDirEnd = new vec3();
            m_CamDestDirTmp = new vec3();
            
            m_CamDirBeg = new vec3();
            m_CamDirEnd = new vec3();
   
            // SPRITE
            m_Hud_Walk = new Sprite();
            // Each HUD sprite follows the same steps: Init with a pixel size, one frame, a
            // position, then registration with the app.
            m_Hud_Walk.Init(64, 64);
            m_Hud_Walk.AddFrame("walk_hud", 1);
            m_Hud_Walk.SetPosition(3, 250);
            GameApp.GetApp().AddSprite(m_Hud_Walk);
            
            // SPRITE
            m_Hud_ZycieTlo = new Sprite();
            m_Hud_ZycieTlo.Init(75, 27);
            m_Hud_ZycieTlo.AddFrame("zycie_tlo", 1);
            m_Hud_ZycieTlo.SetPosition(4, 4);
            GameApp.GetApp().AddSprite(m_Hud_ZycieTlo);
            
         // SPRITE
            m_Hud_ZyciePasek = new Sprite();
            // Same size and position as m_Hud_ZycieTlo, so the bar covers its background.
            m_Hud_ZyciePasek.Init(75, 27);
            m_Hud_ZyciePasek.AddFrame("zycie_pasek", 1);
            m_Hud_ZyciePasek.SetPosition(4, 4);
            GameApp.GetApp().AddSprite(m_Hud_ZyciePasek);
            
            
            // SPRITE
            m_Hud_Calibrate = new Sprite();
            m_Hud_Calibrate.Init(32, 32);
            m_Hud_Calibrate.AddFrame("kalibracja_hud", 1);
            m_Hud_Calibrate.SetPosition(435 , 3);
            GameApp.GetApp().AddSprite(m_Hud_Calibrate);
            m_Hud_Calibrate.EnableRendering(true);
            
            // SPRITE
            m_Hud_mp40 = new Sprite();
            m_Hud_mp40.Init(64, 64);
            m_Hud_mp40.AddFrame("mp40_hud", 1);
            m_Hud_mp40.SetPosition(410 , 270);
            GameApp.GetApp().AddSprite(m_Hud_mp40);
   
            // SPRITE
            m_Hud_Celownik = new Sprite();
            m_Hud_Celownik.Init(32, 32);
            m_Hud_Celownik.AddFrame("celownik", 1);
            // This start position lasts only until UpdateCelownik moves the sprite to the
            // crosshair point.
            m_Hud_Celownik.SetPosition(3, 250);
            GameApp.GetApp().AddSprite(m_Hud_Celownik);
            
            
            m_IskryBeczka = new Billboard();
            m_IskryBeczka.Init();
            // Three frames of 0.05 each make one loop of the spark animation.
            m_IskryBeczka.AddFrame("iskry1.png",0.05f);
            m_IskryBeczka.AddFrame("iskry2.png",0.05f);
            m_IskryBeczka.AddFrame("iskry3.png",0.05f);
            m_IskryBeczka.SetPosition(0, 0, -50);
            m_IskryBeczka.SetScale(40, 40);
            GameApp.GetApp().AddBillboard(m_IskryBeczka);
            // Hidden until Fire finds a barrel hit.
            m_IskryBeczka.EnableRendering(false);
            
            m_Sound_Steps1 = GameApp.GetApp().GetAudioManager().LoadSound("steps1");
            m_Sound_BeczkaExplozja = GameApp.GetApp().GetAudioManager().LoadSound("explode3");
            
            
        }

        @Override
        public void OnActivateLevel()
        {
        	// The weapon mesh is built per level; UpdateWeaponTransform sets its transform every
        	// frame.
        	m_Mesh_mp40= new CMagMeshObject();
        	m_Mesh_mp40.LoadMesh("mp40.3dm");
        	GameApp.GetApp().CreateObject(m_Mesh_mp40);
        	m_Mesh_mp40.SetApp(GameApp.GetApp());
            m_Camera.SetPosition(GetPosition());
        	
            // Once this camera is active, the GetActiveCamera calls elsewhere refer to it.
            GameApp.GetApp().SetActiveCamera(m_Camera);
            
            /// wycelowanie 1user paltrol
            
            GetDirection(m_Dir);
        	// Needs at least one patrol point; the camera starts out facing the first one.
        	vec3 PatrolPos = m_vePatrolPoints.get(0); 
        	// pt_dir = patrol point - position, an unnormalised direction toward the point.
        	PatrolPos.Sub(GetPosition(), pt_dir);
        	m_Camera.SetDirection(pt_dir);
        	
            m_iPatrolCount = m_vePatrolPoints.size()-1;
            
            // Invisible body with physics on and collision off: the player is seen only through
            // the camera.
            EnableRendering(false);
			EnablePhysics(true);		
			EnableCollision(false);
			
			// The crosshair starts at the screen centre, and oldMX/oldMY are synced so the first
			// smoothing step does not jump.
			mX = GameApp.GetApp().GetWindowWidth()/2;
	        mY = GameApp.GetApp().GetWindowHeight()/2;
	            
	        oldMX = mX;
	        oldMY = mY;
	        
	        // The tilt at level start becomes the neutral pose that centres the crosshair.
	        Calibrate();
            
        }
       
        @Override
        public void OnUpdate(float dt) {
        	
	           // While walking, the speed is held at 80 and the step sound repeats every 0.8 s of
	           // app frame time, which is counted instead of dt.
	           if(m_GoStart)
               {
	        	    SetSpeedValue(80.0f);
	        	    m_fStepsTime+=GameApp.GetApp().GetFrameTime();
	        	    if(m_fStepsTime > 0.8f)
	                {
	                	m_fStepsTime = 0;
	                    m_Sound_Steps1.play1();
	                }
					
               }
               else
               { 
           	     SetSpeedValue(0.0f);
               }               
	           
	           
	           
	           // Runs before UpdateCelownik, so the weapon follows the crosshair point of the
	           // previous frame while Fire uses the new one.
	           UpdateWeaponTransform();
	           UpdateCelownik(dt);
	           
	           if(m_vePatrolPoints.size() > 0)
            {
           	// Within 20 units of a patrol point counts as having arrived there.
           	m_fDestinationRadius = 20.0f;
           	
           	    vec3 PatrolPos = m_vePatrolPoints.get(m_iCurrPatrol); 
      			PatrolPos.Sub(GetPosition(), pt_dir);
 			    
 			   float dis = pt_dir.Length();
 			    if(dis < m_fDestinationRadius){
 			    	// Calls the outer OnDestinationPos, which stops walking and moves on to the
 			    	// next patrol point.
 			    	OnDestinationPos(GetPosition());
 			        }
 			    
 			    // Turns the body toward the patrol point with angular speed capped at 80.
 			    SetMaxAngSpeed(80.0f);
 			   SetDestinationDir(pt_dir, 2);
             
            m_Tmp_CamPos.x = GetPosition().x;
            m_Tmp_CamPos.y = GetPosition().y+m_BndBoxLocal.max.y;
            m_Tmp_CamPos.z = GetPosition().z;
            GameApp.GetApp().GetActiveCamera().SetPosition(m_Tmp_CamPos);
             
         	// The camera first takes the body's facing; the direction computed below replaces it
         	// later in this frame.
         	GetDirection(m_Tmp_CamDir);
 			GameApp.GetApp().GetActiveCamera().SetDirection(m_Tmp_CamDir);
 			
 			// aim the camera at the crosshair position
 			GameApp.GetApp().ConvertScreenCoordToWorldCoord(mX,mY,1, vEnd1);
 			
 			// The direction from the camera to the far point under the crosshair, normalised,
 			// becomes the final view direction, so tilting the device turns the view toward the
 			// crosshair.
 			vEnd1.Sub(GameApp.GetApp().GetActiveCamera().GetPosition(), pt_dir1);
 			pt_dir1.Normalize(pt_dir1);
  			GameApp.GetApp().GetActiveCamera().SetDirection(pt_dir1);
        }
            }
        
        /**
         * Stops walking and advances the patrol index, wrapping to 0: with m_iPatrolCount 2, index
         * 2 becomes 3, which exceeds 2 and resets to 0.
         */
        public void OnDestinationPos(vec3 vPos){
       	 
        	m_GoStart = false;
       	 m_iCurrPatrol ++;

            if(m_iCurrPatrol > m_iPatrolCount)  m_iCurrPatrol = 0;
        }
           
        /**
         * Moves the crosshair from accelerometer input and then triggers firing or stops it.
         */
        private void UpdateCelownik(float dt)
        {
        	
        	if(m_Hud_Celownik != null)
        	{
        		
             // panning
        		accVec.x = GameApp.GetApp().m_fAccelX;
    	     	accVec.y = GameApp.GetApp().m_fAccelY;
    	     	// The z axis is negated exactly as in Calibrate, so the reading lies in the same
    	     	// frame that calibMatrix was built from.
    	     	accVec.z = -GameApp.GetApp().m_fAccelZ;
    	     	
    	     	// Rotates the raw reading into the frame built by Calibrate, so x and y measure
    	     	// tilt relative to the calibrated pose.
    	     	calibMatrix.Mul(accVec, accVec2);
    	     	
    	     	float x = accVec2.x;
    	     	float y = accVec2.y;
    	     	
    	     	// 30 pixels per unit of tilt around the screen centre, with y flipped because
    	     	// screen y grows downward: x = 2 on a 480-wide window gives 300.
    	     	mX = x * 30 + GameApp.GetApp().GetWindowWidth()/2;
    	        mY = -y * 30 + GameApp.GetApp().GetWindowHeight()/2;
    	        
    	        float smooth = 2.0f;
    	        
    	        // Moves a fraction smooth*dt of the remaining gap each frame: at dt = 0.05, going
    	        // from 240 toward 300 gives 246.
    	        mX = oldMX - (oldMX - mX)*smooth*dt;
    	        mY = oldMY - (oldMY - mY)*smooth*dt;
    	        
    	        // The previous point is stored before clamping, so smoothing tracks the unclamped
    	        // target.
    	        oldMX = mX;
    	        oldMY = mY;
    	    
    	    	// keep the crosshair on screen
    	        if (mX + mRadius >= GameApp.GetApp().GetWindowWidth())
                    mX = GameApp.GetApp().GetWindowWidth() - mRadius;
                else if (mX - mRadius < 0)
                	mX = mRadius;

                // Keeps a margin of mRadius (50) pixels from every edge: on a 480-wide window mX =
                // 450 becomes 430.
                if (mY + mRadius >= GameApp.GetApp().GetWindowHeight())
                	mY = GameApp.GetApp().GetWindowHeight() - mRadius;
                else if (mY - mRadius < 0)
                	mY = mRadius;
                
            	m_Hud_Celownik.SetPosition(mX, mY);
            	
        		// Runs every frame, so Fire repeats each frame while the key is held and the first
        		// frame without it calls EndFire.
        		m_Weapons.Fire(m_GoFire);
                if(m_GoFire)Fire();
                else EndFire();
        	}
        }
        
        /**
         * Only sets the flag; OnUpdate applies the walking speed on the next frame.
         */
        private void GoWalk()
        {
        	if(!m_GoStart)
        	{
        		m_GoStart = true;
        		
        	}
        	
        }
        
        /**
         * Stores the caller's vectors themselves rather than copies, so later changes to them show
         * here, and resets the counter.
         */
        private void SetCameraDestinationDir(vec3 vBeg,vec3 vEnd)
        {
        	m_CamDestDirBeg = vBeg;
        	m_CamDestDirEnd = vEnd;
        	m_bCameraDestinationDir = true;
        	
        	m_fDestDirCouter = 0.0f;
        }
        
    	   
    	@Override
    	public void onKeyDown(int keyCode, KeyEvent msg)
    	{
    		// Firing lasts from key down to key up of the D-pad centre.
    		if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
            {
                 m_GoFire = true;
            }
    	}

    	@Override
    	public void onKeyUp(int keyCode, KeyEvent msg)
    	{
    		if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
            {
                 m_GoFire = false;
            }
    	}
    	
    	@Override
    	public void OnTouch(MotionEvent event)
        {
    		
    		  // Only touch-down events count; both buttons are tested separately, so a point over
    		  // both triggers both.
    		  if(event.getAction() == MotionEvent.ACTION_DOWN){
    			  
    		    if(m_Hud_Walk.isTouched(event.getX(),event.getY()))
    		    {
    		    	GoWalk();
    		    }
    		    
    		    
    		    if(m_Hud_Calibrate.isTouched(event.getX(),event.getY()))
    		    {
    		    	Calibrate();
    		    }
    		    	
    		    }	
        }
        
        public void Fire()
        {	
        	
        	
        	// The barrel list is built on the first shot of each burst (EndFire drops it), from
        	// meshes that are rendering at that moment.
        	if(m_Beczki==null)
    		{
        		m_Beczki = new ArrayList<CBeczka>();
    			Vector<CMagMeshObject> vMeshes = new Vector<CMagMeshObject>();
    		    	    
    		    CBeczka pObj;
    		    GameApp.GetApp().GetMeshsList(vMeshes);
    		    int mei = 0;
    		    while(mei <vMeshes.size())
    		    {
    		    try
    		    {
    		    	// A mesh of another type fails the cast and is skipped by the catch; only
    		    	// meshes that are rendering go into the list.
    		    	pObj =(CBeczka)vMeshes.get(mei);
    		    }
    		    catch(Exception e)
    		    {mei++; continue;}
    		    
    		          if (pObj.EnableRendering())
    		          {
    		              m_Beczki.add(pObj);
    		          }
    		          mei++;
    		    }
    		    
    		}
        	
        	 // Same lazy filter as the barrel list, for CEnemy1 objects; it is also built afresh
        	 // for each burst.
        	 if(m_Enemys==null)
     		{
        		m_Enemys = new ArrayList<CEnemy1>();
     			Vector<CMagMeshObject> vMeshes = new Vector<CMagMeshObject>();
     		    	    
     			CEnemy1 pObj;
     		    GameApp.GetApp().GetMeshsList(vMeshes);
     		    int mei = 0;
     		    while(mei <vMeshes.size())
     		    {
     		    try
     		    {
     		    	pObj =(CEnemy1)vMeshes.get(mei);
     		    }
     		    catch(Exception e)
     		    {mei++; continue;}
     		    
     		          if (pObj.EnableRendering())
     		          {
     		              m_Enemys.add(pObj);
     		          }
     		          mei++;
     		    }
     		    
     		}
        	
        	 // The offset of 16 is half the 32-pixel crosshair sprite size; depths 0 and 1 give
        	 // the two ends of the shot ray.
        	 GameApp.GetApp().ConvertScreenCoordToWorldCoord(mX+16,mY+16, 0, vBeg);
             GameApp.GetApp().ConvertScreenCoordToWorldCoord(mX+16,mY+16, 1, vEnd);
             
             // Every enemy and barrel is tested against the full vEnd - vBeg span; a hit point is
             // worked out in newP, leaving ray as it is.
             vEnd.Sub(vBeg, ray);
        	
               // For each enemy, every triangle of its collision mask is moved to world space with
               // totalM and tested against the ray.
               CMagMeshObject mc; 
               Surface pSurface;
			
        	// The first triangle the ray crosses calls OnHit and ends the test of that enemy, so a
        	// shot hits each enemy at most once.
        	if(m_Enemys.size() > 0)
            {
            	
             	for(int ei = 0; ei < m_Enemys.size(); ei++)
             	{
             		 CEnemy1 pObjEnemy = m_Enemys.get(ei);
             		 if(pObjEnemy.EnableRendering())
                     {
             			mc = pObjEnemy.GetMaskColl();
             			mc.GetTotalTransformMatrix(totalM);
             			
             			int s = 0;
             			Triangle t;
             			 
             			enemyMask: while(s <mc.m_pMeshStatic.m_SurfacesVector.size())
             			{
             				pSurface = mc.m_pMeshStatic.m_SurfacesVector.get(s);
             				
             				  Vector<Triangle> tri = mc.m_pMeshStatic.getTriangles(s);
             		    	   
             					for(int v = 0; v < tri.size(); v++)
             					{
             						t = tri.get(v);
             	        			
             	        			vec3 v1 = pSurface.cvertex.get(t.cv0);
                 					vec3 v2 = pSurface.cvertex.get(t.cv1);
                 					vec3 v3 = pSurface.cvertex.get(t.cv2);
                 					
                 					totalM.Mul(v1, v4);
                 					totalM.Mul(v2, v5);
                 					totalM.Mul(v3, v6);
                 					
                 					v5.Sub(v4,tmpVec);
               					    v6.Sub(v4,tmpVec2);
               					    
               					   float l1 = tmpVec.Length();
               					   // Triangles with a near-zero edge are skipped, since they
               					   // cannot give a normal.
               					   if (l1 < MathUtils.EPSILON) continue;
				                
               					   float l2 = tmpVec2.Length();
               					   if (l2 < MathUtils.EPSILON) continue;
					                
               					   // Unit edges make the cross product's length the sine of the
               					   // angle between them, so a near-zero length marks a sliver
               					   // triangle, which is skipped.
               					   tmpVec.Div(l1, tmpVec); 
               				       tmpVec2.Div(l2, tmpVec2); 
               				    
               					   tmpVec.Cross(tmpVec2, normal);
               					    float length = normal.Length();
               					    
               					   if (length < MathUtils.EPSILON)
               					    {continue;}
               					    
               					    normal.Div(length, normal);
        	                        
        	                        // dist is a fraction of ray; the hit point is vBeg + ray *
        	                        // dist, so 0.25 lies a quarter of the way from vBeg to vEnd.
        	                        float dist =MathUtils.RayIntersectTriangle(vBeg,ray,v4,v5,v6, normal,false);
        	                        if(dist > 0)
        	                        {
        	                        	ray.Mul(dist, newP);
        	                        	newP.Add(vBeg, newP);
        	                        	
        	                        	pObjEnemy.OnHit(newP);
        	                        	break enemyMask;
        	                        	      	
        	                        }
                			}
             		   s++;
             		}
                  }
             	}
            }
            
            
            
            // Barrels are tested in the same way as enemies.
            if(m_Beczki.size() > 0)
            {
            	
            	for(int ei = 0; ei < m_Beczki.size(); ei++)
            	{
            		 CBeczka pObjBeczka = m_Beczki.get(ei);
                if(pObjBeczka.EnableRendering())
                {
                	mc = pObjBeczka.GetMaskColl();
                	
                	
                	mc.GetTotalTransformMatrix(totalM);
        			
        			int s = 0;
        			Triangle t;
        			 
        			barrelMask: while(s <mc.m_pMeshStatic.m_SurfacesVector.size())
        			{
        				pSurface = mc.m_pMeshStatic.m_SurfacesVector.get(s);
        				
        				  Vector<Triangle> tri = mc.m_pMeshStatic.getTriangles(s);
        		    	   
        					for(int v = 0; v < tri.size(); v++)
        					{
        						t = tri.get(v);
        	        			
        	        			vec3 v1 = pSurface.cvertex.get(t.cv0);
            					vec3 v2 = pSurface.cvertex.get(t.cv1);
            					vec3 v3 = pSurface.cvertex.get(t.cv2);
            					
            					totalM.Mul(v1, v4);
            					totalM.Mul(v2, v5);
            					totalM.Mul(v3, v6);
            					
            					v5.Sub(v4,tmpVec);
          					    v6.Sub(v4,tmpVec2);
          					    
          					   float l1 = tmpVec.Length();
          					   if (l1 < MathUtils.EPSILON) continue;
			                
          					   float l2 = tmpVec2.Length();
          					   if (l2 < MathUtils.EPSILON) continue;
				                
          					   tmpVec.Div(l1, tmpVec); 
          				       tmpVec2.Div(l2, tmpVec2); 
          				    
          					   tmpVec.Cross(tmpVec2, normal);
          					    float length = normal.Length();
          					    
          					   if (length < MathUtils.EPSILON)
          					    {continue;}
          					    
          					    normal.Div(length, normal);
   	                        
   	                        float dist =MathUtils.RayIntersectTriangle(vBeg,ray,v4,v5,v6, normal,false);
   	                        if(dist > 0)
   	                        {
   	                        	ray.Mul(dist, newP);
   	                        	newP.Add(vBeg, newP);
   	                        	
   	                        	pObjBeczka.OnHit(newP);
   	                        	
   	                        	// The sparks move to each new barrel hit and stay visible until
   	                        	// EndFire.
   	                        	m_IskryBeczka.SetPosition(newP);
   	                            m_IskryBeczka.PlayAnim(true);
   	                            m_IskryBeczka.EnableRendering(true);
   	                            break barrelMask;
   	                        }
           			}
              s++;
        		}
                
                }
                
                }
            	
            }
           
        }
        
        
        /**
         * Returns the hit fraction along vray of the first triangle the ray crosses; 0 means no
         * mesh or no hit.
         */
        public float RayIntersect(CMagMeshObject mc,vec3 vbeg,vec3 vray)
       	 {
       		 	 // Returns at the first positive hit in surface and triangle order, which need not
       		 	 // be the nearest one; it also overwrites the totalM and v4..v6 scratch used by
       		 	 // Fire.
       		 	 if (mc.m_pMeshStatic == null) return 0.0f;
       		 	 
       		 	 mc.GetTotalTransformMatrix(totalM);
       			
       			int s = 0;
       			Triangle t;
       			Surface pSurface;
       			 
       			while(s <mc.m_pMeshStatic.m_SurfacesVector.size())
       			{
       				pSurface = mc.m_pMeshStatic.m_SurfacesVector.get(s);
       				
       				  Vector<Triangle> tri = mc.m_pMeshStatic.getTriangles(s);
       		    	   
       					for(int v = 0; v < tri.size(); v++)
       					{
       						t = tri.get(v);
       	        			
       	        			vec3 v1 = pSurface.cvertex.get(t.cv0);
           					vec3 v2 = pSurface.cvertex.get(t.cv1);
           					vec3 v3 = pSurface.cvertex.get(t.cv2);
           					
           					totalM.Mul(v1, v4);
           					totalM.Mul(v2, v5);
           					totalM.Mul(v3, v6);
           					
           					v5.Sub(v4,tmpVec);
         					    v6.Sub(v4,tmpVec2);
         					    
         					   float l1 = tmpVec.Length();
         					   if (l1 < MathUtils.EPSILON) continue;
			                
         					   float l2 = tmpVec2.Length();
         					   if (l2 < MathUtils.EPSILON) continue;
				                
         					   tmpVec.Div(l1, tmpVec); 
         				       tmpVec2.Div(l2, tmpVec2); 
         				    
         					   tmpVec.Cross(tmpVec2, normal);
         					    float length = normal.Length();
         					    
         					   if (length < MathUtils.EPSILON)
         					    {continue;}
         					    
         					    normal.Div(length, normal);
  	                        
  	                        float dist =MathUtils.RayIntersectTriangle(vbeg,vray,v4,v5,v6, normal,false);
  	                        if(dist > 0)
  	                        	return dist;
                        
                        }
  	         
                     s++;
        	}
       		
       		return 0.0f;
       	 }
        
        /**
         * Called every frame that the key is not held; it hides the sparks and drops both lists.
         */
        public void EndFire()
        {
        	 m_IskryBeczka.PlayAnim(false);
             m_IskryBeczka.EnableRendering(false);
             // The next burst takes the barrels and enemies shown by then.
             m_Beczki = null;
             m_Enemys = null;
        }

		/**
		 * Stops all movement on entry; its OnUpdate does nothing, so the object stays still while
		 * this state is active.
		 */
		public class Shot extends State
		{

				@Override
				public void OnEnter()
				{	
					SetSpeedValue(0.0f);
					m_GoStart = false;
					
			
				}

				@Override
				public void OnUpdate(float dt)
				{
					
				}

				@Override
				public void OnExit() {}
				
				
			
		}
		
		/**
		 * Turns toward the current patrol point, walks there once the turn is reported done, then
		 * switches to "Shot".
		 */
		public class Walk extends State
		{
			
			    boolean m_bCamDestinationDir = true;
			    boolean m_bWalk = false;
			    boolean m_bUpdateCelownik = false;
			    vec3 cammdir = new vec3();
			
				@Override
				public void OnEnter()
				{
					// Flags are reset on every entry, so each visit starts with a turn before any
					// walking.
					m_bCamDestinationDir = true;
					m_bWalk = false;
					m_bUpdateCelownik = false;
					
					// Requires m_iCurrPatrol to index an existing patrol point.
					vec3 PatrolPos = m_vePatrolPoints.get(m_iCurrPatrol); 
	      			PatrolPos.Sub(GetPosition(), pt_dir);
	      			
	      			SetMaxAngSpeed(80.0f);
					   SetDestinationDir(pt_dir, 2);
					   
					   // Recentres the crosshair and clears the step and camera-lerp timers.
					   mX = GameApp.GetApp().GetWindowWidth()/2;
				        mY = GameApp.GetApp().GetWindowHeight()/2;
				            
				        oldMX = mX;
				        oldMY = mY;
				        
				        m_Hud_Celownik.SetPosition(mX, mY);
				        
				        m_fTimeDir = 0; 
				        
				        m_fStepsTime = 0;
				        
				        m_dirStep = 0;
					   
				}
				
				/**
				 * Sets m_bWalk, so the following OnUpdate calls run Walking.
				 */
				@Override
				public void OnDestinationDir()
                {
					 m_bWalk = true;
                }


				@Override
				public void OnUpdate(float dt)
				{
					if(m_bWalk)
					{
						Walking();
					}
					
					
				}
				
				public void UpdateCamDestinationDir()
		        {
					
					 // Each time more than 0.01 s has built up, the step rises by 0.1; after about
					 // ten steps it passes 1, is clamped, and OnDestinationCamDir ends the turn.
					 m_fTimeDir+=GameApp.GetApp().GetFrameTime();
	        		    if(m_fTimeDir > 0.01f)
	        		    {
	        		    	m_fTimeDir = 0;
	        		    	m_dirStep+=0.1f;
	        		    }
	        		    
				         if(m_dirStep > 1)
				         {
				        	 m_dirStep = 1;
				        	 OnDestinationCamDir();
				        	 
				         }
				         else
				         {
				        	 // Blends m_CamDirBeg toward m_CamDirEnd into m_CamDirFinal; 0.5 gives
				        	 // the midpoint.
				        	 MathUtils.lerp(m_CamDirBeg, m_CamDirEnd, m_dirStep, m_CamDirFinal);
				         }
		        }
				
				public void OnDestinationCamDir()
		        {
					m_bCamDestinationDir = false;
					m_bWalk = true;
					m_bUpdateCelownik = true;
		        }
				
				/**
				 * Walks at speed 180 with the step sound and eye-height camera; arrival calls this
				 * class's own OnDestinationPos, which hides the outer one.
				 */
				public void Walking()
				{
					if(m_vePatrolPoints.size() > 0)
		            {
		           	m_fDestinationRadius = 20.0f;
		           	
		           	    vec3 PatrolPos = m_vePatrolPoints.get(m_iCurrPatrol); 
		      			PatrolPos.Sub(GetPosition(), pt_dir);
		      			// cammdir keeps a copy of the direction, because pt_dir is shared scratch.
		      			pt_dir.CloneTo(cammdir);
		 			    
		 			   float dis = pt_dir.Length();
		 			    if(dis < m_fDestinationRadius){
		 			    	OnDestinationPos(GetPosition());
		 			        }
	           }
					
					
					 m_Tmp_CamPos.x = GetPosition().x;
			            m_Tmp_CamPos.y = GetPosition().y+m_BndBoxLocal.max.y;
			            m_Tmp_CamPos.z = GetPosition().z;
			            GameApp.GetApp().GetActiveCamera().SetPosition(m_Tmp_CamPos);
			        	
			        	 SetSpeedValue(180.0f);
					 
					 m_fStepsTime+=GameApp.GetApp().GetFrameTime();
					 if(m_fStepsTime > 0.8f)
		                {
		                	m_fStepsTime = 0;
		                    m_Sound_Steps1.play1();
		                }
			           
					 
				}
				
				/**
				 * Stops, advances the patrol index with the same wrap as the outer version, and
				 * switches to the "Shot" state.
				 */
				public void OnDestinationPos(vec3 vPos)
                {
					 m_bWalk = false;
					 SetSpeedValue(0.0f);
					 m_iCurrPatrol ++;
		            if(m_iCurrPatrol > m_iPatrolCount)  m_iCurrPatrol = 0;
		            
		            SetState("Shot");
                }

				@Override
				public void OnExit() {}
				
				
			
		}
	
		//Tmp vector's
	    vec3 pt_dir = new vec3();
	    vec3 pt_old_dir = new vec3();
    	vec3 pt_dir1 = new vec3();
	    vec3 pt_dir3 = new vec3();
    	vec3 pt_old_dir1 = new vec3();
	    vec3 pt_pos = new vec3();
	    vec3 tmp_camdir = new vec3();
	    vec3 tmp_camup = new vec3(0, 1, 0);
	    
	    /**
	     * Set in field initialisers, so the GameApp instance must exist when this object is
	     * constructed; the values are screen pixels.
	     */
	    float mX = GameApp.GetApp().GetWindowWidth()/2;
        float mY = GameApp.GetApp().GetWindowHeight()/2;
      
        /**
         * Pixel margin kept between the crosshair point and the screen edges.
         */
        int mRadius = 50;
        
        
        
        /**
         * Rotation built by Calibrate and applied to every accelerometer reading in
         * UpdateCelownik.
         */
        mat4 calibMatrix = new mat4();
		
		vec3 accVec = new vec3();
         vec3 accVec2 = new vec3();
         
         mat4 m_ViewMatrix = new mat4();
         mat4 m_ProjMatrix = new mat4();
         
         /**
          * Reset to zero by SetCameraDestinationDir.
          */
         float m_fDestDirCouter =0.0f;
         
         boolean m_bSetCamDir = true;
	    
	    /**
	     * The smoothed crosshair point of the previous frame.
	     */
	    float oldMX;
        float oldMY;
        
	    vec3 axisX = new vec3();
        vec3 axisY = new vec3();
        vec3 axisZ = new vec3();
        
	    /**
	     * Builds an orthonormal frame with Z along the current accelerometer reading, X = world up
	     * × Z and Y = Z × X, and stores the axes in calibMatrix; a reading along (0, 1, 0) makes X
	     * a zero vector.
	     */
	    private void Calibrate()
        {
	    	 axisZ.x = GameApp.GetApp().m_fAccelX;
	    	 axisZ.y = GameApp.GetApp().m_fAccelY;
	    	 axisZ.z = -GameApp.GetApp().m_fAccelZ;
        	
        	 axisZ.Normalize(axisZ);

        	 axisY.z = 0;
        	 axisY.x = 0;
        	 axisY.y= 1;
        	 
        	 axisY.Cross(axisZ, axisX);
        	
        	axisX.Normalize(axisX);
        	
        	axisZ.Cross(axisX, axisY); // this should already be normalized
        	
        	axisY.Normalize(axisY);
 
        	calibMatrix.Set(0, 0, axisX.x);
        	calibMatrix.Set(0, 1, axisX.y);
        	calibMatrix.Set(0, 2, axisX.z);
        
        	calibMatrix.Set(1, 0, axisY.x);
        	calibMatrix.Set(1, 1, axisY.y);
        	calibMatrix.Set(1, 2, axisY.z);
       
        	calibMatrix.Set(2, 0, axisZ.x);
        	calibMatrix.Set(2, 1, axisZ.y);
        	calibMatrix.Set(2, 2, axisZ.z);
        	
        	// UpdateCelownik recomputes mX/mY from tilt on the next frame, so this centring lasts
        	// only until then; oldMX/oldMY keep their values.
        	mX = GameApp.GetApp().GetWindowWidth()/2;
            mY = GameApp.GetApp().GetWindowHeight()/2;
        	
        }
	   
	    vec3 pt_dir2 = new vec3();
	    /**
	     * Muzzle point in the weapon mesh's own frame.
	     */
	    vec3 gunFireOffset = new vec3(0, 2.5f, -7.3f);
	    
	   
        vec4 tmpVec4_1 = new vec4();
        vec4 tmpVec4_2 = new vec4();
        
			    
	    /**
	     * Places the weapon mesh along the view ray through the crosshair, then projects its
	     * muzzle to screen pixels for m_Weapons.m_GunFirePos.
	     */
	    public void UpdateWeaponTransform()
	    {
	    	
	    	// camera transform ///////////////////
	    	GameApp.GetApp().GetActiveCamera().GetTotalTransformInvMatrix(totalM4);
    		
    		GameApp.GetApp().ConvertScreenCoordToWorldCoord1(mX,mY, 1, totalM4,GameApp.GetApp().GetActiveCamera().getProjMatrix(), vEnd1);
    		vEnd1.Sub(GameApp.GetApp().GetActiveCamera().GetPosition(), pt_dir2);
    		pt_dir2.Normalize(pt_dir2);
    	
	    	
	    	GameApp.GetApp().GetActiveCamera().GetTotalTransformMatrix(totalM2);
	    	// transform postion with some offset value
	    	posoffset.x = 4.0f;
	    	posoffset.y = -6.5f;
	    	posoffset.z = -16;
	    	
	    	// posoffset is given in camera space and moved to world space by the camera's total
	    	// matrix.
	    	totalM2.Mul(posoffset, pos1); // pos1 = totalM2 * posoffset
	    	
	    	up.x = 0;
	    	up.y = 1;
	    	up.z = 0;
	    
	    	// right = aim × up and up = right × aim give an orthonormal frame; aiming straight up
	    	// or down makes right zero.
	    	pt_dir2.Cross(up, right);
	    	right.Normalize(right);
	    	right.Cross(pt_dir2, up);
	    	
	    	up.Normalize(up);
	    	
	    	totalM3.SetAxisX(right);
	    	totalM3.SetAxisY(up);
	    	// The frame's Z axis is the negated aim, so the mesh's -Z points along the aim.
	    	pt_dir2.Neg(pt_dir2);
	    	totalM3.SetAxisZ(pt_dir2);
	    	
	    	totalM3.SetTranslation(pos1);
	    	
	    	// transform with camera matrix
	    	totalM3.Mul(gunFireOffset, tmpVec);
	    	
	    	// Muzzle: world to view with the inverse camera matrix, then to clip space with the
	    	// projection matrix.
	    	totalM4.Mul(tmpVec, tmpVec2);
	    	tmpVec4_1.x = tmpVec2.x;
	    	tmpVec4_1.y = tmpVec2.y;
	    	tmpVec4_1.z = tmpVec2.z;
	    	tmpVec4_1.w = 1;
	    	GameApp.GetApp().GetActiveCamera().getProjMatrix().Mul(tmpVec4_1,tmpVec4_2);
	    	
	    	// apply the projection 
	    	tmpVec4_2.x /= tmpVec4_2.w;
	    	tmpVec4_2.y /= tmpVec4_2.w;
	    	
	    	int w = GameApp.GetApp().GetWindowWidth() / 2;
	    	int h = GameApp.GetApp().GetWindowHeight()/2 ;
	    	
	    	// To pixels with y flipped: on a 480×320 window, x = 0.5 gives 360 and y = 0.5 gives
	    	// 80.
	    	m_Weapons.m_GunFirePos.x = tmpVec4_2.x * w + w;
	    	m_Weapons.m_GunFirePos.y = h - tmpVec4_2.y * h;
	    	
	    	m_Mesh_mp40.SetTransform(totalM3);
	    	
	    	
	    }
	    
	    /**
	     * Timer and lerp step for Walk.UpdateCamDestinationDir.
	     */
	    float m_fTimeDir = 0;
        float m_dirStep = 0;
	    
	    public float fRotateSpeed = 15;
	    public float fMoveSpeed =  10.2f;
	    
	    private mat4 mit = new mat4();
	    private BoundBox bb = new BoundBox();
	    private BoundBox DynBndBox = new BoundBox();
	    private vec3 pointToCheck = new vec3();
	    private vec3 rayStart = new vec3();
	    /**
	     * Fire overwrites this value with vEnd - vBeg before using it.
	     */
	    private vec3 ray = new vec3(0, 0, -100000);
	    private vec3 newP = new vec3();
	    /**
	     * Scratch matrix shared by Fire and RayIntersect for each mesh's world transform.
	     */
	    private mat4 totalM = new mat4();
	    private vec3 v4 = new vec3();
	    private vec3 v5 = new vec3();
	    private vec3 v6 = new vec3();
	    private vec3 normal = new vec3();
	    private vec3 vBeg = new vec3();
	    private vec3 vEnd = new vec3();
	    private vec3 vEnd1 = new vec3();
	    private mat4 totalM1 = new mat4();
	    private mat4 totalM2 = new mat4();
	    private mat4 totalM3 = new mat4();
	    private mat4 totalM4 = new mat4();
	    private mat4 totalM5 = new mat4();
	    
	    vec3 pos1 = new vec3();
	    vec3 posoffset = new vec3();
	    vec3 up = new vec3(0, 1, 0);
	    vec3 right = new vec3();
	    
	    mat4 transform = new mat4();
	    
        /**
         * Output of the camera-direction lerp in Walk.UpdateCamDestinationDir.
         */
        vec3 m_CamDirFinal = new vec3();
	    
	    
}
