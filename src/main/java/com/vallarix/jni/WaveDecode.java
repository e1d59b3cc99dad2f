package com.vallarix.jni;

import android.util.Log;

public class WaveDecode {
    static {
    	// Loads swtr when the class is first used.
    	System.loadLibrary("swtr"); 	
    	Log.d("VoiceDecode", "load library finish");
    }

    /**
     * Empty body. Calling it only forces the library to load early.
     */
    public static void preLoad() {
    }

    public static native int init(int baseFreq, int freqResolution, int freq1, int freq2);

    public static native void exit();

    /**
     * @param buffer PCM bytes to decode
     */
    public static native int fillData(byte[] buffer);

    public static native void reset();

    public static native int getFrameSize();

    public static native byte[] getCodeResult();

}
