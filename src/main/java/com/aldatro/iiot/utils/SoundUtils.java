package com.aldatro.iiot.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Short feedback tones from the system tone generator. When the device gives no tone generator
 * the app stays silent.
 */
public class SoundUtils {

    private ToneGenerator toneGenerator;

    public SoundUtils(Context context) {
        try {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
        } catch (RuntimeException e) {
            toneGenerator = null;
        }
    }

    private void play(int tone, int durationMs) {
        if (toneGenerator != null) {
            toneGenerator.startTone(tone, durationMs);
        }
    }

    public void playClick() {
        play(ToneGenerator.TONE_PROP_BEEP, 50);
    }

    public void playGlassClick() {
        play(ToneGenerator.TONE_DTMF_D, 40);
    }

    public void playPop() {
        play(ToneGenerator.TONE_PROP_ACK, 100);
    }

    public void playErase() {
        play(ToneGenerator.TONE_PROP_NACK, 150);
    }

    public void playWarning() {
        play(ToneGenerator.TONE_CDMA_ALERT_NETWORK_LITE, 300);
    }

    public void playAccessDenied() {
        play(ToneGenerator.TONE_SUP_ERROR, 400);
    }

    public void playPowerOn() {
        play(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 300);
    }
}
