/*
 * Runs speech recognition through two HomeAISdk instances that are both configured ASR-only and
 * share one AsrClient; each listen call picks one of them as the current SDK. The static
 * initialize stores the keys and registers three auth records with HomeAIEnv once per process.
 * Expected call order is: construct (which starts both SDKs), setCallback and optional timing
 * setters, one of the listen methods, then quitVoice or resultInstant, and finally release. After
 * release the SDK fields are null, so further calls throw NullPointerException.
 */
package com.iqiyi.vr.asrservice;

import com.iqiyi.homeai.core.HomeAIEnv;
import com.iqiyi.homeai.core.HomeAISdk;
import com.velreren.vr.app.VRApplication;
import com.velreren.vr.log.Logger;

public class AsrService
{
    private static final String TAG = "vrservice.AsrService";

    private static final String BaiduAppId = "YOUR_BAIDU_APP_ID";
    private static String BaiduAppKey;
    private static String BaiduAppSecret;

    private static final String DuerAppId = "YOUR_DUER_APP_ID";
    private static String DuerAppKey;

    private static final String ValroViaAppId_Default = "YOUR_VALROVIA_APP_ID_DEFAULT";
    private static final String ValroViaToken_Default = "";
    private static final String ValroViaAppId_Barrage = "YOUR_VALROVIA_APP_ID_BARRAGE";
    private static final String ValroViaToken_Barrage = "YOUR_VALROVIA_BARRAGE_TOKEN";

    /**
     * Static, so it is shared by every AsrService instance; once true, later initialize calls are
     * ignored even if they pass different keys.
     */
    private static boolean initialized = false;

    private AsrClient mAsrClient;
    private HomeAISdk mValroViaSdk_current;
    private HomeAISdk mValroViaSdk_Default;
    private HomeAISdk mValroViaSdk_Barrage;
    
    private int mProcessDelay;

    
    /**
     * Synchronized so concurrent callers register auth only once. The keys are kept in static
     * fields so the listen methods can retry an initialization that did not finish.
     */
    public static synchronized void initialize(String baiduKey, String baiduSecret, String duerKey)
    {
        if (initialized)
        {
            return;
        }
        BaiduAppKey = baiduKey;
        BaiduAppSecret = baiduSecret;
        DuerAppKey = duerKey;
        Logger.i(TAG, "initialize");
        HomeAIEnv.ApiAuth auth = new HomeAIEnv.ApiAuth();
        auth.appId = BaiduAppId;
        auth.apiKey = BaiduAppKey;
        auth.secretKey = BaiduAppSecret;
        
        // The second auth record is filled with the same values as the first.
        HomeAIEnv.ApiAuth iflytekAuth = new HomeAIEnv.ApiAuth();
        iflytekAuth.appId = BaiduAppId;
        iflytekAuth.apiKey = BaiduAppKey;
        iflytekAuth.secretKey = BaiduAppSecret;

        HomeAIEnv.ApiAuth duerAuth = new HomeAIEnv.ApiAuth();
        duerAuth.appId = DuerAppId;
        duerAuth.apiKey = DuerAppKey;
        duerAuth.secretKey = "";

        HomeAIEnv.setBaiduAuth(auth, iflytekAuth, duerAuth);
        initialized = true;
    }
    
    
    /**
     * Returns a new instance on every call, and each instance starts two more SDKs.
     */
    public static AsrService getAsrService()
    {
        Logger.i(TAG, "getAsrService");
        return new AsrService();
    }


    /**
     * Does not call initialize; auth registration is left to the static method or to the retry in
     * the listen methods.
     */
    public AsrService()
    {
        Logger.i(TAG, "AsrService");
        mAsrClient = new AsrClient(this);
        
        // Both SDKs are started here, so switching between them later only changes
        // mValroViaSdk_current.
        mValroViaSdk_Default = HomeAISdk.getInstance(VRApplication.getInstance(), ValroViaAppId_Default);
        mValroViaSdk_Default.getConfig().setAppAuth(ValroViaToken_Default);
        mValroViaSdk_Default.getConfig().setAudioPlayerEnabled(true);
        mValroViaSdk_Default.getConfig().setOnlyASR(true);
        mValroViaSdk_Default.setClient(mAsrClient);
        mValroViaSdk_Default.start();
        
        mValroViaSdk_Barrage = HomeAISdk.getInstance(VRApplication.getInstance(), ValroViaAppId_Barrage);
        mValroViaSdk_Barrage.getConfig().setAppAuth(ValroViaToken_Barrage);
        mValroViaSdk_Barrage.getConfig().setAudioPlayerEnabled(true);
        mValroViaSdk_Barrage.getConfig().setOnlyASR(true);
        mValroViaSdk_Barrage.setClient(mAsrClient);
        mValroViaSdk_Barrage.start();
    }

    
    // Without a process delay the SDK quits listening right after speech ends
    private void listen()
    {
        // With mProcessDelay 0 this calls wakeUp(true); with 1500 it calls wakeUp(false), and
        // AsrClient's quit-voice timer then ends the session through quitVoice.
        boolean delay = (mProcessDelay <= 0)? true : false;
        Logger.i(TAG, "listening..., quitAfterSpeak: " + delay);
        // mValroViaSdk_current has to be set before this call; both public listen methods assign it
        // first.
        mValroViaSdk_current.wakeUp(delay);
    }
    
    
    public void listenVoiceDefault()
    {
        Logger.i(TAG, "listenVoiceDefault");
        // Retries only when keys were stored by an earlier initialize that did not complete; if
        // initialize was never called, listening starts without registering auth.
        if (!initialized && BaiduAppKey != null)
        {
            initialize(BaiduAppKey, BaiduAppSecret, DuerAppKey);
        }
        mValroViaSdk_current = mValroViaSdk_Default;
        listen();
    }


    public void listenVoiceForBarrage()
    {
        Logger.i(TAG, "listenVoiceForBarrage");
        if (!initialized && BaiduAppKey != null)
        {
            initialize(BaiduAppKey, BaiduAppSecret, DuerAppKey);
        }
        mValroViaSdk_current = mValroViaSdk_Barrage;
        listen();
    }


    public void setCallback(AsrCallback cb)
    {
        Logger.i(TAG, "setCallback");
        mAsrClient.setCallback(cb);
    }


    /**
     * 结束维护资源，释放对象  
     */
    public void release()
    {
        Logger.i(TAG, "release");
        // The callback is cleared first so no further events reach the caller while the timers are
        // dropped and the SDKs are destroyed.
        mAsrClient.setCallback(null);
        mAsrClient.release();
        
        mValroViaSdk_Default.dropContext();
        mValroViaSdk_Default.onDestroy();
        mValroViaSdk_Barrage.dropContext();
        mValroViaSdk_Barrage.onDestroy();
        
        // All three references are nulled, so later listen, quitVoice or resultInstant calls fail.
        mValroViaSdk_current = mValroViaSdk_Default = mValroViaSdk_Barrage = null;
    }

    
    /**
     * 关闭语音 
     */
    public void quitVoice()
    {
        Logger.i(TAG, "quitVoice");
        // Requires a prior listenVoiceDefault or listenVoiceForBarrage call, which sets
        // mValroViaSdk_current. AsrClient's timer also calls this.
        mValroViaSdk_current.sleep();
    }

    
    /**
     * Asks the current SDK to process the captured speech now; a listen method must have set
     * mValroViaSdk_current first.
     */
    public void resultInstant()
    {
        Logger.i(TAG, "resultInstant");
        mValroViaSdk_current.process();
    }

    
    /**
     * The value is only logged; it is not stored or passed on.
     */
    public void setOverTime(int mSecond)
    {
        Logger.i(TAG, "setOverTime: " + mSecond);
    }

    
    public void setInputTimeout(int mSecond)
    {
        // Forwarded only; it applies the next time AsrClient arms the input timer.
        mAsrClient.setInputTimeout(mSecond);
    }

    
    public void setProcessDelay(int mSecond)
    {
        Logger.i(TAG, "setProcessDelay: " + mSecond);
        // The local copy decides the wakeUp flag on the next listen call, and the forwarded copy
        // drives AsrClient's quit-voice timer.
        mProcessDelay = mSecond;
        mAsrClient.setProcessDelay(mSecond);
    }
}
