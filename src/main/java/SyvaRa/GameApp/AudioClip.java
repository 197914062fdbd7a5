package SyvaRa.GameApp;

import android.media.MediaPlayer;

/**
 * One raw sound over a MediaPlayer, made by AudioManager2.LoadSound. Without a player (missing
 * resource) and after release every method does nothing. Called from the GL and UI threads.
 */
public class AudioClip
{
	/**
	 * Null when the resource was missing or after release; every method checks it under this lock.
	 */
	private MediaPlayer m_Player;

	AudioClip(MediaPlayer player)
	{
		m_Player = player;
	}

	// Plays once; a stopped or finished clip starts from the beginning.
	public synchronized void play()
	{
		if (m_Player == null) return;
		m_Player.setLooping(false);
		m_Player.start();
	}

	// Plays once from the beginning, even if still playing.
	public synchronized void play1()
	{
		if (m_Player == null) return;
		m_Player.setLooping(false);
		// Rewinding first means a clip that is still playing restarts instead of carrying on.
		m_Player.seekTo(0);
		m_Player.start();
	}

	// Plays looped until stop.
	public synchronized void loop()
	{
		if (m_Player == null) return;
		m_Player.setLooping(true);
		m_Player.start();
	}

	// Pauses and rewinds, so a later play or loop starts again; pause is only legal while playing.
	public synchronized void stop()
	{
		if (m_Player == null) return;
		if (m_Player.isPlaying())
			m_Player.pause();
		m_Player.seekTo(0);
	}

	public synchronized void release()
	{
		// Nulling the player below makes repeated release calls, and any later call, do nothing.
		if (m_Player == null) return;
		m_Player.release();
		m_Player = null;
	}
}
