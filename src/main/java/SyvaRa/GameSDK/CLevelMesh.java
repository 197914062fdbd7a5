/*
 * Level mesh that turns on sector rendering. At level activation, it gives its static mesh one
 * index buffer per racecourse sector, each bounded by a padded box around that sector.
 */
package SyvaRa.GameSDK;

import SyvaRa.GameApp.GameApp;
import SyvaRa.geometry.BoundBox;
import SyvaRa.math.vec3;
import SyvaRa.scene.CMagMeshObject;

public class CLevelMesh extends CMagMeshObject
{
	private static final String TAG = "CLevelMesh";
	
	public CLevelMesh()
	{
	}

	@Override
	public void OnActivate()
	{			
		UseSectorRendering(true);
	}
	
	@Override
	public void OnActivateLevel()
	{
		if( m_pMeshStatic.m_bUseSectorRendering )
		{
			
			// This needs the active level's racecourse, which the level classes here create in
			// their OnActivateLevel.
			int sectorCnt = GameApp.GetApp().GetActivateLevel().GetRacecourse().m_veSectors.size();
			m_pMeshStatic.CreateIndexBuffers(sectorCnt);
			
			vec3 vCenter = new vec3();
			vec3 vExp = new vec3();
			for(int i=0;i<sectorCnt;i++)
			{
				sSector sec = GameApp.GetApp().GetActivateLevel().GetRacecourse().m_veSectors.get(i);
				
				BoundBox box = new BoundBox();
				box.init();
				box.expand(sec.vLeft3Beg);
				box.expand(sec.vLeft3End);
				box.expand(sec.vRight3Beg);
				box.expand(sec.vRight3End);
				
				float expand = GameApp.GetApp().GetActivateLevel().m_fExpandBoxSector;
				
				// Padding grows every side: a sector spanning x 0 to 100 with expand 2000 becomes
				// -2000 to 2100.
				box.max.x+=expand;
				box.max.y+=expand;
				box.max.z+=expand;
				box.min.x-=expand;
				box.min.y-=expand;
				box.min.z-=expand;
				
				m_pMeshStatic.InitIndexBuffer(i, box);
			}
		}
	}	
}
