/*
 * Mesh object that hides itself by turning rendering off when activated.
 */
package SyvaRa.GameSDK;

import SyvaRa.scene.CMagMeshObject;

public class CRoad extends CMagMeshObject {

	
	public CRoad()
	{
		
	}
	@Override
	public void OnActivate() {
		EnableRendering(false);
	}
}
