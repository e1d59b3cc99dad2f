// Stand-in for the native sound-wave decoder library "swtr" behind WaveDecode, as a Robolectric
// shadow. It reads the tones com.vallarix.encoder.Encoder makes: init(baseFreq, freqResolution,
// freq1, freq2) takes freq1 as the sample rate of the 16-bit mono PCM given to fillData and freq2
// as the sample rate the encoder was built with. Each frame (a fifth of a code) goes to the
// strongest code tone, or to silence; runs of frames give codes, and the codes give a packet:
// sync, nibble 0, two length nibbles, data nibbles and four CRC16 nibbles. fillData returns 1 when
// a packet whose CRC matches is ready in getCodeResult, -1 for a packet that fails, else 0.
package com.vallarix.jni;

import com.vallarix.encoder.Encoder;
import com.vallarix.util.CRC16;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WaveDecode.class)
public class ShadowWaveDecode {
    private static final int CODES = 18;
    private static final int FRAMES_PER_CODE = 5;
    private static final double MIN_AMPLITUDE = 1000;

    private static double[] sCycles; // cycles per input sample of each code's tone
    private static byte[] sFrame;
    private static int sFilled;
    private static int sRunCode;
    private static int sRunFrames;
    private static List<Integer> sNibbles; // null until a sync code is heard
    private static byte[] sResult;

    @Implementation
    protected static int init(int baseFreq, int freqResolution, int freq1, int freq2) {
        int fftWin = freq2 >= 44100 ? 512 : 256;
        int base = freq2 == 16000 ? baseFreq : (baseFreq * fftWin / freq2) * freq2 / fftWin;
        sCycles = new double[CODES];
        for (int c = 0; c < CODES; c++) {
            sCycles[c] = (int) (base + (float) c * freq2 / fftWin * freqResolution) / (double) freq1;
        }
        sFrame = new byte[(int) ((long) fftWin * freq1 / freq2) * 2];
        reset();
        return 0;
    }

    @Implementation
    protected static void exit() {
        reset();
        sCycles = null;
        sFrame = null;
    }

    @Implementation
    protected static void reset() {
        sFilled = 0;
        sRunCode = -1;
        sRunFrames = 0;
        sNibbles = null;
        sResult = null;
    }

    @Implementation
    protected static int getFrameSize() {
        return sFrame.length;
    }

    @Implementation
    protected static byte[] getCodeResult() {
        return sResult;
    }

    @Implementation
    protected static int fillData(byte[] buffer) {
        int status = 0;
        for (int i = 0; i < buffer.length; ) {
            int n = Math.min(buffer.length - i, sFrame.length - sFilled);
            System.arraycopy(buffer, i, sFrame, sFilled, n);
            i += n;
            sFilled += n;
            if (sFilled == sFrame.length) {
                sFilled = 0;
                int code = strongestCode();
                if (code == sRunCode) {
                    sRunFrames++;
                    continue;
                }
                for (int k = (sRunFrames + 2) / FRAMES_PER_CODE; sRunCode >= 0 && k > 0; k--) {
                    int s = takeCode(sRunCode);
                    status = s != 0 ? s : status;
                }
                sRunCode = code;
                sRunFrames = 1;
            }
        }
        return status;
    }

    /** Goertzel power of each code's tone over the frame; -1 when the loudest is too faint. */
    private static int strongestCode() {
        int samples = sFrame.length / 2;
        int best = -1;
        double bestAmplitude = MIN_AMPLITUDE;
        for (int c = 0; c < CODES; c++) {
            double coeff = 2 * Math.cos(2 * Math.PI * sCycles[c]);
            double s1 = 0, s2 = 0;
            for (int i = 0; i < samples; i++) {
                double s0 = (short) ((sFrame[2 * i] & 0xFF) | (sFrame[2 * i + 1] << 8)) + coeff * s1 - s2;
                s2 = s1;
                s1 = s0;
            }
            double amplitude = 2 * Math.sqrt(s1 * s1 + s2 * s2 - coeff * s1 * s2) / samples;
            if (amplitude > bestAmplitude) {
                bestAmplitude = amplitude;
                best = c;
            }
        }
        return best;
    }

    private static int takeCode(int code) {
        if (code == Encoder.CODE_ESCAPE_SYNC) {
            sNibbles = new ArrayList<>();
            return 0;
        }
        if (sNibbles == null) {
            return 0;
        }
        sNibbles.add(code - Encoder.CODE_0);
        int len = sNibbles.size() < 3 ? 0 : sNibbles.get(1) << 4 | sNibbles.get(2);
        if (code < Encoder.CODE_0 || sNibbles.get(0) != 0 || sNibbles.size() == 3 && (len < 6 || len % 2 != 0)) {
            sNibbles = null;
            return -1;
        }
        if (sNibbles.size() < 3 + len) {
            return 0;
        }
        byte[] data = new byte[(len - 4) / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (sNibbles.get(3 + 2 * i) << 4 | sNibbles.get(4 + 2 * i));
        }
        int crc = 0;
        for (int i = len - 1; i < len + 3; i++) {
            crc = crc << 4 | sNibbles.get(i);
        }
        sNibbles = null;
        if (crc != CRC16.encode(data)) {
            return -1;
        }
        sResult = data;
        return 1;
    }
}
