/*
 * Wraps a wake-word engine of kind "wp" from the same speech library as a process-wide singleton.
 * setWakeupWords expands each requested word into phone strings from a built-in dictionary, cleans
 * them and keeps a map back to the word. startWakeUp sends the stored strings as the wakeup-words
 * array of wp.start, so words must be set before it is called. Audio goes in through
 * writeWakeByte, and the listener installed by registerWpEventManagerListener turns wp.data
 * detections at confidence 0.66 or above back into the original word for the client.
 */
package com.valrovia.addon.qy_asr_wrapper;

import android.content.Context;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.util.Log;

import com.valrovia.addon.interfaces.asr.IWakeupWrapper;
import com.iqiyi.speech.asr.EventListener;
import com.iqiyi.speech.asr.EventManager;
import com.iqiyi.speech.asr.EventManagerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QyWakeupRecognizer implements IWakeupWrapper {
    private static final String TAG = "QyWakeupRecognizer";

    private static volatile QyWakeupRecognizer sInstance;
    private EventManager mWpEventManager;
    private List<String> mWakeupWords; //实际发给引擎的校验词数组，考虑多音字会展开为多条phones
    private HashMap<String, String> mWakeupWordsMap; //转换后校验词，与原始唤醒词的map，key-转换词，v-原始词，用于回调时发出原始词
    private HashMap<String, String[]> mPhoneDict; //唤醒词的phones列表
    private EventListener mEventListener;


    /**
     * Double-checked locking on the volatile field creates one instance; later calls return it and
     * ignore their context and library path.
     */
    public static QyWakeupRecognizer createInstance(Context ctx, String so_lib_path) {
        if (sInstance == null) {
            synchronized (QyWakeupRecognizer.class) {
                if (sInstance == null) {
                    sInstance = new QyWakeupRecognizer(ctx, so_lib_path);
                }
            }
        }
        return sInstance;
    }

    private QyWakeupRecognizer(Context ctx, String so_lib_path) {
        mPhoneDict = new HashMap<>();
        mWakeupWordsMap = new HashMap<>();
        mWakeupWords = new ArrayList<>();
        initPhoneDict();

        mWpEventManager = EventManagerFactory.create(ctx, "wp");

        // The engine is initialised with so_lib_path when it is non-empty, otherwise with the
        // app's native library directory.
        String path = "";
        if (so_lib_path != null && so_lib_path.length() > 0) {
            path += so_lib_path;
        } else {
            path += ctx.getApplicationInfo().nativeLibraryDir;
        }
        Log.e(TAG, "init with path: " + path);
        mWpEventManager.send("initialize", path, null, 0, 0);
    }

    @Override
    public void destory() {
        stopWakeUp();
    }

    /**
     * An unsupported word yields an empty array, so setWakeupWords adds no engine entry for it
     * rather than failing.
     */
    String[] getPhonesForWord(String word) {
        if (mPhoneDict.containsKey(word)) {
            return mPhoneDict.get(word);
        }
        Log.e(TAG, "Word For QyWakeup not support word: " + word);
        return new String[] {};
    }

    void initPhoneDict() {
        // Two words are known, each with two phone strings, so each yields up to two engine
        // entries.
        mPhoneDict.put("你好小萌", new String[] {
                "SIL n i2 h ao3 x iao3 m eng2 SIL",
                "SIL n in2 h ao3 x iao3 m eng2 SIL",
        });
        mPhoneDict.put("你好小元", new String[] {
                "SIL n i2 h ao3 x iao3 vv van2 SIL",
                "SIL n in2 h ao3 x iao3 vv van2 SIL",
        });
    }


    @Override
    public void registerWpEventManagerListener(Context ctx, final IWakeupClientWrapper client) {
        // A null client is ignored and leaves any earlier listener in place; otherwise the earlier
        // listener is removed, so only one stays registered.
        if (client == null) {
            return;
        }

        if (mEventListener != null) {
            mWpEventManager.unregisterListener(mEventListener);
        }

        mEventListener = new EventListener() {
            @Override
            public void onEvent(String name, String params, final byte[] data, int offset, int length) {
                Log.d(TAG, String.format("event: name=%s, params=%s", name, params));
                try {
                    if ("wp.data".equals(name)) {
                        JSONObject json = new JSONObject(params);
                        String raw_name = json.getString("word");
                        double confidence = json.getDouble("confidence");
                        // Detections below 0.66 confidence are dropped; exactly 0.66 passes.
                        if (confidence < 0.66) {
                            Log.d(TAG, "confidence == " + confidence + ", exit");
                            return;
                        } else {
                            Log.d(TAG, "wake up by: " + raw_name);
                        }

                        if (mWakeupWordsMap.containsKey(raw_name)) {
                            //呼出引擎原始词，而不是转换词
                            client.onWakeUpDetected(mWakeupWordsMap.get(raw_name));
                        } else {
                            //其它错误，但发出非法词，便于外部定位出错信息
                            client.onWakeUpDetected(raw_name);
                        }
                    } else if("wp.exit".equals(name)) {// 识别引擎结束事件
                    }
                } catch(JSONException e) {
                    // Malformed or incomplete wp.data JSON is rethrown unchecked, so it propagates
                    // on whichever thread delivered the event.
                    throw new AndroidRuntimeException(e);
                }
            }
        };

        mWpEventManager.registerListener(mEventListener);
    }

    @Override
    public void setWakeupWords(List<String> list) {
        // The list and the map are rebuilt on each call, so earlier words are forgotten.
        mWakeupWords.clear();
        mWakeupWordsMap.clear();

        for (String word : list) {
            String[] phones = getPhonesForWord(word);
            Log.e(TAG, "Word For QyWakeup word: " + word + ", phones count:" + phones.length);

            for (String phone : phones) {
                //去掉引擎不支持的字符
                String cleanPhone = phone.replaceAll("[^SILa-z1-5\\|\\(\\) ]+", "");
                Log.e(TAG, "Word For QyWakeup phone: " + phone);
                if (!TextUtils.isEmpty(cleanPhone)) {
                    mWakeupWords.add(cleanPhone);
                    mWakeupWordsMap.put(cleanPhone, word);
                }
            }
        }
    }

    @Override
    public void startWakeUp(Context ctx) {
        JSONArray wake_words = new JSONArray();
        for (String word : mWakeupWords) {
            wake_words.put(word);
        }

        JSONObject load_data = new JSONObject();
        // If building the object fails, the error is only printed and wp.start is still sent.
        try {
            load_data.put("wakeup-words", wake_words);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        mWpEventManager.send("wp.start", load_data.toString(), null, 0, 0);
    }

    @Override
    public void stopWakeUp() {
        // Sends wp.stop with null params; destory calls only this, so the listener and the
        // singleton stay in place.
        mWpEventManager.send("wp.stop", null, null, 0, 0);
    }

    @Override
    public void unRegisterWpEventManagerListener(IWakeupClientWrapper iWakeupClientWrapper) {
        // Removes whichever listener was registered last; the argument is not used.
        mWpEventManager.unregisterListener(mEventListener);
    }

    @Override
    public void writeWakeByte(byte[] bytes, int length, int offset) {
        // Passes the buffer to the engine with offset 0 and the given length.
        mWpEventManager.send("wp.data", "{}", bytes, 0, length);
    }
}
