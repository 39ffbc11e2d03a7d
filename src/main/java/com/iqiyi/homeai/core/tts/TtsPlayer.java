/*
 * Plays TTS audio and reports completion or errors to a PlayCallback. A file is played through a
 * reused MediaPlayer; in-memory data is played as 16 kHz mono 16-bit PCM through a static
 * AudioTrack, and play() picks the path by whether a file is given. The playing flag marks the
 * player as busy and running marks it as not paused. Both are set when playback starts and cleared
 * on completion, error or release, while pause() and resume() toggle only running. Most flag
 * updates lock on the TtsPlayer class object, so they are serialized across all instances.
 */
package com.iqiyi.homeai.core.tts;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.iqiyi.homeai.core.engine.speech.tts.TtsContract.PlayCallback;
import com.iqiyi.homeai.core.net.bytes.TtsLogger;

import java.io.File;
import java.io.IOException;

public class TtsPlayer {

    private MediaPlayer mediaPlayer;
    private AudioTrack audioTrack;
    /**
     * True from the start of playback, or from setBusy, until completion, error, clearBusy or
     * release; pause() leaves it set.
     */
    private boolean playing;
    /**
     * False while paused, so pause() runs only when both flags are true and resume() only when
     * playing is true and running is false.
     */
    private boolean running = false;
    /**
     * Callback of the current AudioTrack playback, used by resume() and by the playData error
     * path; it is cleared when a track is replaced or released.
     */
    private PlayCallback listener;
    private final Context appContext;

    public TtsPlayer(Context context) {
        this.appContext = context.getApplicationContext();
    }

    private void playFile(File file, final PlayCallback callback) throws IOException {
        synchronized (TtsPlayer.class) {
            playing = true;
            running = true;
        }
        TtsLogger.log("TTSPlayerWrapper", "play file: " + file.getAbsolutePath());
        // The MediaPlayer is reused across files, and onCompletion resets it to idle so
        // setDataSource can be called again. If an earlier file is still playing, setDataSource
        // throws and the catch below releases the player.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                playing = false;
                running = false;
                if (callback != null) {
                    callback.onError(what, String.valueOf(extra));
                }
                // Returning false makes MediaPlayer also call the completion listener, so the
                // callback may get onError followed by onComplete.
                return false;
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playing = false;
                running = false;
                if (mediaPlayer != null) {
                    mediaPlayer.reset();
                }
                if (callback != null) {
                    callback.onComplete();
                }
            }
        });
        try {
            mediaPlayer.setDataSource(appContext, Uri.fromFile(file));
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException | RuntimeException e) {
            try {
                Log.e("TTSPlayerWrapper", "play exception: " + e.getLocalizedMessage());
                mediaPlayer.release();
            } catch (Throwable t) {}
            mediaPlayer = null;
            playing = false;
            running = false;
            throw e;
        }
    }

    private void playData(byte[] data, final PlayCallback callback) {
        TtsLogger.log("TTSPlayerWrapper", "play data: " + data.length);
        final AudioTrack at;
        synchronized (TtsPlayer.class) {
            playing = true;
            running = true;
        }
        synchronized (TtsPlayer.class) {

            // Any previous track is paused and released before the new one is created, and its
            // listener is cleared before the new callback is stored.
            if (audioTrack != null) {
                try {
                    audioTrack.pause();
                    audioTrack.release();
                    listener = null;
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            // The buffer is sized exactly to the clip, so the single write below loads all of it
            // before play().
            at = audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 16000,
                    AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, data.length, AudioTrack.MODE_STATIC);
        }
        try {
            // The marker is set on the last frame: at 2 bytes per mono 16-bit frame, 32000 bytes
            // are 16000 frames and the marker is 15999. Reaching it counts as completion.
            at.setNotificationMarkerPosition(data.length / 2 - 1);
            audioTrack.write(data, 0, data.length);
            this.listener = callback;
            audioTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
                @Override
                public void onMarkerReached(AudioTrack audioTrack) {
                    try {
                        Log.e("TTSPlayerWrapper", "audio track reached marker for frame: " + audioTrack.getPlaybackHeadPosition());
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    synchronized (TtsPlayer.class) {
                        // Only the track this listener belongs to is released, so a newer track
                        // that replaced it is left alone. The flags are still cleared and
                        // onComplete is still called.
                        if (TtsPlayer.this.audioTrack == at) {
                            try {
                                TtsPlayer.this.audioTrack.release();
                                TtsPlayer.this.audioTrack = null;
                            } catch (Throwable t){
                                t.printStackTrace();
                                TtsLogger.log("TTSPlayerWrapper", "Player release TTS exception ", t);
                            }
                        }
                        playing = false;
                        running = false;
                    }
                    if (callback != null) {
                        callback.onComplete();
                    }
                }

                @Override
                public void onPeriodicNotification(AudioTrack audioTrack) {

                }
            });
            audioTrack.play();
        } catch (Throwable t) {
            t.printStackTrace();
            TtsLogger.log("TTSPlayerWrapper", "TTS exception ", t);
            playing = false;
            running = false;
            if (this.listener != null) {
                this.listener.onError(-1, "audio track failed to play");
            }
            this.listener = null;
        }
        Log.e("TTSPlayerWrapper", "player audio data for offline tts: " + data.length);
    }

    public void play(byte[] data, File file, final PlayCallback callback) throws IOException {
        if (file != null) {
            playFile(file, callback);
        } else {
            playData(data, callback);
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Marks the player busy without playing anything, so isPlaying() returns true until clearBusy,
     * release or the end of a playback clears it.
     */
    public void setBusy() {
        synchronized (TtsPlayer.class) {
            playing = true;
            running = true;
        }
    }

    public void clearBusy() {
        synchronized (TtsPlayer.class) {
            playing = false;
            running = false;
        }
    }

    /**
     * The MediaPlayer listeners are removed before stopping, and the PlayCallback is not notified
     * of the release.
     */
    public void release() {
        synchronized (TtsPlayer.class) {
            playing = false;
            running = false;
        }
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        mediaPlayer = null;
        if (audioTrack != null) {
            try {
                audioTrack.pause();
                audioTrack.release();
                this.listener = null;
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        audioTrack = null;
    }

    public void pause() {
        // Either player may be set, so both are checked and paused.
        if (running && playing) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            if (audioTrack != null) {
                try {
                    audioTrack.pause();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            running = false;
        }
    }

    public void resume() {
        // If AudioTrack.play throws, the callback gets onError and the listener is cleared;
        // running stays false while playing stays true.
        if (!running && playing) {
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
            if (audioTrack != null) {
                try {
                    audioTrack.play();
                } catch (Throwable t) {
                    t.printStackTrace();
                    if (this.listener != null) {
                        this.listener.onError(-1, "audio track failed to resume");
                    }
                    this.listener = null;
                    return;
                }
            }
            running = true;
        }
    }
}
