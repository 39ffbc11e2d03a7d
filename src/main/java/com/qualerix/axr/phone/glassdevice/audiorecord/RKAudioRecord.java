/*
 * Records 16 kHz stereo 16-bit PCM on a background thread and hands each chunk to an
 * RKAudioRecordCallback. startRecord calls init to keep the first audio source whose AudioRecord
 * initializes, then starts a thread that runs recordTask and _startRecord. That loop reads until
 * the shared isRecording flag is cleared. stopRecord clears the flag, joins the thread, then
 * stops, releases and nulls the recorder, so the next startRecord builds a fresh one.
 */
package com.qualerix.axr.phone.glassdevice.audiorecord;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Process;

import com.qualerix.logger.RKLogger;

import java.util.concurrent.atomic.AtomicBoolean;

public class RKAudioRecord {
    public final static int SAMPLES_PER_FRAME = 1024;
    public final static int FRAMES_PER_BUFFER = 25;
    public final static int AUDIO_CHANNEL = AudioFormat.CHANNEL_IN_STEREO; // 双声道
    public final static int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT; // 音频格式
    /**
     * Passed to AudioRecord as the buffer size in bytes: 1280 bytes at 4 bytes per stereo frame is
     * 320 frames, or 20 ms at 16000 Hz.
     */
    public final static int BUFFER_SIZE = 1280; // 设置缓冲区大小

    private static final int SAMPLE_RATE = 16000; // 16000Hz
    /**
     * init tries these in order and keeps the first source that constructs and reaches
     * STATE_INITIALIZED.
     */
    private static final int[] AUDIO_SOURCES = new int[]{
            MediaRecorder.AudioSource.MIC,
            MediaRecorder.AudioSource.DEFAULT,
            MediaRecorder.AudioSource.CAMCORDER,
            MediaRecorder.AudioSource.VOICE_COMMUNICATION,
            MediaRecorder.AudioSource.VOICE_RECOGNITION
    };

    private AudioRecord mAudioRecord;
    private Thread mRecordThread;
    /**
     * Written on the caller's thread and read by the recording loop, so it is atomic; while set,
     * it also makes a second startRecord return at once.
     */
    private AtomicBoolean isRecording;

    private RKAudioRecordCallback mCallback;

    private Runnable recordTask = new Runnable() {
        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
            _startRecord();
        }
    };

    public RKAudioRecord () {
        isRecording = new AtomicBoolean (false);
    }

    /**
     * Returns the platform's minimum buffer size in bytes for the same rate, channel and format;
     * init passes BUFFER_SIZE instead of this value.
     */
    public int getFrameLen () {
        int frameSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AUDIO_CHANNEL,
                AUDIO_FORMAT);
        return frameSize;
    }

    private void init () {
        // An existing recorder is kept; stopRecord nulls the field, so each start after a stop
        // selects a source again.
        if (mAudioRecord != null) {
            return;
        }

        // On these manufacturers the unprocessed source is tried first, and the source list below
        // is used only if it fails.
        if (isOPPOMobile() || isOnePlusMobile() || isZTEMobile()) {
            try {
                mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.UNPROCESSED,
                        SAMPLE_RATE, AUDIO_CHANNEL,
                        AUDIO_FORMAT, BUFFER_SIZE);
                // A recorder that did not initialize is released so its native resources are freed
                // before the next attempt.
                if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                    mAudioRecord.release();
                    mAudioRecord = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                mAudioRecord = null;
            }
            if (mAudioRecord != null) {
                return;
            }
        }

        for (int audio_source : AUDIO_SOURCES) {
            try {
                mAudioRecord = new AudioRecord(audio_source,
                        SAMPLE_RATE, AUDIO_CHANNEL,
                        AUDIO_FORMAT, BUFFER_SIZE);
                if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                    mAudioRecord.release();
                    mAudioRecord = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                mAudioRecord = null;
            }
            if (mAudioRecord != null) {
                return;
            }
        }
    }

    /**
     * The same 1024-byte buffer, 256 stereo frames or 16 ms of audio, is refilled on every pass,
     * so a callback that keeps data must copy it before returning; result is passed on exactly as
     * read returned it.
     */
    private void _startRecord () {
        byte[] recvBuffer = new byte[SAMPLES_PER_FRAME];
        mAudioRecord.startRecording();

        // The loop notices a cleared flag only after the current read returns.
        while (isRecording.get()) {
            int result = mAudioRecord.read(recvBuffer, 0, SAMPLES_PER_FRAME);

            mCallback.onDataRecv(recvBuffer, result);
        }
    }

    public void startRecord (RKAudioRecordCallback callback) {
        // A call made while recording is ignored, and so is its callback.
        if (isRecording.get()) {
            return;
        }
        mCallback = callback;
        isRecording.set(true);
        init();
        mRecordThread = new Thread(recordTask);
        // If every source failed, the flag is reset and the thread is never started, so the
        // callback receives nothing.
        if (mAudioRecord == null) {
            isRecording.set(false);
            return;
        }
        mRecordThread.start();
    }

    public void stopRecord () {
        isRecording.set(false);

        try {
            if (mRecordThread != null) {
                // Waiting here keeps stop and release from running while the recording thread is
                // still inside read.
                mRecordThread.join();
                mRecordThread = null;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (mAudioRecord != null) {
            mAudioRecord.stop();
            mAudioRecord.release();
            mAudioRecord = null;
        }
    }

    /**
     * Each check lowercases Build.MANUFACTURER and matches a prefix, so "OPPO" and "oppo" both
     * match; every call logs the vendor.
     */
    public boolean isOPPOMobile() {
        String vendor = Build.MANUFACTURER;
        if (vendor != null && vendor.length() > 0) {
            vendor = vendor.toLowerCase();
            RKLogger.d("PlanConfigUtil" + "isOPPOMobile() "+vendor);
            if (vendor.startsWith("oppo")) {
                return true;
            }
        }
        return false;
    }

    public boolean isOnePlusMobile() {
        String vendor = Build.MANUFACTURER;
        if (vendor != null && vendor.length() > 0) {
            vendor = vendor.toLowerCase();
            RKLogger.d("PlanConfigUtil" + "isOnePlusMobile() "+vendor);
            if (vendor.startsWith("oneplus")) {
                return true;
            }
        }
        return false;
    }

    public boolean isZTEMobile() {
        String vendor = Build.MANUFACTURER;
        if (vendor != null && vendor.length() > 0) {
            vendor = vendor.toLowerCase();
            RKLogger.d("PlanConfigUtil" + "isZTEMobile() "+vendor);
            if (vendor.startsWith("zte")) {
                return true;
            }
        }
        return false;
    }
}
