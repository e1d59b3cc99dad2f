/*
 * Runs PcmPlayer.play on a new thread so the caller does not block. It relays the player's start
 * and stop callbacks to its own listener, on that thread. stop asks the player to stop and then
 * joins the thread.
 */
package com.vallarix.encoder;

import com.vallarix.util.LogHelper;

public class SinVoicePlayer implements PcmPlayer.Listener {
	private static final String TAG        = "SinVoicePlayer";
	private static final int STATE_STOP    = 2;
	private static final int STATE_START   = 1;
	private static final int STATE_PENDING = 3;

	public interface Listener {
		public void onPlayStart(int estimatedTime);

		public void onPlayEnd();
	}

	private int mState = STATE_STOP;
	private Thread mPlayThread;
	private Listener mListener;
	private PcmPlayer mPlayer;

	public SinVoicePlayer(int baseFreq, int freqResolution, int sampleRate) {
		mPlayer = new PcmPlayer(baseFreq, freqResolution, sampleRate);
		mPlayer.setListener(this);
	}

	public void setListener(Listener o) {
		mListener = o;
	}

	public void play(String word, boolean rot, int duration) {
		// The string is stored on every call, but a thread starts only from the stop state. After
		// playback ends on its own, the state stays at start until stop() is called.
		mPlayer.setSendString(word); // word is the real string sent
		if (STATE_STOP == mState) {
			mState = STATE_PENDING;
			mPlayThread = new Thread() {
				@Override
				public void run() {
					mPlayer.play();
				}
			};
			if (mPlayThread != null) {
				mPlayThread.start();
			}
			LogHelper.d(TAG, "play");
			mState = STATE_START;
		}
	}

	public void stop() {

		if (STATE_START == mState) {
			mState = STATE_PENDING;
			LogHelper.d(TAG, "force stop end");
		}
		stopPlayer();
	}

	private void stopPlayer() {
		mPlayer.stop();
		mState = STATE_STOP;

		if (mPlayThread != null) {
			try {
				// Blocks until PcmPlayer.play returns, which happens after its current write.
				mPlayThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} finally {
				mPlayThread = null;
			}
		}
	}

	@Override
	public void onPlayStart(int estimatedTime) {
		if (mListener != null) {
			mListener.onPlayStart(estimatedTime);
		}
	}

	@Override
	public void onPlayStop() {
		if (mListener != null) {
			mListener.onPlayEnd();
		}
	}
}
