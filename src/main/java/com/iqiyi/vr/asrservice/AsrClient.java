/*
 * Turns HomeAISdk events into one AsrCallback channel, where each event becomes an integer result
 * code plus a string. Speech results, listening-state changes, input volume and errors are
 * forwarded only while a callback is set; most other SDK hooks just log or return null, empty or
 * false. A main-looper Handler runs two timers. One is a repeating input timeout reported to the
 * callback; the other is a one-shot quit-voice timer that calls back into the owning AsrService.
 * Partial results and the waiting-input state arm these timers, while final results,
 * end-of-listening states and release clear them.
 */
package com.iqiyi.vr.asrservice;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.ValueCallback;

import com.iqiyi.homeai.core.HomeAISdkClient;
import com.velreren.vr.log.Logger;

import java.util.HashMap;
import java.util.List;

public class AsrClient implements HomeAISdkClient
{
    private static final String TAG = "vrservice.AsrClient";
    
    /**
     * Result codes passed as the first argument of AsrCallback.onAsrResult; the second argument
     * carries the text, state label, volume or error reason.
     */
    private static final int ResultPartial = 0;
    private static final int ResultNormal = 1;
    private static final int ResultError = 2;
    private static final int ResultListenWave = 3;
    private static final int ResultState = 4;
    private static final int ResultReady = 5;
    private static final int ResultDownloadFailed = 6;
    private static final int ResultInputTimeout = 7;

    /**
     * Handler message ids for the two timers; posting or removing by these ids is how each timer
     * is started and cancelled.
     */
    public static final int MSG_INPUT_TIMEOUT = 10001;
    public static final int MSG_QUIT_VOICE = 10002;
    

    private AsrCallback callback;
    private AsrService mAsrService;
    
    /**
     * Delay in milliseconds for the input-timeout message; a value of 0 or less stops onASRResult
     * and onStateWaitingInput from arming it.
     */
    private int mInputTimeout;
    /**
     * Milliseconds without a new non-empty partial result before quitVoice is called; 0 or less
     * disables this timer.
     */
    private int mProcessDelay;
    
    public AsrClient(AsrService asrService)
    {
        mAsrService = asrService;
    }
    
    public void setCallback(AsrCallback cb)
    {
        Logger.i(TAG, "setCallback");
        callback = cb;
    }


    @Override
    public void showResultHint(String content)
    {
        Logger.i(TAG, "showResultHint: " + content);
    }


    @Override
    public void showStateHint(String content)
    {
        Logger.i(TAG, "showStateHint: " + content);
    }


    @Override
    public void showVerboseHint(String content)
    {
        Logger.i(TAG, "showVerboseHint: " + content);
    }


    /**
     * Only the message is logged; code and connect are dropped, and the caller sees a generic
     * "network" error.
     */
    @Override
    public void onNetworkUnstable(int code, int connect, String message)
    {
        Logger.e(TAG, "onNetworkUnstable: " + message);
        if (callback != null)
        {
            callback.onAsrResult(ResultError, "network");
        }
    }

    
    public void setInputTimeout(int timeout)
    {
        mInputTimeout = timeout;
    }
    
    public void setProcessDelay(int mSecond)
    {
        mProcessDelay = mSecond;
    }
    
    /**
     * Drops the pending input-timeout and quit-voice messages.
     */
    public void release()
    {
        // Passing null removes every pending message, so both timers stop. The callback stays set;
        // AsrService.release clears it before calling this.
        mHandler.removeCallbacksAndMessages(null);
    }
    
    // Input timeout re-arms itself; quit-voice fires once after no new input
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            // After reporting, the message re-posts itself with the same delay, so it keeps firing
            // until something removes it. With mInputTimeout 5000 and no speech, reports come at 5
            // s, 10 s, 15 s.
            if (msg.what == MSG_INPUT_TIMEOUT)
            {
                if (callback != null)
                {
                    Logger.i(TAG, "inputTimeout");
                    callback.onAsrResult(ResultInputTimeout, "inputTimeout");
                }
                mHandler.sendEmptyMessageDelayed(MSG_INPUT_TIMEOUT, mInputTimeout);
            }
            else if (msg.what == MSG_QUIT_VOICE)
            {
                // One-shot: it does not re-post, so it fires at most once per arming.
                if (mAsrService != null)
                {
                    Logger.i(TAG, "no input in "+mProcessDelay +"ms after speak");
                    mAsrService.quitVoice();
                }
            }
        };
    };


    @Override
    public void onASRResult(boolean isFinal, String result)
    {
        Logger.i(TAG, String.format("onASRResult:isFinal=[%s]result=[%s]", isFinal, result));
        
        // Blank or whitespace-only results return before any timer change, so they neither report
        // nor reset the countdowns.
        if (result == null || result.trim().equals(""))
            return;
        
        if (callback != null)
        {
            // Pending timers are removed first so each new result restarts the countdown from now.
            // With mProcessDelay 1500 and partials at 0 ms and 1000 ms, quitVoice runs at 2500 ms.
            if (mInputTimeout > 0)
            {
                mHandler.removeMessages(MSG_INPUT_TIMEOUT);
            }
            if (mProcessDelay > 0)
            {
                mHandler.removeMessages(MSG_QUIT_VOICE);
            }
            
            // A final result does not re-arm, so both timers stay cleared after it.
            if (isFinal)
            {
                callback.onAsrResult(ResultNormal, result);
            }
            else
            {
                callback.onAsrResult(ResultPartial, result);
                if (mInputTimeout > 0)
                {
                    mHandler.sendEmptyMessageDelayed(MSG_INPUT_TIMEOUT, mInputTimeout);
                }
                if (mProcessDelay > 0)
                {
                    mHandler.sendEmptyMessageDelayed(MSG_QUIT_VOICE, mProcessDelay);
                }
            }
        }
    }


    @Override
    public void onStateNeedWakeup()
    {
        Logger.i(TAG, "onStateNeedWakeup");
        if (callback != null)
        {
            callback.onAsrResult(ResultState, "监听结束");
        }
        // The input timer is stopped even without a callback; a pending quit-voice message is left
        // in place.
        mHandler.removeMessages(MSG_INPUT_TIMEOUT);
    }


    @Override
    public void onStateUserSpeaking()
    {
        Logger.i(TAG, "onStateUserSpeaking");
    }


    @Override
    public void onStateWaitingInput()
    {
        Logger.i(TAG, "onStateWaitingInput");
        
        if (callback != null)
        {
            // The timer is restarted here only when a callback is set, and it is armed before the
            // start-of-listening state is reported.
            mHandler.removeMessages(MSG_INPUT_TIMEOUT);
            if (mInputTimeout > 0)
            {
                mHandler.sendEmptyMessageDelayed(MSG_INPUT_TIMEOUT, mInputTimeout);
            }
            callback.onAsrResult(ResultState, "开始监听");
        }
    }


    @Override
    public void onStateSpeakFinished()
    {
        Logger.i(TAG, "onStateSpeakFinished");
        if (callback != null)
        {
            callback.onAsrResult(ResultState, "监听结束");
        }
        // Same handling as onStateNeedWakeup: the end-of-listening state is reported and the input
        // timer is stopped.
        mHandler.removeMessages(MSG_INPUT_TIMEOUT);
    }


    @Override
    public void onVoiceInputVolume(double volume)
    {
        if (callback != null)
        {
            // The volume is sent as its decimal text through string concatenation, for example 0.5
            // becomes "0.5".
            callback.onAsrResult(ResultListenWave, ""+volume);
        }
    }


    @Override
    public void onLackScreen()
    {
        Logger.i(TAG, "onLackScreen");
    }


    @Override
    public void onNoScreenShot()
    {
        Logger.i(TAG, "onNoScreenShot");
    }


    @Override
    public boolean onAnswerToUnknownIntent(String s)
    {
        Logger.i(TAG, "onAnswerToUnknownIntent: " + s);
        return false;
    }


    @Override
    public void onMessageNotHandled(String s, int i)
    {
        Logger.i(TAG, "onMessageNotHandled s = [" + s + "], i = [" + i + "]");
    }


    @Override
    public void onASRNoResult()
    {
        Logger.i(TAG, "onASRNoResult");
    }


    @Override
    public void onMicOpenFailed()
    {
        Logger.e(TAG, "onMicOpenFailed");
        if (callback != null)
        {
            // A microphone open failure and an SDK init error both reach the caller as the same
            // "permission" error.
            callback.onAsrResult(ResultError, "permission");
        }
    }


    @Override
    public void onASRInitError()
    {
        Logger.e(TAG, "onASRInitError");
        if (callback != null)
        {
            callback.onAsrResult(ResultError, "permission");
        }
    }


    @Override
    public void onWakeupCommand(String command)
    {
        Logger.i(TAG, "onWakeupCommand");
    }


    @Override
    public void onDuerSkill(String s, String s1, HashMap<String, String> hashMap)
    {
        Logger.i(TAG, "onDuerSkill");
    }


    @Override
    public void onCustomSkill(String s, String s1, HashMap<String, String> hashMap)
    {
        Logger.i(TAG, "onCustomSkill");
    }


    @Override
    public String getPlayingVideo(long[] longs)
    {
        Logger.i(TAG, "getPlayingVideo");
        return null;
    }


    @Override
    public String getPlayingAlbum()
    {
        Logger.i(TAG, "getPlayingAlbum");
        return null;
    }


    /**
     * Unlike the neighbouring getters, which return null, this one returns an empty string.
     */
    @Override
    public String getSearchingKeyword()
    {
        Logger.i(TAG, "getSearchingKeyword");
        return "";
    }


    @Override
    public HashMap<String, String> getCustomConfigs()
    {
        Logger.i(TAG, "getCustomConfigs");
        return null;
    }


    @Override
    public HashMap<String, String> getSceneRegisters()
    {
        Logger.i(TAG, "getSceneRegisters");
        return null;
    }


    @Override
    public void onSceneCommand(String command)
    {
        Logger.i(TAG, "onSceneCommand s = [" + command + "]");
    }


    @Override
    public void onScreenshotUsed(Bitmap bitmap)
    {
        Logger.i(TAG, "onScreenshotUsed");
    }


    @Override
    public void onGoHome()
    {
        Logger.i(TAG, "onGoHome");
    }


    @Override
    public void onValroViaMessage(String s, String s1)
    {
        Logger.i(TAG, "onValroViaMessage s = [" + s + "], s1 = [" + s1 + "]");
    }


    /**
     * The SDK's own input timeout is only logged; the timeout the caller sees comes from the
     * MSG_INPUT_TIMEOUT handler.
     */
    @Override
    public void onVoiceInputTimeout()
    {
        Logger.e(TAG, "onVoiceInputTimeout");
    }


    @Override
    public void onWritePCMStreamFailed()
    {
        Logger.e(TAG, "onWritePCMStreamFailed");
    }


    @Override
    public void onRawCommand(String command)
    {
        Logger.i(TAG, "onRawCommand s = [" + command + "]");
    }


    @Override
    public List<String> getShowingGuides()
    {
        return null;
    }


    @Override
    public void onTTSSegmentStart(String s)
    {
        
    }


    @Override
    public void onTTSSegmentFinish(String s)
    {
        
    }


    /**
     * valueCallback is never invoked, so no download answer is given back to the SDK.
     */
    @Override
    public void onOfflineTTSNeedDownload(long l, ValueCallback<Boolean> valueCallback)
    {
        
    }


    @Override
    public void onOfflineTTSDownloadingProgress(int progress)
    {
        
    }


    @Override
    public void onTTSProviderChanged(boolean newOnline)
    {
        
    }


    @Override
    public void onOfflineTTSUpdateFailed(int t)
    {
        
    }
}
