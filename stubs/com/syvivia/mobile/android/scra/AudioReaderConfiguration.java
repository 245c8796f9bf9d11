/*
 * Stand-in for the vendor's magnetic stripe reader library (SCRA SDK). The real library is not
 * available, and no reader hardware is driven here: this class only carries what the project's
 * SyviViaSCRA and SyviviaSwiper call.
 */
package com.syvivia.mobile.android.scra;

import java.util.HashMap;
import java.util.Map;

/**
 * The audio decoding settings handed to the {@link AudioReaderController}; one shared instance.
 */
public class AudioReaderConfiguration {

    public enum WAVE_FORM_SIGNAL_TYPE {
        SINE,
        SQUARE
    }

    private static AudioReaderConfiguration sInstance;
    private final Map<String, Object> mSettings = new HashMap<String, Object>();

    public static synchronized AudioReaderConfiguration getInstance() {
        if (sInstance == null) {
            sInstance = new AudioReaderConfiguration();
        }
        return sInstance;
    }

    public void setInputAudioSource(int value) {
        mSettings.put("InputAudioSource", value);
    }

    public void setInputSampleRate(int value) {
        mSettings.put("InputSampleRate", value);
    }

    public void setInputChannelConfig(int value) {
        mSettings.put("InputChannelConfig", value);
    }

    public void setInputAudioFormat(int value) {
        mSettings.put("InputAudioFormat", value);
    }

    public void setInputWaveForm(WAVE_FORM_SIGNAL_TYPE value) {
        mSettings.put("InputWaveForm", value);
    }

    public void setOutputSampleRate(int value) {
        mSettings.put("OutputSampleRate", value);
    }

    public void setOutputStreamType(int value) {
        mSettings.put("OutputStreamType", value);
    }

    public void setOutputMode(int value) {
        mSettings.put("OutputMode", value);
    }

    public void setOutputAudioFormat(int value) {
        mSettings.put("OutputAudioFormat", value);
    }

    public void setSamplesPerBit(int value) {
        mSettings.put("SamplesPerBit", value);
    }

    public void setHalfBitLimit(int value) {
        mSettings.put("HalfBitLimit", value);
    }

    public void setLower3BitLimit(int value) {
        mSettings.put("Lower3BitLimit", value);
    }

    public void setUpper3BitLimit(int value) {
        mSettings.put("Upper3BitLimit", value);
    }

    public void setLowerSyncSampleLimit(int value) {
        mSettings.put("LowerSyncSampleLimit", value);
    }

    public void setUpperSyncSampleLimit(int value) {
        mSettings.put("UpperSyncSampleLimit", value);
    }

    public void setMaxBitPosition(int value) {
        mSettings.put("MaxBitPosition", value);
    }

    public void setReaderBaud(float value) {
        mSettings.put("ReaderBaud", value);
    }

    public void setHighComparatorThreshold(short value) {
        mSettings.put("HighComparatorThreshold", value);
    }

    public void setLowComparatorThreshold(short value) {
        mSettings.put("LowComparatorThreshold", value);
    }

    public void setHighSample(short value) {
        mSettings.put("HighSample", value);
    }

    public void setLowSample(short value) {
        mSettings.put("LowSample", value);
    }

    public void setLogicHigh(short value) {
        mSettings.put("LogicHigh", value);
    }

    public void setLogicLow(short value) {
        mSettings.put("LogicLow", value);
    }

    public void setLogicInverted(boolean value) {
        mSettings.put("LogicInverted", value);
    }

    public void setIntraPacketTimeout(int value) {
        mSettings.put("IntraPacketTimeout", value);
    }

    public void setInterPacketTimeout(int value) {
        mSettings.put("InterPacketTimeout", value);
    }

    public void setInterTransactionTimeout(int value) {
        mSettings.put("InterTransactionTimeout", value);
    }
}
