/*
 * Plays one sample, loaded from the "silnikwav" raw resource, through a SoundPool. init releases
 * any existing pool and builds a new one when enabled. playSound starts the sample only if no
 * music is active, and stopSound stops the most recently started stream. While the pool is null,
 * before init or after release, playing and stopping do nothing.
 */
package SyvaRa.GameApp;

import SyvaRa.SpeedForge.GameMain;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.util.HashMap;

public class SoundPoolSoundManager {

    private static final String TAG = "SoundPoolSoundManager";

    private SoundPool soundPool;
    private HashMap<Integer, Integer> soundPoolMap;
    /**
     * Replaced by the sample ID that load returns. It holds 1 until init runs.
     */
    public int SOUND_1 = 1;
    private int streamId = 0;
    private Context context;
    private boolean enabled = true;

    public SoundPoolSoundManager(Context context) {
        this.context = context;
    }

    public void reInit() {
        init();
    }

    public void init() {
        // When disabled, init leaves any existing pool untouched. setEnabled(false) on its own
        // does not release it.
        if (enabled) {

            Log.d(TAG, "Initializing new SoundPool");

            release();

            // Allows up to four streams at once.
            soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);

            int SoundID = GameMain.appContext.getResources().getIdentifier("silnikwav", "raw", GameMain.appContext.getPackageName());
            SOUND_1 = soundPool.load(context, SoundID, 1);

            Log.d(TAG, "SoundPool initialized");
        }
    }

    public void release() {
        if (soundPool != null) {
            Log.d(TAG, "Closing SoundPool");

            soundPool.release();
            soundPool = null;

            Log.d(TAG, "SoundPool closed");
        }
    }

    public void playSound() {
        AudioManager mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        boolean IsPlaying;
        IsPlaying = mgr.isMusicActive();

        if (!IsPlaying) {
            if (soundPool != null) {
                // Plays at full volume on both sides, priority 1, no loop, rate 2. Only the newest
                // stream ID is kept, so earlier streams cannot be stopped here.
                streamId = soundPool.play(SOUND_1, 1, 1, 1, 0, 2f);
            }
        }
    }

    public void stopSound() {
        if (soundPool != null) {
            // SoundPool.stop takes the stream ID returned by play, not the sample ID.
            soundPool.stop(streamId);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
