/*
 * Runs a race level. OnActivate sets the sector box expansion and creates the hover list, which
 * OnActivateLevel needs. OnActivateLevel sets the ambient colour, takes the lap count from the
 * level description, creates the racecourse and the rocket manager, and collects the scene's
 * hovers once. Each OnUpdate advances the racecourse, then separates overlapping hovers pair by
 * pair. The getters give vehicles the rocket manager for mines and explosions.
 */
package SyvaRa.GameSDK;

import SyvaRa.GameApp.GameApp;
import SyvaRa.math.vec3;
import SyvaRa.scene.CLevel;
import SyvaRa.scene.CMagMeshObject;

import java.util.Vector;

public class CLevelBaza extends CLevel
{
   private static final String TAG = "CLevelBaza";

   CRocketMgr m_RocketMgr;
   CRacecourse m_Racecourse = null;
   /**
    * Filled only while empty, so activating the level again adds no duplicates.
    */
   Vector<CBaseHover> m_vHovers;

   @Override
   public void OnActivate()
   {
            m_fExpandBoxSector = 1400.0f;
		  m_vHovers = new Vector<CBaseHover> ();
   }
   
   @Override
   public void OnActivateLevel()
   {
	   GameApp.GetApp().SetColorEnvironment( 0.09f,0.16f,0.29f, 1.0f );
	   m_iMaxLaps = GameApp.GetApp().GetSettings().GetLevelDesc().numLaps; 
	   m_Racecourse = new CRacecourse();
	   m_Racecourse.Create();
	   
	   m_RocketMgr = new CRocketMgr();
	   m_RocketMgr.Create();
	   GameApp.GetApp().CreateObject(m_RocketMgr);
	   
	   if( m_vHovers.size() == 0)
	   {
		  Vector<CMagMeshObject> vMeshes = new Vector<CMagMeshObject>();
		  GameApp.GetApp().GetMeshsList(vMeshes); // zwraca liste wszystkich obiektow CMagMeshObject
		  for(int mei=0;mei<vMeshes.size();mei++)
		  {
		      CBaseHover pObj = null;
		      try {
		          pObj = (CBaseHover)vMeshes.get(mei);
		      } catch (Exception e)
		      {
			      continue;
		      }
		   m_vHovers.add(pObj);
		  }
	   }
   }
   
   @Override
   public void OnUpdate( float dt )
   {
	   if(m_Racecourse != null)
	      m_Racecourse.Update();
	   CheckVehicleCollisions();
   }

   vec3 diff = new vec3();
   vec3 diffa = new vec3();
   vec3 diffVel = new vec3();
   
   
   // Tests every pair of hovers for sphere overlap and resolves the contacts.
   void CheckVehicleCollisions()
   {
           
      // Visits each unordered pair once, with j always above i; with zero or one hover the outer
      // loop never runs.
      for( int i = 0; i < m_vHovers.size() - 1; ++i )
      {
         CBaseHover pH1 = m_vHovers.get(i);
         float r1 = pH1.GetPhysicParams().sizeX;
         vec3 pos1 = pH1.GetPosition();

         for( int  j = i + 1; j < m_vHovers.size(); ++j )
         {
            CBaseHover pH2 = m_vHovers.get(j);
            float r2 = pH2.GetPhysicParams().sizeX;
            vec3 pos2 = pH2.GetPosition();

             pos1.Sub(pos2, diff);

            // Compares squared values so no square root is needed; radii 10 and 10 give 400,
            // meaning centres closer than 20.
            float rSQ = (r1+r2);
            rSQ *= rSQ;
            
            float d = diff.Dot( diff );
            
            if( d < rSQ )
            {
               vec3 linVel1 =  pH1.GetLinearVelocity();
               vec3 linVel2 =  pH2.GetLinearVelocity();
             
               linVel2.Sub( linVel1, diffVel );
               
											// Each hover is pushed back along the line between
											// centres by a mass-based share of the overlap depth.
											// For equal masses, both ratios are 0.5.
											float forceRatio1 = pH2.GetPhysicParams().mass / (pH1.GetPhysicParams().mass + pH2.GetPhysicParams().mass);
											float forceRatio2 = 1.0f - forceRatio1;

											float l = diff.Length();
											// Example: radii summing to 20 with centres 16 apart
											// give depth 4; with equal masses each hover moves 2,
											// pH1 along diff away from pH2 and pH2 the opposite
											// way.
											float depth = r1+r2 - l; 

											diff.Div(l, diffa);
											 
											 // Both hovers are told before they are separated, so
											 // their handlers still see the overlapping positions
											 // they derive depth from.
											 pH1.OnVehicleCollision(pH2);
											 pH2.OnVehicleCollision(pH1);
											 
											 diffa.Mul(forceRatio1 * depth, vectmp1 );
											 pos1.Add(vectmp1, vectmp3);
											 pH1.SetPosition(vectmp3);

											 diffa.Mul(-forceRatio2 * depth, vectmp1 );
											 pos2.Add(vectmp1, vectmp3);
											 
											 pH2.SetPosition(vectmp3);
            }
            
         }
      }
   }

   
   /**
    * Scratch vectors for computing the separated positions.
    */
   vec3 vectmp1 = new vec3();
   vec3 vectmp2 = new vec3();
   vec3 vectmp3 = new vec3();
   
   
   @Override
   public CRacecourse GetRacecourse() 
   {
		return m_Racecourse;
   }
   
   @Override
   public CRocketMgr GetRocketMgr() 
   {
		return m_RocketMgr;
   }
}
