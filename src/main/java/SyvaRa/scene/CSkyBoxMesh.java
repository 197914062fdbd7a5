/*
 * Sky box mesh node that draws through the no-argument Render; its OnRender hook is empty, so the
 * frame traversal draws nothing for it.
 */
package SyvaRa.scene;

import SyvaRa.GameApp.GameApp;

import javax.microedition.khronos.opengles.GL11;

public class CSkyBoxMesh extends CMagMeshObject
{
	private static final String TAG = "CSkyBoxMesh";

	@Override
	public void OnActivate()
	{
	}

	@Override
	public void OnRender(float fElapsedTime)
	{
	}
	
	@Override
	public void Render()
	{
		if ( GameApp.GetApp().IsSkyBoxEnabled() != 0 )
		{
			GameApp.GetApp().GetGL11().glDisable( GL11.GL_LIGHTING );
			GameApp.GetApp().GetGL11().glDisable(GL11.GL_CULL_FACE);
			GameApp.GetApp().GetGL11().glDisable(GL11.GL_ALPHA_TEST);
			
			// Zeroing elements 12 to 14 strips the translation from this column-major view matrix
			// and keeps only the camera rotation, so the box stays centred on the viewer.
			float[] camMatrixTable = GameApp.GetApp().GetActiveCamera().getViewMatrix().GetMatrixTable();
			camMatrixTable[12] = 0.0f;
			camMatrixTable[13] = 0.0f;
			camMatrixTable[14] = 0.0f;
			camMatrixTable[15] = 1.0f;
			
			GameApp.GetApp().GetGL11().glPushMatrix();
			GameApp.GetApp().GetGL11().glLoadMatrixf(
					camMatrixTable, 
					0);
			// With depth writes off, the sky leaves the depth buffer untouched and later geometry
			// draws over it.
			GameApp.GetApp().GetGL11().glDepthMask(false);

			if ( m_pMeshStatic != null )
				m_pMeshStatic.RenderGL11();

			GameApp.GetApp().GetGL11().glPopMatrix();
			GameApp.GetApp().GetGL11().glDepthMask(true);
			GameApp.GetApp().GetGL11().glEnable(GL11.GL_CULL_FACE);
			GameApp.GetApp().GetGL11().glBindTexture( GL11.GL_TEXTURE_2D, 0 );
		}
	}
}
