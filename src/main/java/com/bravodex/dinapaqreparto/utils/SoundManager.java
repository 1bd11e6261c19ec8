package com.bravodex.dinapaqreparto.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.bravodex.dinapaqimpreparto.R;

/**
 * Short sounds of the scan input: 1 = valid read (R.raw.beep), 2 = invalid read (R.raw.error).
 */
public class SoundManager {

    private static SoundManager instance;
    private static SoundPool soundPool;
    private static SparseIntArray soundPoolMap;
    private static AudioManager audioManager;
    private static Context context;

    private SoundManager() {
    }

    public static synchronized SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    public static void initSounds(Context theContext) {
        context = theContext;
        soundPool = new SoundPool.Builder().setMaxStreams(2).build();
        soundPoolMap = new SparseIntArray();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static void loadSounds() {
        soundPoolMap.put(1, soundPool.load(context, R.raw.beep, 1));
        soundPoolMap.put(2, soundPool.load(context, R.raw.error, 1));
    }

    /**
     * Plays the sound at the media stream volume; speed is the playback rate (1.0f = normal).
     * A sound that has not finished loading is simply not heard.
     */
    public static void playSound(int index, float speed) {
        float volumen = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                / (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        soundPool.play(soundPoolMap.get(index), volumen, volumen, 1, 0, speed);
    }
}
