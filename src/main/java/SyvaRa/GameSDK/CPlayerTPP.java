/*
 * Controls a player mesh from key events. OnActivate sets its bounding box, animation ranges and
 * scratch vectors. OnActivateLevel turns it to face its start direction, switches physics off and
 * records the start position. onKeyDown sets speed, turns, jumps or resets the player, and onKeyUp
 * zeroes the speed. The vectors are null until OnActivate runs, so it must come before
 * OnActivateLevel and any key handling.
 */
package SyvaRa.GameSDK;

import SyvaRa.GameApp.Camera2D;
import SyvaRa.GameApp.GameApp;
import SyvaRa.math.vec3;
import SyvaRa.scene.CMagMeshObject;

import android.util.Log;
import android.view.KeyEvent;

// Sterowanie postacia gracza w widoku trzecioosobowym
public class CPlayerTPP extends CMagMeshObject {

	float fX;
	float fY;
	float fZ;
	Camera2D m_cam = null;
	String chSoundName;
	vec3 vec = null;
	vec3 vJump = null;
	vec3 vPos = null;
	vec3 vDir = null;

	public CPlayerTPP() {

	}

	@Override
	public void OnActivate() {

		// ustawianie bounding boxa lokalnie
		m_BndBoxLocal.min = new vec3(-8.0f, 0.0f, -7.0f);
		m_BndBoxLocal.max = new vec3(8.0f, 17.0f, 7.0f);

		// definiujemy animacje
		InitAnimSeq("run", 0, 34);
		// definiujemy predkosc dla okreslonej animacji
		SetAnimFreq("run", 50.0f);

		InitAnimSeq("idle", 36, 196);
		InitAnimSeq("jump", 197, 248);
		InitAnimSeq("fall", 75, 100);
		PlayAnim("idle");

		vec = new vec3();
		vJump = new vec3();
		vPos = new vec3();
		vDir = new vec3();

		Log.v("CPlayerTPP", "OnActivate");
	}

	@Override
	public void OnActivateLevel() {

		SetDirection(new vec3(0.0f, 180.0f, 0.0f));

		// fizyka wylaczona do pierwszego ruchu gracza
		EnablePhysics(false);

		this.GetDirection(vDir);
		// pozycja startowa, do ktorej wraca reset
		vPos = GetPosition();
		Log.v("CPlayerTPP", "OnActivateLevel");
	}

	@Override
	public void OnFrame() {

	}

	public void OnUpdate() {

	}

	// sterowanie graczem - kontrola predkosci
	@Override
	public void onKeyDown(int keyCode, KeyEvent msg) {
	
		//forward
		if (keyCode == KeyEvent.KEYCODE_W) {
			// Physics, off since OnActivateLevel, is switched on only by W or S; jumping and
			// turning leave it as it is.
			EnablePhysics(true);
			vec.x = 0.0f;
			vec.y = 0.0f;
			vec.z = -30.0f;
			this.SetSpeedValue(18.0f);
		}

		//backward
		if (keyCode == KeyEvent.KEYCODE_S) {
			EnablePhysics(true);
			vec.x = 0.0f;
			vec.y = 0.0f;
			vec.z = 30.0f;
			this.SetSpeedValue(-18.0f);
		}

		//left
		if (keyCode == KeyEvent.KEYCODE_A) {
			// The turn is scaled by frame time, so each key event turns by 3 times the frame time;
			// at a frame time of 0.02 that is 0.06 per event.
			this.Rotate(3.0f * GameApp.GetApp().GetFrameTime());
		}

		//right
		if (keyCode == KeyEvent.KEYCODE_D) {
			this.Rotate(-3.0f * GameApp.GetApp().GetFrameTime());
		}

		//jump
		if (keyCode == KeyEvent.KEYCODE_SPACE) {
			vJump.x = 0.0f;
			vJump.y = 20.0f;
			vJump.z = 0.0f;
			this.Jump(vJump);

		} else {

			//DPad center
			if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
				vJump.x = 0.0f;
				vJump.y = 20.0f;
				vJump.z = 0.0f;
				this.Jump(vJump);
			}
		}
		
		// R moves the player back to vPos, the position read in OnActivateLevel.
		if (keyCode == KeyEvent.KEYCODE_R) {
			
			// reset position
			this.SetPosition(vPos);

		}
	}

	// sterowanie graczem - kontrola predkosci
	@Override
	public void onKeyUp(int keyCode, KeyEvent msg) {
		// forward released

			if (keyCode == KeyEvent.KEYCODE_W) {
				// Only W and S set a speed, so only their release resets it; turns act per event
				// and need no release handling.
				this.SetSpeedValue(0.0f);
			}

			// backward released
			if (keyCode == KeyEvent.KEYCODE_S) {
				this.SetSpeedValue(0.0f);
			}
	}
}
