/*
 * Menu level that only sets the environment colour on activation and creates no racecourse,
 * rockets or hovers itself.
 */
package SyvaRa.GameSDK;

import SyvaRa.GameApp.GameApp;
import SyvaRa.scene.CLevel;

public class CLevelMenu extends CLevel 
{
	public CLevelMenu()
	{
	}

	@Override
	public void OnActivateLevel()
	{
		GameApp.GetApp().SetColorEnvironment(0.2f, 0.2f, 0.2f, 1.0f);                            
	}
}
