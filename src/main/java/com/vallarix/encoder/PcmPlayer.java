/*
 * Turns a string into a packet of tone codes and writes it to a 44100 Hz mono 16-bit AudioTrack on
 * the caller's thread. setSendString must run before play, since it stores the bytes and their
 * CRC16. play builds the code list, reports the expected duration, then writes one silent code,
 * the packet and eight silent codes. Afterwards it stops the track and reports the end. stop only
 * changes the state, which play checks between writes.
 */
package com.vallarix.encoder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.vallarix.util.CRC16;
import com.vallarix.util.LogHelper;
import com.vallarix.util.SwtrCommon;

public class PcmPlayer {
	private static final String TAG = "PcmPlayer";
    private static final int STATE_START        = 1;
    private static final int STATE_STOP         = 2;

    public interface Listener {
        public void onPlayStart(int durationMs);

        public void onPlayStop();
    }

    private Encoder    mEncoder;
    private byte[]     mBytesToSend;
    private AudioTrack mAudio;
    private int        mState;

    private long       mPlayedLen;
    private int 	   mCRC16;
    private Listener   mListener;
    private int[] mCodeResult;

    public PcmPlayer(int baseFreq, int freqResolution, int sampleRate) {
		int maxBuffer = AudioTrack.getMinBufferSize(44100,
				AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		mAudio = new AudioTrack(AudioManager.STREAM_MUSIC, 44100,
				AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, maxBuffer,
				AudioTrack.MODE_STREAM);
        mState      = STATE_STOP;
        mPlayedLen  = 0;

        mEncoder = new Encoder(baseFreq, freqResolution, sampleRate);
        // A packet is 8 codes plus two per byte. Its length byte counts two per byte plus 4, so
        // at most 125 bytes fit: 258 codes.
        mCodeResult = new int[258];
    }

    public void setSendString(String word) {
        mBytesToSend = SwtrCommon.string2Bytes(word);
        mCRC16 = CRC16.encode(mBytesToSend);
    }

    public void setListener(Listener o) {
        mListener = o;
    }

    public void play() {
    	LogHelper.d(TAG, "start");
    	// Returns without calling the listener, also for more bytes than a packet carries.
    	if(mBytesToSend.length == 0 || mBytesToSend.length > 125){
    		Log.e(TAG, "input String is  NULL or too long!");
    		return;
    	}

        // Ignores a call while a play is already running.
        if (STATE_STOP != mState || null == mAudio) {
            return;
        }

        mPlayedLen  = 0;
        mState      = STATE_START;
    	byte data[];
        
        //packet: sync pattern, length, data, CRC
        int codeNum = 0;
        mCodeResult[codeNum++] = Encoder.CODE_ESCAPE_SYNC;
        // Sync is code 0 followed by code 2, the code of nibble 0.
        mCodeResult[codeNum++] = Encoder.halfcharToCode(Encoder.CODE_ESCAPE_SYNC);

        //format len
        int len = mBytesToSend.length*2+4; //data half chars + CRC half chars
        for(int i=0; i<2; i++){
        	int c=0;
        	if(0 == (i&0x01)){
        		c = (len>>4)&0x0f;
        	}else{
        		c = len&0x0f;
        	}
        	mCodeResult[codeNum++] = Encoder.halfcharToCode(c);
        }
        
        //format string 
        for(int i=0; i<mBytesToSend.length*2; i++){ //unit:half_ch
        	// Bytes are signed, but the shift and the 0x0f mask keep each nibble in 0 to 15: 0xA5
        	// sends 10, then 5.
        	int c = mBytesToSend[i>>1];
        	if(0 == (i&0x01)){ //half_ch
        		c = (c>>4)&0x0f;
        	}else{
        		c = c&0x0f;
        	}
        	mCodeResult[codeNum++] = Encoder.halfcharToCode(c);
        }
        
        //format CRC semi char 
        for(int i=0; i<4; i++){
            // Shifts of 12, 8, 4 and 0 send the most significant CRC nibble first.
            int c = (mCRC16>>(4*(3-i))) & 0xF;
            Log.v(TAG, "CRC SEND i:"+i+" c="+c);
            mCodeResult[codeNum++] = Encoder.halfcharToCode(c);
        }
        LogHelper.d(TAG, "start");
        if (mListener != null) {
            // Counts packet codes only, not the silence around them: 3 bytes make 14 codes, about
            // 14*0.058 s = 812 ms with a 44100 Hz receiver.
            mListener.onPlayStart((int) (mEncoder.getCodeDuration()*codeNum*1000));
        }

	    
		//调试测试用音频编码
		if(SwtrCommon.DEBUG_TEST_FREQ){
			for(int i=0; STATE_START==mState && i<120; i++ )
			{
				data = mEncoder.testHalfChar(i);
				int dataLen = mAudio.write(data, 0, mEncoder.getCodeSizeInBytes());

				if (mPlayedLen == 0) {
					mAudio.play();
				}
				mPlayedLen += dataLen;
			}
		}

		//预留了缓冲时间，防止编码丢失
		if(STATE_START == mState){
			LogHelper.d(TAG, "start getbuffer");
		    for(int i=0;  i<1 && STATE_START==mState; i++){
		    	// The track is started only after this first write has queued data; mPlayedLen
		    	// just marks that it has started.
		    	mAudio.write(mEncoder.getCodeDataSilent(), 0, mEncoder.getCodeSizeInBytes());
				if (mPlayedLen == 0){
					mAudio.play();
					mPlayedLen += 1;
				}
				if(STATE_START != mState)
					break;
		        LogHelper.d(TAG, "silent ...");
		    }
	    	
		    //send codes
			for(int i=0; i<codeNum; i++ ){
		    	data = mEncoder.getCodeData(mCodeResult[i]);

		    	mAudio.write(data, 0, mEncoder.getCodeSizeInBytes());
				if(STATE_START != mState)
					break;
			}

			// Eight silent codes follow the packet before the track is stopped.
			for(int i=0; i<8; i++){
				mAudio.write(mEncoder.getCodeDataSilent(), 0, mEncoder.getCodeSizeInBytes());
				if(STATE_START != mState)
					break;
		        LogHelper.d(TAG, "silent ...");
			}
		}
		
        if (mAudio != null) {
            mAudio.flush();
            mAudio.pause();
            mAudio.stop();
        }
        mState = STATE_STOP;
        if (mListener != null) {
            mListener.onPlayStop();
        }
        LogHelper.d(TAG, "end");
    }

    /**
     * Only clears the state; play ends once its current write returns, and it still calls
     * onPlayStop.
     */
    public void stop() {
    	if(STATE_START != mState || null == mAudio){
    		return;
    	}
    	mState = STATE_STOP;
       
    }


}
