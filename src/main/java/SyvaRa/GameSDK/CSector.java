/*
 * Sector marker mesh that is shown on activation and taken out of physics and collision when its
 * level activates.
 */
package SyvaRa.GameSDK;

import SyvaRa.scene.CMagMeshObject;

public class CSector extends CMagMeshObject 
{
	@Override
	public void OnActivate()
	{
		EnableRendering(true);
	}

	@Override
	public void OnActivateLevel()
	{
		EnablePhysics(false);
		EnableCollision(false);
	}

}
