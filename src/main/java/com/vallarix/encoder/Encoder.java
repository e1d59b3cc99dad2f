/*
 * Builds a table of 16-bit PCM tone bursts for playback at 44100 Hz, one per code. The constructor
 * picks an FFT window from the receiver's sample rate, derives the samples per code and snaps the
 * base frequency. It then fills rows 0 to 17 with Hamming-windowed sines and row 18 with silence.
 * Callers fetch rows with getCodeData or getCodeDataSilent, and halfcharToCode maps a 4-bit value
 * to its code, which leaves codes 0 and 1 for sync.
 */
package com.vallarix.encoder;

import android.util.Log;

public class Encoder {
    /**
     * Offset added to a nibble to get its code, so nibbles 0 to 15 use codes 2 to 17.
     */
    public static final int  CODE_0             = 2;
    public static final int  CODE_ESCAPE_SYNC   = 0;

    private static final String TAG                = "Encoder";
    private static final int    CODE_BOOK_SIZE     = 18; // code book
    private static final int    CODE_BOOK_ESCAPE   = 2;
    private static final int    MAX_SAMPLE_VALUE   = 26213; // scale less than 1.0 (0x7fff is max).

    

    private int                 mBaseFreq      = 7000; // Hz
    private int                 mFreqResolution    = 2;
     private int                 mRecordSampleRate;
    
    private int                 mFftBits;
    private int                 mFftWin;
    private int mCodeDuration;
    private int                 mCodeSamples;

    public byte mCodeTab[][];
    private byte mTestCodeTab[];//just for test

    
    public Encoder(int baseFreq, int freqResolution, int sampleRate){
    	mFreqResolution = freqResolution;
    	mRecordSampleRate = sampleRate;
    	if(mRecordSampleRate >= 44100){
    		mFftBits = 9;
    		mCodeDuration = 5;
    	}else if(mRecordSampleRate <= 16000){
    		mFftBits = 8;
    		mCodeDuration = 5;
    	}

	    mFftWin = 1 << mFftBits;
		// The window length times five, scaled from the receiver rate to the 44100 Hz output rate.
		// At 16000 Hz this is 256*5*44100/16000 = 3528 samples (0.08 s), and at 44100 Hz it is
		// 512*5 = 2560.
		mCodeSamples = (mFftWin  * mCodeDuration * 44100 / mRecordSampleRate); //TODO: this is for 44100HZ play rate.
		mTestCodeTab = new byte[mCodeSamples*2];
		if(mRecordSampleRate == 16000){
	        mBaseFreq = baseFreq;
		}else{
	    	// Rounds down to a whole number of FFT bins: at 44100 Hz and 7000 Hz, 7000*512/44100 =
	    	// 81 bins, and 81*44100/512 = 6976 Hz.
	    	mBaseFreq =  (baseFreq * mFftWin / mRecordSampleRate) *mRecordSampleRate / mFftWin;
	    	Log.v(TAG, "recvSampleRate:"+ mRecordSampleRate+" mCodeSamples:"+mCodeSamples + " mBaseFreq:"+mBaseFreq);
		}

        // init window
        double window[] = new double[mCodeSamples];
        for (int i = 0; i < window.length; i++) {
			window[i] = (0.54 - 0.46* Math.cos(2 * Math.PI * i / (window.length - 1))); //hamming
        }
        // Rows 0 to 17 hold tones, and the extra row at index CODE_BOOK_SIZE holds silence.
        mCodeTab = new byte[CODE_BOOK_SIZE+1][];
        for(int i=0; i < CODE_BOOK_SIZE+1;i++ ){
        	mCodeTab[i] = new byte[mCodeSamples*2]; //mCodeSamples*sizeof(short)
        }
        // init sin table
        for (int c = 0; c < CODE_BOOK_SIZE; c++) {
        	encodeHalfChar( c, window); //get code
        }
        for (int i = 0; i < mCodeSamples; i++) {
            mCodeTab[CODE_BOOK_SIZE][i*2] = 0;
            mCodeTab[CODE_BOOK_SIZE][i*2+1] = 0;
        }
    }
    
    private void encodeHalfChar(int c, double window[]){
        short pcmSample;
        // Tones sit mFreqResolution bins apart: at 16000 Hz with resolution 2 the step is
        // 16000/256*2 = 125 Hz, so code 3 plays at base + 375 Hz.
        int freq =  (int) (mBaseFreq + (float) c*mRecordSampleRate /mFftWin * mFreqResolution);
        

        Log.d(TAG,">>>> encode freq is:"+freq+" c="+c);

        // generate pcm sin sample.
    	for(int i=0; i<mCodeSamples; i++) { 
            // Sampled at the 44100 Hz output rate, not at the receiver rate.
            double sin =  Math.sin((2*Math.PI*i * freq) / 44100);
            pcmSample = (short) (sin * MAX_SAMPLE_VALUE * window[i]);
            // Low byte first, giving little-endian 16-bit PCM.
            mCodeTab[c][i*2] = (byte) (pcmSample & 0xFF);
            mCodeTab[c][i*2+1] = (byte) ((pcmSample >> 8) & 0xFF);
        } 
    }


    // bytes, sample short * sample,each  channel
    public int getCodeSizeInBytes() {
        return mCodeSamples*2;
    }

    public float getCodeDuration() {
        return 1.0f * mCodeSamples / 44100;
    }

    public byte[] getCodeData(int c) {
        // Accepts codes 0 to 17 only; the silent row is reached through getCodeDataSilent.
        if (c < 0 || c >= CODE_BOOK_SIZE) {
            Log.e(TAG, "code range error!");
            return null;
        }
        Log.v(TAG, "getCodeData: "+c);
        return mCodeTab[c];
    }
    public byte[] getCodeDataSilent() {
        return mCodeTab[CODE_BOOK_SIZE];
    }
    public byte[] testHalfChar(int i){
        short pcmSample;
        // Test tones start at 100 Hz with the same step and no window, and every call overwrites
        // the one shared buffer.
        int freq = (int) ((float) i*mRecordSampleRate /mFftWin *mFreqResolution + 100.0f);
        Log.d(TAG,">>>> encode freq is:"+freq+" c="+i);

     	for(int c=0; c<mCodeSamples; c++) {
             double sin =  Math.sin((2*Math.PI*c * freq) / 44100);
             pcmSample = (short) (sin * MAX_SAMPLE_VALUE);
             mTestCodeTab[c*2] = (byte) (pcmSample & 0xFF);
             mTestCodeTab[c*2+1] = (byte) ((pcmSample >> 8) & 0xFF);
         } 
        return mTestCodeTab;
    }
    
    public static int halfcharToCode(int c){
    	return c+CODE_0;
    }

}
