package com.example.chatinput.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;

/**
 * Records a voice message (AMR-WB, as the upload sends it) into the cache directory.
 */
public class VoiceHelper {

    /** Shorter recordings are discarded. */
    public static final long MIN_DURATION = 1000;
    /** Recording stops by itself at this length. */
    public static final long MAX_DURATION = 60 * 1000;

    private final File directory;
    private MediaRecorder recorder;
    private File file;
    private long startTime;

    public VoiceHelper(Context context) {
        directory = new File(context.getCacheDir(), "voice");
    }

    public void start() throws IOException {
        cancel();
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
        file = new File(directory, System.currentTimeMillis() + ".amr");
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_WB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            recorder.release();
            recorder = null;
            file.delete();
            throw new IOException("cannot record", e);
        }
        startTime = SystemClock.elapsedRealtime();
    }

    public boolean isRecording() {
        return recorder != null;
    }

    /**
     * Stops recording and keeps the file. Returns the length in milliseconds, or 0 when nothing
     * usable was recorded (the file is then deleted).
     */
    public long stop() {
        if (recorder == null) {
            return 0;
        }
        long duration = SystemClock.elapsedRealtime() - startTime;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            duration = 0;
            file.delete();
        }
        recorder.release();
        recorder = null;
        return duration;
    }

    /** Stops a recording in progress and deletes its file. */
    public void cancel() {
        if (recorder != null) {
            stop();
            file.delete();
        }
    }

    public File getFile() {
        return file;
    }

    /**
     * A recording's length in whole seconds, as the voice message and its upload carry it.
     */
    public static String getDuration(long millis) {
        return String.valueOf(Math.max(1, Math.round(millis / 1000f)));
    }
}
