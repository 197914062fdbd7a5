/*
 * Runs a racing level whose sector boxes get a smaller pad than the other levels. OnActivate
 * creates the hover list and loads the sky box. OnActivateLevel sets the colour and lap count,
 * builds the racecourse and rocket manager, and fills the hover list with the scene's CBaseHover
 * meshes. OnUpdate advances the racecourse and separates overlapping hovers by mass. OnActivate
 * must precede both, since they read m_vHovers.
 */
package SyvaRa.GameSDK;

import SyvaRa.GameApp.GameApp;
import SyvaRa.math.vec3;
import SyvaRa.scene.CLevel;
import SyvaRa.scene.CMagMeshObject;
import SyvaRa.scene.CSkyBoxMesh;

import java.util.Vector;

public class CLevelMars1 extends CLevel 
{
	private static final String TAG = "CLevelMars1";
	
	public CLevelMars1()
	{			
	}

	@Override
	public void OnActivate()
	{
		// At 1500, CLevelMesh grows each sector box by 1500 on every side of each axis.
		m_fExpandBoxSector = 1500.0f;
	    m_vHovers = new Vector<CBaseHover>();					
		
	    GameApp.GetApp().m_SkyBoxMesh = new CSkyBoxMesh();
		GameApp.GetApp().m_SkyBoxMesh.LoadMesh("sky_mars01.3DM");		
	}

	@Override
	public void OnActivateLevel()
	{
		GameApp.GetApp().SetColorEnvironment(0.78f, 0.28f, 0.13f, 1.0f);
		m_iMaxLaps = GameApp.GetApp().GetSettings().GetLevelDesc().numLaps;

		m_Racecourse = new CRacecourse();
		m_Racecourse.Create();
		
		m_RocketMgr = new CRocketMgr();
		m_RocketMgr.Create();
		GameApp.GetApp().CreateObject(m_RocketMgr);
		
		// The list is built only when empty, so a second activation does not duplicate hovers.
		if( m_vHovers.size() == 0 )
		{
			Vector<CMagMeshObject> vMeshes = new Vector<CMagMeshObject>();
			GameApp.GetApp().GetMeshsList(vMeshes);
			for(int mei=0;mei<vMeshes.size();mei++)
			{
				CBaseHover pObj = null;
				try
				{
					pObj = (CBaseHover) vMeshes.get(mei);
				} catch (Exception e)
				{
					continue;
				}	
				m_vHovers.add(pObj);
			}
		}
		
	}

	@Override
	public void OnUpdate(float dt)
	{
		if(m_Racecourse!=null)			
		m_Racecourse.Update();
		
		CheckVehicleCollisions();		
	}
	
	@Override
	public CRocketMgr GetRocketMgr()
	{
		return m_RocketMgr;
	}	
	
	@Override
	public CRacecourse GetRacecourse()
	{
		return m_Racecourse;
	}	
	
	CRacecourse m_Racecourse = null;
	CRocketMgr m_RocketMgr;
	
	Vector<CBaseHover> m_vHovers;

	//tmp variables
	vec3 diff =  new vec3();
	vec3 diffa = new vec3();
	vec3 diffVel = new vec3();
	vec3 vectmp1 = new vec3();
	vec3 vectmp2 = new vec3();
	vec3 vectmp3 = new vec3();
	
	void CheckVehicleCollisions()
	{
	    // The outer index stops one before the end because the inner index always starts after it.
	    for( int i=0; i<m_vHovers.size()-1; i++ )
		{
		    CBaseHover pH1 = m_vHovers.get(i);
		    float r1 = pH1.GetPhysicParams().sizeX;
		    vec3 pos1 = pH1.GetPosition();
		    
		    for( int j=i+1; j<m_vHovers.size(); j++ )
			{
		        CBaseHover pH2 = m_vHovers.get(j);
		        float r2 = pH2.GetPhysicParams().sizeX;
		        vec3 pos2 = pH2.GetPosition();
		        
		        pos1.Sub(pos2,diff);
		        float rSQ = r1 + r2;
		        // A hit occurs when squared distance is under the squared radius sum. Radii 3 and
		        // 2 give 25, and centres 4 apart give 16.
		        rSQ *= rSQ;
		        float d = diff.Dot(diff);
		        
				if(d < rSQ)
				{                    
				    //Колизия!!! двух машин
				    //вычисл€ем скорости относительно друг друга.
				    vec3 linVel1 = pH1.GetLinearVelocity();
				    vec3 linVel2 = pH2.GetLinearVelocity();
				    linVel2.Sub(linVel1, diffVel);
				    
				    //ѕолучаем веса масс
				    float forceRatio1 = pH2.GetPhysicParams().mass / ( pH2.GetPhysicParams().mass + pH1.GetPhysicParams().mass );
				    float forceRatio2 = 1.0f - forceRatio1;
				    
				    //вычисл€ем глубину проникновени€
					float l = diff.Length();
					float depth = (r1 + r2) - l;
				    
					//вычисл€ем нормаль коллизии
					diff.Div(l, diffa);
				    
					pH1.OnVehicleCollision(pH2);
					pH2.OnVehicleCollision(pH1);				            
				    
					//корректируем позиции, что бы глубина проникновени€=0
					diffa.Mul(forceRatio1 * depth, vectmp1);
				    pos1.Add(vectmp1, vectmp3);
				    pH1.SetPosition(vectmp3);
				    
					diffa.Mul(-forceRatio2 * depth, vectmp1);
					pos2.Add(vectmp1, vectmp3);
					pH2.SetPosition(vectmp3);
				}
			}
		}
	}		
}
