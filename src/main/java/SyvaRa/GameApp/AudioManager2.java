package SyvaRa.GameApp;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.Vector;

/**
 * Raw sounds by name over MediaPlayer. A new instance is made per level load; it releases every
 * clip the previous one handed out, since the old level's objects get no OnDestroy.
 */
public class AudioManager2
{
	private static AudioManager2 s_Instance = null;

	private Context m_Context;
	// every clip handed out by this instance, music included
	private Vector<AudioClip> m_Clips = new Vector<AudioClip>();
	private AudioClip m_Music = null;

	private AudioManager2(Context context)
	{
		m_Context = context;
	}

	// The int is always 0 and unused.
	public static synchronized AudioManager2 getInstance(Context context, int mode)
	{
		// The old instance's players are freed before the new level loads its own, so they never
		// coexist.
		if (s_Instance != null)
			s_Instance.releaseAll();
		s_Instance = new AudioManager2(context);
		return s_Instance;
	}

	private synchronized void releaseAll()
	{
		for (int i = 0; i < m_Clips.size(); i++)
			m_Clips.get(i).release();
		m_Clips.clear();
		m_Music = null;
	}

	// Never null: a missing raw resource gives a clip that does nothing.
	public synchronized AudioClip LoadSound(String name)
	{
		int id = m_Context.getResources().getIdentifier(name, "raw", m_Context.getPackageName());
		// MediaPlayer.create returns null when it fails; AudioClip treats that like a missing
		// resource and stays silent.
		MediaPlayer mp = (id != 0) ? MediaPlayer.create(m_Context, id) : null;
		AudioClip clip = new AudioClip(mp);
		m_Clips.add(clip);
		return clip;
	}

	// Plays raw resource name looped as the music, replacing any earlier music; the int is unused.
	public synchronized void startMusic(String name, int mode)
	{
		stopMusic();
		// LoadSound also puts the music in m_Clips, so releaseAll stops it with the level.
		m_Music = LoadSound(name);
		m_Music.loop();
	}

	// Safe when nothing plays and when repeated.
	public synchronized void stopMusic()
	{
		if (m_Music == null) return;
		m_Music.release();
		// Removed so m_Clips holds only live clips; a second release would do nothing anyway.
		m_Clips.remove(m_Music);
		m_Music = null;
	}
}
