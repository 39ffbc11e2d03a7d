// Stand-in for the voice SDK's client interface (the SDK is not part of this program): the app
// implements it, and the SDK (HomeAISdk here) calls it with what happens while it listens.
package com.iqiyi.homeai.core;

import android.graphics.Bitmap;
import android.webkit.ValueCallback;

import java.util.HashMap;
import java.util.List;

public interface HomeAISdkClient {
    void showResultHint(String content);
    void showStateHint(String content);
    void showVerboseHint(String content);
    void onNetworkUnstable(int code, int connect, String message);
    void onASRResult(boolean isFinal, String result);
    void onStateNeedWakeup();
    void onStateUserSpeaking();
    void onStateWaitingInput();
    void onStateSpeakFinished();
    void onVoiceInputVolume(double volume);
    void onLackScreen();
    void onNoScreenShot();
    boolean onAnswerToUnknownIntent(String s);
    void onMessageNotHandled(String s, int i);
    void onASRNoResult();
    void onMicOpenFailed();
    void onASRInitError();
    void onWakeupCommand(String command);
    void onDuerSkill(String s, String s1, HashMap<String, String> hashMap);
    void onCustomSkill(String s, String s1, HashMap<String, String> hashMap);
    String getPlayingVideo(long[] longs);
    String getPlayingAlbum();
    String getSearchingKeyword();
    HashMap<String, String> getCustomConfigs();
    HashMap<String, String> getSceneRegisters();
    void onSceneCommand(String command);
    void onScreenshotUsed(Bitmap bitmap);
    void onGoHome();
    void onValroViaMessage(String s, String s1);
    void onVoiceInputTimeout();
    void onWritePCMStreamFailed();
    void onRawCommand(String command);
    List<String> getShowingGuides();
    void onTTSSegmentStart(String s);
    void onTTSSegmentFinish(String s);
    void onOfflineTTSNeedDownload(long l, ValueCallback<Boolean> valueCallback);
    void onOfflineTTSDownloadingProgress(int progress);
    void onTTSProviderChanged(boolean newOnline);
    void onOfflineTTSUpdateFailed(int t);
}
