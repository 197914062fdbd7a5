/*
 * Lifecycle hooks for enter, per-frame update and exit, all empty here.
 */
package SyvaRa.scene;

public class State {
	
	public void OnEnter(){}
	public void OnUpdate(float deltaTime){}
	public void OnExit(){}
	public void OnDestinationDir(){}
}
