package com.gensee.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * 音视频配置
 */
public class AVConfig {

    private static final int DEFAULT_SAMPLE_RATE = 44100;

    /**
     * 设备音频输出的采样率
     */
    public static int getSampleRate(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        String rate = am == null ? null : am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
        if (rate != null) {
            try {
                return Integer.parseInt(rate);
            } catch (NumberFormatException e) {
                // the native rate below is used
            }
        }
        int nativeRate = AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC);
        // a device that reports no rate plays 44100 Hz, the one rate every device must support
        return nativeRate > 0 ? nativeRate : DEFAULT_SAMPLE_RATE;
    }
}
