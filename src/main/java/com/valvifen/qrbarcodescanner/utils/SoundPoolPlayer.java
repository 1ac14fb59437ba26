/*
 * Plays a short bundled beep through a SoundPool of up to four streams on the music stream. The
 * constructor loads R.raw.bleep and maps its resource id to the sample id SoundPool returns, which
 * playShortResource looks up; release frees the pool.
 */
package com.valvifen.qrbarcodescanner.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.valvifen.qrbarcodescanner.R;

import java.util.HashMap;

public class SoundPoolPlayer {
	private SoundPool mShortPlayer = null;
	private HashMap mSounds = new HashMap();

	@SuppressWarnings("deprecation")
	public SoundPoolPlayer(Context pContext) {
		// setup Soundpool
		this.mShortPlayer = new SoundPool(4,
				AudioManager.STREAM_MUSIC, 0);
		
		mSounds.put(R.raw.bleep,
				mShortPlayer.load(pContext, R.raw.bleep, 1));

	}

	public void playShortResource(int piResource) {
		// Unboxing a missing entry throws NullPointerException, so only R.raw.bleep can be played.
		int soundID = (Integer) mSounds.get(piResource);
		this.mShortPlayer.play(soundID, 0.99f, 0.99f, 0, 0, 1);

	}

	// Cleanup
	public void release() {
		this.mShortPlayer.release();
	}

}
