/*
 * Manages rocket and mine pickup boxes on the race track, plus mines dropped by hovers. Create
 * places each box on a random free road sector, collects every CBaseHover in the scene and builds
 * one shared explosion billboard; it must run before Wybuch, because m_Wybuch stays null until
 * then. Each OnUpdate spins the boxes, ages the dropped mines, then tests hovers against weapons
 * and against boxes. OnRender draws every box and mine through one shared mesh object per kind.
 * Road heights come from GetRoadPointAt, which casts a ray down onto cloned road meshes. Many
 * fields are scratch vectors and matrices shared by these methods.
 */
package SyvaRa.GameSDK;

import SyvaRa.GameApp.GameApp;
import SyvaRa.geometry.BoundBox;
import SyvaRa.geometry.structs.Surface;
import SyvaRa.geometry.structs.Triangle;
import SyvaRa.math.MathUtils;
import SyvaRa.math.mat4;
import SyvaRa.math.vec3;
import SyvaRa.scene.Billboard;
import SyvaRa.scene.CMagMeshObject;

import java.util.Vector;

public class CRocketMgr extends CMagMeshObject 
{
	private static final String TAG = "CRocketMgr";

	/**
	 * Built lazily on the first GetRoadPointAt call: it holds new CRoad objects that carry clones
	 * of the scene roads' static meshes.
	 */
	Vector<CRoad> m_Roads;
	CMagMeshObject[] m_pRocketMeshTAb;
	
	/**
	 * Allocated in Create only when the racecourse has sectors and the level's count is above
	 * zero; otherwise they stay null and the loops bounded by numRockets and numMines never touch
	 * them.
	 */
	SWeponBox m_vMineBoxes[];
	SWeponBox m_vRocketBoxes[];
	/**
	 * Kind codes shared by SetWeponBox, OnWeponBoxCollision, Fire and WeponHoverCollision.
	 */
	final int WEPON_ROCKET=0, WEPON_MINE=1;
	CMagMeshObject m_pRocketBoxMesh=null, m_pMineMesh=null, m_pMineBoxMesh=null;
	Billboard m_Wybuch=null;
	/**
	 * Starts at 5, so the Fire gate (> 1) is open from the first call; OnRender adds the app frame
	 * time to it each frame.
	 */
	float m_fFireTime=5.0f;
	int numRockets=0;
	int numMines=0;
	/**
	 * Scratch reference that SetWeponBox points at the box being placed.
	 */
	SWeponBox box=new SWeponBox();
	/**
	 * ttm holds box transforms, ttm2 holds dropped-mine transforms and rot holds the Y spin of the
	 * current box.
	 */
	mat4 ttm=new mat4(), ttm2=new mat4(), rot=new mat4();
	float acc=500.0f;
	float maxSpeed=3000.0f;
	vec3 poss=new vec3(), pos44=new vec3(), dir44=new vec3();
	
	CRocketMgr()
	{
	}
	
	public void Create() 
	{
		m_pRocketBoxMesh = new CMagMeshObject();
		m_pRocketBoxMesh.LoadMesh("rocketbox.3DM");
		
		m_pMineMesh = new CMagMeshObject();
		m_pMineMesh.LoadMesh("mina.3DM");
		
		m_pMineBoxMesh = new CMagMeshObject();
		m_pMineBoxMesh.LoadMesh("minabox.3DM");

		// With no sectors, both counts stay 0 and no boxes exist, since GetFreeSectorID would have
		// nothing to pick from.
		if ( GameApp.GetApp().GetActivateLevel().GetRacecourse().m_veSectors.size() > 0 )
		{
			numRockets = GameApp.GetApp().GetActivateLevel().numRockets;
			numMines = GameApp.GetApp().GetActivateLevel().numMines;
			
			if ( numRockets > 0 )
			{
				m_vRocketBoxes = new SWeponBox[numRockets];
				for ( int i = 0; i < numRockets; i++ )
					m_vRocketBoxes[i] = new SWeponBox();
			}
			
			if ( numMines > 0 )
			{
				m_vMineBoxes = new SWeponBox[numMines];
				for ( int i = 0; i < numMines; i++ )
					m_vMineBoxes[i] = new SWeponBox();
			}
			
			// Every slot is allocated before any is placed, because GetFreeSectorID scans all
			// numRockets and numMines entries. Unplaced slots still have sectorID -1, so they
			// never match a real sector.
			if ( numRockets > 0 )
			{
				for ( int i = 0; i < numRockets; i++ )
					SetWeponBox(i, WEPON_ROCKET);
			}

			if ( numMines > 0 )
			{
				for ( int i = 0; i < numMines; i++ )
					SetWeponBox(i, WEPON_MINE);
			}
		}

		Vector<CMagMeshObject> vMeshes = new Vector<CMagMeshObject>();
		GameApp.GetApp().GetMeshsList(vMeshes);
		for (int mei=0; mei < vMeshes.size(); mei++) 
		{	
			CBaseHover pObj=null;
			try 
			{
				// A scene mesh that is not a CBaseHover throws on the cast and is skipped.
				pObj = (CBaseHover)vMeshes.get(mei);
			} 
			catch (Exception e) 
			{
				continue;
			}

			m_Hovers.add(pObj);
		} 
		
		// The single explosion billboard is reused by every hit. It is registered with the app and
		// hidden until Wybuch shows it.
		m_Wybuch = new Billboard();
		m_Wybuch.Init();
		m_Wybuch.AddFrame("wybuch1.png", 0.05f);
		m_Wybuch.AddFrame("wybuch2.png", 0.05f);
		m_Wybuch.AddFrame("wybuch3.png", 0.05f);
		m_Wybuch.AddFrame("wybuch4.png", 0.05f);
		m_Wybuch.AddFrame("wybuch5.png", 0.05f);
		m_Wybuch.AddFrame("wybuch6.png", 0.05f);
		m_Wybuch.AddFrame("wybuch7.png", 0.05f);
		m_Wybuch.AddFrame("wybuch8.png", 0.05f);
		m_Wybuch.AddFrame("wybuch9.png", 0.05f);
		m_Wybuch.AddFrame("wybuch10.png", 0.05f);
		
		m_Wybuch.SetPosition(0,0,-50);
		m_Wybuch.SetScale(40,40);
		GameApp.GetApp().AddBillboard(m_Wybuch);
		
		m_Wybuch.EnableRendering(false);
		
	}	
	
	void SetWeponBox(int id,int kind) 
	{
		// A sector is picked before the box's own sectorID is written. Callers set it to -1
		// beforehand, so the box's old sector counts as free again.
		int secID = GetFreeSectorID();
		
		switch ( kind )
		{
			case WEPON_ROCKET:
			box = m_vRocketBoxes[id];
			break;
			case WEPON_MINE:
			box = m_vMineBoxes[id];
			break;
		}
		
		// The box is dropped onto the road under the sector's vCenterBeg. If no road triangle is
		// hit, pos becomes the far-off rayNotFound point.
		GetRoadPointAt(GameApp.GetApp().GetActivateLevel().GetRacecourse().m_veSectors.get(secID).vCenterBeg, box.pos);

		box.sectorID=secID;
		
		switch ( kind )
		{
			case WEPON_ROCKET:
			m_vRocketBoxes[id] = box;
			break;
			case WEPON_MINE:
			m_vMineBoxes[id] = box;
			break;
		}
	}
	
	// Zwraca losowa wolna sekcje - sekcja nie zajeta przez inna skrzynke
	int GetFreeSectorID() 
	{
		int sec=0;
		int numSectors = GameApp.GetApp().GetActivateLevel().GetRacecourse().m_veSectors.size()-1;
		boolean foundFree=false;

		while ( !foundFree )
		{
			// numSectors is size-1, the number of sectors on the road: the last one only holds the
			// lap length and its points are all zero, so the bounds passed here are 0 and
			// numSectors-1.
			sec = MathUtils.getRandomInt(0,numSectors-1);
			
			boolean test = true;
			for ( int i = 0; i < numRockets; i++ ) 
			{
				if ( m_vRocketBoxes[i].sectorID == sec )
				{
					test=false;
					break;
				}
			}
			
			for ( int i = 0; i < numMines; i++ ) 
			{
				if ( m_vMineBoxes[i].sectorID == sec )
				{
					test=false;
					break;
				}
			}
			
			if ( test )
				return sec;
		}
		
		return sec;
	}
	
	@Override
	public void OnRender(float dt)
	{
		// Uses the app's frame time, not dt.
		m_fFireTime += GameApp.GetApp().GetFrameTime();
		
		for ( int i = 0; i < numRockets; i++ ) 
		{
			vec3 pos=m_vRocketBoxes[i].pos;
			
			// Each box is drawn between a push and a pop, so its transform does not stack onto the
			// next box. Because one mesh object is shared by all boxes of a kind, its rotation and
			// position are set again on every pass.
			GameApp.GetApp().GetGL11().glPushMatrix();
			{
				m_pRocketBoxMesh.EnableRendering(true);
				rot.setRotateY(m_vRocketBoxes[i].angle);
				m_pRocketBoxMesh.SetRotation(rot);
				
				m_pRocketBoxMesh.SetPosition(pos);
				
				m_pRocketBoxMesh.GetTotalTransformMatrix(ttm);
				GameApp.GetApp().GetGL11().glMultMatrixf(ttm.GetMatrixTable(), 0);
				
				if ( m_pRocketBoxMesh.m_pMeshStatic != null )
					m_pRocketBoxMesh.m_pMeshStatic.RenderGL11();
			}
			GameApp.GetApp().GetGL11().glPopMatrix();

		}

		for ( int i = 0; i < numMines; i++ ) 
		{
			vec3 pos=m_vMineBoxes[i].pos;
			
			GameApp.GetApp().GetGL11().glPushMatrix();
			{
				m_pMineBoxMesh.EnableRendering(true);
				rot.setRotateY(m_vMineBoxes[i].angle);
				m_pMineBoxMesh.SetRotation(rot);
				
				m_pMineBoxMesh.SetPosition(pos);
				
				m_pMineBoxMesh.GetTotalTransformMatrix(ttm);
				GameApp.GetApp().GetGL11().glMultMatrixf(ttm.GetMatrixTable(), 0);
				
				if ( m_pMineBoxMesh.m_pMeshStatic != null )
					m_pMineBoxMesh.m_pMeshStatic.RenderGL11();
			}
			GameApp.GetApp().GetGL11().glPopMatrix();

		}

		// Dropped mines get position only, with no spin.
		for ( int i = 0; i < m_vMines.size(); i++ ) 
		{
			vec3 pos=m_vMines.get(i).pos;
			
			GameApp.GetApp().GetGL11().glPushMatrix();
			{
				m_pMineMesh.EnableRendering(true);
				
				m_pMineMesh.SetPosition(pos);
				
				m_pMineMesh.GetTotalTransformMatrix(ttm2);
				GameApp.GetApp().GetGL11().glMultMatrixf(ttm2.GetMatrixTable(), 0);
				
				if ( m_pMineMesh.m_pMeshStatic != null )
					m_pMineMesh.m_pMeshStatic.RenderGL11();
			}
			GameApp.GetApp().GetGL11().glPopMatrix();

		}
	}
	
	@Override
	public void OnUpdate(float dt)
	{
		for ( int i = 0; i < numRockets; i++ ) 
		{
			// Spin rate is 45 per unit of dt; for example, dt = 0.02 adds 0.9 to the angle. The
			// angle grows without wrapping.
			m_vRocketBoxes[i].angle += dt*45.0f;
		}
		for ( int i = 0; i < numMines; i++ ) 
		{
			m_vMineBoxes[i].angle += dt*45.0f;
		}

		
		for ( int i = 0; i < m_vMines.size(); i++ ) 
		{
			// The mine's age feeds the 0.6 grace period in CheckHoversCollision.
			m_vMines.get(i).timer += dt;
		}
		
		// Weapon hits are resolved before box pickups.
		CheckHoversCollision();
		CheckWeponBoxesCollision();
	}
	
	void AdjustRocketPos(int rocketID) 
	{
		
	}

	
	// Sprawdz kolizje e Hoverami
	void CheckWeponBoxesCollision() 
	{
		for ( int i = 0; i < m_Hovers.size(); i++ ) 
		{
			float radiusSQ = m_Hovers.get(i).GetPhysicParams().sizeX;
			// This gives 2·sizeX². With sizeX = 10 it is 200, so the test below is dist < 3600 +
			// 200 = 3800, a reach of about 61.6 units.
			radiusSQ *= radiusSQ*2;
			
			for ( int j = 0; j < numRockets; j++ ) 
			{
				vec3 vPos=m_Hovers.get(i).GetPosition();
				vec3 rPos=m_vRocketBoxes[j].pos;
				vPos.Sub(rPos,diff);
				float dist = diff.Dot(diff);
				
				// The loop also stops on a hit when the hover is already full; in that case
				// OnWeponBoxCollision leaves the box where it is.
				if ( dist < boxRadiusSQ+radiusSQ ) 
				{
					OnWeponBoxCollision(j,m_Hovers.get(i),WEPON_ROCKET);
					// Leaving this hover's boxes right after the box has moved keeps the loop from
					// testing it again; the later hovers are still tested.
					break;
				}
			}

			for ( int j = 0; j < numMines; j++ ) 
			{
				vec3 vPos=m_Hovers.get(i).GetPosition();
				vec3 rPos=m_vMineBoxes[j].pos;
				vPos.Sub(rPos,diff);
				float dist = diff.Dot(diff);
				
				if ( dist < boxRadiusSQ+radiusSQ ) 
				{
					OnWeponBoxCollision(j,m_Hovers.get(i),WEPON_MINE);
					break;
				}
			}
		}
	}
	
	/**
	 * This is the squared pickup radius of a box, 3600.
	 */
	float boxRadiusSQ=60*60;
	vec3 diff=new vec3();

	// OKreslic enum - jaka skrzynia zostala zarzucona
	void OnWeponBoxCollision(int id, CBaseHover hover, int kind)
	{
		
		switch ( kind )
		{
			case WEPON_ROCKET:
			// A pickup happens only while the hover is below its cap. For example, with maxRockets
			// 3 and 3 already held, nothing changes and the box stays.
			if ( hover.GetPhysicParams().maxRockets > hover.GetNumRockets() )
			{
				// Freeing the sector first lets SetWeponBox treat it as available again.
				m_vRocketBoxes[id].sectorID=-1;
				hover.SetNumRockets(hover.GetNumRockets()+1);
				SetWeponBox(id,WEPON_ROCKET);
			}
			break;
			case WEPON_MINE:
			if ( hover.GetPhysicParams().maxMines > hover.GetNumMines() )
			{
				m_vMineBoxes[id].sectorID=-1;
				hover.SetNumMines(hover.GetNumMines()+1);
				SetWeponBox(id,WEPON_MINE);
			}
			break;
		}
	}

	// Zarzadzanie rakietami
	Vector<sRocket> m_vRockets=new Vector<sRocket>();
	/**
	 * Mines are added by Fire and removed in WeponHoverCollision when they hit; OnUpdate ages
	 * them.
	 */
	Vector<SMine> m_vMines=new Vector<SMine>();

	/**
	 * Filled in Create with every CBaseHover found in the scene list.
	 */
	Vector<CBaseHover> m_Hovers=new Vector<CBaseHover>();
	void Fire(CBaseHover pObj, int kind) 
	{
		// Only the mine kind is handled below. The new mine is snapped to the road under the
		// hover, and its owner is recorded for the grace check.
		if ( m_fFireTime > 1 ) 
		{
			if ( kind==WEPON_MINE ) 
			{
				SMine m = new SMine();
				GetRoadPointAt(pObj.GetPosition(),m.pos);
				m.pParent=pObj;
				
				m_vMines.add(m);
			}
		}
	}
	
	// Czy rakieta nie trafila w przeciwnika
	public void CheckHoversCollision() 
	{
		for ( int i = 0; i < m_Hovers.size(); i++ ) 
		{
			float radiusSQ = m_Hovers.get(i).GetPhysicParams().sizeX;
			// This gives 8·sizeX². With sizeX = 10 it is 800, which is a hit within about 28.3
			// units; no weapon radius is added here.
			radiusSQ *= radiusSQ*8;
			
			for ( int j = 0; j < m_vRockets.size(); j++ ) 
			{
				// A rocket never hits the hover that fired it.
				if ( m_Hovers.get(i) != m_vRockets.get(j).pParent)
				{
				
					vec3 vPos=m_Hovers.get(i).GetPosition();
					vec3 rPos=m_vRockets.get(j).pos;
					vPos.Sub(rPos,weaponToHover);
					float dist = weaponToHover.Dot(weaponToHover);
					
					if ( dist < radiusSQ ) 
					{
						// Zniszcz samochod
						WeponHoverCollision(j, m_Hovers.get(i), WEPON_ROCKET);
						// Returning right after the hit is needed because WeponHoverCollision
						// removes entry j and shifts later entries down. So at most one hit is
						// handled per update, and the rest are tested on the next one.
						return;
					}
				}
			}

			for ( int j = 0; j < m_vMines.size(); j++ ) 
			{
				// a freshly dropped mine does not hit its own layer
				if ( m_Hovers.get(i) == m_vMines.get(j).pParent && m_vMines.get(j).timer < 0.6f )
				{
					continue;
				}
				
				vec3 vPos=m_Hovers.get(i).GetPosition();
				vec3 rPos=m_vMines.get(j).pos;
				vPos.Sub(rPos,weaponToHover);
				float dist = weaponToHover.Dot(weaponToHover);
				
				if ( dist < radiusSQ ) 
				{
					// Zniszcz samochod
					WeponHoverCollision(j, m_Hovers.get(i), WEPON_MINE);
					return;
				}
			}
		}
	}
	
	public void Wybuch(vec3 pos) 
	{
		// Moves the one shared billboard and replays it once. A second hit before the animation
		// ends restarts it at the new spot.
		m_Wybuch.SetPosition(pos.x,pos.y,pos.z);
		m_Wybuch.SetScale(40,40);
		m_Wybuch.EnableRendering(true);
		m_Wybuch.PlayAnim(true);
		m_Wybuch.SetLoop(false);
	}
	
	// Usun z silnika rakiete i zniszcz hover, kind - jaka bron
	vec3 posw=new vec3();
	void WeponHoverCollision(int id, CBaseHover hover, int kind)
	{
		hover.OnRocketCollision();
		
		// posw is pointed at the weapon's own vec3 rather than copied. That is why Wybuch must
		// read it before the entry is removed below.
		if ( kind==WEPON_ROCKET )
			posw=m_vRockets.get(id).pos;
		else if ( kind==WEPON_MINE ) 
			posw=m_vMines.get(id).pos;
		
		Wybuch(posw);
		
		
		if ( kind==WEPON_ROCKET )
			RemoveRocket(id);
		else if ( kind==WEPON_MINE ) 
			m_vMines.removeElementAt(id);
	}

	void RemoveRocket(int id) 
	{
		
	}
	
	vec3 weaponToHover=new vec3();
	
	mat4 ttm1=new mat4();
	vec3 tmpv1=new vec3();
	vec3 tmpv2=new vec3();
	vec3 toHover=new vec3();
	vec3 toHover1=new vec3();
	
	
	
	void GetRoadPointAt(vec3 point,vec3 ret) 
	{
		if ( m_Roads == null ) 
		{
			// The scene is scanned only once. Road meshes added after the first call are not seen.
			m_Roads = new Vector<CRoad>();
			
			Vector<CMagMeshObject> vMeshes = new Vector<CMagMeshObject>();
			GameApp.GetApp().GetMeshsList(vMeshes);
			for (int mei=0; mei < vMeshes.size(); mei++) 
			{
				CRoad pObj=null;
				try 
				{
					pObj = (CRoad)vMeshes.get(mei);
				} catch (Exception e) {
					continue;
				}
				
				
				CRoad newRoad = new CRoad();
				newRoad.m_pMeshStatic = pObj.m_pMeshStatic.Clone();
				m_Roads.add(newRoad);
			}
		}
		
		for (int mei=0; mei < m_Roads.size(); mei++) 
		{
			CRoad pObj=m_Roads.get(mei);
			
		tmpBB.init();
		tmpBB.valid=true;
		// The query box spans ±3 in x and z, and from 10000000 below the point to 50 above it, so
		// only triangles in a thin column under the point are considered.
		point.Add(bboxMin, tmpBB.min);
		point.Add(bboxMax, tmpBB.max);
		pObj.m_pMeshStatic.getCollision(tmpBB);
		
		for (int j=0; j<pObj.m_pMeshStatic.getNumCollisionSurfaces(); j++) 
		{

			int s = pObj.m_pMeshStatic.getCollisionSurface(j);
			
			Surface pSurface = pObj.m_pMeshStatic.m_SurfacesVector.get(s);
			
			//checking all triangles
			pObj.m_pMeshStatic.getCollision(tmpBB,s);
			
			int num_collision_triangles = pObj.m_pMeshStatic.getNumCollisionTriangles(s);
			if(num_collision_triangles > 0) 
			{
				Vector<Triangle> collision_triangles = pObj.m_pMeshStatic.getCollisionTriangles(s);
				

				for(int i=0; i<num_collision_triangles; i++) 
				{
					Triangle t = collision_triangles.get(i);
					
					int idv = t.cv0;
					vec3 v1 = pSurface.cvertex.get(idv);
					
					idv = t.cv1;
					vec3 v2 = pSurface.cvertex.get(idv);

					idv = t.cv2;
					vec3 v3 = pSurface.cvertex.get(idv);
					
					tmpVec.x = t.plane.x;
					tmpVec.y = t.plane.y;
					tmpVec.z = t.plane.z;
					
					point.CloneTo(rayStart);
					// Starting 20 above the point means a road surface lying up to 20 above the
					// point is still hit from above.
					rayStart.y+=20;
					// tmpVec holds the triangle's plane normal here; after a hit it is reused for
					// the offset.
					float dist = MathUtils.RayIntersectTriangle(rayStart, ray, v1, v2, v3, tmpVec, false);

					// The first triangle with a forward hit wins, in collision-list order. For
					// example, with point y = 0, rayStart y = 20 and dist = 0.2, the offset is
					// 0.2·(0,-100,0) = (0,-20,0), so ret gets y = 0.
					if ( dist > 0 ) 
					{
						ray.Mul(dist, tmpVec);
						tmpVec.Add(rayStart, ret);
						return;
					}
				}
			}
		}
		}
		// Reached when no road triangle is hit.
		rayNotFound.CloneTo(ret);
	}
	
	float bbSize = 3;
	vec3 bboxMin=new vec3(-bbSize,-10000000.0f,-bbSize), bboxMax=new vec3(bbSize,50.0f,bbSize);
	BoundBox tmpBB=new BoundBox();
	vec3 rayStart=new vec3();
	/**
	 * ray points straight down with length 100. rayNotFound is a point far outside any track.
	 */
	vec3 ray=new vec3(0,-100,0), rayNotFound=new vec3(-10000000.0f,-10000000.0f,-10000000.0f);
	vec3 tmpVec=new vec3();
}
