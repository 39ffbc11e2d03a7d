package com.valrovia.addon.interfaces.asr;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * A speech recognizer add-on of the voice SDK: the SDK starts a recognition, writes the
 * microphone's audio to it and finishes or cancels it; the add-on reports each engine event to
 * the listener as a VoiceResult.
 */
public interface IAudioSpeechRecognizer {

    void startRecognition(Context context, VoiceParam voiceParam, IVoiceEventListener listener);

    /** Hands on the first length bytes of data; offset is where they start in the SDK's buffer. */
    boolean writeAudioByte(byte[] data, int length, int offset);

    void recognitionFinish(Context context);

    void cancelRecognition(Context context);

    void destory();

    boolean isAvailable();

    /** TOUCH: the SDK ends the speech itself; AUTO: the engine ends it when the speaker stops. */
    enum VOICEMODE { TOUCH, AUTO }

    enum VoiceState { READY, BEGIN, REC_END, PARTIAL, FINISH, DUER_RESULT, QYNLP_RESULT, VALROVIA_RESULT, ERROR }

    interface IVoiceEventListener {
        void onVoiceEvent(VoiceResult result);
    }

    /** What the SDK asks of one recognition. */
    class VoiceParam {
        private final String asrAppid;
        private final VOICEMODE voiceMode;
        private final Map<String, Object> extraVoiceParamMap = new HashMap<>();
        private final Map<String, Object> extraDuerParamMap = new HashMap<>();

        public VoiceParam(String asrAppid, VOICEMODE voiceMode) {
            this.asrAppid = asrAppid;
            this.voiceMode = voiceMode;
        }

        public String getAsrAppid() {
            return asrAppid;
        }

        public VOICEMODE getVoiceMode() {
            return voiceMode;
        }

        public Map<String, Object> getExtraVoiceParamMap() {
            return extraVoiceParamMap;
        }

        public Map<String, Object> getExtraDuerParamMap() {
            return extraDuerParamMap;
        }
    }

    /** One event of a recognition; type tells which add-on kind made it. */
    class VoiceResult {
        private final int type;
        private VoiceState status;
        private int errorCode;
        private int subErrorCode;
        private String errorDesc;
        private String voiceOriginalResult;
        private String speakText;
        private String duerResult;
        private String speechId;

        public VoiceResult(int type) {
            this.type = type;
        }

        public VoiceState getStatus() { return status; }
        public void setStatus(VoiceState status) { this.status = status; }
        public int getErrorCode() { return errorCode; }
        public void setErrorCode(int errorCode) { this.errorCode = errorCode; }
        public int getSubErrorCode() { return subErrorCode; }
        public void setSubErrorCode(int subErrorCode) { this.subErrorCode = subErrorCode; }
        public String getErrorDesc() { return errorDesc; }
        public void setErrorDesc(String errorDesc) { this.errorDesc = errorDesc; }
        public void setVoiceOriginalResult(String voiceOriginalResult) { this.voiceOriginalResult = voiceOriginalResult; }
        public String getSpeakText() { return speakText; }
        public void setSpeakText(String speakText) { this.speakText = speakText; }
        public String getDuerResult() { return duerResult; }
        public void setDuerResult(String duerResult) { this.duerResult = duerResult; }
        public String getSpeechId() { return speechId; }
        public void setSpeechId(String speechId) { this.speechId = speechId; }
    }
}
