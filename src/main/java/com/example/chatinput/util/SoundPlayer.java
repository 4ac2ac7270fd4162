package com.example.chatinput.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.annotation.RawRes;

import java.io.IOException;

/**
 * Plays the app's short alert sounds and the chat's voice messages.
 */
public class SoundPlayer {

    private MediaPlayer mediaPlayer;

    /**
     * Plays a sound from res/raw when enabled (the user's alert setting); the player is released
     * when the sound ends.
     */
    public void play(Context context, @RawRes int rawRes, boolean enabled) {
        if (!enabled) {
            return;
        }
        MediaPlayer player = MediaPlayer.create(context, rawRes);
        if (player == null) {
            return;
        }
        player.setOnCompletionListener(MediaPlayer::release);
        player.start();
    }

    /**
     * Plays an audio file in place of whatever this player was playing. onCompletion runs when it
     * ends, and also when it cannot be played, so the caller can reset its playing state.
     */
    public void play(String path, MediaPlayer.OnCompletionListener onCompletion) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            mediaPlayer.reset();
        }
        mediaPlayer.setOnCompletionListener(onCompletion);
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException | RuntimeException e) {
            mediaPlayer.reset();
            onCompletion.onCompletion(mediaPlayer);
        }
    }

    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void stop() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
