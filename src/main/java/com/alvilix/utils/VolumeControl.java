/*
 * The first getInstance call fetches the AudioManager from its context. Later calls return that
 * same object whatever context they pass, and each method forwards a stream type constant straight
 * to the manager.
 */
package com.alvilix.utils;

import android.content.Context;
import android.media.AudioManager;

/**
 * Singleton wrapper around AudioManager for reading and setting stream volume levels
 */
public class VolumeControl {

    public interface VolumeListener {
        void onChangeIndex(int slider, int index, int maxLevel);
    }

    private static VolumeControl INSTANCE;
    private final AudioManager mediaManager;

    private VolumeControl(Context context) {
        mediaManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static VolumeControl getInstance(Context context) {
        if (INSTANCE == null)
            INSTANCE  = new VolumeControl(context);

        return INSTANCE;
    }

    public void setVolumeLevel(int stream, int level) {
        // Flags of 0 change the volume without showing the system volume panel or playing a sound;
        // level is an index from 0 to getMaxLevel(stream).
        mediaManager.setStreamVolume(stream, level, 0);

    }

    public int getMaxLevel(int stream) {
        return mediaManager.getStreamMaxVolume(stream);
    }

    public int getLevel(int stream) {
        return mediaManager.getStreamVolume(stream);
    }

}
