/*
 * Loads a move sound and a win sound into a SoundPool when constructed, and plays either one on
 * request at the current music-stream volume. A play is skipped until a load-complete callback has
 * set loaded.
 */
package sky.com.carogame.service;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

public class SoundService {
    Context context;
    AudioManager audioManager;
    boolean loaded;
    private int sample_move;
    private int sample_win;
    private int soundID_Move;
    private int soundID_Win;
    private SoundPool soundPool;

    public SoundService(Context context, int sample_move, int sample_win, AudioManager audioManager) {
        this.context = context;
        this.audioManager = audioManager;
        this.sample_move = sample_move;
        this.sample_win = sample_win;

        // Allows up to 10 streams at once on the music stream; the last argument is source
        // quality.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Set by the first completion callback for either sample, whatever its status.
                loaded = true;
            }
        });
        soundID_Move = soundPool.load(context, sample_move, 1);
        soundID_Win = soundPool.load(context, sample_win, 1);

    }

    public void playSound_Move() {
        float volume;
        // Cast to float before dividing, so this is not integer division: volume 7 of a maximum of
        // 15 gives about 0.47.
        volume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        if (loaded) {
            // Priority 1, loop 0 so the sound plays once, and normal rate 1.0.
            soundPool.play(soundID_Move, volume, volume, 1, 0, 1.0f);
            Log.e("Test", "Player sound");
        }
    }

    public void playSound_Win() {
        float volume;
        volume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        if (loaded) {
            soundPool.play(soundID_Win, volume, volume, 1, 0, 1.0f);
            Log.e("Test", "Player sound");
        }
    }
}
