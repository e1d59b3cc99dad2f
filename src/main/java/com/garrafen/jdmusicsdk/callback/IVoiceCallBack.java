/*
 * Speech hooks: onAsrResult gets recognised text and a VoiceExeBack for reporting success or
 * failure with a TTS object; string forms are deprecated.
 */
package com.garrafen.jdmusicsdk.callback;

import com.garrafen.jdmusicsdk.entity.TTS;

public interface IVoiceCallBack {
    boolean onAsrResult(String text, IVoiceCallBack.VoiceExeBack voiceExeBack);

    void onVoiceState(int state);

    interface VoiceExeBack{
        void onSuccess(TTS tts);
        @Deprecated
        void onSuccess(String tts);
        void onFail(TTS tts);
        @Deprecated
        void onFail(String tts);
    }
}
